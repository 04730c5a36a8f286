/*
 * Drives one AV client channel over an already opened session. start2 connects with credentials,
 * asks the device to start streaming, then spawns video and audio receiver threads that pull
 * frames and hand them to a weakly held P2PCallback. A supervisor thread joins both receivers and,
 * if the manager is still running, closes the channel on the executor; release does the same from
 * outside and also flags the receivers to stop. The receivers share firstFrameReceived and
 * frameLock, so audio is passed on only after the first video I-frame.
 */
package app.p2p;

import android.os.Handler;

import com.mibetro.midrive.base.util.AppLog;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.St_AVClientStartInConfig;
import com.tutk.IOTC.St_AVClientStartOutConfig;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;

public class P2PManager {
    private static final String TAG = "P2PManager|P2PAvClient";
    /**
     * Set by connect and reset to -1 by stopStream. The audio start and stop methods send on
     * whatever value is current.
     */
    private volatile int avIndex = -1;
    private volatile int sessionId = -1;
    private int channelId;
    /**
     * Weak, so the manager does not keep the listener alive. Receivers look it up per frame and
     * skip delivery once it has been collected.
     */
    private WeakReference<P2PCallback> listenerRef;
    private boolean resend;


    private volatile VideoReceiver videoReceiver;
    private volatile AudioReceiver audioReceiver;

    /**
     * True from a successful connect until stopStream runs. The supervisor thread and release read
     * it to decide whether teardown is still needed.
     */
    private volatile boolean running;

    /**
     * Reset when receiving starts and set by the video thread on its first I-frame. Both receivers
     * drop payloads until then, so the first video frame delivered is an I-frame.
     */
    private volatile boolean firstFrameReceived = false;
    /**
     * Used only by empty synchronized blocks, which make a receiver wait while another thread
     * holds this lock before it marks or forwards a frame.
     */
    private Object frameLock = new Object();

    private Handler handler;
    private ExecutorService executor;

    /**
     * The session id must come from a session that is already open, and the handler is where the
     * connect outcome is posted.
     */
    P2PManager(int sessionId, int channelId, boolean resend, Handler handler, ExecutorService executor) {
        this.sessionId = sessionId;
        this.channelId = channelId;
        this.handler = handler;
        this.resend = resend;
        this.executor = executor;
    }

    /**
     * A failure here is only logged, and stopStream goes on to stop the client regardless.
     */
    private void stopVideoStream(int av_idx) {
        AVAPIs avapIs;
        byte[] ioCtrlData = new byte[8];
        avapIs = new AVAPIs();
        // IOTYPE_USER_IPCAM_STOP
        int i = AVAPIs.avSendIOCtrl(av_idx, 767, ioCtrlData, 8);
        if (i < 0) {
            AppLog.logDebug(TAG, String.format("stop_ipcam_stream failed[%d]", i));
        }
    }

    /**
     * Closes the client channel if one is open. It then deinitializes the AV module even when no
     * channel was opened, as after a failed connect. Finally it clears running so the supervisor
     * and release skip a second teardown.
     */
    private void stopStream() {
        if (avIndex >= 0) {
            stopVideoStream(avIndex);
            AVAPIs.avClientStop(avIndex);
            AppLog.logDebug(TAG, "avClientStop OK");
            avIndex = -1;
        }
        AVAPIs.avDeInitialize();
        AppLog.logDebug(TAG, "StreamClient exit...");
        this.running = false;
    }

    private P2PCallback getListener() {
        if (listenerRef != null) {
            return listenerRef.get();
        }
        return null;
    }

    /**
     * The joins run on their own thread so the caller is not blocked. Each receiver copies the
     * current avIndex, so it keeps that value even after stopStream resets the field.
     */
    private void startReceiving() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                firstFrameReceived = false;
                videoReceiver = new VideoReceiver(avIndex);
                Thread receiveVideo = new Thread(videoReceiver, "Video Thread");
                audioReceiver = new AudioReceiver(avIndex);
                Thread receiveAudio = new Thread(audioReceiver, "Audio Thread");
                receiveVideo.start();
                receiveAudio.start();
                try {
                    // Joining both receivers makes teardown wait until neither one still reads
                    // from the channel.
                    receiveVideo.join();
                } catch (InterruptedException e) {
                    AppLog.logDebug(TAG, e.getMessage());
                }
                try {
                    receiveAudio.join();
                } catch (InterruptedException e) {
                    AppLog.logDebug(TAG, e.getMessage());
                }

                // If release already ran stopStream, running is false and nothing more happens.
                // Otherwise a receiver ended on its own, for example on a remote close, timeout or
                // invalid session, and the channel is closed here.
                if (running) {
                    executor.execute(new Runnable() {

                        @Override
                        public void run() {
                            stopStream();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A negative send result is only logged, so the caller gets no failure signal.
     */
    public void stopAudioStream() {
        AVAPIs avapIs;
        byte[] ioCtrlData = new byte[8];
        avapIs = new AVAPIs();
        // IOTYPE_USER_IPCAM_AUDIOSTOP
        int i = AVAPIs.avSendIOCtrl(avIndex, 769, ioCtrlData, 8);
        if (i < 0) {
            AppLog.logDebug(TAG, String.format("stop_ipcam_audio_stream failed[%d]", i));
        }
    }


    /**
     * Stops the stream first, then flags the receivers, which exit at their next loop check. After
     * that the supervisor sees running as false and does nothing.
     */
    void release() {
        if (running) {
            stopStream();
        }
        if (videoReceiver != null) {
            videoReceiver.stop();
            videoReceiver = null;
        }
        if (audioReceiver != null) {
            audioReceiver.stop();
            audioReceiver = null;
        }
    }

    /**
     * Like stopAudioStream, a failure is only logged.
     */
    public void startAudioStream() {
        AVAPIs avapIs;
        byte[] ioCtrlData = new byte[8];
        avapIs = new AVAPIs();
        // IOTYPE_USER_IPCAM_AUDIOSTART
        int i = AVAPIs.avSendIOCtrl(avIndex, 768, ioCtrlData, 8);
        if (i < 0) {
            AppLog.logDebug(TAG, String.format("start_ipcam_audio_stream failed[%d]", i));
        }
    }

    /**
     * Runs on the caller's thread, and connect may block for up to the 20-second timeout it sets.
     * Receiving begins only if both the connect and the start request succeed, after
     * onConnectSuccess has been posted. Otherwise onDisconnect is posted and the module is torn
     * down.
     */
    void start2(final String account, final String password, final P2PCallback listener) {
        // The listener is held strongly only by the runnables posted below; frame delivery goes
        // through this weak reference.
        listenerRef = new WeakReference<>(listener);
        AppLog.logDebug(TAG, "StreamClient start...");
        running = connect(account, password);
        if (running && startVideoStream(avIndex)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectSuccess();
                }
            });
            startReceiving();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnect();
                }
            });
            stopStream();
        }
    }

    /**
     * Fills the client-start config from the session, channel and resend flag given to the
     * constructor. Returns whether avClientStartEx produced a non-negative channel index.
     */
    private boolean connect(String account_or_identity, String password_or_token) {
        int ret = AVAPIs.avInitialize(3);
        AppLog.logDebug(TAG, String.format("avInitialize()"));
        St_AVClientStartInConfig st_AVClientStartInConfig = new St_AVClientStartInConfig();
        St_AVClientStartOutConfig st_AVClientStartOutConfig = new St_AVClientStartOutConfig();
        st_AVClientStartInConfig.iotc_session_id = sessionId;
        st_AVClientStartInConfig.iotc_channel_id = channelId;
        st_AVClientStartInConfig.timeout_sec = 20;
        st_AVClientStartInConfig.account_or_identity = account_or_identity;
        st_AVClientStartInConfig.password_or_token = password_or_token;
        st_AVClientStartInConfig.resend = resend ? 1 : 0;
        st_AVClientStartInConfig.security_mode = 0;
        st_AVClientStartInConfig.auth_type = 1;
        avIndex = AVAPIs.avClientStartEx(st_AVClientStartInConfig, st_AVClientStartOutConfig);
        AppLog.logDebug(TAG, String.format("Step 2: call avClientStartEx(%d).......", avIndex));
        if (avIndex < 0) {
            AppLog.logDebug(TAG, String.format("avClientStartEx failed[%d]", avIndex));
            return false;
        }
        // The resend buffer size is set only when resend was requested for this channel.
        if (resend) {
            AVAPIs.avServSetResendSize(avIndex, 1048576);
        }
        return true;
    }

    /**
     * Returns true exactly when avSendIOCtrl gives a non-negative result.
     */
    private boolean startVideoStream(int av_idx) {
        AVAPIs avapIs;
        byte[] ioCtrlData = new byte[8];
        avapIs = new AVAPIs();
        // IOTYPE_USER_IPCAM_START
        int i = AVAPIs.avSendIOCtrl(av_idx, 511, ioCtrlData, 8);
        AppLog.logDebug(TAG, String.format("start_ipcam_stream failed[%d]", i));
        return i >= 0;
    }

    /**
     * Polls the channel's audio buffer and forwards each received frame. stop only sets a flag,
     * which the loop checks at the top of each pass.
     */
    class AudioReceiver implements Runnable {

        private volatile boolean stopped = false;
        private int avIndex;


        public AudioReceiver(int avIndex) {
            this.avIndex = avIndex;
        }

        public void stop() {
            stopped = true;
        }

        public void run() {
            AppLog.logDebug(TAG, String.format("[%s] Start", Thread.currentThread().getName()));
            int ret = 0;

            AVAPIs av = new AVAPIs();

            // AVFRAMEINFOS
            final int headerSize = 16;
            byte[] frameInfo = new byte[headerSize];

            // AVFRAME
            final int bufferSize = 1024;
            byte[] audioBuffer = new byte[bufferSize];

            while (!stopped) {
                // A negative value ends the loop. A value below 3 is treated as an empty buffer,
                // and the thread sleeps 5 × 4 = 20 ms before polling again.
                ret = av.avCheckAudioBuf(avIndex);
                if (ret < 0) {
                    AppLog.logDebug(TAG, String.format("[%s] avCheckAudioBuf() failed: %d", Thread.currentThread().getName(), ret));
                    break;
                }
                if (ret < 3) {
                    // Buffer is empty
                    try {
                        Thread.sleep(5 * 4);
                    } catch (InterruptedException e) {
                        AppLog.logDebug(TAG, e.getMessage());
                        break;
                    }
                    continue;
                }
                int[] frmNo = new int[1];
                // On success ret holds the byte count that is later passed on as the length. A
                // lost frame skips straight to the next poll.
                ret = av.avRecvAudioData(avIndex, audioBuffer, bufferSize,
                        frameInfo, headerSize, frmNo);
                if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    AppLog.logDebug(TAG, String.format("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE", Thread.currentThread().getName()));
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    AppLog.logDebug(TAG, String.format("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT", Thread.currentThread().getName()));
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    AppLog.logDebug(TAG, String.format("[%s] Session cant be used anymore", Thread.currentThread().getName()));
                    break;
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    continue;
                }
                // Waits until no other thread holds the frame lock
                synchronized (frameLock) {
                }
                // Check the frameInfo to find out more about the frame
                int timeStamp = 0;
                try {
                    // The timestamp is read from bytes 12 onward of the 16-byte frame header, and
                    // stays 0 if parsing throws.
                    timeStamp = TutkUtils.bytesToInt(TutkUtils.subBytes(frameInfo, 12, 15), true);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Audio that arrives before the video thread's first I-frame is discarded.
                // Listener exceptions are caught so that one failing callback does not end the
                // loop.
                if (firstFrameReceived && !stopped) {
                    try {
                        if (getListener() != null) {
                            getListener().onAudioData(timeStamp, audioBuffer, 0, ret);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // onAudioEnd is called whatever ended the loop: stop, a negative buffer check, remote
            // close, timeout, invalid session or interruption.
            try {
                if (getListener() != null) {
                    getListener().onAudioEnd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLog.logDebug(TAG, String.format("[%s] Exit", Thread.currentThread().getName()));
        }
    }

    /**
     * Receives video frames into a 100000-byte buffer and forwards them from the first I-frame
     * onward. Like the audio receiver, it exits on stop or on a fatal session error.
     */
    class VideoReceiver implements Runnable {

        private volatile boolean stopped = false;
        private int avIndex;


        public VideoReceiver(int avIndex) {
            this.avIndex = avIndex;
        }

        public void stop() {
            stopped = true;
        }

        public void run() {
            AppLog.logDebug(TAG, String.format("[%s] Start", Thread.currentThread().getName()));
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            int ret = 0;

            AVAPIs av = new AVAPIs();

            // AVFRAMEINFOS
            final int headerSize = 16;
            byte[] frameInfo = new byte[headerSize];

            // AVFRAME
            final int bufferSize = 100000;
            byte[] frameBuffer = new byte[bufferSize];

            final int[] frameSize = new int[1];
            final int[] outBufSize = new int[1];
            final int[] outFrmSize = new int[1];

            while (!stopped) {
                int[] frmNo = new int[1];

                ret = av.avRecvFrameData2(avIndex, frameBuffer, bufferSize, outBufSize, outFrmSize, frameInfo, headerSize, frameSize, frmNo);
                // No data ready is not an error: the thread sleeps 5 ms and polls again. Lost and
                // incomplete frames are logged and skipped.
                if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                    // Buffer is empty
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        AppLog.logDebug(TAG, e.getMessage());
                        break;
                    }
                    continue;
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    AppLog.logDebug(TAG, String.format("[%s] Lost video frame number[%d]", Thread.currentThread().getName(), frmNo[0]));
                    continue;

                } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    AppLog.logDebug(TAG, String.format("[%s] Incomplete video frame number[%d]", Thread.currentThread().getName(), frmNo[0]));
                    continue;
                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    AppLog.logDebug(TAG, String.format("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName()));
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    AppLog.logDebug(TAG, String.format("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT", Thread.currentThread().getName()));
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    AppLog.logDebug(TAG, String.format("[%s] Session cant be used anymore", Thread.currentThread().getName()));
                    break;
                } else if (ret < 0) {
                    // any other error brings no frame to hand on
                    continue;
                } else {
                    // Check the frameInfo to find out more about the frame
                    boolean iframe = false;
                    // A frame counts as an I-frame only when frameSize reports at least three
                    // bytes and header byte 2 equals 0x01.
                    if (frameSize[0] >= 3) {
                        if (frameInfo[2] == 0x01) {
                            iframe = true;
                        }
                    }
                    int timeStamp = 0;
                    try {
                        timeStamp = TutkUtils.bytesToInt(TutkUtils.subBytes(frameInfo, 12, 15), true);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    // Only an I-frame can open delivery. For example, the sequence P, P, I, P
                    // reaches the listener as I, P.
                    if (!firstFrameReceived && iframe) {
                        // Waits until no other thread holds the frame lock
                        synchronized (frameLock) {
                        }
                        firstFrameReceived = true;
                        AppLog.logDebug(TAG, "recvedFirstIframe");
                    }

                    if (firstFrameReceived && !stopped) {
                        try {
                            if (getListener() != null) {
                                // The delivered length is outBufSize[0], the number of bytes
                                // avRecvFrameData2 wrote into frameBuffer.
                                getListener().onVideoData(iframe, timeStamp, frameBuffer, 0, outBufSize[0]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            // onVideoEnd follows every loop exit, including a local stop, so listeners see the end
            // in every case.
            try {
                if (getListener() != null) {
                    getListener().onVideoEnd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLog.logDebug(TAG, String.format("[%s] Exit", Thread.currentThread().getName()));
        }

    }
}
