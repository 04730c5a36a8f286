package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the AMap 3D map SDK (not served; it needs native renderers): a circle on the
 * stand-in map.
 */
public class Circle {
    private final AMap map;
    private final CircleOptions options;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public void setStrokeColor(int color) {
        options.strokeColor = color;
    }

    public void setRadius(double radius) {
        options.radius = radius;
    }

    public void setVisible(boolean visible) {
        options.visible = visible;
    }

    public void remove() {
        map.circles.remove(this);
    }

    public void setCenter(LatLng center) {
        options.center = center;
    }

    public void setFillColor(int color) {
        options.fillColor = color;
    }
}
