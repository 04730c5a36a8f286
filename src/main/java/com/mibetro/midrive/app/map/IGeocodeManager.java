/*
 * Declares reverse-geocoding lookups for a coordinate pair; in AmapGeocodeManager, queryByGsp
 * converts coordinates first.
 */
package com.mibetro.midrive.app.map;

import com.mibetro.midrive.app.map.listener.OnGeocodeListener;

public interface IGeocodeManager {

    void query(double latitude, double longitude, OnGeocodeListener listener);

    void queryByGsp(double latitude, double longitude, OnGeocodeListener listener);
}
