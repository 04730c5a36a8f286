package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK (not served): a latitude/longitude pair.
 */
public class DPoint {
    private double latitude;
    private double longitude;

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
