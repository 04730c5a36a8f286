/*
 * Runs one device's WebSocket connection with a token handshake before normal traffic. On open it
 * reports the connection, then sends an auth message; the first message received after that is
 * treated only as the auth reply, and later messages go straight to the WebSocketListener callback
 * tagged with the device id. authed and authReplied track this handshake, are reset on close and
 * by reset(), and isAuthed() combines authed with an open socket.
 */
package com.mibetro.electricscooter.websocket;

import android.os.Handler;

import com.mibetro.electricscooter.socket.model.SocketAccessInfo;
import com.mibetro.midrive.base.util.AppLog;

import org.java_websocket.WebSocket;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient extends BaseSocketClient {

    private static final String TAG = SocketClient.class.getSimpleName();

    /**
     * True once the first message after opening has been consumed as the auth reply, whether or
     * not auth succeeded.
     */
    private boolean authReplied;

    /**
     * Set only from the server's auth reply code; meaningful together with an OPEN ready state, as
     * isAuthed() checks.
     */
    private boolean authed;

    private WebSocketListener callback;

    private SocketAccessInfo accessInfo;

    private SocketListener listener = new SocketListener() {
        @Override
        public void onOpen(String address, ServerHandshake handshakedata) {
            if (callback != null) {
                callback.onConnected(accessInfo.getDeviceId(), address);
            }
            // Auth is sent from the listener's onOpen, which runs on the handler thread after the
            // socket has opened.
            sendAuth();
        }

        @Override
        public void onMessage(String address, String message) {
            if (!authReplied) {
                // Worked case: a reply of type 10000 with obj.code 200 sets authed and returns
                // true, so onOpen fires; with code 401 nothing is reported, but the reply is still
                // consumed.
                boolean authOk = parseAuthResponse(message);
                if (authOk && authed) {
                    // auth success
                    AppLog.logDebug(TAG, "on auth ok");
                    if (callback != null) {
                        callback.onOpen(accessInfo.getDeviceId());
                    }
                }
                authReplied = true;
                return;
            }

            if (callback != null) {
                callback.onMessage(accessInfo.getDeviceId(), address, message);
            }
        }

        @Override
        public void onClose(String address, int code, String reason, boolean remote) {
            AppLog.logDebug(TAG, "onClose  code " + code + " address  " + address + "  reason " + reason + " remote " + remote);

            if (callback != null) {
                callback.onDisconnected(accessInfo.getDeviceId(), address, code);
            }

            // Clearing both flags means a reconnect of this client must pass the handshake again
            // before messages are forwarded.
            authed = false;
            authReplied = false;
        }

        @Override
        public void onError(String address, Exception ex) {
            AppLog.logDebug(TAG, "onError  address  " + address + "  ex " + ex);
            if (callback != null) {
                callback.onError(accessInfo.getDeviceId(), address, ex);
            }
        }
    };


    public SocketClient(SocketAccessInfo accessInfo, WebSocketListener callback, Handler handler) {
        super(accessInfo.getWebsocketAddress(), handler);
        this.accessInfo = accessInfo;
        this.callback = callback;
    }

    private void sendAuth() {
        JSONObject o = new JSONObject();
        try {
            o.put("type", 100000);
            o.put("token", accessInfo.getWebsocketToken());
            o.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(o.toString());
    }

    /**
     * Dropping the callback silences all later events from this client, while the socket itself
     * stays in whatever state it is in.
     */
    public void reset() {
        callback = null;
        authReplied = false;
        authed = false;
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        AppLog.logDebug(TAG, "onWeb-socketPong");
    }

    public boolean isClosingOrClosed() {
        return ReadyState.CLOSING == getReadyState() || ReadyState.CLOSED == getReadyState();
    }

    public SocketAccessInfo getAccessInfo() {
        return accessInfo;
    }

    public boolean isAuthed() {
        return authed && ReadyState.OPEN == getReadyState();
    }

    public boolean isNotYetConnected() {
        return ReadyState.NOT_YET_CONNECTED == getReadyState();
    }

    public void setCallback(WebSocketListener callback) {
        this.callback = callback;
    }

    private boolean parseAuthResponse(String json) {
        int type = 0;

        try {
            JSONObject j = new JSONObject(json);

            type = j.optInt("type");

            // If obj or code is missing, the JSONException leaves authed unchanged, while the
            // return value still depends on the type read above.
            JSONObject obj = j.getJSONObject("obj");
            int code = obj.getInt("code");
            authed = 200 == code;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 10000 == type;
    }

    @Override
    SocketListener getListener() {
        return listener;
    }

    public void setAccessInfo(SocketAccessInfo accessInfo) {
        this.accessInfo = accessInfo;
    }

}
