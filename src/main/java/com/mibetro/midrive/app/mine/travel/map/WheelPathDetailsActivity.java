/*
 * Shows one recorded wheel path on a map with its distance, period, average and top speed,
 * duration and device name, and lets the user restyle the map, replay the path, delete it or share
 * an image of it. onCreate reads pathInfo and builds a WheelPathLoader, and onResume attaches the
 * map fragment. onUpdate then loads points either from a file on a worker thread or through the
 * loader's callback, which feeds drawPath and updateStats. Sharing chains a permission check, a
 * map snapshot and composeShareBitmap, which waits on boardReadyLatch while buildAdBoard renders
 * the download board on another thread.
 */
package com.mibetro.midrive.app.mine.travel.map;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.TemporaryPathData;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DatabaseService;
import com.mibetro.midrive.app.view.DeletePopupWindow;
import com.mibetro.midrive.app.view.MapStyleDialog;
import com.mibetro.midrive.app.view.SharePathBitmapDialog;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.listener.ControlListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.base.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

@Route(group = "app_second", path = "/app_second/wheelPathDetail")
public class WheelPathDetailsActivity extends BaseActivity implements UpdateListener, View.OnClickListener {

    private static final String TAG = WheelPathDetailsActivity.class.getSimpleName();

    public static final String PATH_INFO_KEY = "key_path_info";

    /**
     * Replaced wholesale by the loader callback, so it stays an empty list until loading succeeds
     * and the map-size button does nothing before then.
     */
    List<WheelPathPoint> pathPoints = new ArrayList<>();

    /**
     * Top speed reported by the loader; shown truncated to an int and passed to the replay screen.
     */
    float maxSpeed = 0f;

    private RelativeLayout rootLayout;
    private ConstraintLayout bottomLayout;

    ImageView mapStyleButton;
    ImageView startAnimationButton;
    private ImageView mapSizeButton;
    private TextView mileageView;
    private TextView deviceNameView;
    private TextView dateTimeView;
    private TextView averageSpeedView;
    private TextView highSpeedView;
    private TextView durationView;

    MapView2 mapView;
    /**
     * Current map style, starting at 1; preselected in the style dialog and forwarded to the
     * replay screen.
     */
    private int mapStyle = 1;
    /**
     * Current user's id, used in deletePath to find the local record of this path.
     */
    private Long userId;
    private WheelPathLoader pathLoader;

    /**
     * Read from the intent extra under PATH_INFO_KEY by the injector; every method below
     * dereferences it without a null check.
     */
    @Autowired(name = PATH_INFO_KEY)
    public TemporaryPathData pathInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationUtils.initRouter(this);

        StatusBarUtils.setTranslucentStatus(getWindow(), true);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
        setContentLayout(R.layout.activity_wheel_path_details);
        userId = MiDrive.loadPlatformPlugins().getCurrentUser().userID;

        setStatusBarStyle(false, 0);
        initViews();
        // The loader receives pathInfo as it stands here, so pathInfo must already be set.
        pathLoader = new WheelPathLoader(this, pathInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched afresh on every resume; the index is 0 on the production channel and 1
        // otherwise, and the fragment replaces whatever sits in R.id.container.
        mapView = BaseApplication.from(this)
                .getMapManager()
                .getMapView(this, AppUtils.isProductionChannel() ? 0 : 1);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mapView).commit();
    }

    // Released once the advertise board bitmap for sharing has been built.
    private CountDownLatch boardReadyLatch = new CountDownLatch(1);

    @Override
    public void onUpdate() {
        // storeType picks the source: 3 loads from a file on a new thread, null, 0 and 2 load
        // through the loader behind a progress spinner, and any other value loads nothing, though
        // the control listener below is still set.
        Integer storeType = pathInfo.getStoreType();
        AppLog.logDebug(TAG, "onReady: " + storeType);
        if (storeType != null && storeType == 3) {
            new Thread(() -> {
                pathLoader.loadFromFile(new WheelPathDetailsBridge(this));
            }).start();
        } else if (storeType == null || storeType == 0 || storeType == 2) {
            showCircleProgress();
            pathLoader.loadPath(new WheelPathLoader.PathListener() {
                @Override
                public void onLoaded(List<WheelPathPoint> points, String jsonStr, float speed) {
                    hideCircleProgress();
                    pathPoints = points;
                    maxSpeed = speed;
                    drawPath(jsonStr);
                }

                @Override
                public void onError(String error) {
                    showSnack(error);
                    hideCircleProgress();
                }
            });
        }
        // Hides the map-size button while the map's own controls are shown and restores it when
        // they hide.
        mapView.setControlListener(new ControlListener() {
            @Override
            public void onShow() {
                mapSizeButton.setVisibility(View.GONE);
            }

            @Override
            public void onHide() {
                mapSizeButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stats are refreshed before the line is drawn; fitting the camera and adding the distance
     * marker happen only when there is at least one point, while the style and replay buttons are
     * revealed either way.
     */
    private void drawPath(final String jsonStr) {
        updateStats();
        mapView.drawPolyLine(pathPoints, false, Color.parseColor("#32BAC0"), pathInfo.getStorageConfigType());
        if (pathPoints.size() != 0) {
            mapView.zoomToSpan(pathPoints);
            AppLog.logDebug(TAG, "loadComplete: =====>" + pathInfo.getDistance());
            mapView.addMarker(pathInfo.getDistance());
        }
        mapStyleButton.setVisibility(View.VISIBLE);
        startAnimationButton.setVisibility(View.VISIBLE);
    }

    final void updateStats() {
        Long startTs = pathInfo.getStartTs();
        Long endTs = pathInfo.getEndTs();
        Double distance = pathInfo.getDistance();
        // One decimal in the device locale, e.g. 12.345 becomes 12.3, or 12,3 where a comma is the
        // decimal mark.
        mileageView.setText(String.format(Locale.getDefault(), "%.1f", distance));
        dateTimeView.setText(pathInfo.getPeriod());
        averageSpeedView.setText(pathInfo.getAvgSpeed());
        durationView.setText(TimeUtils.formatDuration(startTs, endTs));
        // The cast truncates rather than rounds, e.g. 27.9 is shown as 27.
        highSpeedView.setText(String.valueOf((int) maxSpeed));
        deviceNameView.setText(resolveDeviceName());
    }

    private String resolveDeviceName() {
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(pathInfo.getDeviceModule());
        deviceType.setType(pathInfo.getDeviceType());

        IPlatformPlugin plugin = AppUtils.findPluginForDevice(this, deviceType);
        // A single space keeps the label non-empty when no plugin matches the device.
        return plugin == null ? " " : plugin.getPluginName();
    }

    private void initViews() {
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
        mileageView = findViewById(R.id.tv_mileage);
        deviceNameView = findViewById(R.id.tvDeviceName);
        dateTimeView = findViewById(R.id.tv_date_time);
        averageSpeedView = findViewById(R.id.tv_average_speed);
        highSpeedView = findViewById(R.id.tv_high_speed);
        durationView = findViewById(R.id.tv_duration);
        ((ViewGroup.MarginLayoutParams) findViewById(R.id.rlNav).getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(this);
        // Consumes every touch on the stats panel so it is not passed on to views behind it.
        bottomLayout.setOnTouchListener((v, event) -> true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_control_map_size:
                // Re-fits the camera only when the path has more than two points.
                if (pathPoints != null && pathPoints.size() > 2) {
                    mapView.zoomToSpan(pathPoints);
                }
                break;
            case R.id.iv_control_map_style: {
                // The chosen style is applied at once and remembered for later dialogs and the
                // replay screen.
                MapStyleDialog mapStyleDialog = new MapStyleDialog(this, mapStyle, style -> {
                    mapView.setMapType(style, false);
                    mapStyle = style;
                });
                mapStyleDialog.show();
                break;
            }
            case R.id.iv_start_animation: {
                // The replay screen gets the same path data, style and top speed, with kilometre
                // markers turned off.
                Bundle data = new Bundle();
                data.putSerializable("WheelPathRouteAnimateActivity_path_data", pathInfo);
                data.putInt("WheelPathRouteAnimateActivity_map_style", mapStyle);
                data.putDouble("WheelPathRouteAnimateActivity_max_speed", maxSpeed);
                data.putBoolean("WheelPathRouteAnimateActivity_show_km_marker", false);
                NavigationUtils.navigateInContext("/app_second/wheelPathAnimate", this, data);
                break;
            }
            case R.id.iv_return:
                finish();
                break;
            case R.id.iv_more: {
                // The popup anchors on the more button; its action opens a confirmation whose
                // cancel button has no handler and whose confirm button calls deletePath.
                DeletePopupWindow deletePopupWindow = new DeletePopupWindow(this, findViewById(R.id.iv_more), () -> {
                    MessageDialog messageDialog = new MessageDialog(this);
                    messageDialog.setMessageText(getString(R.string.sure_delete));
                    messageDialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
                    messageDialog.setRightButton(getString(R.string.confirm), v1 -> deletePath());
                    messageDialog.show();
                });
                break;
            }

            case R.id.rl_share:
                // Wrapped in runWithPermissions with write-storage; inside, the map snapshot is
                // composed into the share image and shown in a dialog, and the image is recycled
                // when that dialog is dismissed.
                runWithPermissions(() -> {
                    Analytics.reportShare("3");
                    mapView.takeSnapshot(bitmap -> {
                        composeShareBitmap(bitmap, shareBitmap -> {
                            SharePathBitmapDialog dialog = new SharePathBitmapDialog(this, shareBitmap);
                            dialog.setOnDismissListener(dialog1 -> shareBitmap.recycle());
                            dialog.show();
                        });
                    });
                }, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                break;
        }
    }

    /**
     * Deletes this path on the server by id; on success the matching local record is marked as
     * uploaded, the list screen is notified through LiveDataBus and the activity closes, while a
     * failed result or a request error just hides the spinner and shows a network error.
     */
    private void deletePath() {
        List<String> idList = new ArrayList<>();
        idList.add(pathInfo.getId());

        showCircleProgress();
        addDisposable(ApiRequests.deleteByIdList(idList)
                .subscribe(commonResult -> {
                    if (commonResult.isSuccess()) {
                        DBGpsInfo deletedInfo = DatabaseService.getInstance(WheelPathDetailsActivity.this).loadGpsInfo(userId, pathInfo.getDeviceId(), pathInfo.getStartTs());
                        if (deletedInfo != null) {
                            DatabaseService.getInstance(WheelPathDetailsActivity.this).setGpsInfoUpload(deletedInfo, true);
                        }
                        showSnack(getString(R.string.delete_success));
                        hideCircleProgress();
                        LiveDataBus.getInstance().with("notify_wheel_path_head_or_list", Integer.class).postValue(100);
                        finish();
                    } else {
                        hideCircleProgress();
                        showSnack(getString(R.string.net_error));
                    }
                }, t -> {
                    hideCircleProgress();
                    showSnack(getString(R.string.net_error));
                }));
    }

    /**
     * Set by buildAdBoard's consumer on its worker thread and read in composeShareBitmap after the
     * latch opens.
     */
    Bitmap advertiseBitmap;

    // Stacks the map snapshot, logo, bottom stats panel and advertise board into one bitmap.
    private void composeShareBitmap(Bitmap mapBitmap, io.reactivex.functions.Consumer<Bitmap> consumer) {
        int pixels = 10;
        // A fresh latch and a cleared bitmap per share, so a board from an earlier share is never
        // reused and the await below waits for this call's board.
        boardReadyLatch = new CountDownLatch(1);
        advertiseBitmap = null;
        buildAdBoard(bitmap -> advertiseBitmap = bitmap);

        Bitmap bottomBitmap = AppUtils.captureView(this, bottomLayout);
        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_70mai);
        try {
            // Blocks the calling thread until buildAdBoard counts the latch down, whether or not
            // it produced a board.
            boardReadyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // If either the board or the captured stats panel is missing, no image is made and the
        // consumer is never called.
        if (advertiseBitmap != null && bottomBitmap != null) {
            int rootHeight = rootLayout.getMeasuredHeight();
            // Height is the root layout plus the board, e.g. a 1920 px root and a 300 px board
            // give 2220 px; RGB_565 keeps no alpha.
            Bitmap shareBitmap = Bitmap.createBitmap(rootLayout.getMeasuredWidth(), advertiseBitmap.getHeight() + rootHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(shareBitmap);

            canvas.drawBitmap(mapBitmap, 0, 0, null);
            // The logo is inset 10 dp from the top-left corner, over the map snapshot.
            canvas.drawBitmap(logoBitmap, DensityUtils.dpToPx(getResources(), pixels), DensityUtils.dpToPx(getResources(), pixels), null);
            // The stats panel sits on the bottom edge of the root area, e.g. a 400 px panel in a
            // 1920 px root is drawn at y 1520, and the board goes right below at y 1920.
            canvas.drawBitmap(bottomBitmap, 0, rootHeight - bottomBitmap.getHeight(), null);
            canvas.drawBitmap(advertiseBitmap, 0, rootHeight, null);
            canvas.save();
            canvas.restore();
            try {
                consumer.accept(shareBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void buildAdBoard(io.reactivex.functions.Consumer<Bitmap> consumer) {
        // Copies the latch into a local so countDown reaches the latch this share waits on, even
        // if a later share swaps the field.
        final CountDownLatch latch = boardReadyLatch;
        new Thread(() -> {
            try {
                View inflate = LayoutInflater.from(this).inflate(R.layout.ll_advertise_board, null);
                TextView title = inflate.findViewById(R.id.tv_name);
                TextView subTitle = inflate.findViewById(R.id.desc);
                ImageView qrCode = inflate.findViewById(R.id.iv_qrcode);
                // Encodes the configured download page as a 60 dp black QR code.
                Bitmap bitmap = com.brareza.zxing.util.DeviceUtils.createQrCode(AppConfigManager.getInstance().getAppConfigs().appParamList.h5DownloadPage, (int) DensityUtils.dpToPx(getResources(), 60), Color.BLACK, null);
                Pair<String, String> deviceName = buildDeviceLabel();
                // Without a label the title and subtitle keep the layout's own text.
                if (deviceName != null) {
                    title.setText(deviceName.first);
                    subTitle.setText(deviceName.second);
                }
                qrCode.setImageBitmap(bitmap);
                Bitmap boardBitmap = AppUtils.captureView(this, inflate);
                // countDown follows the store, so the waiter always sees advertiseBitmap set; if
                // anything throws, the latch still opens and no image is produced.
                consumer.accept(boardBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                latch.countDown();
            }
        }).start();
    }

    // Only the dash cam category (1) has a label; other categories yield null.
    private Pair<String, String> buildDeviceLabel() {
        // The label string is a format pattern; the dash cam name fills its placeholder to make
        // the subtitle, and the same name is the title.
        String deviceLabel = getString(R.string.scan_qr_code_details);
        Pair<String, String> deviceName = null;
        switch (pathInfo.getDeviceCategory()) {
            case 1:
                deviceName = Pair.create(getString(R.string.dash_cam), String.format(Locale.getDefault(), deviceLabel, getString(R.string.dash_cam)));
                break;
        }
        return deviceName;
    }
}
