/*
 * Wraps an AMap MapView in a RelativeLayout and draws a car marker, the user's position and a
 * pulsing ring on it. The host has to forward onCreate, onResume, onPause, onSaveState and
 * onDestroy. onCreate gets the map, turns off the built-in controls and registers this view as the
 * map-loaded, location and camera listener. Car and pulse coordinates go through the application's
 * map manager before use, and latitude/longitude then follow the camera centre. A marker or
 * centring request made before the map has loaded is held in hasPendingMarker or followMyLocation
 * and replayed in onMapLoaded.
 */
package com.mibetro.electricscooter.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.listener.FilterListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;

/**
 * 定位
 */
public class ELSTMapView extends RelativeLayout implements AMap.OnMapLoadedListener, AMap.OnMyLocationChangeListener, AMap.OnCameraChangeListener {
    /**
     * Zoom level used by every centring move in this class: 17.
     */
    private float defaultZoom = 17f;
    private MapView mapView;
    private AMap aMap;
    private Marker marker;
    private View markerView;
    private ImageView zoomInView;
    private ImageView zoomOutView;
    /**
     * Set when centring is asked for before the map has loaded or before a position fix exists. It
     * is cleared as soon as the camera has moved to the fix.
     */
    private boolean followMyLocation;
    /**
     * The first marker placed after construction or after resetAutoCenter also centres the camera
     * once. Later markers leave the camera alone.
     */
    private boolean autoCenter = true;
    private boolean mapLoaded;
    private MyLocationStyle locationStyle;
    private AnimatorSet pulseAnimatorSet;
    /**
     * A car marker built before the map has loaded is kept here with its options and drawn in
     * onMapLoaded.
     */
    private boolean hasPendingMarker;
    private MarkerOptions pendingMarkerOptions;
    private Context context;

    public ELSTMapView(Context context) {
        super(context);
        this.context = context;
    }

    public ELSTMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ELSTMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after any inflated children, so it is drawn above them. onCreate and the other
        // lifecycle methods rely on mapView being set here.
        mapView = new MapView(getContext());
        LayoutParams mapViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mapView, mapViewLayoutParams);
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        // aMap is fetched only once. The listeners and the location style are set again on every
        // onCreate call.
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setLogoPosition(0);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setScaleControlsEnabled(false);
        }
        registerMapListeners();
    }

    private void registerMapListeners() {
        aMap.setOnMapLoadedListener(ELSTMapView.this);
        aMap.setOnMyLocationChangeListener(ELSTMapView.this);
        aMap.setOnCameraChangeListener(ELSTMapView.this);
        // The style ends by enabling the my-location layer, which is what makes onMyLocationChange
        // start firing.
        setupLocationStyle();
    }


    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onSaveState(Bundle bundle) {
        mapView.onSaveInstanceState(bundle);
    }

    public void onDestroy() {
        stopPulse();
        // The location layer is switched off before the MapView is destroyed, so no more position
        // updates arrive.
        aMap.setMyLocationEnabled(false);
        mapView.onDestroy();
    }

    /**
     * Moves the camera now if the map has loaded and a fix is known. Otherwise followMyLocation
     * stays true, and onMyLocationChange or onMapLoaded performs the move later. Only coordinates
     * above zero count as a fix, since both start at 0.
     */
    public void centerOnMyLocation() {
        followMyLocation = true;
        if (mapLoaded && myLatitude > 0 && myLongitude > 0) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude), defaultZoom));
            followMyLocation = false;
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Logs the new fix next to the current camera centre.
        AppLog.logDebug("onMyLocationChange", " - " + (location != null ? location.getLatitude() + "  " + location.getLongitude() : " ") + " --- " + latitude + "  " + longitude);
        if (location != null) {
            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();
            // For example, centring asked before any fix leaves followMyLocation true. The first
            // fix, such as 31.2, 121.4 on a loaded map, animates the camera there at zoom 17 and
            // clears the flag, so later fixes no longer move the camera.
            if (followMyLocation && myLongitude > 0 && myLatitude > 0 && mapLoaded) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude), defaultZoom));
                followMyLocation = false;
            }
        }
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        // Draws the queued car marker. addOrUpdateMarker may also centre the camera if autoCenter
        // is still set.
        if (hasPendingMarker && pendingMarkerOptions != null) {
            addOrUpdateMarker(pendingMarkerOptions);
        }
        if (followMyLocation && myLatitude > 0 && myLongitude > 0) {
            AppLog.logDebug(TAG, "onMapLoaded my location  " + myLatitude + " " + myLongitude);
            // Jumps straight to the fix without animation. This runs only if no earlier callback
            // already handled followMyLocation.
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(myLatitude, myLongitude), defaultZoom, 0, 0)));
            followMyLocation = false;
        }
    }

    /**
     * Both views are required. Their enabled state is synced now and again after every camera
     * change.
     */
    public void setZoomButtons(ImageView zoomInView, ImageView zoomOutView) {
        this.zoomInView = zoomInView;
        this.zoomOutView = zoomOutView;
        this.zoomInView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomIn();
            }
        });
        this.zoomOutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomOut();
            }
        });
        updateZoomButtons();
    }

    private void setupLocationStyle() {
        locationStyle = new MyLocationStyle();
        locationStyle.myLocationType(5);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.ic_my_location);
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(imageView));
        // A colour value of 0 is fully transparent, so the accuracy circle is not drawn. Only the
        // icon shows, and the anchor centres it on the position.
        locationStyle.radiusFillColor(0);
        locationStyle.strokeColor(0);
        locationStyle.anchor(0.5f, 0.5f);
        locationStyle.interval(10000);
        locationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(locationStyle);
        aMap.setMyLocationEnabled(true);
    }

    private void updateZoomButtons() {
        // Does nothing until the map has loaded and both zoom buttons have been supplied.
        if (mapLoaded && aMap != null && zoomInView != null && zoomOutView != null && aMap.getCameraPosition() != null) {
            float maxZoom = aMap.getMaxZoomLevel();
            float minZoom = aMap.getMinZoomLevel();
            float cameraZoom = aMap.getCameraPosition().zoom;
            // For example, with a minimum of 3 and the camera at 3, zoom-out is disabled. At 3.5
            // it stays enabled.
            if (cameraZoom <= minZoom) {
                zoomOutView.setEnabled(false);
            } else {
                zoomOutView.setEnabled(true);
            }
            if (cameraZoom >= maxZoom) {
                zoomInView.setEnabled(false);
            } else {
                zoomInView.setEnabled(true);
            }
        }
    }

    /**
     * Zooms out one level, clamped to the minimum, and keeps the camera centre recorded by
     * onCameraChange. For example, zoom 3.5 with a minimum of 3 gives 2.5, which is raised to 3.
     */
    private void zoomOut() {
        if (mapLoaded && aMap != null) {
            float minZoom = aMap.getMinZoomLevel();
            float zoom = aMap.getCameraPosition().zoom - 1;
            if (zoom < minZoom) {
                zoom = minZoom;
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        }
    }

    /**
     * Zooms in one level, clamped to the map's maximum, around the current camera centre.
     */
    private void zoomIn() {
        if (mapLoaded && aMap != null) {
            float maxZoom = aMap.getMaxZoomLevel();
            float zoom = aMap.getCameraPosition().zoom + 1;
            if (zoom > maxZoom) {
                zoom = maxZoom;
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The camera centre overwrites the same fields that setCarLocation writes. Whichever ran
        // last decides the centre used by zooming and by auto-centring.
        latitude = cameraPosition.target.latitude;
        longitude = cameraPosition.target.longitude;
        updateZoomButtons();
    }

    /**
     * Updates an existing marker in place or adds a new one. With autoCenter set, it centres once
     * on the stored latitude/longitude. That is the car position just converted, unless a camera
     * change has replaced it since.
     */
    private void addOrUpdateMarker(MarkerOptions markerOptions) {
        if (marker != null) {
            marker.setMarkerOptions(markerOptions);
        } else {
            marker = aMap.addMarker(markerOptions);
        }
        if (autoCenter) {
            autoCenter = false;
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), defaultZoom, 0, 0)));
        }
    }

    /**
     * Needs aMap, so it must be called after onCreate. The listener receives the marker title
     * ("carlocation" for the car). Its result tells the map whether the click was consumed, and
     * with no listener the click is not consumed.
     */
    public void setOnMarkClickListener(FilterListener listener) {
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (null != listener) {
                    return listener.accept(marker.getTitle());
                }
                return false;
            }
        });
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        updateZoomButtons();
    }

    private double latitude;
    private double longitude;
    private double myLatitude = 0;
    private double myLongitude = 0;

    /**
     * Any existing marker is removed first, so the car is always drawn as a new marker. A null
     * markerView reuses the view from an earlier call.
     */
    public void setCarLocation(double latitude, double longitude, View markerView) {
        if (null != marker) {
            marker.remove();
            marker = null;
        }
        if (null != markerView) {
            this.markerView = markerView;
        }
        // Coordinates of 0,0 only clear the marker. Valid ones go through
        // the host map manager before being stored or drawn.
        if (latitude != 0 || longitude != 0) {
            // Coordinates are converted to the map's system, then stored as the current centre
            // before the marker is drawn.
            Location location = BaseApplication.from(this.context).getMapManager().fromGpsToAmap(this.context, latitude, longitude);
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            addCarMarker(this.latitude, this.longitude);
        }
    }


    private void addCarMarker(double latitude, double longitude) {
        if (markerView != null) {
            // The view is detached from any parent before being rendered to a bitmap. A view with
            // no parent throws here, and the exception is caught and ignored.
            try {
                ((ViewGroup) markerView.getParent()).removeView(markerView);
            } catch (Exception e) {

            }
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
            if (bitmapDescriptor != null) {
                // The title is what setOnMarkClickListener passes to its listener.
                MarkerOptions markerOptions = (new MarkerOptions()).position(new LatLng(latitude, longitude)).draggable(false)
                        .title("carlocation").icon(bitmapDescriptor).period(50).infoWindowEnable(false);
                // Before the map has loaded, only the latest options are kept and drawn later.
                if (mapLoaded) {
                    addOrUpdateMarker(markerOptions);
                } else {
                    hasPendingMarker = true;
                    pendingMarkerOptions = markerOptions;
                }
            }
        }
    }

    /**
     * Draws the user's position with the given view and centres on it once a fix is known.
     */
    public void setMyLocation(View myLocationView) {
        // Reuses the style built in onCreate, so onCreate must run first. Only the icon changes.
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(myLocationView));
        aMap.setMyLocationStyle(locationStyle);
        centerOnMyLocation();
    }

    /**
     * No car position: the car marker goes and only the user's position stays.
     */
    public void setOnlyMyLocation(View myLocationView) {
        // removeMarker keeps the reference, so it is cleared here. Clearing the pending marker
        // stops onMapLoaded from drawing the car afterwards.
        removeMarker();
        marker = null;
        hasPendingMarker = false;
        pendingMarkerOptions = null;
        setMyLocation(myLocationView);
    }

    /**
     * With true, a touch on the map keeps the scrolling parents from taking the gesture.
     */
    public void setDispatchTouchEvent(boolean keepTouch) {
        this.keepTouch = keepTouch;
    }

    private boolean keepTouch;

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        // Asked only at the start of a gesture. Ancestors then cannot intercept the rest of that
        // gesture, so map panning inside a scrolling parent keeps working.
        if (keepTouch && ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes the marker off the map but keeps the field. setCarLocation and setOnlyMyLocation
     * handle that reference themselves.
     */
    public void removeMarker() {
        if (null != marker) {
            marker.remove();
        }
    }

    public void resetAutoCenter() {
        this.autoCenter = true;
    }

    /**
     * One ring of the pulse. It is hidden until its animator starts and removed from the map when
     * that animator ends or is cancelled.
     */
    class PulseCircle {
        double baseRadius;
        Circle circle;
        float strokeWidth;
        double radiusRange;
        int strokeAlpha = 250;

        PulseCircle(double latitude, double longitude) {
            // The ring grows from zero to 30 dp converted to pixels, with a 2 dp stroke.
            baseRadius = DensityUtils.dpToPx(getResources(), 0);
            strokeWidth = DensityUtils.dpToPx(getResources(), 2);
            radiusRange = DensityUtils.dpToPx(getResources(), 30);

            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(latitude, longitude));
            circleOptions.radius(baseRadius);
            circleOptions.fillColor(getResources().getColor(R.color.transparent));
            circleOptions.strokeWidth(strokeWidth);
            circleOptions.strokeColor(Color.argb(strokeAlpha, 0xEF, 0x27, 0x27));
            circleOptions.zIndex(1f);
            circleOptions.visible(false);
            circle = aMap.addCircle(circleOptions);
        }

        ValueAnimator createPulseAnimator() {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int fraction = (int) animation.getAnimatedValue();
                    // The animated value runs 0 to 100 and fades the stroke as the ring grows. For
                    // example, at 50 the alpha is 250*50/100 = 125 and the radius is baseRadius
                    // plus half of radiusRange.
                    circle.setStrokeColor(Color.argb(strokeAlpha * (100 - fraction) / 100, 0xEF, 0x27, 0x27));
                    double radius = baseRadius + radiusRange * fraction / 100;
                    circle.setRadius(radius);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    circle.setVisible(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End and cancel can both arrive, so the circle is removed only once and the
                    // field is nulled.
                    if (null != circle) {
                        circle.remove();
                        circle = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (null != circle) {
                        circle.remove();
                        circle = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Repeats without limit. The end listener, and with it the removal of the circle, runs
            // only when the set is ended or cancelled.
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setDuration(2100);
            return valueAnimator;
        }

        Circle getCircle() {
            return circle;
        }
    }

    public void startPulse(double latitude, double longitude) {
        // Ending the running set removes its three circles through their end listeners before new
        // ones are added.
        if (null != pulseAnimatorSet && pulseAnimatorSet.isRunning()) {
            pulseAnimatorSet.end();
        }

        Location location = BaseApplication.from(context).getMapManager().fromGpsToAmap(context, latitude, longitude);
        PulseCircle pulseCircle1 = new PulseCircle(location.getLatitude(), location.getLongitude());
        ValueAnimator animator1 = pulseCircle1.createPulseAnimator();
        PulseCircle pulseCircle2 = new PulseCircle(location.getLatitude(), location.getLongitude());
        ValueAnimator animator2 = pulseCircle2.createPulseAnimator();
        PulseCircle pulseCircle3 = new PulseCircle(location.getLatitude(), location.getLongitude());
        ValueAnimator animator3 = pulseCircle3.createPulseAnimator();
        long duration = animator1.getDuration();
        // The rings start 700 ms and 1400 ms after the first one (2100/3 and 2100*2/3), so they
        // stay evenly spaced.
        animator2.setStartDelay(duration / 3);
        animator3.setStartDelay(duration * 2 / 3);
        pulseAnimatorSet = new AnimatorSet();
        pulseAnimatorSet.play(animator1);
        pulseAnimatorSet.play(animator2);
        pulseAnimatorSet.play(animator3);
        pulseAnimatorSet.start();
    }

    private static final String TAG = ELSTMapView.class.getSimpleName();

    /**
     * Acts only while the set is running. The end call removes the circles, and the field is
     * cleared so the next startPulse builds a new set.
     */
    public void stopPulse() {
        if (null != pulseAnimatorSet && pulseAnimatorSet.isRunning()) {
            pulseAnimatorSet.end();
            pulseAnimatorSet = null;
        }
    }

}
