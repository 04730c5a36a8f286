/*
 * Drives the dashcam home screen from connection to live preview through a chain of device
 * requests: device check, an optional confirm step, timestamp, menu settings, startup dialogs,
 * live stream address, then record mode, switching the camera to video mode if needed. Each step
 * makes up to three attempts, then shows a tap-to-retry view. Each reply first checks that the
 * activity is still resumed and that mState still names its step, so late replies after a pause or
 * a newer step are dropped. Only STATE_READY enables the controls and starts loading the player.
 * Separately, it takes snapshots, completes them from sniffer broadcasts sent through
 * LocalBroadcastManager, and can start a GPS track sync.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.DeviceKeepAlive;
import com.mibetro.dashcam.download.sync.GpsTrackDownloader;
import com.mibetro.dashcam.download.sync.SyncDialogs;
import com.mibetro.dashcam.download.sync.SyncListener;
import com.mibetro.dashcam.request.CarDVRecordStatusRequest;
import com.mibetro.dashcam.request.CarDVTimestampRequest;
import com.mibetro.dashcam.request.CheckOnlineRequest;
import com.mibetro.dashcam.request.ConfirmRequest;
import com.mibetro.dashcam.request.MenuSettingsRequest;
import com.mibetro.dashcam.request.SetVideoModeRequest;
import com.mibetro.dashcam.request.RtspChannelRequest;
import com.mibetro.dashcam.request.SetVideoCodecRequest;
import com.mibetro.dashcam.request.SetFirstRunFlagRequest;
import com.mibetro.dashcam.model.CarDVRecordStatus;
import com.mibetro.dashcam.model.CarDVTimestamp;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.ui.activity.DeviceGalleryActivity;
import com.mibetro.dashcam.ui.activity.DeviceSettingActivity;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.contract.BackPressObserver;
import com.mibetro.dashcam.ui.download.RecordService;
import com.mibetro.dashcam.ui.download.SnifferParser;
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

import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

public class MainLoadV2PresenterImpl implements BackPressObserver, View.OnClickListener {
    /**
     * State codes stored in mState by setState. Their numbers do not follow the order of the
     * steps, so compare them only for equality. The *_DONE codes mean a step used up its attempts
     * and the retry view is showing.
     */
    public static final int STATE_IDLE = -1;
    public static final int STATE_MODE_DONE = 7;
    public static final int STATE_CHECKING = 0;
    public static final int STATE_CHECKED = 1;
    public static final int STATE_SETTINGS = 2;
    public static final int STATE_SETTINGS_DONE = 3;
    public static final int STATE_LIVE = 4;
    public static final int STATE_LIVE_DONE = 5;
    public static final int STATE_MODE = 6;
    public static final int STATE_STATUS_DONE = 9;
    public static final int STATE_STATUS = 8;
    public static final int STATE_READY = 10;
    public static final int STATE_RESERVED = 11;
    private static final String TAG = MainLoadV2PresenterImpl.class.getSimpleName();
    /**
     * Static, so this value is shared by every presenter instance in the process. It holds either
     * the raw mode from applyRecordStatus or the label "Videomode" or "NotVideomode" from
     * onModeChanged.
     */
    public static String modeState = "";
    /**
     * Last mode seen by onModeChanged. A broadcast is acted on only when its mode differs from
     * this value.
     */
    public static String lastMode = "";
    /**
     * Stream address last chosen by fetchLiveUrl. It is either the MJPEG HTTP default or one of
     * the RTSP paths.
     */
    public static String liveUrl = "";
    private HorizontalProgressDialog progressDialog;
    /**
     * Set when the OTA prompt is actually displayed. It limits that prompt to one showing per
     * presenter, even though the startup dialogs run again after each resume.
     */
    private boolean otaDialogShown;
    private VideoPreviewContainer previewContainer;
    MainActivity activity;
    Handler handler;
    /**
     * Current step of the startup chain. Request callbacks compare it with their own step to
     * decide whether their reply still counts. onPause resets it to STATE_IDLE, so every in-flight
     * reply is ignored.
     */
    int mState = STATE_IDLE;
    StreamPlayerBase player;
    MenuSettings menuSettings;
    CarDVTimestamp timestamp;
    private View browserButton, shortRecordButton;
    private View qualityTipView;
    /**
     * True from takeSnapshot until a failure, the timeout or dismiss. While it is true,
     * isInteractive returns true and a sniffer broadcast with a snapshot name is shown.
     */
    private boolean snapshotting;
    /**
     * Kept as a field so onPause can close the startup dialogs that are still open.
     */
    private ConfirmDialog tipDialog;
    /**
     * Lets the automatic GPS track sync start at most once per presenter, although
     * showStartupDialogs can run on every resume.
     */
    private boolean autoSyncPending = true;

    /**
     * Reports from GpsTrackDownloader can arrive after the screen has closed. Each callback
     * therefore checks the activity first, then closes the progress dialog and shows the matching
     * result dialog.
     */
    private SyncListener transferListener = new SyncListener() {
        @Override
        public void onStart() {
            if (activity != null && !activity.isFinishing()&&!activity.isDestroyed()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                SyncDialogs.showSyncSuccessDialog(activity);
            }
        }

        @Override
        public void onComplete() {
            if (activity != null && !activity.isFinishing()&&!activity.isDestroyed()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                SyncDialogs.showNoNewDataDialog(activity);
            }
        }

        @Override
        public void onError() {
            if (activity != null && !activity.isFinishing()&&!activity.isDestroyed()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The fail dialog's action calls startWheelPathSync again, which builds a new
                // progress dialog and restarts the downloader.
                SyncDialogs.showSyncFailDialog(activity, () -> startWheelPathSync());
            }
        }

        @Override
        public void onProgressUpdate(int completed, long speed) {
            if (activity != null && !activity.isFinishing()&&!activity.isDestroyed()) {
                // With a known speed, the dialog shows the size from FileUtil.formatFileSize
                // followed by "/s" next to the progress. With a speed of zero or less, only the
                // progress is updated.
                if (speed > 0) {
                    if (progressDialog != null) {
                        progressDialog.setPercentAndProgress(FileUtil.formatFileSize(speed, "B", 1) + "/s", completed);
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.setProgress(completed);
                    }
                }
            }
        }
    };

    private void startWheelPathSync() {
        // Returns at once while a sync is running, so a second tap or an auto start cannot stack
        // another progress dialog or a second download.
        if (GpsTrackDownloader.getInstance().isRunning()) return;
        // The three dialog actions go to the downloader's stopAll, abort and retryCurrent. The
        // dialog has to exist before start, because the listener callbacks dismiss and update it.
        progressDialog = SyncDialogs.createSyncProgressDialog(activity,
                () -> GpsTrackDownloader.getInstance().stopAll(),
                () -> GpsTrackDownloader.getInstance().abort(),
                () -> GpsTrackDownloader.getInstance().retryCurrent());
        progressDialog.show();
        GpsTrackDownloader.getInstance().start(transferListener,
                activity.getPlatformName(), activity.deviceId,activity.getDevice().getUserId());
    }

    /**
     * Called on entering STATE_READY to start RecordService for this activity.
     */
    private void releaseSession() {
        RecordService.getInstance(activity).start();
    }

    /**
     * Sends "H265" as the codec. A successful reply is ignored, and only a failure is reported, as
     * a snackbar.
     */
    private void setVideoCodecH265() {
        new SetVideoCodecRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onError(int code, String errorMessage) {
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {

            }
        }).sendRequest("H265");
    }

    /**
     * Message codes for StateHandler. Both NOT_VIDEO codes end in the STATE_STATUS_DONE retry
     * view.
     */
    private static final int MSG_MODE_NOT_VIDEO = 1;
    private static final int MSG_STATUS_NOT_VIDEO = 2;
    private static final int MSG_SNAPSHOT_TIMEOUT = 3;

    /**
     * Extra step used by three platforms between the device check and the timestamp. A success and
     * an error both continue to fetchTimestamp, so this step can never stop the chain.
     */
    final void runPostCheck() {
        ConfirmRequest request = new ConfirmRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                fetchTimestamp();
            }

            @Override
            public void onError(int code, String errorMessage) {
                fetchTimestamp();
            }
        });
        request.sendConfirm();
    }

    public MainLoadV2PresenterImpl(MainActivity activity, StreamPlayerBase player, VideoPreviewContainer videoPreview) {
        this.activity = activity;
        this.player = player;
        this.previewContainer = videoPreview;
        // Handler() with no looper argument binds to the looper of the thread that builds the
        // presenter. All retry runnables and state messages then run there.
        this.handler = new StateHandler();
    }

    public void startStateCheck() {
        // Section 0 means the first of three attempts.
        checkDeviceStatus(0);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Three clickable views share this listener: the quality tip opens an explanation, the
        // short record button starts a snapshot, and the browser button opens the gallery.
        if (v.getId() == R.id.video_quality_tip) {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setMessageText(activity.getString(R.string.dc_picture_quality_description_detail));
            dialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.short_record) {
            requestSnapshotPermission();
        } else if (v.getId() == R.id.browser) {
            boolean isUnmountFromCarTip = false;
            // The stored flag is true once the user has ticked "don't show again" in the browser
            // tip. The gallery then opens directly.
            isUnmountFromCarTip = (Boolean) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.browser.tip", false);
            if (isUnmountFromCarTip) {
                // On this platform a keep-alive status query is fired with no result consumer
                // before the gallery opens.
                if("Mai2800HisiDashCam".equals(activity.getPlatformName())){
                    DeviceKeepAlive.getInstance(activity).queryStatus((Consumer) null,
                            DashCamUtils.isLowCostModel(activity.getPlatformName()));
                }
                activity.startActivity(activity.newIntent(DeviceGalleryActivity.class));
            } else {
                // Without the flag, a tip dialog comes first. Ticking its checkbox saves the flag
                // at once, Cancel only closes, and Confirm opens the gallery.
                activity.dismissExitDialog();
                final ConfirmDialog dialog = new ConfirmDialog(activity);
                FlowTipDialogView tipView = new FlowTipDialogView(activity);
                tipView.setMessage(activity.getString(R.string.dc_tip_enter_browser));
                final boolean finalIsUnmountFromCarTip = isUnmountFromCarTip;
                tipView.setTip(finalIsUnmountFromCarTip,
                        activity.getString(R.string.dc_tip_record_lock_hide),
                        new FlowTipDialogView.CheckChangeListener() {
                            @Override
                            public void onCheckedChanged(boolean isChecked) {
                                PreferenceUtils.putPreference(activity, "com.mibetro.dashcam.browser.tip", isChecked);
                            }
                        });
                tipView.setLeftButton(activity.getString(R.string.cancel), null);
                tipView.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(activity.newIntent(DeviceGalleryActivity.class));
                    }
                });
                dialog.addContent(tipView);
                dialog.show();
            }
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        browserButton = activity.findViewById(R.id.browser);
        shortRecordButton = activity.findViewById(R.id.short_record);
        qualityTipView = activity.findViewById(R.id.video_quality_tip);
        // Both buttons stay disabled until setState reaches STATE_READY, which calls
        // setControlsEnabled(true).
        browserButton.setEnabled(false);
        shortRecordButton.setEnabled(false);
        browserButton.setOnClickListener(this);
        shortRecordButton.setOnClickListener(this);
        qualityTipView.setOnClickListener(this);

        activity.setMoreButton(R.drawable.ic_home_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(activity.newIntent(DeviceSettingActivity.class));
            }
        });
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Every resume restarts the whole chain from the device check. The sniffer receiver is
        // registered only while the screen is resumed.
        startStateCheck();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.maidr.v1.camera.sniffer");
        LocalBroadcastManager.getInstance(activity).registerReceiver(snifferReceiver, filter);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        // Moving to STATE_IDLE makes every pending request reply fail its mState check. Retry
        // runnables that still fire stop at their RESUMED check.
        mState = STATE_IDLE;
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(snifferReceiver);
        if(tipDialog!=null&&tipDialog.isShowing()){
            // Closes the startup dialogs still open. Their dismiss listener starts the live URL
            // fetch only while the screen is resumed.
            tipDialog.dismissAll();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Drops pending retry runnables, the snapshot timeout and the state messages, so none of
        // them touch the activity after destroy.
        handler.removeCallbacksAndMessages(null);
        activity = null;
        try {
            RecordService.getInstance(activity).stop();
        } catch (Throwable t) {
        }
    }

    /**
     * MSG_MODE_NOT_VIDEO and MSG_STATUS_NOT_VIDEO both lead to the STATE_STATUS_DONE retry view.
     * MSG_SNAPSHOT_TIMEOUT is the snapshot timeout.
     */
    public class StateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the handler's looper. The mode messages come from onModeChanged and
            // applyRecordStatus.
            switch (msg.what) {
                case MSG_MODE_NOT_VIDEO:
                    setState(STATE_STATUS_DONE, 0);
                    break;
                case MSG_STATUS_NOT_VIDEO:
                    setState(STATE_STATUS_DONE, 0);
                    break;
                case MSG_SNAPSHOT_TIMEOUT:
                    // Timeout path: no sniffer broadcast named the snapshot within 10 s, so the
                    // controls come back and failure is reported.
                    snapshotting = false;
                    handler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                    restoreControls();
                    activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
                    break;
            }
        }
    }

    /**
     * Menu settings step. section counts attempts from 0. Section 3 or more shows the
     * STATE_SETTINGS_DONE retry view. An error retries after 400 ms.
     */
    final void fetchMenuSettings(final int section) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
        if (section >= 3) {
            setState(STATE_SETTINGS_DONE, 0);
            return;
        }

        setState(STATE_SETTINGS, 0);
        MenuSettingsRequest menuSettingsRequest = new MenuSettingsRequest(activity, new ResponseListener<MenuSettings>() {
            @Override
            public void onResponse(MenuSettings menuSettings) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
                // The reply counts only if the chain is still at this step. A pause or a newer
                // step has moved mState away and the result is dropped.
                if (mState != STATE_SETTINGS) return;
                if (menuSettings != null) {
                    MainLoadV2PresenterImpl.this.menuSettings = menuSettings;
                    DashCamUtils.saveMenuSettings(activity, activity.getChannel(), menuSettings);
                    // The device record is looked up by device ID, or created with the connect ID
                    // as BSSID. Only non-empty string fields, and a non-null firmware date,
                    // overwrite stored values. Language, language list, speech sensitivity and
                    // park monitoring are written as received, even if null.
                    DBDeviceInfo deviceInfo = DeviceDbService.getInstance(activity).findDeviceInfo(activity.getDeviceID());
                    if (deviceInfo == null) {
                        deviceInfo = new DBDeviceInfo();
                        deviceInfo.setBssid(activity.getConnectId());
                        deviceInfo.setDeviceId(activity.getDeviceID());
                    }
                    if (!TextUtils.isEmpty(menuSettings.getLCDPower())) {
                        deviceInfo.setLCDPower(menuSettings.getLCDPower());
                    }
                    if (!TextUtils.isEmpty(menuSettings.getGSensor())) {
                        deviceInfo.setGSensor(menuSettings.getGSensor());
                    }
                    if (!TextUtils.isEmpty(menuSettings.getFWversion())) {
                        deviceInfo.setFWversion(menuSettings.getFWversion());
                    }
                    if (menuSettings.getFWversionDate() != null) {
                        deviceInfo.setFWversionDate(menuSettings.getFWversionDate());
                    }
                    if (!TextUtils.isEmpty(menuSettings.getApkPwrOnWifi())) {
                        deviceInfo.setApkPwrOnWifi(menuSettings.getApkPwrOnWifi());
                    }
                    if (!TextUtils.isEmpty(menuSettings.getApkTFStatus())) {
                        deviceInfo.setApkTFStatus(menuSettings.getApkTFStatus());
                    }
                    if (!TextUtils.isEmpty(menuSettings.getApkEventStorageAvailable())) {
                        deviceInfo.setApkEventStorageAvailable(menuSettings.getApkEventStorageAvailable());
                    }
                    if (!TextUtils.isEmpty(menuSettings.getApkNormalStorageAvailable())) {
                        deviceInfo.setApkNormalStorageAvailable(menuSettings.getApkNormalStorageAvailable());
                    }
                    // Adds the camera time kept by fetchTimestamp, if a reply carried one.
                    if (timestamp != null) {
                        deviceInfo.setTimestamp(timestamp.getDate());
                    }
                    deviceInfo.setApkLanguage(menuSettings.getApkLanguage());

                    deviceInfo.setApkLanguageList(DashCamUtils.joinWithDash(menuSettings.getApkLanguageList()));

                    deviceInfo.setApkGetSpeechSens(menuSettings.getApkGetSpeechSens());

                    deviceInfo.setApkParkMonitor(menuSettings.getParkMonitoring());

                    DeviceDbService.getInstance(activity).saveDeviceInfo(deviceInfo);
                    // Only these two platforms pass the card status into the startup dialogs. The
                    // others pass null.
                    if ("MAIDashCam1s".equals(activity.getPlatformName()) || "MaiDashCamLowCostDown".equals(activity.getPlatformName())) {
                        // When the camera reports a first run ("TRUE", any case), the first-run
                        // flag is cleared first. The dialogs follow whether or not that request
                        // succeeds.
                        if ("TRUE".equalsIgnoreCase(menuSettings.getApkGetFirstRunFlag())) {
                            runAfterStorageCheck(() -> {
                                showStartupDialogs(menuSettings.getApkTFStatus(), true);
                            });
                        } else {
                            showStartupDialogs(menuSettings.getApkTFStatus(), true);
                        }
                    } else {
                        showStartupDialogs(null, true);
                    }
                } else {
                    // A reply with no settings skips the SD panel and the OTA prompt, but it still
                    // shows any other startup dialogs and continues to the live URL fetch. It is
                    // not retried.
                    showStartupDialogs(null, false);
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
                    return;
                if (mState != STATE_SETTINGS) return;
                // An error moves to the next attempt after 400 ms. For example, section 2 failing
                // calls fetchMenuSettings(3), which shows the retry view.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchMenuSettings(section + 1);
                    }
                }, 400);
            }
        });
        menuSettingsRequest.fetch();
    }

    /**
     * Record status step: up to three attempts 100 ms apart, with STATE_MODE_DONE as the retry
     * view.
     */
    final void fetchRecordStatus(final int section) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
        if (section >= 3) {
            setState(STATE_MODE_DONE, 0);
            return;
        }
        setState(STATE_MODE, 0);
        CarDVRecordStatusRequest recordStatusRequest = new CarDVRecordStatusRequest(activity, new ResponseListener<CarDVRecordStatus>() {
            @Override
            public void onResponse(CarDVRecordStatus recordStatus) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
                if (mState != STATE_MODE) return;
                if (recordStatus != null) {
                    // A video-like mode completes the chain straight away. The state moves to
                    // STATE_READY before applyRecordStatus, so the controls are enabled before the
                    // player starts loading.
                    if (isVideoMode(recordStatus.getMode())) {
                        setState(STATE_READY, 0);
                        applyRecordStatus(recordStatus);
                        return;
                    }
                    // Any other mode, such as one outside isVideoMode's list, goes to
                    // verifyRecordStatus, which asks the camera to switch to video mode.
                    verifyRecordStatus(recordStatus, 0);
                } else {
                    // A null reply is treated like an error and moves to the next attempt.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchRecordStatus(section + 1);
                        }
                    }, 100);
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
                if (mState != STATE_MODE) return;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchRecordStatus(section + 1);
                    }
                }, 100);
            }
        });
        recordStatusRequest.fetch();
    }

    /**
     * Makes one attempt with no lifecycle or state check. Either outcome continues to
     * fetchMenuSettings(0), which does the RESUMED check. A failed or null reply keeps any earlier
     * timestamp.
     */
    public void fetchTimestamp() {
        CarDVTimestampRequest carDVTimestampRequest = new CarDVTimestampRequest(activity, new ResponseListener<CarDVTimestamp>() {
            @Override
            public void onResponse(CarDVTimestamp timestamp) {
                if (timestamp != null) {
                    MainLoadV2PresenterImpl.this.timestamp = timestamp;
                }
                fetchMenuSettings(0);
            }

            @Override
            public void onError(int code, String errorMessage) {
                fetchMenuSettings(0);
            }
        });
        carDVTimestampRequest.fetch();
    }

    /**
     * Shared by the snapshot failure, timeout and dismiss paths. It re-enables the player
     * controller, both buttons and the more button, and hides the loading overlay.
     */
    public void restoreControls() {
        if (player != null) {
            player.showController(true);
        }
        shortRecordButton.setEnabled(true);
        browserButton.setEnabled(true);
        activity.setMoreEnabled(true);
        activity.dismissLoading();
    }

    /**
     * A snapshot counts as successful only when a sniffer broadcast carries its name (see
     * onSnapshotReceived), not when this request replies. The MSG_SNAPSHOT_TIMEOUT message is a
     * 10 s timeout that restores the controls and reports failure if no broadcast arrives first.
     */
    public void takeSnapshot() {
        // Controls are disabled before the request goes out, so a second snapshot cannot start
        // while one is pending.
        disableControls();
        snapshotting = true;
        AppLog.logDebug(TAG, "Thread=" + Thread.currentThread().getId() + ":::MainActivity=" + this.activity.hashCode() + ":::mSnapshoting=" + snapshotting);
        // 10000 ms snapshot timeout, handled by StateHandler.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SNAPSHOT_TIMEOUT), 10000);
        activity.showLoading(activity.getString(R.string.dc_home_capturing));
        CheckOnlineRequest checkOnlineRequest = new CheckOnlineRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean success) {
                // A true reply is not success: it only means the camera answered. The flow keeps
                // waiting for the sniffer broadcast or the timeout. Only a false reply ends the
                // snapshot early.
                if (!success) {
                    snapshotting = false;
                    handler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                    restoreControls();
                    activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                // An error ends the snapshot the same way as a false reply: the flag is cleared,
                // the timeout cancelled, the controls restored and failure shown.
                snapshotting = false;
                handler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                restoreControls();
                activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
            }
        });
        checkOnlineRequest.sendDefaultRequest();

    }

    /**
     * The snapshot starts only through runWithPermissions with write storage permission. The
     * player controller is hidden before takeSnapshot disables the other controls.
     */
    public void requestSnapshotPermission() {
        activity.runWithPermissions(new Action() {
            @Override
            public void run() throws Exception {
                if (player != null) {
                    player.showController(false);
                }
                takeSnapshot();
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void dismiss() {
        // Clears the pending snapshot, so a later sniffer broadcast with a snapshot name is no
        // longer shown.
        snapshotting = false;
        restoreControls();
    }

    @Override
    public void show() {
        // Sets STATE_CHECKED, which shows the retry view that re-runs the device check.
        setState(STATE_CHECKED, 0);
    }

    @Override
    public boolean isInteractive() {
        AppLog.logDebug(TAG, "Thread=" + Thread.currentThread().getId() + ":::MainActivity=" + this.activity.hashCode() + ":::mSnapshoting=" + snapshotting);
        // Reports whether a snapshot is pending. onSnapshotReceived uses this to decide whether to
        // show an incoming snapshot.
        return snapshotting;
    }

    @Override
    public void setInteractive(boolean interactive) {

    }

    /**
     * First step of the chain: up to three keep-alive queries 400 ms apart, with STATE_CHECKED as
     * the retry view. The last argument tells the query whether the platform is a low-cost model.
     */
    final void checkDeviceStatus(final int section) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
        if (section >= 3) {
            setState(STATE_CHECKED, 0);
            return;
        }

        setState(STATE_CHECKING, 0);
        DeviceKeepAlive.getInstance(activity).queryStatusCallback(new BiConsumer<Boolean, Integer>() {
            @Override
            public void accept(Boolean result, Integer code) throws Exception {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
                if (mState != STATE_CHECKING) return;
                if (result) {
                    // These three platforms go through runPostCheck before the timestamp. All
                    // others fetch the timestamp directly.
                    if ("MJDashCam1s".equals(activity.getPlatformName())
                            || "MAIDashCam1s".equals(activity.getPlatformName())
                            || "MaiDashCamLowCostDown".equals(activity.getPlatformName())) {
                        runPostCheck();
                    } else {
                        fetchTimestamp();
                    }
                } else {
                    // Code -3 stops the retries and hands over to the activity's device-connected
                    // dialog. The chain then stays in STATE_CHECKING with the loading view.
                    if (code == -3) {
                        activity.showDeviceConnectedDialog();
                        return;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkDeviceStatus(section + 1);
                        }
                    }, 400);
                }
            }
        }, DashCamUtils.isLowCostModel(activity.getPlatformName()));
    }

    public void setControlsEnabled(boolean enable) {
        if (enable) {
            shortRecordButton.setEnabled(true);
            browserButton.setEnabled(true);
            // Guards against a null activity, unlike restoreControls and disableControls, which
            // dereference it unconditionally.
            if (activity != null) {
                activity.setMoreEnabled(true);
            }
        } else {
            shortRecordButton.setEnabled(false);
            browserButton.setEnabled(false);
            if (activity != null) {
                activity.setMoreEnabled(false);
            }
        }
    }

    /**
     * Three attempts 100 ms apart. A false reply and an error are retried alike, then
     * STATE_STATUS_DONE shows the retry view.
     */
    final void verifyRecordStatus(final CarDVRecordStatus recordStatus, final int section) {
        // Starts with the STATE_MODE_DONE check so no camera call is made when the screen is not
        // resumed.
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
        if (section >= 3) {
            setState(STATE_STATUS_DONE, 0);
            return;
        }
        setState(STATE_STATUS, 0);
        SetVideoModeRequest request = new SetVideoModeRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
                if (mState != STATE_STATUS) return;
                if (response) {
                    setState(STATE_READY, 0);
                    // After a successful switch the stored mode is set to "VIDEO", so
                    // applyRecordStatus sees a video mode and loads the player.
                    recordStatus.setMode("VIDEO");
                    applyRecordStatus(recordStatus);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            verifyRecordStatus(recordStatus, section + 1);
                        }
                    }, 100);
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
                if (mState != STATE_STATUS) return;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        verifyRecordStatus(recordStatus, section + 1);
                    }
                }, 100);
            }
        });
        request.sendRequest();
    }

    /**
     * Counterpart of restoreControls. It leaves the loading overlay alone, because takeSnapshot
     * shows its own overlay right after.
     */
    public void disableControls() {
        if (player != null) {
            player.showController(false);
        }
        shortRecordButton.setEnabled(false);
        browserButton.setEnabled(false);
        activity.setMoreEnabled(false);
    }

    public void setState(int state, int section) {
        AppLog.logDebug(TAG, "updateStateInfo:    " + state);
        // mState is stored before the switch, so request callbacks checking it see the new step at
        // once.
        mState = state;

        // Five cases: step states show the loading view; *_DONE states and STATE_CHECKED show a
        // retry view for their step; STATE_READY starts RecordService and hides the status panel;
        // other codes, such as STATE_IDLE, change only mState and the controls.
        switch (mState) {
            case STATE_CHECKING:
            case STATE_SETTINGS:
            case STATE_LIVE:
            case STATE_MODE:
            case STATE_STATUS:
                previewContainer.showLoading();
                break;
            case STATE_CHECKED:
                setStateClickListener(STATE_CHECKED);
                break;
            case STATE_SETTINGS_DONE:
                setStateClickListener(STATE_SETTINGS_DONE);
                break;
            case STATE_LIVE_DONE:
                setStateClickListener(STATE_LIVE_DONE);
                break;
            case STATE_MODE_DONE:
                setStateClickListener(STATE_MODE_DONE);
                break;
            case STATE_STATUS_DONE:
                setStateClickListener(STATE_STATUS_DONE);
                break;
            case STATE_READY:
                releaseSession();
                previewContainer.hideStatusPanel();
                break;
            default:
                break;
        }

        // Controls are on only in STATE_READY. For example, setState(STATE_LIVE_DONE, 0) shows the
        // retry view and disables both buttons and the more button.
        setControlsEnabled(mState == STATE_READY);
    }

    // Retry from the step that failed when the preview is tapped.
    public void setStateClickListener(int state) {
        // Restarting at section 2 gives exactly one attempt before the retry view returns.
        // STATE_MODE_DONE and STATE_STATUS_DONE both restart from the record status fetch, because
        // the verify step needs a fresh status.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case STATE_CHECKED:
                        checkDeviceStatus(2);
                        break;
                    case STATE_SETTINGS_DONE:
                        fetchMenuSettings(2);
                        break;
                    case STATE_LIVE_DONE:
                        fetchLiveUrl(2);
                        break;
                    case STATE_MODE_DONE:
                    case STATE_STATUS_DONE:
                        fetchRecordStatus(2);
                        break;
                }
            }
        };
        // Replaces whatever the preview container showed with the retry view, and the listener is
        // bound to the state captured here.
        previewContainer.showRetry(clickListener);
    }

    /**
     * Acts only when the mode differs from lastMode, so repeated broadcasts of the same mode do
     * nothing. A mode outside the listed ones stops the player and posts MSG_MODE_NOT_VIDEO, which
     * leads to the STATE_STATUS_DONE retry view.
     */
    public void onModeChanged(CarDVRecordStatus recordStatus) {
        if (recordStatus.getMode() == null)
            return;
        if (!recordStatus.getMode().equals(lastMode)) {
            // "CAMERA" must match exactly, while the other three names ignore case. For example,
            // "video" counts as video-like here but "camera" does not. isVideoMode is
            // case-sensitive for all names.
            if (recordStatus.getMode().equals("CAMERA") || recordStatus.getMode().equalsIgnoreCase("BURST") || recordStatus.getMode().equalsIgnoreCase("TIMELAPSE") || recordStatus.getMode().equalsIgnoreCase("VIDEO")) {
                modeState = "Videomode";
                AppLog.logDebug("RESET", "=MODE Changed " + recordStatus.getMode());
            } else {
                modeState = "NotVideomode";
                player.stop();
                handler.sendEmptyMessage(MSG_MODE_NOT_VIDEO);
            }
            // Updated in both branches, so a non-video mode stops the player only once until a
            // different mode arrives.
            lastMode = recordStatus.getMode();
        }
    }

    private void onSnapshotReceived(final String sss) {
        // Posted to the handler, so parsing and UI work run on its looper and not on the
        // broadcast's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.logDebug(TAG, sss);
                String snapshotName = SnifferParser.parseSnapshotPath(sss);
                AppLog.logDebug(TAG, "showSnapshot:" + snapshotName);
                if (!TextUtils.isEmpty(snapshotName)) {
                    // Only a pending snapshot is shown. Names in broadcasts arriving with no
                    // snapshot pending are ignored.
                    if (isInteractive()) {
                        handler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                        String fileName = snapshotName.substring(snapshotName.lastIndexOf("\\") + 1);
                        String pictureDir = "";
                        if (!"Mai2800HisiDashCam".equals(activity.getPlatformName())) {
                            pictureDir = "/SD/Picture/";
                        }
                        String url = "http://" + CameraUrls.getDeviceIp(activity) + pictureDir + fileName;
                        activity.showSnapshot(url);
                    }
                }
                // Each broadcast also carries the camera's mode and status. They are checked while
                // the screen is resumed, and the device IP is only logged.
                if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    CarDVRecordStatus recordStatus = new CarDVRecordStatus();
                    recordStatus.setMode(SnifferParser.parseMode(sss));
                    recordStatus.setStatus(SnifferParser.parseStatus(sss));
                    onModeChanged(recordStatus);
                    String ipAddress = SnifferParser.parseDeviceIp(sss);
                    if (ipAddress != null) {
                        AppLog.logDebug("StreamPlayFragment", "===Get device IP Address " + ipAddress);
                    }
                }
            }
        });
    }

    private BroadcastReceiver snifferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the sniffer action is forwarded, with the "data" extra as the raw text for
            // SnifferParser.
            if (intent.getAction().equals("com.maidr.v1.camera.sniffer")) {
                onSnapshotReceived(intent.getStringExtra("data"));
            }
        }
    };

    /**
     * Collects up to three panels in one ConfirmDialog: an SD card status panel, a device lock tip
     * and an OTA prompt. The live URL fetch starts when that dialog is dismissed, or at once if it
     * has no panels, so these dialogs gate the rest of the chain.
     */
    private void showStartupDialogs(String tfStatus, boolean maybeOtaNotification) {
        boolean isUnmountFromCarTip = false;
        isUnmountFromCarTip = (Boolean) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.device.lock.tip", false);
        this.tipDialog = new ConfirmDialog(activity);
        SDSTATUS sdstatus = DashCamUtils.getSdStatus(tfStatus);
        // The SD panel appears only for a status other than OK or UNKNOW. The capacity text is
        // "16" on the two 1s and low-cost platforms and "8" on all others.
        if (!SDSTATUS.OK.equals(sdstatus) && !SDSTATUS.UNKNOW.equals(sdstatus)) {
            tipDialog.addContent(new SdStatusDialog(activity, sdstatus, new DeviceStatusPresenter(activity))
                    .setCapacityText("MAIDashCam1s".equals(activity.getPlatformName()) || "MaiDashCamLowCostDown".equals(activity.getPlatformName()) ? "16" : "8"));
        }
        // The device lock tip is shown until the user ticks its checkbox, which saves the
        // preference immediately.
        if (!isUnmountFromCarTip) {
            FlowTipDialogView tipView = new FlowTipDialogView(activity);
            tipView.setMessage(activity.getString(R.string.dc_tip_device_lock));
            final boolean finalIsUnmountFromCarTip = isUnmountFromCarTip;
            tipView.setTip(finalIsUnmountFromCarTip,
                    activity.getString(R.string.dc_tip_device_lock_hide),
                    new FlowTipDialogView.CheckChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            PreferenceUtils.putPreference(activity, "com.mibetro.dashcam.device.lock.tip", isChecked);
                        }
                    });
            tipView.setSingleButton(activity.getString(R.string.know), null);
            tipDialog.addContent(tipView);
        }
        // The OTA prompt needs settings to have arrived, an available firmware update, and no
        // earlier display from this presenter.
        if (maybeOtaNotification && !otaDialogShown && activity.hasFirmwareUpdate()) {
            FlowTipDialogView tipView = new FlowTipDialogView(activity);
            tipView.setMessage(activity.getString(R.string.dc_home_have_new_ota));
            tipView.setLeftButton(activity.getString(R.string.cancel), null);
            tipView.setRightButton(activity.getString(R.string.dc_home_goto_push), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(activity.newIntent(FWUpgradeActivity.class));
                }
            });
            tipView.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    otaDialogShown = true;
                }
            });
            tipDialog.addContent(tipView);
        }
        if (!tipDialog.isEmpty()) {
            activity.dismissExitDialog();
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The live URL fetch starts only while resumed, so a dialog closed by onPause
                    // or after leaving the screen does not restart the chain.
                    if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        fetchLiveUrl(0);
                    }
                }

            });
            tipDialog.show();
        } else {
            fetchLiveUrl(0);
        }
        // high compression
        String connectId = activity.getConnectId();
        // The preference key is the connect ID, so this check happens once per camera connection
        // ID. The flag is saved as soon as settings exist, even on platforms or codecs that show
        // no dialog.
        boolean isHighCompressionTip = (Boolean) PreferenceUtils.getPreference(activity, connectId, false);
        if (!isHighCompressionTip && menuSettings != null) {
            PreferenceUtils.putPreference(activity, connectId, true);
            if ("Mai2800HisiDashCam".equals(activity.getPlatformName())) {
                // On Android N or later with H264, the user is offered a switch to H265. Below N
                // with H265, an information-only dialog is shown instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "H264".equals(menuSettings.getVideoCode())) {
                    MessageDialog dialog = new MessageDialog(activity);
                    dialog.setMessageText(activity.getString(R.string.tips_set_hight_compression));
                    dialog.setLeftButton(activity.getString(R.string.cancel), (View.OnClickListener) null);
                    dialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setVideoCodecH265();
                        }
                    });
                    dialog.show();
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && "H265".equals(menuSettings.getVideoCode())) {
                    MessageDialog dialog = new MessageDialog(activity);
                    dialog.setMessageText(activity.getString(R.string.tips_no_hight_compression));
                    dialog.setSingleButton(activity.getString(R.string.know), null);
                    dialog.show();
                }
            }
        }
        int wheelFlag = (Integer) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.wheelPath.upgrade", 0);
        // Auto sync needs all five conditions: app support for wheel-path, the camera's offline
        // wheel path support, an upgrade flag above 0, auto sync turned on, and no earlier auto
        // start by this presenter.
        if (BaseApplication.from(activity).isSupported("wheel-path") && activity.getDashCam().supportOfflineWheelPath() && wheelFlag > 0
                && (Boolean) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.auto_synchronize", false) && autoSyncPending) {
            startWheelPathSync();
            autoSyncPending = false;
        }
    }

    /**
     * Sends "FALSE" as the first-run flag, then runs the action whether the request succeeds or
     * fails. Exceptions from the action are only printed.
     */
    private void runAfterStorageCheck(Action stuff) {
        SetFirstRunFlagRequest request = new SetFirstRunFlagRequest(activity.getApplicationContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                try {
                    stuff.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                try {
                    stuff.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.sendRequest("FALSE");
    }

    /**
     * Live stream step: up to three attempts 100 ms apart, with STATE_LIVE_DONE as the retry view.
     * On success the chain continues to fetchRecordStatus(0).
     */
    public void fetchLiveUrl(final int section) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
        if (section >= 3) {
            setState(STATE_LIVE_DONE, 0);
            return;
        }
        setState(STATE_LIVE, 0);
        // The device IP is read once here and used in the reply, so all retries build their URLs
        // from the IP of their own attempt.
        String IP = CameraUrls.getDeviceIp(activity);
        RtspChannelRequest channelRequest = new RtspChannelRequest(activity, new ResponseListener<Integer>() {
            @Override
            public void onResponse(Integer channel) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
                    return;
                if (mState != STATE_LIVE) return;
                liveUrl = "http://" + IP + "/cgi-bin/liveMJPEG";
                if (channel != null) {
                    try {
                        switch (channel) {
                            case 1:
                                liveUrl = "rtsp://" + IP + "/liveRTSP/av1";
                                break;
                            case 2:
                                liveUrl = "rtsp://" + IP + "/liveRTSP/v1";
                                break;
                            case 3:
                                liveUrl = "rtsp://" + IP + "/liveRTSP/av2";
                                break;
                            case 4:
                                liveUrl = "rtsp://" + IP + "/liveRTSP/av4";
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The player receives the address before the record status step, which calls
                    // player.load once a video mode is confirmed.
                    if (player != null) {
                        player.setMediaUrl(liveUrl);
                    }
                    fetchRecordStatus(0);
                } else {
                    // A null channel counts as a failed attempt, the same as an error.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchLiveUrl(section + 1);
                        }
                    }, 100);
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
                    return;
                if (mState != STATE_LIVE) return;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchLiveUrl(section + 1);
                    }
                }, 100);

            }
        });
        channelRequest.queryRtspChannel();
    }

    /**
     * Requires a non-null mode. Both callers supply one: fetchRecordStatus only after isVideoMode
     * has passed, and verifyRecordStatus after setting "VIDEO". A "Videomode" mode also makes
     * lastMode "VIDEO", so a later "VIDEO" broadcast is not treated as a change.
     */
    private void applyRecordStatus(CarDVRecordStatus recordStatus) {
        MainLoadV2PresenterImpl.modeState = recordStatus.getMode();
        if (MainLoadV2PresenterImpl.modeState.equals("Videomode")) {
            lastMode = "VIDEO";
        }
        if (!MainLoadV2PresenterImpl.isVideoMode(MainLoadV2PresenterImpl.modeState)) {
            // A mode that is not video-like goes through the handler to the STATE_STATUS_DONE
            // retry view.
            handler.sendEmptyMessage(MSG_STATUS_NOT_VIDEO);
        } else {
            // Video-like mode: the player starts loading the address set by fetchLiveUrl, and the
            // activity shows its status bar.
            if (player != null) player.load();
            activity.showStatusBar();
        }
    }

    /**
     * Exact, case-sensitive match against six mode names. Null or empty returns false. For
     * example, "VIDEO" returns true but "Video" returns false.
     */
    public static boolean isVideoMode(String mode) {
        if (!TextUtils.isEmpty(mode)) {
            if (mode.equals("Videomode") || mode.equals("VIDEO") || mode.equals("Capturemode") || mode.equals("CAMERA") ||
                    mode.equals("BURST") || mode.equals("TIMELAPSE")) {
                return true;
            }
        }
        return false;
    }
}
