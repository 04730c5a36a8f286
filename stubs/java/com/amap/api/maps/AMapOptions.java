package com.amap.api.maps;

/**
 * Stand-in for the AMap 3D map SDK (not served; it needs native renderers): option constants.
 */
public class AMapOptions {
    public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
    public static final int LOGO_POSITION_BOTTOM_CENTER = 1;
    public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;
}
