/*
 * Shows the firmware update screen for one tire pressure device and lets the user download the
 * offered firmware file. On creation it reads the device id, builds the views, and asks the OTA
 * service whether a newer version exists. The result moves the screen into one of three states: up
 * to date, check failed with a retry button, or new version with release details, notes and a
 * download area. Downloads go through a CloudDownloadTask with a progress dialog. Their completion
 * and file deletion both end in refreshDownloadState, which picks download or delete controls from
 * whether the file is already on disk.
 */
package com.mibetro.tirepressure.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.CloudDownloadTask;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.VersionUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.ota.OtaInfoRequest;
import com.mibetro.tirepressure.plugin.TirePressureUtils;
import com.mibetro.tirepressure.ui.BaseActivity;
import com.mibetro.tirepressure.ui.remark.OtaRemarkAdapter;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceUpgradeActivity extends BaseActivity {

    /**
     * Log tag; nothing else in this class reads it.
     */
    private static final String TAG = DeviceUpgradeActivity.class.getSimpleName();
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
     * Id of the device being upgraded; every database lookup, the plugin lookup and the OTA
     * request are keyed by it, and it is saved across recreation.
     */
    private String deviceId;
    private SimpleDateFormat dateFormat;
    /**
     * Downloads the firmware file into the OTA directory and locates it on disk by URL, so
     * refreshDownloadState can tell whether the file is already there.
     */
    private CloudDownloadTask downloader;
    private HorizontalProgressDialog progressDialog;
    private MessageDialog confirmDialog;
    /**
     * Offer accepted by onOtaInfoLoaded; it stays null until then, so the download, delete and
     * detail code may only run after that call.
     */
    private DBDeviceOtaInfo otaInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_device_upgrade);
        setTitle(R.string.fw_version);
        // A recreated activity takes the id it stored in onSaveInstanceState, because the
        // launching intent may not be the one that first supplied it.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getIntent().getStringExtra("deviceId");
        }
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));
        downloader = new CloudDownloadTask(this, TirePressureUtils.getOtaDirectory(), 5);

        // initView has to come first, because checkNewVersion sets the state icon, state text and
        // retry button at once.
        initView();

       checkNewVersion();
    }


    /**
     * Starts or repeats the update check. It shows the spinning state, then sends the device's
     * channel, type, module, id and current firmware version to OtaInfoRequest, and its callbacks
     * change the screen.
     */
    private void checkNewVersion() {
        showChecking();
        retryButton.setVisibility(View.GONE);
        final long startTime = System.currentTimeMillis();
        DBDeviceInfo dbDeviceInfo = DatabaseService.getInstance(this).loadDeviceInfo(deviceId);
        DBDevice dbDevice = DatabaseService.getInstance(this).loadDevice(deviceId);
        // Used when there is no stored device info or its firmware version is empty, so the
        // request always carries a version.
        String version = "0.0.1";
        if (dbDeviceInfo != null && !TextUtils.isEmpty(dbDeviceInfo.getFWversion())) {
            version = dbDeviceInfo.getFWversion();
        }
        OtaInfoRequest request = new OtaInfoRequest(this, new ResponseListener<DBDeviceOtaInfo>() {
            @Override
            public void onResponse(final DBDeviceOtaInfo response) {
                // Keeps the checking state on screen for at least 500 ms. A reply after 200 ms is
                // posted with a 300 ms delay, and one after 700 ms runs at once with delay 0.
                long pastTime = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopCheckingAnimation();
                        // A null reply, or one whose new-version flag is false, is shown as up to
                        // date without saving any offer.
                        if (response != null && response.getNewVersion()) {
                            onOtaInfoLoaded(response);
                        } else {
                            showLatestVersion();
                        }
                    }
                }, pastTime < 500 ? 500 - pastTime : 0);
            }

            @Override
            public void onError(int code, String error) {
                long pastTime = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped before the error state is shown, so the next
                        // showChecking, from retry, starts a new rotation instead of returning
                        // early.
                        stopCheckingAnimation();
                        showCheckError();
                    }
                }, pastTime < 500 ? 500 - pastTime : 0);
            }
        });
        request.checkNewRom(dbDevice.getChannel(), dbDevice.getType(), dbDevice.getModule(), deviceId, version, "a");
    }

    /**
     * Binds the views, sets the device image, prepares the release notes list and makes retry run
     * the whole check again.
     */
    private void initView() {
        stateContainer = findViewById(R.id.state_container);
        stateIcon = findViewById(R.id.state_icon);
        stateInfo = findViewById(R.id.state_info);
        retryButton = findViewById(R.id.retry);
        infoContainer = findViewById(R.id.info);
        deviceIcon = findViewById(R.id.device_icon);
        IPlatformPlugin plugin = TirePressureUtils.getPluginForDevice(this, deviceId);
        // The OTA device image is set only for these two plugin names. Any other plugin keeps
        // whatever image the layout gives.
        if ("MaiTirePressure".equals(plugin.getPlugin())) {
            deviceIcon.setImageResource(R.mipmap.tp_ic_mai_device_ota);
        } else if ("MaiTirePressureExternal".equals(plugin.getPlugin())) {
            deviceIcon.setImageResource(R.mipmap.tp_ic_mai_device_ota);
        }
        lastVersion = findViewById(R.id.last_version);
        lastVersionDate = findViewById(R.id.last_version_date);
        lastVersionSize = findViewById(R.id.last_version_size);
        otaDetailList = findViewById(R.id.mota_detail_list);
        bottomContainer = findViewById(R.id.bottom_container);
        downloadButton = findViewById(R.id.download);
        downloadSuccess = findViewById(R.id.download_success);
        otaDetailList.setLayoutManager(new LinearLayoutManager(this));
        otaDetailList.setItemAnimator(new DefaultItemAnimator());
        otaDetailList.setHasFixedSize(true);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNewVersion();
            }
        });

    }

    /**
     * Opens a progress dialog and starts the download of otaInfo's file, with its MD5, reporting
     * to downloadCallback. Closing the dialog pauses the download and asks the user to confirm.
     */
    private void startDownload() {
        // The start of the download is reported to analytics with code "0". Any exception here,
        // such as a missing device record, is swallowed so the download still starts.
        try {
            DBDevice dbDevice = DatabaseService.getInstance(this).loadDevice(deviceId);
            Analytics.reportOtaDownload("0", otaInfo.getVersion(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getChannel());
        } catch (Exception e) {
        }
        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.tp_device_ota_downloading));
        progressDialog.setPercentAndProgress("", 0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancelDownload(otaInfo.getFileUrl());
            }
        });
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                // The download is cancelled before the confirmation is shown. If the user does not
                // confirm, it is started again with the same dialog and callback.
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
                        // Confirming cancels the progress dialog, which runs its cancel listener
                        // and cancels the download again for this URL.
                        progressDialog.cancel();
                    }
                });
                // Dismissing the confirmation without a button counts as declining, so the
                // download resumes as with the left button.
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
     * Receives the download result. On success it reports code "1" to analytics, ignoring any
     * failure there. After success or failure it rebuilds the bottom area from what is on disk.
     */
    Consumer<Boolean> downloadCallback = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean success) throws Exception {
            if (success) {
                try {
                    DBDevice dbDevice = DatabaseService.getInstance(DeviceUpgradeActivity.this).loadDevice(deviceId);
                    Analytics.reportOtaDownload("1", otaInfo.getVersion(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getChannel());
                } catch (Exception e2){

                }
            }
            refreshDownloadState();
        }
    };

    /**
     * Picks the bottom controls from the disk state of the offered file, so it needs otaInfo to be
     * set. If the file exists it shows the success marker and puts delete on the toolbar more
     * button; if not, it shows the download button and hides the more button.
     */
    public void refreshDownloadState() {
        bottomContainer.setVisibility(View.VISIBLE);
        // The file is looked up by the offer's URL, so a file downloaded on an earlier visit for
        // the same URL also counts as downloaded.
        final File file = downloader.getDownloadFile(otaInfo.getFileUrl());
        if (file != null && file.exists()) {
            downloadButton.setVisibility(View.GONE);
            downloadSuccess.setVisibility(View.VISIBLE);
            setMoreButton(R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MessageDialog dialog = new MessageDialog(DeviceUpgradeActivity.this);
                    dialog.setMessageText(getString(R.string.vesion_delete_confirm));
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // If the delete fails, a snackbar reports it, whether delete
                                // returns false or throws. The refresh after it still runs.
                                if (!file.delete()) {
                                    showSnack(getString(R.string.delete_fail));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showSnack(getString(R.string.delete_fail));
                            }
                            // After a successful delete the file no longer exists, so this call
                            // takes the other branch and brings back the download button.
                            refreshDownloadState();
                        }
                    });
                    dialog.show();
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
            hideMoreButton();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the id under the same key that onCreate reads back from the saved state.
        outState.putString("deviceId", deviceId);
    }

    /**
     * Clearing the animation lets the next showChecking build a new one, because it returns early
     * while any animation is attached.
     */
    public void stopCheckingAnimation() {
        stateIcon.clearAnimation();
    }

    /**
     * Up to date: hides the retry, details, notes and bottom areas but keeps the state area, so
     * the success icon and text stay visible.
     */
    public void showLatestVersion() {
        stateIcon.setImageResource(R.mipmap.tp_ic_connect_status_success);
        stateInfo.setText(R.string.version_newer);
        retryButton.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);
        otaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    public void showCheckError() {
        stateIcon.setImageResource(R.mipmap.tp_ic_connect_status_warn);
        stateInfo.setText(R.string.tp_device_upgrade_check_error);
        retryButton.setVisibility(View.VISIBLE);
        infoContainer.setVisibility(View.GONE);
        otaDetailList.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
    }

    public void showChecking() {
        stateIcon.setImageResource(R.mipmap.tp_ic_connect_status_refresh);
        stateInfo.setText(R.string.tp_device_upgrade_checking);
        // Returns early if an animation is still attached, so repeated checks do not start a
        // second rotation. The icon and text have already been reset above.
        if (stateIcon.getAnimation() != null) {
            return;
        }
        // Spins the icon about its centre, one full turn every 1000 ms, with no end until
        // stopCheckingAnimation clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        stateIcon.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    /**
     * Replaces the state area with the offer's details. Its version, date, size and notes are read
     * from otaInfo, so onOtaInfoLoaded must set that field first.
     */
    public void showNewVersion() {
        stateContainer.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        infoContainer.setVisibility(View.VISIBLE);
        otaDetailList.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        lastVersion.setText(getString(R.string.version_new, otaInfo.getVersion()));
        if (otaInfo.getReleaseTime() != null) {
            // The release time is passed to the Date constructor as milliseconds. When the offer
            // has none, today's date is shown.
            lastVersionDate.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            lastVersionDate.setText(dateFormat.format(new Date()));
        }
        if (otaInfo.getFileSize() != null) {
            lastVersionSize.setText(FileUtil.formatFileSize(otaInfo.getFileSize(), "B", 1));
        } else {
            // A missing file size is shown as zero, formatted like a real size.
            lastVersionSize.setText(FileUtil.formatFileSize(0, "B", 1));
        }
        otaDetailList.setAdapter(new OtaRemarkAdapter(this, otaInfo));
        // This runs last so the bottom area shows download or delete for the offered file.
        refreshDownloadState();
    }

    /**
     * Saves the offer, then checks it again against the stored firmware version before showing it.
     */
    public void onOtaInfoLoaded(DBDeviceOtaInfo otaInfo) {
        this.otaInfo = otaInfo;
        DBDeviceInfo dbDeviceInfo = DatabaseService.getInstance(this).loadDeviceInfo(deviceId);
        //如果版本比当前版本低则显示 已是最新版本
        if (dbDeviceInfo != null && !VersionUtils.isNewerVersion(dbDeviceInfo.getFWversion(), otaInfo.getVersion())) {
            showLatestVersion();
        } else {
            showNewVersion();
        }
    }
}
