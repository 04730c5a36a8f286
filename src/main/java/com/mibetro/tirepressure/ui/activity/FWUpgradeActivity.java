/*
 * Shows the stored firmware update for the current device and pushes the already-downloaded zip to
 * it over Bluetooth with the Nordic DFU library. onCreate loads the OTA and device records, and
 * showUpgradeInfo fills the screen and wires the push button, or finishes the activity when the
 * file is not on disk. A click checks the Bluetooth environment, then startPush opens a progress
 * dialog and posts handler messages: MSG_CHECK_SERVICE aborts any running DfuService and polls
 * every 200 ms, and MSG_START_DFU registers the progress listener and starts the service. The
 * paused and pendingStart flags, shared with the cancel dialogs, hold back a start while the user
 * is asked whether to cancel, and a successful push saves the new version into the device record.
 */
package com.mibetro.tirepressure.ui.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.controls.CloudDownloadTask;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.manager.DfuService;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.plugin.TirePressureUtils;
import com.mibetro.tirepressure.ui.remark.OtaRemarkAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import io.reactivex.functions.Action;
import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class FWUpgradeActivity extends BaseDeviceActivity {

    private static final String TAG = FWUpgradeActivity.class.getSimpleName();
    /**
     * Handler message codes handled in handleMessage; the cancel paths test for queued messages of
     * both kinds to tell "start not yet sent" from "service already running".
     */
    private static final int MSG_START_DFU = 1;
    private static final int MSG_CHECK_SERVICE = 0;

    private DBDeviceOtaInfo otaInfo;
    private DBDeviceInfo deviceInfo;

    private DatabaseService deviceDbManager;

    private View infoView;
    private TextView lastVersionView;
    private TextView lastVersionDateView;
    private TextView lastVersionSizeView;
    private RecyclerView detailList;
    private View bottomContainer;
    private TextView downloadButton;
    private CloudDownloadTask fileDownloader;
    private SimpleDateFormat dateFormat;
    private LocalBroadcastManager broadcastManager;
    private HorizontalProgressDialog progressDialog;
    private MessageDialog confirmDialog;
    private String filePath;
    private ImageView deviceIcon;
    /**
     * True while the cancel confirmation is open; a MSG_START_DFU handled then sets pendingStart
     * instead of starting the service.
     */
    private boolean paused = false;
    /**
     * Set when a start was deferred by paused; the confirm dialog's keep-going paths turn it back
     * into a MSG_START_DFU, and a progress cancel just clears it.
     */
    private boolean pendingStart = false;
    /**
     * Only progress, completion, abort and error do anything; MSG_START_DFU registers this
     * listener for the device, and each terminal callback or a confirmed cancel unregisters it.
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
            // The percent drives both the label and the bar, e.g. 42 gives "42%" and a bar at 42.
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
            // Unregistered so this finished session sends no more callbacks; a later push
            // registers it again in MSG_START_DFU.
            DfuServiceListenerHelper.unregisterProgressListener(FWUpgradeActivity.this, dfuProgressListener);
            progressDialog.setPercentAndProgress("100%", 100);
            progressDialog.dismiss();
            downloadButton.setKeepScreenOn(false);
            AppLog.logDebug(TAG, "PUSH COMPLETE");
            MessageDialog dialog = new MessageDialog(FWUpgradeActivity.this);
            dialog.setMessageText(getString(R.string.tp_device_ota_push_success));
            dialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
            });
            dialog.show();
            // The device record takes the OTA version only here, so an aborted or failed push
            // leaves the stored firmware version unchanged.
            deviceInfo.setFWversion(otaInfo.getVersion());
            deviceDbManager.saveDeviceInfo(deviceInfo);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            DfuServiceListenerHelper.unregisterProgressListener(FWUpgradeActivity.this, dfuProgressListener);
            progressDialog.dismiss();
            AppLog.logDebug(TAG, "PUSH ABORT");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            DfuServiceListenerHelper.unregisterProgressListener(FWUpgradeActivity.this, dfuProgressListener);
            progressDialog.dismiss();
            downloadButton.setKeepScreenOn(false);
            AppLog.logDebug(TAG, "PUSH ERROR" + error + "message" + message);
            MessageDialog dialog = new MessageDialog(FWUpgradeActivity.this);
            dialog.setMessageText(getString(R.string.tp_device_ota_push_fail));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry re-runs the push button's listener, which checks Bluetooth again and
                    // calls startPush with the same file and a new progress dialog.
                    downloadButton.performClick();
                }
            });
            dialog.show();
        }
    };

    private void initViews() {
        infoView = findViewById(R.id.info);
        deviceIcon = findViewById(R.id.device_icon);
        // Only the "MaiTirePressure" plugin swaps the icon; any other plugin keeps the layout's
        // default image.
        String plugin = TirePressureUtils.getPluginForDevice(this, getDeviceID()).getPlugin();
        if ("MaiTirePressure".equals(plugin)) {
            deviceIcon.setImageResource(R.mipmap.tp_ic_mai_device_ota);
        }
        lastVersionView = findViewById(R.id.last_version);
        lastVersionDateView = findViewById(R.id.last_version_date);
        lastVersionSizeView = findViewById(R.id.last_version_size);
        detailList = findViewById(R.id.mota_detail_list);
        bottomContainer = findViewById(R.id.bottom_container);
        downloadButton = findViewById(R.id.download);
        detailList.setLayoutManager(new LinearLayoutManager(this));
        detailList.setItemAnimator(new DefaultItemAnimator());
        detailList.setHasFixedSize(true);
    }

    /**
     * Scans every running service (limit Integer.MAX_VALUE) and matches on the DfuService class
     * name, returning on the first match.
     */
    private boolean isDfuServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                AppLog.logDebug(TAG, "DfuServiceRunning");
                return true;
            }
        }
        return false;
    }

    /**
     * Opened from the progress dialog's close button. If no check or start message is queued, the
     * service has been started, so it is told to pause; otherwise the queued start will see paused
     * and defer itself.
     */
    private void showCancelPushDialog() {
        paused = true;
        if (!handler.hasMessages(MSG_CHECK_SERVICE) && !handler.hasMessages(MSG_START_DFU)) {
            Intent tent = new Intent(DfuBaseService.BROADCAST_ACTION);
            tent.putExtra(DfuBaseService.EXTRA_ACTION, DfuBaseService.ACTION_PAUSE);
            broadcastManager.sendBroadcast(tent);
            AppLog.logDebug(TAG, "PUSH PAUSED");
        }
        confirmDialog = new MessageDialog(FWUpgradeActivity.this);
        confirmDialog.setMessageText(getString(R.string.tp_device_ota_push_cancel));
        confirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeping the push: with messages still queued they run as normal; otherwise a
                // deferred start is sent now, or the paused service is told to resume.
                paused = false;
                if (!handler.hasMessages(MSG_CHECK_SERVICE) && !handler.hasMessages(MSG_START_DFU)) {
                    if (pendingStart) {
                        pendingStart = false;
                        handler.sendEmptyMessage(MSG_START_DFU);
                    } else {
                        Intent tent = new Intent(DfuBaseService.BROADCAST_ACTION);
                        tent.putExtra(DfuBaseService.EXTRA_ACTION, DfuBaseService.ACTION_RESUME);
                        broadcastManager.sendBroadcast(tent);
                        AppLog.logDebug(TAG, "PUSH RESUMED");
                    }
                }
            }
        });
        confirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the progress dialog fires its OnCancelListener, which aborts the
                // service or drops queued messages; paused stays true until the next startPush
                // resets it.
                DfuServiceListenerHelper.unregisterProgressListener(FWUpgradeActivity.this, dfuProgressListener);
                progressDialog.cancel();
                downloadButton.setKeepScreenOn(false);
            }
        });
        // Cancelling the confirmation itself is treated the same as its cancel button: clear
        // paused and start or resume.
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                paused = false;
                if (!handler.hasMessages(MSG_CHECK_SERVICE) && !handler.hasMessages(MSG_START_DFU)) {
                    if (pendingStart) {
                        pendingStart = false;
                        handler.sendEmptyMessage(MSG_START_DFU);
                    } else {
                        Intent tent = new Intent(DfuBaseService.BROADCAST_ACTION);
                        tent.putExtra(DfuBaseService.EXTRA_ACTION, DfuBaseService.ACTION_RESUME);
                        broadcastManager.sendBroadcast(tent);
                        AppLog.logDebug(TAG, "PUSH RESUMED");
                    }
                }
            }
        });
        confirmDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_fw_upgrade);
        setTitle(R.string.tp_device_upgrade_title);
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));
        // Downloads live in the OTA directory; showUpgradeInfo uses this task only to look up an
        // already-downloaded file.
        fileDownloader = new CloudDownloadTask(this, TirePressureUtils.getOtaDirectory(), 5);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        deviceDbManager = DatabaseService.getInstance(this);
        initViews();
        // Both records are dereferenced without null checks in showUpgradeInfo and onDfuCompleted,
        // so they must exist for this device ID.
        otaInfo = deviceDbManager.loadDeviceOtaInfo(getDeviceID());
        deviceInfo = deviceDbManager.loadDeviceInfo(getDeviceID());
        showUpgradeInfo();
    }

    /**
     * Removes the Bluetooth bond to the device first when a manager and adapter are available,
     * resets the pause flags for a fresh run, then starts DFU directly or after stopping an older
     * DfuService.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startPush(String path) {
        BluetoothManager btManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (btManager != null) {
            BluetoothAdapter btAdapter = btManager.getAdapter();
            if (btAdapter != null) {
                BluetoothDevice device = btAdapter.getRemoteDevice(getDeviceID());
                TirePressureUtils.removeBond(device);
            }
        }
        filePath = path;
        paused = false;
        pendingStart = false;
        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.tp_device_ota_pushing));
        progressDialog.setPercentAndProgress("", 0);
        // Three cases: nothing queued and no deferred start means the service is running, so it is
        // aborted; a deferred start is simply dropped; queued check or start messages are removed
        // so no start happens.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (!handler.hasMessages(MSG_CHECK_SERVICE) && !handler.hasMessages(MSG_START_DFU)) {
                    if (!pendingStart) {
                        Intent abortAction = new Intent(DfuBaseService.BROADCAST_ACTION);
                        abortAction.putExtra(DfuBaseService.EXTRA_ACTION, DfuBaseService.ACTION_ABORT);
                        broadcastManager.sendBroadcast(abortAction);
                        AppLog.logDebug(TAG, "PUSH CANCELED");
                    } else {
                        pendingStart = false;
                    }
                } else {
                    handler.removeMessages(MSG_CHECK_SERVICE);
                    handler.removeMessages(MSG_START_DFU);
                }
            }
        });
        // The close button asks for confirmation instead of cancelling straight away.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                showCancelPushDialog();
            }
        });
        progressDialog.show();
        // Keeps the screen on through the button view; completion, error and a confirmed cancel
        // switch it off again.
        downloadButton.setKeepScreenOn(true);
        if (isDfuServiceRunning()) {
            Intent abortAction = new Intent(DfuBaseService.BROADCAST_ACTION);
            abortAction.putExtra(DfuBaseService.EXTRA_ACTION, DfuBaseService.ACTION_ABORT);
            broadcastManager.sendBroadcast(abortAction);
            // E.g. with an old service still running: abort now, check at 200 ms, abort and
            // recheck every 200 ms until it is gone, then start 200 ms after that.
            handler.sendEmptyMessageDelayed(MSG_CHECK_SERVICE, 200);
        } else {
            handler.sendEmptyMessage(MSG_START_DFU);
        }
    }

    public void showUpgradeInfo() {
        infoView.setVisibility(View.VISIBLE);
        detailList.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        lastVersionView.setText(getString(R.string.version_new, otaInfo.getVersion()));
        // Release time is read as epoch milliseconds; when it is missing, today's date is shown
        // instead.
        if (null != otaInfo.getReleaseTime()) {
            lastVersionDateView.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            lastVersionDateView.setText(dateFormat.format(new Date()));
        }
        if (null != otaInfo.getFileSize()) {
            lastVersionSizeView.setText(FileUtil.formatFileSize(otaInfo.getFileSize(), "B", 1));
        } else {
            // A missing size is shown as a formatted zero.
            lastVersionSizeView.setText(FileUtil.formatFileSize(0, "B", 1));
        }
        detailList.setAdapter(new OtaRemarkAdapter(this, otaInfo));
        bottomContainer.setVisibility(View.VISIBLE);
        // The zip is found by its URL in the download directory; if it is absent the screen
        // closes, so it only ever pushes files downloaded earlier.
        File f = fileDownloader.getDownloadFile(otaInfo.getFileUrl());
        if (null != f && f.exists()) {
            downloadButton.setText(R.string.push_now);
            downloadButton.setOnClickListener(new PushClickListener(this, f));
        } else {
            finish();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_CHECK_SERVICE:
                // Keep aborting until the previous DFU service has stopped, then start
                if (isDfuServiceRunning()) {
                    Intent abortAction = new Intent(DfuBaseService.BROADCAST_ACTION);
                    abortAction.putExtra(DfuBaseService.EXTRA_ACTION, DfuBaseService.ACTION_ABORT);
                    broadcastManager.sendBroadcast(abortAction);
                    handler.sendEmptyMessageDelayed(MSG_CHECK_SERVICE, 200);
                } else {
                    // Even after the old service is gone, the start waits another 200 ms.
                    handler.sendEmptyMessageDelayed(MSG_START_DFU, 200);
                }
                break;
            case MSG_START_DFU:
                // While the cancel confirmation is open the start is not sent; pendingStart lets
                // that dialog's keep-going paths send it later.
                if (!paused) {
                    DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener, getDeviceID());
                    // DFU runs without notifications and not in the foreground, using the zip path
                    // stored by startPush.
                    final DfuServiceInitiator starter = new DfuServiceInitiator(getDeviceID())
                            .setDisableNotification(true);
                    starter.setForeground(false);
                    starter.setZip(filePath);
                    starter.start(this, DfuService.class);
                } else {
                    pendingStart = true;
                }
                break;
        }
    }

    /**
     * Static listener holding the activity and the file found when showUpgradeInfo ran.
     */
    private static class PushClickListener implements View.OnClickListener {

        private final FWUpgradeActivity activity;
        private final File file;

        PushClickListener(FWUpgradeActivity activity, File file) {
            this.activity = activity;
            this.file = file;
        }

        @Override
        public void onClick(View v) {
            // Only the second action starts the push; the first does nothing.
            AppHelper.checkBluetoothEnvironment(
                    activity,
                    new Action() {
                        @Override
                        public void run() {
                            //no op.
                        }
                    },
                    new Action() {
                        @Override
                        public void run() {
                            activity.startPush(file.getAbsolutePath());
                        }
                    });
        }
    }
}
