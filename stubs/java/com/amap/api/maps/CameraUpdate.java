package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Stand-in for the AMap 3D map SDK (not served; it needs native renderers): a camera move,
 * applied by AMap.moveCamera/animateCamera. A bounds move is resolved against the map's size
 * when it is applied.
 */
public class CameraUpdate {
    final CameraPosition position;
    final float zoom;
    final LatLngBounds bounds;
    final int[] padding;

    CameraUpdate(CameraPosition position, float zoom) {
        this.position = position;
        this.zoom = zoom;
        this.bounds = null;
        this.padding = null;
    }

    CameraUpdate(LatLngBounds bounds, int left, int right, int top, int bottom) {
        this.position = null;
        this.zoom = 0;
        this.bounds = bounds;
        this.padding = new int[]{left, right, top, bottom};
    }
}
