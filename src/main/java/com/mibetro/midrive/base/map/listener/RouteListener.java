/*
 * Route search callback: progress with a distance, success with total time, distance and a JSON
 * string, or error.
 */
package com.mibetro.midrive.base.map.listener;

public interface RouteListener {

    void onProgress(float progress, long distance);

    void onSuccess(double totalTime, double totalDistance, String json);

    void onError();
}
