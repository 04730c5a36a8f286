/*
 * Carries what a WebSocket connection needs: a device id, the socket address, an AES key and a
 * token. Every field is a nullable String with a getter and setter and no validation, so callers
 * must check for null before they connect.
 */
package com.mibetro.electricscooter.socket.model;

/**
 * Description: WebSocket连接信息
 */
public class SocketAccessInfo {

    private String deviceId;
    private String websocketAddress;
    /**
     * Kept as a String; no conversion into key bytes happens in this class.
     */
    private String websocketAesKey;
    private String websocketToken;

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

}
