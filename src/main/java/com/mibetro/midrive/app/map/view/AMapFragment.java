/*
 * Adapts the base map view contract to a DMapView inflated from fragment_d_map, forwarding each
 * call to a DMapView method with a different name. createView finds the map view and hands it the
 * listener fields inherited from the base class. Until then, most forwarding methods do nothing,
 * but the lifecycle callbacks dereference mapView without a check, so createView has to run before
 * them.
 */
package com.mibetro.midrive.app.map.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.mibetro.midrive.app.map.R;
import com.mibetro.midrive.app.map.amap.AmapCoordinateConverter;

/**
 * Fragment hosting an AMap based {@link DMapView}.
 */
public class AMapFragment extends com.mibetro.midrive.base.map.DMapView implements AMap.OnMapLoadedListener {

    private DMapView mapView;
    private RelativeLayout mapRoot;

    private void bindViews(View rootView) {
        mapRoot = rootView.findViewById(R.id.map_root);
        mapView = rootView.findViewById(R.id.map);
    }

    @Override
    public void setMode(int mode) {
        if (mapView == null) {
            return;
        }
        // The mode value is passed through unchanged as the fence radius.
        mapView.setFenceRadius(mode);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // inflate with a non-null parent attaches the layout to parent and returns parent, so
        // bindViews searches the whole parent hierarchy for both ids.
        View rootView = inflater.inflate(R.layout.fragment_d_map, parent);
        bindViews(rootView);
        mapView.initMap(savedInstanceState);
        // The inherited listener fields are read at this moment; assigning new listeners to them
        // after createView does not reach mapView.
        mapView.setOnMapLoadedListener(updateListener);
        mapView.setPointListener(eventListener);
        mapView.setOnceLocationListener(addressCallback);
        mapView.setOnMarkClickListener(filterListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is used here without the null check the forwarding methods make.
        mapView.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // Forwards the map-loaded event to the inherited updateListener, if one is set.
        if (updateListener != null) {
            updateListener.onUpdate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void startTracking() {
        if (mapView == null) {
            return;
        }
        // Forwards to the map view under a different name; startTracking maps to stopPulse and
        // stopTracking to refreshOverlays.
        mapView.stopPulse();
    }

    @Override
    public void stopTracking() {
        if (mapView == null) {
            return;
        }
        mapView.refreshOverlays();
    }

    @Override
    public void clearMarkers() {
        if (mapView == null) {
            return;
        }
        // clearMarkers and reload likewise forward to methods named differently:
        // markWaitingForLocation and followMyLocation.
        mapView.markWaitingForLocation();
    }

    @Override
    public void reload() {
        if (mapView == null) {
            return;
        }
        mapView.followMyLocation();
    }

    @Override
    public void addMarker(double mapLat, double mapLng, int radius, String time, int speed, int deviations, int fillColor, int strokeColor) {
        if (mapView == null) {
            return;
        }
        // Only this method converts coordinates: the fence centre goes through
        // AmapCoordinateConverter, while other lat/lng values reach mapView unchanged.
        AMapLocation location = AmapCoordinateConverter.convert(getContext(), mapLat, mapLng);
        mapView.setFence(location.getLatitude(), location.getLongitude(), radius, time, speed, deviations, fillColor, strokeColor);
    }

    @Override
    public void addOverlay(double lat, double lng, View view, boolean hasPlayback) {
        if (mapView == null) {
            return;
        }
        mapView.showCar(lat, lng, view, hasPlayback);
    }

    @Override
    public void setIcons(ImageView iconIn, ImageView iconOut) {
        if (mapView == null) {
            return;
        }
        mapView.bindZoomButtons(iconIn, iconOut);
    }

    @Override
    public void moveCamera(double lat, double lng) {
        if (mapView == null) {
            return;
        }
        // moveCamera goes to startPulse, passing lat and lng unchanged.
        mapView.startPulse(lat, lng);
    }
}
