/*
 * Puts a view built by RoutePlaybackMap into the parent container and routes the base MapView2
 * calls to it: camera moves, track and route drawing, snapshots, map type, listeners, and markers
 * kept under string ids. createView builds the presenter, so it has to run first. Some methods
 * skip when the presenter is null, while the lifecycle callbacks and the marker methods call it
 * directly. Coordinates are passed on as given, except in screenToLatLng.
 */
package com.mibetro.midrive.app.map.view;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapsdkplatform.comapi.util.CoordTrans;
import com.mibetro.midrive.app.map.route.RoutePlaybackMap;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.listener.ControlListener;
import com.mibetro.midrive.base.map.listener.MapStateListener;
import com.mibetro.midrive.base.map.listener.SnapshotListener;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.util.AppLog;

import java.util.List;

/**
 * Fragment hosting a Baidu map.
 */
public class BaiduMapFragment extends MapView2 {

    private static final String TAG = BaiduMapFragment.class.getSimpleName();

    // base on baidu mapview Fragment
    private RoutePlaybackMap presenter;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Built from the parent's context and added to parent at full size before initMap receives
        // the saved state.
        presenter = new RoutePlaybackMap(parent.getContext());
        parent.addView(presenter.getView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        presenter.initMap(savedInstanceState);
        AppLog.logDebug(TAG, "createView: =====>");
    }

    @Override
    public void moveCamera(double lat, double lng) {
        if (presenter != null) {
            presenter.setTarget(lat, lng);
        }
    }

    /**
     * moves map
     * @param lat latitude
     * @param lng longitude
     * @param rotation heading/direction
     */
    @Override
    public void moveCamera(double lat, double lng, float rotation) {
        if (presenter != null) {
            presenter.setTarget(lat, lng, rotation);
        }
    }

    @Override
    public void zoomToSpan(List<WheelPathPoint> points) {
        if (presenter != null) {
            presenter.fitTrack(points);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.logDebug(TAG, "onDestroyView: =====>");
        // presenter is used without a null check in this and the other lifecycle callbacks, so
        // they require createView to have run.
        presenter.destroyMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pauseMap();
        AppLog.logDebug(TAG, "onPause: =====>");
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resumeMap();
        AppLog.logDebug(TAG, "onResume: =====>");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds the map's own state to the outgoing bundle after the base class has written its
        // part.
        presenter.saveMapState(outState);
        AppLog.logDebug(TAG, "onSaveInstanceState: =====>");
    }

    @Override
    public void addMarker(float rotation) {
        // The float overload sets rotation through the presenter rather than on one named marker.
        presenter.setRotation(rotation);
    }

    @Override
    public void setMarkerView(String markerId, View view) {
        // Looks up the marker registered under markerId, and does nothing if none comes back.
        // fromView draws the view into a bitmap once, so later changes to the view appear only
        // after this is called again.
        Marker namedOverlay = presenter.getNamedOverlay(markerId);
        if (namedOverlay != null){
            namedOverlay.setIcon(BitmapDescriptorFactory.fromView(view));
        }
    }

    @Override
    public void showMarkerView(String markerId, View view, String title) {
        // Replaces the icon the same way setMarkerView does.
        Marker namedOverlay = presenter.getNamedOverlay(markerId);
        if (namedOverlay != null){
            namedOverlay.setIcon(BitmapDescriptorFactory.fromView(view));
        }
    }

    @Override
    public void takeSnapshot(SnapshotListener listener) {
        if (presenter != null) {
            presenter.takeSnapshot(listener);
        }
    }

    @Override
    public void drawPolyLine(List<WheelPathPoint> overLayPoints, boolean moveMap, int pathPlayType, String pathType) {
        if (presenter != null) {
            presenter.drawTrack(overLayPoints, moveMap, pathPlayType, pathType);
        }
    }

    @Override
    public void addMarker(Double rotation) {
        if (presenter != null) {
            // The boxed Double overload starts route playback, unlike addMarker(float), which only
            // sets rotation.
            presenter.showPlaybackRoute(rotation);
        }
    }

    @Override
    public void setControlListener(ControlListener listener) {
        if (presenter != null) {
            presenter.setStatusListener(listener);
        }
    }

    @Override
    public void setMapType(int type, boolean isChecked) {
        if (presenter != null) {
            presenter.setMapMode(type, isChecked);
        }
    }

    @Override
    public void setMapStateListener(MapStateListener listener) {
        if (presenter != null) {
            presenter.setPlaybackCallback(listener);
        }
    }

    @Override
    public void drawMultiPolyLine(List<WheelPathPoint> overLayPoints, List<List<WheelPathPoint>> segments,
                                  boolean moveMap, double pathPlayType) {
        presenter.drawPlaybackPath(overLayPoints, segments, moveMap, pathPlayType);
    }

    public Marker addOverlay(OverlayOptions overlayOptions) {
        // Returns the Marker the presenter creates, so a caller can hold it directly instead of
        // looking it up by id.
        return presenter.addOverlay(overlayOptions);
    }

    @Override
    public com.mibetro.midrive.base.map.model.LatLng2 screenToLatLng(double lat, double lng) {
        // Works only on coordinates: the pair goes through CoordTrans.wgsToBaidu and is repackaged
        // as LatLng2, with no screen lookup.
        LatLng point = CoordTrans.wgsToBaidu(new LatLng(lat, lng));
        return new com.mibetro.midrive.base.map.model.LatLng2(point.latitude, point.longitude);
    }

    @Override
    public void addMarker(String overlayId, boolean isFlat, com.mibetro.midrive.base.map.model.LatLng2 latLng, View overlayView,
                          int priority, float rotation, float anchorX, float anchorY) {

        // Uses latLng as given, with no conversion; priority becomes the z-index, and anchorX and
        // anchorY pick the point of the icon placed on the position.
        MarkerOptions options = new MarkerOptions()
                .flat(isFlat)
                .anchor(anchorX, anchorY)
                .zIndex(priority)
                .icon(BitmapDescriptorFactory.fromView(overlayView))
                .position(new LatLng(latLng.getLat(), latLng.getLng()));
        // Registered under overlayId so the id-based addMarker overloads and setMarkerView can
        // find the marker later.
        presenter.addNamedOverlay(overlayId, options);
    }

    @Override
    public void addMarker(String overlayId, com.mibetro.midrive.base.map.model.LatLng2 latLng) {
        // Moves an already registered marker; if no marker comes back for the id, nothing happens.
        Marker namedOverlay = presenter.getNamedOverlay(overlayId);
        if (namedOverlay != null) {
            namedOverlay.setPosition(new LatLng(latLng.getLat(), latLng.getLng()));
        }
    }

    @Override
    public void addMarker(String overlayId, float rotation) {
        // Rotates an already registered marker in place; if no marker comes back for the id,
        // nothing happens.
        Marker namedOverlay = presenter.getNamedOverlay(overlayId);
        if (namedOverlay != null) {
            namedOverlay.setRotate(rotation);
        }
    }

    @Override
    public void drawRoute(View startOverlay, View endOverlay, List<Pair<Double, Double>> path, List<Integer> pathIndex, int padding, int startCapBitmap, int endCapBitmap, int drawMode, int pathWidth, String pathColor) {
        // The two drawRoute overloads differ only by xyOffset, which is passed through unchanged.
        if (presenter != null) {
            presenter.drawRoute(startOverlay, endOverlay, path, pathIndex, padding, startCapBitmap, endCapBitmap, drawMode, pathWidth, pathColor);
        }
    }

    @Override
    public void drawRoute(View startOverlay, View endOverlay, List<Pair<Double, Double>> path, List<Integer> pathIndex, int padding, int startCapBitmap, int endCapBitmap, int drawMode, int pathWidth, String pathColor, float xyOffset) {
        if (presenter != null) {
            presenter.drawRoute(startOverlay, endOverlay, path, pathIndex, padding, startCapBitmap, endCapBitmap, drawMode, pathWidth, pathColor, xyOffset);
        }
    }
}
