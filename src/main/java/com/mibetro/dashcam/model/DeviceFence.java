package com.mibetro.dashcam.model;

/**
 * A geofence of a device (/fenceApi/*): centre, radius in metres and whether it is on.
 */
public class DeviceFence {

    private String deviceId;
    private String poi;
    private String address;
    private double coordinatesLat;
    private double coordinatesLng;
    private int radius;
    private boolean status;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getCoordinatesLat() {
        return coordinatesLat;
    }

    public void setCoordinatesLat(double coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public double getCoordinatesLng() {
        return coordinatesLng;
    }

    public void setCoordinatesLng(double coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
