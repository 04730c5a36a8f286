/*
 * Receives map clicks, raw touch events, and POI clicks together with a MapOptions. It is set
 * through DMapView or bound per coordinate in MapView2.bindEventListener.
 */
package com.mibetro.midrive.base.map.listener;

import android.view.MotionEvent;

import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.map.model.PoiEntity;

public interface MapEventListener {

    void onClick();

    void onTouch(MotionEvent event);

    void onPoiClick(PoiEntity poiEntity, MapOptions options);
}
