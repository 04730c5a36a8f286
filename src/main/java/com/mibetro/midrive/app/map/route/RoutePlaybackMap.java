/*
 * Wraps a Baidu TextureMapView that draws a two-ended route, recorded wheel tracks and a timed
 * replay of a track with a moving dot and distance flags. The host forwards lifecycle calls:
 * initMap first, then resume, pause, save and destroyMap. Camera moves or route overlays requested
 * before the map reports loaded are held in flags and replayed by onMapLoaded. A replay runs in
 * order: drawTrack sets the coordinate type, fitTrack converts, stores and frames the points, and
 * showPlaybackRoute places the flags and a hidden dot. drawPlaybackPath then starts a Timer whose
 * ticks post messages to WheelPlaybackHandler, which moves the dot on the handler's thread. A user
 * gesture on the map hides the controls through ControlListener; three seconds after it ends, they
 * are shown again and the camera re-frames the track.
 */
package com.mibetro.midrive.app.map.route;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.mibetro.midrive.app.map.R;
import com.mibetro.midrive.app.map.smooth.WheelPathSmoother;
import com.mibetro.midrive.base.map.listener.ControlListener;
import com.mibetro.midrive.base.map.listener.MapStateListener;
import com.mibetro.midrive.base.map.listener.SnapshotListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RoutePlaybackMap implements BaiduMap.OnMapLoadedCallback {

    /**
     * Message codes for WheelPlaybackHandler: MSG_START once per run, MSG_STEP on each timer tick,
     * MSG_END after the last point, and MSG_RESUME_DELAY three seconds after a user gesture
     * settles.
     */
    public static final int MSG_START = 16;
    private static final int MSG_RESUME_DELAY = 19;
    public static final int MSG_END = 18;
    private static final String TAG = "RoutePlaybackMap";
    public static final int MSG_STEP = 17;
    private TextureMapView mapView;
    private BaiduMap baiduMap;
    private List<OverlayOptions> overlayOptions = new ArrayList<>();
    private UpdateListener mapHost;
    private Context context;
    /**
     * Set once onMapLoaded runs; until then setTarget and drawRoute only raise pendingLocate or
     * pendingOverlays.
     */
    private boolean mapLoaded;
    /**
     * Camera update framing the current route or track; drawOverlays and MSG_RESUME_DELAY animate
     * back to it.
     */
    private MapStatusUpdate fitBoundsUpdate;
    private boolean pendingLocate;
    private boolean pendingOverlays;
    private double latitude;
    private double longitude;
    private float rotation;
    /**
     * Track converted to map coordinates by fitTrack, filled only on its first call, and read by
     * showPlaybackRoute and addDistanceMarkers.
     */
    private List<WheelPathPoint> trackPoints = new ArrayList<>();
    /**
     * Created in the constructor with no looper argument, so its messages are handled on the
     * thread that built this object.
     */
    private Handler handler = new WheelPlaybackHandler();
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Kilometres between distance flags, chosen by updateDistanceStep.
     */
    private int distanceStep = 1;
    private List<Marker> markers = new ArrayList<>();
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    private ControlListener statusListener;
    /**
     * Reason given when the last camera change started; onMapStatusChangeFinish reads it to tell
     * user gestures from animations started in code.
     */
    private int mapStatusReason;
    private ArrayMap<String, Marker> namedMarkers = new ArrayMap<>();
    private Marker playbackMarker;
    /**
     * pathData and pathPoints are parallel lists, index for index, built by drawPlaybackPath and
     * walked by MSG_STEP through playIndex.
     */
    private List<WheelPathPoint> pathData;
    private List<LatLng> pathPoints;
    private int playIndex = 0;
    /**
     * Milliseconds between timer ticks, set by drawPlaybackPath.
     */
    private long playInterval = 1;
    private MapStateListener playbackCallback;
    /**
     * Last mode passed to setMapMode; starts at 1 to match the normal map type set in initMap.
     */
    int mapType = 1;
    boolean markersVisible = false;
    private String coordType;

    /**
     * A context that implements UpdateListener becomes mapHost and is told once the map has
     * loaded.
     */
    public RoutePlaybackMap(Context context) {
        this.context = context;
        mapView = new TextureMapView(context);
        if (context instanceof UpdateListener) {
            setMapHost((UpdateListener) context);
        }
        if (!trackPoints.isEmpty()) {
            trackPoints.clear();
        }
    }


    /**
     * Replays a camera move or overlay set requested before loading, notifies the host, then
     * starts watching camera changes.
     */
    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        if (pendingLocate) {
            moveToTarget();
        }

        if (pendingOverlays && overlayOptions != null) {
            drawOverlays();
        }
        if (mapHost != null) {
            mapHost.onUpdate();
        }
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Only a change that was not started by code schedules the controls to reappear,
                // three seconds after it settles.
                if (mapStatusReason != BaiduMap.OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION) {
                    if (statusListener != null) {
                        handler.sendEmptyMessageDelayed(MSG_RESUME_DELAY, 3000);
                    }
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
                // Kept so the finish callback, which gets no reason, can tell how this change
                // began.
                mapStatusReason = reason;
                if (reason != BaiduMap.OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION) {
                    if (statusListener != null) {
                        statusListener.onHide();
                        // removeCallbacksAndMessages(null) drops every queued message, not only
                        // the resume one, so each new gesture restarts the three-second wait.
                        if (handler.hasMessages(MSG_RESUME_DELAY)) {
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces earlier distance flags with new ones, each labelled with a multiple of distanceStep
     * and added fully transparent until setMapMode shows them.
     */
    private void addDistanceMarkers() {
        if (!markers.isEmpty()) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
        // 按指定间隔的公里数添加里程标记点
        int perKm = 1;
        for (int i = 0; i < trackPoints.size(); i++) {
            WheelPathPoint point = trackPoints.get(i);
            // Whole kilometres covered at this point; for example, 5,200 m gives 5.
            double km = Math.floor(point.getDistance() / 1000.0);
            if (km % distanceStep == 0 || km % distanceStep > 0 && km % distanceStep < distanceStep) {
                // 公里数达到下一个间隔刻度时才显示
                if (km / distanceStep >= perKm) {
                    // perKm counts the next flag due. With distanceStep 5, a point at 4 km gives
                    // 0.8 and is skipped, while one at 5 km gives 1 and gets flag "5"; the next
                    // flag then needs 10 km. Only one flag is added per point, so a jump from 4 to
                    // 11 km puts flag "5" at 11 km and flag "10" on the following point.
                    BitmapDescriptor flag = BitmapDescriptorFactory.fromView(
                            createMarkerView(context, String.valueOf(distanceStep * perKm), 20, 20));
                    Marker marker = addPointMarker(point, flag, 0f, true);
                    markers.add(marker);
                    perKm++;
                }
            }

        }
    }

    private void registerMapLoaded() {
        baiduMap.setOnMapLoadedCallback(this);
    }

    public View getView() {
        return mapView;
    }

    public void saveMapState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Must run before any call that uses baiduMap. The view is created on every call, but the map
     * settings are applied only the first time.
     */
    public void initMap(Bundle savedInstanceState) {
        mapView.onCreate(context, savedInstanceState);
        if (null == baiduMap) {
            mapView.setLogoPosition(LogoPosition.logoPostionleftBottom);
            mapView.showScaleControl(false);
            mapView.showZoomControls(false);
            baiduMap = mapView.getMap();
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            UiSettings uiSettings = baiduMap.getUiSettings();
            uiSettings.setCompassEnabled(false);
            uiSettings.setOverlookingGesturesEnabled(false);
        }
        registerMapLoaded();
    }


    /**
     * Stops the timer before clearing queued messages, so no further tick posts a step after the
     * queue is emptied; then removes overlays and destroys the view.
     */
    public void destroyMap() {
        stopPlayback();
        handler.removeCallbacksAndMessages(null);
        baiduMap.clear();
        mapView.onDestroy();
        trackPoints.clear();
        namedMarkers.clear();
    }

    public void resumeMap() {
        mapView.onResume();
    }

    public void pauseMap() {
        mapView.onPause();
    }

    /**
     * Rounds to the nearest pixel with the system density: 20 dp at density 3 gives 60.5, which
     * truncates to 60.
     */
    private static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Rise over run in degrees of latitude per degree of longitude; Double.MAX_VALUE stands for a
     * north-south segment, where the division would be by zero.
     */
    public static double slope(LatLng p1, LatLng p2) {
        return (p1.longitude == p2.longitude) ? Double.MAX_VALUE : (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude);
    }

    /**
     * North-south segments give 0 or 180. Otherwise atan of the slope is shifted by 180 when the
     * segment heads west with a latitude change, and then by -90. One unit north and one east
     * gives 45 + 0 - 90 = -45; one south and one west gives 45 + 180 - 90 = 135.
     */
    public static double bearing(LatLng p1, LatLng p2) {
        double slope = slope(p1, p2);
        if (slope == Double.MAX_VALUE) {
            return p2.latitude > p1.latitude ? 0 : 180;
        }
        float k = (p2.latitude - p1.latitude) * slope < 0.0 ? 180f : 0f;
        return Math.atan(slope) / Math.PI * 180.0 + (double) k - 90.0;
    }

    /**
     * Same as the full form, with the end markers anchored at half height.
     */
    public void drawRoute(View sourceIcon, View destIcon, List<Pair<Double, Double>> points, List<Integer> colors, int lineWidth,
                          int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, String coordType) {
        drawRoute(sourceIcon, destIcon, points, colors, lineWidth, paddingLeft, paddingTop, paddingRight, paddingBottom, coordType, 0.5f);
    }

    /**
     * Replaces everything on the map with start and end markers at the first and last points and a
     * multi-coloured line through all points, then frames the route within the given pixel
     * paddings. Needs at least one point, since ret.get(0) is read unconditionally.
     */
    public void drawRoute(View sourceIcon, View destIcon, List<Pair<Double, Double>> points, List<Integer> colors, int lineWidth,
                          int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, String coordType, float anchorY) {
        overlayOptions.clear();
        baiduMap.clear();
        List<LatLng> ret = new ArrayList<>();
        for (Pair<Double, Double> p : points) {
            LatLng latLng = new LatLng(p.first, p.second);
            // Only the exact "GAODE_LEIYIN" type is converted; any other value keeps the
            // coordinates as given.
            if (!TextUtils.isEmpty(coordType) && coordType.equals("GAODE_LEIYIN")) {
                LatLng srcLatLng = latLng;
                // 将高德坐标转成百度坐标
                CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON);
                converter.coord(srcLatLng);
                // 执行转换操作
                latLng = converter.convert();
            }
            ret.add(latLng);
        }

        BitmapDescriptor startMarker = BitmapDescriptorFactory.fromView(sourceIcon);
        MarkerOptions startMarkerOptions = new MarkerOptions()
                .position(ret.get(0))
                .period(50)
                .icon(startMarker)
                .zIndex(2)
                .anchor(0.5f, anchorY)
                .clickable(false)
                .draggable(false);
        BitmapDescriptor endMarker = BitmapDescriptorFactory.fromView(destIcon);
        MarkerOptions endMarkerOptions = new MarkerOptions()
                .position(ret.get(ret.size() - 1))
                .period(50)
                .icon(endMarker)
                .zIndex(2)
                .anchor(0.5f, anchorY)
                .clickable(false)
                .draggable(false);
        // colorsValues paints the segments from the colors list; zIndex 1 keeps the line under the
        // markers at 2.
        PolylineOptions routeOption = new PolylineOptions().width(lineWidth).colorsValues(colors).points(ret).zIndex(1).clickable(false);
        overlayOptions.add(startMarkerOptions);
        overlayOptions.add(endMarkerOptions);
        overlayOptions.add(routeOption);

        // The bounds include every point, so the whole route fits inside the paddings.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng pos : ret) {
            builder.include(pos);
        }
        fitBoundsUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(), paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Before loading, the options and bounds stay stored and onMapLoaded draws them.
        if (mapLoaded) {
            drawOverlays();
        } else {
            pendingOverlays = true;
        }

        // After the bounds fit is issued, a second animation targets the lower of the two end
        // latitudes and the mean end longitude, one zoom level out from the current zoom.
        LatLng start = ret.get(0);
        LatLng end = ret.get(ret.size() - 1);
        double centerLat = Math.min(start.latitude, end.latitude);
        double centerLng = (start.longitude + end.longitude) / 2;
        LatLng pos = new LatLng(centerLat, centerLng);
        float zoom = baiduMap.getMapStatus().zoom;
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(pos, zoom - 1));
    }

    /**
     * Uses the stored target and rotation at zoom 16 with no tilt; the two-argument setTarget
     * leaves rotation at its last value, which is 0 at first.
     */
    private void moveToTarget() {
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder()
                        .target(new LatLng(latitude, longitude))
                        .zoom(16)
                        .overlook(0)
                        .rotate(rotation)
                        .build()));
    }

    /**
     * Before loading, only the coordinates are kept and onMapLoaded performs the move.
     */
    public void setTarget(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        if (mapLoaded) {
            moveToTarget();
        } else {
            pendingLocate = true;
        }
    }

    public void setTarget(double latitude, double longitude, float rotation) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.rotation = rotation;
        if (mapLoaded) {
            moveToTarget();
        } else {
            pendingLocate = true;
        }
    }

    /**
     * Not gated on mapLoaded, unlike setTarget.
     */
    public void setRotation(float rotation) {
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().rotate(rotation).build()));
    }

    /**
     * The result is cast to Marker, so options that build any other overlay type throw
     * ClassCastException.
     */
    public Marker addOverlay(OverlayOptions overlayOptions) {
        return (Marker) baiduMap.addOverlay(overlayOptions);
    }

    /**
     * A repeated name replaces the map entry, while the earlier marker stays on the map.
     */
    public Marker addNamedOverlay(String name, OverlayOptions overlayOptions) {
        Marker overlay = (Marker) baiduMap.addOverlay(overlayOptions);
        namedMarkers.put(name, overlay);
        return overlay;
    }

    public Marker getNamedOverlay(String name) {
        return namedMarkers.get(name);
    }

    /**
     * Draws the stored route options and, when bounds exist, animates to them.
     */
    private void drawOverlays() {
        baiduMap.addOverlays(overlayOptions);
        if (fitBoundsUpdate != null) {
            baiduMap.animateMapStatus(fitBoundsUpdate);
        }
    }

    /**
     * The bitmap arrives through the library callback; with a null listener it is discarded.
     */
    public void takeSnapshot(SnapshotListener listener) {
        baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                if (listener != null) {
                    listener.onSnapshotReady(bitmap);
                }
            }
        });
    }


    private void setMapHost(UpdateListener mapHost) {
        this.mapHost = mapHost;
    }


    /**
     * Stores coordType for later fitTrack and drawPlaybackPath calls, so it has to be called
     * first. GPS tracks of three or more points are smoothed, each point is converted to map
     * coordinates, and a 10-px line is added without clearing other overlays.
     */
    public void drawTrack(List<WheelPathPoint> trackPoints, boolean dottedLine, int color, @NonNull String coordType) {
        this.coordType = coordType;
        if ("gps".equals(coordType) && trackPoints.size() > 2) {
            trackPoints = WheelPathSmoother.smooth(trackPoints);
        }
        if (trackPoints.size() <= 0) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < trackPoints.size(); i++) {
            WheelPathPoint wheelPathPoint = trackPoints.get(i);
            LatLng latLng = new LatLng(wheelPathPoint.getWgLat(), wheelPathPoint.getWgLon());
            LatLng desLatLng = convertCoord(coordType, latLng);
            points.add(desLatLng);
        }
        PolylineOptions widthColorPathOption = new PolylineOptions()
                .width(10)
                .clickable(false)
                .dottedLine(dottedLine)
                .points(points)
                .color(color);
        baiduMap.addOverlay(widthColorPathOption);
    }

    /**
     * Converts and stores the track and widens the bounds only while this.trackPoints is empty, so
     * later calls reuse the first track's bounds. The framing pads 50 dp at the sides, 105 dp on
     * top and 300 dp below.
     */
    public void fitTrack(List<WheelPathPoint> trackPoints) {
        if (this.trackPoints.isEmpty()) {
            if ("gps".equals(coordType) && trackPoints.size() > 2) {
                trackPoints = WheelPathSmoother.smooth(trackPoints);
            }
            for (int i = 0; i < trackPoints.size(); i++) {
                WheelPathPoint wheelPathPoint = trackPoints.get(i);
                LatLng latLng = new LatLng(wheelPathPoint.getWgLat(), wheelPathPoint.getWgLon());
                LatLng desLatLng = convertCoord(coordType, latLng);
                boundsBuilder.include(desLatLng);
                // Keeps distance, speed and timestamp. The stored point's WgLat and WgLon now hold
                // map coordinates, which addPointMarker uses directly.
                WheelPathPoint convertedPoint = new WheelPathPoint.Builder(desLatLng.latitude, desLatLng.longitude)
                        .withDistance(wheelPathPoint.getDistance())
                        .withSpeed(wheelPathPoint.getSpeed())
                        .withTimestamp(wheelPathPoint.getTimestamp()).build();
                this.trackPoints.add(convertedPoint);
            }
        }
        int leftPadding = (int) DensityUtils.dpToPx(context.getResources(), 50f);
        int rightPadding = (int) DensityUtils.dpToPx(context.getResources(), 50f);
        int topPadding = (int) DensityUtils.dpToPx(context.getResources(), 105f);
        int bottomPadding = (int) DensityUtils.dpToPx(context.getResources(), 300f);
        fitBoundsUpdate = MapStatusUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                leftPadding, topPadding, rightPadding, bottomPadding);
        baiduMap.animateMapStatus(fitBoundsUpdate);
    }

    /**
     * Requires fitTrack to have filled trackPoints first, or the get calls fail; distance is
     * unboxed, so null fails too. Adds end and start flags anchored at their bottom edge, the
     * playback dot hidden and centred on the first point, and the distance flags.
     */
    public void showPlaybackRoute(Double distance) {
        updateDistanceStep(distance);

        BitmapDescriptor endFlag = BitmapDescriptorFactory.fromResource(R.mipmap.end_marker);
        BitmapDescriptor startFlag = BitmapDescriptorFactory.fromResource(R.mipmap.start_marker);
        BitmapDescriptor movingPoint = BitmapDescriptorFactory.fromResource(R.mipmap.pink_dot);

        addPointMarker(trackPoints.get(trackPoints.size() - 1), endFlag, 1f, false);
        addPointMarker(trackPoints.get(0), startFlag, 1f, false);


        playbackMarker = addPointMarker(trackPoints.get(0), movingPoint, 0f, true);

        addDistanceMarkers();
    }

    public void setStatusListener(ControlListener statusListener) {
        this.statusListener = statusListener;
    }


    /**
     * Each run builds a fresh Timer and task, because a cancelled Timer cannot be scheduled again.
     * The first tick comes at once, then one every playInterval ms on the timer thread. The task
     * only posts messages, so marker updates run on the handler's thread.
     */
    private void startPlayback() {
        // a replay drawn while one runs starts over
        stopPlayback();
        playIndex = 0;
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                private boolean started;

                @Override
                public void run() {
                    if (!started) {
                        started = true;
                        handler.sendEmptyMessage(MSG_START);
                    }
                    handler.sendEmptyMessage(MSG_STEP);
                }
            };
        }
        timer.schedule(timerTask, 0, playInterval);
    }

    /**
     * Nulling both fields lets startPlayback build new ones; messages already posted stay queued.
     */
    private void stopPlayback() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * mapType 1 selects the normal map and 0 passes type 3; other values leave the map type alone
     * but are still stored. The type is set only when it differs from the last call's. isOnlyRoute
     * true makes the distance flags opaque, and false hides them with alpha 0.
     */
    public void setMapMode(int mapType, boolean isOnlyRoute) {
        if (mapType != 0) {
            if (mapType == 1) {
                if (this.mapType != mapType) {
                    baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
            }
        } else {
            if (this.mapType != mapType) {
                baiduMap.setMapType(3);
            }

        }
        if (isOnlyRoute) {
            if (!markers.isEmpty()) {
                for (Marker marker : markers) {
                    marker.setAlpha(1);
                }
            }
        } else {
            if (!markers.isEmpty()) {
                for (Marker marker : markers) {
                    marker.setAlpha(0);
                }
            }

        }
        this.mapType = mapType;
        this.markersVisible = isOnlyRoute;
    }

    /**
     * Inflates the marker layout and sizes its image to the given dp. For non-empty text, it shows
     * the label in a box as tall as the image's smaller side.
     */
    private static View createMarkerView(Context context, String text, int minWidthDP, int minHeightDP) {
        int minWidthPx = dpToPx(minWidthDP);
        int minHeightPx = dpToPx(minHeightDP);

        View view = View.inflate(context, R.layout.custom_marker_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = minWidthPx;
        lp.height = minHeightPx;
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.marker_bg);
        View textContainer = view.findViewById(R.id.text_container);
        TextView textView = (TextView) view.findViewById(R.id.text);
        if (!TextUtils.isEmpty(text)) {
            ViewGroup.LayoutParams layoutParams = textContainer.getLayoutParams();
            layoutParams.height = Math.min(minWidthPx, minHeightPx);
            textContainer.setLayoutParams(layoutParams);
            textView.setText(text);
            textContainer.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Flattens the ranges in order into pathPoints and pathData, converting each point with the
     * coordType stored by drawTrack, then shows the dot and starts a run. Needs showPlaybackRoute
     * first, since that creates playbackMarker.
     */
    public void drawPlaybackPath(List<WheelPathPoint> trackPoints, List<List<WheelPathPoint>> trackRanges, boolean dottedLine, double totalTime) {
        pathPoints = new ArrayList<>();
        pathData = new ArrayList<>();
        for (int i = 0; i < trackRanges.size(); i++) {
            List<WheelPathPoint> points = trackRanges.get(i);
            // Ranges here are smoothed from two points up, unlike the three-point minimum in
            // drawTrack and fitTrack.
            if ("gps".equals(coordType) && points.size() > 1) {
                points = WheelPathSmoother.smooth(points);
            }
            for (int j = 0; j < points.size(); j++) {
                WheelPathPoint wheelPathPoint = points.get(j);

                LatLng latLng = new LatLng(wheelPathPoint.getWgLat(), wheelPathPoint.getWgLon());
                LatLng desLatLng = convertCoord(coordType, latLng);

                LatLng point = desLatLng;
                WheelPathPoint convertedPoint = new WheelPathPoint.Builder(point.latitude, point.longitude)
                        .withSpeed(wheelPathPoint.getSpeed())
                        .withMark(wheelPathPoint.getMark())
                        .withPath(wheelPathPoint.getPath())
                        .withDistance(wheelPathPoint.getDistance()).build();
                pathPoints.add(point);
                pathData.add(convertedPoint);
            }
        }
        // The run spreads over about 14.5 s using integer division: 30 points give 14500 / 29 =
        // 500 ms per tick, and one point gives 14,500 ms. The interval stays at least 1 ms only up
        // to 14,501 points.
        playbackMarker.setAlpha(1);
        // ms
        playInterval = 14500 / Math.max(pathPoints.size() - 1, 1);
        startPlayback();
    }

    /**
     * gps points use the GPS converter and "GAODE_LEIYIN" points the COMMON one; any other type,
     * null included, returns the input unchanged.
     */
    private LatLng convertCoord(String coordType, LatLng latLng) {
        if ("gps".equals(coordType)) {
            // 将GPS坐标转成百度坐标
            CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS);
            converter.coord(latLng);
            // 执行转换操作
            LatLng desLatLng = converter.convert();
            return desLatLng;
        } else if ("GAODE_LEIYIN".equals(coordType)) {
            // 将高德坐标转成百度坐标
            CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON);
            converter.coord(latLng);
            // 执行转换操作
            LatLng desLatLng = converter.convert();
            return desLatLng;
        }
        return latLng;
    }

    /**
     * Maps the total distance to a flag interval: below 10 gives 1, below 50 gives 5, below 200
     * gives 10, and anything else gives 50. Zero and negative values also fall through to 50; for
     * example, 35 gives 5.
     */
    private void updateDistanceStep(double distance) {
        if (distance > 0 && distance < 10) {
            this.distanceStep = 1;
        } else if (distance >= 10 && distance < 50) {
            this.distanceStep = 5;
        } else if (distance >= 50 && distance < 200) {
            this.distanceStep = 10;
        } else {
            this.distanceStep = 50;
        }
    }

    public void setPlaybackCallback(MapStateListener playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    /**
     * Places the marker at the point's stored coordinates without conversion. anchorCenter centres
     * the icon; otherwise its bottom centre sits on the point.
     */
    private Marker addPointMarker(WheelPathPoint markerPoint, BitmapDescriptor markerIcon, float alpha, boolean anchorCenter) {
        LatLng point = new LatLng(markerPoint.getWgLat(), markerPoint.getWgLon());
        MarkerOptions markOptions = new MarkerOptions()
                .position(point)
                .icon(markerIcon)
                .alpha(alpha)
                .zIndex(2)
                .period(50)
                .anchor(0.5f, anchorCenter ? 0.5f : 1f)
                .clickable(false)
                .draggable(false);
        return (Marker) baiduMap.addOverlay(markOptions);
    }


    /**
     * Runs on the looper of the thread that built this object; both timer ticks and gesture delays
     * arrive here.
     */
    public class WheelPlaybackHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_START:
                    // Any other MSG_START still queued is dropped, so onStart fires once per run.
                    if (playbackCallback != null) {
                        playbackCallback.onStart();
                    }
                    if (handler.hasMessages(MSG_START)) {
                        handler.removeMessages(MSG_START);
                    }
                    break;
                case MSG_STEP:
                    // When the index passes the last point, the timer stops and MSG_END is posted,
                    // so the end comes one tick after the final move.
                    if (playIndex >= pathPoints.size()) {
                        stopPlayback();
                        handler.sendEmptyMessage(MSG_END);
                        return;
                    }
                    LatLng currentPoint = pathPoints.get(playIndex);
                    playbackMarker.setPosition(currentPoint);

                    WheelPathPoint wheelPathPoint = pathData.get(playIndex);
                    // Reports distance in km and speed for the point just reached;
                    // playbackCallback must be set, as this case has no null check.
                    playbackCallback.onZoomChanged(wheelPathPoint.getDistance() / 1000.0, wheelPathPoint.getSpeed());
                    playIndex++;
                    break;
                case MSG_END:
                    // Hides the dot and signals completion; clearing the queue also drops a
                    // pending MSG_RESUME_DELAY.
                    playbackMarker.setAlpha(0f);
                    playbackCallback.onMapLoaded();
                    // Each run's own timer task sends MSG_START on its first tick.
                    playIndex = 0;
                    handler.removeCallbacksAndMessages(null);
                    break;
                case MSG_RESUME_DELAY:
                    // Shows the controls again and returns the camera to the stored framing.
                    if (statusListener != null) {
                        statusListener.onShow();
                    }
                    if (fitBoundsUpdate != null) {
                        baiduMap.animateMapStatus(fitBoundsUpdate);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
