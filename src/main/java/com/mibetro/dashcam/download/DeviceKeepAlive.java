/*
 * Keeps a device link alive with delayed messages on a main-looper Handler. A status query sets
 * the state and schedules heartbeats, active checks or a retry of the query. Each step cancels the
 * four pending message kinds before sending its request. A session counter lets reset and
 * disconnectIfConnected stop in-flight query responses from changing state or scheduling. A single
 * retry counter is shared by the heartbeat and active-check loops: the heartbeat loop simply stops
 * past its limit, while the active check falls back to reconnecting.
 */
package com.mibetro.dashcam.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.dashcam.request.SimpleCommandRequest;
import com.mibetro.dashcam.request.ActionRequest;
import com.mibetro.dashcam.request.NoParamOkRequest;
import com.mibetro.dashcam.request.ResetSessionRequest;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

public class DeviceKeepAlive {
    private static DeviceKeepAlive instance;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_RETRY = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_FAILED = 4;
    /**
     * MSG_RECONNECT repeats the query without keep-alive, and MSG_RECONNECT_ALT repeats it with
     * keep-alive.
     */
    private static final int MSG_CHECK_ACTIVE = 1;
    private static final int MSG_RECONNECT = 2;
    private static final int MSG_HEARTBEAT = 3;
    private static final int MSG_RECONNECT_ALT = 4;
    private Context context;
    private int state = STATE_IDLE;
    private Handler handler;
    /**
     * Counts consecutive failures for both loops. It is reset to 0 only by a successful heartbeat
     * or active check, not by reset or by a query.
     */
    private int retryCount;
    /**
     * Incremented by reset and disconnectIfConnected. Query callbacks compare it with the value
     * they captured when sent.
     */
    private int session;

    public class KeepAliveHandler extends Handler {
        public KeepAliveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Retries triggered here pass a null callback, so only the state and the scheduling
            // change.
            switch (msg.what) {
                case MSG_CHECK_ACTIVE:
                    checkActiveStatus();
                    break;
                case MSG_RECONNECT:
                    queryStatus(null, false);
                    break;
                case MSG_RECONNECT_ALT:
                    queryStatus(null, true);
                    break;
                case MSG_HEARTBEAT:
                    sendHeartbeat();
                    break;
            }
        }
    }

    private void sendHeartbeat() {
        // Does nothing once idle. This is what ends a heartbeat message that was rescheduled by a
        // response arriving after reset.
        if (state == STATE_IDLE) {
            return;
        }
        // Clears other pending messages so a heartbeat does not run alongside a queued check or
        // reconnect.
        cancelPendingMessages();
        SimpleCommandRequest request = new SimpleCommandRequest(context, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                // Success schedules the next heartbeat in 15 s. Trace from retryCount 0: four
                // failures raise it to 4, each scheduling another try. The fifth failure sees 4 >
                // 3 and returns without scheduling, so the loop stops with the state unchanged.
                if (aBoolean) {
                    retryCount = 0;
                } else if (retryCount <= 3) {
                    retryCount++;
                } else {
                    return;
                }
                handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 15000);
            }

            @Override
            public void onError(int code, String message) {
                if (retryCount <= 3) {
                    retryCount++;
                } else {
                    return;
                }
                // Errors retry after 7.5 s instead of 15 s but share the same counter and limit.
                handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 7500);
            }
        });
        request.sendOn();
    }

    public void cancelPendingMessages() {
        // Only these four codes are removed; the Runnable posted in queryStatusCallback is left in
        // place.
        handler.removeMessages(MSG_HEARTBEAT);
        handler.removeMessages(MSG_CHECK_ACTIVE);
        handler.removeMessages(MSG_RECONNECT);
        handler.removeMessages(MSG_RECONNECT_ALT);
    }

    public void reset() {
        cancelPendingMessages();
        // Bumping the session makes query responses still in flight leave the state and scheduling
        // alone.
        session++;
        state = STATE_IDLE;
    }

    public static DeviceKeepAlive getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceKeepAlive(context);
        }
        return instance;
    }

    private DeviceKeepAlive(Context context) {
        this.context = context.getApplicationContext();
        // Scheduled messages are handled on the main thread, whichever thread created the
        // instance.
        this.handler = new KeepAliveHandler(Looper.getMainLooper());
    }

    /**
     * Returns false when the state was ACTIVE: a reset-session request is then sent and its result
     * ignored. Returns true otherwise, including from STATE_CONNECTED, without sending anything.
     * Either way, pending messages are cancelled, the session is bumped and the state becomes
     * IDLE.
     */
    public boolean disconnectIfConnected() {
        cancelPendingMessages();
        session++;
        if (state == STATE_ACTIVE) {
            state = STATE_IDLE;
            ResetSessionRequest request = new ResetSessionRequest(context, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean aBoolean) {

                }

                @Override
                public void onError(int code, String message) {

                }
            });
            request.sendRequest();
            return false;
        } else {
            state = STATE_IDLE;
        }
        return true;
    }

    /**
     * Sends a reset-session request. Success marks CONNECTED, optionally starts heartbeats in 15
     * s, and reports (true, 0). An error marks FAILED and reports (false, code). The session check
     * guards only the state; the callback runs even after a reset.
     */
    public void queryStatusCallback(final BiConsumer<Boolean, Integer> callback, final boolean keepAlive) {
        cancelPendingMessages();
        final long startTime = System.currentTimeMillis();
        final int startSession = session;
        ResetSessionRequest request = new ResetSessionRequest(context, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                if (startSession == session) {
                    state = STATE_CONNECTED;
                    if (keepAlive) {
                        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 15000);
                    }
                }
                if (callback != null) {
                    try {
                        callback.accept(true, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(final int code, String message) {
                if (startSession == session) {
                    state = STATE_FAILED;
                }
                // Elapsed time since the request started. Example: an error after 120 ms is
                // reported 180 ms later, and one after 450 ms is reported at once.
                long postDelay = System.currentTimeMillis() - startTime;
                // report the failure no sooner than 300 ms after the request started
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
                }, postDelay < 300 ? 300 - postDelay : 0);

            }
        });
        request.sendRequest();
    }

    /**
     * keepAlive picks the loop. With keepAlive, success sets ACTIVE and starts heartbeats in 15 s,
     * and a false reply sets RETRY and queries again in 7.5 s. Without it, success sets ACTIVE and
     * starts active checks in 10 s, and a false reply sets RETRY and queries again in 5 s.
     */
    public void queryStatus(final Consumer<Boolean> callback, final boolean keepAlive) {
        cancelPendingMessages();
        final int startSession = session;
        NoParamOkRequest request = new NoParamOkRequest(context, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                if (startSession != session) {
                    // reset or disconnected meanwhile: the state and the loop stay stopped
                } else if (keepAlive) {
                    if (aBoolean) {
                        state = STATE_ACTIVE;
                        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 15000);
                    } else {
                        state = STATE_RETRY;
                        handler.sendEmptyMessageDelayed(MSG_RECONNECT_ALT, 7500);
                    }
                } else if (aBoolean) {
                    state = STATE_ACTIVE;
                    handler.sendEmptyMessageDelayed(MSG_CHECK_ACTIVE, 10000);
                } else {
                    state = STATE_RETRY;
                    handler.sendEmptyMessageDelayed(MSG_RECONNECT, 5000);
                }
                // Reports true whenever a response arrived, even when its value was false. Only
                // onError reports false.
                if (callback != null) {
                    try {
                        callback.accept(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors schedule the same retry as a false reply, but only while the session is
                // unchanged.
                if (startSession == session) {
                    state = STATE_RETRY;
                    if (keepAlive) {
                        handler.sendEmptyMessageDelayed(MSG_RECONNECT_ALT, 7500);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_RECONNECT, 5000);
                    }
                }
                if (callback != null) {
                    try {
                        callback.accept(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.sendRequest();
    }

    /**
     * Runs only while ACTIVE. Trace from retryCount 0: three failures raise it to 3, each
     * rescheduling a check in 10 s. The fourth sees 3 > 2, sets RETRY and queries again in 5 s,
     * leaving retryCount at 3.
     */
    public void checkActiveStatus() {
        if (state != STATE_ACTIVE) {
            return;
        }
        cancelPendingMessages();
        ActionRequest request = new ActionRequest(context, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                if (aBoolean) {
                    retryCount = 0;
                } else if (retryCount > 2) {
                    state = STATE_RETRY;
                    handler.sendEmptyMessageDelayed(MSG_RECONNECT, 5000);
                    return;
                } else {
                    retryCount++;
                }
                handler.sendEmptyMessageDelayed(MSG_CHECK_ACTIVE, 10000);
            }

            @Override
            public void onError(int code, String message) {
                if (retryCount > 2) {
                    state = STATE_RETRY;
                    handler.sendEmptyMessageDelayed(MSG_RECONNECT, 5000);
                    return;
                } else {
                    retryCount++;
                }
                handler.sendEmptyMessageDelayed(MSG_CHECK_ACTIVE, 10000);
            }
        });
        request.sendAction();
    }
}
