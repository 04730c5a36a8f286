/*
 * Runs a firmware update for a scooter from start to finish. On creation it loads the stored
 * device record and asks a rom-check service whether newer firmware exists, then shows either an
 * up-to-date panel or the release details. The action button either downloads the package through
 * CloudDownloadTask or pushes the downloaded file to the device, depending on whether that file is
 * on disk. Before pushing, it makes sure the phone is on the device Wi-Fi and asks the device for
 * its version and free storage. It uploads only when the version and space checks pass. The
 * progress and confirmation dialogs share the downloader, uploader and otaInfo fields, and otaInfo
 * must be set before any button action runs.
 */
package com.mibetro.electricscooter.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.service.firmware.CheckNewRomService;
import com.mibetro.electricscooter.camerasync.FileUploader;
import com.mibetro.electricscooter.camerasync.VersionQuery;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DBDeviceOtaInfo;
import com.mibetro.electricscooter.ui.activity.gallery.WifiConnectActivity;
import com.mibetro.electricscooter.ui.video.OtaRemarkAdapter;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.CloudDownloadTask;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.NetworkUtils;

import app.download.signature.SignatureGenerator;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUpgradeActivity extends BaseDeviceActivity {

    /**
     * Request code for launching WifiConnectActivity; onActivityResult matches on it to resume the
     * version check after the user connects.
     */
    private static final int REQUEST_WIFI_CONNECT = 1;

    private View newerView;
    private TextView newerVersionText;
    private View infoView;
    private TextView infoTitleText;
    private TextView versionText;
    private TextView versionDateText;
    private TextView versionSizeText;
    private RecyclerView remarkList;

    private TextView button;

    private SimpleDateFormat dateFormat;

    private CloudDownloadTask downloader;

    FileUploader uploader;
    /**
     * Byte length of the downloaded package. It is set in startUpload and used as the denominator
     * when upload progress is turned into a percentage.
     */
    private long fileSize;

    HorizontalProgressDialog uploadDialog;

    private HorizontalProgressDialog downloadDialog;

    /**
     * Holds the most recent download or upload cancel confirmation so onPause can dismiss it.
     */
    private MessageDialog cancelDialog;

    private DBDevice device;

    /**
     * Set only through setOtaInfo after the rom check reports a newer version; every button,
     * dialog and version-check path reads it.
     */
    private DBDeviceOtaInfo otaInfo;


    /**
     * Gate before pushing firmware. If the phone is not on the device Wi-Fi, it offers to open
     * WifiConnectActivity with auto_connect set, and onActivityResult picks up from there. If the
     * phone is already connected, it goes straight to checkVersion.
     */
    private void ensureConnectedThenCheck() {
        if (!ScooterUtils.isHighDeviceWifi(this, getPluginName())) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getResources().getString(R.string.elst_not_connect));
            dialog.setLeftButton(getResources().getString(R.string.cancel), null);
            dialog.setRightButton(getResources().getString(R.string.go_connect), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = createIntent(WifiConnectActivity.class);
                    intent.putExtra("auto_connect", true);
                    startActivityForResult(intent, REQUEST_WIFI_CONNECT);
                }
            });
            dialog.show();
        } else {
            checkVersion();
        }
    }

    private void initViews() {
        newerView = findViewById(R.id.newer);
        newerVersionText = (TextView) findViewById(R.id.newer_version);

        infoView = findViewById(R.id.info);
        infoTitleText = (TextView) findViewById(R.id.info_title);
        infoTitleText.setText(getString(R.string.elst_upgrade_info_title));

        versionText = (TextView) findViewById(R.id.version);
        versionDateText = (TextView) findViewById(R.id.version_date);
        versionSizeText = (TextView) findViewById(R.id.version_size);
        remarkList = (RecyclerView) findViewById(R.id.remark);

        button = (TextView) findViewById(R.id.btn);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        // A device with no stored detail record falls back to an empty colour name when the icon
        // resource is chosen.
        DBDeviceDetail deviceDetail = DbManager.getInstance(this).getDeviceDetail(device.getDeviceID());
        icon.setImageResource(ScooterUtils.getDeviceIconRes(this, deviceDetail == null ? "" : deviceDetail.getColour()));

        // The remark list only shows release notes from the adapter set in showUpgradeInfo; the
        // layout manager must exist before that adapter is attached.
        remarkList.setLayoutManager(new LinearLayoutManager(this));
        remarkList.setItemAnimator(new DefaultItemAnimator());
        remarkList.setHasFixedSize(true);
    }

    private void startDownload() {
        // Analytics failures are swallowed so that reporting "0" (download started) can never stop
        // the download.
        try {
            Analytics.reportOtaDownload("0", otaInfo.getVersion(), getType(), getModule(), getChannel());
        } catch (Exception e) {
        }
        downloadDialog = new HorizontalProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.elst_upgrade_progress_downloading));
        downloadDialog.setPercentAndProgress("", 0);
        // Cancelling the progress dialog stops the transfer for this URL. This listener also runs
        // when the user confirms the cancel prompt below and when onPause cancels the dialog.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                downloader.cancelDownload(otaInfo.getFileUrl());
            }
        });
        // The close button pauses the download and asks for confirmation. Continuing, or
        // dismissing the prompt, restarts it with the same progress dialog and callback.
        // Confirming cancels the progress dialog, whose cancel listener stops the download.
        downloadDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloader.cancelDownload(otaInfo.getFileUrl());
                cancelDialog = new MessageDialog(DeviceUpgradeActivity.this);
                cancelDialog.setMessageText(getString(R.string.elst_upgrade_cancel));
                cancelDialog.setLeftButton(getString(R.string.comtinue), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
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
                        downloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
                    }
                });
                cancelDialog.show();
            }
        });
        downloadDialog.show();
        // The dialog is shown before the download starts so progress has somewhere to land;
        // downloadCallback refreshes the button once the download ends.
        downloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
    }

    private void startUpload() {
        // The process network is bound through NetworkUtils before the upload starts;
        // onBackPressedSupport later unbinds it when leaving.
        NetworkUtils.bindToWifiNetwork(this);

        final String fileUrl = otaInfo.getFileUrl();
        // Reached only from the push path, which updateActionButton enables only when this file
        // exists, so file is expected to be non-null here.
        File file = downloader.getDownloadFile(otaInfo.getFileUrl());

        // The size is refreshed before the early return, so a repeated tap still updates fileSize.
        // The screen is kept on for the transfer and released in onCompleted or onFailed.
        fileSize = file.length();
        button.setKeepScreenOn(true);
        // An upload dialog that is still showing means an upload is already running, so a second
        // one is not started.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            return;
        }
        uploadDialog = new HorizontalProgressDialog(this);
        uploadDialog.setMessage(getString(R.string.elst_upgrade_progress_uploading));
        uploadDialog.setPercentAndProgress("0%", 0);
        uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                uploader.cancel();
            }
        });
        // Closing pauses the upload and asks for confirmation. The cancel button, or dismissing
        // the prompt, resumes it with uploadCallback. Confirming cancels the upload dialog, which
        // cancels the uploader again.
        uploadDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                uploader.cancel();
                cancelDialog = new MessageDialog(DeviceUpgradeActivity.this);
                cancelDialog.setMessageText(getString(R.string.elst_upgrade_push_cancel));
                cancelDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        uploader.resume(uploadCallback);
                    }
                });
                cancelDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        uploadDialog.cancel();
                    }
                });
                cancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        uploader.resume(uploadCallback);
                    }
                });
                cancelDialog.show();
            }
        });

        uploadDialog.show();

        // Release notes are split on newlines into a JSON array under "message". For example, "Fix
        // A\nFix B" becomes {"message":["Fix A","Fix B"]}, and an empty description gives
        // {"message":[]}.
        JSONArray array = new JSONArray();
        if (!TextUtils.isEmpty(otaInfo.getDesc())) {
            String[] messages = otaInfo.getDesc().split("\n");
            for (String message : messages) {
                array.put(message);
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("message", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignatureGenerator generator = new SignatureGenerator();
        // The signature is generated from the file URL, not the file contents, and is sent along
        // with the current user name, the file, its MD5 and the message JSON.
        uploader.startUpload(BaseApplication.from(this).getCurrentUser().getUserName(), file, generator.generate(fileUrl), otaInfo.getFileMd5(), json.toString());
    }

    /**
     * Shows a spinner and asks the device, through VersionQuery, for its firmware version and
     * available storage. A missing availableStorage defaults to -1, which hasEnoughSpace treats as
     * enough. The upload starts only when handleVersionCheck approves. Error code -3 shows its
     * message in a modal dialog; other errors show a snackbar.
     */
    public void checkVersion() {
        showCircleProgress();
        new VersionQuery(this, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideCircleProgress();
                if (DeviceUpgradeActivity.this.handleVersionCheck(jsonObject.optString("version"), jsonObject.optLong("availableStorage", -1))) {
                    startUpload();
                }
            }

            @Override
            public void onError(int i, String s) {
                hideCircleProgress();
                if (i == -3) {
                    MessageDialog dialog = new MessageDialog(DeviceUpgradeActivity.this);
                    dialog.setMessageText(s);
                    dialog.setSingleButton(getString(R.string.know), null);
                    dialog.show();
                } else {
                    showSnack(s);
                }
            }
        }).requestVersion(BaseApplication.from(this).getCurrentUser().getUserName());
    }

    /**
     * Makes the button match what is on disk. When the package file exists, the button says "push
     * now", a delete action appears in the toolbar, and a tap runs ensureConnectedThenCheck.
     * Otherwise the button says "download now", the delete action is hidden, and a tap starts the
     * download. It is called after downloads, uploads and deletion so the state never goes stale.
     */
    public void updateActionButton() {

        File file = downloader.getDownloadFile(otaInfo.getFileUrl());
        if (file != null && file.exists()) {
            button.setText(R.string.push_now);
            setMoreButton(R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageDialog dialog = new MessageDialog(DeviceUpgradeActivity.this);
                    dialog.setMessageText(getString(R.string.elst_upgrade_del_alert));
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Calling itself again after deleting switches the button back to
                            // download mode, because the file no longer exists.
                            updateActionButton();
                            showSnack(getString(R.string.delete_success));
                        }
                    });
                    dialog.show();
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ensureConnectedThenCheck();
                }
            });
        } else {
            button.setText(R.string.downloada_now);
            hideMoreButton();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDownload();
                }
            });
        }
    }

    /**
     * Asks the rom-check service whether newer firmware exists for this device. The result is held
     * back so the spinner shows for at least 500 ms: a reply after 120 ms waits another 380 ms,
     * and a reply after 700 ms is applied at once. A null result or one without a new version
     * shows the up-to-date panel.
     */
    public void requestOtaInfo() {
        showCircleProgress();

        final long startTime = System.currentTimeMillis();
        CheckNewRomService service = new CheckNewRomService(this, new ResponseListener<DBDeviceOtaInfo>() {
            @Override
            public void onResponse(final DBDeviceOtaInfo info) {
                long diff = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCircleProgress();
                        if (info != null && info.getNewVersion()) {
                            setOtaInfo(info);
                        } else {
                            showUpToDate();
                        }
                    }
                }, diff < 500 ? 500 - diff : 0);
            }

            @Override
            public void onError(int i, String s) {
                long diff = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCircleProgress();
                        onOtaInfoError();
                    }
                }, diff < 500 ? 500 - diff : 0);
            }
        });
        // The query uses the stored device record's channel, type, module, ID and software version
        // and sub-version, not values read live from the device.
        service.checkNewRom(device.getChannel(), device.getType(), device.getModule(), device.getDeviceID(), device.getSoftwareVersionNumber(), device.getSoftwareSubVersion());
    }

    /**
     * Any rom-check failure replaces the screen with the full-screen error view, using code 0.
     */
    public void onOtaInfoError() {
        showFullScreenError(0);
    }

    /**
     * Shows the current version from the stored device record and hides the release details,
     * remarks and action button.
     */
    public void showUpToDate() {
        newerView.setVisibility(View.VISIBLE);
        newerVersionText.setText(getString(R.string.version, device.getSoftwareVersionNumber()));
        infoView.setVisibility(View.GONE);
        remarkList.setVisibility(View.GONE);
        button.setVisibility(View.GONE);

    }

    /**
     * Requires otaInfo to be set. A missing release time falls back to the current date. A missing
     * file size leaves the size text as it was. The final call picks the download or push mode.
     */
    public void showUpgradeInfo() {
        newerView.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
        remarkList.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        versionText.setText(getString(R.string.version_new, otaInfo.getVersion()));
        if (otaInfo.getReleaseTime() != null) {
            versionDateText.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            versionDateText.setText(dateFormat.format(new Date()));
        }
        if (otaInfo.getFileSize() != null)
            versionSizeText.setText(FileUtil.formatFileSize(otaInfo.getFileSize(), "B", 0));

        remarkList.setAdapter(new OtaRemarkAdapter(this, otaInfo));
        updateActionButton();
    }

    /**
     * Receives upload events from the FileUploader created in onCreate. Progress is converted to a
     * percentage of fileSize: 2,500,000 of 10,000,000 bytes gives 2,500,000*100/10,000,000 = 25.
     * The total-length and cancelled events are ignored.
     */
    FileUploader.UploadListener uploadCallback = new FileUploader.UploadListener() {
        @Override
        public void onTotalLength(long totalLength) {

        }

        @Override
        public void onProgress(long progress) {
            int percent = (int) (progress * 100 / fileSize);
            uploadDialog.setPercentAndProgress(percent + "%", percent);
        }

        @Override
        public void onCompleted() {
            uploadDialog.setPercentAndProgress("100%", 100);
            uploadDialog.dismiss();
            button.setKeepScreenOn(false);

            MessageDialog messageDialog = new MessageDialog(DeviceUpgradeActivity.this);
            messageDialog.setMessageText(getString(R.string.elst_upgrade_push_success_high));
            messageDialog.setSingleButton(getString(R.string.know), null);
            messageDialog.show();
            updateActionButton();
        }

        @Override
        public void onCancelled() {

        }

        // A failed push releases the screen and refreshes the button. Retry goes through
        // ensureConnectedThenCheck again, so the Wi-Fi and version checks are repeated before a
        // new upload.
        @Override
        public void onFailed() {
            uploadDialog.dismiss();
            button.setKeepScreenOn(false);
            updateActionButton();
            MessageDialog messageDialog = new MessageDialog(DeviceUpgradeActivity.this);
            messageDialog.setMessageText(getString(R.string.elst_upgrade_push_fail));
            messageDialog.setLeftButton(getString(R.string.cancel), null);
            messageDialog.setRightButton(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ensureConnectedThenCheck();
                }
            });
            messageDialog.show();
        }
    };

    /**
     * Runs when a download attempt ends. True reports "1" (download finished) to analytics. In
     * every case the button is refreshed, so a finished download switches it to push mode.
     */
    Consumer<Boolean> downloadCallback = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean aBoolean) throws Exception {
            if (aBoolean) {
                try {
                    Analytics.reportOtaDownload("1", otaInfo.getVersion(), getType(), getModule(), getChannel());
                } catch (Exception e) {
                }
            }
            updateActionButton();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored. After a 500 ms delay the Wi-Fi connection is tested again,
        // and the version check runs only if the phone is now on the device network.
        if (requestCode == REQUEST_WIFI_CONNECT) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ScooterUtils.isHighDeviceWifi(DeviceUpgradeActivity.this, getPluginName())) {
                        checkVersion();
                    }
                }
            }, 500);
        }
    }

    /**
     * While the phone is on the device Wi-Fi, leaving needs confirmation. Confirming unbinds the
     * process network, drops Wi-Fi networks matching ".*MAIOS-.*" for the "MaiHighElectriScooter"
     * plugin only, and finishes. Otherwise the network is unbound and normal back handling runs.
     */
    @Override
    public void onBackPressedSupport() {
        if (ScooterUtils.isHighDeviceWifi(this, getPluginName())) {
            final MessageDialog messageDialog = new MessageDialog(DeviceUpgradeActivity.this);
            messageDialog.setMessageText(getString(R.string.elst_device_exit_toast));
            messageDialog.setLeftButton(getString(R.string.cancel), null);
            messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkUtils.unbindProcessNetwork(DeviceUpgradeActivity.this);
                    if (getPluginName().equals("MaiHighElectriScooter")) {
                        NetworkUtils.disconnectWifiByPattern(getApplicationContext(), false, Pattern.compile(".*MAIOS-.*"));
                    }
                    finish();
                }
            });
            messageDialog.show();
        } else {
            NetworkUtils.unbindProcessNetwork(this);
            super.onBackPressedSupport();
        }
    }

    /**
     * The order matters. dateFormat and downloader must exist before any result is shown, and
     * device must be loaded before initViews reads its ID and requestOtaInfo reads its fields. The
     * uploader is created last; it is used only from user actions that come after the OTA info
     * arrives.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elst_activity_ota);
        setTitle(getString(R.string.elst_upgrade));

        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd), Locale.getDefault());
        // Downloaded packages are stored under the "ota/electric-scooter" sub-path.
        downloader = new CloudDownloadTask(this, "ota" + File.separator + "electric-scooter", 20);
        DbManager dbManager = DbManager.getInstance(this);
        device = dbManager.getDevice(getDeviceID());
        initViews();
        requestOtaInfo();

        uploader = new FileUploader(this, uploadCallback);
    }

    /**
     * 1.0.1 与 1.0.2 比较
     */
    public long parseVersion(String newVersion) {
        // Each dot-separated part is weighted by a power of 1000, counted from the right, and a
        // part that does not parse counts as 0. For example, "1.0.2" gives 1*1,000,000 + 0*1000 +
        // 2 = 1,000,002. Strings with different part counts weight their first part differently:
        // "1.2" gives only 1002.
        String[] versions = newVersion.split("\\.");
        long ret = 0;
        for (int i = 0; i < versions.length; i++) {
            int curKey = versions.length - i - 1;
            String s = versions[i];
            int value = 0;
            try {
                value = Integer.parseInt(s);
            } catch (Exception e) {
            }
            ret = (long) (ret + value * Math.pow(1000, curKey));
        }
        return ret;
    }

    /**
     * Stores the OTA info before choosing a panel, because showUpgradeInfo reads the field rather
     * than the argument.
     */
    public void setOtaInfo(DBDeviceOtaInfo info) {
        otaInfo = info;
        if (info.getNewVersion()) {
            showUpgradeInfo();
        } else {
            showUpToDate();
        }
    }

    /**
     * Leaving the screen dismisses any cancel prompt and cancels the download dialog, which stops
     * the download. The upload dialog is left alone, so a push keeps going.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.cancel();
        }
    }

    /**
     * Decides, from the device's reply, whether to push. A device that already reports the OTA
     * version gets an "already newest" notice. An upgradable version with enough space returns
     * true, the only path that leads to startUpload. Too little space gets a notice. Any other
     * mismatch offers a recheck through requestOtaInfo.
     */
    private boolean handleVersionCheck(String version, long availableStorage) {
        String newVersion = otaInfo.getVersion();
        String currentVersion = device.getSoftwareVersionNumber();
        // Shadows the field: this is the package size from the OTA info, or the size of the
        // downloaded file when the OTA info has none.
        long fileSize = otaInfo.getFileSize() != null ? otaInfo.getFileSize() : downloader.getDownloadFile(otaInfo.getFileUrl()).length();
        AppLog.logDebug("ApiCheckVersion = " + version + " / " + availableStorage);
        if (newVersion != null && newVersion.equals(version)) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessageText(getString(R.string.elst_upgrade_already_newversion));
            messageDialog.setSingleButton(getString(R.string.know), null);
            messageDialog.show();
        } else if (isUpgradable(currentVersion, newVersion, version)) {
            if (hasEnoughSpace(fileSize, availableStorage)) {
                return true;
            } else {
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setMessageText(getString(R.string.elst_upgrade_space_not_enough));
                messageDialog.setSingleButton(getString(R.string.know), null);
                messageDialog.show();
            }
        } else {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessageText(getString(R.string.elst_upgrade_over_newversion));
            messageDialog.setLeftButton(getString(R.string.know), null);
            messageDialog.setRightButton(getString(R.string.elst_upgrade_recheck_newversion), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestOtaInfo();
                }
            });
            messageDialog.show();
        }
        return false;
    }


    /**
     * 判断版本是否可升级。
     * 如果设备返回的软件版本号为null或空，则认为可升级
     * 如果OTA的软件版本号为null或空，则不升级
     * 如果本地记录的设备软件版本号不为空且与设备返回的软件版本号不同，则不升级
     * 否则设备返回的软件版本号小于OTA的软件版本号时可升级
     *
     * @param deviceVersion       本地记录的设备软件版本号
     * @param softwareVersion     OTA的软件版本号
     * @param versionReturnBySoft 设备返回的软件版本号
     * @return true-可以升级
     */
    public boolean isUpgradable(String deviceVersion, String softwareVersion, String versionReturnBySoft) {
        if (versionReturnBySoft == null) {
            return true;
        }
        if (TextUtils.isEmpty(versionReturnBySoft)) {
            return true;
        }
        // The reported version is parsed before the OTA version is checked. For example, with a
        // record of "1.0.1", a reported "1.0.1" and an OTA of "1.0.2": 1,000,001 equals 1,000,001,
        // and 1,000,001 < 1,000,002, so the result is true. A record of "1.0.0" with the same
        // reply gives false.
        long verReturnOTA = parseVersion(versionReturnBySoft);
        if (softwareVersion == null) {
            return false;
        }
        if (TextUtils.isEmpty(softwareVersion)) {
            return false;
        }
        long verSoft = parseVersion(softwareVersion);
        if (!TextUtils.isEmpty(deviceVersion)) {
            long deviceVer = parseVersion(deviceVersion);
            if (deviceVer != verReturnOTA) {
                return false;
            }
        }
        return verReturnOTA < verSoft;
    }

    //返回true-可以升级，false-升级包太大，可用内存不够
    public boolean hasEnoughSpace(Long otaSize, long availableStorage) {
        // A negative value means the device did not report its storage, so the push is allowed.
        // Otherwise the package must be strictly smaller than the free space: 50,000,000 bytes
        // against 50,000,000 free gives a difference of 0, which returns false.
        if (availableStorage < 0) {
            return true;
        }
        long diff = otaSize - availableStorage;
        return diff < 0;
    }
}
