/*
 * Shows an AMap map in a TextureMapView subclass and draws a car marker, a circular fence with a
 * pin, a text label and a draggable radius handle, plus pulsing red rings. initMap must run first:
 * it gets the AMap and registers this view as its load, camera, click and my-location listener.
 * Public setters store coordinates and either draw at once or set pending flags that onMapLoaded
 * replays. Map clicks and one-shot location fixes are reverse-geocoded through PoiSearcher, and
 * the result notifies listeners and moves the fence there. Touches on the radius handle are
 * intercepted to resize the circle, and release snaps the radius to whole kilometres.
 */
package com.mibetro.midrive.app.map.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.mibetro.midrive.app.map.R;
import com.mibetro.midrive.app.map.amap.AmapCoordinateConverter;
import com.mibetro.midrive.app.map.amap.PoiSearcher;
import com.mibetro.midrive.base.map.DMapView.AddressCallback;
import com.mibetro.midrive.base.map.listener.FilterListener;
import com.mibetro.midrive.base.map.listener.MapEventListener;
import com.mibetro.midrive.base.map.listener.PositionListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;

import java.lang.ref.WeakReference;

public class DMapView extends TextureMapView implements AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMyLocationChangeListener {
    private static final String TAG = DMapView.class.getSimpleName();
    /**
     * Car position as returned by AmapCoordinateConverter in showCar; the positive checks
     * elsewhere treat 0 as no car.
     */
    private double carLat;
    private double carLng;
    private double fenceLat;
    private double fenceLng;
    /**
     * Fence radius in kilometres; it is multiplied by 1000 wherever it becomes a circle radius or
     * a bounds distance in metres.
     */
    private int fenceRadius = 1;
    private String fenceLabel;
    private int fenceIconRes;
    private int fenceTextColor;
    private int fenceFillColor;
    private int strokeColor;
    /**
     * Point the zoom buttons keep centred; set when centring on the car, fitting the fence or
     * following the user's location.
     */
    private double targetLat;
    private double targetLng;
    private AMap aMap;
    /**
     * Last fix from onMyLocationChange; both stay 0 until a fix arrives, and callers test for
     * positive values.
     */
    private double myLat = 0, myLng = 0;
    private View carIconView;
    private Marker carMarker;
    private Marker fenceMarker;
    private Marker fenceNrMarker;
    /**
     * Read only by updateFence, so it must be true before the fence is drawn or no radius handle
     * is created, and the drag code needs that handle.
     */
    public boolean fenceNrVisible = false;
    private MarkerOptions fenceMarkerOptions;
    Circle fenceCircle;
    private Text fenceText;
    private MapEventListener pointListener;
    private PoiSearcher poiSearcher;
    private MyLocationStyle locationStyle;
    /**
     * Set when car or fence data arrives before the map has loaded; onMapLoaded draws the overlay
     * and clears the flag.
     */
    private boolean pendingCarUpdate;
    private boolean pendingFenceUpdate;
    private UpdateListener mapLoadedListener;
    private boolean mapLoaded;
    /**
     * Zoom used when centring on the car or the user's location; the zoom buttons step from the
     * camera's current zoom instead.
     */
    private float zoomLevel = 16;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    /**
     * One-shot request: the next usable fix centres the camera, then the flag is cleared.
     */
    private boolean followLocation;
    private AddressCallback onceLocationListener;
    /**
     * One-shot request to reverse-geocode the next usable fix for onceLocationListener; set by
     * markWaitingForLocation.
     */
    private boolean waitingForLocation;
    private boolean centerOnCar;
    private AnimatorSet pulseAnimatorSet;
    private Context context;

    public DMapView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Runs when a radius drag ends. It measures the handle's distance from the fence centre,
     * rounds it to kilometres and then either snaps back to the current radius or commits the new
     * one after refitting the camera.
     */
    private void resetFence() {
        LatLng position = fenceNrMarker.getPosition();
        LatLng center = new LatLng(fenceLat, fenceLng);
        float v = AMapUtils.calculateLineDistance(center, position);
        AppLog.logDebug(TAG,"reset " + v + "  " + fenceRadius);
        // Float metres rounded to the nearest km, e.g. 2600 m gives Math.round(2.6) = 3 and 2400 m
        // gives 2.
        final int km = Math.round(v / 1000);
        // The drag landed on the same whole-kilometre value, so the circle and the handle return
        // exactly to the current radius with no camera move.
        if (km == fenceRadius) {
            fenceCircle.setRadius(fenceRadius*1000.0d);
            LatLngBounds.Builder builder = LatLngBounds.builder();
            LatLngBounds bounds = computeBounds(builder, new LatLng(fenceLat, fenceLng), fenceRadius*1000.0d);
            fenceNrMarker.setPosition(new LatLng(fenceLat, bounds.northeast.longitude));
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        final LatLngBounds bounds = computeBounds(builder, new LatLng(fenceLat, fenceLng), km*1000.0d);
        // The new radius is committed only in onFinish, after the 1000 ms camera fit. A cancelled
        // animation leaves fenceRadius and the circle at their dragged state.
        aMap.animateCamera(boundsCameraUpdate(bounds), 1000, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {

                AppLog.logDebug(TAG," reset onFinish");
                // Records the handle's screen point at the camera position that was just applied.
                dragAnchor = aMap.getProjection().toScreenLocation(new LatLng(fenceLat, bounds.northeast.longitude));
                fenceCircle.setRadius(km*1000);
                fenceRadius = km;
                fenceNrMarker.setPosition(new LatLng(fenceLat, bounds.northeast.longitude));

            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Registers this view for the four map callbacks and then applies the my-location style. It is
     * called from initMap once aMap is set.
     */
    private void registerMapListeners() {
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        initLocationStyle();
    }

    private void initLocationStyle() {
        locationStyle = new MyLocationStyle();
        locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        ImageView myLocationIconView = new ImageView(getContext());
        myLocationIconView.setImageResource(R.mipmap.ic_my_location);
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(myLocationIconView));
        locationStyle.radiusFillColor(Color.TRANSPARENT);
        locationStyle.strokeColor(Color.TRANSPARENT);
        locationStyle.anchor(0.5f, 0.5f);
        // Sets the location interval to 10000 ms, which paces onMyLocationChange and so the follow
        // and one-shot lookups that depend on it.
        locationStyle.interval(10000);
        locationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(locationStyle);
        // Turns on the location layer, which is what makes the map deliver onMyLocationChange
        // callbacks.
        aMap.setMyLocationEnabled(true);
    }

    /**
     * Creates the car marker on first use and moves it afterwards. Its title "carlocation" is what
     * setOnMarkClickListener hands to the filter.
     */
    private void updateCarMarker() {
        if (carMarker == null) {
            // The icon is rendered from carIconView on every call, so changes made to that view
            // show up on the next showCar.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromView(carIconView);
            MarkerOptions options = new MarkerOptions().position(new LatLng(carLat, carLng))
                    .draggable(false).title("carlocation").icon(icon).period(50).infoWindowEnable(false);
            carMarker = aMap.addMarker(options);
        } else {
            carMarker.setPosition(new LatLng(carLat, carLng));
            BitmapDescriptor icon = BitmapDescriptorFactory.fromView(carIconView);
            carMarker.setIcon(icon);
        }
        // Centres at zoomLevel with tilt and bearing 0, and stores the car as targetLat/targetLng
        // so the zoom buttons keep it centred.
        if (centerOnCar) {
            targetLat = carLat;
            targetLng = carLng;
            CameraPosition cp = new CameraPosition(new LatLng(targetLat, targetLng), zoomLevel, 0, 0);
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
        }
    }

    /**
     * Creates or updates the fence pin, circle, optional radius handle and label from the fence
     * fields, then fits the camera around the fence and, if set, the car. Callers must have aMap
     * ready.
     */
    private void updateFence() {
        if (fenceMarker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(fenceLat, fenceLng))
                    .draggable(false).title("FenceLocation").period(50).draggable(false).infoWindowEnable(false)
                    .anchor(0.5f, 1);
            options.icon(BitmapDescriptorFactory.fromResource(fenceIconRes));
            fenceMarker = aMap.addMarker(options);
        } else {
            fenceMarker.setPosition(new LatLng(fenceLat, fenceLng));
            fenceMarker.setIcon(BitmapDescriptorFactory.fromResource(fenceIconRes));
        }
        if (fenceCircle == null) {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(fenceLat, fenceLng));
            circleOptions.radius(fenceRadius*1000);
            circleOptions.strokeWidth(DensityUtils.dpToPx(getResources(), 2));
            circleOptions.zIndex(1);
            circleOptions.visible(true);
            circleOptions.fillColor(fenceFillColor);
            circleOptions.strokeColor(strokeColor);
            fenceCircle = aMap.addCircle(circleOptions);
        } else {
            fenceCircle.setRadius(fenceRadius*1000);
            fenceCircle.setCenter(new LatLng(fenceLat, fenceLng));
            fenceCircle.setFillColor(fenceFillColor);
            fenceCircle.setStrokeColor(strokeColor);
        }
        // The square enclosing the circle; its north-east longitude is the circle's east edge,
        // where the handle is placed at the fence latitude.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        LatLngBounds bounds = computeBounds(builder, new LatLng(fenceLat, fenceLng), fenceRadius*1000.0d);
        double nrLng = bounds.northeast.longitude;

        // When fenceNrVisible is false and no handle exists, the touch code has nothing to hit, so
        // the fence can't be resized by dragging.
        if (fenceNrVisible) {
            if (fenceNrMarker == null) {
                ImageView nrView = new ImageView(getContext());
                // The handle view is 60 by 60 pixels, and onInterceptTouchEvent accepts presses
                // within 60 pixels of its centre.
                nrView.setLayoutParams(new FrameLayout.LayoutParams(60, 60));
                nrView.setBackgroundColor(Color.parseColor("#fc4343"));

                MarkerOptions options = new MarkerOptions().position(new LatLng(fenceLat, nrLng))
                        .draggable(false).title("FenceNrLocation").icon(BitmapDescriptorFactory.fromView(nrView)).period(50).draggable(false).setFlat(true).infoWindowEnable(false)
                        .anchor(0.5f, 0.5f);
                fenceNrMarker = aMap.addMarker(options);
            } else {
                fenceNrMarker.setPosition(new LatLng(fenceLat, nrLng));
            }
        }
        // An empty label neither creates nor clears the text, so an earlier label remains on the
        // map as it was.
        if (!TextUtils.isEmpty(fenceLabel)) {
            if (fenceText == null) {
                TextOptions options = new TextOptions();
                options.text(fenceLabel);
                options.fontSize((int) DensityUtils.spToPx(getResources(), 13));
                options.fontColor(fenceTextColor);
                options.backgroundColor(Color.alpha(0));
                options.position(new LatLng(fenceLat, fenceLng));
                options.align(4, 8);
                fenceText = aMap.addText(options);
            } else {
                fenceText.setText(fenceLabel);
                fenceText.setPosition(new LatLng(fenceLat, fenceLng));
                fenceText.setFontColor(fenceTextColor);
            }
        }
        // With a car present, the bounds grow to include it and the target becomes the middle of
        // the grown box. For example, a box from 30.0 to 30.2 latitude gives targetLat 30.1.
        if (carLat > 0 && carLng > 0) {
            bounds = bounds.including(new LatLng(carLat, carLng));
            targetLat = (bounds.northeast.latitude + bounds.southwest.latitude) / 2;
            targetLng = (bounds.northeast.longitude + bounds.southwest.longitude) / 2;
        } else {
            targetLat = fenceLat;
            targetLng = fenceLng;
        }
        // Fits the fence (and car) with the padding from boundsCameraUpdate, using the map's
        // default animation.
        aMap.animateCamera(boundsCameraUpdate(bounds));
    }

    /**
     * Disables zoom-out at the minimum zoom and zoom-in at the maximum. It does nothing until the
     * map has loaded and both buttons are bound.
     */
    private void updateZoomButtons() {
        if (mapLoaded && aMap != null && zoomInButton != null && zoomOutButton != null && aMap.getCameraPosition() != null) {
            float maxZoomLevel = aMap.getMaxZoomLevel();
            float minZoomLevel = aMap.getMinZoomLevel();
            float zoomLevel = aMap.getCameraPosition().zoom;
            if (zoomLevel <= minZoomLevel) {
                zoomOutButton.setEnabled(false);
            } else {
                zoomOutButton.setEnabled(true);
            }
            if (zoomLevel >= maxZoomLevel) {
                zoomInButton.setEnabled(false);
            } else {
                zoomInButton.setEnabled(true);
            }
        }
    }

    /**
     * Zooms out one level around targetLat/targetLng rather than the current camera centre,
     * clamped to the minimum. For example, a zoom of 3.5 with a minimum of 3 animates to 3.
     */
    private void zoomOut() {
        // A negative target is taken as no target, so the button does nothing; the initial 0,0
        // target passes this check.
        if (targetLat < 0 || targetLng < 0) {
            return;
        }
        if (!mapLoaded) {
            return;
        }
        if (aMap != null) {
            float minZoomLevel = aMap.getMinZoomLevel();
            float currZoom = aMap.getCameraPosition().zoom;
            float targetZoom = currZoom - 1;
            if (targetZoom < minZoomLevel) {
                targetZoom = minZoomLevel;
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(targetLat, targetLng), targetZoom));
        }
    }

    /**
     * Mirror of zoomOut: one level in around the target, clamped at the maximum zoom.
     */
    private void zoomIn() {
        if (targetLat < 0 || targetLng < 0) {
            return;
        }
        if (!mapLoaded) {
            return;
        }
        if (aMap != null) {
            float maxZoomLevel = aMap.getMaxZoomLevel();
            float currZoom = aMap.getCameraPosition().zoom;
            float targetZoom = currZoom + 1;
            if (targetZoom > maxZoomLevel) {
                targetZoom = maxZoomLevel;
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(targetLat, targetLng), targetZoom));
        }
    }

    /**
     * Runs during every camera move, including pinch gestures, so the zoom buttons follow the zoom
     * as it changes.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        updateZoomButtons();
        AppLog.logDebug(TAG,"onCameraChange  " + cameraPosition.zoom + "  " + aMap.getScalePerPixel());
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        AppLog.logDebug(TAG," onCameraChangeFinish " + aMap.getScalePerPixel() + "   " + cameraPosition.zoom);
        updateZoomButtons();
    }

    /**
     * Claims the gesture when a press lands near the radius handle, so the map doesn't pan and
     * onTouchEvent receives the drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float rawX = e.getX();
            float rawY = e.getY();
            if (aMap != null && fenceNrMarker != null) {

                Projection projection = aMap.getProjection();
                Point point = projection.toScreenLocation(fenceNrMarker.getPosition());
                // A 120-pixel square centred on the handle's projected point, tested against
                // view-relative touch coordinates.
                nrRect.set(point.x - 60, point.y - 60, point.x + 60, point.y + 60);
                AppLog.logDebug(TAG,"onInterceptTouchEvent " + point.toString() + "   " + rawX + "  " + rawY);

                // a touch on the radius handle starts dragging the fence radius
                if (nrRect.contains(rawX, rawY)) {
                    AppLog.logDebug(TAG,"onInterceptTouchEvent  go touch ");
                    dragging = true;
                    return true;
                }
            }
        }
        // Once dragging is set, every later event is intercepted until ACTION_UP or ACTION_CANCEL
        // clears it in onTouchEvent.
        return dragging || super.onInterceptTouchEvent(e);
    }

    /**
     * Drag state: last raw touch position, handle hit box, drag flag and the handle's tracked
     * screen point.
     */
    int dragStartX = 0, dragStartY = 0;
    RectF nrRect = new RectF();
    boolean dragging = false;
    Point dragStartPoint;
    private Point dragAnchor;

    /**
     * pointListener sees every touch event first. The switch then moves the handle by
     * raw-coordinate deltas and finishes the drag on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pointListener != null) {
            pointListener.onTouch(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragStartX = (int) event.getRawX();
                dragStartY = (int) event.getRawY();
                // Tracking starts from the handle's current screen point, not the finger's, so the
                // first move keeps the grab offset.
                dragStartPoint = aMap.getProjection().toScreenLocation(fenceNrMarker.getPosition());
                // Lowers the minimum zoom to 3 so resetFence can zoom out far enough to fit a
                // large dragged radius.
                aMap.setMinZoomLevel(3);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's raw delta since the last event, e.g. a move from x=400 to
                // x=430 shifts the handle 30 px right.
                dragStartPoint.x = (int) (dragStartPoint.x + event.getRawX() - dragStartX);
                dragStartPoint.y = (int) (dragStartPoint.y + event.getRawY() - dragStartY);
                updateDrag(dragStartPoint);
                dragStartX = (int) event.getRawX();
                dragStartY = (int) event.getRawY();
                break;
            // Release or cancel ends the drag and lets resetFence round and commit the radius.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                resetFence();
                break;
        }

        // While dragging, events are consumed here instead of going to the map.
        return dragging || super.onTouchEvent(event);
    }

    /**
     * Marks the map as loaded and replays the stored updates. The car comes before the fence, so
     * when both are pending the fence's camera fit is issued last.
     */
    @Override
    public void onMapLoaded() {
        AppLog.logDebug(TAG," onMapLoaded ");
        mapLoaded = true;
        if (pendingCarUpdate) {
            updateCarMarker();
            pendingCarUpdate = false;
        }
        if (pendingFenceUpdate) {
            updateFence();
            pendingFenceUpdate = false;
        }
        if (zoomOutButton != null) {
            zoomOutButton.setEnabled(true);
        }
        if (zoomInButton != null) {
            zoomInButton.setEnabled(true);
        }
        // Called after the pending overlays are drawn, so the listener sees the map with its
        // overlays already set up.
        if (mapLoadedListener != null) {
            mapLoadedListener.onUpdate();
        }
    }

    /**
     * Reverse-geocodes the clicked point only when a pointListener is set. The result comes back
     * through onPoiSelected, which also moves the fence to the point.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (pointListener != null) {
            pointListener.onClick();
            if (poiSearcher == null) {
                poiSearcher = PoiSearcher.getInstance(context);
            }
            poiSearcher.reverseGeocode(latLng.latitude, latLng.longitude, new PoiResultCallback(this, latLng.latitude, latLng.longitude));
        }
    }

    /**
     * Carries the queried point to the geocoder result and holds the view only weakly; if the view
     * has been collected, the result is dropped.
     */
    private static class PoiResultCallback implements PositionListener {
        private WeakReference<DMapView> weakView;
        private double pointLat;
        private double pointLng;

        private PoiResultCallback(DMapView view, double pointLat, double pointLng) {
            this.weakView = new WeakReference<>(view);
            this.pointLat = pointLat;
            this.pointLng = pointLng;
        }

        @Override
        public void onLocationChanged(MapOptions mapOptions) {
            DMapView view = weakView.get();
            if (view != null) {
                view.onPoiSelected(pointLat, pointLng, mapOptions);
            }
        }
    }

    /**
     * Stores every fix, then serves two one-shot requests: centring on the user (followLocation)
     * and an address lookup (waitingForLocation).
     */
    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            myLat = location.getLatitude();
            myLng = location.getLongitude();
            AppLog.logDebug(TAG,"onMyLocationChange   " + myLat + "  " + myLng);
            // Fires only on a fix with positive coordinates and is cleared here, so later fixes
            // don't move the camera again.
            if (followLocation && myLat > 0 && myLng > 0) {
                followLocation = false;
                targetLat = myLat;
                targetLng = myLng;
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(targetLat, targetLng), zoomLevel));
            }
            // Needs a loaded map and a registered callback as well. Otherwise the request stays
            // pending for a later fix.
            if (myLat > 0 && myLng > 0 && mapLoaded && waitingForLocation && onceLocationListener != null) {
                waitingForLocation = false;
                if (poiSearcher == null) {
                    poiSearcher = PoiSearcher.getInstance(context);
                }
                poiSearcher.reverseGeocode(myLat, myLng, new PoiResultCallback(this, myLat, myLng));
            }
        }
    }

    public void setOnMapLoadedListener(UpdateListener l) {
        this.mapLoadedListener = l;
    }

    /**
     * Dereferences aMap, so initMap must run first. The filter receives the marker title
     * ("carlocation", "FenceLocation" or "FenceNrLocation"), and its boolean is returned as the
     * map's marker-click result.
     */
    public void setOnMarkClickListener(final FilterListener filterListener) {
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (filterListener != null) {
                    return filterListener.accept(marker.getTitle());
                }
                return false;
            }
        });
    }

    public void setOnceLocationListener(AddressCallback callback) {
        this.onceLocationListener = callback;
    }

    public void setPointListener(MapEventListener pointListener) {
        this.pointListener = pointListener;
    }

    /**
     * Redraws only one thing, by priority: the fence if set, else the car, else centring on the
     * user's location.
     */
    public void refreshOverlays() {
        if (fenceLat > 0 && fenceLng > 0) {
            updateFence();
        } else if (carLat > 0 && carLng > 0) {
            updateCarMarker();
        } else if (myLat > 0 && myLng > 0) {
            followMyLocation();
        }
    }

    /**
     * Arms a one-shot address lookup for the next usable location fix; onceLocationListener must
     * be set for it to run.
     */
    public void markWaitingForLocation() {
        waitingForLocation = true;
    }

    /**
     * Centres on the last fix now if the map is loaded and a fix exists. Otherwise followLocation
     * stays true, and onMyLocationChange centres on the next positive fix.
     */
    public void followMyLocation() {
        followLocation = true;
        if (!mapLoaded || myLng <= 0 || myLat <= 0) {
            return;
        }
        followLocation = false;
        targetLng = myLng;
        targetLat = myLat;
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(targetLat, targetLng), zoomLevel));
    }

    /**
     * Forwards the bundle to the view's onCreate, then obtains and configures aMap once; repeat
     * calls only re-register the listeners. Everything that touches aMap depends on this having
     * run.
     */
    public void initMap(Bundle bundle) {
        onCreate(bundle);
        if (aMap == null) {
            aMap = getMap();


            aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setTiltGesturesEnabled(false);
            aMap.getUiSettings().setRotateGesturesEnabled(false);
            aMap.getUiSettings().setScaleControlsEnabled(false);
        }
        registerMapListeners();
    }

    public DMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The radius is in kilometres. The coordinates are stored as given, without the conversion
     * that showCar applies, and drawing waits for onMapLoaded when the map isn't ready.
     */
    public void setFence(double lat, double lng, int radius, String label, int fenceIconRes, int fenceTextColor, int fenceFillColor, int strokeColor) {
        pendingFenceUpdate = true;
        this.fenceLat = lat;
        this.fenceLng = lng;
        this.fenceRadius = radius;
        this.fenceLabel = label;
        this.fenceIconRes = fenceIconRes;
        this.fenceTextColor = fenceTextColor;
        this.fenceFillColor = fenceFillColor;
        this.strokeColor = strokeColor;
        if (mapLoaded) {
            updateFence();
        }
    }

    public DMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Positions with a non-positive latitude or longitude are ignored. Car coordinates pass
     * through AmapCoordinateConverter before being stored, and the marker waits for the map to load
     * if needed.
     */
    public void showCar(double lat, double lng, View overlayView, boolean centerOnCar) {
        if (lat <= 0 || lng <= 0) {
            return;
        }

        carIconView = overlayView;
        final AMapLocation gcj02Location = AmapCoordinateConverter.convert(context, lat, lng);
        carLat = gcj02Location.getLatitude();
        carLng = gcj02Location.getLongitude();
        // Kept for later updateCarMarker calls too, including the one replayed by onMapLoaded.
        this.centerOnCar = centerOnCar;
        if (mapLoaded) {
            updateCarMarker();
        } else {
            pendingCarUpdate = true;
        }
    }

    /**
     * Ends any running pulse, which removes its rings, then starts three rings at the converted
     * point, each starting a third of a cycle after the previous one.
     */
    public void startPulse(double lat, double lng) {
        if (pulseAnimatorSet != null && pulseAnimatorSet.isRunning()) {
            pulseAnimatorSet.end();
        }

        final AMapLocation gcj02Location = AmapCoordinateConverter.convert(context, lat, lng);
        ValueAnimator pulseAnim1 = new PulseCircle(gcj02Location.getLatitude(), gcj02Location.getLongitude()).createPulseAnimator();
        ValueAnimator pulseAnim2 = new PulseCircle(gcj02Location.getLatitude(), gcj02Location.getLongitude()).createPulseAnimator();
        ValueAnimator pulseAnim3 = new PulseCircle(gcj02Location.getLatitude(), gcj02Location.getLongitude()).createPulseAnimator();
        // With a 2100 ms duration, the second and third rings start after 700 ms and 1400 ms.
        pulseAnim2.setStartDelay(pulseAnim1.getDuration() / 3);
        pulseAnim3.setStartDelay(pulseAnim1.getDuration() * 2 / 3);
        pulseAnimatorSet = new AnimatorSet();
        pulseAnimatorSet.play(pulseAnim1);
        pulseAnimatorSet.play(pulseAnim2);
        pulseAnimatorSet.play(pulseAnim3);
        pulseAnimatorSet.start();
    }

    /**
     * Ending the set ends the child animators, whose end listeners remove their circles. The set
     * is cleared only when it was running.
     */
    public void stopPulse() {
        if (pulseAnimatorSet != null && pulseAnimatorSet.isRunning()) {
            pulseAnimatorSet.end();
            pulseAnimatorSet = null;
        }
    }

    /**
     * One expanding ring: a hidden circle created at construction, animated by createPulseAnimator
     * and removed when its animator ends or is cancelled.
     */
    class PulseCircle {
        Circle circle;
        double baseRadius = DensityUtils.dpToPx(getResources(), 0);
        float strokeWidth = DensityUtils.dpToPx(getResources(), 2);
        double extraRadius = DensityUtils.dpToPx(getResources(), 30);
        int strokeAlpha = 250;
        PulseCircle(double lat, double lng) {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(lat, lng));
            // Sizes are kept in pixels and converted to metres with getScalePerPixel, so the
            // ring's on-screen size doesn't depend on the zoom. The base is 0 dp, so it starts as
            // a point.
            circleOptions.radius(baseRadius * aMap.getScalePerPixel());
            circleOptions.fillColor(Color.alpha(0));
            circleOptions.strokeWidth(strokeWidth);
            circleOptions.strokeColor(Color.argb(strokeAlpha, 239, 39, 39));
            circleOptions.zIndex(1);
            // Hidden until the animator starts, so the delayed rings don't show early.
            circleOptions.visible(false);
            circle = aMap.addCircle(circleOptions);
        }

        ValueAnimator createPulseAnimator() {
            ValueAnimator animator = ValueAnimator.ofInt(0, 100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // Alpha fades linearly with progress, e.g. value 50 gives 250 * 50 / 100 =
                    // 125, and value 100 gives 0.
                    circle.setStrokeColor(Color.argb(strokeAlpha * (100 - value) / 100, 239, 39, 39));
                    // The radius grows from 0 to 60 dp worth of metres (30 dp times 2) at the
                    // current scale; at value 50 it is 30 dp worth of metres.
                    circle.setRadius(baseRadius * 2 * outerView().aMap.getScalePerPixel() + extraRadius * 2 * outerView().aMap.getScalePerPixel() * value / 100);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    circle.setVisible(true);
                }

                // Nulls the circle after removal so a later cancel doesn't remove it twice.
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (circle != null) {
                        circle.remove();
                        circle = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (circle != null) {
                        circle.remove();
                        circle = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Repeats until the set is ended, which only startPulse and stopPulse do.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(2100);
            return animator;
        }

        Circle getCircle() {
            return circle;
        }

        final DMapView outerView() {
            return DMapView.this;
        }
    }

    /**
     * Fits bounds with 60 dp padding on the left and right, 100 dp on top and 150 dp at the
     * bottom, in the factory's left, right, top, bottom order.
     */
    private CameraUpdate boundsCameraUpdate(LatLngBounds bounds) {
        int padding = (int) DensityUtils.dpToPx(getResources(), 60);
        return CameraUpdateFactory.newLatLngBoundsRect(bounds, padding, padding, (int) DensityUtils.dpToPx(getResources(), 100), (int) DensityUtils.dpToPx(getResources(), 150));
    }

    /**
     * Receives geocoder results for both map clicks and one-shot location lookups. Each registered
     * listener is notified, and the fence is then moved to the point.
     */
    private void onPoiSelected(double lat, double lng, MapOptions mapOptions) {
        if (pointListener != null) {
            PoiEntity entity = new PoiEntity();
            entity.setLatitude(lat);
            entity.setLongitude(lng);
            pointListener.onPoiClick(entity, mapOptions);
        }
        if (onceLocationListener != null) {
            onceLocationListener.onAddressResult(lat, lng, mapOptions);
        }
        // Replaces the fence centre and label with the selected point and its title, keeping the
        // radius and colours, then redraws and refits the camera.
        fenceLat = lat;
        fenceLng = lng;
        fenceLabel = mapOptions.getTitle();
        updateFence();
    }

    /**
     * Resizes the circle to the radius given in kilometres and refits the camera. It does nothing
     * until the fence circle exists.
     */
    public void setFenceRadius(int radius) {
        if (fenceCircle != null) {
            fenceRadius = radius;
            fenceCircle.setRadius(fenceRadius*1000);
            LatLngBounds.Builder builder = LatLngBounds.builder();
            LatLngBounds bounds = computeBounds(builder, new LatLng(fenceLat, fenceLng), fenceRadius*1000.0d);
            aMap.animateCamera(boundsCameraUpdate(bounds));
        }
    }

    /**
     * Uses only the longitude of the dragged point, so the radius is the east-west distance at the
     * fence latitude and the handle stays on that latitude.
     */
    private void updateDrag(Point newPosition) {
        double newLng = aMap.getProjection().fromScreenLocation(newPosition).longitude;
        float v = AMapUtils.calculateLineDistance(new LatLng(fenceLat, fenceLng), new LatLng(fenceLat, newLng));
        // Drags to 1000 m or less are ignored, so during a drag the live radius never falls to 1
        // km or below.
        if (v <= 1000) {
            return;
        }
        AppLog.logDebug(TAG,"updateDrag " + v);
        fenceCircle.setRadius(v);
        fenceNrMarker.setPosition(new LatLng(fenceLat, newLng));
    }

    /**
     * Builds a box around a point that is meter metres from it in each direction. At latitude 60,
     * cos is 0.5, so 1000 m spans about 0.00899 degrees of latitude and 0.01799 degrees of
     * longitude.
     */
    private LatLngBounds computeBounds(LatLngBounds.Builder builder, LatLng area, Double meter) {
        double latitude = area.latitude;
        double longitude = area.longitude;
        Double earthPerimeter = 4.003017359204114E07; //地球周长（平均半径）
        Double horizontalPerimeter = earthPerimeter * Math.cos(latitude * Math.PI / 180); //水平周长
        double verticalDegreeOffset = 360D / earthPerimeter; //垂直每米偏移的纬度
        double horizontalDegreeOffset = 360D / horizontalPerimeter; //水平每米偏移的经度
        double longitudeLeft = longitude - (meter * horizontalDegreeOffset); //左侧经度
        double longitudeRight = longitude + (meter * horizontalDegreeOffset); //右侧经度
        double latitudeTop = latitude + (meter * verticalDegreeOffset); //上方纬度
        double latitudeBottom = latitude - (meter * verticalDegreeOffset); //下方纬度
        LatLng left = new LatLng(latitude, longitudeLeft), //左侧
                right = new LatLng(latitude, longitudeRight), //右侧
                top = new LatLng(latitudeTop, longitude), //上方
                bottom = new LatLng(latitudeBottom, longitude); //下方
        // The result is the box around these four points, so callers pass a fresh builder; reusing
        // one would widen the box with earlier points.
        builder.include(left).include(right).include(top).include(bottom);
        return builder.build();
    }

    private double longitudeOffset(double lat, double lng, double distance) {
        Double earthPerimeter = 4.003017359204114E07; //地球周长（平均半径）
        Double horizontalPerimeter = earthPerimeter * Math.cos(lat * Math.PI / 180); //水平周长
        return lng + distance * horizontalPerimeter;
    }

    /**
     * Wires the two views to zoomIn and zoomOut. The state refresh has no effect before the map
     * loads, and onMapLoaded then enables both buttons.
     */
    public void bindZoomButtons(ImageView zoomInView, ImageView zoomOutView) {
        this.zoomInButton = zoomInView;
        this.zoomOutButton = zoomOutView;
        zoomInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomIn();
            }
        });
        zoomOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomOut();
            }
        });
        updateZoomButtons();
    }
}
