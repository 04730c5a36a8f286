/*
 * Keeps a single shared WebSocket client, fetches its address through SocketAddressService, runs
 * blocking connects on one background executor and routes decrypted messages to per-device
 * dispatchers keyed by device id. requestAccessInfo starts a connection. Client events come back
 * through webSocketListener, which sends local broadcasts and, on disconnect, schedules
 * reconnectTask with a growing delay. The flags isGettingWebAccess and isConnecting stop address
 * fetches and connects from overlapping. connectGeneration lets only the newest connect attempt
 * clear isConnecting. close() stops everything and drops all sessions.
 */
package com.mibetro.electricscooter.websocket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.electricscooter.api.SocketAddressService;
import com.mibetro.electricscooter.socket.model.SocketAccessInfo;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {
    static final String TAG = WebSocketManager.class.getSimpleName();

    /**
     * Extra name under which the device id is put in every broadcast this class sends.
     */
    public static String extraDeviceKey = "extra_socket_device";

    /**
     * Set true only in onConnected and cleared by requestAccessInfo and close. While it is false,
     * reconnectWebSocketClient does nothing, so automatic reconnection is armed only after a
     * connection has succeeded since the last explicit request.
     */
    private boolean canReconnect;
    /**
     * One Intent is reused for all broadcasts; its action and extra are overwritten before each
     * send.
     */
    private Intent intent;
    /**
     * Base reconnect delay and its upper cap, in milliseconds.
     */
    private static final long reconnectIntervalMs = 3000;
    private static final long maxReconnectIntervalMs = 30000;

    /**
     * Created lazily by getInstance.
     */
    private static WebSocketManager instance;
    /**
     * Main-looper handler; reconnect delays, markConnectDone and the client (which receives it in
     * its constructor) all post through it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Consecutive scheduled reconnects. It is reset by a successful connect, by lost network, by
     * requestAccessInfo and by close.
     */
    private int reconnectCount = 0;
    /**
     * Delay before the next scheduled reconnect; it starts at 3000 ms and is only changed from the
     * fourth attempt on.
     */
    private long reconnectInterval = reconnectIntervalMs;
    //true 时断开后自动重连WebSocket
    private boolean needReconnect;
    /**
     * The one client. It is replaced when the server address changes and set to null by close.
     */
    SocketClient webSocketClient;
    private Context context;
    /**
     * Device id to dispatcher; entries are created on demand by getOrCreateSession and removed
     * only by close.
     */
    private Map<String, TaskDispatcher> deviceSessions = new HashMap<>();
    /**
     * True while an address request to SocketAddressService is in flight.
     */
    boolean isGettingWebAccess;

    /**
     * Single thread, so blocking connect, reconnect and close calls run off the main thread one
     * after another, in the order they were submitted.
     */
    ExecutorService executor;
    /**
     * Set true before a connect is submitted; cleared by onConnected, onDisconnected, close or
     * markConnectDone of the newest attempt.
     */
    boolean isConnecting;//是否正在连接websocket
    /**
     * Raised for each connect attempt. Example: attempt 1 gets 1 and attempt 2 gets 2; when
     * attempt 1 finishes late, markConnectDone(1) sees 2 and leaves isConnecting set for attempt
     * 2.
     */
    private int connectGeneration;
    private LocalBroadcastManager localBroadcastManager;

    private WebSocketManager(Context context) {
        // The application context is kept because the instance lives on in a static field.
        this.context = context.getApplicationContext();
        intent = new Intent();
        localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
        // Created once per instance and never shut down here; every connect and release goes
        // through it.
        executor = Executors.newSingleThreadExecutor();
    }

    public SocketClient getClient() {
        return webSocketClient;
    }


    /**
     * like require connection,only when the web socket is lost
     * can be call
     */
    public void reconnectWebSocketClient() {
        AppLog.logDebug(TAG, "reconnectWebSocketClient  isConnecting : " + isConnecting + "  mIsGettingWebAccess : "
                + isGettingWebAccess + "  canReconnect :  " + canReconnect + "   mNeedReconnect: " + needReconnect);
        // Each guard returns without posting reconnectTask. Reconnection needs a past successful
        // connect, the reconnect option enabled, no fetch or connect in progress, and an existing
        // client that is not authenticated.
        if (!canReconnect) {
            return;
        }
        if (!needReconnect) {
            return;
        }
        if (isGettingWebAccess || isConnecting) {
            return;
        }
        SocketClient client = webSocketClient;
        if (client == null || client.isAuthed()) {
            return;
        }
        // Without a network the counter and any pending task are dropped, so backoff starts over
        // on the next call.
        if (!NetworkUtils.isNetworkAvailable()) {
            AppLog.logDebug(TAG, "socket cant reconnect because network unavailable");
            reconnectCount = 0;
            mainHandler.removeCallbacks(reconnectTask);
            return;
        }
        // Backoff example: counts 1 to 3 keep the current delay (3000 ms initially); count 4 gives
        // min(3000*2, 30000)=6000 ms, count 5 gives 9000 ms, and from count 12 the delay stays at
        // the 30000 ms cap.
        reconnectCount++;
        if (reconnectCount > 3) {
            reconnectInterval = Math.min(reconnectIntervalMs * (reconnectCount - 2), maxReconnectIntervalMs);
            AppLog.logDebug(TAG, "reconnect  count " + reconnectCount + "times, time interval " + reconnectInterval);
        }
        mainHandler.postDelayed(reconnectTask, reconnectInterval);

    }

    /**
     * Cancels the pending reconnect and restarts the attempt count.
     */
    private void resetReconnect() {
        reconnectCount = 0;
        mainHandler.removeCallbacks(reconnectTask);
    }

    /**
     * Posted to the main handler, so the generation check and the write to isConnecting happen on
     * the main thread rather than on the executor.
     */
    private void markConnectDone(final int generation) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation == connectGeneration) {
                    isConnecting = false;
                }
            }
        });
    }

    /**
     * The blocking close runs on the executor, not on the caller. Because the executor is
     * single-threaded, this close finishes before any connect submitted after it starts.
     */
    private void releaseClient(final SocketClient client) {
        client.reset();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.closeBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lazy creation without locking; the context of the first call is the one kept.
     */
    public static WebSocketManager getInstance(Context context) {
        if (null == instance) {
            instance = new WebSocketManager(context);
        }
        return instance;
    }

    /**
     * True only when the current client belongs to this device and is authenticated.
     */
    public boolean isDeviceOnline(String deviceId) {
        if (webSocketClient != null && webSocketClient.getAccessInfo().getDeviceId().equals(deviceId)) {
            return webSocketClient.isAuthed();
        }
        return false;
    }


    /**
     * getOrCreateSession never returns null, so removing a listener creates an empty session if
     * the device had none.
     */
    public void removeListener(String deviceId, MessageListener messageListener) {
        TaskDispatcher dispatcher = getOrCreateSession(deviceId);
        if (null != dispatcher) {
            dispatcher.removeListener(messageListener);
        }
    }

    /**
     * Listeners go to the device's dispatcher, which receives every message routed to that device
     * id.
     */
    public void addListener(String deviceId, MessageListener messageListener) {
        TaskDispatcher dispatcher = getOrCreateSession(deviceId);
        if (null != dispatcher) {
            dispatcher.addListener(messageListener);
        }
    }

    /**
     * Handlers for events from the current client. onOpen and onMessage act only when the event's
     * device id matches the client's access info.
     */
    WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(String deviceId) {
            if (webSocketClient.getAccessInfo().getDeviceId().equals(deviceId)) {
                intent.setAction("com.mibetro.electricsooter.websocket.open");
                intent.putExtra(extraDeviceKey, deviceId);
                localBroadcastManager.sendBroadcast(intent);
            }
        }

        @Override
        public void onConnected(String deviceId, String identification) {
            // A successful connect clears the busy flag, arms automatic reconnection and drops any
            // pending retry and its count.
            isConnecting = false;
            canReconnect = true;
            resetReconnect();
        }

        @Override
        public void onDisconnected(String deviceId, String identification, int code) {
            // The close broadcast goes out for any device id; reconnectWebSocketClient then
            // decides through its own guards whether to schedule a retry.
            intent.setAction("com.mibetro.electricsooter.websocket.close");
            intent.putExtra(extraDeviceKey, deviceId);
            localBroadcastManager.sendBroadcast(intent);
            isConnecting = false;
            reconnectWebSocketClient();
        }

        @Override
        public void onError(String deviceId, String identification, Exception ex) {
        }

        @Override
        public void onMessage(String deviceId, String identification, String message) {
            if (deviceId.equals(webSocketClient.getAccessInfo().getDeviceId())) {
                dispatchMessage(message);
            }
        }
    };

    /**
     * 分发web socket 消息
     */
    private void dispatchMessage(String message) {
        // Empty messages are dropped. The rest are decrypted with the AES key from the current
        // client's access info, and a null result is dropped too.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String result = ScooterUtils.decryptAes(message, webSocketClient.getAccessInfo().getWebsocketAesKey());
        AppLog.logDebug(TAG, "  onMessage= " + result + "  " + deviceSessions.size());

        if (null == result) {
            return;
        }
        // The routing key is the deviceId field of the decrypted JSON; when no session is
        // registered under that key the message is dropped.
        String uniqueKey = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            uniqueKey = jsonObject.optString("deviceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TaskDispatcher socketTaskDispatcher = deviceSessions.get(uniqueKey);
        if (null != socketTaskDispatcher) {
            socketTaskDispatcher.onMessage(result);
        }
    }

    /**
     * Called from reconnectTask with fresh access info. If the address is unchanged, the client is
     * kept and only its access info and callback are updated; otherwise the old client is released
     * and a new one is built.
     */
    private void handleAccessInfo(SocketAccessInfo socketAccessInfo) {
        // compare old and new access info to see if it changed
        if (webSocketClient != null && webSocketClient.getAccessInfo().getWebsocketAddress().equals(socketAccessInfo.getWebsocketAddress())) {
            // same address, reuse client with new access info
            webSocketClient.setAccessInfo(socketAccessInfo);
            webSocketClient.setCallback(webSocketListener);
        } else {
            if (webSocketClient != null) {
                releaseClient(webSocketClient);
            }
            webSocketClient = new SocketClient(socketAccessInfo, webSocketListener, mainHandler);
        }
        // The busy flag is set and a new generation is taken before any work is submitted, so a
        // late markConnectDone from an older attempt cannot clear it.
        isConnecting = true;
        final int generation = ++connectGeneration;

        // A client that never connected uses connectBlocking, and a closing or closed one uses
        // reconnectBlocking. A client in neither state gets no submission, and isConnecting waits
        // for a listener callback or a later attempt to clear it.
        if (webSocketClient.isNotYetConnected()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLog.logDebug(TAG, "reconnect connectBlocking");
                        webSocketClient.connectBlocking();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    markConnectDone(generation);
                }
            });
        } else if (webSocketClient.isClosingOrClosed()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLog.logDebug(TAG, "reconnect reconnectBlocking");
                        webSocketClient.reconnectBlocking();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    markConnectDone(generation);
                }
            });
        }
    }


    /**
     * get the latest address from server and reconnect websocket
     */
    public void requestAccessInfo(final String deviceId, final int retryCount) {
        // An explicit request cancels any pending automatic reconnect and disarms it until the
        // next onConnected.
        resetReconnect();
        canReconnect = false;
        // While busy the call returns with no broadcast and no retry.
        if (isConnecting || isGettingWebAccess) {
            // too busy to request access info again
            return;
        }
        // Starting from 0, failed requests retry with 1, 2 and 3, so at most four requests go out;
        // the fourth failure leads to a call with 4, which broadcasts the failure.
        if (retryCount > 3) {
            intent.setAction("com.mibetro.electricsooter.websocket.accessinfo.fail");
            intent.putExtra(extraDeviceKey, deviceId);
            localBroadcastManager.sendBroadcast(intent);
            return;
        }
        // Already authenticated for this device: only the open broadcast is repeated and no
        // request is made.
        if (webSocketClient != null && webSocketClient.getAccessInfo().getDeviceId().equals(deviceId) && webSocketClient.isAuthed()) {
            intent.setAction("com.mibetro.electricsooter.websocket.open");
            intent.putExtra(extraDeviceKey, deviceId);
            localBroadcastManager.sendBroadcast(intent);
            return;
        }
        isGettingWebAccess = true;
        new SocketAddressService(context, new ResponseListener<SocketAccessInfo>() {
            @Override
            public void onResponse(SocketAccessInfo socketAccessInfo) {
                // Same handling as handleAccessInfo: reuse the client on the same address,
                // otherwise release it and build a new one, then connect on the executor.
                isGettingWebAccess = false;
                // compare old and new access info to see if it changed
                if (webSocketClient != null && webSocketClient.getAccessInfo().getWebsocketAddress().equals(socketAccessInfo.getWebsocketAddress())) {
                    // same address, reuse client with new access info
                    webSocketClient.setAccessInfo(socketAccessInfo);
                    webSocketClient.setCallback(webSocketListener);
                } else {
                    // address changed, need to create websocket again
                    if (webSocketClient != null) {
                        releaseClient(webSocketClient);
                    }
                    webSocketClient = new SocketClient(socketAccessInfo, webSocketListener, mainHandler);
                }
                isConnecting = true;
                final int generation = ++connectGeneration;

                if (webSocketClient.isNotYetConnected()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AppLog.logDebug(TAG, "connect connectBlocking");
                                webSocketClient.connectBlocking();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            markConnectDone(generation);
                        }
                    });
                } else if (webSocketClient.isClosingOrClosed()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AppLog.logDebug(TAG, "connect reconnectBlocking");
                                webSocketClient.reconnectBlocking();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            markConnectDone(generation);
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String message) {
                // Retries after 2000 ms. The retry passes through every guard again, including the
                // busy check.
                isGettingWebAccess = false;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAccessInfo(deviceId, retryCount + 1);
                    }
                }, 2000);
            }
        }).requestSocketAddress(deviceId);
    }

    /**
     * Fetches a fresh address for the current client's device. reconnectWebSocketClient posts it
     * only when a client exists, and close both cancels it and sets the client to null.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            AppLog.logDebug(TAG, "mReconnectTask running ");
            isGettingWebAccess = true;
            new SocketAddressService(context, new ResponseListener<SocketAccessInfo>() {
                @Override
                public void onResponse(SocketAccessInfo socketAccessInfo) {
                    isGettingWebAccess = false;
                    handleAccessInfo(socketAccessInfo);
                }

                @Override
                public void onError(int code, String message) {
                    // On failure only the busy flag is cleared; no retry is scheduled from here.
                    isGettingWebAccess = false;
                }
            }).requestSocketAddress(webSocketClient.getAccessInfo().getDeviceId());

        }
    };


    /**
     * 关闭webSocket连接
     */
    public void close() {
        // Flags are cleared and the pending task removed before closing, so a disconnect reported
        // during closing finds reconnection disabled.
        isGettingWebAccess = false;
        isConnecting = false;
        reconnectCount = 0;
        canReconnect = false;
        needReconnect = false;
        mainHandler.removeCallbacks(reconnectTask);
        if (webSocketClient != null) {
            try {
                // Unlike releaseClient, this close blocks the calling thread.
                webSocketClient.closeBlocking();
            } catch (InterruptedException e) {
                e.printStackTrace();
                AppLog.logDebug(TAG, "closeWebSocket InterruptedException ");
            }
            webSocketClient = null;
        }
        // All sessions and their listeners are dropped; callers must add listeners again after
        // reconnecting.
        deviceSessions.clear();
    }

    /**
     * Never returns null; callers pass the device id as the key, the same key dispatchMessage
     * looks up.
     */
    public TaskDispatcher getOrCreateSession(String uniqueKey) {
        TaskDispatcher socketTaskDispatcher = deviceSessions.get(uniqueKey);
        if (null == socketTaskDispatcher) {
            socketTaskDispatcher = new SocketTaskDispatcher(this);
            deviceSessions.put(uniqueKey, socketTaskDispatcher);
        }
        return socketTaskDispatcher;
    }

    /**
     * whether the websocket should be reconnected automatically after it is lost
     */
    public void setNeedReconnect(boolean needReconnect) {
        this.needReconnect = needReconnect;
    }

}
