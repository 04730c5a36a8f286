/*
 * Runs one data download for an activity. startDownload stores the status and callback and asks
 * for storage write permission, then opens a progress dialog and starts the transfer. The
 * DownloadManager listener shows percent and speed. On success it records the file in the download
 * table, notifies the callback, broadcasts the result and dismisses the dialog. The
 * package-private fields are shared with the close and confirmation listeners, which cancel or
 * restart the same URL.
 */
package com.mibetro.dashcam.download;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.ui.activity.ElectronicDogDataActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.FileUtil;

import java.io.File;

public class EdogDownloadController {

    ElectronicDogDataActivity activity;
    private View rootView;
    MessageDialog cancelDialog;
    com.mibetro.midrive.base.ui.view.HorizontalProgressDialog progressDialog;
    DownloadManager downloader;
    private DownloadCallback callback;
    /**
     * These hold the bytes and time of the last speed sample. A lastBytes of -1 means no sample
     * has been taken since downloadFile began.
     */
    private long lastBytes;
    private long lastTime;

    /**
     * startDownload sets this and downloadFile's success handler reads it, so startDownload must
     * run before downloadFile.
     */
    private EdogStatus status;

    public EdogDownloadController(ElectronicDogDataActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        initDownloader();
    }

    public void startDownload(EdogStatus status, DownloadCallback callback) {
        this.status = status;
        this.callback = callback;
        // The dialog and the transfer start only from this callback, so nothing happens until the
        // activity's permission flow invokes it.
        activity.runWithPermissions(() -> showProgressDialog(status), null,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void showProgressDialog(EdogStatus status) {
        progressDialog = new com.mibetro.midrive.base.ui.view.HorizontalProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.dc_downloading));
        progressDialog.setPercentAndProgress("0%", 0);
        // Cancelling the progress dialog, including through ConfirmCancelClickListener, stops the
        // transfer for this URL.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(status.getDownloadUrl());
            }
        });
        progressDialog.setOnCloseListener(new DownloadCloseListener(this, status));
        progressDialog.show();

        downloadFile(status.getDownloadUrl());
    }

    void downloadFile(String url) {
        // Resetting the baseline means the first progress event of a restarted transfer is only
        // recorded, not measured against the earlier one.
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onSuccess(File file) {
                // This builds a fresh record from the requested status's fields, marks it with
                // download state 1 and the local file path, and saves it under type 0, the
                // download table.
                EdogStatus status = new EdogStatus();
                status.setAdcode(EdogDownloadController.this.status.getAdcode());
                status.setDownloadUrl(EdogDownloadController.this.status.getDownloadUrl());
                status.setSize(EdogDownloadController.this.status.getSize());
                status.setVersion(EdogDownloadController.this.status.getVersion());
                status.setDownloadState(1);
                status.setMd5(EdogDownloadController.this.status.getMd5());
                status.setFilePath(file.getPath());
                EdogStatusRepository.getInstance(activity).saveStatus(status, 0);
                if (callback != null) {
                    callback.onSuccess();
                }
                broadcastDownloadResult(status);
                progressDialog.setPercentAndProgress("", 100);
                progressDialog.dismiss();
                rootView.setKeepScreenOn(false);
                activity.showSnack(activity.getString(com.mibetro.midrive.base.R.string.download_success));
            }

            @Override
            public void onExists() {

            }

            @Override
            public void onNoSpace() {
                progressDialog.dismiss();
                rootView.setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                rootView.setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_fail));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onVerifying() {

            }

            @Override
            public void onProgress(long total, long downloaded) {
                // Percent uses truncating integer division: 1,234,567 of 5,000,000 bytes gives
                // 123,456,700 / 5,000,000 = 24.
                int percent = (int) (downloaded * 100 / total);
                long bps = 0;
                if (lastBytes < 0) {
                    lastBytes = downloaded;
                    lastTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastTime > 300) {
                    long duration = System.currentTimeMillis() - lastTime;
                    long size = downloaded - lastBytes;
                    // A drop in the byte count counts as no progress, not as a negative speed.
                    if (size < 0) {
                        size = 0;
                    }
                    // Bytes per second come from the interval: 600,000 bytes over 400 ms gives
                    // 600,000 * 1000 / 400 = 1,500,000.
                    bps = size * 1000 / duration;
                    lastBytes = downloaded;
                    lastTime = System.currentTimeMillis();
                }
                // When no speed was measured, only setProgress is called, so that event passes no
                // speed text.
                if (bps > 0) {
                    progressDialog.setPercentAndProgress(
                            FileUtil.formatFileSize(bps, "B", 1) + "/s", percent);
                } else {
                    progressDialog.setProgress(percent);
                }
            }
        }, true);
    }

    private void initDownloader() {
        downloader = new DownloadManager.Builder(activity).
                setDirectory(new File(FileUtil.getSubDir(DashCamUtils.getProvincePath())))
                .setNameGenerator(new SignatureGenerator()).build();
    }

    private void broadcastDownloadResult(EdogStatus status) {
        // The intent is sent with LocalBroadcastManager, so only receivers registered in this app
        // process for this action get the saved status under the key below.
        Intent intent = new Intent("EdogDataDownLoadManagerFragment");
        Bundle bundle = new Bundle();
        bundle.putSerializable("EdogDataDownLoadManagerFragment_key_data", status);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * This callback is passed to startDownload. onSuccess runs after the saved record is written
     * and before the broadcast.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onCancel2();
    }

}
