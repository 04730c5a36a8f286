/*
 * Replays a recorded route on a map and can record the screen while it plays. Route geometry comes
 * from ActivityTracker under KEY_POINTS and KEY_LINE_LIST, while the summary figures and map
 * options come from the extras written by newIntent, so a caller must supply both before starting
 * it. When the map fragment reports it has loaded, the points and line segments are drawn and the
 * start button appears; tapping the button plays the route animation. Save starts a screen
 * recording through ScreenRecorder after a permission check. stopRecording tears down the
 * recording, projection, listener and service binding on back, return and destroy.
 */
package com.mibetro.midrive.app.ui.activity.wheelpath;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.recorder.ScreenRecorder;
import com.mibetro.midrive.app.service.ScreenRecordService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.view.ArcProgressBar;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.listener.OnMapLoadedListener;
import com.mibetro.midrive.base.map.MapViewFragment;
import com.mibetro.midrive.base.map.model.LatLngPoint;
import com.mibetro.midrive.base.ui.ClickUtils;

import java.util.List;

public class WheelPathRouteAnimateActivity extends BaseActivity implements OnMapLoadedListener, View.OnClickListener {

    /**
     * The first two keys name ActivityTracker entries; the rest name bundle extras.
     */
    public static final String KEY_POINTS = "WheelPathRouteAnimateActivity_key_points";
    public static final String KEY_LINE_LIST = "WheelPathRouteAnimateActivity_key_line_list";
    public static final String KEY_AVG_SPEED = "WheelPathRouteAnimateActivity_avg_speed";
    public static final String KEY_DURATION = "WheelPathRouteAnimateActivity_duration";
    public static final String KEY_MAX_SPEED = "WheelPathRouteAnimateActivity_max_speed";
    public static final String KEY_TOTAL_KM = "WheelPathRouteAnimateActivity_total_km";
    public static final String KEY_MAP_STYLE = "WheelPathRouteAnimateActivity_map_style";
    public static final String KEY_SHOW_KM_MARKER = "WheelPathRouteAnimateActivity_show_km_marker";

    MapViewFragment mapView;

    private ImageView returnButton;
    private TextView saveShareButton;
    TextView mileageView;
    private TextView avgSpeedView;
    private TextView durationView;
    private TextView maxSpeedView;
    TextView timeMileageView;
    LinearLayout bottomLayout;
    RelativeLayout timeSpeedLayout;
    ImageView startButton;
    ArcProgressBar progressBar;

    /**
     * Kept as text for display, and parsed to a double when lines are drawn and the route is
     * animated.
     */
    String totalKm;
    private int mapStyle;
    private boolean showKmMarker;
    private String avgSpeed;
    private String duration;
    private String maxSpeed;

    List<LatLngPoint> keyPoints;
    List<List<LatLngPoint>> lineList;

    /**
     * Request code for the screen capture request; onActivityResult matches against it.
     */
    private int requestCode = 1;
    private ServiceConnection serviceConnection;
    /**
     * Created once, so the same listener instance is added in startRecordingWithPermission and
     * removed in stopRecording.
     */
    private ScreenRecorder.RecordListener recordListener = new RecordStateListener(this);

    /**
     * Binds ScreenRecordService with the screen density in an extra; BIND_AUTO_CREATE creates the
     * service if it isn't running.
     */
    private void bindRecordService() {
        serviceConnection = new RecordServiceConnection(this);
        Intent intent = new Intent(this, ScreenRecordService.class);
        intent.putExtra("ScreenRecordService_screen_dp", getScreenDensityDpi());
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void readArguments() {
        // The route lists are not in the intent, because newIntent carries no such extras.
        keyPoints = (List<LatLngPoint>) ActivityTracker.getInstance().get(WheelPathRouteAnimateActivity.KEY_POINTS);
        lineList = (List<List<LatLngPoint>>) ActivityTracker.getInstance().get(WheelPathRouteAnimateActivity.KEY_LINE_LIST);
        Bundle bundle = getIntent().getExtras();
        // Each extra has a fallback; e.g. a missing distance shows "0.0" and still parses as 0.0.
        avgSpeed = bundle.getString(KEY_AVG_SPEED, "0");
        duration = bundle.getString(KEY_DURATION, "00:00:00");
        maxSpeed = bundle.getString(KEY_MAX_SPEED, "0");
        totalKm = bundle.getString(KEY_TOTAL_KM, "0.0");
        mapStyle = bundle.getInt(KEY_MAP_STYLE, 0);
        showKmMarker = bundle.getBoolean(KEY_SHOW_KM_MARKER, false);
    }

    private int getScreenDensityDpi() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.densityDpi;
    }

    private void initViews() {
        mapView = BaseApplication.getInstance(this).getMapProvider().getMapView(this, 3);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mapView).commit();

        returnButton = findViewById(R.id.iv_return);
        startButton = findViewById(R.id.iv_start);
        mileageView = findViewById(R.id.tv_mileage);
        avgSpeedView = findViewById(R.id.tv_average_speed);
        durationView = findViewById(R.id.tv_duration);
        maxSpeedView = findViewById(R.id.tv_high_speed);
        bottomLayout = findViewById(R.id.ll_bottom);
        timeSpeedLayout = findViewById(R.id.rl_time_speed);
        timeMileageView = findViewById(R.id.tv_time_mileage);
        progressBar = findViewById(R.id.progress_bar);
        saveShareButton = findViewById(R.id.tv_save_share);

        returnButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        saveShareButton.setOnClickListener(this);

        // fillStats needs the strings set by readArguments, which is why onCreate calls that
        // method first.
        fillStats();
        mapView.setMapCallback(new RouteMapCallback(this));
    }

    private void fillStats() {
        avgSpeedView.setText(avgSpeed);
        durationView.setText(duration);
        maxSpeedView.setText(maxSpeed);
        mileageView.setText(totalKm);
    }

    /**
     * Passes checkPermissions one callback that starts recording, one empty callback, and the
     * audio and storage permissions. The first callback returns early when
     * ClickUtils.isFastClick() is true. Otherwise it registers the listener and asks
     * ScreenRecorder for a capture, whose result comes back to onActivityResult under requestCode.
     */
    private void startRecordingWithPermission() {
        checkPermissions(() -> {
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    ScreenRecorder.addListener(recordListener);
                    ScreenRecorder.requestRecord(this, requestCode);
                }, () -> {
                },
                new String[]{"android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    /**
     * Can run more than once: back and return call it, and onDestroy calls it again. Clearing
     * serviceConnection after unbinding makes later calls skip unbindService, which throws for a
     * connection that is no longer bound.
     */
    private void stopRecording() {
        ScreenRecorder.stopRecord();
        ScreenRecorder.stopProjection();
        ScreenRecorder.release();

        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        ScreenRecorder.removeListener(recordListener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a granted capture with this screen's request code is handed to ScreenRecorder; any
        // exception from it is printed and the screen carries on.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            try {
                ScreenRecorder.onProjectionResult(resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        stopRecording();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_return) {
            stopRecording();
            finish();
        } else if (i == R.id.iv_start) {
            // Plays the route with the same geometry drawn in onMapLoaded and the parsed total
            // distance.
            mapView.playRouteAnimation(keyPoints, lineList, true, Double.parseDouble(totalKm));
        } else if (i == R.id.tv_save_share) {
            startRecordingWithPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_path_route_animate);

        readArguments();
        hideTitleBar();

        initViews();
        // Binding happens after the views exist; stopRecording undoes it.
        bindRecordService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRecording();
    }

    /**
     * Carries only the summary strings and map options; the route points must be put into
     * ActivityTracker separately.
     */
    public static Intent newIntent(Context context, String avgSpeed, String duration, String maxSpeed, String totalKm, int mapStyle, boolean showKmMarker) {
        Intent intent = new Intent(context, WheelPathRouteAnimateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_AVG_SPEED, avgSpeed);
        bundle.putString(KEY_DURATION, duration);
        bundle.putString(KEY_MAX_SPEED, maxSpeed);
        bundle.putString(KEY_TOTAL_KM, totalKm);
        bundle.putInt(KEY_MAP_STYLE, mapStyle);
        bundle.putBoolean(KEY_SHOW_KM_MARKER, showKmMarker);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onMapLoaded() {
        // The start button is made visible only once the map has loaded.
        startButton.setVisibility(View.VISIBLE);
        mapView.drawPoints(keyPoints);
        // Segments with exactly two points are drawn with the flag set to true, all others with
        // false; each is drawn in red with the total distance.
        for (int j = 0; j < lineList.size(); j++) {
            List<LatLngPoint> latLngPointList = lineList.get(j);
            if (latLngPointList.size() == 2) {
                mapView.drawLine(latLngPointList, true, Color.RED, Double.parseDouble(totalKm));
            } else {
                mapView.drawLine(latLngPointList, false, Color.RED, Double.parseDouble(totalKm));
            }
        }
        // The map zooms to the drawn route before the stored style and km-marker option are
        // applied.
        mapView.zoomToRoute();
        mapView.applyStyle(mapStyle, showKmMarker);
    }
}
