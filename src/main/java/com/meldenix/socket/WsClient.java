/*
 * Wraps one websocket connection to the address in SocketAccessInfo and adds a token handshake and
 * AES framing. On open it notifies the callback, posts the device id on the web_socket_connected
 * bus channel and sends an auth request. The first reply sets authenticated, and only after that
 * are frames decrypted with the access info's key and handed to the callback on the handler's
 * thread. Closing clears both auth flags, posts to web_socket_disconnected and delivers onClose
 * once before dropping the callback.
 */
package com.meldenix.socket;

import android.os.Handler;
import android.text.TextUtils;

import com.meldenix.socket.crypto.AesUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.util.AppLog;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WsClient extends WebSocketClient {
    private static final String TAG  = WsClient.class.getSimpleName();

    private SocketAccessInfo accessInfo;
    private SocketCallback callback;
    /**
     * Built with the client, so it posts to the looper of the constructing thread; onClose and
     * onMessage callbacks run there, while onOpen and onError call directly.
     */
    private Handler handler = new Handler();

    /**
     * Set from the auth reply and reset on close; isReady requires it.
     */
    private volatile boolean authenticated;
    /**
     * False until the first message after each open, so that message is read as the auth reply
     * rather than data.
     */
    private volatile boolean authResponded;

    public WsClient(SocketAccessInfo accessInfo, SocketCallback listener) {
        // URI.create throws IllegalArgumentException on a malformed address.
        super(URI.create(accessInfo.getWebsocketAddress()));
        this.accessInfo = accessInfo;
        this.callback = listener;
    }

    /**
     * Sent as plain JSON rather than through sendMessage, carrying the token and the current time
     * in milliseconds.
     */
    private void sendAuthRequest() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", 100000);
            obj.put("token", this.accessInfo.getWebsocketToken());
            obj.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.send(obj.toString());
    }

    public void clearCallback() {
        this.callback = null;
    }

    public SocketAccessInfo getAccessInfo() {
        return this.accessInfo;
    }

    public boolean isSocketOpen() {
        return ReadyState.OPEN == getReadyState();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // The bus hears of the close at once on the socket thread; the callback hears of it later
        // on the handler.
        LiveDataBus.getInstance().with("web_socket_disconnected",String.class).postValue(accessInfo.getDeviceId());
        this.authenticated = false;
        this.authResponded = false;
        this.handler.post(new Runnable() {
            public void run() {
                if (WsClient.this.callback != null) {
                    WsClient.this.callback.onClose(WsClient.this.accessInfo.getDeviceId(), WsClient.this.accessInfo.getWebsocketAddress(), code, reason, remote);
                    // Dropping the callback makes onClose reach it once, so a reused client needs
                    // setCallback before reconnecting.
                    WsClient.this.callback = null;
                }

            }
        });
    }

    @Override
    public void onError(final Exception e) {
        SocketCallback callback = this.callback;
        if (callback != null) {
            callback.onError(this.accessInfo.getDeviceId(), this.accessInfo.getWebsocketAddress(), e);
        }

    }

    @Override
    public void onMessage(final String message) {

        AppLog.logDebug(TAG,"  onMessage= "+message);

        // the first message after opening is the reply to the auth request
        if (!this.authResponded) {
            // authResponded becomes true even when the check fails or authentication is refused;
            // then later frames match neither branch and are dropped.
            if (this.checkAuthResponse(message) && this.authenticated) {
                AppLog.logDebug(TAG,"on auth ok " +this.accessInfo.toString());
            }
            this.authResponded = true;

        } else if (this.authenticated) {
            final String rt = AesUtils.decrypt(message, this.accessInfo.getWebsocketAesKey());
            AppLog.logDebug(TAG,"onMessage= "+rt);
            // Frames that decrypt to an empty or null string are not dispatched.
            if (TextUtils.isEmpty(rt)){
                return;
            }
            this.handler.post(new Runnable() {
                public void run() {
                    if (WsClient.this.callback != null) {
                        WsClient.this.callback.onMessage(WsClient.this.accessInfo
                                .getDeviceId(), WsClient.this.accessInfo
                                .getWebsocketAddress(), rt);
                    }
                }
            });
        }


    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        SocketCallback callback = this.callback;
        if (callback != null) {
            callback.onOpen(this.accessInfo.getDeviceId(), this.accessInfo.getWebsocketAddress());
        }
        LiveDataBus.getInstance().with("web_socket_connected",String.class).postValue(accessInfo.getDeviceId());
        // The auth request goes out after the callback and bus, so they see an open but not yet
        // authenticated socket.
        this.sendAuthRequest();

    }

    // records whether the server accepted the token; returns whether the message is an auth reply
    private boolean checkAuthResponse(String message) {
        JSONObject respObj = null;
        int eventType = 0;
        try {
            respObj = new JSONObject(message);
            eventType = respObj.optInt("type");
            // A non-JSON message or a missing obj or code leaves authenticated at its prior value;
            // eventType stays 0 if parsing failed first.
            this.authenticated = 200 == respObj.getJSONObject("obj").getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 10000 == eventType;
    }

    public void sendMessage(String message) {
        // Uses the same key onMessage decrypts with; isReady tells whether the server has accepted
        // the token.
        this.send(AesUtils.encrypt(message, this.accessInfo.getWebsocketAesKey()));
    }

    public boolean isNotYetConnected() {
        return ReadyState.NOT_YET_CONNECTED == getReadyState();
    }

    public void setCallback(SocketCallback callback) {
        this.callback = callback;
    }

    /**
     * True only between a successful auth reply and the next close.
     */
    public boolean isReady() {
        return this.authenticated && ReadyState.OPEN == getReadyState();
    }
}
