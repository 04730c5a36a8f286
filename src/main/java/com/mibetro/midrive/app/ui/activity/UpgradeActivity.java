/*
 * Runs the in-app update screen. Without the self-renewal feature, onCreate opens the store
 * listing (a market: URI, then the Play web page) and finishes. Otherwise it builds a
 * FileDownloader under ota/app and sends an AppOtaRequest whose OtaInfoCallback holds this
 * activity and the start time. onOtaInfoReceived stores the result and shows either the release
 * details or the no-newer-version panel. updateActionButton then offers install when the
 * downloaded file exists and download otherwise. startDownload shows a ProgressDialog and passes
 * it to the downloader.
 */
package com.mibetro.midrive.app.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.api.ota.AppOtaRequest;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.adapter.OtaRemarkAdapter;
import com.mibetro.midrive.base.callback.ResultCallback;
import com.mibetro.midrive.base.ui.download.FileDownloader;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.FileSizeUtils;
import com.mibetro.midrive.base.utils.VersionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpgradeActivity extends BaseActivity {
    static final String TAG = "UpgradeActivity";
    ProgressDialog downloadDialog;
    ConfirmDialog updateDialog;
    /**
     * Null until onOtaInfoReceived runs. showVersionInfo, updateActionButton and startDownload all
     * dereference it, so they must only run after a result has been stored.
     */
    AppOtaInfo otaInfo;

    private View newerView;
    private TextView newerVersionText;
    private View infoView;
    private TextView versionText;
    private TextView versionDateText;
    private TextView versionSizeText;
    private RecyclerView remarkList;
    private TextView actionButton;
    private SimpleDateFormat dateFormat;
    /**
     * Restored from saved state when the activity is recreated, otherwise read from the
     * forceUpdate intent extra, and saved again in onSaveInstanceState. When true, Back ends the
     * process.
     */
    private boolean forceUpdate;
    /**
     * Created only on the self-renewal path in onCreate, with the ota/app subpath and 1 as its
     * third argument.
     */
    FileDownloader downloader;

    /**
     * Returns the version before the first + (escaped, because split takes a regex), or an empty
     * string if the lookup fails.
     */
    private String getAppVersionName() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName.split("\\+")[0];
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The button starts with ActionButtonClickListener. updateActionButton replaces that listener
     * once OTA info is available.
     */
    private void initViews() {
        newerView = findViewById(R.id.newer);
        newerVersionText = (TextView) findViewById(R.id.newer_version);
        infoView = findViewById(R.id.info);
        versionText = (TextView) findViewById(R.id.version);
        versionDateText = (TextView) findViewById(R.id.version_date);
        versionSizeText = (TextView) findViewById(R.id.version_size);
        remarkList = (RecyclerView) findViewById(R.id.remark);
        actionButton = (TextView) findViewById(R.id.btn);
        actionButton.setOnClickListener(new ActionButtonClickListener(this));

        remarkList.setLayoutManager(new LinearLayoutManager(this));
        remarkList.setItemAnimator(new DefaultItemAnimator());
        remarkList.setHasFixedSize(true);

    }

    /**
     * The dialog opens with empty text at 0. Both a dialog cancel and its cancel button go to
     * listener classes. The file URL and expected MD5 from otaInfo go to the downloader together
     * with the dialog, and completion is reported to downloadCallback.
     */
    final void startDownload() {
        downloadDialog = new ProgressDialog(UpgradeActivity.this);
        downloadDialog.setTitleText(getString(R.string.downloading));
        downloadDialog.updateProgress("", 0);
        downloadDialog.setOnCancelListener(new DownloadDialogCancelListener(this));
        downloadDialog.setOnCancelClickListener(new DownloadCancelListener(this));
        downloadDialog.show();

        downloader.download(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadDialog, downloadCallback);
    }

    /**
     * As a field initializer, this runs at construction, before onCreate, so the callback already
     * exists whenever startDownload runs.
     */
    ResultCallback<Boolean> downloadCallback = new OtaDownloadCallback(this);

    public void checkOtaInfo() {
        showLoading();
        // The request start time is passed to OtaInfoCallback together with the activity.
        final long current = System.currentTimeMillis();
        AppOtaRequest request = new AppOtaRequest(UpgradeActivity.this, new OtaInfoCallback(UpgradeActivity.this, current));
        request.send();
    }

    /**
     * Uses BaseActivity's setProgressValue, not the download dialog.
     */
    public void resetProgress() {
        setProgressValue(0);
    }

    /**
     * Despite the name, this runs when the server version is not newer. It fills the panel with
     * the installed version and hides the details, notes and action button.
     */
    public void showUpgradeAvailable() {
        newerView.setVisibility(View.VISIBLE);
        newerVersionText.setText(getString(R.string.version_new,  getAppVersionName()));
        infoView.setVisibility(View.GONE);
        remarkList.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    public void showVersionInfo() {
        newerView.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
        remarkList.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);

        // The release date falls back to the current time when releaseTime is null. The size text
        // is left unchanged when fileSize is null, and is otherwise formatted from bytes with unit
        // B and 0 as the last argument.
        versionText.setText(getString(R.string.version_new, otaInfo.getVersion()));
        if (otaInfo.getReleaseTime() != null) {
            versionDateText.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            versionDateText.setText(dateFormat.format(new Date()));
        }
        if (otaInfo.getFileSize() != null) {
            versionSizeText.setText(FileSizeUtils.format(otaInfo.getFileSize(), "B", 0));
        }

        remarkList.setAdapter(new OtaRemarkAdapter(this, otaInfo));

        updateActionButton();
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity. With forceUpdate, the whole process is then
        // killed, so leaving this screen also ends the app.
        super.onBackPressed();

        if (forceUpdate) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_ota);
        setTitle(R.string.app_upgrade);
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));

        if (savedInstanceState != null) {
            forceUpdate = savedInstanceState.getBoolean("forceUpdate", false);
        } else {
            forceUpdate = getIntent().getBooleanExtra("forceUpdate", false);
        }
        // When nothing handles the market: URI, startActivity throws, so the Play web URL is tried
        // next. finish and return skip creating the downloader and views on this path.
        if (!MiDrive.getInstance(this).isFeatureSupported("self-renewal")) {
            try {
                String mAppPackName = getPackageName();
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + mAppPackName));
                startActivity(marketIntent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    String mAppPackName = getPackageName();
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mAppPackName));
                    startActivity(marketIntent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            finish();
            return;
        }
        downloader = new FileDownloader(this, "ota" + File.separator + "app", 1);

        initViews();
        checkOtaInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The update dialog is dismissed, while the download dialog is cancelled, which is the
        // path its cancel listener is registered for.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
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
     * getFile maps the file URL to its local file. If that file exists, the button installs it via
     * ACTION_VIEW with the package-archive MIME type, and a delete icon goes into the title bar.
     * Otherwise the title button is hidden and the button starts a download. Each call replaces
     * the button listener, so the state it shows matches the disk at the time of the call.
     */
    public void updateActionButton() {
        // 判断是否下完了
        final File file = downloader.getFile(otaInfo.getFileUrl());
        if (file != null && file.exists()) {
            actionButton.setText(R.string.install_now);
            showTitleRightButton(R.drawable.ic_home_delete, new DeleteFileClickListener(this, file));
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(
                            Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            });
        } else {
            actionButton.setText(R.string.downloada_now);
            hideTitleRightButton();
            actionButton.setOnClickListener(new DownloadNowClickListener(this));
        }
    }

    /**
     * Compares the installed version, with its + suffix removed, against info.getVersion(). A
     * newer server version shows the details and action button; anything else shows the
     * no-newer-version panel.
     */
    public void onOtaInfoReceived(AppOtaInfo info) {
        otaInfo = info;

        if (VersionUtils.isNewerVersion(getAppVersionName(), info.getVersion())) {
            showVersionInfo();
        } else {
            showUpgradeAvailable();
        }
    }
}
