package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not served by any registry; its map view needs native renderers): something drawn on the map.
 */
public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
        }
    }
}
