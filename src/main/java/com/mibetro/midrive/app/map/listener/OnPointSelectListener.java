/*
 * Callback for picking a point on a map that reports the chosen PoiEntity, the start of a search
 * and raw touch events.
 */
package com.mibetro.midrive.app.map.listener;

import android.view.MotionEvent;

import com.mibetro.midrive.base.map.model.PoiEntity;

public interface OnPointSelectListener {
    void onPointSelect(PoiEntity poiEntity);

    void onSearchStart();

    void onTouch(MotionEvent event);
}
