package com.amap.api.maps.model;

/**
 * Stand-in for the AMap 3D map SDK (not served; it needs native renderers): a text label.
 */
public class TextOptions {
    String text;
    int fontSize;
    int fontColor;
    int backgroundColor;
    LatLng position;
    int alignX;
    int alignY;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontSize(int size) {
        this.fontSize = size;
        return this;
    }

    public TextOptions fontColor(int color) {
        this.fontColor = color;
        return this;
    }

    public TextOptions backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions align(int alignX, int alignY) {
        this.alignX = alignX;
        this.alignY = alignY;
        return this;
    }
}
