/*
 * Repeats an enable-with-IP request on a timer, as a single instance bound to the application
 * context. startPolling sends the first request, and only a success that arrives while the start
 * is still pending moves the state to polling. From then on the main-looper handler reissues the
 * request 4 seconds after each success, or 2 seconds after an error. stopPolling and
 * tryStopPolling remove any queued poll and return to idle, and the state checks inside each reply
 * keep a late reply from rescheduling. checkStatus and checkConnection are single requests that
 * report only success or failure.
 */
package com.mibetro.dashcam.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.dashcam.request2.RemoteConnection;
import com.mibetro.dashcam.request2.SetDefaultOff;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

public class EdogStatusPoller {

    private static final int MSG_POLL = 0x1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_POLLING = 1;

    private Context context;
    private Handler handler;

    private int pollState = STATE_IDLE;

    /**
     * This is true from startPolling until its first reply or a stop. A stop clears it, so a late
     * success does not enter polling.
     */
    private boolean startPending;

    private static EdogStatusPoller instance;

    private EdogStatusPoller(Context context) {
        this.context = context.getApplicationContext();
        // Poll messages are handled on the main thread, whichever thread starts polling.
        handler = new PollHandler(Looper.getMainLooper());
    }

    private void requestPoll() {
        if (pollState != STATE_POLLING) {
            return;
        }
        // Dropping any queued poll first means each reply schedules at most one follow-up.
        handler.removeMessages(MSG_POLL);
        new RemoteConnection(context, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean data) {
                if (pollState == STATE_POLLING) {
                    // After a success the next poll waits 4000 ms, and after a failure only 2000
                    // ms. Neither reschedules once the state has left polling.
                    handler.sendEmptyMessageDelayed(MSG_POLL, 4000);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (pollState == STATE_POLLING) {
                    handler.sendEmptyMessageDelayed(MSG_POLL, 2000);
                }
            }
        }).sendEnabledWithIp();
    }

    private void sendKeepAlive() {
        // Sent once after a successful start; its outcome is ignored.
        SetDefaultOff mSetDefaultOff = new SetDefaultOff(context, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean data) {

            }

            @Override
            public void onError(int errCode, String msg) {

            }
        });
        mSetDefaultOff.fetch();
    }

    public void stopPolling() {
        // This stop is local only: unlike tryStopPolling, it sends no disable request.
        handler.removeMessages(MSG_POLL);
        startPending = false;
        pollState = STATE_IDLE;
    }

    public static EdogStatusPoller getInstance(Context context) {
        // The context from the first call is turned into the application context that this
        // instance keeps from then on.
        if (instance == null) {
            instance = new EdogStatusPoller(context);
        }
        return instance;
    }

    public void checkStatus(Consumer<Boolean> consumer) {
        new RemoteConnection(context, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean data) {
                if (consumer != null) {
                    try {
                        // Reports true for any successful reply, whatever Boolean came back, and
                        // false for any error.
                        consumer.accept(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (consumer != null) {
                    try {
                        consumer.accept(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).sendDisabled();
    }

    /**
     * Returns false when polling was active or starting, after setting idle and sending a disable
     * request, and true when it was already idle. Setting idle first keeps in-flight replies from scheduling
     * another poll.
     */
    public boolean tryStopPolling() {
        handler.removeMessages(MSG_POLL);
        if (pollState == STATE_POLLING || startPending) {
            pollState = STATE_IDLE;
            startPending = false;
            new RemoteConnection(context, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean data) {

                }

                @Override
                public void onError(int code, String msg) {

                }
            }).sendDisabledWithIp();
            return false;
        }
        pollState = STATE_IDLE;
        return true;
    }

    public void startPolling(BiConsumer<Boolean, Integer> callback) {
        handler.removeMessages(MSG_POLL);
        // The start time is used to hold back an early error report.
        final long timestamp = System.currentTimeMillis();
        startPending = true;
        new RemoteConnection(context, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean data) {
                // This is skipped when a stop ran while the request was in flight, but the
                // callback below is still told true.
                if (startPending) {
                    startPending = false;
                    pollState = STATE_POLLING;
                    handler.sendEmptyMessageDelayed(MSG_POLL, 4000);
                }
                if (callback != null) {
                    try {
                        callback.accept(true, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sendKeepAlive();
            }

            @Override
            public void onError(final int code, String msg) {
                // An error clears the pending start, so polling never begins.
                startPending = false;
                long duration = System.currentTimeMillis() - timestamp;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            try {
                                callback.accept(false, code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, duration < 300 ? 300 - duration : 0);
            }
        }).sendEnabledWithIp();
    }

    /**
     * Works like checkStatus but sends the plain enable request instead of the disable request.
     */
    public void checkConnection(Consumer<Boolean> consumer) {
        new RemoteConnection(context, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean data) {
                if (consumer != null) {
                    try {
                        consumer.accept(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (consumer != null) {
                    try {
                        consumer.accept(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).sendEnabled();
    }

    /**
     * An inner class, so it calls requestPoll on the enclosing poller. Any message other than
     * MSG_POLL is ignored.
     */
    public class PollHandler extends Handler {

        public PollHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POLL:
                    requestPoll();
                    break;
            }
        }
    }

}
