/*
 * Checks whether newer firmware exists for one scooter, downloads the image, and pushes it to the
 * scooter over Bluetooth LE. On create, the activity loads the device record and asks
 * CheckNewRomService for OTA info. The reply shows either a "latest version" panel or the new
 * version's details. refreshUpgradeButton then makes the main button either download the image or
 * push it, depending on whether a local copy exists. A push opens a progress dialog and connects,
 * and GattResponseCallback starts an OtaTransfer once the connection succeeds. Dismissing the
 * upload dialog, a disconnect, or destroying the activity stops the transfer.
 */
package com.mibetro.electricscooter.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.ota.TransferListener;
import com.mibetro.electricscooter.ota.OtaTransfer;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DBDeviceOtaInfo;
import com.mibetro.electricscooter.ui.helper.ScooterBleConnection;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.electricscooter.service.firmware.CheckNewRomService;
import com.mibetro.electricscooter.ui.video.OtaRemarkAdapter;
import com.mibetro.electricscooter.common.ScooterConstants;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.CloudDownloadTask;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared fields tie the asynchronous callbacks together. otaInfo stays null until the check
 * reports a new version, and the download and push paths all read it.
 */
public class DeviceBleUpgradeActivity extends BaseDeviceActivity {

    private static final String TAG = DeviceBleUpgradeActivity.class.getSimpleName();
    private TextView upgradeButton;
    /**
     * Loaded in onCreate from DbManager. Its upper-cased MAC address is the key for the BLE
     * connection, for the connect-state listener and for its removal.
     */
    private DBDevice device;

    private RecyclerView remarkList;
    /**
     * Created once in onCreate and handed to every connectBle call made by showUploadProgress.
     */
    private GattResponseCallback bleCallback;

    private TextView versionText;
    private TextView versionDateText;
    private TextView versionSizeText;

    /**
     * Its pattern comes from a string resource. showNewVersion uses it to format the release date.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Set only through setOtaInfo, and only when the check reports a new version.
     */
    private DBDeviceOtaInfo otaInfo;

    // OTA info
    private TextView newerVersionText;
    private View newerView;
    private View infoView;
    private TextView infoTitleText;

    //Bluetooth
    private ScooterBleConnection scooterBleConnection;


    /**
     * Built on the first successful connection and then reused. Later pushes call start() again on
     * the same instance, with the versions, file and listener captured the first time.
     */
    private OtaTransfer otaTask;

    /**
     * The upload dialog. showUploadProgress replaces it unless one is already showing, and the
     * transfer listener and BLE callbacks dismiss it.
     */
    HorizontalProgressDialog progressDialog;
    /**
     * Shared by the upload and download confirmation prompts. Each close creates a new one, and
     * onPause dismisses whichever is current.
     */
    private MessageDialog cancelDialog;

    /**
     * A static nested class holds no implicit reference to the activity. The weak reference lets
     * the activity be collected while a connection attempt is pending, and results are ignored
     * once it is gone or finishing.
     */
    private static class GattResponseCallback implements BleResponse<BluetoothGatt> {
        WeakReference<DeviceBleUpgradeActivity> mActivity;

        private GattResponseCallback(DeviceBleUpgradeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * A successful connection is the trigger that begins the actual firmware transfer.
         */
        @Override
        public void onResponse(BluetoothGatt data) {
            DeviceBleUpgradeActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.startUpgrade();
            }
        }

        /**
         * A failed connection only closes the progress UI. No transfer has been started at this
         * point.
         */
        @Override
        public void onFailed(int code) {
            DeviceBleUpgradeActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onBleFailed(code);
            }
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy under the same upper-cased MAC key. State
     * values other than 0 are only logged.
     */
    private BluetoothConnectStateListener connectStateListener = new BluetoothConnectStateListener() {
        @Override
        public void onConnectStateChanged(String s, int i) {
            // 0 means disconnected
            AppLog.logDebug(TAG, "onConnectStateChanged " + i);
            if (i == 0) {
                onBleDisconnected();
            }
        }
    };

    /**
     * Dismissing the dialog fires its dismiss listener, which already stops the transfer. stop()
     * is called here as well so the transfer halts even when no dialog was showing.
     */
    private void onBleDisconnected() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (otaTask != null) {
            otaTask.stop();
        }
        scooterBleConnection.reset();
        showSnack(getString(R.string.elst_upgrade_ble_disconnect));
    }

    /**
     * Dismissing the upload dialog runs its dismiss listener, which clears keep-screen-on and
     * stops any transfer.
     */
    private void onBleFailed(int code) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showSnack(getString(R.string.elst_upgrade_ble_disconnect));
    }

    /**
     * Takes the local image for otaInfo's URL, the target version from otaInfo and the current
     * version from the device record. The connection helper's onStart runs before every start,
     * including restarts of a reused transfer.
     */
    private void startUpgrade() {
        final File file = fileDownloader.getDownloadFile(otaInfo.getFileUrl());
        String upgrage = otaInfo.getVersion();
        String version = device.getSoftwareVersionNumber();

        scooterBleConnection.onStart();

        // Only the first call builds the transfer. Because of this, a new file or version seen on
        // a later push does not reach an existing instance.
        if (otaTask == null) {
            otaTask = new OtaTransfer(scooterBleConnection, version, upgrage, file, new TransferListener() {

                // i is a percentage: 42 shows "42%" with the bar at 42. Updates arriving after the
                // dialog has closed are dropped.
                @Override
                public void onProgress(int i) {
                    if (null != progressDialog && progressDialog.isShowing())
                        progressDialog.setPercentAndProgress(i + "%", i);
                }

                // Every call is handled as the end of the push. The dialog is dismissed, so its
                // dismiss listener stops the task and clears keep-screen-on, and only the message
                // varies.
                @Override
                public void onStateChanged(int i) {
                    AppLog.logDebug(TAG, " onError " + i);
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // 9: battery too low to upgrade
                    if (9 == i) {
                        showSnack(getString(R.string.elst_upgrade_push_no_power));
                    } else {
                        showSnack(getString(R.string.elst_upgrade_push_fail));
                    }
                }

                @Override
                public void onComplete() {
                    // Cleared here too, because the dismiss listener only runs if the dialog was
                    // still showing.
                    upgradeButton.setKeepScreenOn(false);

                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A single confirm button with a null listener, so the dialog just closes.
                    MessageDialog dialog = new MessageDialog(DeviceBleUpgradeActivity.this);
                    dialog.setMessageText(getString(R.string.elst_upgrade_push_success_low));
                    dialog.setSingleButton(getString(R.string.confirm), null);
                    dialog.show();
                }
            });
        }
        otaTask.start();
    }

    /**
     * Needs device to be set already, because the icon lookup reads the device detail by ID. With
     * no detail record, the colour passed on is "".
     */
    private void initViews() {
        newerView = findViewById(R.id.newer);
        newerVersionText = (TextView) findViewById(R.id.newer_version);

        infoView = findViewById(R.id.info);
        infoTitleText = (TextView) findViewById(R.id.info_title);
        infoTitleText.setText(getString(R.string.elst_upgrade_info_title));
        versionText = ((TextView) findViewById(R.id.version));
        versionDateText = ((TextView) findViewById(R.id.version_date));
        versionSizeText = (TextView) findViewById(R.id.version_size);

        remarkList = (RecyclerView) findViewById(R.id.remark);
        upgradeButton = (TextView) findViewById(R.id.btn);

        ImageView icon = findViewById(R.id.icon);
        DBDeviceDetail deviceDetail = DbManager.getInstance(this).getDeviceDetail(this.device.getDeviceID());
        icon.setImageResource(ScooterUtils.getDeviceIconRes(this, deviceDetail == null ? "" : deviceDetail.getColour()));

        // The adapter is attached later by showNewVersion, once OTA info is known.
        remarkList.setLayoutManager(new LinearLayoutManager(this));
        remarkList.setItemAnimator(new DefaultItemAnimator());
        remarkList.setHasFixedSize(true);

    }

    /**
     * Created in onCreate under the relative folder "ota/electric-scooter". Both the download
     * itself and the existence check on the local image go through it.
     */
    private CloudDownloadTask fileDownloader;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters here. The layout must exist before initViews, and device must be loaded before
     * initViews and loadOtaInfo, which both read it. dateFormat and fileDownloader must exist
     * before the posted OTA reply reaches showNewVersion.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.elst_activity_ota);
        setTitle(getString(R.string.elst_upgrade));

        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));
        fileDownloader = new CloudDownloadTask(this, "ota" + File.separator + "electric-scooter", 20);

        device = DbManager.getInstance(this).getDevice(getDeviceID());
        initViews();

        loadOtaInfo();
        scooterBleConnection = new ScooterBleConnection(device.getMacAddress().toUpperCase());
        bleCallback = new GattResponseCallback(this);
        BluetoothManager.get().addConnectStatusListener(device.getMacAddress().toUpperCase(), connectStateListener);
    }

    /**
     * The listener is removed with the same upper-cased MAC key it was added under. The transfer
     * is stopped and the connection helper reset so no push continues after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        scooterBleConnection.reset();
        if (otaTask != null) {
            otaTask.stop();
        }
        BluetoothManager.get().removeConnectStatusListener(device.getMacAddress().toUpperCase(), connectStateListener);

    }

    /**
     * Cancelling the download dialog fires the cancel listener set in startDownload, which aborts
     * the download when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != cancelDialog && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (null != downloadDialog && downloadDialog.isShowing()) {
            downloadDialog.cancel();
        }
    }

    /**
     * Created anew by each startDownload and also passed to the downloader, which updates it as
     * the download runs.
     */
    private HorizontalProgressDialog downloadDialog;

    /**
     * Opens the upload dialog and then requests the BLE connection, whose result goes to
     * bleCallback. If the dialog is already showing, the method returns before connecting, so
     * repeated taps do not stack connection attempts.
     */
    private void showUploadProgress() {
        // Set before the early return so the screen stays on for the whole push. It is cleared
        // when the progress dialog is dismissed and in onComplete.
        upgradeButton.setKeepScreenOn(true);

        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new HorizontalProgressDialog(DeviceBleUpgradeActivity.this);
        progressDialog.setMessage(getString(R.string.elst_upgrade_progress_uploading));
        progressDialog.setPercentAndProgress("0%", 0);

        // Closing asks for confirmation first. The left button does nothing, so the push keeps
        // running, and the right button dismisses the dialog, which stops it.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                cancelDialog = new MessageDialog(DeviceBleUpgradeActivity.this);
                cancelDialog.setMessageText(getString(R.string.elst_upgrade_push_cancel));
                cancelDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                cancelDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressDialog.dismiss();
                    }
                });
                cancelDialog.show();
            }
        });

        // Cleanup shared by every way the upload dialog closes: user confirmation, a finished or
        // failed transfer, a disconnect, or a connection failure.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AppLog.logDebug(TAG, "onDismiss");
                upgradeButton.setKeepScreenOn(false);
                if (otaTask != null) {
                    otaTask.stop();
                }
            }
        });
        progressDialog.show();

        // Connects only after the dialog is visible. The progress and completion callbacks expect
        // a showing dialog and skip updates otherwise.
        BluetoothManager.get().connectBle(device.getMacAddress().toUpperCase(),
                false,
                ScooterConstants.BASIC_UUID_PAIRS,
                bleCallback, 0x00F7);
    }

    /**
     * Reports a download start with status "0". Any analytics exception is swallowed so reporting
     * cannot block the download. The downloader gets the URL, the expected MD5, the dialog to
     * update, and downloadCallback for the result.
     */
    private void startDownload() {
        try {
            Analytics.reportOtaDownload("0", otaInfo.getVersion(), getType(), getModule(), getChannel());
        } catch (Exception ex) {
        }
        downloadDialog = new HorizontalProgressDialog(DeviceBleUpgradeActivity.this);
        downloadDialog.setMessage(getString(R.string.elst_upgrade_progress_downloading));

        downloadDialog.setPercentAndProgress("", 0);
        // Every cancel of this dialog aborts the download for otaInfo's URL, including the cancel
        // made by onPause.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // cancel download
                fileDownloader.cancelDownload(otaInfo.getFileUrl());
            }
        });
        // The download is aborted at once and then the user chooses. "Continue", or backing out of
        // the prompt, restarts it with the same URL, MD5, dialog and callback. "Confirm" cancels
        // the dialog, which fires the cancel listener and calls cancelDownload again.
        downloadDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                fileDownloader.cancelDownload(otaInfo.getFileUrl());

                cancelDialog = new MessageDialog(DeviceBleUpgradeActivity.this);
                cancelDialog.setMessageText(getString(R.string.elst_upgrade_cancel));
                cancelDialog.setLeftButton(getString(R.string.comtinue), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fileDownloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
                    }
                });

                cancelDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadDialog.cancel();
                    }
                });
                cancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        fileDownloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
                    }
                });

                cancelDialog.show();
            }
        });
        downloadDialog.show();
        fileDownloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
    }

    /**
     * true reports a finished download with status "1". In every case the button is refreshed, so
     * it becomes "push now" when the file now exists.
     */
    Consumer<Boolean> downloadCallback = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean aBoolean) throws Exception {
            if (aBoolean) {
                try {
                    Analytics.reportOtaDownload("1", otaInfo.getVersion(), getType(), getModule(), getChannel());
                } catch (Exception ex) {
                }
            }
            refreshUpgradeButton();
        }
    };

    /**
     * The choice rests only on whether the local image exists. Without it, the button downloads
     * and the toolbar action is hidden. With it, the button pushes and the toolbar action deletes
     * the captured file after confirmation.
     */
    public void refreshUpgradeButton() {
        final File file = fileDownloader.getDownloadFile(otaInfo.getFileUrl());
        if (file == null || !file.exists()) {
            upgradeButton.setText(R.string.downloada_now);
            hideMoreButton();
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDownload();
                }
            });
        } else {
            upgradeButton.setText(R.string.push_now);
            setMoreButton(R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog dialog = new MessageDialog(DeviceBleUpgradeActivity.this);
                    dialog.setMessageText(getString(R.string.elst_upgrade_del_alert));
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The result of delete() is not checked. The refresh that follows
                            // re-reads the file, so the button stays "push now" if the file is
                            // still there.
                            try {
                                file.delete();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            refreshUpgradeButton();
                            showSnack(getString(R.string.delete_success));
                        }
                    });
                    dialog.show();
                }
            });
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Of the two actions, only the second does anything, and it opens the upload
                    // dialog and connects.
                    AppHelper.checkBluetoothEnvironment(
                            DeviceBleUpgradeActivity.this,
                            new Action() {
                                @Override
                                public void run() throws Exception {
                                }
                            },
                            new Action() {
                                @Override
                                public void run() throws Exception {
                                    showUploadProgress();
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * Both replies are delayed so the spinner shows for at least 500 ms. A reply after 120 ms is
     * posted with a 380 ms delay, and one after 700 ms with 0. A null reply, or one without a new
     * version, shows the latest-version panel.
     */
    public void loadOtaInfo() {
        showCircleProgress();
        final long startTime = System.currentTimeMillis();
        new CheckNewRomService(this, new ResponseListener<DBDeviceOtaInfo>() {
            @Override
            public void onResponse(final DBDeviceOtaInfo o) {
                long co = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCircleProgress();
                        if (o != null && o.getNewVersion()) {
                            setOtaInfo(o);
                        } else {
                            showLatestVersion();
                        }
                    }
                }, co < 500 ? 500 - co : 0);
            }

            @Override
            public void onError(int code, String msg) {
                long co = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCircleProgress();
                        onOtaInfoError();
                    }
                }, co < 500 ? 500 - co : 0);
            }
        }).checkNewRom(
                device.getChannel(),
                device.getType(),
                device.getModule(),
                device.getDeviceID(),
                device.getSoftwareVersionNumber(),
                device.getSoftwareSubVersion());
    }

    /**
     * A failed check replaces the screen with the full-screen error view.
     */
    public void onOtaInfoError() {
        showFullScreenError(0);
    }

    /**
     * Hides the info, remarks and button, so neither download nor push can be reached.
     */
    public void showLatestVersion() {
        newerView.setVisibility(View.VISIBLE);
        newerVersionText.setText(getString(R.string.version, device.getSoftwareVersionNumber()));

        infoView.setVisibility(View.GONE);
        remarkList.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.GONE);
    }

    /**
     * Requires otaInfo to be set. A missing release time shows today's date. A missing file size
     * leaves the size text as it was. The button is wired last, once the file URL is known.
     */
    public void showNewVersion() {
        newerView.setVisibility(View.GONE);

        infoView.setVisibility(View.VISIBLE);
        remarkList.setVisibility(View.VISIBLE);
        upgradeButton.setVisibility(View.VISIBLE);

        versionText.setText(getString(R.string.version_new, otaInfo.getVersion()));

        if (otaInfo.getReleaseTime() != null) {
            versionDateText.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            versionDateText.setText(dateFormat.format(new Date()));
        }
        if (otaInfo.getFileSize() != null) {
            versionSizeText.setText(FileUtil.formatFileSize(otaInfo.getFileSize(), "B", 0));
        }
        remarkList.setAdapter(new OtaRemarkAdapter(this, otaInfo));

        refreshUpgradeButton();
    }

    /**
     * The field is stored before branching because showNewVersion and the button handlers read it.
     * From loadOtaInfo, the flag is already true when this is called.
     */
    public void setOtaInfo(DBDeviceOtaInfo otaInfo) {
        this.otaInfo = otaInfo;
        if (otaInfo.getNewVersion()) {
            showNewVersion();
        } else {
            showLatestVersion();
        }
    }

}
