package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (not served by any registry; its map view needs native renderers): the coordinate systems the SDK can work in.
 */
public enum CoordType {
    BD09LL, GCJ02
}
