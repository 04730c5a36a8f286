package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the AMap 3D map SDK's MapView (not served; it needs native renderers). It draws
 * no tiles: a plain light-green area. Its AMap keeps the camera, markers and circles, and
 * reports the map as loaded once the view is attached after onCreate.
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xDD, 0xEE, 0xDD));
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        post(new Runnable() {
            @Override
            public void run() {
                map.onLoaded();
            }
        });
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
