/*
 * Drives the dashcam main screen through a chain of asynchronous device requests and turns their
 * results into preview states and enabled buttons. On resume it waits for the device link,
 * confirms the device on MAIDashCam, reads the device timestamp and menu settings, shows SD-card
 * and lock tips, picks a stream URL, then reads the record mode and, when needed, asks the device
 * to switch to video mode. Each stage records its progress in the state field through updateState,
 * and every request callback checks both that the activity is resumed and that state still names
 * its own stage, so late replies from an abandoned run are dropped. Snapshots and short recordings
 * start from the home buttons, and sniffer broadcasts deliver snapshot paths, file names and mode
 * changes.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.DeviceKeepAlive;
import com.mibetro.dashcam.model.CarDVRecordStatus;
import com.mibetro.dashcam.model.CarDVTimestamp;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MeidaSourcesNode;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.request.CarDVRecordStatusRequest;
import com.mibetro.dashcam.request.CarDVTimestampRequest;
import com.mibetro.dashcam.request.CheckOnlineRequest;
import com.mibetro.dashcam.request.ConfirmRequest;
import com.mibetro.dashcam.request.MenuSettingsRequest;
import com.mibetro.dashcam.request.SetVideoModeRequest;
import com.mibetro.dashcam.request.RtspChannelRequest;
import com.mibetro.dashcam.request.SetFirstRunFlagRequest;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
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
import com.mibetro.dashcam.ui.view.ShortRecordPanel;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.viewer.StreamPlayerBase;

import io.reactivex.functions.Action;

import java.util.ArrayList;

/**
 * Serves as back-press observer, click listener for the home buttons and receiver of lifecycle
 * callbacks that take a LifecycleOwner; the activity, player and preview container are given once
 * in the constructor, and player may be null.
 */
public class MainLoadPresenterImpl implements BackPressObserver, View.OnClickListener {

    private static final String TAG = MainLoadPresenterImpl.class.getSimpleName();

    /**
     * Set by onPause so that any request callback still in flight fails its own state check and
     * stops the chain. Loading stages (0, 2, 4, 6, 8) show the loading view, the states entered
     * after a stage gives up (1, 3, 5, 7, 9) show a retry panel, and only 10 enables the controls.
     */
    public static final int STATE_UNKNOWN = -1;
    /**
     * 空闲状态 等待设备开机
     */
    public static final int STATE_WAIT_DEVICE = 0;

    /**
     * 等待设备超时
     */
    public static final int STATE_IDLE = 1;
    /**
     * 读取设备设置中
     */
    public static final int STATE_SETTINGS_LOADING = 2;
    /**
     * 读取设备设置失败
     */
    public static final int STATE_SETTINGS_DONE = 3;

    /**
     * 读取推流地址
     */
    public static final int STATE_STREAM_LOADING = 4;

    /**
     * 读取推流地址失败
     */
    public static final int STATE_STREAM_READY = 5;

    /**
     * 读取记录状态中
     */
    public static final int STATE_STATUS_LOADING = 6;

    /**
     * 读取记录状态失败
     */
    public static final int STATE_STATUS_READY = 7;

    /**
     * 正在检测模式状态
     */
    public static final int STATE_SNAPSHOT_CHECKING = 8;

    /**
     * 检测模式失败或非录像模式
     */
    public static final int STATE_SNAPSHOT_DONE = 9;

    /**
     * 主界面状态
     */
    public static final int STATE_RECORD_MODE_READY = 10;

    public static final int STATE_RECORD_MODE_CHECK = 11;

    /**
     * Message codes for MessageHandler: both not-video codes lead to STATE_SNAPSHOT_DONE, and the
     * timeout code ends a snapshot that got no sniffer reply.
     */
    private static final int MSG_MODE_NOT_VIDEO = 1;
    private static final int MSG_STATUS_NOT_VIDEO = 2;
    private static final int MSG_SNAPSHOT_TIMEOUT = 3;

    /**
     * Views are looked up in onCreate; resetControls, setControlsEnabled and showSnapshotting use
     * them without null checks, so they assume onCreate has already run.
     */
    private ShortRecordPanel shortRecordPanel;
    private View shortRecordButton;
    private ImageView shortRecordIcon;
    private TextView shortRecordInfo;

    private View browserButton;
    private TextView browserText;

    private View settingButton;

    private View otaButton;

    /**
     * True from takeSnapshot until an online-check failure, the timeout or dismiss; isInteractive
     * returns it, and onCameraSniffed shows a snapshot only while it is set.
     */
    private boolean snapshotting;

    /**
     * Static, so the last seen mode and the stream URL are shared by every presenter instance and
     * readable by other classes; handleModeChange compares against lastRecordMode to act only on
     * changes.
     */
    public static String recordMode = "";
    public static String lastRecordMode = "";

    /**
     * Rebuilt on every non-null RTSP channel reply in loadStreamUrl.
     */
    public static String streamUrl = "";

    /**
     * Current load stage; written by updateState and onPause, and read by every request callback
     * to discard replies that belong to a stage no longer running.
     */
    int state = STATE_UNKNOWN;

    public View operateArea;
    /**
     * Last timestamp read from the device; kept across failed reads and copied into the stored
     * device record by loadDeviceSettings.
     */
    CarDVTimestamp timestamp;

    /**
     * Runs retries, timeouts and sniffer work; MessageHandler uses the no-argument Handler
     * constructor, so it is tied to the Looper of the thread that creates the presenter.
     */
    Handler messageHandler;
    /**
     * Built by checkSdStatus; onPause dismisses it, and its dismiss listener starts loadStreamUrl
     * only while the activity is resumed.
     */
    private ConfirmDialog tipDialog;

    StreamPlayerBase player;
    private VideoPreviewContainer previewContainer;
    MainActivity activity;

    public MainLoadPresenterImpl(MainActivity activity, StreamPlayerBase player, VideoPreviewContainer previewContainer) {
        this.activity = activity;
        this.player = player;
        this.previewContainer = previewContainer;
        messageHandler = new MessageHandler();
    }

    /**
     * Handles the three message codes on the handler's thread; the two not-video codes show the
     * retry panel by moving to STATE_SNAPSHOT_DONE.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MODE_NOT_VIDEO:
                case MSG_STATUS_NOT_VIDEO:
                    updateState(STATE_SNAPSHOT_DONE, 0);
                    break;

                // Same clean-up as a failed online check in takeSnapshot: clear the flag, drop any
                // other pending timeout from an earlier tap, restore the buttons and report the
                // failure.
                case MSG_SNAPSHOT_TIMEOUT: {
                    snapshotting = false;
                    messageHandler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                    resetControls();
                    activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
                    break;
                }
            }
        }
    }

    /**
     * Called when updateState reaches STATE_RECORD_MODE_READY; the same service instance from
     * getInstance(activity) is released in onDestroy.
     */
    private void startRecordService() {
        RecordService.getInstance(activity).start();
    }

    /** Stop record panel */
    public void stopShortRecord() {
        // Resets the panel only while it reports a recording in progress; isShowing is false
        // before onCreate because the panel field is still null.
        if (isShowing()) {
            shortRecordPanel.reset();
        }
    }

    /**
     * Sent only for the MAIDashCam platform; the reply is not inspected, and success and error
     * both continue with fetchTimestamp.
     */
    private void checkDeviceLock() {
        new ConfirmRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                fetchTimestamp();
            }

            @Override
            public void onError(int errorCode, String msg) {
                fetchTimestamp();
            }
        }).sendConfirm();
    }

    /**
     * Reads the device clock, then always moves on to loadDeviceSettings(0); a null reply or an
     * error leaves the previous timestamp in place rather than clearing it.
     */
    public void fetchTimestamp() {
        new CarDVTimestampRequest(activity, new ResponseListener<CarDVTimestamp>() {
            @Override
            public void onResponse(CarDVTimestamp response) {
                if (response != null) {
                    timestamp = response;
                }

                loadDeviceSettings(0);
            }

            @Override
            public void onError(int errorCode, String msg) {
                loadDeviceSettings(0);
            }
        }).fetch();
    }

    /**
     * Re-enables the controls after a snapshot attempt.
     */
    public void resetControls() {
        // player may be null, so each use of it in this class is guarded.
        if (player != null) {
            player.showController(true);
        }
        // Restores what showSnapshotting changed: title, label text, operate area and button
        // states; the OTA button follows hasFirmwareUpdate instead of being simply enabled.
        activity.setTitle(activity.getDeviceInfo());
        shortRecordButton.setEnabled(true);
        // MJDashCam uses the button for short recordings and every other platform for snapshots,
        // so the label matches the choice made in onCreate.
        if ("MJDashCam".equals(activity.getPlatformName())) {
            shortRecordInfo.setText(R.string.dc_home_short_rec);
        } else {
            shortRecordInfo.setText(R.string.dc_home_snapshot);
        }
        operateArea.setVisibility(View.VISIBLE);
        browserButton.setEnabled(true);
        settingButton.setEnabled(true);
        otaButton.setEnabled(activity.hasFirmwareUpdate());
    }

    /** Take snapshot of device */
    public void takeSnapshot() {

        // Controls are disabled before the flag is set and the request sent, so the button cannot
        // start a second snapshot while one is pending.
        showSnapshotting();
        snapshotting = true;
        AppLog.logDebug(TAG, "Thread=" + Thread.currentThread().getId() + ":::MainActivity=" + activity.hashCode() + ":::mSnapshoting=" + snapshotting);
        // 1000 * 10 = 10000 ms. If no snapshot path arrives from the sniffer in time, the
        // MSG_SNAPSHOT_TIMEOUT message clears snapshotting and restores the controls.
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_SNAPSHOT_TIMEOUT), 1000 * 10);

        // Checks the link while waiting on the sniffer; a false reply or an error ends the attempt
        // at once instead of after the 10 s timeout. A true reply does nothing here, since success
        // arrives as a sniffer broadcast carrying a snapshot path.
        new CheckOnlineRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (!response) {
                    snapshotting = false;
                    messageHandler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                    resetControls();
                    activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                snapshotting = false;
                messageHandler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                resetControls();
                activity.showSnack(activity.getString(R.string.dc_snapshot_fail));
            }
        }).sendDefaultRequest();
    }

    @Override
    public void dismiss() {
        // Clears the snapshot flag so later sniffed snapshot paths are ignored, then restores the
        // buttons.
        snapshotting = false;
        resetControls();
    }

    public void refreshState() {
        // Restarts the whole chain from the first stage with a fresh retry count.
        waitForDeviceReady(0);
    }

    @Override
    public boolean onBackPressed() {
        // The panel decides whether it consumes the back press.
        return shortRecordPanel.handleBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Both the short recording and the snapshot run inside activity.runWithPermissions for
        // WRITE_EXTERNAL_STORAGE, with the player controller hidden first.
        if (v.getId() == R.id.short_record) {
            activity.runWithPermissions(new Action() {
                @Override
                public void run() throws Exception {
                    if (player != null) {
                        player.showController(false);
                    }

                    if ("MJDashCam".equals(activity.getPlatformName())) {
                        shortRecordPanel.startRecording();
                    } else {
                        takeSnapshot();
                    }
                }
            }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (v.getId() == R.id.browser) {
            if ("MJDashCam".equals(activity.getPlatformName())) {
                // MJDashCam goes straight to BrowserActivity with two fixed sources, Normal and
                // Event, each created with 0.
                ArrayList<MeidaSourcesNode> meidiaSources = new ArrayList<>();
                meidiaSources.add(new MeidaSourcesNode("Normal", 0));
                meidiaSources.add(new MeidaSourcesNode("Event", 0));
                Intent intent = activity.newIntent(BrowserActivity.class);
                intent.putParcelableArrayListExtra("meidia_sources", meidiaSources);
                activity.startActivity(intent);
            } else {
                // On other platforms the gallery opens directly once the hide option has been
                // ticked; until then a tip dialog asks for confirmation, and ticking the box
                // writes the preference at once, even if the user then cancels.
                boolean hideTip = (boolean) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.browser.tip", false);
                if (hideTip) {
                    activity.startActivity(activity.newIntent(DeviceGalleryActivity.class));
                } else {
                    activity.dismissExitDialog();
                    ConfirmDialog browserDialog = new ConfirmDialog(activity);
                    FlowTipDialogView dialogView = new FlowTipDialogView(activity);
                    dialogView.setMessage(activity.getString(R.string.dc_tip_enter_browser));
                    dialogView.setTip(hideTip, activity.getString(R.string.dc_tip_record_lock_hide), new FlowTipDialogView.CheckChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean checked) {
                            PreferenceUtils.putPreference(activity, "com.mibetro.dashcam.browser.tip", checked);
                        }
                    });
                    dialogView.setLeftButton(activity.getString(R.string.cancel), null);
                    dialogView.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(activity.newIntent(DeviceGalleryActivity.class));
                        }
                    });
                    browserDialog.addContent(dialogView);
                    browserDialog.show();
                }
            }
        } else if (v.getId() == R.id.setting) {
            activity.startActivity(activity.newIntent(DeviceSettingActivity.class));
        } else if (v.getId() == R.id.ota) {
            // OTA opens the upgrade screen only when an update is reported; otherwise the click is
            // ignored.
            if (activity.hasFirmwareUpdate()) {
                activity.startActivity(activity.newIntent(FWUpgradeActivity.class));
            }
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        shortRecordPanel = activity.findViewById(R.id.short_record_panel);
        operateArea = activity.findViewById(R.id.operate_area);
        shortRecordButton = activity.findViewById(R.id.short_record);
        shortRecordIcon = activity.findViewById(R.id.short_record_icon);
        shortRecordInfo = activity.findViewById(R.id.short_record_info);
        browserButton = activity.findViewById(R.id.browser);
        browserText = activity.findViewById(R.id.browser_text_view);
        settingButton = activity.findViewById(R.id.setting);
        otaButton = activity.findViewById(R.id.ota);

        shortRecordPanel.bind(activity, this);

        // Controls stay disabled until updateState reaches STATE_RECORD_MODE_READY; only the OTA
        // button follows hasFirmwareUpdate here, and the first later updateState call disables it
        // too through setControlsEnabled(false).
        shortRecordButton.setEnabled(false);
        shortRecordInfo.setVisibility(View.INVISIBLE);
        browserButton.setEnabled(false);
        settingButton.setEnabled(false);
        otaButton.setEnabled(activity.hasFirmwareUpdate());

        // Labels and icon depend on the platform, matching the short-record and snapshot split in
        // onClick.
        if ("MJDashCam".equals(activity.getPlatformName())) {
            browserText.setText(R.string.dc_home_video_list);
            shortRecordIcon.setImageResource(R.drawable.dc_ic_short_rec);
            shortRecordInfo.setText(R.string.dc_home_short_rec);
        } else {
            browserText.setText(R.string.gallery);
            shortRecordIcon.setImageResource(R.drawable.dc_ic_snapshot);
            shortRecordInfo.setText(R.string.dc_home_snapshot);
        }

        shortRecordButton.setOnClickListener(this);
        browserButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        otaButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Any Throwable from releasing the service is caught and ignored, so destruction
        // continues.
        try {
            RecordService.getInstance(activity).release();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        // Resetting state makes every outstanding callback fail its stage check; with the receiver
        // unregistered, sniffer broadcasts are no longer handled while paused.
        state = STATE_UNKNOWN;
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(snifferReceiver);
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismissAll();
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // Restarts the chain on every resume; the sniffer receiver is registered afterwards and is
        // paired with the unregister in onPause.
        refreshState();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.maidr.v1.camera.sniffer");
        LocalBroadcastManager.getInstance(activity).registerReceiver(snifferReceiver, filter);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        // Forwarded only while the panel is recording.
        if (isShowing()) {
            shortRecordPanel.onResume();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        if (isShowing()) {
            shortRecordPanel.onStop();
        }
    }

    @Override
    public void show() {
        // STATE_IDLE shows the retry panel, whose click calls waitForDeviceReady(2).
        updateState(STATE_IDLE, 0);
    }

    @Override
    public boolean isShowing() {
        // Reports whether the short-record panel is recording; false while the panel has not been
        // looked up.
        return shortRecordPanel != null && shortRecordPanel.isRecording();
    }

    /**
     * First stage. Stops silently unless the activity is resumed. Calls with retryCount 0, 1 and 2
     * query the device; a call with 3 gives up with STATE_IDLE, which shows the retry panel.
     */
    void waitForDeviceReady(final int retryCount) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }

        if (retryCount >= 3) {
            updateState(STATE_IDLE, 0);
            return;
        }

        updateState(STATE_WAIT_DEVICE, 0);

        // The callback re-checks lifecycle and state because it may arrive after onPause or after
        // another stage has started.
        DeviceKeepAlive.getInstance(activity).queryStatusCallback((connected, linkMode) -> {
            if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }

            if (state != MainLoadPresenterImpl.STATE_WAIT_DEVICE) {
                return;
            }

            // When connected, MAIDashCam sends the confirm request first and other platforms go
            // straight to the timestamp. linkMode -3 shows the device-connected dialog and ends
            // this run; any other disconnected result hands this presenter and the current
            // retryCount to NextPageLoadTask after 400 ms.
            if (connected) {
                if ("MAIDashCam".equals(activity.getPlatformName())) {
                    checkDeviceLock();
                } else {
                    fetchTimestamp();
                }
            } else {
                if (linkMode == -3) {
                    activity.showDeviceConnectedDialog();
                } else {
                    messageHandler.postDelayed(new NextPageLoadTask(this, retryCount), 400);
                }
            }
        }, false);
    }

    /**
     * Switches all home buttons together and shows or hides the short-record label; even when
     * enabling, OTA still depends on hasFirmwareUpdate.
     */
    public void setControlsEnabled(boolean enabled) {
        if (enabled) {
            shortRecordButton.setEnabled(true);
            shortRecordInfo.setVisibility(View.VISIBLE);
            browserButton.setEnabled(true);
            settingButton.setEnabled(true);
            otaButton.setEnabled(activity.hasFirmwareUpdate());
        } else {
            shortRecordButton.setEnabled(false);
            shortRecordInfo.setVisibility(View.INVISIBLE);
            browserButton.setEnabled(false);
            settingButton.setEnabled(false);
            otaButton.setEnabled(false);
        }
    }

    /**
     * Stores the new stage, then updates the preview: loading stages show the loading view,
     * give-up states install a retry action, and STATE_RECORD_MODE_READY starts RecordService and
     * hides the status panel. STATE_UNKNOWN, STATE_RECORD_MODE_CHECK and any other value only
     * store the state and disable the controls.
     */
    public void updateState(int state, int errorCode) {
        AppLog.logDebug(TAG, "updateStateInfo:    " + state);
        // Assigned before the switch, so callbacks that check state after this call see the new
        // stage.
        this.state = state;
        switch (state) {
            case MainLoadPresenterImpl.STATE_WAIT_DEVICE:
                previewContainer.showLoading();
                break;
            case MainLoadPresenterImpl.STATE_SETTINGS_LOADING:
                previewContainer.showLoading();

                break;

            case MainLoadPresenterImpl.STATE_STREAM_LOADING:
                previewContainer.showLoading();
                break;
            case MainLoadPresenterImpl.STATE_STATUS_LOADING:
                previewContainer.showLoading();
                break;
            case MainLoadPresenterImpl.STATE_SNAPSHOT_CHECKING:
                previewContainer.showLoading();
                break;
            case MainLoadPresenterImpl.STATE_IDLE:
                setPanelAction(STATE_IDLE);
                break;
            case MainLoadPresenterImpl.STATE_SNAPSHOT_DONE:
                setPanelAction(STATE_SNAPSHOT_DONE);
                break;
            case MainLoadPresenterImpl.STATE_SETTINGS_DONE:
                setPanelAction(STATE_SETTINGS_DONE);
                break;
            case MainLoadPresenterImpl.STATE_STREAM_READY:
                setPanelAction(MainLoadPresenterImpl.STATE_STREAM_READY);
                break;
            case MainLoadPresenterImpl.STATE_STATUS_READY:
                setPanelAction(MainLoadPresenterImpl.STATE_STATUS_READY);
                break;
            case MainLoadPresenterImpl.STATE_RECORD_MODE_READY:
                // Start RecordService
                startRecordService();
                previewContainer.hideStatusPanel();
                break;
            default:
                break;
        }

        // Only Video Mode enable control
        setControlsEnabled(state == MainLoadPresenterImpl.STATE_RECORD_MODE_READY);
    }

    /**
     * Second stage, same shape as waitForDeviceReady: resumed check, give up at retryCount 3 with
     * STATE_SETTINGS_DONE, otherwise STATE_SETTINGS_LOADING and a request. Errors retry after 400
     * ms; for example errors on attempts 0, 1 and 2 lead to loadDeviceSettings(3) and the retry
     * panel.
     */
    final void loadDeviceSettings(final int retryCount) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }

        if (retryCount >= 3) {
            updateState(STATE_SETTINGS_DONE, 0);
            return;
        }

        updateState(STATE_SETTINGS_LOADING, 0);

        new MenuSettingsRequest(activity, new ResponseListener<MenuSettings>() {
            @Override
            public void onResponse(final MenuSettings response) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                if (state != MainLoadPresenterImpl.STATE_SETTINGS_LOADING) {
                    return;
                }

                // A non-null reply is saved for the current channel and merged into the stored
                // device record, creating a new record with the device ID and connect ID when none
                // is found.
                if (response != null) {
                    final MenuSettings settings = response;
                    DashCamUtils.saveMenuSettings(activity, activity.getChannel(), settings);

                    DBDeviceInfo dbInfo = DeviceDbService.getInstance(activity).findDeviceInfo(activity.getDeviceID());
                    if (dbInfo == null) {
                        dbInfo = new DBDeviceInfo();
                        dbInfo.setBssid(activity.getConnectId());
                        dbInfo.setDeviceId(activity.getDeviceID());
                    }
                    // Only non-empty values overwrite stored fields, so a reply with a blank field
                    // keeps the value stored earlier.
                    if (!TextUtils.isEmpty(settings.getLCDPower())) {
                        dbInfo.setLCDPower(settings.getLCDPower());
                    }
                    if (!TextUtils.isEmpty(settings.getGSensor())) {
                        dbInfo.setGSensor(settings.getGSensor());
                    }
                    if (!TextUtils.isEmpty(settings.getFWversion())) {
                        dbInfo.setFWversion(settings.getFWversion());
                    }
                    if (settings.getFWversionDate() != null) {
                        dbInfo.setFWversionDate(settings.getFWversionDate());
                    }
                    if (!TextUtils.isEmpty(settings.getApkPwrOnWifi())) {
                        dbInfo.setApkPwrOnWifi(settings.getApkPwrOnWifi());
                    }
                    if (!TextUtils.isEmpty(settings.getApkLanguage())) {
                        dbInfo.setApkLanguage(settings.getApkLanguage());
                    }
                    if (!TextUtils.isEmpty(settings.getApkTFStatus())) {
                        dbInfo.setApkTFStatus(settings.getApkTFStatus());
                    }
                    if (!TextUtils.isEmpty(settings.getApkEventStorageAvailable())) {
                        dbInfo.setApkEventStorageAvailable(settings.getApkEventStorageAvailable());
                    }
                    if (!TextUtils.isEmpty(settings.getApkNormalStorageAvailable())) {
                        dbInfo.setApkNormalStorageAvailable(settings.getApkNormalStorageAvailable());
                    }
                    // The timestamp comes from fetchTimestamp, which ran just before this stage.
                    if (timestamp != null) {
                        dbInfo.setTimestamp(timestamp.getDate());
                    }

                    DeviceDbService.getInstance(activity).saveDeviceInfo(dbInfo);

                    // MAIDashCam continues through checkSdStatus, which starts loadStreamUrl
                    // itself, so this branch returns; without the return the stream stage would
                    // also start from the end of this method.
                    if ("MAIDashCam".equals(activity.getPlatformName())) {
                        // When the first-run flag is "TRUE", a SetFirstRunFlagRequest("FALSE") is sent
                        // first. checkSdStatus follows whether that request succeeds or fails.
                        if ("TRUE".equalsIgnoreCase(settings.getApkGetFirstRunFlag())) {
                            runWithPermission(new Action() {
                                @Override
                                public void run() throws Exception {
                                    checkSdStatus(settings.getApkTFStatus());
                                }
                            });
                        } else {
                            checkSdStatus(settings.getApkTFStatus());
                        }
                        return;
                    }
                } else if ("MAIDashCam".equals(activity.getPlatformName())) {
                    checkSdStatus(null);
                    return;
                }

                loadStreamUrl(0);
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                if (state != MainLoadPresenterImpl.STATE_SETTINGS_LOADING) {
                    return;
                }

                // Retries this stage after 400 ms with the count raised by one; the state check
                // above keeps a reply from an abandoned run from retrying.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDeviceSettings(retryCount + 1);
                    }
                }, 400);
            }
        }).fetch();
    }

    /**
     * Collects up to two views in one ConfirmDialog: an SD status view when the card status is
     * neither OK nor UNKNOW, and the device-lock tip unless hidden by preference. The stream stage
     * starts when the dialog is dismissed, or at once when there is nothing to show.
     */
    private void checkSdStatus(String apkTFStatus) {
        boolean deviceLockHide = (boolean) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.device.lock.tip", false);

        tipDialog = new ConfirmDialog(activity);
        SDSTATUS sdStatus = DashCamUtils.getSdStatus(apkTFStatus);
        if (!SDSTATUS.OK.equals(sdStatus) && !SDSTATUS.UNKNOW.equals(sdStatus)) {
            SdStatusDialog statusDialog = new SdStatusDialog(activity, sdStatus, new DeviceStatusPresenter(activity));
            tipDialog.addContent(statusDialog.setCapacityText("8"));
        }
        if (!deviceLockHide) {
            FlowTipDialogView dialogView = new FlowTipDialogView(activity);
            dialogView.setMessage(activity.getString(R.string.dc_tip_device_lock));
            dialogView.setTip(deviceLockHide, activity.getString(R.string.dc_tip_device_lock_hide), new FlowTipDialogView.CheckChangeListener() {
                @Override
                public void onCheckedChanged(boolean checked) {
                    PreferenceUtils.putPreference(activity, "com.mibetro.dashcam.device.lock.tip", checked);
                }
            });
            dialogView.setSingleButton(activity.getString(R.string.know), null);
            tipDialog.addContent(dialogView);
        }
        if (!tipDialog.isEmpty()) {
            activity.dismissExitDialog();
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dismissal after the activity has left the resumed state, such as the one
                    // from onPause, does not start loadStreamUrl.
                    if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        loadStreamUrl(0);
                    }
                }
            });
            tipDialog.show();
        } else {
            loadStreamUrl(0);
        }
    }

    /**
     * Installs a retry action on the preview; the click stops any short recording and repeats the
     * failed stage with retryCount 2, so it makes one more attempt before the retry panel returns.
     * For example loadStreamUrl(2) failing posts loadStreamUrl(3), which sets STATE_STREAM_READY
     * again.
     */
    public void setPanelAction(final int action) {
        View.OnClickListener panelAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopShortRecord();
                switch (action) {
                    case MainLoadPresenterImpl.STATE_IDLE:
                        waitForDeviceReady(2);
                        break;
                    case MainLoadPresenterImpl.STATE_STREAM_READY:
                        loadStreamUrl(2);
                        break;
                    case MainLoadPresenterImpl.STATE_SETTINGS_DONE:
                        loadDeviceSettings(2);
                        break;
                    // A not-video mode and a failed status read both retry from the record-status
                    // stage.
                    case MainLoadPresenterImpl.STATE_SNAPSHOT_DONE:
                    case MainLoadPresenterImpl.STATE_STATUS_READY:
                        loadRecordStatus(2);
                        break;
                }
            }
        };

        previewContainer.showRetry(panelAction);
    }


    /**
     * Acts only when the sniffed mode differs from lastRecordMode. CAMERA is matched exactly while
     * BURST, TIMELAPSE and VIDEO ignore case; these set recordMode to Videomode, and any other
     * mode stops the player. lastRecordMode then takes the raw mode, so the same value is not
     * handled twice in a row.
     */
    public void handleModeChange(CarDVRecordStatus rs) {
        if (rs.getMode() != null) {
            if (!rs.getMode().equals(lastRecordMode)) {
                if (rs.getMode().equals("CAMERA") || rs.getMode().equalsIgnoreCase("BURST") || rs.getMode().equalsIgnoreCase("TIMELAPSE")
                        || rs.getMode().equalsIgnoreCase("VIDEO")) {
                    recordMode = "Videomode";
                    AppLog.logInfo("RESET", "=MODE Changed " + rs.getMode());
                } else {
                    recordMode = "NotVideomode";
                    player.stop();
                    // MSG_MODE_NOT_VIDEO makes MessageHandler move to STATE_SNAPSHOT_DONE, which
                    // shows the retry panel.
                    messageHandler.sendEmptyMessage(MSG_MODE_NOT_VIDEO);
                }
                lastRecordMode = rs.getMode();
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause for the sniffer action; the data extra is
     * passed on as a string.
     */
    private BroadcastReceiver snifferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.maidr.v1.camera.sniffer")) {
                onCameraSniffed(intent.getStringExtra("data"));
            }
        }
    };

    /**
     * Work is posted to messageHandler so parsing and view changes run on its thread. The file
     * name and snapshot parts run before the resumed check; the mode part runs only while resumed.
     */
    private void onCameraSniffed(final String data) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.logDebug(TAG, data);
                String shortRecordName = SnifferParser.parseShortRecordName(data);
                AppLog.logDebug(TAG, "shortRecordName:" + shortRecordName);
                if (!TextUtils.isEmpty(shortRecordName)) {
                    shortRecordPanel.setFileName(shortRecordName);
                }

                String showSnapshot = SnifferParser.parseSnapshotPath(data);
                AppLog.logDebug(TAG, "showSnapshot:" + showSnapshot);
                // Requires an active snapshot, so paths sniffed at other times are ignored; the
                // timeout is cancelled because the picture arrived, and snapshotting stays set
                // until dismiss clears it.
                if (!TextUtils.isEmpty(showSnapshot) && isInteractive()) {
                    messageHandler.removeMessages(MSG_SNAPSHOT_TIMEOUT);
                    // The device path is cut after the last backslash: for a\b.jpg, lastIndexOf
                    // gives 1 and the name is b.jpg; with no backslash, -1 + 1 = 0 keeps the whole
                    // string. The picture is then loaded over HTTP from the camera host.
                    String snapshotName = showSnapshot.substring(showSnapshot.lastIndexOf("\\") + 1);
                    String snapshotUrl = "http://" + CameraUrls.getHost(activity) + "/SD/Picture/" + snapshotName;
                    activity.showSnapshot(snapshotUrl);
                }

                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                CarDVRecordStatus rs = new CarDVRecordStatus();
                rs.setMode(SnifferParser.parseMode(data));
                rs.setStatus(SnifferParser.parseStatus(data));
                handleModeChange(rs);

                // The parsed IP is only logged.
                String ip = SnifferParser.parseDeviceIp(data);
                if (ip != null) {
                    AppLog.logInfo("StreamPlayFragment", "===Get device IP Address " + ip);
                }
            }
        });
    }

    /**
     * Sends SetFirstRunFlagRequest with FALSE using the application context, then runs the
     * callback on success and on error alike; exceptions from the callback are printed, not
     * rethrown.
     */
    private void runWithPermission(final Action callback) {
        new SetFirstRunFlagRequest(activity.getApplicationContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                try {
                    callback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                try {
                    callback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).sendRequest("FALSE");
    }

    /**
     * Third stage: same resumed and retry-limit guards, giving up with STATE_STREAM_READY; retries
     * here wait 100 ms.
     */
    public void loadStreamUrl(final int retryCount) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }

        if (retryCount >= 3) {
            updateState(STATE_STREAM_READY, 0);
            return;
        }

        updateState(STATE_STREAM_LOADING, 0);

        final String host = CameraUrls.getHost(activity);

        new RtspChannelRequest(activity, new ResponseListener<Integer>() {
            @Override
            public void onResponse(final Integer response) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                if (state != MainLoadPresenterImpl.STATE_STREAM_LOADING) {
                    return;
                }

                streamUrl = "http://" + host + "/cgi-bin/liveMJPEG";
                if (response != null) {
                    try {
                        switch (response) {
                            case 1:
                                streamUrl = "rtsp://" + host + "/liveRTSP/av1";
                                break;
                            case 2:
                                streamUrl = "rtsp://" + host + "/liveRTSP/v1";
                                break;
                            case 3:
                                streamUrl = "rtsp://" + host + "/liveRTSP/av2";
                                break;
                            case 4:
                                streamUrl = "rtsp://" + host + "/liveRTSP/av4";
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The URL is handed to the player before the status stage, and
                    // applyRecordStatus later calls load on it.
                    if (player != null) {
                        player.setMediaUrl(streamUrl);
                    }
                    loadRecordStatus(0);
                } else {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadStreamUrl(retryCount + 1);
                        }
                    }, 100);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                if (state != MainLoadPresenterImpl.STATE_STREAM_LOADING) {
                    return;
                }

                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadStreamUrl(retryCount + 1);
                    }
                }, 100);
            }
        }).queryRtspChannel();
    }

    /**
     * Fifth stage, entered when the polled mode is not a video mode: asks the device to switch to
     * video mode, giving up with STATE_SNAPSHOT_DONE at retryCount 3.
     */
    private void checkRecordMode(final CarDVRecordStatus status, final int retryCount) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }

        if (retryCount >= 3) {
            updateState(STATE_SNAPSHOT_DONE, 0);
            return;
        }

        updateState(STATE_SNAPSHOT_CHECKING, 0);

        new SetVideoModeRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(final Boolean response) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                if (state != MainLoadPresenterImpl.STATE_SNAPSHOT_CHECKING) {
                    return;
                }

                // A true reply marks the status as VIDEO before applying it, so applyRecordStatus
                // sees a video mode and loads the player; a false reply retries after 100 ms.
                if (response) {
                    updateState(STATE_RECORD_MODE_READY, 0);
                    status.setMode("VIDEO");
                    applyRecordStatus(status);
                } else {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkRecordMode(status, retryCount + 1);
                        }
                    }, 100);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                if (state != MainLoadPresenterImpl.STATE_SNAPSHOT_CHECKING) {
                    return;
                }

                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkRecordMode(status, retryCount + 1);
                    }
                }, 100);
            }
        }).sendRequest();
    }

    /**
     * Stores the mode; a Videomode value is recorded as VIDEO in lastRecordMode, so a later
     * sniffed VIDEO is not treated as a change. Video modes load the player and show the status
     * bar; anything else posts MSG_STATUS_NOT_VIDEO, which moves from STATE_RECORD_MODE_READY to
     * STATE_SNAPSHOT_DONE.
     */
    public void applyRecordStatus(CarDVRecordStatus response) {
        recordMode = response.getMode();
        if (recordMode.equals("Videomode")) {
            lastRecordMode = "VIDEO";
        }

        // Start StreamPlayer if current in video mode
        if (isVideoMode(recordMode)) {
            if (player != null) {
                player.load();
            }
            activity.showStatusBar();
        } else {
            // MSG_STATUS_NOT_VIDEO makes MessageHandler switch to STATE_SNAPSHOT_DONE and its retry
            // panel.
            messageHandler.sendEmptyMessage(MSG_STATUS_NOT_VIDEO);
        }
    }

    /**
     * Exact, case-sensitive match against six mode names; null or empty is false. For example
     * VIDEO and CAMERA give true, while video gives false.
     */
    public static boolean isVideoMode(String dvMode) {
        if (!TextUtils.isEmpty(dvMode)
                && (dvMode.equals("Videomode")
                || dvMode.equals("VIDEO")
                || dvMode.equals("Capturemode")
                || dvMode.equals("CAMERA")
                || dvMode.equals("BURST")
                || dvMode.equals("TIMELAPSE"))) {
            return true;
        }
        return false;
    }

    /**
     * Fourth stage: reads the record status, giving up with STATE_STATUS_READY at retryCount 3;
     * null replies and errors retry after 100 ms.
     */
    private void loadRecordStatus(final int retryCount) {
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }

        if (retryCount >= 3) {
            updateState(STATE_STATUS_READY, 0);
            return;
        }

        updateState(STATE_STATUS_LOADING, 0);

        new CarDVRecordStatusRequest(activity, new ResponseListener<CarDVRecordStatus>() {

            @Override
            public void onResponse(final CarDVRecordStatus status) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                if (state != MainLoadPresenterImpl.STATE_STATUS_LOADING) {
                    return;
                }

                if (status != null) {
                    // A video mode finishes the chain at STATE_RECORD_MODE_READY; updateState runs
                    // first, so the controls are enabled and RecordService started before the
                    // player loads. Other modes go to checkRecordMode with a fresh count.
                    if (isVideoMode(status.getMode())) {
                        updateState(STATE_RECORD_MODE_READY, 0);
                        applyRecordStatus(status);
                    } else {
                        checkRecordMode(status, 0);
                    }
                } else {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRecordStatus(retryCount + 1);
                        }
                    }, 100);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }

                if (state != MainLoadPresenterImpl.STATE_STATUS_LOADING) {
                    return;
                }

                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRecordStatus(retryCount + 1);
                    }
                }, 100);
            }
        }).fetch();
    }

    /**
     * Disables every button and shows the snapshotting label; resetControls undoes this.
     */
    public void showSnapshotting() {
        if (player != null) {
            player.showController(false);
        }
        shortRecordButton.setEnabled(false);
        shortRecordInfo.setText(R.string.dc_home_snapshoting);
        browserButton.setEnabled(false);
        settingButton.setEnabled(false);
        otaButton.setEnabled(false);
    }

    /**
     * Reports the snapshot flag; onCameraSniffed uses it to decide whether a sniffed snapshot path
     * is shown.
     */
    @Override
    public boolean isInteractive() {
        AppLog.logDebug(TAG, "Thread=" + Thread.currentThread().getId() + ":::MainActivity=" + activity.hashCode() + ":::mSnapshoting=" + snapshotting);
        return snapshotting;
    }

    @Override
    public void setInteractive(boolean enable) {
    }
}
