package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap 3D map SDK's map controller (not served; it needs native renderers).
 * It keeps the camera, markers, circles, lines, texts and the my-location style, and calls the
 * listeners as the real map does when the camera moves, the map has loaded or is touched.
 * A move ends at once; an animation without a callback ends on the main thread after the call
 * returns, as the SDK's does (one with a callback finishes straight away). No location source
 * exists here, so onMyLocationChange is never called.
 */
public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.909, 116.397), 10, 0, 0);
    private OnMapLoadedListener loadedListener;
    private OnMyLocationChangeListener myLocationListener;
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener touchListener;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private int myLocationType;
    private float minZoomLevel = 3f;
    public final List<Marker> markers = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();

    AMap(MapView view) {
        this.view = view;
    }

    void onLoaded() {
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    void onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
        }
    }

    int width() {
        return view.getWidth() > 0 ? view.getWidth() : 1;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : 1;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public float getMaxZoomLevel() {
        return 19f;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    public void setMinZoomLevel(float zoom) {
        minZoomLevel = zoom;
    }

    /**
     * Metres on the ground per screen pixel at the camera's zoom and latitude.
     */
    public float getScalePerPixel() {
        return (float) (156543.03392 * Math.cos(Math.toRadians(cameraPosition.target.latitude)) / Math.pow(2, cameraPosition.zoom));
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.position;
        float zoom = update.zoom;
        if (update.bounds != null) {
            LatLng ne = update.bounds.northeast;
            LatLng sw = update.bounds.southwest;
            LatLng center = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
            double dx = Math.max(1e-9, Projection.worldX(ne.longitude, 0) - Projection.worldX(sw.longitude, 0));
            double dy = Math.max(1e-9, Projection.worldY(sw.latitude, 0) - Projection.worldY(ne.latitude, 0));
            double w = Math.max(1, width() - update.padding[0] - update.padding[1]);
            double h = Math.max(1, height() - update.padding[2] - update.padding[3]);
            zoom = (float) Math.min(Math.log(w / dx) / Math.log(2), Math.log(h / dy) / Math.log(2));
            position = new CameraPosition(center, zoom, 0, 0);
        }
        zoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), zoom));
        cameraPosition = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (cameraListener != null) {
            cameraListener.onCameraChange(cameraPosition);
            cameraListener.onCameraChangeFinish(cameraPosition);
        }
    }

    public void animateCamera(final CameraUpdate update) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                moveCamera(update);
            }
        });
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public Text addText(TextOptions options) {
        Text text = new Text(this, options);
        texts.add(text);
        return text;
    }

    /**
     * Removes every marker, circle, line and text.
     */
    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
        texts.clear();
    }
}
