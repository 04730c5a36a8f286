package com.mibetro.midrive.app.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mibetro.midrive.app.map.listener.OnMarkClickListener;

/**
 * The map of the older car location screen: shows a place with a marker view and reports taps
 * on the marker.
 */
public class RouteMapView extends MapView {

    public RouteMapView(Context context) {
        super(context);
    }

    public RouteMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocation(double latitude, double longitude, View marker) {
        mMapView.setLocation(latitude, longitude, marker);
    }

    public void setOnMarkClickListener(OnMarkClickListener listener) {
        mMapView.setOnMarkClickListener(listener);
    }
}
