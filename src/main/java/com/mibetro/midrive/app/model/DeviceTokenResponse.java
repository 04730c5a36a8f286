package com.mibetro.midrive.app.model;

/**
 * The answer to registering the push token of this phone.
 */
public class DeviceTokenResponse {

    private String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
