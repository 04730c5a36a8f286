/*
 * Plays a gallery video and, when its RsData file exists, draws the recorded GPS track on a map
 * and moves car and speed markers along it in step with playback. onCreate takes the media item
 * and URL from saved state or the intent and derives the title. It then picks the RsData file,
 * sets up the map, the player fragment and media info, and finally parses the records into
 * trackPoints and gpsPoints. A one-second RxJava timer maps the player position to a GPS sample
 * and steps the markers toward it, but does nothing until hasGpsTrack and mapReady are both set;
 * onUpdate sets mapReady. Player callbacks switch orientation and fullscreen, and click handlers
 * share, publish, delete or toggle the RsData overlay.
 */
package com.mibetro.midrive.app.gallery.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.view.MapScrollView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.LatLng2;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;
import com.google.android.material.appbar.AppBarLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.viewer.RsData;

/**
 * Registered with ARouter under this group and path, so the player can be opened by route string
 * rather than by class reference.
 */
@Route(group = "app_second", path = "/app_second/videoplayer")
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, VideoPlayerCallback, UpdateListener {
    /**
     * Key for the media item as fastjson text, used both as the intent extra and as the
     * saved-state entry that onCreate reads back.
     */
    public static final String LOCAL_MEDIA_ITEM_KEY = "loacl_mediaItem";
    public static final String URL_KEY = "url";
    /**
     * Raw integer coordinates are divided by this in toMapPoint to split off the whole-degree
     * part.
     */
    public static final int COORDINATE_SCALE = 10000000;
    /**
     * Only GPS records whose calib flag equals this character are added to the drawn track and to
     * gpsPoints.
     */
    public static final char CALIB_VALID_FLAG = 'A';
    /**
     * Keys that name the two map markers, so later addMarker and setMarkerView calls move or
     * restyle the same marker instead of adding a new one.
     */
    public static final String MARKER_CAR_KEY = "marker_car";
    public static final String MARKER_SPEED_KEY = "marker_speed";
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();
    // Step in degrees used to move the markers along the track
    private static final double EARTH_DEGREE_STEP = 0.000005;
    private AppBarLayout appBarLayout;
    private View foregroundFrame;
    private View videoContainer;
    private View topContainer;
    private View buttonContainer;
    private View buttonDivider;
    private View publishButton;
    private View deleteButton;
    private View rsButton;
    private MapScrollView mapScrollView;
    private View abovePadding;
    private View belowPadding;

    private TextView titleView;
    private View returnButton;
    private View moreButton;

    /**
     * User-chosen fullscreen state, flipped by toggleFullscreen; setLoading leaves window flags
     * alone while it is true.
     */
    private boolean fullscreen;
    /**
     * Set by setLoading; while false, toggleFullscreen ignores taps, so the landscape state cannot
     * be toggled away.
     */
    private boolean controlsEnabled = true;
    private String videoUrl;
    private DBLocalMediaItem mediaItem;
    private VideoPlayerBase videoPlayer;
    private LocalMediaService galleryService;
    /**
     * True whenever the app bar has any non-zero scroll offset, which makes a tap re-expand the
     * bar instead of toggling fullscreen.
     */
    private boolean appBarExpanded;
    private boolean isLandscapeLayout;
    private View rootView;

    private File videoFile;
    private IMapManager mapManager;
    private MapView2 mapView;
    private List<RsData> rsDataList;
    private Disposable trackTimer;
    /**
     * Track positions after screenToLatLng conversion, passed to drawRoute. Each valid record is
     * appended here and to gpsPoints together, so the two lists share indices and sizes.
     */
    private List<Pair<Double, Double>> trackPoints = new ArrayList<>();
    private float currentDirection;
    /**
     * Player position seen at the previous timer tick, used to skip ticks while playback is not
     * advancing.
     */
    private int lastPosition;
    private View speedView;
    /**
     * Set once parsing finds at least one valid record; together with mapReady it gates every
     * timer tick.
     */
    private boolean hasGpsTrack;
    private boolean mapReady;
    private List<GpsPoint> gpsPoints;
    /**
     * Holds the timer and other subscriptions so onDestroy can dispose all of them at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);

        setContentLayout(R.layout.activity_video_player);

        initViews();

        //gen mediaItem
        String mediaJson = null;
        // Saved state wins over the intent, so a recreated activity shows the same item it was
        // showing before.
        if (savedInstanceState != null) {
            mediaJson = savedInstanceState.getString(LOCAL_MEDIA_ITEM_KEY);
            videoUrl = savedInstanceState.getString(URL_KEY);
        } else {
            mediaJson = getIntent().getStringExtra(LOCAL_MEDIA_ITEM_KEY);
            videoUrl = getIntent().getStringExtra(URL_KEY);
        }
        if (mediaJson != null) {
            mediaItem = JSON.parseObject(mediaJson, DBLocalMediaItem.class);
            if (mediaItem != null) {
                // Strips the extension only when the dot is past the first character: "clip.mp4"
                // becomes "clip", while ".mp4" stays whole because lastIndexOf returns 0.
                String title = mediaItem.getName().lastIndexOf(".") > 0 ? mediaItem.getName()
                        .substring(0, mediaItem.getName().lastIndexOf(".")) : mediaItem
                        .getName();
                titleView.setText(title);
            }
        }

        galleryService = LocalMediaService.getInstance(this);

        // A URL title overrides the media item title. For ".../dir/clip.mp4" the text between the
        // last slash and the last dot gives "clip". For "/dir.v/clip" the dot lies before the
        // slash, so the text runs to the end and gives "clip".
        if (videoUrl != null) {
            int titleStart = videoUrl.lastIndexOf("/") + 1;
            int titleEnd = videoUrl.lastIndexOf(".");
            String title = videoUrl
                    .substring(titleStart, titleEnd >= titleStart ? titleEnd : videoUrl.length());
            titleView.setText(title);
        }

        mapManager = BaseApplication.from(this).getMapManager();

        // INVISIBLE rather than GONE keeps the button row's space in the layout when there is no
        // item to publish or delete.
        if (mediaItem == null) {
            buttonContainer.setVisibility(View.INVISIBLE);
        }

        // An explicit ext file on the item is preferred; otherwise the RsData file is derived from
        // the video path.
        if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getExtFile())) {
            videoFile = new File(mediaItem.getExtFile());
        } else {
            videoFile = FileUtil.getRsdFileForMp4(getVideoPath());
        }
        // Created before initMap, because initMap starts the timer that reads this list.
        gpsPoints = new ArrayList<>();
        initMap();
        initVideoPlayer();
        loadMediaInfo();

        // The callback fills both track lists. The first record seeds currentDirection whatever
        // its flag; only records with a valid calib flag are converted to map points. It calls
        // mapView, which initMap only creates when the RsData file exists.
        RsData.parseRsData(videoFile.getAbsolutePath(), false, rsDataList -> {
            this.rsDataList = rsDataList;
            videoPlayer.setRsData(rsDataList);
            if (this.rsDataList != null) {
                for (int i = 0; i < this.rsDataList.size(); i++) {
                    if (i == 0) {
                        currentDirection = rsDataList.get(i).getGpsData().getDirectionAngle();
                    }
                    if (rsDataList.get(i).getGpsData().getCalibFlag() == CALIB_VALID_FLAG) {
                        LatLng2 latLng2 = toMapPoint(rsDataList.get(i).getGpsData());
                        LatLng2 curLatLng = mapView.screenToLatLng(latLng2.getLat(), latLng2.getLng());
                        trackPoints.add(new Pair<>(curLatLng.getLat(), curLatLng.getLng()));
                        gpsPoints.add(new GpsPoint(curLatLng.getLat(), curLatLng.getLng(), rsDataList.get(i).getGpsData().getSpeed(), rsDataList.get(i).getGpsData().getDirectionAngle()));
                    }
                }
                // Left false when the parser hands back null, which keeps the timer idle for the
                // whole session.
                hasGpsTrack = !gpsPoints.isEmpty();
            }
        });
    }

    public void initViews() {
        rootView = findViewById(R.id.player_root);
        appBarLayout = findViewById(R.id.player_appbar);
        foregroundFrame = findViewById(R.id.foreground_frame);
        videoContainer = findViewById(R.id.video_player);
        mapScrollView = findViewById(R.id.media_location);
        abovePadding = findViewById(R.id.above_padding);
        belowPadding = findViewById(R.id.below_padding);

        titleView = findViewById(R.id.page_title);
        returnButton = findViewById(R.id.page_return);
        moreButton = findViewById(R.id.page_more);
        topContainer = findViewById(R.id.top_container);
        buttonContainer = findViewById(R.id.btn_container);
        buttonDivider = findViewById(R.id.btn_divide);
        publishButton = findViewById(R.id.publish);
        rsButton = findViewById(R.id.rs);
        deleteButton = findViewById(R.id.delete);

        // Pads the top bar by the status bar height so the title row is not drawn under the status
        // bar.
        topContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

        publishButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        rsButton.setOnClickListener(this);

        // This listener only removes itself on the first layout pass and does nothing else.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The video follows the app bar's scroll, capped at belowPadding's height. With
        // belowPadding 200 px, an offset of -120 gives a translation of 120 and -300 gives 200.
        // Any scroll away from the top also leaves fullscreen.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> {
            appBarExpanded = Math.abs(verticalOffset) > 0;
            int videoTranslationY;
            if (Math.abs(verticalOffset) > belowPadding.getHeight()) {
                videoTranslationY = belowPadding.getHeight();
            } else {
                videoTranslationY = -verticalOffset;
            }
            videoContainer.setTranslationY(videoTranslationY);
            if (Math.abs(verticalOffset) > 0 && fullscreen) {
                toggleFullscreen();
            }
        });

        // Touches on the foreground frame feed the detector; onDown returning true lets the
        // detector receive the rest of each gesture so single taps register.
        final GestureDetector gestureDetector = new GestureDetector(this, gestureListener);
        foregroundFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Runs only when the RsData file exists. It sets the map-layout top margin, puts the map
     * fragment into map_frame, titles the map strip and starts the track timer; without the file
     * none of this runs and no timer exists.
     */
    private void initMap() {
        if (videoFile != null && videoFile.exists()) {

            setVideoMargin(getResources().getDimensionPixelOffset(R.dimen.media_local_video_margin_top), 0);
            mapView = mapManager.getMapView(this, 1);

            getSupportFragmentManager().beginTransaction().replace(R.id.map_frame, mapView).commit();

            mapScrollView.setTitle(getString(R.string.traveling_track));

            startTrackTimer();
        }
    }

    /**
     * Restores the portrait layout: the map top margin when the RsData file exists, otherwise a
     * zero margin with weight 1.
     */
    void restoreVideoMargin() {
        if (hasLocalFile()) {
            setVideoMargin(getResources().getDimensionPixelOffset(R.dimen.media_local_video_margin_top), 0);
        } else {
            setVideoMargin(0, 1);
        }
    }

    /**
     * Used for landscape: zero top margin and weight 1 on the spacer, whether or not the RsData
     * file exists.
     */
    void resetVideoMargin() {
        setVideoMargin(0, 1);
    }

    public void hideControls() {
        buttonContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
    }

    /**
     * Mirrors the rule in onCreate, so the button row stays invisible when there is no media item.
     */
    public void showControls() {
        topContainer.setVisibility(View.VISIBLE);
        if (mediaItem == null) {
            buttonContainer.setVisibility(View.INVISIBLE);
        } else {
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * One valid GPS record already converted to map coordinates, with its speed and heading,
     * indexed in step with trackPoints.
     */
    public static class GpsPoint {
        double latitude;
        double longitude;
        int speed;
        float directionAngle;

        public GpsPoint(double latitude, double longitude, int speed, float directionAngle) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.speed = speed;
            this.directionAngle = directionAngle;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getSpeed2() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public float getDirectionAngle2() {
            return directionAngle;
        }

        public void setDirectionAngle(float directionAngle) {
            this.directionAngle = directionAngle;
        }
    }

    /**
     * Returns the change in latitude per unit change in longitude, or Double.MAX_VALUE when the
     * longitudes are equal (a vertical line). From (lat 0, lng 0) to (lat 2, lng 1) the slope is
     * 2.
     */
    public static double slopeBetween(LatLng2 startPoint, LatLng2 nextPoint) {
        double slope = Double.MAX_VALUE;
        if (nextPoint.getLng() != startPoint.getLng()) {
            slope = (nextPoint.getLat() - startPoint.getLat()) / (nextPoint.getLng() - startPoint.getLng());
        }
        return slope;
    }

    /**
     * Latitude part of one EARTH_DEGREE_STEP move along a line of slope s: |step·s/√(s²+1)|. For s
     * = 1 this is step/√2, about 0.0000035. A slope of 0 or MAX_VALUE returns the full step.
     */
    private double speedOffset(double slpoe) {
        if (slpoe == Double.MAX_VALUE || slpoe == 0) {
            return EARTH_DEGREE_STEP;
        } else {
            return Math.abs((EARTH_DEGREE_STEP * slpoe) / Math.sqrt(slpoe * slpoe + 1));
        }
    }

    /**
     * Longitude part of one step along slope s: the expression reduces to step/√(1+s²), so s = 1
     * gives step/√2 and s = 2 gives step/√5. A slope of 0 or MAX_VALUE returns the full step.
     */
    private double inverseSlope(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return EARTH_DEGREE_STEP;
        } else {
            return Math.abs((EARTH_DEGREE_STEP / slope) / Math.sqrt(1/(slope*slope)+1));
        }
    }

    /**
     * Intercept b of the line lat = slope·lng + b through the point, used to solve for longitude
     * while stepping.
     */
    private double interceptOf(double slope, LatLng2 point) {
        return point.getLat() - slope * point.getLng();
    }

    /**
     * The weight controls how much free space the spacer above the video takes, so weight 0 with a
     * margin pins the video under the map header.
     */
    void setVideoMargin(int topMargin, int weightSum) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) abovePadding.getLayoutParams();
        params.topMargin = topMargin;
        params.weight = weightSum;
        abovePadding.setLayoutParams(params);
    }

    /**
     * Requires addTrackMarkers to have created speedText and speedView first; setting the view
     * again pushes the new text onto the map marker.
     */
    void updateSpeed(int speed) {
        speedText.setText(getString(R.string.speed_unit, speed));
        mapView.setMarkerView(MARKER_SPEED_KEY, speedView);
    }

    /**
     * Draws the route with start and end icons, then adds the car marker and the speed bubble at
     * the first track point. The bubble is rotated by the negated current direction. Nothing is
     * drawn without a media item or a track.
     */
    void addTrackMarkers() {
        if (mediaItem != null && !trackPoints.isEmpty()) {
            ImageView startMarkerView = new ImageView(VideoPlayerActivity.this);
            startMarkerView.setImageResource(R.mipmap.ic_marker_start);
            ImageView endMarkerView = new ImageView(VideoPlayerActivity.this);
            endMarkerView.setImageResource(R.mipmap.ic_marker_end);
            mapView.drawRoute(startMarkerView, endMarkerView, trackPoints, Collections.singletonList(0xFF12C6CE), (int) DensityUtils.dpToPx(getResources(), 5), 100, 100, 150, 0, "gps", 0.8f);

            ImageView carMarkerView = new ImageView(VideoPlayerActivity.this);
            carMarkerView.setImageResource(R.mipmap.ic_local_video_wheel_car);
            mapView.addMarker(MARKER_CAR_KEY, true, new LatLng2(trackPoints.get(0).first, trackPoints.get(0).second), carMarkerView, 3, 0f, 0.5f, 0.5f);

            speedView = getLayoutInflater().inflate(R.layout.view_speed, null, false);
            speedText = speedView.findViewById(R.id.tv_speed);
            mapView.addMarker(MARKER_SPEED_KEY, true, new LatLng2(trackPoints.get(0).first, trackPoints.get(0).second), speedView, 3, -1 * currentDirection, -1f, -1f);
        }
    }

    private LatLng2 currentPoint;

    private TextView speedText;

    /**
     * Replaces any earlier timer; removing it from the composite also disposes it, so two timers
     * never run at once. Ticks run every second on the main thread so they can touch views.
     */
    void startTrackTimer() {
        if (trackTimer != null) {
            disposables.remove(trackTimer);
        }

        trackTimer = Observable.interval(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) aLong -> {

                    if (!hasGpsTrack || !mapReady) {
                        return;
                    }

                    // An unchanged nonzero position means playback is not advancing, so the
                    // markers stay put. A position of 0 is never skipped, which lets the first
                    // ticks draw the markers.
                    if (lastPosition > 0 && lastPosition == videoPlayer.getCurrentPosition()) {
                        return;
                    }

                    // The duration is needed to turn seconds of video into sample indices; without
                    // it no markers move.
                    if (mediaItem.getDuration() == null || mediaItem.getDuration() <= 0) {
                        return;
                    }
                    // GPS samples per second of video: 600 points over a 60000 ms clip gives 10.
                    double sampleFactor = gpsPoints.size() / (mediaItem.getDuration() / 1000.0);

                    // The route and markers are drawn lazily on the first active tick, because map
                    // readiness and parsing finish at unrelated times.
                    if (currentPoint == null) {
                        addTrackMarkers();
                        currentPoint = new LatLng2(trackPoints.get(0).first, trackPoints.get(0).second);
                        mapView.addMarker(MARKER_CAR_KEY, currentPoint);
                        updateSpeed(gpsPoints.get(0).getSpeed2());
                        mapView.addMarker(currentDirection);
                        mapView.addMarker(MARKER_CAR_KEY, -1 * currentDirection);
                    }

                    lastPosition = videoPlayer.getCurrentPosition();

                    // Whole seconds played, scaled to a sample: at 12500 ms with a factor of 10,
                    // index is 12 and sampleIndex is 120.
                    int index = videoPlayer.getCurrentPosition() / 1000;
                    int sampleIndex = (int) (index * sampleFactor);

                    // The start point is the sample for the previous second, 110 in that example.
                    // In the first two seconds it is sample 0, and the heading resets to sample
                    // 0's.
                    if (index > 1) {
                        currentPoint = new LatLng2(gpsPoints.get((int) ((index - 1) * sampleFactor)).getLatitude(), gpsPoints.get((int) ((index - 1) * sampleFactor)).getLongitude());
                    } else {
                        currentPoint = new LatLng2(gpsPoints.get(0).getLatitude(), gpsPoints.get(0).getLongitude());
                        currentDirection = gpsPoints.get(0).getDirectionAngle2();
                    }
                    // trackPoints has the same size as gpsPoints, so this check also keeps
                    // gpsPoints.get(sampleIndex) in range.
                    if (sampleIndex < trackPoints.size()) {
                        double roadSlope;
                        LatLng2 originalPoint = new LatLng2(gpsPoints.get(sampleIndex).getLatitude(), gpsPoints.get(sampleIndex).getLongitude());
                        mapView.moveCamera(gpsPoints.get(sampleIndex).getLatitude(), gpsPoints.get(sampleIndex).getLongitude(), currentDirection);
                        mapView.addMarker(MARKER_SPEED_KEY, -1 * currentDirection);
                        // These flags record on which side of the target the start lies on each
                        // axis; the loop keeps stepping only while both sides are unchanged.
                        boolean inverseDirection = currentPoint.getLat() > originalPoint.getLat() ? true : false;
                        boolean inverseLngDirection = currentPoint.getLng() > originalPoint.getLng() ? true : false;

                        float direction = gpsPoints.get(sampleIndex).getDirectionAngle2();
                        mapView.addMarker(MARKER_CAR_KEY, -1 * direction);

                        roadSlope = slopeBetween(currentPoint, originalPoint);
                        double interceptY = interceptOf(roadSlope, currentPoint);
                        // The signs are chosen so that subtracting the ratios below moves the
                        // point toward the target on each axis.
                        double latRatio = inverseLngDirection ? inverseSlope(roadSlope) : -1 * inverseSlope(roadSlope);
                        double lngRatio = inverseDirection ? speedOffset(roadSlope) : -1 * speedOffset(roadSlope);

                        double startLat = currentPoint.getLat();
                        double startLng = currentPoint.getLng();

                        LatLng2 raw;

                        // step the markers towards the target point until it is passed
                        while ((startLat > originalPoint.getLat()) == inverseDirection
                                && (startLng > originalPoint.getLng()) == inverseLngDirection) {

                            // The line is vertical, so only latitude moves; raw holds the point
                            // before this step.
                            if (roadSlope == Double.MAX_VALUE) {
                                raw = new LatLng2(startLat, startLng);
                                startLat = startLat - lngRatio;
                            } else if (roadSlope == 0) {
                                raw = new LatLng2(startLat, startLng - latRatio);
                                startLng = startLng - latRatio;
                            } else {
                                raw = new LatLng2(startLat, (startLat - interceptY) / roadSlope);
                                startLat = startLat - lngRatio;
                            }
                            // A point at (0, 0) is never used as a marker position.
                            if (raw.getLat() != 0 || raw.getLng() != 0) {
                                if (mapView == null) {
                                    break;
                                }
                                mapView.addMarker(MARKER_SPEED_KEY, raw);
                                mapView.addMarker(MARKER_CAR_KEY, raw);
                                updateSpeed(gpsPoints.get(sampleIndex).getSpeed2());
                                currentPoint = raw;
                            }
                        }
                    }
                }, (Consumer<Throwable>) throwable -> AppLog.logDebug(TAG, "Track timer error", throwable));
        disposables.add(trackTimer);
    }

    private boolean hasLocalFile() {
        return videoFile != null && videoFile.exists();
    }

    private void setMapMinHeight(int height) {
        int extraHeight = (int) getResources().getDimension(R.dimen.media_location_height);
        foregroundFrame.setMinimumHeight(height - extraHeight);
    }

    /**
     * Scroll flags of 0 pin the foreground frame so the expanded app bar cannot scroll it away.
     */
    private void expandAppBar() {
        if (isLandscapeLayout) {
            appBarLayout.setExpanded(true);
            AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
            param.setScrollFlags(0);
            foregroundFrame.setLayoutParams(param);
        }
    }

    /**
     * Restores the flags that let the frame scroll off, re-enter only collapsed and snap to an
     * edge.
     */
    private void collapseAppBar() {
        if (isLandscapeLayout) {
            AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
            param.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            foregroundFrame.setLayoutParams(param);
        }
    }

    /**
     * Extraction runs only for items not yet parsed, and its result is only logged. With no media
     * item the details button is hidden, because showMediaDetail needs one.
     */
    private void loadMediaInfo() {
        if (mediaItem != null) {
            if (mediaItem.getHasExtInfo() == null || !mediaItem.getHasExtInfo()) {
                addDisposable(AppUtils.extractMediaInfo(mediaItem).subscribe((Consumer<DBLocalMediaItem>) item -> {
                    if (item.getHasExtInfo() != null && item.getHasExtInfo()) {
                        //已经解析过
                        AppLog.logDebug(TAG, "LoadMediaInfo success!");
                    } else {
                        AppLog.logDebug(TAG, "LoadMediaInfo fail!");
                    }
                }, (Consumer<Throwable>) throwable -> AppLog.logDebug(TAG, "LoadMediaInfo fail!", throwable)));
            }
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    private void showMediaDetail() {
        // The dialog appears only after extended info exists; otherwise the tap does nothing.
        if (mediaItem != null && mediaItem.getHasExtInfo() != null && mediaItem.getHasExtInfo()) {
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append(getString(R.string.media_file_name, mediaItem.getName()));
            // The date line appears only for a present, nonzero timestamp.
            if (mediaItem.getCreateTimeStamp() != null && mediaItem.getCreateTimeStamp() != 0L) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd " + "HH:mm");
                msgBuilder.append("\n").append(getString(R.string.media_file_data_time, format.format(mediaItem.getCreateTimeStamp())));
            }
            msgBuilder.append("\n").append(getString(R.string.media_file_size, FileUtil.formatFileSize(mediaItem.getSize(), "B", 0)));
            // The resolution line appears when either the width or the height is present.
            if (!TextUtils.isEmpty(mediaItem.getWidth()) || !TextUtils.isEmpty(mediaItem.getHeight())) {
                msgBuilder.append("\n").append(getString(R.string.media_file_resolution, mediaItem.getWidth(), mediaItem.getHeight()));
            }
            if (mediaItem.getFps() != null && mediaItem.getFps() > 0) {
                msgBuilder.append("\n").append(getString(R.string.media_file_fps, String.valueOf(mediaItem.getFps())));
            }
            if (mediaItem.getDuration() != null && mediaItem.getDuration() > 0) {
                // 125400 ms gives 2 minutes, and the remaining 5400 ms rounds to 5 seconds, shown
                // as "02:05".
                long minutes = mediaItem.getDuration() / 60000;
                long seconds = Math.round((mediaItem.getDuration() % 60000) / 1000F);
                msgBuilder.append("\n").append(getString(R.string.media_file_duration, String.format("%02d:%02d", minutes, seconds)));
            }
            MessageDialog msg = new MessageDialog(this);
            msg.setTitleText(getString(R.string.media_file_detail));
            msg.setMessageGravity(msgBuilder.toString(), Gravity.START);
            msg.setSingleButton(getString(R.string.know), null);
            msg.show();
        }
    }

    @Override
    public void onPlayerReady() {
        final MessageDialog msg = new MessageDialog(this);
        msg.setMessageText(getString(R.string.player_load_error));
        msg.setCancelable(false);
        msg.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (msg.isShowing()) {
                    msg.dismiss();
                }
                finish();
            }
        }, 3000);
    }

    @Override
    public void onPlayerError() {

    }

    @Override
    public boolean canPlay() {
        return false;
    }

    /**
     * Builds the player fragment, turns on HEVC decoding per the item, renders to a texture view,
     * shows the RsData button only when the file exists, sets the URL and puts the fragment into
     * the video_player container.
     */
    public void initVideoPlayer() {
        AppLog.logDebug(TAG, getVideoPath());

        videoPlayer = VideoPlayerFactory.create();
        if (mediaItem != null) {
            videoPlayer.enableMediacodechevc(mediaItem.getHevc());
        }
        videoPlayer.setRenderToTextureView();

        String videoPath = getVideoPath();

        if (hasLocalFile()) {
            rsButton.setVisibility(View.VISIBLE);
        } else {
            rsButton.setVisibility(View.GONE);
        }

        videoPlayer.setMediaUrl(videoPath, null);

        videoPlayer.setVideoPalyerActivity(this);
        videoPlayer.enableSpeedAction(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_player, videoPlayer);
        transaction.commit();
    }


    /**
     * A URL wins over the item path. When the URL is empty a media item must exist, or reading its
     * path fails; an empty path yields "".
     */
    public String getVideoPath() {
        if (TextUtils.isEmpty(videoUrl)) {
            return !TextUtils.isEmpty(mediaItem.getPath()) ? mediaItem.getPath() : "";
        } else {
            return videoUrl;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(LOCAL_MEDIA_ITEM_KEY, JSON.toJSONString(mediaItem));
        outState.putString(URL_KEY, videoUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops the track timer, so no tick touches the map or player after
        // teardown.
        super.onDestroy();
        videoPlayer = null;
        disposables.dispose();
    }

    @Override
    public void setLoading(boolean b) {
        controlsEnabled = b;
        if (b) {
            // to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (!fullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Clearing both flags brings the status bar back and keeps the layout inside the
                // screen's insets.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                showSystemUi();

                showControls();
                restoreVideoMargin();
            }
            collapseAppBar();
        } else {
            // to landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (!fullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                hideSystemUi();

                hideControls();
                resetVideoMargin();
            }
            expandAppBar();
        }
    }

    @Override
    public void onPaused() {
        finish();
    }

    public void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // Adds the hide-navigation and immersive-sticky bits and keeps the other existing bits; a
        // swipe shows the bars only briefly.
        int uiOptions = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void showSystemUi() {
        View decorView = getWindow().getDecorView();
        // Clears only the two bits that hideSystemUi sets, leaving the other visibility bits as
        // they were.
        int uiOptions = decorView.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public String getResourceText(String key) {
        return getTitle().toString();
    }

    @Override
    public void onBackPressedSupport() {
        // The player fragment sees back first; if it consumes the press, the activity stays open.
        if (videoPlayer != null) {
            if (videoPlayer.onBackPressed()) {
                return;
            }
        }
        super.onBackPressedSupport();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_more) {
            showMediaDetail();
        } else if (v.getId() == R.id.publish) {
            // A feature flag picks between the system share sheet and PublishActivity. Both paths
            // pause playback first, and the publish path does nothing but show a message below API
            // 18.
            if (AppUtils.isFeatureSupported(VideoPlayerActivity.this, "intl-media-share")) {
                if (videoPlayer != null) {
                    videoPlayer.pauseVideo();
                }
                AppUtils.shareFile(this, new File(mediaItem.getPath()), "video/*");
            } else {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    showSnack(getString(R.string.cant_open));
                    return;
                }
                if (videoPlayer != null) {
                    videoPlayer.pauseVideo();
                }
                PublishActivity.launch(VideoPlayerActivity.this, new DBLocalMediaItem[]{mediaItem});
            }
        } else if (v.getId() == R.id.delete) {
                // Deletion runs only after the user confirms in the dialog.
                MessageDialog msg = new MessageDialog(this);
                msg.setMessageText(getString(R.string.publish_delete_video_alert));
                msg.setLeftButton(getString(R.string.cancel), null);
                msg.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteLocalMedia();
                    }
                });
                msg.show();
        } else if (v.getId() == R.id.rs) {
                // The selected state mirrors whether the RsData overlay is open, so each tap flips
                // the player and the button together.
                if (rsButton.isSelected()) {
                    videoPlayer.stopRs();
                    rsButton.setSelected(false);
                } else {
                    rsButton.setSelected(true);
                    videoPlayer.openRs();
                }
        }
    }

    private void deleteLocalMedia() {
        // Removes the database record, deletes the file on a background thread and broadcasts the
        // file name so the gallery can drop it, then closes the activity.
        if (mediaItem != null) {
            galleryService.deleteLocalMediaItem(mediaItem);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(mediaItem.getPath());
                    if (file.exists()) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(VideoPlayerActivity.this);
            // The action string must match the receiver's filter exactly, or the gallery list is
            // not refreshed.
            Intent refreshItemIntent = new Intent("com.mibetro.midrive.app.gallery.FragmentLocalGallery.delete.file");
            refreshItemIntent.putExtra("fileName", mediaItem.getName());
            localBroadcastManager.sendBroadcast(refreshItemIntent);
            showSnack(getString(R.string.delete_success));
            finish();
        }
    }

    /**
     * Converts the raw latitude and longitude of a GPS record into a map point.
     */
    @SuppressLint("DefaultLocale")
    public static LatLng2 toMapPoint(RsData.GpsData location) {
        // The sign is dropped, and degrees and fraction come from integer math. For 31123456:
        // degree = 3, remainder 1123456 × 100 / 60 = 1872426, divided by 1000 gives 1872, so the
        // result is 3.1872. The remainder is below 10,000,000, so multiplying by 100 stays within
        // int.
        int lat = location.getNsLatitude() >= 0 ? location.getNsLatitude() : location.getNsLatitude() * -1;
        int degree = lat / COORDINATE_SCALE;
        int minutes = (lat - (degree * COORDINATE_SCALE)) * 100 / 60;
        int seconds = minutes / 1000;
        int lng = location.getEwLongitude() >= 0 ? location.getEwLongitude() : location.getEwLongitude() * -1;
        int longitudeDegree = lng / COORDINATE_SCALE;
        int longitudeMinutes = (lng - (longitudeDegree * COORDINATE_SCALE)) * 100 / 60;
        int longitudeSeconds = longitudeMinutes / 1000;
        return new LatLng2(Double.parseDouble(String.format("%d.%04d", degree, seconds)), Double.parseDouble(String.format("%d.%04d", longitudeDegree, longitudeSeconds)));
    }

    @Override
    public void onUpdate() {
        mapView.moveCamera(31.17666046, 121.41345459);
        mapReady = true;
    }

    /**
     * A single tap re-expands a scrolled app bar; otherwise it toggles fullscreen.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (appBarExpanded) {
                appBarLayout.setExpanded(true);
            } else {
                toggleFullscreen();
            }
            return super.onSingleTapUp(e);
        }
    };

    /**
     * Does nothing while controlsEnabled is false. Otherwise it flips fullscreen and applies or
     * clears the window flags, system bars and controls, without changing orientation.
     */
    public void toggleFullscreen() {
        if (!controlsEnabled) {
            return;
        }
        fullscreen = !fullscreen;
        if (fullscreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            hideSystemUi();

            hideControls();
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            showSystemUi();

            showControls();
        }
    }
}
