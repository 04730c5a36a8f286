/*
 * Groups what a websocket connection needs: a device id, the server address, a token and an AES
 * key, each a string with a plain getter and setter and null until set.
 */
package com.mibetro.midrive.base.model;

public class SocketAccessInfo {
    private String deviceId;
    private String websocketAddress;
    private String websocketToken;
    private String websocketAesKey;

    public String getDeviceId() {
        return deviceId;
    }

    public String getWebsocketAddress() {
        return websocketAddress;
    }

    public String getWebsocketAesKey() {
        return websocketAesKey;
    }

    public String getWebsocketToken() {
        return websocketToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setWebsocketAddress(String websocketAddress) {
        this.websocketAddress = websocketAddress;
    }

    public void setWebsocketAesKey(String websocketAesKey) {
        this.websocketAesKey = websocketAesKey;
    }

    public void setWebsocketToken(String websocketToken) {
        this.websocketToken = websocketToken;
    }

    @Override
    public String toString() {
        // Prints every field in full, token and AES key included, with unset fields shown as the
        // text null.
        return "SocketAccessInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", websocketAddress='" + websocketAddress + '\'' +
                ", websocketToken='" + websocketToken + '\'' +
                ", websocketAesKey='" + websocketAesKey + '\'' +
                '}';
    }
}
