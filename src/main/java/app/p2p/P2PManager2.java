/*
 * Manages a device connection through the IOTC SDK. connect initializes the SDK once, opens a
 * session to the device UID and writes a tunnel name on channel 1. It then hands the session to a
 * P2PTunnelClient, which maps the requested device ports to local ports. connectChannel builds a
 * P2PManager on the same session. All SDK work runs on one static single-thread executor, so calls
 * from any thread and any instance run one at a time in submission order, and results reach
 * callers through a main-looper Handler. The volatile state and sessionId fields decide what
 * connect reuses and what resetSession tears down.
 */
package app.p2p;

import android.os.Handler;
import android.os.Looper;

import com.mibetro.midrive.base.util.AppLog;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_IOTCConnectInput;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class P2PManager2 implements ConnectionListener {
    public static final String LOG_TAG = "P2PManager";

    /**
     * Static and single-threaded: every instance's tasks, plus the disconnect work P2PTunnelClient
     * submits to it, run one at a time in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static final String P2P_TUNNEL_NAME = "p2ptunnel";
    public static final String AV_NAME = "av";
    public static final String TUNNEL_AV_NAME = "tunnelav";

    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    /**
     * Not a state value: connect passes it to IOTC_Set_Max_Session_Number.
     */
    public static final int STATE_MAX_SESSIONS = 4;

    /**
     * -1 means no session; it is set from IOTC_Get_SessionID and cleared by resetSession or by a
     * failed connect.
     */
    private volatile int sessionId = -1;

    private String uid;
    private volatile int state = P2PManager2.STATE_IDLE;
    private Handler mainHandler;
    private ConnectionListener listener;
    private P2PTunnelClient tunnelClient;
    private P2PManager sessionClient;
    private boolean useAvChannel = false;
    private boolean forceRelay = false;
    /**
     * Only shutdown sets it and nothing clears it; connect and connectChannel check it when called
     * and again when their task runs.
     */
    private volatile boolean stopped;

    public P2PManager2(String uid) {
        this.uid = uid;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * useAvChannel selects the name written on channel 1; forceRelay is only forwarded to the
     * P2PManager built by connectChannel.
     */
    public P2PManager2(String uid, boolean useAvChannel, boolean forceRelay) {
        this.uid = uid;
        this.useAvChannel = useAvChannel;
        this.forceRelay = forceRelay;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns at once and does the work on EXECUTOR. callback gets onStatus with a device-port to
     * local-port map, or onLost on any failure, always via the main thread.
     */
    public void connect(P2PInfoCallback callback, String authKey, int... port) {
        if (stopped) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                // SDK setup runs only from idle, so later connects reuse it; a failed setup leaves
                // state idle, so the next connect retries it.
                if (state == P2PManager2.STATE_IDLE) {
                    int ret = TutkUtils.setLicenseKey();
                    if (ret != 0) {
                        AppLog.logInfo(P2PManager2.LOG_TAG,
                                String.format("TUTK_SDK_Set_License_Key() error[%d]", ret));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLost();
                            }
                        });
                        state = P2PManager2.STATE_IDLE;
                        return;
                    }

                    IOTCAPIs.IOTC_Set_Max_Session_Number(P2PManager2.STATE_MAX_SESSIONS);
                    ret = IOTCAPIs.IOTC_Initialize2(0);
                    AppLog.logDebug(P2PManager2.LOG_TAG, String.format("IOTC_Initialize2()=[%d]", ret));
                    // Both 0 and -3 count as an initialized SDK; any other code reports onLost.
                    if (ret == 0 || ret == -3) {
                        state = P2PManager2.STATE_INITIALIZED;
                    } else {
                        AppLog.logInfo(P2PManager2.LOG_TAG,
                                String.format("IOTC_Initialize2() error[%d]!", ret));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLost();
                            }
                        });
                        state = P2PManager2.STATE_IDLE;
                        return;
                    }
                }

                // With a session already connected, only the port mapping is rebuilt.
                if (state == P2PManager2.STATE_CONNECTED) {
                    startPortMapping(callback, authKey, port);
                    return;
                }

                if (sessionId >= 0) {
                    resetSession();
                }

                St_IOTCConnectInput input = new St_IOTCConnectInput();
                input.authenticationType = 0;
                input.timeout = 20;
                input.authKey = "00000000";
                sessionId = IOTCAPIs.IOTC_Get_SessionID();
                AppLog.logInfo(P2PManager2.LOG_TAG, String.format("IOTC_Get_SessionID()=[%d]", sessionId));
                // While connecting, resetSession stops the pending connect by session ID instead
                // of closing a session.
                state = P2PManager2.STATE_CONNECTING;
                int ret = IOTCAPIs.IOTC_Connect_ByUIDEx(uid, sessionId, input);
                AppLog.logDebug(P2PManager2.LOG_TAG, String.format("IOTC_Connect_ByUIDEx()=[%d]", ret));
                if (ret != 0) {
                    AppLog.logInfo(P2PManager2.LOG_TAG,
                            String.format("IOTC_Connect_ByUIDEx() UID[%s] error[%d]", uid, ret));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLost();
                        }
                    });

                    // State drops to initialized, not idle, so the next connect skips SDK setup.
                    IOTCAPIs.IOTC_Session_Close(sessionId);
                    sessionId = -1;
                    sessionClient = null;
                    state = P2PManager2.STATE_INITIALIZED;
                    return;
                }

                // Channel 1 is opened just to write the tunnel name 1000 times and is closed
                // before port mapping starts.
                IOTCAPIs.IOTC_Session_Channel_ON(sessionId, 1);
                byte[] bytes = (useAvChannel ? TUNNEL_AV_NAME : P2P_TUNNEL_NAME).getBytes();
                AppLog.logDebug(P2PManager2.LOG_TAG, String.format("CHANNEL_CONTROL IOTC_Session_Write()=[%d]",
                        1000));
                for (int i = 0; i < 1000; i++) {
                    IOTCAPIs.IOTC_Session_Write(sessionId, bytes, bytes.length, 1);
                }
                AppLog.logDebug(P2PManager2.LOG_TAG, "CHANNEL_CONTROL IOTC_Session_Write()");
                IOTCAPIs.IOTC_Session_Channel_OFF(sessionId, 1);
                state = P2PManager2.STATE_CONNECTED;
                startPortMapping(callback, authKey, port);
            }
        });
    }

    /**
     * Runs on EXECUTOR. Replaces any previous tunnel client with one attached to the current
     * sessionId, with this object as its listener, and wraps callback so results reach the caller
     * on the main thread.
     */
    private void startPortMapping(final P2PInfoCallback callback, String authKey, int... port) {
        if (tunnelClient != null) {
            tunnelClient.destroy();
            tunnelClient = null;
        }
        tunnelClient = new P2PTunnelClient(
                2,
                4,
                512000,
                P2PManager2.this,
                EXECUTOR
        );
        tunnelClient.connect(new P2PInfoCallback() {
            @Override
            public void onStatus(final Map<Integer, Integer> mapping) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(mapping);
                    }
                });
            }

            @Override
            public void onLost() {
                // Queued, not run inline: this can fire inside tunnelClient.connect on the
                // executor thread, so the reset waits until the current task returns.
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        resetSession();
                    }
                });

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLost();
                    }
                });
            }
        }, sessionId, authKey, port);
    }

    /**
     * On EXECUTOR, replaces any previous P2PManager with one built on sessionId as it stands when
     * the task runs, so the ID is -1 unless a session is open.
     */
    public void connectChannel(final String authKey, final String channel, final P2PCallback callback) {
        if (stopped) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }

                if (sessionClient != null) {
                    sessionClient.release();
                    sessionClient = null;
                }
                sessionClient = new P2PManager(sessionId, 3,
                        forceRelay, mainHandler, EXECUTOR);
                sessionClient.start2(authKey, channel, callback);
            }
        });
    }

    public void releaseSessionClient() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (sessionClient != null) {
                    sessionClient.release();
                    sessionClient = null;
                }
            }
        });
    }

    public String getUid() {
        return uid;
    }

    /**
     * P2PTunnelClient calls this from its disconnect task on EXECUTOR; the session is torn down
     * there, and the listener is notified later on the main thread.
     */
    @Override
    public void onDisconnect() {
        resetSession();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnect();
                }
            }
        });
    }

    @Override
    public void onError() {
        resetSession();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Releases the channel and tunnel clients, then stops a connecting session or closes a
     * connected one. sessionId always ends at -1 and state at initialized, which keeps the SDK set
     * up.
     */
    private void resetSession() {
        if (sessionClient != null) {
            sessionClient.release();
            sessionClient = null;
        }
        if (tunnelClient != null) {
            tunnelClient.destroy();
            tunnelClient = null;
        }
        if (state == P2PManager2.STATE_CONNECTING) {
            AppLog.logDebug(P2PManager2.LOG_TAG, "IOTC_Connect_Stop_BySID()");
            AppLog.logDebug(P2PManager2.LOG_TAG,
                    String.format("IOTC_Connect_Stop_BySID()=[%d]", IOTCAPIs.IOTC_Connect_Stop_BySID(sessionId)));
        } else if (state == P2PManager2.STATE_CONNECTED && sessionId >= 0) {
            AppLog.logDebug(P2PManager2.LOG_TAG, "IOTC_Session_Close()+");
            IOTCAPIs.IOTC_Session_Close(sessionId);
            AppLog.logDebug(P2PManager2.LOG_TAG, "IOTC_Session_Close()-");
        }
        sessionId = -1;
        state = P2PManager2.STATE_INITIALIZED;
    }

    /**
     * Queued behind pending tasks. resetSession leaves state initialized, so IOTC_DeInitialize
     * runs whenever the SDK was set up; from idle nothing happens.
     */
    public void deinitialize() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (sessionId >= 0) {
                    resetSession();
                }
                if (state >= P2PManager2.STATE_INITIALIZED) {
                    AppLog.logDebug(P2PManager2.LOG_TAG,
                            String.format("IOTC_DeInitialize()=[%d]", IOTCAPIs.IOTC_DeInitialize()));
                    state = P2PManager2.STATE_IDLE;
                }
            }
        });
    }

    /**
     * A notification already posted reads listener only when it runs, so clearing the field drops
     * that notification too.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * stopped is set first so queued connect tasks return early; deinitialize is not gated by
     * stopped and still runs.
     */
    public void shutdown() {
        stopped = true;
        listener = null;
        deinitialize();
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }
}
