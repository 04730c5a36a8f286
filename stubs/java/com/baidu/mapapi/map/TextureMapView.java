package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (not served by any registry; its map view needs native renderers): a plain light-blue area without tiles, on which
 * its lines are drawn, their extent fitted into the view. Its BaiduMap keeps camera and overlays, and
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

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Overlay overlay : map.overlays) {
            for (LatLng p : overlay instanceof Polyline && ((Polyline) overlay).points != null ? ((Polyline) overlay).points : new java.util.ArrayList<LatLng>()) {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
            }
        }
        if (minLat > maxLat) {
            return;
        }
        float pad = 48;
        double scale = Math.min(getWidth() - 2 * pad, getHeight() - 2 * pad) / Math.max(1e-6, Math.max(maxLat - minLat, maxLng - minLng));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Polyline && ((Polyline) overlay).points != null) {
                Path path = new Path();
                for (LatLng p : ((Polyline) overlay).points) {
                    float x = (float) (pad + (p.longitude - minLng) * scale);
                    float y = (float) (pad + (maxLat - p.latitude) * scale);
                    if (path.isEmpty()) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                canvas.drawPath(path, paint);
            }
        }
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
