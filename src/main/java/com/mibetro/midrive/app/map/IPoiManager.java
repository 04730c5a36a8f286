/*
 * Declares two keyword searches, query and queryPoi, each reporting to a PoiQueryListener.
 */
package com.mibetro.midrive.app.map;

import com.mibetro.midrive.app.map.listener.PoiQueryListener;

public interface IPoiManager {

    void query(String keyword, PoiQueryListener listener);

    void queryPoi(String keyword, PoiQueryListener listener);
}
