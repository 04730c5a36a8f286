/*
 * Shows a stored wheel path on a map fragment, replays it as an animation, and records the screen
 * during replay so the video can be saved and shared. onCreate creates the path loader, fills in
 * the stats and binds the recording service; the map's update callback then loads and draws the
 * path. Tapping save asks for storage permissions and capture consent. Below Android Q the capture
 * result goes to the bound service; from Q on it goes to a foreground service. Back, the return
 * button and onDestroy all release the recording, the binding and the listener.
 */
package com.mibetro.midrive.app.mine.travel.map;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.TemporaryPathData;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.service.ScreenRecordService;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.listener.MapStateListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.base.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Route(path = "/app_second/wheelPathAnimate", group = "app_second")
public class WheelPathRouteAnimateActivity extends BaseActivity implements UpdateListener, View.OnClickListener {

    private static final String TAG = WheelPathRouteAnimateActivity.class.getSimpleName();

    public static final String EXTRA_MAX_SPEED = "WheelPathRouteAnimateActivity_max_speed";
    public static final String EXTRA_MAP_STYLE = "WheelPathRouteAnimateActivity_map_style";
    public static final String EXTRA_SHOW_KM_MARKER = "WheelPathRouteAnimateActivity_show_km_marker";
    public static final String EXTRA_PATH_DATA = "WheelPathRouteAnimateActivity_path_data";
    /**
     * The EXTRA_ constants serve both as intent extra names and as autowired names, so callers
     * must use them when putting extras.
     */
    @Autowired(name = EXTRA_MAP_STYLE)
    public int mapStyle;
    @Autowired(name = EXTRA_SHOW_KM_MARKER)
    public boolean showKmMarker;
    @Autowired(name = EXTRA_MAX_SPEED)
    public double maxSpeed;
    @Autowired(name = EXTRA_PATH_DATA)
    public TemporaryPathData pathData;

    private TextView mileageView;
    private TextView averageSpeedView;
    private TextView durationView;
    private TextView highSpeedView;
    /**
     * The full point list from the last load, used as the replay's overall path; null until a load
     * finishes.
     */
    List<WheelPathPoint> pathPoints;
    /**
     * Sent with the capture-consent request and matched in onActivityResult to recognise its
     * result.
     */
    private final int requestCode = 1;
    /**
     * Boxed, and set false in the constructor so the unboxing in onStop cannot fail; becomes true
     * only through HomeKeyReceiver.
     */
    private Boolean finishOnStop;
    ImageView startButton;
    MapView2 mapView;
    /**
     * Drawn pieces in order, including the link pieces added by ActivityPathCallback. Replay reads
     * this list, and onUpdate clears it before each reload.
     */
    List<List<WheelPathPoint>> pathSegments = new ArrayList<>();
    private HomeKeyReceiver homeKeyReceiver;
    private WheelPathLoader pathDataLoader;
    private TextView timeMileageView;
    private LinearLayout bottomLayout;
    private RelativeLayout timeSpeedLayout;
    private ServiceConnection screenServiceConnection;

    /**
     * Marks the activity to be finished once it stops after the home or recent-apps key was pressed.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        static final String REASON_KEY = "reason";
        static final String HOME_KEY_REASON = "homekey";
        static final String RECENT_APPS_REASON = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(REASON_KEY);
                // Broadcasts without a reason are ignored. Any reason other than the two keys
                // leaves the flag unchanged.
                if (!TextUtils.isEmpty(reason)) {
                    if (reason.equals(HOME_KEY_REASON) || reason.equals(RECENT_APPS_REASON)) {
                        finishOnStop = true;
                    }
                }
            }
        }
    }

    /**
     * The recording listener is built here because it uses the activity's map and path fields. It
     * is registered with ScreenRecordManager only when the user asks to record.
     */
    public WheelPathRouteAnimateActivity() {
        finishOnStop = false;
        screenRecordListener = new ScreenRecordManager.ScreenRecordListener() {
            @Override
            public void onRecordInfo(String msg) {
            }

            @Override
            public void onRecordStop() {
            }

            @Override
            public void onRecordStart() {
                // Restarts the replay when recording begins, so the video captures the route from
                // its start.
                mapView.drawMultiPolyLine(pathPoints, pathSegments, true, pathData.getDistance());
            }

            @Override
            public void onRecordPause() {
            }

            @Override
            public void onRecordFinish(String msg) {
                // The save-and-share dialog appears only when the finish message equals this exact
                // text. Any other message skips the dialog but still reaches the service stop
                // below.
                if (msg.equals("录制完成")) {
                    MessageDialog messageDialog = new MessageDialog(WheelPathRouteAnimateActivity.this);
                    messageDialog.setMessageGravity(getString(R.string.wheel_path_video_have_save), Gravity.CENTER);
                    messageDialog.setSingleButton(getString(R.string.wheel_path_go_share),
                            v -> {
                                String path = ScreenRecordManager.getOutputPath();
                                AppUtils.shareFile(WheelPathRouteAnimateActivity.this, new File(path), "video/*");
                            });
                    messageDialog.show();
                }
                // From Q on, recording runs in the service started in the foreground from
                // onActivityResult, so that service is stopped explicitly once recording finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    stopRecordService();
                }
            }
        };
    }

    private final ScreenRecordManager.ScreenRecordListener screenRecordListener;

    /**
     * BIND_AUTO_CREATE creates the service if needed. Once connected, the binder hands the
     * instance to ScreenRecordManager, which ignores commands until then. The connection is kept
     * so stopScreenRecord can unbind it.
     */
    private void bindScreenService() {
        screenServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ScreenRecordManager.setService(((ScreenRecordService.RecordBinder) service).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(
                new Intent(this, ScreenRecordService.class),
                screenServiceConnection,
                Context.BIND_AUTO_CREATE
        );
    }

    private void initViews() {
        // Map type depends on the app channel
        int type = !AppUtils.isProductionChannel() ? 1 : 0;
        // The map is a fragment swapped into the container; every later drawing and listener call
        // goes to this instance.
        mapView = BaseApplication.from(this).getMapManager().getMapView(this, type);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mapView).commit();

        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        startButton = (ImageView) findViewById(R.id.iv_start);
        mileageView = (TextView) findViewById(R.id.tv_mileage);
        averageSpeedView = (TextView) findViewById(R.id.tv_average_speed);
        durationView = (TextView) findViewById(R.id.tv_duration);
        highSpeedView = (TextView) findViewById(R.id.tv_high_speed);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        timeSpeedLayout = (RelativeLayout) findViewById(R.id.rl_time_speed);
        timeMileageView = (TextView) findViewById(R.id.tv_time_mileage);
        TextView saveView = (TextView) findViewById(R.id.tv_save_share);

        ivReturn.setOnClickListener(this);
        startButton.setOnClickListener(this);
        saveView.setOnClickListener(this);

        // Offsets the return button by the status bar height so it sits below the status bar on
        // this title-less screen.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivReturn.getLayoutParams();
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(this);
    }

    /**
     * Top speed is truncated by the int cast, so a maxSpeed of 38.7 shows "38". Distance is
     * rounded to one decimal, so 12.46 shows "12.5".
     */
    private void showStats() {
        averageSpeedView.setText(pathData.getAvgSpeed());
        durationView.setText(TimeUtils.formatDuration(pathData.getStartTs(), pathData.getEndTs()));
        highSpeedView.setText(String.valueOf((int) maxSpeed));
        mileageView.setText(String.format(Locale.getDefault(), "%.1f", pathData.getDistance()));
    }

    /**
     * Runs only once the storage permissions are granted, and the throttle drops rapid repeat
     * taps. The listener is added before recording can start so no start event is missed. Below Q
     * the bound service is toggled directly; from Q on the consent prompt is always shown.
     */
    private void requestScreenRecord() {
        runWithPermissions(() -> {
            if (ClickThrottle.isFastClick())
                return;
            ScreenRecordManager.addListener(screenRecordListener);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ScreenRecordManager.toggleRecording(WheelPathRouteAnimateActivity.this, requestCode);
            } else {
                ScreenRecordManager.requestScreenCapture(WheelPathRouteAnimateActivity.this, requestCode);
            }
        }, null, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * The order matters. Cancel and reset need the service, and release then clears it, so calling
     * them after release would do nothing. The connection is nulled after unbinding, so a later
     * call, such as back followed by onDestroy, does not unbind twice, which Android rejects with
     * an exception.
     */
    private void stopScreenRecord() {
        ScreenRecordManager.cancelRecording();
        ScreenRecordManager.pauseService();
        ScreenRecordManager.release();
        if (screenServiceConnection != null) {
            unbindService(screenServiceConnection);
            screenServiceConnection = null;
        }
        ScreenRecordManager.removeListener(screenRecordListener);
    }

    private void stopRecordService() {
        Intent intent = new Intent(this, ScreenRecordService.class);
        stopService(intent);
    }

    /**
     * Clears earlier segments so a repeated update does not replay old pieces. Store type 3 loads
     * on a new thread through ActivityPathCallback. Null, 0 and 2 go through loadPath with a
     * progress indicator. Any other value loads nothing, but the map state listener is still
     * attached.
     */
    @Override
    public void onUpdate() {
        if (!pathSegments.isEmpty()) {
            pathSegments.clear();
        }
        Integer type = pathData.getStoreType();
        // The null check keeps the unboxing comparison from throwing; the else branch tests null
        // first for the same reason.
        if (type != null && type == 3) {
            new Thread(
                    () -> pathDataLoader.loadFromFile(new ActivityPathCallback(this))
            ).start();
        } else if (type == null || type == 2 || type == 0) {
            showCircleProgress();
            pathDataLoader.loadPath(
                    new WheelPathLoader.PathListener() {
                        @Override
                        public void onLoaded(List<WheelPathPoint> points, String startLocation, float mapZoom) {
                            pathPoints = points;
                            // This branch stores the path as one segment, so its replay has no
                            // link pieces.
                            pathSegments.add(points);
                            hideCircleProgress();
                            mapView.drawPolyLine(points, false, Color.parseColor("#32BAC0"), pathData.getStorageConfigType());
                            mapView.zoomToSpan(points);
                            mapView.addMarker(pathData.getDistance());
                            mapView.setMapType(mapStyle, showKmMarker);
                            startButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(String message) {
                            showSnack(message);
                            hideCircleProgress();
                        }
                    }
            );
        }

        // onStart hides the stats bar and start button and shows the mileage counter. onMapLoaded
        // reverses that. onZoomChanged writes the mileage with two decimals.
        mapView.setMapStateListener(new MapStateListener() {

            @Override
            public void onZoomChanged(double mileage, float zoom) {
                timeMileageView.setText(String.format(Locale.getDefault(), "%.2f", mileage));
            }

            @Override
            public void onStart() {
                bottomLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                timeSpeedLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMapLoaded() {
                mileageView.setText(String.format(Locale.getDefault(), "%.1f", pathData.getDistance()));
                bottomLayout.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
                timeSpeedLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a granted result for this activity's own request goes on; a refused consent prompt
        // does nothing.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Below Q the consent result goes to the bound service through the manager;
                    // from Q on it is passed as the code and data extras to a newly started
                    // foreground service.
                    ScreenRecordManager.onScreenCaptureResult(resultCode, data);
                } else {
                    Intent intent = new Intent(this, ScreenRecordService.class);
                    intent.putExtra("code", resultCode);
                    intent.putExtra("data", data);
                    startForegroundService(intent);
                }
            } catch (Exception e) {
                // Failures are only logged, and the screen stays open without recording.
                AppLog.logError("sss", "===> : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Recording is torn down before the default back handling closes the screen.
        stopScreenRecord();
        super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                stopScreenRecord();
                finish();
                break;
            case R.id.iv_start:
                Analytics.reportWheelPathEvent("2");
                // Replays the route from the stored points and segments, including any link
                // pieces.
                mapView.drawMultiPolyLine(pathPoints, pathSegments, true, pathData.getDistance());
                break;
            case R.id.tv_save_share:
                Analytics.reportWheelPathEvent("4");
                requestScreenRecord();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
        setContentLayout(R.layout.activity_wheel_path_route_animate);
        NavigationUtils.initRouter(this);

        // The loader is given pathData here, so pathData must already hold the passed path at this
        // point.
        pathDataLoader = new WheelPathLoader(this, pathData);
        hideTitleBar();

        initViews();
        showStats();
        // Bound at creation. Until the connection completes, a save tap below Q does nothing
        // because the manager has no service.
        bindScreenService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after back or return has already torn recording down; repeat calls are
        // harmless because each step checks for a missing service or connection.
        stopScreenRecord();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver listens only while the screen
        // is in the foreground.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the screen when the home or recent-apps key sent it away; finishing leads to
        // onDestroy and the recording teardown.
        if (finishOnStop) {
            finish();
        }
    }
}
