/*
 * Checks whether a firmware update exists for one device, shows its release details and downloads
 * the package. The device id, name and version come from the intent extras, or from saved state
 * under the same keys. loadOtaInfo reads the stored firmware version and asks OtaVersionChecker.
 * It keeps the checking spinner up for at least 500 ms, then shows the up-to-date, error or detail
 * view. The download runs through CloudDownloadTask behind a progress dialog. refreshDownloadState
 * switches between the download button and a downloaded view with a delete action, depending on
 * whether the file exists. otaInfo, set in onOtaInfoLoaded, must be present before the download
 * and refresh paths run.
 */
package com.mibetro.dashcam.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ota.OtaVersionChecker;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.adapter.OtaDetailAdapter;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.CloudDownloadTask;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.VersionUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceUpgradeActivity extends BaseActivity {

    /**
     * The same keys are used by start(), read from the intent and written to saved state, so these
     * three stay in step.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_VERSION = "version";

    private View stateContainer;
    private ImageView stateIcon;
    private TextView stateInfo;
    private TextView stateInfo2;
    private TextView stateInfoVersion;
    private TextView retryView;
    private View infoView;
    private TextView infoTitle;
    private RecyclerView otaDetailList;
    private ImageView deviceIcon;
    private TextView lastVersion;
    private TextView lastVersionDate;
    private TextView lastVersionSize;
    private TextView downloadButton;
    private TextView downloadSuccess;
    private TextView downloadSuccessSub;
    private View bottomContainer;

    private String deviceId;
    private String deviceName = "";
    private String deviceVersion = "";

    /**
     * Built in onCreate for the OTA directory; it locates the downloaded file by URL and performs
     * the download.
     */
    private CloudDownloadTask downloader;
    /**
     * Created fresh for each download; the confirm dialog's resume buttons pass it back to the
     * downloader.
     */
    private HorizontalProgressDialog progressDialog;
    /**
     * Kept as a field so that onPause can dismiss it.
     */
    private MessageDialog confirmDialog;

    private SimpleDateFormat dateFormat;
    /**
     * Null until onOtaInfoLoaded; startDownload, refreshDownloadState and the dialog listeners all
     * read it.
     */
    private DBDeviceOtaInfo otaInfo;

    /**
     * On success it reports the download with "1" (startDownload reports "0"). Either way it calls
     * refreshDownloadState, which decides from whether the file exists.
     */
    Consumer<Boolean> downloadCallback = success -> {
        if (success) {
            try {
                DBDevice device = DeviceDbService.getInstance(DeviceUpgradeActivity.this).loadDevice(deviceId);
                Analytics.reportOtaDownload("1", otaInfo.getVersion(),
                        device.getType(), device.getModule(), device.getChannel());
            } catch (Exception e) {
            }
        }
        refreshDownloadState();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_device_upgrade);
        setTitle(R.string.fw_version);
        // Saved state wins over the intent, so a recreated activity keeps the device it was
        // showing.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
            deviceName = savedInstanceState.getString(EXTRA_NAME);
            deviceVersion = savedInstanceState.getString(EXTRA_VERSION);
        } else {
            Intent intent = getIntent();
            deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
            deviceName = intent.getStringExtra(EXTRA_NAME);
            deviceVersion = intent.getStringExtra(EXTRA_VERSION);
        }
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));
        downloader = new CloudDownloadTask(this, DashCamUtils.getOtaDirName(), 5);
        // initViews must run before loadOtaInfo, which touches stateIcon and retryView. deviceId
        // must already be set, because initViews looks up the plugin with it.
        initViews();
        loadOtaInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        // cancel rather than dismiss, so the cancel listener from startDownload also stops the
        // transfer when the screen is paused.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        outState.putString(EXTRA_NAME, deviceName);
        outState.putString(EXTRA_VERSION, deviceVersion);
    }

    public static void start(Activity activity, String deviceId, String deviceName, String deviceVersion) {
        Intent intent = new Intent(activity, DeviceUpgradeActivity.class);
        intent.putExtra(EXTRA_NAME, deviceName);
        intent.putExtra(EXTRA_VERSION, deviceVersion);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        activity.startActivity(intent);
    }

    private void initViews() {
        stateContainer = findViewById(R.id.state_container);
        stateIcon = (ImageView) findViewById(R.id.state_icon);
        stateInfo = (TextView) findViewById(R.id.state_info);
        stateInfo2 = (TextView) findViewById(R.id.state_info2);
        stateInfoVersion = (TextView) findViewById(R.id.state_info_version_tv);
        retryView = (TextView) findViewById(R.id.retry);
        infoView = findViewById(R.id.info);
        infoTitle = (TextView) findViewById(R.id.info_title);
        deviceIcon = (ImageView) findViewById(R.id.device_icon);
        // The device illustration is replaced only when the plugin is a DashCam.
        IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(this, deviceId);
        if (plugin instanceof DashCam) {
            deviceIcon.setImageResource(((DashCam) plugin).getPluginIllustration());
        }
        lastVersion = (TextView) findViewById(R.id.last_version);
        lastVersionDate = (TextView) findViewById(R.id.last_version_date);
        lastVersionSize = (TextView) findViewById(R.id.last_version_size);
        otaDetailList = (RecyclerView) findViewById(R.id.ota_detail_list);
        bottomContainer = findViewById(R.id.bottom_container);
        downloadButton = (TextView) findViewById(R.id.download);
        downloadSuccess = (TextView) findViewById(R.id.download_success);
        downloadSuccessSub = (TextView) findViewById(R.id.download_success_sub);
        // That plugin name gets a different subtitle for the downloaded state.
        if ("MAIHisiDashCam".equals(plugin.getPlugin())) {
            downloadSuccessSub.setText(R.string.dc_setting_device_ota_download_success_sub_1);
        }
        otaDetailList.setLayoutManager(new LinearLayoutManager(this));
        otaDetailList.setItemAnimator(new DefaultItemAnimator());
        otaDetailList.setHasFixedSize(true);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the download only through runWithPermissions with storage write
                // permission requested.
                runWithPermissions(() -> startDownload(), null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOtaInfo();
            }
        });
    }

    private void loadOtaInfo() {
        showChecking();
        retryView.setVisibility(View.GONE);
        // Start time of the check, used to keep the spinner visible for at least 500 ms. A reply
        // after 120 ms waits 380 ms more; a reply after 700 ms is shown at once.
        long start = System.currentTimeMillis();
        DBDeviceInfo deviceInfo = DeviceDbService.getInstance(this).findDeviceInfo(deviceId);
        DBDevice device = DeviceDbService.getInstance(this).loadDevice(deviceId);
        // Falls back to "0.0.1" when no device info is stored or its firmware version is empty.
        String version = (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) ? deviceInfo.getFWversion() : "0.0.1";
        OtaVersionChecker otaVersionChecker = new OtaVersionChecker(this, new ResponseListener<DBDeviceOtaInfo>() {
            @Override
            public void onResponse(final DBDeviceOtaInfo ota) {
                long cost = System.currentTimeMillis() - start;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopStateAnimation();
                        // A null result, or one that doesn't flag a new version, shows the
                        // up-to-date state.
                        if (ota != null && ota.getNewVersion()) {
                            onOtaInfoLoaded(ota);
                        } else {
                            showLatestState();
                        }
                    }
                }, cost < 500 ? 500 - cost : 0);
            }

            @Override
            public void onError(int errorCode, String msg) {
                long cost = System.currentTimeMillis() - start;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopStateAnimation();
                        showCheckError();
                    }
                }, cost < 500 ? 500 - cost : 0);

            }
        });
        // Sends the device's channel, type and module, the id and the chosen version to the
        // checker.
        otaVersionChecker.checkNewRom(device.getChannel(), device.getType(), device.getModule(), deviceId, version, "a");

    }

    private void startDownload() {
        try {
            DBDevice device = DeviceDbService.getInstance(DeviceUpgradeActivity.this).loadDevice(deviceId);
            // Reports the start of a download with "0"; downloadCallback reports completion with
            // "1".
            Analytics.reportOtaDownload("0", otaInfo.getVersion(),
                    device.getType(), device.getModule(), device.getChannel());
        } catch (Exception e) {
        }
        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dc_downloading));
        // Resets the dialog to zero before the transfer starts.
        progressDialog.setPercentAndProgress("", 0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancelDownload(otaInfo.getFileUrl());
            }
        });
        // Closing stops the transfer at once and then asks. Choosing cancel, or dismissing the
        // question, restarts downloadWithPermission with the same URL, MD5 and dialog. Confirming
        // cancels the progress dialog, which fires its cancel listener.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloader.cancelDownload(otaInfo.getFileUrl());
                confirmDialog = new MessageDialog(DeviceUpgradeActivity.this);
                confirmDialog.setMessageText(getString(R.string.download_cancel_confirm));
                confirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), progressDialog, downloadCallback);
                    }
                });
                confirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.cancel();
                    }
                });
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), progressDialog, downloadCallback);
                    }
                });
                confirmDialog.show();
            }
        });
        progressDialog.show();
        downloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), progressDialog, downloadCallback);
    }

    /**
     * Needs otaInfo set. An existing file shows the downloaded view; otherwise it restores the
     * download button and removes the delete action.
     */
    public void refreshDownloadState() {
        bottomContainer.setVisibility(View.VISIBLE);
        File downloaded = downloader.getDownloadFile(otaInfo.getFileUrl());
        if (downloaded != null && downloaded.exists()) {
            showDownloaded(downloaded);
        } else {
            infoTitle.setText(R.string.dc_setting_device_ota_title);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(R.string.downloada_now);
            // Sets the same permission-gated download action as initViews, so the button works
            // again after a file is deleted.
            downloadButton.setOnClickListener(view -> runWithPermissions(() -> startDownload(), null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}));
            downloadSuccess.setVisibility(View.GONE);
            downloadSuccessSub.setVisibility(View.GONE);
            // Removes the delete action that showDownloaded puts in the title bar.
            hideMoreButton();
        }
    }

    public void stopStateAnimation() {
        stateIcon.clearAnimation();
    }

    /**
     * Shows the device name and current version and hides the detail, list and bottom area.
     */
    public void showLatestState() {
        stateIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success);
        stateInfo.setText(R.string.dc_setting_device_ota_newer);
        stateInfo2.setText(deviceName);
        stateInfoVersion.setText(deviceVersion);
        retryView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        otaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    public void showCheckError() {
        stateIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
        stateInfo.setText(R.string.dc_setting_device_ota_check_error);
        // Shows the retry link, which calls loadOtaInfo again.
        retryView.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.GONE);
        otaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    /**
     * The icon and text are reset each time, but a rotation that is already running is not
     * restarted.
     */
    public void showChecking() {
        stateIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_refresh);
        stateInfo.setText(R.string.dc_setting_device_ota_checking);
        if (stateIcon.getAnimation() != null) {
            return;
        }
        // Spins around the icon's centre, one turn per second, repeating until stopStateAnimation
        // clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        stateIcon.startAnimation(rotateAnimation);
    }

    /**
     * Stores the result, then compares it with the stored firmware version. If isNewerVersion says
     * the offered version isn't newer, the up-to-date state is shown even though the checker
     * flagged a new version. With no stored device info, the detail is shown.
     */
    public void onOtaInfoLoaded(DBDeviceOtaInfo ota) {
        otaInfo = ota;
        DBDeviceInfo deviceInfo = DeviceDbService.getInstance(this).findDeviceInfo(deviceId);
        if (deviceInfo != null && !VersionUtils.isNewerVersion(deviceInfo.getFWversion(), otaInfo.getVersion())) {
            showLatestState();
        } else {
            showOtaDetail();
        }
    }

    /**
     * Hides the state area and fills in the version, date and size. A missing release time shows
     * today's date, and a missing size shows 0 formatted in bytes.
     */
    public void showOtaDetail() {
        stateContainer.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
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
            lastVersionSize.setText(FileUtil.formatFileSize(0L, "B", 1));
        }
        otaDetailList.setAdapter(new OtaDetailAdapter(this, otaInfo, null));
        refreshDownloadState();
    }

    /**
     * Replaces the download button with the success texts and puts a delete action in the title
     * bar.
     */
    private void showDownloaded(final File file) {
        infoTitle.setText(R.string.dc_setting_device_ota_downloaded);
        downloadButton.setVisibility(View.GONE);
        downloadSuccess.setVisibility(View.VISIBLE);
        downloadSuccessSub.setVisibility(View.VISIBLE);
        setMoreButton(R.drawable.ic_home_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog messageDialog = new MessageDialog(DeviceUpgradeActivity.this);
                messageDialog.setMessageText(getString(R.string.vesion_delete_confirm));
                messageDialog.setLeftButton(getString(R.string.cancel), null);
                messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // After the confirmed delete, refreshDownloadState no longer finds the
                            // file and brings the download button back.
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshDownloadState();
                    }
                });
                messageDialog.show();
            }
        });
    }

}
