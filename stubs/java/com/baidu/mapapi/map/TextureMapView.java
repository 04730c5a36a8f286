package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK (not served by any registry; its map view needs native renderers): a plain light-blue area without tiles. Its BaiduMap keeps camera and overlays, and
 * reports the map as loaded once the view is attached after onCreate.
 */
public class TextureMapView extends FrameLayout {
    static Context appContext;
    private final BaiduMap map = new BaiduMap(this);
    private LogoPosition logoPosition = LogoPosition.logoPostionleftBottom;
    private boolean scaleControl = true;
    private boolean zoomControls = true;

    public TextureMapView(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xF4));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        post(new Runnable() {
            @Override
            public void run() {
                map.onLoaded();
            }
        });
    }

    public void setLogoPosition(LogoPosition position) {
        logoPosition = position;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
