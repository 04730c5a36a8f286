package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK (not served by any registry; its map view needs native renderers): a line on the stand-in map.
 */
public class Polyline extends Overlay {
    List<LatLng> points;

    public List<LatLng> getPoints() {
        return points;
    }
}
