/*
 * String keys naming three map types, held as public static constants.
 */
package com.mibetro.midrive.app.map.constants;

public class Constants {
    public static final String MAP_TYPE_ABMAP = "abmap";
    public static final String MAP_TYPE_BDMAP = "bdmap";
    public static final String MAP_TYPE_AMAP = "amap";
}
