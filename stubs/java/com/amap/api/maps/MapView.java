package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the AMap 3D map SDK's MapView (not served; it needs native renderers). It draws
 * no tiles: a plain light-green area. Its AMap keeps the camera, markers, circles, lines and
 * texts, and reports the map as loaded once the view is attached after onCreate. Its surface, a
 * child filling it as the SDK's drawing surface does, takes the touches: a tap on the area is a
 * map click at that point; every touch goes to the map's touch listener.
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
        addSurface();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addSurface();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addSurface();
    }

    private void addSurface() {
        setBackgroundColor(Color.rgb(0xDD, 0xEE, 0xDD));
        addView(new View(getContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                map.onTouch(event);
                return true;
            }
        }, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
