/*
 * Factory for map services: each getter returns one component for the given Context, and the two
 * fromGps methods return a Location made from a raw latitude and longitude.
 */
package com.mibetro.midrive.base.map;

import android.content.Context;
import android.location.Location;

public interface IMapManager {

    Location fromGpsToAmap(Context context, double latitude, double longitude);
    Location fromGpsToBDmap(Context context, double latitude, double longitude);
    LocationManager2 getLocationManager(Context context);
    GeocodeManager getGeocodeManager(Context context);
    MapView2 getMapView(Context context, int getBundle);
    MapView2 getRouteMapView(Context context);
    DMapView getDMapView(Context context);
    PoiManager getPoiManager(Context context);

}
