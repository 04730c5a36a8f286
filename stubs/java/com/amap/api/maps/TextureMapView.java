package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the AMap 3D map SDK's TextureMapView (not served; it needs native renderers):
 * the same plain map area as the MapView stand-in.
 */
public class TextureMapView extends MapView {

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
