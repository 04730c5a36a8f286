/*
 * Search contract whose methods all report to a PoiSearchListener: by coordinates, by keyword, by
 * keyword with page and count, nearby within a range, and for cities.
 */
package com.mibetro.midrive.base.map;

import com.mibetro.midrive.base.map.listener.PoiSearchListener;

public interface PoiManager {
    void searchNearby(double lat, double lon, int range, int page, int count, PoiSearchListener poiListener);

    void searchPoi(double lat, double lng, PoiSearchListener poiListener);

    void searchPoi(String keyword, PoiSearchListener poiListener);

    void searchCity(String keyword, PoiSearchListener cityListener);

    void searchPoi(String keyword, int page, int count, PoiSearchListener poiListener);


}
