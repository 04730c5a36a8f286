package com.mibetro.dashcam.model;

import java.io.Serializable;

/**
 * Last position a 4G camera reported (/dashcamApi/getPosition).
 */
public class DevicePosition implements Serializable {

    private String deviceId;
    private double coordinatesLat;
    private double coordinatesLng;
    private Long positionTime;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    public Long getPositionTime() {
        return positionTime;
    }

    public void setPositionTime(Long positionTime) {
        this.positionTime = positionTime;
    }
}
