package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK (not served by any registry; its map view needs native renderers): a camera change, applied by BaiduMap.animateMapStatus.
 */
public class MapStatusUpdate {
    final MapStatus status;
    final LatLngBounds bounds;
    final int[] padding;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds, int[] padding) {
        this.status = status;
        this.bounds = bounds;
        this.padding = padding;
    }
}
