package com.mibetro.electricscooter.websocket;

import org.java_websocket.handshake.ServerHandshake;

/**
 * Address is the URL the socket was created with; BaseSocketClient delivers these calls on its
 * Handler's thread.
 */
public interface SocketListener {

    void onOpen(String address, ServerHandshake handshakedata);
    void onMessage(String address, String message);

    /**
     * @param code		The codes can be looked up here: {@link org.java_websocket.framing.CloseFrame}
     * @param reason	Additional information string
     * @param remote	Returns whether or not the closing of the connection was initiated by the remote host.
     **/
    void onClose(String address, int code, String reason, boolean remote);
    /**
     * Reports a socket error; a close may follow separately.
     */
    void onError(String address, Exception ex);
}
