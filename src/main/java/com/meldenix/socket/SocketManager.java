/*
 * Keeps one shared websocket client and routes its traffic to listeners registered per device id.
 * connectToDevice asks the config service for socket access info, then opens, reuses, relabels or
 * replaces the single WsClient, and the connecting flag turns away a second fetch while one is in
 * flight. Each client is built with socketCallback, whose onMessage looks up listeners by the
 * device id the client carries at that moment. It hands them the raw text and, when that parses as
 * WsResponse, its type and payload. The add and remove methods fill and empty the listener maps
 * independently of connection state.
 */
package com.meldenix.socket;

import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SocketManager {

    private static final String TAG = "SocketManager";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SocketManager instance;

    /**
     * The only client, so at most one device's socket is held at a time; null until the first
     * successful fetch, then replaced or relabelled by connectToDevice.
     */
    private WsClient client;

    /**
     * True from the start of a fetchSocketAccess call until its success or error consumer runs;
     * while true, connect and the other-device branch log and return.
     */
    private boolean connecting;

    /**
     * Keyed by device id; a list is created on first add and left in place, possibly empty, after
     * removals.
     */
    private Map<String, List<WsMessageListener>> messageListeners = new HashMap();

    private Map<String, List<WsEventListener>> eventListeners = new HashMap();
    /**
     * Shared by every client this manager creates; onOpen, onClose, onError and onAuth only log,
     * onMessage does the dispatch.
     */
    private final SocketCallback socketCallback = new SocketCallback() {
        @Override
        public void onOpen(String deviceId, final String address) {
            AppLog.logDebug(TAG, "onOpen deviceId : " + deviceId + " address " + address);

        }

        @Override
        public void onClose(String deviceId, String address, int code, String msg, boolean isRemote) {
            AppLog.logDebug(TAG, "onClose deviceId : " + deviceId + " address " + address + " code : " + code + "   msg : " + msg + "  isRemote : " + isRemote);
        }

        @Override
        public void onMessage(String deviceId, String address, final String message) {
            // The device id comes from the client at dispatch time, so after the client is
            // relabelled for another device, messages reach that device's listeners.
            List<WsMessageListener> messageListeners = SocketManager.this.messageListeners.get(deviceId);
            if (messageListeners != null) {
                // Iterates a copy so a listener can add or remove listeners inside onMessage
                // without a ConcurrentModificationException.
                Iterator iterator = (new ArrayList(messageListeners)).iterator();

                while (iterator.hasNext()) {
                    WsMessageListener listener = (WsMessageListener) iterator.next();
                    listener.onMessage(message);
                }
            }

            List<WsEventListener> eventListeners = SocketManager.this.eventListeners.get(deviceId);
            if (eventListeners != null) {
                Iterator eventIterator = (new ArrayList(eventListeners)).iterator();

                while (eventIterator.hasNext()) {
                    WsEventListener listener = (WsEventListener) eventIterator.next();
                    // Parsed once per listener; a message that does not parse or has no type skips
                    // that listener, though message listeners above were already called.
                    WsResponse response = AppHelper.fromJson(message, WsResponse.class);
                    if (response != null && response.getType() != null) {
                        listener.onEvent(response.getType(), response.getObj().getObject());
                    }
                }
            }

        }

        @Override
        public void onError(String deviceId, String address, Exception e) {
            AppLog.logDebug(TAG, "onErr deviceId : " + deviceId + "   address :  " + e.toString());
        }

        @Override
        public void onAuth(String deviceId) {
            AppLog.logDebug(TAG, "onAuth deviceId : " + deviceId);
        }
    };

    /**
     * Looked up once when the singleton is built; may be null, which connect checks before
     * fetching.
     */
    private final IConfigProvide configProvider = NavigationUtils.getService(IConfigProvide.class);


    private SocketManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * constructing an instance.
     */
    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches access info for deviceId and builds a fresh client from it. It returns without retry
     * when a fetch is already running, the provider is missing or the network is down, leaving
     * only a log line.
     */
    private void connect(final String deviceId) {
        if (this.connecting) {
            AppLog.logError(TAG, "socket address is Getting !! " + deviceId);
            return;
        }
        if (configProvider == null) {
            AppLog.logError(TAG, "socket address provide is null !!");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            AppLog.logError(TAG, " network is not available !!");
            return;
        }
        // Set before subscribing so a call made while the fetch is pending is turned away; both
        // consumers below clear it.
        this.connecting = true;
        configProvider
                .fetchSocketAccess(deviceId)
                .subscribe(new Consumer<MaiCommonResult<SocketAccessInfo>>() {
                    @Override
                    public void accept(MaiCommonResult<SocketAccessInfo> MaiCommonResult) {
                        SocketManager.this.connecting = false;
                        if (MaiCommonResult.isSuccess()) {
                            // Stamping the device id onto the access info lets getClient and the
                            // client's callbacks match it later.
                            MaiCommonResult.resultBodyObject.setDeviceId(deviceId);
                            SocketManager.this.client = new WsClient(MaiCommonResult.resultBodyObject, SocketManager.this.socketCallback);
                            try {
                                // Blocks the thread delivering the fetch result until the
                                // handshake succeeds or fails; an interrupt is only printed and
                                // the client stays assigned.
                                SocketManager.this.client.connectBlocking();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppLog.logError(TAG, "socket address provide api err: " + MaiCommonResult.toString() + " device " + deviceId);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SocketManager.this.connecting = false;
                        AppLog.logError(TAG, "socket address provide api throw : " + throwable.toString() + " device " + deviceId);

                    }
                });
    }


    /**
     * Example: with device A's client open, a call for A returns at once. A call for B fetches B's
     * access info; if B's websocket address equals A's, the same client is relabelled to B,
     * otherwise A's client is closed and a new one opened for B.
     */
    public void connectToDevice(final String deviceId) {
        if (this.client == null) {
            connect(deviceId);
        } else {
            // Same device: an open socket is kept, a closed one is shut, dropped and fully
            // re-fetched through connect.
            if (deviceId.equals(this.client.getAccessInfo().getDeviceId())) {
                if (this.client.isSocketOpen()) {
                    return;
                }
                try {
                    client.closeBlocking();
                    // With the field null, getClient answers null until connect builds the new
                    // client.
                    client = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connect(deviceId);
                return;
            }

            // another device: reuse the current client if the server address is the same
            if (this.connecting) {
                AppLog.logError(TAG, "socket address is Getting !! " + deviceId);
                return;
            }
            this.connecting = true;
            configProvider
                    .fetchSocketAccess(deviceId)
                    .subscribe(new Consumer<MaiCommonResult<SocketAccessInfo>>() {
                        @Override
                        public void accept(MaiCommonResult<SocketAccessInfo> MaiCommonResult) {
                            SocketManager.this.connecting = false;
                            if (MaiCommonResult.isSuccess()) {
                                if (SocketManager.this.client.getAccessInfo().getWebsocketAddress()
                                        .equals(MaiCommonResult.resultBodyObject.getWebsocketAddress())) {
                                    // On a matching address the client is kept and its access
                                    // info is given the new device id.
                                    SocketManager.this.client.getAccessInfo().setDeviceId(deviceId);
                                    // A closed socket is reconnected on the same object, and its
                                    // callback is set again first because WsClient.onClose clears
                                    // it.
                                    if (!SocketManager.this.client.isSocketOpen()) {
                                        AppLog.logError(TAG, "socket address already exist need reset and connect " + deviceId);
                                        SocketManager.this.client.setCallback(SocketManager.this.socketCallback);
                                        try {
                                            SocketManager.this.client.reconnectBlocking();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    MaiCommonResult.resultBodyObject.setDeviceId(deviceId);
                                    // The previous client is closed, then replaced.
                                    try {
                                        SocketManager.this.client.closeBlocking();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // From here getClient answers only for the new device id.
                                    SocketManager.this.client = new WsClient(MaiCommonResult.resultBodyObject, SocketManager.this.socketCallback);
                                    try {
                                        SocketManager.this.client.connectBlocking();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                AppLog.logError(TAG, "socket address provide api err: " + MaiCommonResult.toString() + " other device " + deviceId);
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            SocketManager.this.connecting = false;
                            AppLog.logError(TAG, "socket address provide api throw : " + throwable.toString() + " other device " + deviceId);

                        }
                    });

        }
    }

    /**
     * Removes by equals; an unknown device id or listener is ignored.
     */
    public void removeMessageListener(String dvId, WsMessageListener listener) {
        List<WsMessageListener> listeners = this.messageListeners.get(dvId);
        if (listeners != null) {
            listeners.remove(listener);

        }
    }

    public void removeEventListener(String dvId, WsEventListener listener) {
        List<WsEventListener> listeners = this.eventListeners.get(dvId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }


    /**
     * Matches on the id the client carries now, so after a relabel the earlier device gets null.
     */
    public WsClient getClient(String deviceId) {
        if (this.client != null && this.client.getAccessInfo().getDeviceId().equals(deviceId)) {
            return this.client;
        }
        return null;
    }

    /**
     * Duplicates are skipped through contains, so a listener gets each message once per device id.
     */
    public void addMessageListener(String dvId, WsMessageListener listener) {
        List<WsMessageListener> listeners = this.messageListeners.get(dvId);
        if (listeners == null) {
            listeners = new ArrayList();
            this.messageListeners.put(dvId, listeners);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addEventListener(String dvId, WsEventListener listener) {
        List<WsEventListener> listeners = this.eventListeners.get(dvId);
        if (listeners == null) {
            listeners = new ArrayList();
            this.eventListeners.put(dvId, listeners);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

    }
}
