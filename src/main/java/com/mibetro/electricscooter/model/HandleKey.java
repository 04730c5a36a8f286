/*
 * Pairs a device, given by id and MAC, with a handle MAC, a key string and a numeric key type, as
 * a plain bean with no logic; all fields start null.
 */
package com.mibetro.electricscooter.model;

public class HandleKey {
    private String deviceId;
    private String deviceMac;
    private String handleMac;
    private String key;
    /**
     * Boxed Integer; no meaning for its values is defined in this class.
     */
    private Integer keyType;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getHandleMac() {
        return handleMac;
    }

    public String getKey() {
        return key;
    }

    public Integer getKeyType() {
        return keyType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setHandleMac(String handleMac) {
        this.handleMac = handleMac;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyType(Integer keyType) {
        this.keyType = keyType;
    }
}
