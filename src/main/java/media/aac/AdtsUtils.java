/*
 * Converts between ADTS headers, the 7-byte prefix of each AAC frame in a raw stream, and the
 * values they carry. parseHeader reads profile, sample rate and channel configuration from a
 * frame. writeHeader builds a header for a given payload length. buildCodecSpecificData packs the
 * same values into the two-byte AudioSpecificConfig a decoder takes as csd-0. extractAacAudio uses
 * writeHeader on a background thread to copy the audio samples of a media file into a file of ADTS
 * frames.
 */
package media.aac;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.mibetro.midrive.base.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class AdtsUtils {

    public static final int ADTS_HEADER_SIZE = 7;

    /**
     * Declared in the order of the 2-bit ADTS profile field, 0 to 3, which is the audio object
     * type minus one.
     */
    public enum AacProfile {
        AAC_Main,
        AAC_LC,
        AAC_SSR,
        AAC_LTP,
    }

    /**
     * Returns null unless at least 7 bytes are given and they start with the 12-bit ADTS syncword;
     * the frame length and CRC fields are not read. Example: bytes FF F1 50 80 give AAC_LC (0x50
     * >>> 6 = 1), 44100 Hz (index (0x50 & 0x3C) >>> 2 = 4) and channel count 2 ((0x50 & 1) << 2 is
     * 0, (0x80 & 0xC0) >>> 6 is 2).
     */
    public static AdtsHeader parseHeader(byte[] adts, int offset, int size) {
        if (size < ADTS_HEADER_SIZE) return null;
        // syncword, first byte 0xFF
        if ((adts[offset] & 0xFF) != 0xFF) {
            return null;
        }
        // syncword, upper four bits of the second byte 0xF
        if (((adts[offset + 1] & 0xFF) >>> 4) != 0xF) {
            return null;
        }
        AacProfile profile;
        switch ((adts[offset + 2] & 0xFF) >>> 6) {
            case 0:
                profile = AacProfile.AAC_Main;
                break;
            case 1:
                profile = AacProfile.AAC_LC;
                break;
            case 2:
                profile = AacProfile.AAC_SSR;
                break;
            case 3:
                profile = AacProfile.AAC_LTP;
                break;
            default:
                return null;
        }

        int freqIdx = (adts[offset + 2] & 0x3C) >>> 2;
        int sampleRate;
        // Indexes 12 to 15 have no case here and make the whole header invalid.
        switch (freqIdx) {
            case 0:
                sampleRate = 96000;
                break;
            case 1:
                sampleRate = 88200;
                break;
            case 2:
                sampleRate = 64000;
                break;
            case 3:
                sampleRate = 48000;
                break;
            case 4:
                sampleRate = 44100;
                break;
            case 5:
                sampleRate = 32000;
                break;
            case 6:
                sampleRate = 24000;
                break;
            case 7:
                sampleRate = 22050;
                break;
            case 8:
                sampleRate = 16000;
                break;
            case 9:
                sampleRate = 12000;
                break;
            case 10:
                sampleRate = 11025;
                break;
            case 11:
                sampleRate = 8000;
                break;
            default:
                return null;
        }

        // The 3-bit channel configuration straddles two bytes: its high bit is the lowest bit of
        // byte 2 and its two low bits are the top of byte 3.
        int tempChannelCfg = (adts[offset + 2] & 0x1) << 2;
        int channelCount = tempChannelCfg | ((adts[offset + 3] & 0xC0) >>> 6);

        AdtsHeader header = new AdtsHeader();
        header.setProfile(profile);
        header.setSampleRate(sampleRate);
        header.setChannelCount(channelCount);
        return header;
    }

    /**
     * Overwrites the first 7 bytes of adts for a frame of length bytes, header included.
     * aacProfile is the audio object type (2 for LC) and is stored minus one; sampleRateType is
     * the 4-bit frequency index; channelCount is the 3-bit configuration. 0xF9 sets MPEG-2 and no
     * CRC, and the all-ones buffer fullness with 0xFC marks variable bit rate and a single raw
     * data block.
     */
    public static void writeHeader(byte[] adts, int length, int aacProfile, int sampleRateType, int channelCount) {
        adts[0] = (byte) 0xFF;
        adts[1] = (byte) 0xF9;
        // Example: LC (2), index 4, 2 channels gives (1 << 6) + (4 << 2) + 0 = 0x50. The parts are
        // added, not masked, so each input must stay within its field: profile 1 to 4, index 0 to
        // 15, channels 0 to 7.
        adts[2] = (byte) (((aacProfile - 1) << 6) + (sampleRateType << 2) + (channelCount >> 2));
        // The 13-bit length is split 2, 8 and 3 bits over bytes 3 to 5. Example: length 1031 gives
        // 0 in byte 3's low bits, byte 4 0x80 ((1031 & 0x7FF) >> 3 = 128) and byte 5 0xFF (7 << 5
        // plus 0x1F); 128 * 8 + 7 = 1031.
        adts[3] = (byte) (((channelCount & 3) << 6) + (length >> 11));
        adts[4] = (byte) ((length & 0x7FF) >> 3);
        adts[5] = (byte) (((length & 7) << 5) + 0x1F);
        adts[6] = (byte) 0xFC;
    }

    /**
     * Packs the 16-bit AudioSpecificConfig: 5-bit object type, 4-bit frequency index, 4-bit
     * channel configuration, then three zero bits. Example: AAC_LC, 44100, 2 gives object type 2,
     * index 4 and config 2, so the bytes are 0x12 (2 << 3 | 4 >>> 1) and 0x10 ((4 & 1) << 7 | 2 <<
     * 3).
     */
    public static byte[] buildCodecSpecificData(AacProfile profile, int sampleRate, int channelCount) {
        int audioProfile;
        switch (profile) {
            case AAC_Main:
                audioProfile = 1;
                break;
            case AAC_LC:
                audioProfile = 2;
                break;
            case AAC_SSR:
                audioProfile = 3;
                break;
            case AAC_LTP:
                audioProfile = 4;
                break;
            default:
                audioProfile = 0;
                break;
        }
        int sampleIndex;
        // 96000 has no case and takes the default 0, which is its index anyway; every other
        // unlisted rate also becomes 0, the 96000 index.
        switch (sampleRate) {
            case 88200:
                sampleIndex = 1;
                break;
            case 64000:
                sampleIndex = 2;
                break;
            case 48000:
                sampleIndex = 3;
                break;
            case 44100:
                sampleIndex = 4;
                break;
            case 32000:
                sampleIndex = 5;
                break;
            case 24000:
                sampleIndex = 6;
                break;
            case 22050:
                sampleIndex = 7;
                break;
            case 16000:
                sampleIndex = 8;
                break;
            case 12000:
                sampleIndex = 9;
                break;
            case 11025:
                sampleIndex = 10;
                break;
            case 8000:
                sampleIndex = 11;
                break;
            default:
                sampleIndex = 0;
                break;
        }
        int channelConfig;
        switch (channelCount) {
            case 1:
                channelConfig = 1;
                break;
            case 2:
                channelConfig = 2;
                break;
            case 3:
                channelConfig = 3;
                break;
            case 4:
                channelConfig = 4;
                break;
            case 5:
                channelConfig = 5;
                break;
            case 6:
                channelConfig = 6;
                break;
            case 7:
                channelConfig = 7;
                break;
            case 8:
                channelConfig = 8;
                break;
            default:
                channelConfig = 0;
                break;
        }

        int audioObjectType = audioProfile << 3;
        byte first8 = (byte) (audioObjectType | (sampleIndex >>> 1));
        byte last8 = (byte) ((byte) ((sampleIndex & 1) << 7) | (channelConfig << 3));
        return new byte[]{first8, last8};
    }

    /**
     * Returns at once; the copy runs on a new thread that gives no signal when done, and failures
     * only print a stack trace. Each audio sample is written out behind a 7-byte header built from
     * the track's sample rate, channel count and AAC profile.
     */
    public static void extractAacAudio( final String inputPath,final String outputPath){

        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fileOutputStream = null;
                MediaExtractor mediaExtractor = null;
                try{
                    fileOutputStream = new FileOutputStream(new File(outputPath));

                    mediaExtractor = new MediaExtractor();
                    mediaExtractor.setDataSource(inputPath);

                    MediaFormat mediaFormat = null;

                    // Every audio track found is selected, and mediaFormat ends up as the format
                    // of the last one.
                    for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                        MediaFormat format = mediaExtractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);

                        if (mime.startsWith("audio/")) {
                            //Extractor selects a track
                            mediaExtractor.selectTrack(i);
                            mediaFormat  = format;
                        }
                    }


                    // The output file was already opened above, so with no audio track it is left
                    // empty.
                    if( mediaFormat==null ) {//未找到音轨

                        mediaExtractor.release();
                        return;
                    }

                    AppLog.logDebug("splitADTSAACAudio", "mediaFormat:" + mediaFormat);

                    int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                    int aacProfile = mediaFormat.getInteger(MediaFormat.KEY_AAC_PROFILE);

                    // Maps the platform profile constant to the 2-bit ADTS profile field (object
                    // type minus one); unknown profiles are written as Main.
                    int audioProfile;
                    switch (aacProfile) {
                        case MediaCodecInfo.CodecProfileLevel.AACObjectMain:
                            audioProfile = 0;
                            break;
                        case MediaCodecInfo.CodecProfileLevel.AACObjectLC:
                            audioProfile = 1;
                            break;
                        case MediaCodecInfo.CodecProfileLevel.AACObjectSSR:
                            audioProfile = 2;
                            break;
                        case MediaCodecInfo.CodecProfileLevel.AACObjectLTP:
                            audioProfile = 3;
                            break;
                        default:
                            audioProfile = 0;
                    }

                    int sampleRateIndex;
                    switch (sampleRate) {
                        case 88200:
                            sampleRateIndex = 1;
                            break;
                        case 64000:
                            sampleRateIndex = 2;
                            break;
                        case 48000:
                            sampleRateIndex = 3;
                            break;
                        case 44100:
                            sampleRateIndex = 4;
                            break;
                        case 32000:
                            sampleRateIndex = 5;
                            break;
                        case 24000:
                            sampleRateIndex = 6;
                            break;
                        case 22050:
                            sampleRateIndex = 7;
                            break;
                        case 16000:
                            sampleRateIndex = 8;
                            break;
                        case 12000:
                            sampleRateIndex = 9;
                            break;
                        case 11025:
                            sampleRateIndex = 10;
                            break;
                        case 8000:
                            sampleRateIndex = 11;
                            break;
                        default:
                            sampleRateIndex = 0;
                    }

                    boolean isFileEnd = false;

                    while (!isFileEnd) {
                        // A new 10240-byte buffer for each sample; readSampleData fills it from
                        // index 0 and returns a negative size once no samples remain.
                        ByteBuffer mediaBuffer = ByteBuffer.allocate(10240);

                        int mediaSize = mediaExtractor.readSampleData(mediaBuffer, 0);
                        if( mediaSize<0 ){
                            isFileEnd = true;
                        } else {
                            byte[] yuv = new byte[mediaSize];
                            mediaBuffer.get(yuv, 0, mediaSize);

                            // ADTS frame length counts the header, so a 371-byte sample is written
                            // with length 378.
                            int fullSize = mediaSize + ADTS_HEADER_SIZE;
                            byte[] extr = new byte[fullSize];

                            // audioProfile + 1 turns the 0-based ADTS field back into the object
                            // type writeHeader expects, which subtracts one again.
                            AdtsUtils.writeHeader(extr,fullSize,audioProfile + 1,sampleRateIndex,channelCount);

                            System.arraycopy(yuv, 0, extr, ADTS_HEADER_SIZE, fullSize - ADTS_HEADER_SIZE);
                            fileOutputStream.write(extr, 0, extr.length);

                            mediaExtractor.advance();
                        }

                    }

                    fileOutputStream.close();
                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    if (mediaExtractor != null) {
                        mediaExtractor.release();
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        }).start();
    }

}
