/*
 * Shows one recorded drive, with summary strings from the launching intent filling the text views.
 * Once the map is ready, a worker thread parses the GPS log at path into points and polylines, and
 * the UI thread then draws them and zooms to them. Parsing fills the shared lists and caches
 * points and lines for the route animation screen. The click handler also deletes the log after
 * confirmation, refits the map, changes the map style, and composes a share image from a map
 * snapshot and screen captures. onCreate must run initViews before loadExtras, since loadExtras
 * writes to the views initViews looks up.
 */
package com.mibetro.midrive.app.ui.activity.wheelpath;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.service.CarService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.view.MapStyleDialog;
import com.mibetro.midrive.app.ui.view.MoreMenuPopup;
import com.mibetro.midrive.app.ui.view.SharePreviewDialog;
import com.mibetro.midrive.app.util.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.MapFragment;
import com.mibetro.midrive.base.map.callback.MapReadyListener;
import com.mibetro.midrive.base.map.model.MapPoint;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WheelPathDetailsActivity extends BaseActivity implements MapReadyListener, View.OnClickListener {

    /**
     * Extra keys written by buildIntent and read back by loadExtras; all six values travel as
     * strings.
     */
    private static final String KEY_PATH = "key_path";
    private static final String KEY_DISTANCE = "key_distance";
    private static final String KEY_AVG_SPEED = "key_avgspeed";
    private static final String KEY_DURATION = "key_duration";
    private static final String KEY_PERIOD = "key_period";
    private static final String KEY_MAX_SPEED = "key_max_speed";

    private TextView mileageText;
    private TextView dateTimeText;
    private TextView averageSpeedText;
    private TextView durationText;
    private TextView highSpeedText;
    private MapFragment mapFragment;
    private String path;
    private String distance;
    private String averageSpeed;
    private String duration;
    private String period;
    private String maxSpeed;
    private LinearLayout bottomLayout;
    private FrameLayout rootLayout;
    /**
     * Holds one entry per log line, with a 0,0 placeholder for each invalid fix, so a position
     * here matches the line's index and loadPoints can look back ten lines.
     */
    private List<MapPoint> pointList = new ArrayList<>();

    /**
     * Only the valid fixes, in file order; used for zooming, the refit and animation buttons, and
     * the cache.
     */
    private List<MapPoint> allPoints = new ArrayList<>();
    /**
     * Two-point bridges across a gap of ten or more invalid lines, from the last fix before the
     * gap to the first fix after it.
     */
    private List<List<MapPoint>> segmentList = new ArrayList<>();
    /**
     * Runs of valid fixes, split wherever ten invalid lines in a row occur.
     */
    private List<List<MapPoint>> lineSegments = new ArrayList<>();
    /**
     * Everything drawn on the map: the runs and the bridges, in the order loadPoints closes them.
     */
    private List<List<MapPoint>> lineList = new ArrayList<>();

    /**
     * Set while the log starts with invalid lines, so no bridge is built for a leading gap that
     * has no earlier fix; cleared at the first valid fix.
     */
    boolean pendingSegmentStart = false;

    /**
     * Last style chosen in MapStyleDialog, passed back to it and to the animation screen together
     * with mapLayerEnabled.
     */
    int mapStyle = 1;
    boolean mapLayerEnabled = false;
    /**
     * True while the worker thread parses; the refit button ignores clicks until the UI thread
     * clears it.
     */
    private boolean loadingPoints = false;

    ImageView mapSizeButton;
    private ImageView mapStyleButton;
    private ImageView startAnimationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_path_details);
        hideTitleBar();
        initViews();
        loadExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapFragment.setMapListener(new MapStateListener(this));
    }

    private void loadExtras() {
        Intent intent = getIntent();
        path = intent.getStringExtra(KEY_PATH);
        distance = intent.getStringExtra(KEY_DISTANCE);
        averageSpeed = intent.getStringExtra(KEY_AVG_SPEED);
        duration = intent.getStringExtra(KEY_DURATION);
        period = intent.getStringExtra(KEY_PERIOD);
        maxSpeed = intent.getStringExtra(KEY_MAX_SPEED);
        mileageText.setText(distance);
        dateTimeText.setText(period);
        averageSpeedText.setText(averageSpeed);
        durationText.setText(duration);
        highSpeedText.setText(maxSpeed);
    }

    private void initViews() {
        // The map fragment comes from the application's map provider and replaces whatever is in
        // R.id.container.
        mapFragment = BaseApplication.getInstance(this).getMapProvider().getMapView(this, 0);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, mapFragment)
                .commit();
        rootLayout = findViewById(R.id.ll_root);
        mapSizeButton = findViewById(R.id.iv_control_map_size);
        mapStyleButton = findViewById(R.id.iv_control_map_style);
        startAnimationButton = findViewById(R.id.iv_start_animation);
        bottomLayout = findViewById(R.id.ll_bottom);
        findViewById(R.id.iv_return).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        mapSizeButton.setOnClickListener(this);
        mapStyleButton.setOnClickListener(this);
        startAnimationButton.setOnClickListener(this);
        findViewById(R.id.rl_share).setOnClickListener(this);
        mileageText = findViewById(R.id.tv_mileage);
        dateTimeText = findViewById(R.id.tv_date_time);
        averageSpeedText = findViewById(R.id.tv_average_speed);
        highSpeedText = findViewById(R.id.tv_high_speed);
        durationText = findViewById(R.id.tv_duration);
    }

    @Override
    public void onMapReady() {
        // Set before the thread starts so a refit click during parsing is ignored.
        loadingPoints = true;
        // File reading runs off the UI thread; drawing and view changes are posted back with
        // runOnUiThread because views may only be touched on the UI thread.
        new Thread(() -> {
            loadPoints();
            runOnUiThread(() -> {
                loadingPoints = false;
                for (int i = 0; i < lineList.size(); i++) {
                    List<MapPoint> pointList = lineList.get(i);
                    // Any list of exactly two points is drawn with true as the second argument,
                    // which covers every gap bridge and also a run that holds just two fixes;
                    // longer runs get false.
                    if (pointList.size() == 2) {
                        mapFragment.drawPolyline(pointList, true, 0, Double.parseDouble(distance));
                    } else {
                        mapFragment.drawPolyline(pointList, false, 0, Double.parseDouble(distance));
                    }
                }

                // Zooms only when at least one valid fix was read, so an empty or unreadable log
                // leaves the default camera.
                if (allPoints.size() != 0) {
                    mapFragment.zoomToPoints(allPoints);
                    mapFragment.updateMap();
                }

                // The style and animation buttons appear once loading ends, even if no points were
                // found.
                mapStyleButton.setVisibility(View.VISIBLE);
                startAnimationButton.setVisibility(View.VISIBLE);
            });
        }).start();

    }

    // Reads the GPS log at path and splits it into the segments drawn on the map.
    private void loadPoints() {
        lineSegments.clear();
        segmentList.clear();
        pointList.clear();
        allPoints.clear();

        float speed;
        FileInputStream fis = null;
        BufferedReader reader;
        // count is the number of consecutive invalid lines since the last valid fix; index is the
        // current line's position in pointList.
        int count = 0;
        int index = 0;

        // s2pointList is the run of valid fixes being built; segmentPoints holds the start of a
        // pending gap bridge.
        List<MapPoint> s2pointList = new ArrayList<>();

        List<MapPoint> segmentPoints = new ArrayList<>();

        try {
            File file = new File(path);
            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            // Field 0 is a local time in this pattern, parsed in the default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Reading stops at end of file or at the first empty line, whichever comes first.
            while ((line = reader.readLine()) != null && !TextUtils.isEmpty(line)) {
                // Fields by position: 0 local time, 1 UTC time, 2 validity flag, 3 speed with a
                // km/h suffix, 4 latitude, 5 longitude.
                String[] values = line.split(",");
                String is_valid = values[2];
                String utcTime = values[1];

                if (is_valid == null) {
                    index++;
                    continue;
                }

                // Any flag other than "A" counts as no fix.
                if (!is_valid.equals("A")) {
                    if (index == 0) {
                        pendingSegmentStart = true;
                    }
                    // The 0,0 placeholder keeps pointList aligned with line positions.
                    pointList.add(index, new MapPoint.MapPointBuilder(0, 0).build());
                    // The tenth invalid line in a row closes the current run, because count is
                    // still 9 before the increment; a gap of nine or fewer leaves the run open, so
                    // it spans short dropouts.
                    if (count >= 9 && s2pointList.size() != 0) {
                        if (s2pointList.size() != 0) {
                            lineSegments.add(s2pointList);
                            lineList.add(s2pointList);
                        }
                        s2pointList = new ArrayList<>();
                    }
                    count++;
                    // On reaching ten invalid lines, index minus 10 is the line just before the
                    // gap. Example: fix at 4, invalid at 5 to 14; at 14 count becomes 10 and 14 -
                    // 10 = 4, so a copy of that fix starts the bridge. The empty check stops later
                    // invalid lines in the same gap from adding more starts.
                    if (count >= 10 && !pendingSegmentStart && segmentPoints.size() <= 0) {
                        MapPoint pre = pointList.get(index - 10);
                        segmentPoints.add(new MapPoint.MapPointBuilder(pre.getLatitude(), pre.getLongitude()).speed(pre.getSpeed()).time(pre.getTime()).build());
                    }
                    index++;
                    continue;
                }

                double latitude = Double.parseDouble(values[4]);
                double longitude = Double.parseDouble(values[5]);
                // Speed is the text before the last "km/h"; if the suffix is missing, substring
                // throws and the catch ends parsing.
                int temp = values[3].lastIndexOf("km/h");
                String speedStr = values[3];
                speed = Float.parseFloat(speedStr.substring(0, temp));

                // Epoch seconds from the local time column.
                long time = format.parse(values[0]).getTime() / 1000;
                MapPoint mapPoint = new MapPoint.MapPointBuilder(latitude, longitude).speed(speed).time(time).utcTime(utcTime).build();
                pointList.add(index, mapPoint);
                allPoints.add(mapPoint);
                s2pointList.add(mapPoint);

                // A valid fix after ten or more invalid lines completes the bridge: in the example
                // above, a fix at 15 joins the copy of 4, and the pair goes into both lineList and
                // segmentList.
                if (!pendingSegmentStart && count >= 10) {
                    segmentPoints.add(mapPoint);
                    lineList.add(segmentPoints);

                    segmentList.add(segmentPoints);
                    segmentPoints = new ArrayList<>();
                }
                // Any valid fix ends a leading gap and resets the invalid-line counter.
                pendingSegmentStart = false;
                index++;
                count = 0;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            // The last open run is flushed here, so it is kept even when reading stopped on an
            // error.
            if (s2pointList.size() != 0) {
                lineSegments.add(s2pointList);
                lineList.add(s2pointList);
            }
            // Points and lines are handed on through RouteDataCache under these keys rather than
            // as intent extras.
            RouteDataCache.getInstance().putPoints("WheelPathRouteAnimateActivity_key_points", allPoints);
            RouteDataCache.getInstance().putLines("WheelPathRouteAnimateActivity_key_line_list", lineList);
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.iv_more:
                // The popup callback asks for confirmation; confirming deletes the stored file and
                // then the record for path, and returns RESULT_OK to the caller.
                new MoreMenuPopup(this, findViewById(R.id.iv_more), () -> {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setContent(getString(R.string.sure_delete));
                    confirmDialog.setLeftButton(getString(R.string.cancel), null);
                    confirmDialog.setRightButton(getString(R.string.confirm), dialog -> {
                        // The file name is looked up before deleteByPath removes the record.
                        String testFileName = CarService.getInstance(this).getFileName(path);
                        FileUtils.deleteFile(this, testFileName, testFileName);
                        CarService.getInstance(this).deleteByPath(path);
                        Toast.makeText(this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    });
                    confirmDialog.show();
                });
                break;
            case R.id.iv_control_map_size:
                // Refit only applies once loading is done and the route has more than two points.
                if (!loadingPoints && allPoints != null && allPoints.size() > 2)
                    mapFragment.zoomToPoints(allPoints);
                break;
            case R.id.iv_control_map_style:
                // The dialog opens on the current style and layer flag; its callback applies the
                // choice and remembers it for the next opening and for the animation screen.
                MapStyleDialog mapStyleDialog = new MapStyleDialog(this, mapStyle, mapLayerEnabled,
                        (mapType, isOpen) -> {
                            mapFragment.setMapStyle(mapType, isOpen);
                            mapStyle = mapType;
                            mapLayerEnabled = isOpen;
                        });
                mapStyleDialog.show();
                break;
            case R.id.iv_start_animation:
                // Animation starts only with at least one fix; the summary strings and map
                // settings go in the intent, and the points were already cached by loadPoints.
                if (allPoints != null && allPoints.size() > 0) {
                    Intent intent = WheelPathRouteAnimateActivity.newIntent(this, averageSpeed, duration, maxSpeed, distance, mapStyle, mapLayerEnabled);
                    startActivity(intent);
                }
                break;
            case R.id.rl_share:
                // The share image is composed inside the snapshot callback, once the map bitmap
                // exists.
                mapFragment.takeSnapshot(mBitmap -> {
                    View view = LayoutInflater.from(this).inflate(R.layout.ll_advertise_board, null);
                    TextView name = view.findViewById(R.id.tv_name);
                    DeviceType deviceType = new DeviceType();
                    // The label shows the plugin name for the device module and type recorded for
                    // this path, with a blank name shown as "".
                    DBGpsInfo dbGpsInfo = CarService.getInstance(this).getGpsInfo(path);
                    deviceType.setModule(dbGpsInfo.getDeviceModule());
                    deviceType.setType(dbGpsInfo.getDeviceType());
                    String voice = AppUtils.getPlugin(this, deviceType).getPluginName();
                    name.setText(TextUtils.isEmpty(voice) ? "" : voice);
                    Bitmap advertiseBoard = AppUtils.viewToBitmap(this, view);
                    Bitmap top = AppUtils.viewToBitmap(this, rootLayout);
                    Bitmap bottom = AppUtils.viewToBitmap(this, bottomLayout);
                    Bitmap topLeftWatermark = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_70mai);
                    // The canvas is the root capture's height plus 128 dp for the board below it;
                    // if 128 dp is 384 px and the root is 1920 px, it is 2304 px tall.
                    Bitmap temp = Bitmap.createBitmap(top.getWidth(), (int) (top.getHeight() + DensityUtils.dp2px(getResources(), 128)), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(temp);
                    canvas.drawBitmap(top, 0, 0, null);
                    // The map snapshot is drawn at the top left over the root capture, then the
                    // watermark 10 dp in from that corner.
                    canvas.drawBitmap(mBitmap, 0, 0, null);
                    canvas.drawBitmap(topLeftWatermark, DensityUtils.dp2px(getResources(), 10), DensityUtils.dp2px(getResources(), 10), null);
                    // The bottom panel capture is redrawn 170 dp above the root's lower edge; if
                    // 170 dp is 510 px, that is y = 1920 - 510 = 1410.
                    canvas.drawBitmap(bottom, 0, top.getHeight() - DensityUtils.dp2px(getResources(), 170), null);
                    // The board fills the extra strip that starts at the root capture's lower
                    // edge.
                    canvas.drawBitmap(advertiseBoard, 0, top.getHeight(), null);
                    canvas.save();
                    canvas.restore();
                    SharePreviewDialog sharePreviewDialog = new SharePreviewDialog(this, temp);
                    // The composite is shown in the dialog, so it is recycled only on dismiss; the
                    // other bitmaps are recycled right after show, since they are already drawn
                    // into it.
                    sharePreviewDialog.setOnDismissListener(dialog -> {
                        temp.recycle();
                    });
                    sharePreviewDialog.show();
                    topLeftWatermark.recycle();
                    advertiseBoard.recycle();
                    top.recycle();
                });
                break;
        }
    }

    /*
             根据 path 显示详细信息
         */
    public static Intent buildIntent(Context context, String path, String distance, String averageSpeed, String duration, String period, String maxSpeed) {
        // Bundle keys match those loadExtras reads.
        Intent intent = new Intent(context, WheelPathDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PATH, path);
        bundle.putString(KEY_DISTANCE, distance);
        bundle.putString(KEY_AVG_SPEED, averageSpeed);
        bundle.putString(KEY_DURATION, duration);
        bundle.putString(KEY_PERIOD, period);
        bundle.putString(KEY_MAX_SPEED, maxSpeed);
        intent.putExtras(bundle);
        return intent;
    }
}
