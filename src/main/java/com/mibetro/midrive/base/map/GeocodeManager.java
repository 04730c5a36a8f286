/*
 * Contract with two coordinate lookups; both take a latitude and longitude and report their result
 * as MapOptions through a PositionListener.
 */
package com.mibetro.midrive.base.map;

import com.mibetro.midrive.base.map.listener.PositionListener;

public interface GeocodeManager {

    void reverseGeocode(double latitude, double longitude, PositionListener listener);

    void geocode(double latitude, double longitude, PositionListener listener);

}
