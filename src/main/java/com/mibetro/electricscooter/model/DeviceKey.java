package com.mibetro.electricscooter.model;

/**
 * A scooter key from the cloud (appGetEscooterKey, appGetEscooterPrivateKey): the device it
 * belongs to and the key itself.
 */
public class DeviceKey {
    private String deviceId;
    private String key;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
