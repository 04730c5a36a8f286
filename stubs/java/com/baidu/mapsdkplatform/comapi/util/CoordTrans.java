package com.baidu.mapsdkplatform.comapi.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * Stand-in for the Baidu map SDK (not served by any registry; its map view needs native renderers): GPS to Baidu coordinates, as the SDK's converter does it.
 */
public class CoordTrans {

    public static LatLng wgsToBaidu(LatLng gps) {
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(gps).convert();
    }
}
