/*
 * Callback for a route search that reports a location with address, the drive cost and distance,
 * or an error.
 */
package com.mibetro.midrive.app.map.listener;

public interface OnRouteListener {
    void onLocation(double lat, double lng, String address);

    void onRouteSearched(float driveCost, long driveDistance);

    void onError();
}
