package com.mibetro.midrive.app.map.amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

/**
 * Turns GPS (WGS-84) coordinates from the devices into the AMap (GCJ-02) coordinates its maps and
 * searches use, through the location SDK's converter.
 */
public class AmapCoordinateConverter {

    /**
     * If the converter fails, the position is returned unconverted.
     */
    public static AMapLocation convert(Context context, double latitude, double longitude) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        try {
            CoordinateConverter converter = new CoordinateConverter(context);
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(new DPoint(latitude, longitude));
            DPoint point = converter.convert();
            location.setLatitude(point.getLatitude());
            location.setLongitude(point.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }
}
