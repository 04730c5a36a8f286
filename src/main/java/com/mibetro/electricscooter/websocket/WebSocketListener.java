/*
 * Callback contract for socket connection events; every event except onOpen carries both a device
 * id and an identification string alongside its payload.
 */
package com.mibetro.electricscooter.websocket;

public interface WebSocketListener {


    void onOpen(String deviceId);

    void onConnected(String deviceId, String identification);

    void onDisconnected(String deviceId, String identification, int code);

    void onError(String deviceId, String identification, Exception ex);

    void onMessage(String deviceId, String identification, String message);

}
