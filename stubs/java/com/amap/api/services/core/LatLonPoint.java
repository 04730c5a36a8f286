package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK (the served com.amap.api:search only asks AMap's web service,
 * which needs a key and a network the runs here do not have): a point in AMap coordinates.
 */
public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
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
