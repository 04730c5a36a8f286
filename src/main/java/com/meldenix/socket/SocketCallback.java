/*
 * Receives connection events for one device's socket, each tagged with its device id and, except
 * onAuth, its address.
 */
package com.meldenix.socket;

public interface SocketCallback {
    void onOpen(String deviceId, String address);

    void onClose(String deviceId, String address, int code, String reason, boolean remote);

    void onError(String deviceId, String address, Exception e);

    void onMessage(String deviceId, String address, String message);

    void onAuth(String deviceId);
}
