/*
 * Downloads one media file from the dash cam behind a progress dialog, once storage write
 * permission is granted. startDownloadWithPermission builds the DownloadManager, shows the dialog
 * and calls startDownload, whose listener updates percent and speed. On success it converts the
 * file and saves a record in the background, then shows a success dialog. The activity, downloader
 * and dialogs are package-visible so CancelPromptListener and RetryCancelListener can cancel,
 * prompt and restart. startDownload relies on initDownloader having run first, because it uses the
 * downloader field.
 */
package com.mibetro.dashcam.download;

import android.Manifest;
import android.view.View;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.RxUtils;

import io.reactivex.internal.functions.Functions;

import java.io.File;

public class MediaDownloader {

    /**
     * Package-visible so the cancel listeners in this package can reach the activity, downloader
     * and dialogs directly.
     */
    BaseDeviceActivity activity;
    private MediaFileItem mediaFile;
    private View keepScreenView;

    private String fileName;
    DownloadManager downloader;
    HorizontalProgressDialog progressDialog;
    MessageDialog cancelDialog;
    /**
     * Last speed sample, with the time in ms and the bytes written; lastBytes of -1 means no
     * sample has been taken yet.
     */
    private long lastSpeedTime;
    private long lastBytes;

    public MediaDownloader(BaseDeviceActivity activity, MediaFileItem mediaFile, String fileName, View keepScreenView) {
        this.activity = activity;
        this.mediaFile = mediaFile;
        this.fileName = fileName;
        this.keepScreenView = keepScreenView;
    }

    /**
     * Uses the file's own time when present and otherwise the current time in ms; the result is
     * the time given to the saved record.
     */
    private Long getFileTimeOrNow() {
        if (null != mediaFile.getFileTime()) {
            return mediaFile.getFileTime();
        }

        return System.currentTimeMillis();
    }


    private void initDownloader() {
        this.downloader = new DownloadManager.Builder(activity).setNameGenerator(new SignatureGenerator()).build();
    }

    /**
     * The downloader is built only inside the grant callback, so nothing is created or shown until
     * permission is granted.
     */
    public void startDownloadWithPermission() {
        activity.requestPermissions(() -> {
            initDownloader();
            showDownloadDialog(fileName);
        }, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Each dialog is closed only if it exists and is showing, so this is harmless before any
     * download has started.
     */
    public void dismissDialogs() {
        if (null != cancelDialog && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    private void showDownloadDialog(String fileName) {
        progressDialog = new HorizontalProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.dc_downloading));
        progressDialog.setPercentAndProgress("0%", 0);

        // Cancelling the progress dialog stops the download with no prompt, while its close button
        // goes to CancelPromptListener, which asks first.
        progressDialog.setOnCancelListener(dialog -> {
            downloader.cancel(fileName);
        });

        progressDialog.setOnCloseListener(new CancelPromptListener(this, fileName));
        progressDialog.show();
        startDownload(fileName);

    }

    /**
     * Resets the speed sample on every start, including restarts from RetryCancelListener, so
     * speed is never measured against bytes from an earlier attempt.
     */
    final void startDownload(String fileName) {
        lastBytes = -1;
        lastSpeedTime = System.currentTimeMillis();
        downloader.download(fileName, null, new DownloadListener() {

            @Override
            public void onNoSpace() {
                progressDialog.dismiss();
                keepScreenView.setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onSuccess(File file) {
                finishDownload(file);
            }

            private void finishDownload(File file) {
                progressDialog.setPercentAndProgress("", 100);

                progressDialog.dismiss();
                keepScreenView.setKeepScreenOn(false);

                // Conversion and record saving run only for a non-empty file; errors from that
                // chain are ignored.
                if (file.exists() && file.length() > 0) {
                    DashCamUtils.convertRsFile(file,
                            mediaFile.getHasRS() != null && mediaFile.getHasRS(),
                            DashCamUtils.isPrimaryGroup(activity.getPlatformName()))
                            .flatMap(outFile -> DashCamUtils.saveFileRecord(file, (short) 0, getFileTimeOrNow(), activity.getChannel(), activity.getModule(),
                                    activity.getType(), activity.getDeviceID(), outFile, true))
                            .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer);

                    // The success dialog waits 500 ms and is skipped if the activity has been
                    // destroyed or is finishing by then.
                    keepScreenView.postDelayed(() -> {
                        if (null != activity && !activity.isDestroyed() && !activity.isFinishing()) {
                            DashCamUtils.showDownloadSuccessDialog(activity, (short) 0);
                        }
                    }, 500);
                }
            }

            @Override
            public void onVerifying() {
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                keepScreenView.setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_fail));
            }

            @Override
            public void onProgress(long totalSize, long bytesWritten) {
                // Integer division truncates the percent: 1,500 of 4,000 bytes gives 150000 / 4000
                // = 37.
                int p = (int) (bytesWritten * 100 / totalSize);
                // speed in bytes per second, sampled at most every 300 ms
                long speed = 0;
                // The first callback only records a baseline, so no speed is shown yet. After more
                // than 300 ms, speed = 1000 * bytes / ms, so 600,000 bytes in 400 ms gives
                // 1,500,000 B/s.
                if (lastBytes < 0) {
                    lastBytes = bytesWritten;
                    lastSpeedTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastSpeedTime > 300) {
                    long duration = System.currentTimeMillis() - lastSpeedTime;
                    long size = bytesWritten - lastBytes;
                    // A negative byte difference is clamped to zero, so the computed speed is
                    // never negative.
                    if (size < 0) {
                        size = 0;
                    }
                    speed = 1000 * size / duration;

                    lastBytes = bytesWritten;
                    lastSpeedTime = System.currentTimeMillis();
                }
                // Without a new speed sample, only the progress value is set and the text label is
                // left as it was.
                if (speed > 0) {
                    progressDialog.setPercentAndProgress(FileUtil.formatFileSize(speed, "B", 1) + "/s", p);
                } else {
                    progressDialog.setProgress(p);
                }
            }

            @Override
            public void onExists() {

            }

            @Override
            public void onCancel() {
            }

        }, true);
    }

}
