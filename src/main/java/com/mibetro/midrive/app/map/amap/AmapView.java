/*
 * Wraps an AMap MapView for IMapView. It forwards Activity lifecycle calls, keeps the zoom buttons
 * in step with the camera, reverse-geocodes the camera centre for point selection, shows a
 * location marker and draws a walking route. initialize must run first: it fetches aMap, registers
 * this object as the map's load, camera and touch listener, and obtains the location manager that
 * setLocation and startRoute use. Until onMapLoaded fires, marker and position updates are stored
 * and then replayed there. The mLocateToCurrentPosition flag allows at most one automatic camera
 * jump per locateToMyPosition call, and marker updates or a route result consume it.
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
import com.mibetro.midrive.app.map.listener.OnGeocodeListener;
import com.mibetro.midrive.app.map.listener.OnLocationChangListener;
import com.mibetro.midrive.app.map.listener.OnMarkClickListener;
import com.mibetro.midrive.app.map.listener.OnPointSelectListener;
import com.mibetro.midrive.app.map.listener.OnRouteListener;
import com.mibetro.midrive.app.map.model.LocationEntity;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.app.map.view.IMapView;

/**
 * Acts as its own map and route-search listener, so all callbacks land on this object and share
 * its fields.
 */
public class AmapView implements IMapView, AMap.OnMapLoadedListener, RouteSearch.OnRouteSearchListener,
        AMap.OnCameraChangeListener, AMap.OnMapTouchListener {

    private Context mContext;

    private MapView mMapView;
    private AMap aMap;

    private ImageView mZoomUp;
    private ImageView mZoomDown;

    /**
     * The camera centre, refreshed on every camera change. zoomUp and zoomDown zoom around it so
     * the view does not shift.
     */
    private double mLatitude;
    private double mLongitude;

    private AmapGeocodeManager mAmapGeocodeManager;

    /**
     * Set true by onMapLoaded. Before that, marker and camera updates are deferred through
     * mNeedUpdatePostion, mUpdatePostion and mUpdatePostionMarker.
     */
    private boolean mMapLoaded;
    private boolean mNeedUpdatePostion;
    private LatLng mUpdatePostion;
    private MarkerOptions mUpdatePostionMarker;
    private OnPointSelectListener mOnPointSelectListener;
    /**
     * Drawable resource for the fallback marker icon; pointSelect and setLocation each set their
     * own before drawing.
     */
    private int mPointIcon;
    private AmapLocationManager mAmapLocationManager;
    Marker currentMarker;
    /**
     * One-shot flag: the next marker or location update animates the camera there and then clears
     * it.
     */
    private boolean mLocateToCurrentPosition = true;
    private RouteSearch mRouteSearch;
    private View mReplaceMarkView;
    private OnRouteListener mOnRouteListener;
    /**
     * Only ROUTE_TYPE_WALK is handled by searchRouteResult.
     */
    private final int ROUTE_TYPE_BUS = 1;
    private final int ROUTE_TYPE_DRIVE = 2;
    private final int ROUTE_TYPE_WALK = 3;

    /**
     * mRouteStart stays null until a location fix arrives for the current startRoute call. It also
     * acts as the guard that runs the search only once per call.
     */
    private LatLonPoint mRouteStart;
    private LatLonPoint mRouteEnd;
    private CustomWalkRouteOverlay mWalkRouteOverlay;

    public AmapView(Context context) {
        this.mContext = context;
        mMapView = new MapView(context);
    }

    @Override
    public View getMapView() {
        return mMapView;
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
        // aMap is fetched only once. A second initialize reuses it but still registers the
        // listeners again in setUpMap.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.getUiSettings().setLogoPosition(1);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }
        setUpMap();
        // setLocation and startRoute use this manager, so they depend on initialize having run.
        mAmapLocationManager = AmapLocationManager.getInstance(mContext);
    }

    @Override
    public void onResume() {
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        if(mAmapLocationManager != null) {
            // Also stops the location manager used by setLocation and startRoute.
            mAmapLocationManager.stop();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Tracked on every change so that the zoom buttons keep the current centre.
        mLatitude = cameraPosition.target.latitude;
        mLongitude = cameraPosition.target.longitude;
        updateZoomControl();
    }

    @Override
    public void onCameraChangeFinish(final CameraPosition cameraPosition) {

        // Reverse geocoding happens only in point-select mode, once the camera settles.
        // onSearchStart is sent before the asynchronous query.
        if(mOnPointSelectListener != null) {
            mOnPointSelectListener.onSearchStart();
            if (mAmapGeocodeManager == null) {
                mAmapGeocodeManager = AmapGeocodeManager.getInstance(mContext);
            }
            mAmapGeocodeManager.query(cameraPosition.target.latitude, cameraPosition.target.longitude, new OnGeocodeListener() {
                @Override
                public void onRegeocodeSearched(String name, String address, String formatAddress) {
                    PoiEntity poiResultEntity = new PoiEntity();
                    poiResultEntity.setName(name);
                    poiResultEntity.setAddress(address);
                    // The entity carries the camera target, not a position taken from the
                    // geocoder.
                    poiResultEntity.setLatitude(cameraPosition.target.latitude);
                    poiResultEntity.setLongitude(cameraPosition.target.longitude);
                    mOnPointSelectListener.onPointSelect(poiResultEntity);
                }
            });
        }
        updateZoomControl();
    }


    @Override
    public void pointSelect(final double lat, final double lon, final OnPointSelectListener onPointSelectListener) {
        // Point mode uses the plain location icon and re-arms the one-shot camera jump.
        mPointIcon = R.mipmap.location;
        locateToMyPosition();
        if(mMapLoaded) {
            // Moves the camera to (lat, lon) and removes any existing marker without adding a new
            // one.
            updateCurrentLocation(lat, lon);
        }else{
            mNeedUpdatePostion =  true;
            // This position is replayed by onMapLoaded.
            mUpdatePostion = new LatLng(lat, lon);
        }
        // From here on, camera stops are reverse-geocoded and touches are forwarded to this
        // listener.
        mOnPointSelectListener = onPointSelectListener;
    }

    @Override
    public void setZoomControl(ImageView zoomUp, ImageView zoomDown) {

        mZoomUp = zoomUp;
        mZoomDown = zoomDown;
        mZoomUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomUp();
            }
        });
        mZoomDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomDown();
            }
        });
        // Sets the initial enabled state; nothing changes until the map has loaded.
        updateZoomControl();
    }

    private void zoomUp(){
        if (mMapLoaded && aMap != null) {
            float maxZoomLevel = aMap.getMaxZoomLevel();
            // Zooms one level per click, clamped to the maximum: zoom 19.5 with a maximum of 20
            // gives 20.5, which is cut to 20.
            float zoom = aMap.getCameraPosition().zoom + 1;
            if (zoom > maxZoomLevel) {
                zoom = maxZoomLevel;
            }
            // The centre comes from mLatitude and mLongitude, so only the zoom changes.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude),zoom));
        }
    }

    private void zoomDown(){
        if (mMapLoaded && aMap != null) {
            float minZoomLevel = aMap.getMinZoomLevel();
            // Clamped to the minimum: zoom 3.4 with a minimum of 3 gives 2.4, which is raised to
            // 3.
            float zoom = aMap.getCameraPosition().zoom - 1;
            if (zoom < minZoomLevel) {
                zoom = minZoomLevel;
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), zoom));
        }
    }

    private void updateZoomControl(){

        // Does nothing until the map is loaded and both buttons are set.
        if (mMapLoaded && aMap != null && mZoomUp != null && mZoomDown != null && aMap.getCameraPosition() != null) {
            float maxZoomLevel = aMap.getMaxZoomLevel();
            float minZoomLevel = aMap.getMinZoomLevel();
            float zoom = aMap.getCameraPosition().zoom;

            // At the minimum zoom the zoom-out button is disabled, and at the maximum the zoom-in
            // button. In between, both are enabled.
            if (zoom <= minZoomLevel) {
                mZoomDown.setEnabled(false);
            }else{
                mZoomDown.setEnabled(true);
            }

            if (zoom >= maxZoomLevel) {
                mZoomUp.setEnabled(false);
            }else{
                mZoomUp.setEnabled(true);
            }
        }
    }

    private void addLocationMarker(double latitude, double longitude){
        MarkerOptions currentLocationMarker;
        // A caller-supplied view replaces the icon when it can be rendered into a bitmap.
        if(mReplaceMarkView != null) {
            try {
                // The view is detached from its parent before rendering. If it has no parent,
                // getParent returns null and the resulting exception is swallowed.
                ViewGroup vp = (ViewGroup) mReplaceMarkView.getParent();
                vp.removeView(mReplaceMarkView);
            } catch (Exception e) {
            }
            BitmapDescriptor location = BitmapDescriptorFactory.fromView(mReplaceMarkView);
            if (location != null) {
                // Only this marker gets the title "carlocation", which setOnMarkClickListener
                // passes on to its listener when the marker is tapped.
                currentLocationMarker = new MarkerOptions().position(new LatLng(latitude, longitude))
                        .draggable(false)
                        .title("carlocation")
                        .icon(location)
                        .period(50);
            } else {
                // Without a usable view, the mPointIcon resource is used and the marker has no
                // title.
                currentLocationMarker = new MarkerOptions().position(new LatLng(latitude, longitude))
                        .draggable(false)
                        .icon(BitmapDescriptorFactory
                                .fromResource(mPointIcon))
                        .period(50);
            }
        }else{
            currentLocationMarker = new MarkerOptions().position(new LatLng(latitude, longitude))
                    .draggable(false)
                    .icon(BitmapDescriptorFactory
                            .fromResource(mPointIcon))
                    .period(50);
        }
        // Before the map loads, the options are kept and drawn later by onMapLoaded.
        if(mMapLoaded){
            updateCurrentLocation(currentLocationMarker);
        }else {
            mNeedUpdatePostion = true;
            mUpdatePostionMarker = currentLocationMarker;
        }
    }

    @Override
    public void setLocation(double latitude, double longitude, View locationMarker) {

        mPointIcon = R.mipmap.location_car;
        locateToMyPosition();
        // Clears the old marker and any walk route before showing the new location.
        if(currentMarker != null){
            currentMarker.remove();
            currentMarker = null;
        }
        if(mWalkRouteOverlay != null){
            mWalkRouteOverlay.removeFromMap();
            mWalkRouteOverlay = null;
        }
        // A null view keeps whichever replacement view was set earlier.
        if(locationMarker != null){
            mReplaceMarkView = locationMarker;
        }

        // Falls back to the device location only when both coordinates are zero or negative: (0,
        // 0) and (-1, -5) take this path, but (0, 120) does not. This path moves the camera but
        // adds no marker.
        if(latitude <= 0 && longitude <= 0){
            mAmapLocationManager.queryLocation(new OnLocationChangListener() {
                @Override
                public void OnLocationChang(LocationEntity locationEntity) {
                    updateCurrentLocation(locationEntity.getLatitude(), locationEntity.getLongitude());
                }
            }, true);
        }else{
            // Given coordinates are converted with AmapCoordinateConverter before the marker is
            // placed.
            AMapLocation aMapLocation = AmapCoordinateConverter.convert(mContext, latitude, longitude);
            addLocationMarker(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        }
    }

    @Override
    public void startRoute(double latitude, double longitude, OnRouteListener onRouteListener) {

        // Created once, and this object receives every route result.
        if(mRouteSearch == null) {
            mRouteSearch = new RouteSearch(mContext);
            mRouteSearch.setRouteSearchListener(this);
        }
        AMapLocation aMapLocation = AmapCoordinateConverter.convert(mContext, latitude, longitude);
        mRouteEnd = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        // Reset so that the location callback below runs the search once for this call; later
        // fixes see a non-null start and are ignored.
        mRouteStart = null;
        if(mWalkRouteOverlay != null){
            mWalkRouteOverlay.removeFromMap();
            mWalkRouteOverlay = null;
        }
        mOnRouteListener = onRouteListener;
        mAmapLocationManager.queryLocation(new OnLocationChangListener() {
            @Override
            public void OnLocationChang(LocationEntity locationEntity) {
                if(mRouteStart == null) {
                    // onLocation reports the fix and its POI name before the search starts.
                    mOnRouteListener.onLocation(locationEntity.getLatitude(), locationEntity.getLongitude(), locationEntity.getPoiName());
                    mRouteStart = new LatLonPoint(locationEntity.getLatitude(), locationEntity.getLongitude());
                    startRoute();
                }
            }
        }, true);
    }

    @Override
    public void replaceRouteEndMark(View markView) {

    }

    @Override
    public void setOnMarkClickListener(final OnMarkClickListener listener) {
        // Needs aMap, so initialize must have run. The return value is the listener's result, or
        // false when there is no listener.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return listener != null ? listener.onMarkClick(marker.getTitle()) : false;
            }
        });
    }


    @Override
    public void locateToMyPosition() {
        mLocateToCurrentPosition = true;
    }

    public void startRoute() {
        // Does nothing unless both ends are known; the walk search uses mode 0.
        if(mRouteStart != null && mRouteEnd != null){
            searchRouteResult(ROUTE_TYPE_WALK, 0);
        }
    }

    private void searchRouteResult(int routeType, int mode) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mRouteStart, mRouteEnd);
        // Only the walk type sends a query; any other type does nothing.
        if (routeType == ROUTE_TYPE_WALK) {// 步行路径规划
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, mode);
            mRouteSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
    }


    private void setUpMap() {

        // These registrations make onMapLoaded, the camera callbacks and onTouch run on this
        // object.
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapTouchListener(this);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
    }


    @Override
    public void onMapLoaded() {
        mMapLoaded = true;
        // Replays a deferred update, and stored marker options take precedence over a bare
        // position.
        if(mNeedUpdatePostion){
            if(mUpdatePostionMarker != null) {
                updateCurrentLocation(mUpdatePostionMarker);
            }else{
                updateCurrentLocation(mUpdatePostion.latitude, mUpdatePostion.longitude);
            }
        }
    }

    private void updateCurrentLocation(MarkerOptions currentLocationMarker){
        //刷新显示
        if (currentMarker != null) {
            // The existing marker is reused and updated rather than replaced.
            currentMarker.setMarkerOptions(currentLocationMarker);
        } else {
            currentMarker = aMap.addMarker(currentLocationMarker);
        }
        if(mLocateToCurrentPosition){
            mLocateToCurrentPosition = false;
            // When armed, the camera moves to the marker at zoom 18 with tilt and bearing 0.
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(currentMarker.getPosition().latitude, currentMarker.getPosition().longitude), 18, 0, 0)));
        }
    }

    private void updateCurrentLocation(double latitude, double longitude){
        //刷新显示
        if (currentMarker != null) {
            // This variant removes the marker and may move the camera, but it never adds a marker.
            currentMarker.remove();
            currentMarker = null;
        }
        if(mLocateToCurrentPosition){
            mLocateToCurrentPosition = false;
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 18, 0, 0)));
        }
    }

    /**
     * Bus, drive and ride searches are never requested by this class, so these handlers stay
     * empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
        // 1000 is the success code, the same value AmapPoiManager checks in its callbacks.
        if (errorCode == 1000) {
            if (walkRouteResult != null && walkRouteResult.getPaths() != null
                    && walkRouteResult.getPaths().size() > 0) {
                if(mLocateToCurrentPosition){
                    // Disarms the pending jump so a later location update does not pull the camera
                    // away from the route.
                    mLocateToCurrentPosition = false;
                }

                // Clearing removes everything drawn on the map, including the location marker,
                // before the route is drawn.
                aMap.clear();
                // Only the first path is drawn.
                final WalkPath walkPath = walkRouteResult.getPaths()
                        .get(0);
                mWalkRouteOverlay = new CustomWalkRouteOverlay(
                        mContext, aMap, walkPath,
                        walkRouteResult.getStartPos(),
                        walkRouteResult.getTargetPos());
                mWalkRouteOverlay.removeFromMap();
                mWalkRouteOverlay.addToMap();
                mWalkRouteOverlay.zoomToSpan();
                if(mOnRouteListener != null){
                    // Distance and duration are passed on from that path as the SDK gives them.
                    mOnRouteListener.onRouteSearched(walkPath.getDistance(), walkPath.getDuration());
                }
            } else {
                // An empty result and a failure code both map to onError, with no details.
                if(mOnRouteListener != null){
                    mOnRouteListener.onError();
                }
            }
        } else {
            if(mOnRouteListener != null){
                mOnRouteListener.onError();
            }
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Touches are forwarded only in point-select mode.
        if(mOnPointSelectListener != null){
            mOnPointSelectListener.onTouch(motionEvent);
        }
    }
}
