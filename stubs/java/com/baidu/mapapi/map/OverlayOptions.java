package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not served by any registry; its map view needs native renderers): the description of an overlay, turned into one by BaiduMap.addOverlay.
 */
public abstract class OverlayOptions {
    abstract Overlay create();
}
