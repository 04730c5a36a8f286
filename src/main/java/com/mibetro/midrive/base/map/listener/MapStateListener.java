/*
 * Reports map start, load completion, and zoom changes with a latitude and the new zoom level.
 */
package com.mibetro.midrive.base.map.listener;

public interface MapStateListener {

    void onStart();

    void onMapLoaded();

    void onZoomChanged(double latitude, float zoomLevel);
}
