/*
 * Plays a live stream of ADTS-framed AAC pushed in through queueFrame. The first frame that parses
 * fixes the header, starts a PlaybackThread and builds one output: a player object from
 * VideoUtils, or a MediaCodec decoder feeding an AudioTrack. Each accepted frame is copied into
 * pendingFrames and the thread is woken through lock; the thread drains the queue into whichever
 * output exists. Setup, each write and release all hold lock, and after release the next valid
 * frame starts over.
 */
package media.aac;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.mibetro.midrive.base.util.AppLog;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import tv.danmaku.ijk.media.viewer.VideoUtils;

public class StreamAudioPlayer {

    private static final String TAG = "StreamAudioPlayer";

    // Takes queued frames and hands them to the native player or to the decoder.
    class PlaybackThread extends Thread {

        /**
         * Ends when release has set stopped or when a restart has put a newer thread in
         * feedThread; both are checked before each poll and again, under lock, right before
         * writing.
         */
        @Override
        public void run() {
            while (!Thread.interrupted()) {
                synchronized (lock) {
                    if (stopped || feedThread != this) return;
                }
                try {
                    byte[] frame = pendingFrames.poll();
                    if (frame != null) {
                        synchronized (lock) {
                            if (stopped || feedThread != this) return;
                            // The native player is used when present; with neither output, as
                            // after a failed configureDecoder, polled frames are dropped.
                            if (aacPlayer != null) {
                                VideoUtils.AACframeWrite(aacPlayer,frame, frame.length);
                            } else if (decoder != null && audioTrack != null) {
                                decodeFrame(frame, 0, frame.length);
                            }
                        }
                    } else {
                        synchronized (lock) {
                            // Woken by notifyAll in queueFrame; the 5-second timeout also ends the
                            // wait when a frame was offered between the poll and taking the lock,
                            // as that notify found no waiter.
                            lock.wait(5000);
                        }
                    }
                } catch (Exception e) {
                    // release interrupts wait, and catching the InterruptedException clears the
                    // interrupt flag, so the loop goes on; the stopped check at its top is what
                    // ends the thread.
                    e.printStackTrace();
                }
            }
        }
    }

    // Configure the codec with the AAC format of the stream and start it
    private void configureDecoder() {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);

            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, header.getChannelCount());
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, header.getSampleRate());
            format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
            switch (header.getProfile()) {
                case AAC_Main:
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectMain);
                    break;
                case AAC_LC:
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    break;
                case AAC_SSR:
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectSSR);
                    break;
                case AAC_LTP:
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLTP);
                    break;
            }
            // csd-0 gets the two-byte AudioSpecificConfig of the same header, 0x12 0x10 for AAC-LC
            // at 44100 Hz with 2 channels.
            byte[] codecSpecific = AdtsUtils.buildCodecSpecificData(header.getProfile(), header.getSampleRate(), header.getChannelCount());
            format.setByteBuffer("csd-0", ByteBuffer.wrap(codecSpecific));

            codec.configure(format, null, null, 0);
        } catch (Exception e) {
            AppLog.logError(TAG, "prepareMediaCodec fail", e);
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
        }

        // decoder is set only after configure succeeded; otherwise it stays null and
        // PlaybackThread never decodes.
        if (codec != null) {
            decoder = codec;
            decoder.start();
        }
    }

    /**
     * Starts a streaming 16-bit PCM AudioTrack at the header's sample rate with the smallest
     * buffer allowed. Counts without a matching layout take the next smaller one: 3 is stereo, 5
     * quad, 7 5.1, and 0, 1 or any other value mono.
     */
    private void configureAudioTrack() {
        int sampleRate = header.getSampleRate();
        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        switch (header.getChannelCount()) {
            case 2:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 3:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 4:
                channelConfig = AudioFormat.CHANNEL_OUT_QUAD;
                break;
            case 5:
                channelConfig = AudioFormat.CHANNEL_OUT_QUAD;
                break;
            case 6:
                channelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            case 7:
                channelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            case 8:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    channelConfig = AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
                } else {
                    channelConfig = AudioFormat.CHANNEL_OUT_7POINT1;
                }
                break;
            default:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
        }
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

        audioTrack.play();
    }

    /**
     * Read when the first frame builds the outputs and on each queueFrame to pick the copy path;
     * changing it later does not rebuild the outputs.
     */
    public void setUseNativePlayer(boolean useNativePlayer) {
        this.useNativePlayer = useNativePlayer;
    }

    private Thread feedThread;
    private MediaCodec decoder;

    private AudioTrack audioTrack;

    private boolean rewriteAdtsHeader = true;

    private boolean useNativePlayer = true;
    private volatile boolean stopped = false;
    /**
     * Held around output setup, every write to an output and teardown; also the monitor
     * PlaybackThread waits on and queueFrame notifies.
     */
    private Object lock = new Object();

    private ConcurrentLinkedQueue<byte[]> pendingFrames = new ConcurrentLinkedQueue<>();

    /**
     * Header of the first accepted frame; non-null means the outputs are built, and release nulls
     * it so the next frame rebuilds them.
     */
    private AdtsHeader header;
    private Object aacPlayer ;

    /**
     * Frames that fail parseHeader are dropped with no notice. Only the first header is kept;
     * later frames are queued even if their own headers differ.
     */
    public void queueFrame(byte[] frameData, int offset, int size) {
        AdtsHeader header = AdtsUtils.parseHeader(frameData, offset, size);
        if (header == null) return;

        if (this.header == null) {
            this.header = header;

            synchronized (lock) {
                stopped = false;
                // The thread starts before the outputs exist, but its first step takes lock, still
                // held here, so it cannot write until setup ends.
                feedThread = new PlaybackThread();
                feedThread.start();
                if (useNativePlayer) {
                    aacPlayer = VideoUtils.createAACPlayer(header.getSampleRate(),header.getChannelCount());
                } else {
                    configureDecoder();
                    configureAudioTrack();
                }
            }
        }

        // Decoder mode trims trailing zero bytes and rewrites the frame length to match, modifying
        // the caller's array. Example: offset 0, size 400 with the last 10 bytes zero gives
        // realLen 390. The scan stops at offset + 7, so at least 8 bytes stay.
        if (!useNativePlayer && rewriteAdtsHeader) {

            // drop trailing zero padding and patch the frame length in the header
            int tmpLen = offset + size -1;
            while(tmpLen>offset+7 && frameData[tmpLen]==0){
                tmpLen--;
            }
            int realLen = tmpLen + 1 - offset;

            // Same layout as AdtsUtils.writeHeader, using the first header's channel count; for
            // 390, byte 4 is 0x30 (390 >> 3 = 48) and byte 5 is 0xDF (6 << 5 plus 0x1F). The other
            // bits of byte 3 become zero.
            frameData[offset + 3] = (byte) (((this.header.getChannelCount() & 3) << 6) + (realLen >> 11));
            frameData[offset + 4] = (byte) ((realLen & 0x7FF) >> 3);
            frameData[offset + 5] = (byte) (((realLen & 7) << 5) + 0x1F);

            byte[] newFrame = new byte[realLen];
            System.arraycopy(frameData,offset,newFrame,0,realLen);
            pendingFrames.offer(newFrame);
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        } else {
            byte[] newFrame = new byte[size];
            System.arraycopy(frameData, offset, newFrame, 0, size);
            pendingFrames.offer(newFrame);
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }

    /**
     * Runs on PlaybackThread with lock held. Feeds one frame without waiting, so the frame is
     * dropped if no input buffer is free, then plays every PCM buffer ready now; output not yet
     * ready is drained by later calls.
     */
    private void decodeFrame(byte[] frameData, int offset, int size) {
        try {
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            ByteBuffer[] outputBuffers = decoder.getOutputBuffers();

            int inputBufferIndex = decoder.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(frameData, offset, size);
                decoder.queueInputBuffer(inputBufferIndex, 0, size, 0, 0);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
            // These status codes are negative, so they are only logged and the drain loop is
            // skipped for this call.
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                AppLog.logInfo(TAG, "output buffers have changed.");
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outputFormat = decoder.getOutputFormat();
                AppLog.logInfo(TAG, "output format has changed to " + outputFormat);
            }

            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

                byte[] pcm = new byte[bufferInfo.size];
                outputBuffer.get(pcm);
                outputBuffer.clear();

                try {
                    if (audioTrack != null) {
                        audioTrack.write(pcm, 0, bufferInfo.size);
                        audioTrack.flush();
                    }
                } catch (Exception e) {
                    AppLog.logError(TAG, "AudioTrack Exception", e);
                }

                decoder.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Exception e) {
            AppLog.logError(TAG, "decode fail", e);
        }
    }

    /**
     * Tears down the outputs under lock, so it waits for a write in progress to finish, then
     * interrupts the thread and drops queued frames. Clearing header lets a later queueFrame start
     * playback afresh.
     */
    public void release() {
        synchronized (lock) {
            stopped = true;
            header = null;

            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }

            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }

            if( aacPlayer!=null ){
                VideoUtils.closeAACPlayer(aacPlayer);
                aacPlayer = null;
            }
        }

        if (feedThread != null) {
            feedThread.interrupt();
        }

        pendingFrames.clear();
    }

}
