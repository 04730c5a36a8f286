/*
 * Callback that receives a reverse-geocode result as name, city and adcode strings.
 */
package com.mibetro.midrive.app.map.listener;

public interface OnGeocodeListener {
    void onRegeocodeSearched(String name, String city, String adcode);
}
