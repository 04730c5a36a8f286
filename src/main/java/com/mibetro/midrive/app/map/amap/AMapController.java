/*
 * Wraps an AMap MapView to show one location or car marker, drive a pair of zoom buttons, report
 * camera moves with reverse-geocoded details, and draw a walking route from the device location to
 * a target. The host must call onCreate first, because it obtains the AMap and the LocationHelper,
 * and then forward pause, resume, saveState and destroy. Markers requested before the map finishes
 * loading are kept in the pending fields and drawn by onMapLoaded. The firstFix flag is reset by
 * each show call, so only the first marker placed afterwards moves the camera to zoom 18.
 */
package com.mibetro.midrive.app.map.amap;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.CustomWalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.mibetro.midrive.app.map.R;
import com.mibetro.midrive.base.map.listener.FilterListener;
import com.mibetro.midrive.base.map.listener.MapEventListener;
import com.mibetro.midrive.base.map.listener.PoiDetailListener;
import com.mibetro.midrive.base.map.listener.PositionListener;
import com.mibetro.midrive.base.map.listener.RouteListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.map.model.PoiDetail;
import com.mibetro.midrive.base.map.model.PoiEntity;

/**
 * The map listeners are registered in bindMapListeners, while the route-search listener is
 * attached lazily in searchRouteTo.
 */
public class AMapController implements AMap.OnMapLoadedListener, RouteSearch.OnRouteSearchListener, AMap.OnCameraChangeListener, AMap.OnMapTouchListener {

    private Context context;

    private LocationHelper locationHelper;
    private RouteSearch routeSearch;
    private PoiSearcher geocoder;
    private RouteListener routeCallback;
    /**
     * Set only by onMapLoaded. It gates the zoom buttons and decides whether markers are drawn now
     * or stored as pending.
     */
    private boolean mapLoaded;
    /**
     * onMapLoaded uses pendingMarkerOptions when it is set and falls back to pendingLatLng
     * otherwise. So options stored by showMarkerAt win over a later showLocation made before load.
     */
    private boolean hasPendingLocation;
    private LatLng pendingLatLng;
    private MarkerOptions pendingMarkerOptions;
    /**
     * The last camera target, recorded by onCameraChange. zoomIn and zoomOut zoom around this
     * point.
     */
    private double centerLat;
    private double centerLng;
    /**
     * Set by showLocation and showCarMarker. Used as the marker icon, and as the fallback when no
     * car view bitmap is available.
     */
    private int carIconRes;
    /**
     * Replaced only when showCarMarker receives a non-null view, so a null argument keeps the
     * previous view.
     */
    private View carView;

    /**
     * fromPoint is null while a route search waits for the device location. Both points must be
     * set before routeIfReady starts a query.
     */
    private LatLonPoint fromPoint;
    private LatLonPoint toPoint;

    private MapView mapView;
    private AMap aMap;

    Marker carMarker; // 车图标

    /**
     * These are constant variables, which is why startRouteSearch can use them as switch case
     * labels.
     */
    private final int modeDrive = 1;
    private final int modeBus = 2;
    private final int modeWalk = 3;

    /**
     * True until a marker placement or a walk-route result consumes it.
     */
    private boolean firstFix = true;

    private UpdateListener hostCallback;

    private CustomWalkRouteOverlay walkRouteOverlay;

    private MapEventListener mapListener;

    private ImageView zoomInButton;
    private ImageView zoomOutButton;

    /**
     * Only the MapView is created here. The AMap itself is not available until onCreate, and the
     * context is registered as the host callback if it implements UpdateListener.
     */
    public AMapController(Context context) {
        this.context = context;
        this.mapView = new MapView(context);
        if (context instanceof UpdateListener) {
            setHostCallback((UpdateListener) context);
        }
    }

    public void setHostCallback(UpdateListener hostCallback) {
        this.hostCallback = hostCallback;
    }

    public View getMapView() {
        return mapView;
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);

        // The null check keeps the first AMap across repeated onCreate calls, but the listeners
        // are bound again each time.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setLogoPosition(1);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }

        bindMapListeners();

        // locationHelper is assigned only here, so the location paths in showCarMarker and
        // searchRouteTo need onCreate to have run.
        locationHelper = LocationHelper.getInstance(context);
    }

    private void bindMapListeners() {
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapTouchListener(this);
    }

    /**
     * Uses the plain location icon and re-arms firstFix, so the camera centres on this point. The
     * listener is stored after drawing and later receives camera-finish and touch events.
     */
    public void showLocation(double latitude, double longitude, MapEventListener listener) {
        carIconRes = R.mipmap.location;
        resetFirstFix();

        if (mapLoaded) {
            showCarAt(latitude, longitude);
        } else {
            this.hasPendingLocation = true;
            this.pendingLatLng = new LatLng(latitude, longitude);
        }
        this.mapListener = listener;
    }

    /**
     * Button states are refreshed here, but updateZoomButtons does nothing until the map has
     * loaded. After that, each camera change refreshes them.
     */
    public void bindZoomButtons(ImageView zoomIn, ImageView zoomOut) {
        this.zoomInButton = zoomIn;
        this.zoomOutButton = zoomOut;

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomIn();
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomOut();
            }
        });
        updateZoomButtons();
    }

    /**
     * Example: with min 3, max 20 and zoom 20, zoom-out stays enabled and zoom-in is disabled.
     */
    private void updateZoomButtons() {
        if (!mapLoaded || aMap == null || zoomInButton == null || zoomOutButton == null || aMap.getCameraPosition() == null) {
            return;
        }

        float maxZoom = aMap.getMaxZoomLevel();
        float minZoom = aMap.getMinZoomLevel();
        float zoom = aMap.getCameraPosition().zoom;
        if (zoom <= minZoom) {
            zoomOutButton.setEnabled(false);
        } else {
            zoomOutButton.setEnabled(true);
        }
        if (zoom >= maxZoom) {
            zoomInButton.setEnabled(false);
        } else {
            zoomInButton.setEnabled(true);
        }
    }

    private void zoomOut() {
        if (!mapLoaded || aMap == null) {
            return;
        }
        float minZoom = aMap.getMinZoomLevel();
        // Example: zoom 3.5 with min zoom 3 gives a target of 2.5, which is clamped to 3.
        float targetZoom = aMap.getCameraPosition().zoom - 1;
        if (targetZoom < minZoom) {
            targetZoom = minZoom;
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, centerLng), targetZoom));
    }

    private void zoomIn() {
        if (!mapLoaded || aMap == null) {
            return;
        }
        float maxZoom = aMap.getMaxZoomLevel();
        float targetZoom = aMap.getCameraPosition().zoom + 1;
        if (targetZoom > maxZoom) {
            targetZoom = maxZoom;
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, centerLng), targetZoom));
    }

    /**
     * Switches to the car icon, and removes the current marker and any walk route before placing
     * the new one.
     */
    public void showCarMarker(double lat, double lng, View carView) {
        double latitude = lat;
        double longitude = lng;
        carIconRes = R.mipmap.location_car;
        resetFirstFix();
        // 清理车点
        if (carMarker != null) {
            carMarker.remove();
            carMarker = null;
        }

        // 清理步行路线
        if (this.walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
            walkRouteOverlay = null;
        }

        if (carView != null) {
            this.carView = carView;
        }

        // Only when both coordinates are at most zero is the device location used instead. For
        // example, (0, 0) takes this path, but (-33, 151) is converted and drawn. The location
        // path draws through showCarAt with the resource icon, not the car view.
        if (latitude <= 0 && longitude <= 0) {
            locationHelper.startLocation(new PoiDetailListener() {
                @Override
                public void onPoiSelected(PoiDetail poi) {
                    showCarAt(poi.getLatitude(), poi.getLongitude());
                }
            }, true);
            return;
        }

        // The supplied coordinates are converted with AmapCoordinateConverter before drawing. The
        // result goes through showMarkerAt, which can defer drawing until load.
        AMapLocation location = AmapCoordinateConverter.convert(context, latitude, longitude);
        showMarkerAt(location.getLatitude(), location.getLongitude());
    }

    // 地图停止移动后，查询中心点信息并回调
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        if (this.mapListener != null) {
            this.mapListener.onClick();
            if (this.geocoder == null) {
                this.geocoder = PoiSearcher.getInstance(context);
            }
            this.geocoder.reverseGeocode(position.target.latitude, position.target.longitude, new PositionListener() {
                @Override
                public void onLocationChanged(MapOptions mapOptions) {
                    PoiEntity poi = new PoiEntity();
                    poi.setLatitude(position.target.latitude);
                    poi.setLongitude(position.target.longitude);
                    mapListener.onPoiClick(poi, mapOptions);
                }
            });
        }
        updateZoomButtons();
    }

    public void onViewDetached(View view) {
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
    }

    /*
     *  根据坐标点搜索路线
    */
    public void searchRouteTo(double latitude, double longitude, RouteListener callback) {
        if (this.routeSearch == null) {
            this.routeSearch = new RouteSearch(context);
            this.routeSearch.setRouteSearchListener(this);
        }
        AMapLocation location = AmapCoordinateConverter.convert(context, latitude, longitude);
        this.toPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
        this.fromPoint = null;

        if (this.walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
            walkRouteOverlay = null;
        }

        this.routeCallback = callback;

        this.locationHelper.startLocation(new PoiDetailListener() {
            @Override
            public void onPoiSelected(PoiDetail poiDetail) {
                // Only the first location after this search is used. Later callbacks are ignored
                // until another search clears fromPoint.
                if (fromPoint == null) {
                    routeCallback.onSuccess(poiDetail.getLatitude(), poiDetail.getLongitude(), poiDetail.getTag());
                    fromPoint = new LatLonPoint(poiDetail.getLatitude(), poiDetail.getLongitude());
                    routeIfReady();
                }

            }
        }, true);
    }

    /**
     * Mode 3 is modeWalk, and routeMode 0 is passed straight into the walk query.
     */
    public void routeIfReady() {
        if (fromPoint != null && toPoint != null) {
            startRouteSearch(3, 0);
        }
    }

    // 目前只支持步行路线
    private void startRouteSearch(int mode, int routeMode) {
        RouteSearch.FromAndTo ft = new RouteSearch.FromAndTo(fromPoint, toPoint);
        switch (mode) {
            case modeWalk: {
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(ft, routeMode);
                routeSearch.calculateWalkRouteAsyn(query);
                break;
            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

        // 1000 is the success code of the AMap search service. A different code, a null result or
        // an empty path list all go to onError.
        if (errorCode == 1000 && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
            // Clearing firstFix means a later showCarAt will not re-centre the camera until a show
            // call resets the flag.
            if (firstFix) {
                firstFix = false;
            }
            // This removes everything drawn on the map, the car marker included, before the first
            // path is drawn and the camera is fitted to the route.
            aMap.clear();// 清理地图上的所有覆盖物
            final WalkPath walkPath = result.getPaths().get(0);
            this.walkRouteOverlay = new CustomWalkRouteOverlay(this.context, this.aMap, walkPath,
                    result.getStartPos(), result.getTargetPos());
            walkRouteOverlay.removeFromMap();
            this.walkRouteOverlay.addToMap();
            this.walkRouteOverlay.zoomToSpan();
            if (this.routeCallback != null) {
                // Reports the distance and duration of the first path only.
                this.routeCallback.onProgress(walkPath.getDistance(), walkPath.getDuration());
            }
        } else {
            if (this.routeCallback != null) {
                this.routeCallback.onError();
            }
        }
    }

    public void saveState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Also stops location updates, which any pending searchRouteTo or showCarMarker location
     * request depends on.
     */
    public void destroy() {
        mapView.onDestroy();
        if (this.locationHelper != null) {
            this.locationHelper.stop();
        }
    }

    public void pause() {
        mapView.onPause();
    }

    public void resume() {
        mapView.onResume();
    }

    /**
     * Replays a marker requested before load. The host callback is notified every time the map
     * reports it has loaded.
     */
    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        if (hasPendingLocation) {
            if (pendingMarkerOptions != null) {
                addOrUpdateMarker(pendingMarkerOptions);
            } else {
                showCarAt(pendingLatLng.latitude, pendingLatLng.longitude);
            }
        }
        if (this.hostCallback != null) this.hostCallback.onUpdate();

    }

    /**
     * Keeps the centre used by the zoom buttons in step with every camera movement, not just the
     * final position.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        centerLat = cameraPosition.target.latitude;
        centerLng = cameraPosition.target.longitude;
        updateZoomButtons();
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        if (this.mapListener != null) {
            this.mapListener.onTouch(motionEvent);
        }
    }

    public void resetFirstFix() {
        this.firstFix = true;
    }

    /**
     * This replaces any existing car marker with one using the current resource icon and, on the
     * first fix only, centres the camera at zoom 18.
     */
    private void showCarAt(double latitude, double longitude) {
        if (carMarker != null) {
            carMarker.remove();
            carMarker = null;
        }
        // The anchor of 0.5 centres the icon on the point. The title is the string the marker
        // click listener receives.
        carMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(this.carIconRes))
                .title("carlocation")
                .period(50)
                .anchor(0.5f, 0.5f));
        if (firstFix) {
            firstFix = false;
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(
                            new LatLng(latitude, longitude),
                            18, 0.f, 0.f)));
        }
    }

    /**
     * Builds the marker options from the car view's bitmap if one is available, or otherwise from
     * carIconRes, and draws them now or stores them until the map loads.
     */
    private void showMarkerAt(double latitude, double longitude) {
        MarkerOptions options;
        if (this.carView != null) {
            // The view is detached from its parent before the bitmap is made. If it has no parent,
            // removeView is called on null and the exception is swallowed.
            try {
                ((ViewGroup) this.carView.getParent()).removeView(this.carView);
            } catch (Exception e) {

            }
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(this.carView);
            // When the view cannot be turned into a bitmap, the resource icon is used instead.
            if (bitmapDescriptor != null) {
                options = new MarkerOptions().position(new LatLng(latitude, longitude))
                        .draggable(false)
                        .title("carlocation")
                        .icon(bitmapDescriptor)
                        .period(50)
                        .anchor(0.5f, 0.5f);
            } else {
                options = new MarkerOptions().position(new LatLng(latitude, longitude))
                        .draggable(false)
                        .title("carlocation")
                        .icon(BitmapDescriptorFactory.fromResource(this.carIconRes))
                        .period(50)
                        .anchor(0.5f, 0.5f);
            }
        } else {
            options = new MarkerOptions().position(new LatLng(latitude, longitude))
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromResource(this.carIconRes))
                    .title("carlocation")
                    .period(50)
                    .anchor(0.5f, 0.5f);
        }

        if (mapLoaded) {
            AMapController.this.addOrUpdateMarker(options);
        } else {
            this.hasPendingLocation = true;
            this.pendingMarkerOptions = options;
        }
    }

    /**
     * Needs aMap, so onCreate must run first. The filter decides from the marker title, and its
     * boolean return value is handed back to AMap. With no filter, false is returned.
     */
    public void setMarkerClickListener(final FilterListener listener) {

        this.aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker clickMarker) {
                if (listener != null) {
                    return listener.accept(clickMarker.getTitle());
                }
                return false;
            }
        });
    }

    /**
     * Reuses the existing marker object when there is one, so only one car marker is kept. On the
     * first fix, the camera centres on the marker's position at zoom 18.
     */
    private void addOrUpdateMarker(MarkerOptions options) {
        if (carMarker != null) { // 已有车点则更新，否则新增
            carMarker.setMarkerOptions(options);
        } else {
            carMarker = aMap.addMarker(options);
        }

        if (firstFix) {
            firstFix = false;
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(
                            new LatLng(carMarker.getPosition().latitude, carMarker.getPosition().longitude),
                            18, 0.f, 0.f)));
        }
    }

}
