/*
 * Hosts the live view of a connected dash cam. onCreate resolves the DashCam for the current
 * platform, fills the static connection keys, builds the stream player and the OTA file cache,
 * registers a local exit receiver and then lets initViews choose a presenter for the model group.
 * Player callbacks, back presses, loading state and snapshot downloads are all forwarded to that
 * presenter, so those methods may only run once onCreate has finished. Leaving through the exit
 * dialog, the exit broadcast or the connected-by-other dialog goes through exitApp, which closes
 * the device session according to the model tier before finishing.
 */
package com.mibetro.dashcam.ui.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.download.BackgroundChecker;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.DeviceKeepAlive;
import com.mibetro.dashcam.download.EdogStatusPoller;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.request.CloseSessionRequest;
import com.mibetro.dashcam.ui.activity.bind.BindActivity;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.dashcam.ui.contract.BackPressObserver;
import com.mibetro.dashcam.ui.presenter.impl.HisiMainLoadPTZPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.HisiMainLoadPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadV2PresenterImpl;
import com.mibetro.dashcam.ui.view.CustomRtspMediaController;
import com.mibetro.dashcam.ui.view.DvrStatusView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.CloudDownloadTask;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.VersionUtils;
import com.mibetro.midrive.viewer.StreamPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import java.io.File;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public class MainActivity extends BaseDeviceActivity implements VideoPlayerCallback {
    public static final String FROM_DEVICE_USER_GUIDE = "from_device_user_guide";
    /**
     * Static and rewritten on every onCreate, so both hold the values of the most recently created
     * MainActivity. A BLE-capable cam sets only wifiPublicKey and a Wi-Fi-only cam sets only
     * connectKey, and the other one is set to null.
     */
    public static String connectKey;
    public static String wifiPublicKey;
    private static final String TAG = MainActivity.class.getSimpleName();

    private StreamPlayerBase videoPlayer;
    private VideoPreviewContainer previewContainer;
    private DvrStatusView statusView;
    private View pictureView;

    private DBDeviceOtaInfo otaInfo;
    private DownloadManager snapshotLoader;
    private CloudDownloadTask fileCache;
    private BackPressObserver presenter;
    private boolean fromDeviceUserGuide = false;

    private DashCam dashCam;

    /**
     * Lets other components close this screen with a local broadcast. It only reacts when the
     * action equals the exact literal that onCreate also adds to the filter, so the two strings
     * must stay identical; it is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.exit.devcice".equals(intent.getAction())) {
                exitApp();
            }
        }
    };

    /**
     * Must run after onCreate has set videoPlayer and dashCam, because the presenters receive
     * both. Group 1 gets no custom media controller or snapshot button. Every other group,
     * including unknown values, which fall through to the plain hisi layout, wires the picture
     * view as the snapshot button.
     */
    private void initViews() {
        statusView = findViewById(R.id.dvr_state);

        pictureView = findViewById(R.id.fullscreen_picture);
        previewContainer = (VideoPreviewContainer) findViewById(R.id.video_preview_container);
        previewContainer.showPreview(this, videoPlayer);
        // 按机型分组加载对应的操作界面
        if (DashCamUtils.getModelGroup(getPlatformName()) == 1) {
            ViewStub mstar = findViewById(R.id.mstar_oprate);
            mstar.inflate();
            presenter = new MainLoadPresenterImpl(this, videoPlayer, previewContainer);
        } else if (DashCamUtils.getModelGroup(getPlatformName()) == 2) {
            ViewStub mstarV2 = findViewById(R.id.mstar_oprate_V2);
            mstarV2.inflate();
            presenter = new MainLoadV2PresenterImpl(this, videoPlayer, previewContainer);

            CustomRtspMediaController mediaController = new CustomRtspMediaController(this);
            pictureView.setOnClickListener(v -> ((MainLoadV2PresenterImpl) presenter).requestSnapshotPermission());
            mediaController.setPictureBtn(pictureView);

            videoPlayer.setMediaController(mediaController);
        } else if (DashCamUtils.getModelGroup(getPlatformName()) == 4) {
            ViewStub hisiptz = findViewById(R.id.hisi_oprate_ptz);
            hisiptz.inflate();
            presenter = new HisiMainLoadPTZPresenterImpl(this, videoPlayer, previewContainer, dashCam);

            CustomRtspMediaController mediaController = new CustomRtspMediaController(this);
            mediaController.setPictureBtn(pictureView);
            pictureView.setOnClickListener(v -> ((HisiMainLoadPTZPresenterImpl) presenter).takeSnapshotWithPermission());
            videoPlayer.setMediaController(mediaController);
        } else {
            ViewStub hisi = findViewById(R.id.hisi_oprate);
            hisi.inflate();
            presenter = new HisiMainLoadPresenterImpl(this, videoPlayer, previewContainer, dashCam);

            CustomRtspMediaController mediaController = new CustomRtspMediaController(this);
            pictureView.setOnClickListener(v -> ((HisiMainLoadPresenterImpl) presenter).takeSnapshotWithPermission());
            mediaController.setPictureBtn(pictureView);
            videoPlayer.setMediaController(mediaController);
        }

        // Every branch assigns presenter, so it is never null here, and from this point on it
        // receives this activity's lifecycle events.
        getLifecycle().addObserver(presenter);
    }

    @Override
    public void onPlayerReady() {
        // Ready and error are handled the same way: the player's own back handling runs first,
        // then the presenter's UI is shown. videoPlayer is guarded, but presenter is not.
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
        presenter.show();
    }

    @Override
    public void onPlayerError() {
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
        presenter.show();
    }

    @Override
    public boolean canPlay() {
        // Always answers false to the player callback, whatever the player's state.
        return false;
    }

    /**
     * snapshotLoader must already be built, which showSnapshot ensures by calling
     * initSnapshotLoader first. The download is for path with no explicit target name. Cancel,
     * no-space, error and success each call presenter.dismiss, while verifying, progress and
     * already-exists do nothing.
     */
    public void loadSnapshot(String path) {
        snapshotLoader.download(path, null, new DownloadListener() {
            @Override
            public void onVerifying() {

            }

            @Override
            public void onProgress(long received, long total) {
            }

            @Override
            public void onCancel() {
                presenter.dismiss();
            }

            @Override
            public void onExists() {

            }

            @Override
            public void onNoSpace() {
                AppLog.logDebug(TAG, "showSnapshot load fail");
                presenter.dismiss();
                ToastHelper.makeErrorToast(MainActivity.this, getString(R.string.dc_snapshot_fail)).show();
            }

            @Override
            public void onError() {
                AppLog.logDebug(TAG, "showSnapshot load fail");
                presenter.dismiss();
                ToastHelper.makeErrorToast(MainActivity.this, getString(R.string.dc_snapshot_fail)).show();
            }

            @Override
            public void onSuccess(final File file) {
                AppLog.logDebug(TAG, "showSnapshot load success");
                presenter.dismiss();
                // The capture is recorded through onRecordDetail, with type 1, the current time
                // and this device's channel, module, type and ID, only when the file exists and is
                // non-empty. The success toast is shown in either case.
                if (file.exists() && file.length() > 0) {
                    BaseApplication.from(MainActivity.this).onRecordDetail(file.getName(), file.getPath(), (short) 1, file.length(), System.currentTimeMillis(), getChannel(), getModule(), getType(), getDeviceID(), false, 0);
                }
                ToastHelper.makeSuccessToast(MainActivity.this, getString(R.string.dc_take_photo_success)).show();
            }
        }, true);
    }

    /**
     * The loader is created lazily first, and the download is then posted 10 ms later on handler,
     * so it starts on a later turn of the message loop rather than inside the caller.
     */
    public void showSnapshot(String path) {
        AppLog.logDebug(TAG, "showSnapshot:" + path);
        initSnapshotLoader();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSnapshot(path);
            }
        }, 10);
    }

    private LoadingDialog loadingDialog;

    /**
     * Any dialog that is already open is dismissed and dropped first, so at most one loading
     * dialog is ever referenced. The dialog cannot be cancelled, so it stays until dismissLoading
     * or onDestroy. A null or empty msg keeps the dialog's default message.
     */
    public void showLoading(String msg) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        if (!TextUtils.isEmpty(msg)) {
            loadingDialog.setMessage(msg);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    MessageDialog exitDialog;

    public void dismissExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    public void exitApp() {
        closeDevice();
        finish();
    }

    /**
     * The background listener is always unregistered first. If the phone is not on the device's
     * BSSID, only the process network binding is released and the method returns, which skips the
     * session close and the auto_refresh post.
     */
    public void closeDevice() {

        BackgroundChecker.getInstance(this).unregisterListener();
        if (!NetworkUtils.isConnectedToBssid(MainActivity.this, getConnectId())) {
            NetworkUtils.unbindProcessNetwork(MainActivity.this);
            return;
        }

        Application app = getApplication();
        // Tier 2 sends CloseSessionRequest, and success and error end the same way: the keep-alive
        // disconnects, then after 300 ms the network is unbound and the current Wi-Fi is checked.
        // Tier 1 stops the status poller and runs the same 300 ms cleanup. Any other tier unbinds
        // nothing here.
        if (2 == DashCamUtils.getModelTier(getPlatformName())) {
            new CloseSessionRequest(app, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    DeviceKeepAlive.getInstance(MainActivity.this).disconnectIfConnected();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            AppLog.logDebug2(TAG, "ExitRtsp success!!!");
                            NetworkUtils.unbindProcessNetwork(MainActivity.this);
                            DashCamUtils.checkCurrentWifi(getApplicationContext());
                        }
                    }, 300);
                }

                @Override
                public void onError(int errcode, String errmsg) {
                    DeviceKeepAlive.getInstance(MainActivity.this).disconnectIfConnected();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            AppLog.logDebug2(TAG, "ExitRtsp success!!!");
                            NetworkUtils.unbindProcessNetwork(MainActivity.this);

                            DashCamUtils.checkCurrentWifi(getApplicationContext());
                        }
                    }, 300);
                }
            }).sendRequest();
        } else if (1 == DashCamUtils.getModelTier(getPlatformName())) {
            EdogStatusPoller.getInstance(this).tryStopPolling();
            handler.postDelayed(() -> {
                NetworkUtils.unbindProcessNetwork(MainActivity.this);

                DashCamUtils.checkCurrentWifi(getApplicationContext());
            }, 300);
        }

        // Posted at once, without waiting for the delayed cleanup, for any tier once the BSSID
        // check has passed.
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    /**
     * 检查是否有已下载且可用的新固件
     */
    public boolean hasFirmwareUpdate() {
        DBDeviceInfo deviceInfo = DeviceDbService.getInstance(this).findDeviceInfo(getDeviceID());
        if (deviceInfo == null) return false;
        // An update counts only when all of these hold: the stored device info exists, the OTA
        // record loaded in onCreate flags a new version, the package for its URL is present in the
        // OTA cache, and isNewerVersion holds when it is given the installed firmware version
        // first and the OTA version second. otaInfo is read only once per activity, so a later
        // download of a newer record is not seen here.
        if (otaInfo != null && otaInfo.getNewVersion()) {
            File packageFile = fileCache.getDownloadFile(otaInfo.getFileUrl());
            if (packageFile != null && packageFile.exists()) {
                return VersionUtils.isNewerVersion(deviceInfo.getFWversion(), otaInfo.getVersion());
            }
        }
        return false;
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // The one flag drives full-screen mode, the status view's large icons and the presenter's
        // interactive state together, so all three change in step. isPresenterConnected reports
        // the last value given here.
        DashCamUtils.setFullScreen(MainActivity.this, loading);

        if (statusView != null) {
            statusView.setLargeIcons(loading);
        }
        presenter.setInteractive(loading);
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onBackPressedSupport() {
        // Back is offered to the player first and then to the presenter. Only when neither
        // consumes it is an exit confirmation shown, replacing any earlier one. Cancel has no
        // listener, and confirm calls exitApp.
        if (videoPlayer != null) {
            if (videoPlayer.onBackPressed()) {
                return;
            }
        }
        if (presenter.onBackPressed()) {
            return;
        }

        dismissExitDialog();
        exitDialog = new MessageDialog(this);
        exitDialog.setMessageText(getString(R.string.dc_home_exit_toast));
        exitDialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
        exitDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp();
            }
        });
        exitDialog.show();
    }

    /**
     * Order matters here. dashCam and videoPlayer must exist before initViews. A saved-state
     * value of fromDeviceUserGuide takes precedence over the intent extra.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_main);

        if (savedInstanceState != null) {
            fromDeviceUserGuide = savedInstanceState.getBoolean(FROM_DEVICE_USER_GUIDE, false);
        } else {
            fromDeviceUserGuide = getIntent().getBooleanExtra(FROM_DEVICE_USER_GUIDE, false);
        }
        // The platform's DashCam decides which of the two static keys this session uses, and
        // initViews and showStatusBar read it later.
        dashCam = DashCamManager.getInstance(this).getDashCamByPlugin(getPlatformName());

        if (dashCam.supportBLE()) {
            connectKey = null;
            wifiPublicKey = getDevice().getWifiPublicKey();
        } else {
            connectKey = getDevice().getConnectKey();
            wifiPublicKey = null;
        }

        // Clearing ApiRequests.cachedKey each time this screen is created means no key cached
        // before it is reused by the first request.
        ApiRequests.cachedKey = null;
        videoPlayer = DashCamUtils.getViewerConfig(this, getPlatformName());
        videoPlayer.setDefaultRatio(DashCamUtils.getAspectRatio(getPlatformName()));
        videoPlayer.setVideoPalyerActivity(this);
        videoPlayer.setOnRenderViewMeasureListener(new IRenderViewMeasureListener() {
            @Override
            public void onMeasure(int videWidth, int videHeight) {
            }
        });
        // Loaded once here, and hasFirmwareUpdate reads only this copy. fileCache points at the
        // OTA directory and is where hasFirmwareUpdate looks for the downloaded package.
        otaInfo = DeviceDbService.getInstance(this).loadDeviceOtaInfo(getDeviceID());
        fileCache = new CloudDownloadTask(this, DashCamUtils.getOtaDirName(), 5);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.exit.devcice");
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, filter);

        initViews();
        setTitle(getDeviceInfo());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        }
        dismissLoading();
        dismissExitDialog();
    }

    @Override
    protected void onPause() {
        // Status polling stops on every pause. Only showStatusBar starts it again, and onResume
        // does not call showStatusBar; it only refreshes the title.
        super.onPause();
        if (statusView != null) {
            statusView.stopPolling();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getDeviceInfo());
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(FROM_DEVICE_USER_GUIDE, fromDeviceUserGuide);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On stop the player runs its back handling and the status view is reset, so on return the
        // view starts from its reset state.
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
        if (statusView != null) {
            statusView.reset();
        }
    }

    /**
     * Built at most once per activity, with SignatureGenerator naming the downloaded files, and
     * then reused by every later snapshot.
     */
    public void initSnapshotLoader() {
        if (snapshotLoader == null) {
            snapshotLoader = new DownloadManager.Builder(this)
                    .setNameGenerator(new SignatureGenerator())
                    .build();
        }
    }

    public boolean isFromDeviceUserGuide() {
        return fromDeviceUserGuide;
    }

    public boolean isPresenterActive() {
        // Both getters call presenter directly, so they are only valid once initViews has run.
        return presenter.isShowing();
    }

    public boolean isPresenterConnected() {
        return presenter.isInteractive();
    }


    @Override
    public String getResourceText(String s) {
        // Always returns null for any key.
        return null;
    }

    MessageDialog deviceConnectedDialog;

    /**
     * Closes the exit dialog and any earlier copy of this dialog first. Cancel runs exitApp, which
     * closes the device session. On confirm the device is reloaded from the database, and if it is
     * missing nothing else happens in the listener.
     */
    public void showDeviceConnectedDialog() {
        dismissExitDialog();

        if (deviceConnectedDialog != null && deviceConnectedDialog.isShowing()) {
            deviceConnectedDialog.dismiss();
        }
        deviceConnectedDialog = new MessageDialog(this);
        deviceConnectedDialog.setMessageText(getString(R.string.dc_device_connected_by_other, getDeviceInfo()));
        deviceConnectedDialog.setLeftButton(getString(R.string.cancel), v -> exitApp());
        deviceConnectedDialog.setRightButton(getString(R.string.confirm), v -> {
            DBDevice device = DeviceDbService.getInstance(MainActivity.this).loadDevice(getDeviceID());
            if (device != null) {
                // A BLE cam goes to BleBindActivity with the device's type, module, channel and
                // Bluetooth MAC, then runs exitApp. Other cams go to BindActivity with only the
                // plugin name and just finish, so closeDevice is not run on that path.
                if (DashCamManager.getInstance(MainActivity.this).getDashCamByPlugin(getPlatformName()).supportBLE()) {
                    Bundle b = new Bundle();
                    b.putString("plugin", getPlatformName());
                    b.putInt("ble_device_type", device.getType());
                    b.putInt("ble_device_model", device.getModule());
                    b.putLong("ble_device_channel", device.getChannel());
                    b.putString("ble_device_mac", device.getBtMac());
                    AppHelper.startActivity(MainActivity.this, BleBindActivity.class, b);
                    exitApp();
                } else {
                    Bundle b = new Bundle();
                    b.putString("plugin", getPlatformName());
                    AppHelper.startActivity(MainActivity.this, BindActivity.class, b);
                    finish();
                }
            }
        });
        // The dialog cannot be dismissed by touching outside it, so the user must pick one of the
        // two buttons.
        deviceConnectedDialog.setCanceledOnTouchOutside(false);
        deviceConnectedDialog.show();

    }

    public void showStatusBar() {
        // The bar is shown and polled only when the DashCam supports a live-video status bar;
        // onPause stops the polling again.
        if (dashCam.supportLiveVideoStatusbar()) {
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
                statusView.startPolling();
            }
        }
    }
}
