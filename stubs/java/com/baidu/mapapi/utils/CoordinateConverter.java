package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (not served by any registry; its map view needs native renderers): converts GPS (WGS-84) or common (GCJ-02) coordinates into Baidu's BD-09 ones with the
 * published offset formulas (GPS goes through GCJ-02 first, using the AMap location stand-in's
 * formula).
 */
public class CoordinateConverter {
    public enum CoordType {
        GPS, COMMON
    }

    private CoordType from = CoordType.COMMON;
    private LatLng point;

    public CoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        this.point = point;
        return this;
    }

    public LatLng convert() {
        if (point == null) {
            return null;
        }
        LatLng gcj = point;
        if (from == CoordType.GPS) {
            double[] p = com.amap.api.location.CoordinateConverter.wgsToGcj(point.latitude, point.longitude);
            gcj = new LatLng(p[0], p[1]);
        }
        return gcjToBd(gcj);
    }

    static LatLng gcjToBd(LatLng gcj) {
        double x = gcj.longitude;
        double y = gcj.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
