/*
 * Shows the app's own update screen. It queries the OTA server, shows either the newer version's
 * details or a no-update message, and drives downloading and installing the package file. onCreate
 * reads the forceUpdate flag and sends builds without "self-renewal" support to the app store,
 * closing the screen; otherwise it starts checkUpdate(). The result reaches handleOtaInfo(),
 * showUpdate() and refreshInstallState() through OtaResultRunnable, or the error view through
 * OtaErrorRunnable. refreshInstallState() switches the single action button between download and
 * install depending on whether the file already exists. startDownload() and its dialogs stop,
 * restart or abandon the transfer through the shared CloudDownloadTask.
 */
package com.mibetro.midrive.app.upgrade;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.device.OtaRemarkAdapter;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.base.ui.controls.CloudDownloadTask;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.base.util.VersionUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpgradeActivity extends BaseActivity {

    private static final String TAG = UpgradeActivity.class.getSimpleName();
    private View newerView;
    private TextView newerVersionText;
    private View infoView;
    private TextView versionText;
    private TextView versionDateText;
    private TextView versionSizeText;
    private RecyclerView remarkList;
    private TextView actionButton;
    /**
     * Set by handleOtaInfo(). showUpdate(), the download code and refreshInstallState() all read
     * it, so they only run after a result has been handled.
     */
    private AppOtaInfo otaInfo;
    private SimpleDateFormat dateFormat;
    private HorizontalProgressDialog downloadDialog;
    private MessageDialog cancelConfirmDialog;
    /**
     * Created in onCreate after the self-renewal check, with the relative path "ota/app"; all
     * download, lookup and cancel calls go through it.
     */
    private CloudDownloadTask downloadManager;
    /**
     * When true, back presses are ignored and the return button is hidden. It is saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private boolean forceUpdate;

    /**
     * Drops text after a '+', e.g. "2.3.1+45" gives "2.3.1", and returns "" if the package lookup
     * fails.
     */
    private String getCurrentVersion() {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void bindViews() {
        newerView = findViewById(R.id.newer);
        newerVersionText = findViewById(R.id.newer_version);
        infoView = findViewById(R.id.info);
        versionText = findViewById(R.id.version);
        versionDateText = findViewById(R.id.version_date);
        versionSizeText = findViewById(R.id.version_size);
        remarkList = findViewById(R.id.remark);
        actionButton = findViewById(R.id.btn);
        // The button starts with an empty listener; refreshInstallState() later assigns the
        // download or install action.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        remarkList.setLayoutManager(new LinearLayoutManager(this));
        remarkList.setItemAnimator(new DefaultItemAnimator());
        remarkList.setHasFixedSize(true);
    }

    /**
     * Runs after each download attempt, whether it succeeded or not, and rebuilds the button from
     * whether the file now exists.
     */
    Consumer<Boolean> downloadCallback = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean success) throws Exception {
            refreshInstallState();
        }
    };

    private void startDownload() {
        // A new progress dialog is built for each download, and the confirm dialog's handlers
        // reuse it to restart the transfer.
        downloadDialog = new HorizontalProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.downloading));
        downloadDialog.setPercentAndProgress("", 0);
        // Cancelling this dialog stops the transfer for the OTA file URL, whether the user cancels
        // it, the confirm button does, or onPause does.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadManager.cancelDownload(otaInfo.getFileUrl());
            }
        });
        downloadDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                // The transfer is stopped first and the user is then asked whether to abandon it.
                // Keeping it restarts the download with the same file URL, MD5 and dialog.
                downloadManager.cancelDownload(otaInfo.getFileUrl());
                cancelConfirmDialog = new MessageDialog(UpgradeActivity.this);
                cancelConfirmDialog.setMessageText((CharSequence) getString(R.string.download_cancel_confirm));
                cancelConfirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadManager.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
                    }
                });
                cancelConfirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling the progress dialog runs its cancel listener, which stops the
                        // transfer once more.
                        downloadDialog.cancel();
                    }
                });
                // Dismissing the confirm dialog without choosing counts as keeping the download.
                cancelConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadManager.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
                    }
                });
                cancelConfirmDialog.show();
            }
        });
        downloadDialog.show();
        downloadManager.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
    }

    public void refreshInstallState() {
        // The button state depends only on whether getDownloadFile returns a file that exists on
        // disk.
        File file = downloadManager.getDownloadFile(otaInfo.getFileUrl());
        if (file != null && file.exists()) {
            actionButton.setText(R.string.install_now);
            setMoreButton(R.drawable.ic_home_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDialog confirmDialog = new MessageDialog(UpgradeActivity.this);
                    confirmDialog.setMessageText((CharSequence) getString(R.string.vesion_delete_confirm));
                    confirmDialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
                    confirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // After the deletion the file is gone, so this switches the button
                            // back to the download action and hides the delete button.
                            refreshInstallState();
                            showSnack(getString(R.string.delete_success));
                        }
                    });
                    confirmDialog.show();
                }
            });
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    Uri uri;
                    AppLog.logDebug(TAG, "com.mibetro.midrive.app.fileprovider  " + file.getAbsolutePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            uri = FileProvider.getUriForFile(UpgradeActivity.this, "com.mibetro.midrive.app.fileprovider", file);
                        } catch (NullPointerException e) {
                            showSnack(getString(R.string.install_fail));
                            return;
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(file);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            });
        } else {
            actionButton.setText(R.string.downloada_now);
            hideMoreButton();
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
        }
    }

    public void checkUpdate() {
        showCircleProgress();
        long start = System.currentTimeMillis();
        addDisposable(ApiRequests.getOtaInfo(getCurrentVersion())
                .subscribe(result -> {
                    if (result.isSuccess() && result.resultBodyObject != null && result.resultBodyObject.getNewVersion()) {
                        PreferenceUtils.putPreference(this, "saved.ota.info", JSON.toJSONString(result.resultBodyObject));
                    }
                    // Keep the loading state visible for at least 500 ms
                    long end = System.currentTimeMillis();
                    // The padding keeps the spinner up for a minimum time: a reply after 120 ms is
                    // posted with a 380 ms delay, and one after 700 ms with no delay.
                    handler.postDelayed(new OtaResultRunnable(this, result), end - start < 500 ? 500 - (end - start) : 0);
                }, throwable -> {
                    long end = System.currentTimeMillis();
                    // Errors get the same minimum delay before the error view replaces the
                    // spinner.
                    handler.postDelayed(new OtaErrorRunnable(this), end - start < 500 ? 500 - (end - start) : 0);
                }));
    }

    public void showError() {
        showFullScreenError(0);
    }

    public void showNoUpdate() {
        newerView.setVisibility(View.VISIBLE);
        // This shows the installed version, not a value from the server.
        newerVersionText.setText(getString(R.string.version_new, getCurrentVersion()));
        infoView.setVisibility(View.GONE);
        remarkList.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    public void showUpdate() {
        newerView.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
        remarkList.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        versionText.setText(getString(R.string.version_new, otaInfo.getVersion()));
        // A missing release time falls back to today's date.
        if (otaInfo.getReleaseTime() != null) {
            versionDateText.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            versionDateText.setText(dateFormat.format(new Date()));
        }

        // With no size, the size text keeps whatever the layout gives it.
        if (otaInfo.getFileSize() != null) {
            versionSizeText.setText(FileUtil.formatFileSize(otaInfo.getFileSize(), "B", 0));
        }

        remarkList.setAdapter(new OtaRemarkAdapter(this, otaInfo));

        refreshInstallState();

    }

    @Override
    public void onBackPressedSupport() {
        if (forceUpdate) {
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_ota);
        setTitle(R.string.app_upgrade);
        // The pattern comes from a string resource, so the date layout follows the app's localized
        // resources.
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));
        // Restored state takes priority over the intent, so the flag survives the activity being
        // recreated.
        if (savedInstanceState != null) {
            forceUpdate = savedInstanceState.getBoolean("forceUpdate", false);
        } else {
            forceUpdate = getIntent().getBooleanExtra("forceUpdate", false);
        }
        // Builds without "self-renewal" open the store listing instead. The market: scheme is
        // tried first, then the Play Store web page if starting that fails, and the activity
        // closes either way.
        if (!MiDrive.getInstanceFrom(this).isSupported("self-renewal")) {
            //跳转到应用市场
            try {
                String str = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + str));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    String str = getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + str));
                    startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            finish();
            return;

        }
        downloadManager = new CloudDownloadTask(this, "ota" + File.separator + "app", 1);
        if (forceUpdate) {
            hideReturnButton();
        }
        bindViews();
        checkUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes the confirm dialog and cancels the progress dialog, and that
        // cancel stops the transfer through the dialog's cancel listener.
        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
            cancelConfirmDialog.dismiss();
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("forceUpdate", forceUpdate);
    }

    /**
     * The server info arrives already flagged as new, but the local comparison still decides. A
     * server version that is not newer than the installed one shows the no-update view.
     */
    public void handleOtaInfo(AppOtaInfo info) {
        this.otaInfo = info;
        if (VersionUtils.isNewerVersion(getCurrentVersion(), info.getVersion())) {
            showUpdate();
        } else {
            showNoUpdate();
        }
    }
}
