package com.mibetro.midrive.app.map.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mibetro.midrive.app.map.amap.AmapView;
import com.mibetro.midrive.app.map.listener.OnPointSelectListener;

/**
 * The map of the older screens (send a place to the device): a layout view that holds the AMap
 * backend (IMapView) and forwards the host's lifecycle and calls to it.
 */
public class MapView extends FrameLayout {
    protected final IMapView mMapView;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMapView = new AmapView(context);
        addView(mMapView.getMapView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initialize(Bundle savedInstanceState) {
        mMapView.initialize(savedInstanceState);
    }

    public void onResume() {
        mMapView.onResume();
    }

    public void onPause() {
        mMapView.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    public void onDestroy() {
        mMapView.onDestroy();
    }

    public void setZoomControl(ImageView zoomIn, ImageView zoomOut) {
        mMapView.setZoomControl(zoomIn, zoomOut);
    }

    public void pointSelect(double latitude, double longitude, OnPointSelectListener listener) {
        mMapView.pointSelect(latitude, longitude, listener);
    }
}
