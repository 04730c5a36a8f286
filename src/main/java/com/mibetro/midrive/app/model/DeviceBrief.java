package com.mibetro.midrive.app.model;

/**
 * One of the user's devices in the version check ("deviceBriefList"): its ID and its vehicle's
 * name.
 */
public class DeviceBrief {
    private String deviceId;
    private String vehicle;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }
}
