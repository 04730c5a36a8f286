package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap 3D map SDK (not served; it needs native renderers): maps between
 * positions and screen pixels with the Web Mercator projection around the camera target, as a
 * north-up map of the view's size shows them.
 */
public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    static double worldX(double lng, double zoom) {
        return (lng + 180.0) / 360.0 * 256.0 * Math.pow(2, zoom);
    }

    static double worldY(double lat, double zoom) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256.0 * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        LatLng target = map.getCameraPosition().target;
        double zoom = map.getCameraPosition().zoom;
        double x = worldX(latLng.longitude, zoom) - worldX(target.longitude, zoom) + map.width() / 2.0;
        double y = worldY(latLng.latitude, zoom) - worldY(target.latitude, zoom) + map.height() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng target = map.getCameraPosition().target;
        double zoom = map.getCameraPosition().zoom;
        double size = 256.0 * Math.pow(2, zoom);
        double x = worldX(target.longitude, zoom) + point.x - map.width() / 2.0;
        double y = worldY(target.latitude, zoom) + point.y - map.height() / 2.0;
        double lng = x / size * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }
}
