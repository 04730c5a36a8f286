/*
 * Pairs a device id with a vehicle string. The three constructors let callers set neither, the id
 * only, or both, and anything left unset stays null.
 */
package com.mibetro.midrive.app.model;

public class DBDevice {
    private String deviceId;
    private String vehicle;

    public DBDevice() {
    }

    public DBDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    public DBDevice(String deviceId, String vehicle) {
        this.deviceId = deviceId;
        this.vehicle = vehicle;
    }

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
