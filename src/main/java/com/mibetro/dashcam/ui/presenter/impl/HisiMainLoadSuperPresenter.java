/*
 * Drives the home screen of a connected dashcam through a chain of device requests that ends with
 * the RTSP preview loaded. On resume, checkConnection polls the device link, then loadDeviceAttr,
 * loadSdStatus and loadDeviceMenu run in that order, each started from the previous step's success
 * callback. The three retrying steps each set the shared state field, and their callbacks drop out
 * if state has moved on or the activity is no longer resumed. When one of them fails three times,
 * setPresenterState has the preview container show a retry button wired by bindControllerAction.
 * Once the menu step ends, the record, browser and more controls are enabled and the subclass's
 * onStateReady runs.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.EdogStatusPoller;
import com.mibetro.dashcam.download.sync.GpsTrackDownloader;
import com.mibetro.dashcam.download.sync.SyncDialogs;
import com.mibetro.dashcam.download.sync.SyncListener;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.HisiSDState;
import com.mibetro.dashcam.request2.FileBrowserRequest;
import com.mibetro.dashcam.request2.SendTrigger;
import com.mibetro.dashcam.request2.SendCommand;
import com.mibetro.dashcam.request2.GetMenu;
import com.mibetro.dashcam.request2.GetSdState;
import com.mibetro.dashcam.request2.HisiDeviceAttrTask;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.activity.DeviceGalleryActivity;
import com.mibetro.dashcam.ui.activity.DeviceSettingActivity;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideWelcomeActivity;
import com.mibetro.dashcam.ui.contract.BackPressObserver;
import com.mibetro.dashcam.ui.view.ConfirmDialog;
import com.mibetro.dashcam.ui.view.FlowTipDialogView;
import com.mibetro.dashcam.ui.view.SdStatusDialog;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.viewer.StreamPlayerBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class HisiMainLoadSuperPresenter implements BackPressObserver, View.OnClickListener {

    private static final String TAG = HisiMainLoadSuperPresenter.class.getSimpleName();
    protected MainActivity activity;
    protected StreamPlayerBase previewPlayer;
    protected VideoPreviewContainer previewContainer;
    protected View recordButton;
    protected View browserButton;
    private ConfirmDialog tipDialog;
    /**
     * True from takeSnapshot until the trigger fails or dismiss() runs; isInteractive reports it,
     * and fetchSnapshotFile shows the picture only while it is still true.
     */
    private boolean snapshotting;
    /**
     * Set only when the firmware-update prompt is dismissed, so showOtaDialog keeps adding that
     * prompt on each pass until the user has closed it once.
     */
    private boolean otaTipShown;

    /**
     * Created on the constructing thread's Looper, so the delayed retries posted below run back on
     * that thread.
     */
    protected Handler handler;
    /**
     * Current step of the load chain; callbacks compare it with the step they belong to, and
     * onPause resets it to STATE_IDLE so in-flight callbacks are discarded.
     */
    protected int state = -1;
    /**
     * Computed only for the Mai1500 platforms in showFirstLaunchTips: true when the browser-dialog
     * preference is unset and tips are still enabled.
     */
    private boolean needsTipPrompt;
    /**
     * Possible values of state. setPresenterState maps each one to a preview-container view, and
     * only STATE_READY enables the controls.
     */
    public static final int STATE_IDLE = -1;
    public static final int STATE_SD_CHECK = 0;
    public static final int STATE_MENU_LOAD = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_DEVICE_CHECK = 3;
    public static final int STATE_ATTR_LOAD = 4;
    public static final int STATE_ATTR_DONE = 5;
    public static final int STATE_READY = 8;
    public static final int STATE_LIVE = 9;
    /**
     * Lets showFirstLaunchTips run once per presenter, even though loadDeviceMenu can run again.
     */
    boolean firstRun = true;
    /**
     * Last non-null menu reply; showFirstLaunchTips reads its video encoding.
     */
    HisiMenu menu;
    HisiSDState sdState;

    private HorizontalProgressDialog progressDialog;
    /**
     * Lets applySdStatus start the automatic track sync at most once; onStop clears it too, and
     * nothing here sets it back to true.
     */
    private boolean wheelPathSyncPending = true;
    /**
     * Cleared once the codec tip has been played, so needsTipPrompt stays false for the rest of
     * this presenter's life.
     */
    private boolean tipsEnabled = true;
    protected DashCam dashCam;

    public HisiMainLoadSuperPresenter(MainActivity activity, StreamPlayerBase previewPlayer, VideoPreviewContainer previewContainer,DashCam dashCam) {
        this.activity = activity;
        this.previewPlayer = previewPlayer;
        this.previewContainer = previewContainer;
        this.handler = new Handler();
        this.dashCam = dashCam;
    }

    // 检查网络连接
    private void checkConnection(int retryCount) {
        // Every step begins with this check, so work started while the screen is paused or
        // destroyed stops here.
        if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // Worked example: calls with 0, 1 and 2 each poll, with 400 ms between failures; the call
        // with 3 gives up and sets STATE_DEVICE_CHECK, which shows the retry button.
        if (retryCount >= 3) {
            setPresenterState(STATE_DEVICE_CHECK, 0);
            return;
        }
        // Setting CONNECTING before polling lets the callback below tell whether this attempt is
        // still the current one.
        setPresenterState(STATE_CONNECTING, 0);
        EdogStatusPoller.getInstance(activity).startPolling((success, status) -> {
            if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }
            // Drops the reply if onPause reset state or another step has already taken over.
            if (state != STATE_CONNECTING) {
                return;
            }
            if (success) {
                // On this platform SendCommand runs first. checkSdCardStatus calls
                // loadDeviceAttr(0) whether SendCommand succeeds or fails, and loadDeviceAttr calls
                // loadSdStatus(0) when it finishes.
                if ("Mai2200HisiDashCam".equals(this.activity.getPlatformName())) {
                    checkSdCardStatus();
                } else {
                    loadDeviceAttr(0);
                }
            } else {
                // A status of -3 shows the connected-device dialog and ends the retries, leaving
                // state at CONNECTING.
                if (status == -3) {
                    activity.showDeviceConnectedDialog();
                    return;
                }
                // Any other failure retries with the count raised by one.
                handler.postDelayed(() -> checkConnection(retryCount + 1), 400L);
            }
        });
    }

    // 查询sd卡状态
    public void loadSdStatus(int retryCount) {
        if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // After three failures this sets STATE_MENU_LOAD, whose retry button calls loadSdStatus
        // again from this step.
        if (retryCount >= 3) {
            setPresenterState(STATE_MENU_LOAD, 0);
        } else {
            setPresenterState(STATE_SD_CHECK, 0);
            new GetSdState(activity, new ResponseListener<HisiSDState>() {
                @Override
                public void onError(int errorCode, String message) {
                    if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    // Ignores a late error if state has moved away from the SD check, so no stray
                    // retry gets scheduled.
                    if (state != STATE_SD_CHECK) {
                        return;
                    }
                    handler.postDelayed(() -> loadSdStatus(retryCount + 1), 400L);
                }

                @Override
                public void onResponse(HisiSDState response) {
                    if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    if (state != STATE_SD_CHECK) {
                        return;
                    }
                    // The SD status string is applied to the tip dialog before the menu load
                    // starts, because the menu step is what shows that dialog.
                    sdState = response;
                    applySdStatus(response == null ? null : response.getSdstate());
                    loadDeviceMenu();
                }
            }).fetch();
        }

    }

    // 查询device_attr
    public void loadDeviceAttr(int retryCount) {
        if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // After three failures the retry button for STATE_ATTR_DONE is shown; that button calls
        // loadDeviceAttr(2), so each tap makes one more attempt before the button comes back.
        if (retryCount >= 3) {
            setPresenterState(STATE_ATTR_DONE, 0);
        } else {
            setPresenterState(STATE_ATTR_LOAD, 0);

            new HisiDeviceAttrTask(activity, new ResponseListener<HisiDeviceAttr>() {
                @Override
                public void onError(int errorCode, String message) {
                    if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    // Same stale-callback guard as the other steps: only an ATTR_LOAD attempt may
                    // schedule a retry.
                    if (state != STATE_ATTR_LOAD) {
                        return;
                    }
                    handler.postDelayed(() -> loadDeviceAttr(retryCount + 1), 400L);
                }

                @Override
                public void onResponse(HisiDeviceAttr response) {
                    if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    if (state != STATE_ATTR_LOAD) {
                        return;
                    }
                    // A null reply skips the database update and still moves on to the SD check.
                    if (response != null) {
                        DeviceDbService dbService = DeviceDbService.getInstance(activity);
                        // Updates the stored record for this device ID, or starts a new one keyed
                        // by device ID and connect ID; empty fields in the reply leave the stored
                        // values as they are.
                        DBDeviceInfo dbDeviceInfo = dbService.findDeviceInfo(activity.getDeviceID());
                        if (dbDeviceInfo == null) {
                            dbDeviceInfo = new DBDeviceInfo();
                            dbDeviceInfo.setBssid(activity.getConnectId());
                            dbDeviceInfo.setDeviceId(activity.getDeviceID());
                        }
                        if (!TextUtils.isEmpty(response.getSoftversion())) {
                            dbDeviceInfo.setFWversion(response.getSoftversion());
                        }
                        // The device timestamp is parsed as yyyyMMddHHmmss in the phone's default
                        // time zone and stored as epoch milliseconds; if parsing fails, the stored
                        // timestamp stays unchanged.
                        if (!TextUtils.isEmpty(response.getDevts())) {
                            Date date = null;
                            try {
                                date = new SimpleDateFormat("yyyyMMddHHmmss").parse(response.getDevts());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (null != date) {
                                dbDeviceInfo.setTimestamp(date.getTime());
                            }
                        }
                        dbService.saveDeviceInfo(dbDeviceInfo);
                        // A guide mode of "1" leaves this screen for the guide flow and returns
                        // without starting the SD check, so the chain stops here.
                        if ("1".equalsIgnoreCase(response.getGuidemode())) {
                            openGuideWelcome(dbDeviceInfo);
                            return;
                        }
                    }
                    loadSdStatus(0);
                }
            }).requestDeviceAttr();
        }
    }

    // 查询hisi菜单配置信息
    public void loadDeviceMenu() {
        if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // The menu step has no retry count and no state guard: an error goes straight to
        // STATE_READY, so the preview still starts without menu data.
        new GetMenu(activity, new ResponseListener<HisiMenu>() {
            @Override
            public void onError(int errorCode, String message) {
                if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                setPresenterState(STATE_READY, 0);
                if (previewPlayer != null) {
                    // Preview URL is built from the device IP on the RTSP port; the same finishing
                    // steps follow in onResponse.
                    previewPlayer.setMediaUrl("rtsp://" + ApiRequests.getDeviceIp() + ":554/livestream/12");
                    previewPlayer.load();
                }
                onStateReady();
                showOtaDialog();
                activity.showStatusBar();
            }

            @Override
            public void onResponse(HisiMenu response) {
                if (activity == null || activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                if (null != response) {
                    // Stored before showFirstLaunchTips, which reads the video encoding from menu.
                    menu = response;
                    // Runs before the settings are saved; on its first pass it can call
                    // loadDeviceMenu again, repeating this whole callback.
                    showFirstLaunchTips();
                    DashCamUtils.saveHisiMenuSettings(activity, activity.getChannel(), response);
                    DeviceDbService dbService = DeviceDbService.getInstance(activity);
                    DBDeviceInfo dbDeviceInfo = dbService.findDeviceInfo(activity.getDeviceID());
                    if (dbDeviceInfo == null) {
                        dbDeviceInfo = new DBDeviceInfo();
                        dbDeviceInfo.setBssid(activity.getConnectId());
                        dbDeviceInfo.setDeviceId(activity.getDeviceID());
                    }
                    dbDeviceInfo.setLCDPower(response.getScreenautosleep_time());
                    dbDeviceInfo.setApkPwrOnWifi(response.getWifibootenable());
                    dbDeviceInfo.setGSensor(response.getCollision_level());
                    dbDeviceInfo.setApkParkMonitor(response.getParking_threshold());
                    dbDeviceInfo.setApkGetSpeechSens(response.getVoicecontrolenable());
                    dbDeviceInfo.setApkLanguage(response.getLanguage_default());
                    dbDeviceInfo.setApkLanguageList(DashCamUtils.joinWithDash(response.getLanguage_support()));
                    dbService.saveDeviceInfo(dbDeviceInfo);
                }
                // Reached whether or not the reply was null, enabling the controls and loading the
                // preview.
                setPresenterState(STATE_READY, 0);
                if (previewPlayer != null) {
                    previewPlayer.setMediaUrl("rtsp://" + ApiRequests.getDeviceIp() + ":554/livestream/12");
                    previewPlayer.load();
                }
                onStateReady();
                showOtaDialog();
                activity.showStatusBar();
            }
        }).fetch();
    }

    /**
     * Rebuilds tipDialog on each SD check; showOtaDialog later adds to it and shows it if it has
     * any content.
     */
    private void applySdStatus(String sd) {
        tipDialog = new ConfirmDialog(activity);
        SDSTATUS sdStatus = DashCamUtils.getSdStatus(sd);
        // The first two platforms get an SD tip only for the NONO status.
        if ("MAIHisiDashCam".equals(activity.getPlatformName()) || "MAIHisiMirrorDashCam".equals(this.activity.getPlatformName())) {
            if (SDSTATUS.NONO.equals(sdStatus)) {
                tipDialog.addContent(new SdStatusDialog(activity, sdStatus, new SdCardStatusPresenter(activity)));
            }
        } else if ("MAIHisiDashCam2".equals(this.activity.getPlatformName()) || "MAIStreamMediaDashCam".equals(this.activity.getPlatformName())
                || "MAI4KHisiDashCam".equals(this.activity.getPlatformName())
                || "Mai16HisDashCam".equals(this.activity.getPlatformName())
                || "Mai1300HisDashCam".equals(this.activity.getPlatformName())
                || "Mai1500HisiDashCam".equals(this.activity.getPlatformName())
                || "Mai1500HisiDashCamIntl".equals(this.activity.getPlatformName())
        ) {
            // The lock-tip preference is read once here; its checkbox writes it back, so the lock
            // tip stops appearing after the user checks it.
            boolean sdStatusTip = (boolean) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.device.lock.tip", false);
            // Every status except OK and UNKNOW adds the SD status view, with its capacity text
            // set to "16".
            if (!(SDSTATUS.OK.equals(sdStatus) || SDSTATUS.UNKNOW.equals(sdStatus))) {
                SdStatusDialog capacityText = new SdStatusDialog(activity, sdStatus, new SdCardStatusPresenter(activity)).setCapacityText("16");
                tipDialog.addContent(capacityText);
            }

            if (!sdStatusTip) {
                FlowTipDialogView sdStatusTipDialogView = new FlowTipDialogView(activity);
                sdStatusTipDialogView.setMessage(activity.getString(R.string.dc_tip_device_lock));
                sdStatusTipDialogView.setTip(false, activity.getString(R.string.dc_tip_device_lock_hide), checked ->
                        PreferenceUtils.putPreference(activity, "com.mibetro.dashcam.device.lock.tip", checked));
                sdStatusTipDialogView.setSingleButton(activity.getString(R.string.know), null);
                tipDialog.addContent(sdStatusTipDialogView);
            }
        }

        int wheelPathUpdate = (int) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.wheelPath.upgrade", 0);
        // Automatic track sync starts only if the wheel-path feature is supported by the app and
        // the device, the upgrade preference is above zero, auto-sync is on, and this presenter
        // has not already started it.
        if (BaseApplication.from(activity).isSupported("wheel-path") && activity.getDashCam().supportOfflineWheelPath() && wheelPathUpdate > 0 && (boolean) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.auto_synchronize", false) && wheelPathSyncPending) {
            startOtaDownload();
            wheelPathSyncPending = false;
        }
    }

    /**
     * Called each time the menu step finishes, after the controls are enabled and the preview URL
     * is loaded.
     */
    abstract void onStateReady();

    public void openGuideWelcome(DBDeviceInfo deviceInfo) {
        // Leaves the app's main screen before starting the guide, passing the device record that
        // was just saved.
        activity.exitToApp();
        DeviceGuideWelcomeActivity.start(activity, activity.getDevice(), deviceInfo);
    }

    private void showFirstLaunchTips() {
        // Cleared on the first call, so the reload triggered at the end of this method does not
        // show the tip again.
        if (!firstRun) return;
        firstRun = false;
        String deviceId = activity.getConnectId();
        boolean isTipShown = (boolean) PreferenceUtils.getPreference(activity, deviceId, false);
        // Mai1500系列产品需要额外占用一个标识位，所以与其他产品处理不同
        if ("Mai1500HisiDashCam".equals(activity.getPlatformName()) || "Mai1500HisiDashCamIntl".equals(activity.getPlatformName())) {
            // Example: the browser-dialog preference is unset and tipsEnabled is true, so
            // needsTipPrompt becomes true and the per-device flag is ignored.
            boolean oldTipShown = (boolean) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.browser.dialog", false);
            needsTipPrompt = !oldTipShown && tipsEnabled;
            isTipShown = false;
        }
        if (isTipShown) return;
        // The Mai1500 platforms qualify only when needsTipPrompt is true; the other platforms
        // listed qualify whenever their per-device flag is unset.
        if ("Mai16HisDashCam".equals(activity.getPlatformName()) ||
                "Mai2500HisiDashCam".equals(activity.getPlatformName()) ||
                "Mai2500HisiDashCamInland".equals(activity.getPlatformName()) ||
                "Mai2400HisiDashCam".equals(activity.getPlatformName()) ||
                "Mai2401HisiDashCam".equals(activity.getPlatformName()) ||
                "Mai1300HisDashCam".equals(activity.getPlatformName()) ||
                ((("Mai1500HisiDashCam".equals(activity.getPlatformName()) || "Mai1500HisiDashCamIntl".equals(activity.getPlatformName())) && needsTipPrompt))) {
            tipsEnabled = false;
            // Marks this connect ID so later launches skip the tip; then loadDeviceMenu is passed
            // as the callback so the menu loads again after the codec step.
            PreferenceUtils.putPreference(activity, deviceId, true);
            DashCamUtils.playWithCodec(activity, activity.getPlatformName(), menu.getVideoencode(), this::loadDeviceMenu);
        }
    }

    /**
     * Receives progress and results from GpsTrackDownloader; each callback returns early if the
     * activity is gone, since it may arrive after the screen has closed.
     */
    private SyncListener otaCallback = new SyncListener() {

        @Override
        public void onStart() {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // The progress dialog is dismissed before any result dialog appears, so the two are
            // never shown together.
            if (progressDialog != null) progressDialog.dismiss();
            SyncDialogs.showSyncSuccessDialog(activity);
        }

        @Override
        public void onComplete() {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (progressDialog != null) progressDialog.dismiss();
            SyncDialogs.showNoNewDataDialog(activity);
        }

        @Override
        public void onProgressUpdate(int progress, long speed) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // Shows the speed in the progress text when the downloader reports one; otherwise only
            // the percentage is updated.
            if (speed > 0) {
                if (progressDialog != null)
                    progressDialog.setPercentAndProgress(FileUtil.formatFileSize(speed, "B", 1) + "/s", progress);
            } else {
                if (progressDialog != null) progressDialog.setProgress(progress);
            }
        }

        @Override
        public void onError() {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (progressDialog != null) progressDialog.dismiss();
            // The failure dialog's retry action runs startOtaDownload again, which checks whether
            // the downloader is already running.
            SyncDialogs.showSyncFailDialog(activity, () -> startOtaDownload());
        }
    };

    private void startOtaDownload() {
        // Returns without a dialog if the shared downloader is already working, so only one sync
        // runs at a time.
        if (GpsTrackDownloader.getInstance().isRunning()) {
            return;
        }
        // The three dialog actions map to the downloader's stopAll, abort and retryCurrent.
        progressDialog = SyncDialogs.createSyncProgressDialog(
                activity,
                () -> GpsTrackDownloader.getInstance().stopAll(),
                () -> GpsTrackDownloader.getInstance().abort(),
                () -> GpsTrackDownloader.getInstance().retryCurrent()
        );
        progressDialog.show();
        // The platform, device ID and user ID tell the downloader which device's data to fetch.
        GpsTrackDownloader.getInstance().start(otaCallback, activity.getPlatformName(), activity.deviceId, activity.getDevice().getUserId());
    }

    private void showOtaDialog() {
        // Adds the firmware prompt only when an update is available and applySdStatus has already
        // created tipDialog.
        if (!otaTipShown && activity.hasFirmwareUpdate() && tipDialog != null) {
            FlowTipDialogView fw = new FlowTipDialogView(activity);
            fw.setMessage(activity.getString(R.string.dc_home_have_new_ota));
            fw.setLeftButton(activity.getString(R.string.cancel), null);
            fw.setRightButton(activity.getString(R.string.dc_home_goto_push), view -> activity.startActivity(activity.newIntent(FWUpgradeActivity.class)));
            fw.setOnDismissListener(dialog -> otaTipShown = true);
            tipDialog.addContent(fw);
        }
        // Shows the combined dialog only if the SD, lock or firmware step added content, closing
        // the exit dialog first so the two do not overlap.
        if (tipDialog != null && !tipDialog.isEmpty()) {
            activity.dismissExitDialog();
            tipDialog.show();
        }
    }

    /**
     * The command's result is ignored: success and failure both continue to loadDeviceAttr(0).
     */
    private void checkSdCardStatus() {
        new SendCommand(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                loadDeviceAttr(0);
            }

            @Override
            public void onError(int errorCode, String message) {
                loadDeviceAttr(0);
            }
        }).fetch();
    }

    public void fetchSnapshotFile() {
        // Lists the first page of files, takes the first entry as the new snapshot, and accepts it
        // only if its size is above zero.
        new FileBrowserRequest(activity, new ResponseListener<HisiFileBrowserResult>() {
            @Override
            public void onResponse(HisiFileBrowserResult response) {
                if (activity == null) {
                    return;
                }
                if (null != response && response.getFileNodeList().size() > 0 && null != response.getFileNodeList().get(0) && response.getFileNodeList().get(0).getFileSize() > 0) {
                    // If dismiss() cleared snapshotting while the request was in flight, the
                    // picture is not shown and only the controls come back.
                    if (isInteractive()) {
                        activity.showSnapshot(ApiRequests.getFileUrl(response.getFileNodeList().get(0)));
                    } else {
                        restoreControls();
                    }
                } else {
                    // An empty list, a null first entry or a zero-size file all count as a failed
                    // snapshot.
                    restoreControls();
                    activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (activity == null) {
                    return;
                }
                restoreControls();
                activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
            }
        }).loadFirstPage("3");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Looks up the buttons here; the other methods use recordButton and browserButton without
        // null checks, so they need onCreate to have run first.
        browserButton = activity.findViewById(R.id.browser);
        recordButton = activity.findViewById(R.id.short_record);
        View qualityTip = activity.findViewById(R.id.video_quality_tip);
        // The picture-quality tip is hidden only on the MAIStreamMediaDashCam platform.
        if ("MAIStreamMediaDashCam".equals(activity.getPlatformName())) {
            qualityTip.setVisibility(View.GONE);
        } else {
            qualityTip.setVisibility(View.VISIBLE);
        }
        // Disabled until setPresenterState reaches STATE_READY.
        browserButton.setEnabled(false);
        recordButton.setEnabled(false);
        browserButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        qualityTip.setOnClickListener(this);

        activity.setMoreButton(R.drawable.ic_home_more, v -> activity.startActivity(activity.newIntent(DeviceSettingActivity.class)));
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // After this, callbacks that arrive late see a null activity and return early. Pending
        // delayed retries are removed from the handler.
        handler.removeCallbacksAndMessages(null);
        activity = null;
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Invalidates in-flight step callbacks; pending handler retries still run but stop at
        // their lifecycle check, and onResume restarts the chain from checkConnection(0).
        state = STATE_IDLE;
        // Closes every tip view together so none of them outlives the paused screen.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismissAll();
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        checkConnection(0);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // Once the screen has stopped, applySdStatus no longer starts the automatic sync.
        wheelPathSyncPending = false;
    }

    /**
     * The plan value is the state that showed the button. Every case passes a count of 2, so each
     * tap makes exactly one attempt before the failure state returns.
     */
    public void bindControllerAction(int plan) {
        View.OnClickListener callback = view -> {
            switch (plan) {
                case STATE_MENU_LOAD:
                    // STATE_MENU_LOAD is the state set when the SD check gives up, so its retry
                    // restarts at the SD check.
                    loadSdStatus(2);
                    break;
                case STATE_DEVICE_CHECK:
                    checkConnection(2);
                    break;
                case STATE_ATTR_DONE:
                    loadDeviceAttr(2);
                    break;
            }
        };
        previewContainer.showRetry(callback);
    }

    @Override
    public void show() {
        // Shows the device-check retry button and disables the controls until the load chain runs
        // again.
        setPresenterState(STATE_DEVICE_CHECK, 0);
    }

    @Override
    public void dismiss() {
        // Clearing snapshotting makes a snapshot fetch still in flight skip showing its result.
        snapshotting = false;
        restoreControls();
    }

    /**
     * The type argument is not read here.
     */
    public void setPresenterState(int state, int type) {
        AppLog.logDebug(TAG, "updateStateInfo:    " + state);
        this.state = state;
        switch (this.state) {
            case STATE_DEVICE_CHECK:
                bindControllerAction(STATE_DEVICE_CHECK);
                break;
            case STATE_CONNECTING:
            case STATE_SD_CHECK:
                previewContainer.showLoading();
                break;
            case STATE_MENU_LOAD:
                bindControllerAction(STATE_MENU_LOAD);
                break;
            case STATE_ATTR_LOAD:
                previewContainer.showLoading();
                break;
            case STATE_ATTR_DONE:
                bindControllerAction(STATE_ATTR_DONE);
                break;
            case STATE_LIVE:
                break;
            case STATE_READY:
                previewContainer.hideStatusPanel();
                break;
        }
        // The parameter equals the new state, so controls are on only in STATE_READY and off in
        // every other state.
        setControlsEnabled(state == STATE_READY);

    }

    /**
     * Dereferences activity without a null check; the snapshot callbacks check for null before
     * calling it.
     */
    public void restoreControls() {
        if (previewPlayer != null) {
            previewPlayer.showController(true);
        }
        recordButton.setEnabled(true);
        browserButton.setEnabled(true);
        activity.setMoreEnabled(true);
        activity.dismissLoading();
    }

    /**
     * Unlike restoreControls and hideControls, this allows a null activity, since
     * setPresenterState can run from callbacks late in the lifecycle.
     */
    public void setControlsEnabled(boolean state) {
        if (state) {
            recordButton.setEnabled(true);
            browserButton.setEnabled(true);
            if (activity != null) {
                activity.setMoreEnabled(true);
            }
        } else {
            recordButton.setEnabled(false);
            browserButton.setEnabled(false);
            if (activity != null) {
                activity.setMoreEnabled(false);
            }
        }
    }

    public void hideControls() {
        if (previewPlayer != null) {
            previewPlayer.showController(false);
        }
        recordButton.setEnabled(false);
        browserButton.setEnabled(false);
        activity.setMoreEnabled(false);
    }

    /**
     * Locks the controls while the device captures, asks it to trigger, and on success looks up
     * the newest file via fetchSnapshotFile.
     */
    public void takeSnapshot() {
        hideControls();
        snapshotting = true;
        AppLog.logDebug(TAG, "Thread=" + Thread.currentThread().getId() + ":::MainActivity=" + this.activity.hashCode() + ":::mSnapshoting=" + snapshotting);
        activity.showLoading(activity.getString(R.string.dc_home_capturing));
        new SendTrigger(activity, new ResponseListener<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                // Reset before the null check, so the flag is cleared even if the screen has
                // already been destroyed.
                snapshotting = false;
                if (activity == null) {
                    return;
                }
                restoreControls();
                activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                if (activity == null) {
                    return;
                }
                fetchSnapshotFile();
            }
        }).fetch();
    }

    @Override
    public void setInteractive(boolean state) {

    }

    @Override
    public boolean isInteractive() {
        return snapshotting;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    public void takeSnapshotWithPermission() {
        // Passes the snapshot action to the activity together with the storage-write permission,
        // so the capture depends on that permission request.
        activity.runWithPermissions(() -> {
            if (previewPlayer != null) {
                previewPlayer.showController(false);
            }
            takeSnapshot();
        }, null, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    @Override
    public void onClick(View view) {
        // Views registered in onCreate: the record button takes a snapshot, the browser button
        // opens the device files, and anything else here is the quality tip.
        if (view.getId() == R.id.short_record) {
            takeSnapshotWithPermission();
        } else if (view.getId() == R.id.browser) {
            // Once the user has checked the hide box, the album opens directly; devices that
            // support a timeline get DeviceAlbumActivity, and all others get
            // DeviceGalleryActivity.
            Object readTip = PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.browser.tip", false);
            if ((boolean) readTip) {
                activity.startActivity(activity.newIntent(dashCam.supportTimeLine() ? DeviceAlbumActivity.class : DeviceGalleryActivity.class));
            } else {
                activity.dismissExitDialog();
                ConfirmDialog deviceTipsConfirmDialog = new ConfirmDialog(activity);
                FlowTipDialogView browseTipView = new FlowTipDialogView(activity);
                browseTipView.setMessage(activity.getString(R.string.dc_tip_enter_browser));
                // The checkbox writes the same preference read above, so checking it skips this
                // dialog from then on.
                browseTipView.setTip(false, activity.getString(R.string.dc_tip_record_lock_hide),
                        isChecked -> PreferenceUtils.putPreference(activity, "com.mibetro.dashcam.browser.tip", isChecked));
                browseTipView.setLeftButton(activity.getString(R.string.cancel), null);
                browseTipView.setRightButton(activity.getString(R.string.confirm), v ->
                        activity.startActivity(activity.newIntent(dashCam.supportTimeLine() ? DeviceAlbumActivity.class : DeviceGalleryActivity.class)));
                deviceTipsConfirmDialog.addContent(browseTipView);
                deviceTipsConfirmDialog.show();
            }
        } else {
            // Shows the picture-quality explanation for the quality tip view.
            activity.dismissExitDialog();
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setTitleText(activity.getString(R.string.dc_picture_quality_description));
            dialog.setMessageText(activity.getString(R.string.dc_picture_quality_description_detail));
            dialog.setSingleButton(activity.getString(R.string.know), v -> dialog.dismiss());
            dialog.show();
        }
    }
}
