package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the AMap 3D map SDK (not served; it needs native renderers): a text label on the
 * stand-in map.
 */
public class Text {
    private final AMap map;
    private final TextOptions options;

    public Text(AMap map, TextOptions options) {
        this.map = map;
        this.options = options;
    }

    public String getText() {
        return options.text;
    }

    public void setText(String text) {
        options.text = text;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public void setFontColor(int color) {
        options.fontColor = color;
    }

    public void remove() {
        map.texts.remove(this);
    }
}
