/*
 * Receives a PoiDetail; LocationManager2.startLocation delivers its results here.
 */
package com.mibetro.midrive.base.map.listener;

import com.mibetro.midrive.base.map.model.PoiDetail;

public interface PoiDetailListener {
    void onPoiSelected(PoiDetail poiDetail);
}
