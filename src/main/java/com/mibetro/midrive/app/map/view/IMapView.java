/*
 * Contract for a map widget that a host screen drives through the Android lifecycle: initialize it
 * with saved state, then forward resume, pause, save-state and destroy, and embed the View that
 * getMapView returns. The other calls place a marker view at a coordinate, start a route or point
 * selection that answers through the listener callbacks, and bind zoom buttons.
 */
package com.mibetro.midrive.app.map.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.midrive.app.map.listener.OnMarkClickListener;
import com.mibetro.midrive.app.map.listener.OnPointSelectListener;
import com.mibetro.midrive.app.map.listener.OnRouteListener;

public interface IMapView {
    void initialize(Bundle state);

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    View getMapView();

    void setLocation(double lat, double lng, View imgMark);

    void startRoute(double lat, double lng, OnRouteListener routeListener);

    void setOnMarkClickListener(OnMarkClickListener markClickListener);

    void replaceRouteEndMark(View imgMark);

    void pointSelect(double defaultLat, double defaultLng, OnPointSelectListener poiSelectListener);

    void setZoomControl(ImageView imgZoomIn, ImageView imgZoomOut);

    void locateToMyPosition();
}
