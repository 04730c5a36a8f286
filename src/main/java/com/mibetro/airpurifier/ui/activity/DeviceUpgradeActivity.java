/*
 * Checks whether newer firmware exists for one Bluetooth device, downloads the firmware file and
 * pushes it to the device through the DFU service. onCreate reads deviceId and calls loadOtaInfo,
 * which shows one of three results: up to date, a check error with retry, or release details
 * through onOtaInfoLoaded and showOtaInfo. updateDownloadButton switches the bottom button between
 * startDownload and InstallClickListener, which leads to startPush. startPush first stops any DFU
 * service that is still running, then handleMessage starts a new one, and dfuProgressListener
 * sends progress and the final result back into dialogs. The paused and resumePending flags link
 * the pause dialog to a start that may still be queued.
 */
package com.mibetro.airpurifier.ui.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.manager.DfuService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.ota.CheckNewRomRequest;
import com.mibetro.airpurifier.ui.BaseActivity;
import com.mibetro.airpurifier.ui.adapter.OtaInfoAdapter;
import com.mibetro.airpurifier.ui.fragment.DeviceDetailFragment;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.CloudDownloadTask;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.VersionUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DeviceUpgradeActivity extends BaseActivity {

    /**
     * Tag for the debug logs that trace each push: paused, resumed, canceled, complete, aborted
     * and error.
     */
    private static final String TAG = DeviceUpgradeActivity.class.getSimpleName();
    /**
     * Message codes queued on handler while a new DFU start waits for an old DFU service to stop.
     * Cancelling the push before the start removes both codes together, so neither one fires
     * later.
     */
    private static final int MSG_START_DFU = 1;
    private static final int MSG_CHECK_DFU_RUNNING = 0;
    /**
     * Zip path of the firmware being pushed. startPush sets it before MSG_START_DFU is queued, and
     * the DFU starter reads it when that message is handled.
     */
    private String firmwarePath;
    private View stateContainer;
    private ImageView stateIcon;
    private TextView stateInfo;
    private TextView retryButton;
    private View infoContainer;
    private ImageView deviceIcon;
    private TextView lastVersion;
    private TextView lastVersionDate;
    private TextView lastVersionSize;
    private RecyclerView otaDetailList;
    private View bottomContainer;
    private TextView downloadButton;
    private View downloadSuccess;
    /**
     * Bluetooth address of the device. It is passed to getRemoteDevice and to the DFU starter, and
     * it is the database key for the device records.
     */
    private String deviceId;
    private DatabaseService deviceManager;
    /**
     * Release offered by the server. It is set only in onOtaInfoLoaded, so the download, delete
     * and install paths all need a successful check first.
     */
    private DBDeviceOtaInfo otaInfo;
    private SimpleDateFormat dateFormat;
    /**
     * One field is shared by the download and the push. Each start replaces it, and listeners read
     * the field when they run, not when they were created.
     */
    private HorizontalProgressDialog progressDialog;
    private MessageDialog dialog;
    private LocalBroadcastManager broadcastManager;

    /**
     * downloader calls this when a download ends. true reports the finished download to analytics
     * with the version and the device type, module and channel. Any exception there, such as a
     * missing device record, is ignored. The button is refreshed in every case, so a failed or
     * cancelled download leaves the download button showing.
     */
    Consumer<Boolean> downloadCallback = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean result) throws Exception {
            if (result) {
                try {
                    DBDevice device = DatabaseService.getInstance(DeviceUpgradeActivity.this).loadDevice(deviceId);
                    Analytics.reportOtaDownload("1", otaInfo.getVersion(),
                            device.getType().intValue(), device.getModule().intValue(), device.getChannel());
                } catch (Exception ignored) {
                }
            }
            updateDownloadButton();
        }
    };
    private CloudDownloadTask downloader;

    /**
     * Picks the bottom button from whether the file for otaInfo's URL is already on disk. A
     * present file means install, and a delete action appears in the title bar. An absent file
     * means download, and the delete action is hidden. The method runs again after each download
     * and each delete, so the button always matches the file.
     */
    public void updateDownloadButton() {
        bottomContainer.setVisibility(View.VISIBLE);
        final File file = downloader.getDownloadFile(otaInfo.getFileUrl());
        if (file != null && file.exists()) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(getString(R.string.push_now));
            downloadSuccess.setVisibility(View.GONE);

            // The listener is bound to this exact File, so a later delete needs a refresh to
            // replace it.
            downloadButton.setOnClickListener(new InstallClickListener(this, file));

            setMoreButton(R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MessageDialog d = new MessageDialog(DeviceUpgradeActivity.this);
                    d.setMessageText(getString(R.string.vesion_delete_confirm));
                    d.setLeftButton(getString(R.string.cancel), null);
                    d.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // delete returns false without throwing when it can't remove the
                                // file, so both failure paths show the same message.
                                if (!file.delete()) {
                                    showSnack(getString(R.string.delete_fail));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showSnack(getString(R.string.delete_fail));
                            }
                            // Runs after success or failure, so the button shows download only if
                            // the file is really gone.
                            updateDownloadButton();
                        }
                    });
                    d.show();
                }
            });
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(R.string.downloada_now);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });

            downloadSuccess.setVisibility(View.GONE);
            // With no file on disk there is nothing to delete, so the title-bar action goes away.
            hideMoreButton();
        }
    }

    public void stopLoadingAnimation() {
        stateIcon.clearAnimation();
    }

    /**
     * The state area stays visible with the success icon. Retry, details and the bottom button are
     * hidden.
     */
    public void showLatestVersion() {
        stateIcon.setImageResource(R.mipmap.ap_ic_connect_status_success);
        stateInfo.setText(R.string.version_newer);
        retryButton.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);
        otaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * Only this state shows retryButton, which reruns loadOtaInfo.
     */
    public void showCheckError() {
        stateIcon.setImageResource(R.mipmap.ap_ic_connect_status_warn);
        stateInfo.setText(R.string.ap_device_upgrade_check_error);
        retryButton.setVisibility(View.VISIBLE);
        infoContainer.setVisibility(View.GONE);
        otaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    public void showCheckingState() {
        stateIcon.setImageResource(R.mipmap.ap_ic_connect_status_refresh);
        stateInfo.setText(R.string.ap_device_upgrade_checking);
        // When the icon already spins, for example on a retry during a check, the running
        // animation is reused and no second one is stacked on it.
        if (stateIcon.getAnimation() != null) return;
        // One full turn per second around the icon's centre, repeated until stopLoadingAnimation
        // clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        stateIcon.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    /**
     * Asks the server whether the device's current firmware has a successor. Both outcomes go
     * through handler after the minimum display time, then stop the spinner and switch to the
     * matching state.
     */
    private void loadOtaInfo() {
        showCheckingState();
        retryButton.setVisibility(View.GONE);
        final long startTime = System.currentTimeMillis();
        DBDeviceInfo deviceInfo = DatabaseService.getInstance(this).loadDeviceInfo(deviceId);
        DBDevice device = DatabaseService.getInstance(this).loadDevice(deviceId);
        // Fallback sent when no firmware version is stored, so the request always carries a
        // version string.
        String fw = "0.0.1";
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
            fw = deviceInfo.getFWversion();
        }
        // the checking state stays visible for at least 500 ms
        CheckNewRomRequest checkNewRomRequest = new CheckNewRomRequest(this, new ResponseListener<DBDeviceOtaInfo>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // A reply after 120 ms is posted 380 ms later. A reply after 700 ms gets delay 0
                // and is posted at once.
                final long span = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopLoadingAnimation();
                        showCheckError();
                    }
                }, span < 500 ? 500 - span : 0);
            }

            @Override
            public void onResponse(final DBDeviceOtaInfo info) {
                final long span = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopLoadingAnimation();
                        // A null reply or a reply without the new-version flag counts as up to
                        // date.
                        if (info == null || !info.getNewVersion()) {
                            showLatestVersion();
                        } else {
                            onOtaInfoLoaded(info);
                        }

                    }
                }, span < 500 ? 500 - span : 0);
            }
        });
        // The device record is used without a null check, so the check needs a stored device for
        // deviceId.
        checkNewRomRequest.checkNewRom(device.getChannel(), device.getType(), device.getModule(),
                deviceId, fw, "a");
    }

    /**
     * Hides the state area and fills the release details from otaInfo. A missing release time
     * shows today's date, and a missing size is formatted as zero bytes.
     */
    public void showOtaInfo() {
        stateContainer.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        infoContainer.setVisibility(View.VISIBLE);
        otaDetailList.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);

        lastVersion.setText(getString(R.string.version_new, otaInfo.getVersion()));
        if (otaInfo.getReleaseTime() != null) {
            lastVersionDate.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            lastVersionDate.setText(dateFormat.format(new Date()));
        }
        if (otaInfo.getFileSize() != null) {
            lastVersionSize.setText(FileUtil.formatFileSize(otaInfo.getFileSize(), "B", 1));
        } else {
            lastVersionSize.setText(FileUtil.formatFileSize(0, "B", 1));
        }

        otaDetailList.setAdapter(new OtaInfoAdapter(this, otaInfo));
        // Runs last because the button state depends on otaInfo's file URL.
        updateDownloadButton();
    }

    /**
     * deviceId must be set before this runs, because the device icon comes from the device's
     * plugin. Plugin names other than the two checked keep the layout's default icon.
     */
    private void initViews() {
        stateContainer = findViewById(R.id.state_container);
        stateIcon = (ImageView) findViewById(R.id.state_icon);
        stateInfo = (TextView) findViewById(R.id.state_info);
        retryButton = (TextView) findViewById(R.id.retry);
        infoContainer = findViewById(R.id.info);
        deviceIcon = (ImageView) findViewById(R.id.device_icon);
        IPlatformPlugin plugin = AirPurifierUtils.getPluginForDevice(this, deviceId);
        if ("MaiAirPurifier".equals(plugin.getPlugin())) {
            deviceIcon.setImageResource(R.mipmap.ap_ic_mai_device_ota);
        } else if ("Mai2AirPurifier".equals(plugin.getPlugin())) {
            deviceIcon.setImageResource(R.mipmap.ap_ic_mai2_device_ota);
        }
        lastVersion = (TextView) findViewById(R.id.last_version);
        lastVersionDate = (TextView) findViewById(R.id.last_version_date);
        lastVersionSize = (TextView) findViewById(R.id.last_version_size);
        otaDetailList = (RecyclerView) findViewById(R.id.mota_detail_list);
        bottomContainer = findViewById(R.id.bottom_container);
        downloadButton = (TextView) findViewById(R.id.download);
        downloadSuccess = findViewById(R.id.download_success);

        otaDetailList.setLayoutManager(new LinearLayoutManager(this));
        otaDetailList.setItemAnimator(new DefaultItemAnimator());
        otaDetailList.setHasFixedSize(true);

        // Retry reruns the whole check, including the minimum display time.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOtaInfo();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_device_upgrade);

        setTitle(R.string.fw_version);

        // A recreated activity takes deviceId from its saved state. A fresh one takes it from the
        // launching intent.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
        }

        deviceManager = DatabaseService.getInstance(this);
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));
        // Downloads go into the OTA directory, and updateDownloadButton looks for finished files
        // there.
        downloader = new CloudDownloadTask(this, AirPurifierUtils.getOtaDirectory(), 5);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // initViews runs first because loadOtaInfo changes the state views right away.
        initViews();
        loadOtaInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved so that onCreate can restore the same device after the activity is recreated.
        bundle.putString("deviceId", deviceId);
    }

    /**
     * Reports the start of a download to analytics, then shows a progress dialog that downloader
     * updates. Closing the dialog cancels the transfer at once and asks for confirmation.
     * Declining, by button or by cancelling the question, starts the download again with the same
     * URL, checksum, dialog and callback. Confirming cancels the progress dialog itself.
     */
    private void startDownload() {
        try {
            DBDevice device = DatabaseService.getInstance(this).loadDevice(deviceId);
            Analytics.reportOtaDownload("0", otaInfo.getVersion(),
                    device.getType().intValue(), device.getModule().intValue(), device.getChannel());
        } catch (Exception ignored) {
        }

        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.ap_device_ota_downloading));
        progressDialog.setPercentAndProgress("", 0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface p1) {
                // Reached by a direct cancel and by the confirm button below, so the download is
                // cancelled on both paths.
                downloader.cancelDownload(otaInfo.getFileUrl());
            }
        });
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloader.cancelDownload(otaInfo.getFileUrl());
                dialog = new MessageDialog(DeviceUpgradeActivity.this);
                dialog.setMessageText(getString(R.string.download_cancel_confirm));
                dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(),
                                progressDialog, downloadCallback);
                    }
                });
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.cancel();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(),
                                progressDialog, downloadCallback);
                    }
                });
                dialog.show();
            }
        });
        progressDialog.show();

        downloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), progressDialog,
                downloadCallback);
    }

    /**
     * Unpairs the device first. getRemoteDevice throws when deviceId is not a valid Bluetooth
     * address. It then resets the pause flags left from any earlier push, opens a push progress
     * dialog, and either stops an old DFU service or queues an immediate start.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    void startPush(String zipPath) {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            if (adapter != null) {
                BluetoothDevice device = adapter.getRemoteDevice(deviceId);
                AirPurifierUtils.unpairDevice(device);
            }
        }
        this.firmwarePath = zipPath;

        // A pause left from an earlier push would otherwise hold back this start in handleMessage.
        paused = false;
        resumePending = false;

        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.ap_device_ota_pushing));
        progressDialog.setPercentAndProgress("", 0);
        // There are three cases. A queued check or start is simply removed. When resumePending is
        // set, the held-back start never reached the service, so only the flag is cleared. In all
        // other cases the running DFU is sent action 2, which is logged as a cancel.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface p1) {
                if (handler.hasMessages(MSG_CHECK_DFU_RUNNING) || handler.hasMessages(MSG_START_DFU)) {
                    handler.removeMessages(MSG_CHECK_DFU_RUNNING);
                    handler.removeMessages(MSG_START_DFU);
                } else {
                    if (!resumePending) {
                        Intent localIntent = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
                        localIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 2);
                        broadcastManager.sendBroadcast(localIntent);
                        AppLog.logDebug(TAG, "PUSH CANCELED");
                    } else {
                        resumePending = false;
                    }
                }
            }
        });
        // The close button pauses the push and asks for confirmation. It does not end the push
        // directly.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                showPauseDialog();
            }
        });
        progressDialog.show();
        // Keeps the screen on while the push runs. The completion, error and confirmed-cancel
        // paths turn this off.
        downloadButton.setKeepScreenOn(true);
        // An old DFU service gets action 2 and is polled every 200 ms through
        // MSG_CHECK_DFU_RUNNING until it is gone. Only then does handleMessage start the new one.
        if (isDfuServiceRunning()) {
            Intent localIntent = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
            localIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 2);
            broadcastManager.sendBroadcast(localIntent);
            handler.sendEmptyMessageDelayed(MSG_CHECK_DFU_RUNNING, 200);
        } else {
            handler.sendEmptyMessage(MSG_START_DFU);
        }
    }

    /**
     * Scans the running services for this app's DfuService by class name.
     */
    private boolean isDfuServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                AppLog.logDebug(TAG, "DfuServiceRunning");
                return true;
            }
        }
        return false;
    }

    /**
     * paused is true while the pause dialog is open. resumePending records that MSG_START_DFU
     * arrived during that time and was held back, so leaving the dialog must start the DFU and not
     * send a resume.
     */
    private boolean paused = false;
    private boolean resumePending = false;

    /**
     * Only a DFU that is already running gets action 0, logged as a pause. While a check or start
     * is still queued there is nothing to pause yet, and the paused flag alone makes MSG_START_DFU
     * wait.
     */
    private void showPauseDialog() {
        paused = true;
        if (!handler.hasMessages(MSG_CHECK_DFU_RUNNING) && !handler.hasMessages(MSG_START_DFU)) {
            Intent localIntent = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
            localIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 0);
            broadcastManager.sendBroadcast(localIntent);
            AppLog.logDebug(TAG, "PUSH PAUSED");
        }

        dialog = new MessageDialog(DeviceUpgradeActivity.this);
        dialog.setMessageText(getString(R.string.ap_device_ota_push_cancel));
        dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paused = false;
                // A message still queued will start the DFU by itself now that paused is false, so
                // nothing more is needed here.
                if (handler.hasMessages(MSG_CHECK_DFU_RUNNING) || handler.hasMessages(MSG_START_DFU)) {
                    return;
                }
                // The start was held back while the dialog was open, so it is sent now instead of
                // a resume, which would reach no service.
                if (resumePending) {
                    resumePending = false;
                    handler.sendEmptyMessage(MSG_START_DFU);
                } else {
                    Intent localIntent = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
                    localIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 1);
                    broadcastManager.sendBroadcast(localIntent);
                    AppLog.logDebug(TAG, "PUSH RESUMED");
                }
            }
        });
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed before the dialog is cancelled, so the abort that
                // follows gets no progress or abort callbacks here.
                DfuServiceListenerHelper.unregisterProgressListener(DeviceUpgradeActivity.this, dfuProgressListener);
                progressDialog.cancel();
                downloadButton.setKeepScreenOn(false);
            }
        });
        // Dismissing the question counts the same as its cancel button: the push continues.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                paused = false;
                if (handler.hasMessages(MSG_CHECK_DFU_RUNNING) || handler.hasMessages(MSG_START_DFU)) {
                    return;
                }
                if (resumePending) {
                    resumePending = false;
                    handler.sendEmptyMessage(MSG_START_DFU);
                } else {
                    Intent localIntent = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
                    localIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 1);
                    broadcastManager.sendBroadcast(localIntent);
                    AppLog.logDebug(TAG, "PUSH RESUMED");
                }
            }
        });
        dialog.show();
    }

    /**
     * Stores the result first, because showOtaInfo and the later download code read otaInfo.
     * VersionUtils.isNewerVersion compares the stored firmware version with the offered one. With
     * no stored device info the offer is always shown.
     */
    public void onOtaInfoLoaded(DBDeviceOtaInfo result) {
        otaInfo = result;
        DBDeviceInfo dbDeviceInfo = DatabaseService.getInstance(this).loadDeviceInfo(deviceId);
        if (dbDeviceInfo == null || VersionUtils.isNewerVersion(dbDeviceInfo.getFWversion(), otaInfo.getVersion())) {
            showOtaInfo();
        } else {
            showLatestVersion();
        }
    }

    /**
     * Registered for deviceId just before each DFU start. The completion, abort and error
     * callbacks each unregister it, so one push gets a single final result.
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // percent 42 shows the text 42% with the bar at 42.
            progressDialog.setPercentAndProgress(percent + "%", percent);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            DfuServiceListenerHelper.unregisterProgressListener(DeviceUpgradeActivity.this, dfuProgressListener);
            progressDialog.setPercentAndProgress("100%", 100);
            progressDialog.dismiss();
            downloadButton.setKeepScreenOn(false);

            AppLog.logDebug(TAG, "PUSH COMPLETE");

            MessageDialog d = new MessageDialog(DeviceUpgradeActivity.this);
            d.setMessageText(getString(R.string.ap_device_ota_push_success));
            d.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the activity 100 ms after the success dialog's button is tapped.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
            });
            d.show();

            //set result
            setResult(DeviceDetailFragment.RESULT_UPGRADED);

            //update fwversion
            DBDeviceInfo fw = deviceManager.loadDeviceInfo(deviceId);
            // Skipped when the device has no info record. Otherwise the loaded record takes the
            // version that was just pushed.
            if (fw != null) {
                fw.setFWversion(otaInfo.getVersion());
            }
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            // An abort closes the progress dialog without any message to the user.
            DfuServiceListenerHelper.unregisterProgressListener(DeviceUpgradeActivity.this, dfuProgressListener);
            progressDialog.dismiss();

            AppLog.logDebug(TAG, "PUSH ABORT");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            DfuServiceListenerHelper.unregisterProgressListener(DeviceUpgradeActivity.this, dfuProgressListener);
            progressDialog.dismiss();
            downloadButton.setKeepScreenOn(false);

            AppLog.logDebug(TAG, "PUSH ERROR" + error + "message" + message);

            MessageDialog d = new MessageDialog(DeviceUpgradeActivity.this);
            d.setMessageText(getString(R.string.ap_device_ota_push_fail));
            d.setLeftButton(getString(R.string.cancel), null);
            d.setRightButton(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry replays the bottom button's current listener. While the file exists
                    // this is the install listener, so it runs the Bluetooth check and startPush
                    // again.
                    downloadButton.performClick();
                }
            });
            d.show();
        }
    };

    /**
     * Acts on the two message codes that startPush and this method queue on handler.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_CHECK_DFU_RUNNING:
                // wait until a still running DFU service has stopped before starting a new one
                if (isDfuServiceRunning()) {
                    // Action 2 is sent again on each 200 ms poll until the old service no longer
                    // appears.
                    Intent localIntent = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
                    localIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 2);
                    broadcastManager.sendBroadcast(localIntent);
                    handler.sendEmptyMessageDelayed(MSG_CHECK_DFU_RUNNING, 200);
                } else {
                    // The start follows 200 ms after the old service is no longer listed.
                    handler.sendEmptyMessageDelayed(MSG_START_DFU, 200);
                }
                break;
            case MSG_START_DFU:
                // While the pause dialog is open the start is held back. resumePending tells the
                // dialog to send it when the user chooses to continue.
                if (!paused) {
                    DfuServiceListenerHelper.registerProgressListener(DeviceUpgradeActivity.this, dfuProgressListener, deviceId);
                    final DfuServiceInitiator starter = new DfuServiceInitiator(deviceId)
                            .setDisableNotification(true)
                            .setForeground(false);
                    starter.setZip(firmwarePath);
                    // The starter gets the device address, the zip path from startPush and
                    // DfuService, with the notification off and the service not in the foreground.
                    starter.start(DeviceUpgradeActivity.this, DfuService.class);
                } else {
                    resumePending = true;
                }
                break;
        }
    }
}
