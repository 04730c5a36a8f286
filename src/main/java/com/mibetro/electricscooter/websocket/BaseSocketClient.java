/*
 * Adapts the Java-WebSocket client so its four connection events reach a SocketListener on the
 * thread of a given Android Handler, tagged with the connection's URL. Each callback reads the
 * listener from the subclass's getListener() when the event arrives, then posts a task that
 * delivers the event only if that listener is non-null.
 */
package com.mibetro.electricscooter.websocket;

import android.os.Handler;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public abstract class BaseSocketClient extends WebSocketClient {

    private String url;

    private final Handler handler;

    /**
     * The url is kept as given so every event carries the same address string; URI.create throws
     * IllegalArgumentException on a malformed url.
     */
    public BaseSocketClient(String url, Handler handler) {
        super(URI.create(url));
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        final SocketListener listener = getListener();
        handler.post(() -> {
            if (listener != null) {
                listener.onClose(url, code, reason, remote);
            }
        });
    }

    @Override
    public void onError(Exception ex) {
        final SocketListener listener = getListener();
        handler.post(() -> {
            if (listener != null) {
                listener.onError(url, ex);
            }
        });
    }

    @Override
    public void onMessage(String message) {
        final SocketListener listener = getListener();
        handler.post(() -> {
            if (listener != null) {
                listener.onMessage(url, message);
            }
        });

    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        final SocketListener listener = getListener();
        handler.post(() -> {
            if (listener != null) {
                listener.onOpen(url, handshakedata);
            }
        });
    }

    /**
     * Subclasses supply the listener; a null return means posted events are dropped.
     */
    abstract SocketListener getListener();
}
