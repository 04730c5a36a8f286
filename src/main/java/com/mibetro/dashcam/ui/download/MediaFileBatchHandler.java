/*
 * Works through a list of device media files one item at a time, behind a progress dialog.
 * Deletion starts when a non-null FileActionListener is set on a non-empty list. deleteAt hands
 * each item to onItemStarted and waits for resultCallback, which either moves on or opens a
 * retry/skip dialog. Downloading starts with startDownload: downloadAt queues one file on the
 * DownloadManager with a DownloadCallback, which calls back into downloadAt. Both flows share
 * currentIndex, the dialogs and the cancelled flag; cancel() sets that flag, and each flow stops
 * at its next step.
 */
package com.mibetro.dashcam.ui.download;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备录像列表批量文件处理器
 */

public class MediaFileBatchHandler {

    /**
     * DownloadCallback reads and writes the package-private fields here directly.
     */
    List<MediaFileItem> fileList = new ArrayList<>();
    BaseDeviceActivity activity;
    private DownloadManager downloader;
    /**
     * Index of the item in progress; getCurrentFileName, getCurrentDownloadUrl and resultCallback
     * all resolve against it.
     */
    int currentIndex;
    LoadingDialog progressDialog;
    MessageDialog errorDialog;
    LoadingListener loadingListener;
    private FileActionListener listener;
    private Handler handler;
    private boolean cancelled;
    /**
     * Selects the download behavior: 0 gives byte-level progress and converts files before saving,
     * 1 moves the progress bar once per finished file.
     */
    short mode;

    public MediaFileBatchHandler(BaseDeviceActivity dev, LoadingListener loadingListener) {
        activity = dev;
        this.loadingListener = loadingListener;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setMode(int mode) {
        this.mode = (short) mode;
    }

    public String getProgressText() {
        return (currentIndex + 1) + "/" + fileList.size();
    }

    public String getCurrentFileName() {
        return fileList.get(currentIndex).getFileName();
    }

    public void setFileList(List<MediaFileItem> files) {
        // Keeps the caller's list itself, so later changes to it are seen by the batch.
        fileList = files;
    }

    public void setListener(FileActionListener listener) {
        // Setting the listener is what starts the delete pass, at index 0.
        if (listener == null) {
            return;
        }
        this.listener = listener;

        if (fileList.size() <= 0) {
            return;
        }
        cancelled = false;
        progressDialog = new LoadingDialog(activity);
        progressDialog.setMessage(
                activity.getString(R.string.dc_browser_deleteing));
        progressDialog.show();
        deleteAt(0);
    }

    public void deleteAt(int index) {
        if (cancelled) {
            return;
        }
        // Past the end, the dialog closes with the success message, even if some items were
        // skipped.
        if (index >= fileList.size()) {
            progressDialog.dismiss();
            ToastHelper.getInstance().showMessage(activity, activity.getString(R.string.delete_success));
            return;
        }
        currentIndex = index;
        // The removal is handed off; its result must come back through resultCallback for the pass
        // to continue.
        listener.onItemStarted(fileList.get(currentIndex));
    }

    public static interface LoadingListener {
        void setLoading(boolean loading);
    }

    public void startDownload() {
        if (downloader == null) {
            // Built once and reused. The name generator ignores the URL and names the local file
            // after the current item, keeping the slash, e.g. "dir/a.mp4" gives "/a.mp4".
            downloader = new DownloadManager.Builder(activity).setNameGenerator(new FileNameGenerator() {
                @Override
                public String generate(String remoteUrl) {
                    int lastIdx = getCurrentFileName().lastIndexOf("/");
                    return lastIdx >= 0 ? getCurrentFileName().substring(lastIdx) : getCurrentFileName();
                }
            }).build();
        }
        if (fileList.size() <= 0) {
            return;
        }
        cancelled = false;
        progressDialog = new LoadingDialog(activity, false);
        progressDialog.setMessage(
                activity.getString(R.string.dc_downloading));
        // Cancelling the dialog stops only the transfer of the current URL.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(getCurrentDownloadUrl());
            }
        });
        progressDialog.show();

        downloadAt(0);

        loadingListener.setLoading(true);

    }

    public String getCurrentDownloadUrl() {
        return fileList.get(currentIndex).getDownloadUrl();
    }

    public void downloadAt(final int index) {
        if (cancelled) {
            return;
        }
        if (index >= fileList.size()) {
            // finish
            loadingListener.setLoading(false);
            progressDialog.showStatus(R.drawable.base_ic_success,
                    activity.getString(R.string.download_success));
            // The success status stays visible for 1000 ms. Then the dialog closes and, if the
            // activity is still alive, the success dialog for this mode opens.
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        DashCamUtils.showDownloadSuccessDialog(activity, mode);
                    }
                }
            }, 1000);
            return;
        }

        loadingListener.setLoading(true);

        // Must be set before download() because the name generator and the callbacks read
        // currentIndex.
        currentIndex = index;

        downloader.download(getCurrentDownloadUrl(), null, new DownloadCallback(this, index), true);
    }

    public ResponseListener<Boolean> getResultCallback() {
        return resultCallback;
    }

    public ResponseListener<Boolean> resultCallback = new ResponseListener<Boolean>() {
        @Override
        public void onResponse(Boolean response) {
            if (response) {
                finishCurrentItem(currentIndex);
            } else {
                showDeleteFailDialog(currentIndex);
            }
        }

        @Override
        public void onError(int code, String msg) {
            showDeleteFailDialog(currentIndex);
        }
    };

    private void showDeleteFailDialog(final int index) {
        if (cancelled) {
            // After cancel(), the progress dialog is closed unless an error dialog is still open.
            if (errorDialog == null || !errorDialog.isShowing()) {
                progressDialog.cancel();
            }
            return;
        }
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        errorDialog = new MessageDialog(activity);
        String file = getCurrentFileName().substring(getCurrentFileName().lastIndexOf(File.separator) + 1) +
                activity.getString(R.string.delete_fail);
        errorDialog.setMessageText(file);
        if (index + 1 >= fileList.size()) {
            errorDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                }
            });
        } else {
            errorDialog.setLeftButton(activity.getString(R.string.jump), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping moves the bar as if this item had finished, e.g. index 0 of 4 gives
                    // 25.
                    int progress = 100 * (index + 1) / fileList.size();
                    progressDialog.setProgress(progress);
                    deleteAt(index + 1);
                }
            });
        }
        errorDialog.setRightButton(activity.getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAt(index);
            }
        });

        errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    private void finishCurrentItem(final int index) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // Sent before the cancelled check, so a finished item is still reported after cancel().
        DashCamUtils.recordDeleteFileBroadcast(fileList.get(currentIndex), localBroadcastManager);
        if (cancelled) {
            if (errorDialog == null || !errorDialog.isShowing()) {
                progressDialog.cancel();
            }
            return;
        }
        // E.g. index 2 of 5 sets 100 * 3 / 5 = 60.
        int progress = 100 * (index + 1) / fileList.size();
        progressDialog.setProgress(progress);
        deleteAt(index + 1);
    }

    private void handleCheckResult() {
        cancelled = false;
        // If the device is not ready, the pass stays paused and no dialog is shown.
        if (!listener.isDeviceReady()) {
            return;
        }
        if (listener.isStorageReady()) {
            finishCurrentItem(currentIndex);
            return;
        }
        showDeleteFailDialog(currentIndex);
    }

    public void cancel() {
        cancelled = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        // The range check keeps getCurrentDownloadUrl from failing on an empty list or an index
        // past the end.
        if (downloader != null && currentIndex < fileList.size()) {
            downloader.cancel(getCurrentDownloadUrl());
        }
        loadingListener.setLoading(false);
    }
}
