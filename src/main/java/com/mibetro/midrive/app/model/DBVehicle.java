package com.mibetro.midrive.app.model;

/**
 * The vehicle bound to one device ("devicevehicle" of the device detail), keyed by device ID.
 */
public class DBVehicle {
    private String deviceID;
    private String vehicle;
    private String logoUrl;

    public DBVehicle() {
    }

    public DBVehicle(String deviceID, String vehicle, String logoUrl) {
        this.deviceID = deviceID;
        this.vehicle = vehicle;
        this.logoUrl = logoUrl;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
