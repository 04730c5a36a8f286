/*
 * Per-file download listener that drives a MediaFileBatchHandler through its file list. Each
 * instance is bound to one index. On success it processes the file and calls downloadAt(index +
 * 1). On error it opens a dialog that can retry the same index, skip to the next one, or cancel
 * when this is the last file. It reads and writes the handler's package-private state (dialogs,
 * list, mode, loading listener) directly, so changes to those fields affect both classes.
 */
package com.mibetro.dashcam.ui.download;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.download.DownloadListener;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.base.util.RxUtils;
import io.reactivex.internal.functions.Functions;

import java.io.File;

class DownloadCallback implements DownloadListener {

    final MediaFileBatchHandler owner;
    /**
     * Position of this callback's file in owner.fileList; retry and skip are computed from it, not
     * from owner.currentIndex.
     */
    final int index;

    DownloadCallback(MediaFileBatchHandler owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onError() {
        owner.loadingListener.setLoading(false);

        if (owner.activity.isDestroyed() || owner.activity.isFinishing()) {
            // When the screen is going away no dialog is shown, so the batch stops here with
            // loading already cleared.
            return;
        }
        // The message is the part of the file name after its last separator, followed by the
        // failure text.
        String file = owner.getCurrentFileName().substring(owner.getCurrentFileName().lastIndexOf(File.separator) + 1) +
                owner.activity.getString(R.string.download_fail);
        owner.errorDialog = new MessageDialog(owner.activity);
        owner.errorDialog.setMessageText(file);
        // On the last file there is nothing to skip to, so the left button cancels instead of
        // jumping ahead.
        if (index + 1 >= owner.fileList.size()) {
            owner.errorDialog.setLeftButton(owner.activity.getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.loadingListener.setLoading(false);
                    owner.progressDialog.dismiss();
                }
            });
        } else {
            owner.errorDialog.setLeftButton(owner.activity.getString(R.string.jump), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.progressDialog.setProgress(0);
                    owner.downloadAt(index + 1);
                }
            });
        }
        owner.errorDialog.setRightButton(owner.activity.getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.downloadAt(index);
            }
        });

        owner.errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                owner.loadingListener.setLoading(false);
                owner.progressDialog.dismiss();
            }
        });
        owner.errorDialog.show();

    }

    @Override
    public void onCancel() {
        owner.loadingListener.setLoading(false);
    }

    @Override
    public void onVerifying() {

    }

    @Override
    public void onProgress(long all, long current) {
        // Only mode 0 shows byte-level progress; in mode 1 the bar moves once per finished file,
        // in onSuccess.
        if (owner.mode == 0) {
            // Computed in long before the cast, e.g. 30 of 120 bytes gives 25.
            int progress = (int) (100 * current / all);
            owner.progressDialog.setProgress(progress);
            if (owner.fileList.size() == 1) {
                owner.progressDialog.setMessage(owner.activity.getString(R.string.dc_downloading) + progress + "%");
            } else {
                owner.progressDialog.setMessage(owner.activity.getString(R.string.dc_downloading) + owner.getProgressText());
            }
        }
    }

    @Override
    public void onExists() {

    }

    @SuppressLint("CheckResult")
    private void processDownloadedFile(final File file) {
        // Reads owner.currentIndex, which downloadAt set to this callback's index before starting
        // the download.
        final MediaFileItem deviceFile = owner.fileList.get(owner.currentIndex);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(owner.activity);
        Intent downloadIntent = new Intent("action.download.devcie.file");
        downloadIntent.putExtra("file", JSON.toJSONString(deviceFile));
        localBroadcastManager.sendBroadcast(downloadIntent);

        // A missing or empty file is still broadcast but gets no saved record; the batch moves on
        // either way.
        if (file.exists() && file.length() > 0) {
            if (owner.mode == 0) {
                // Mode 0 first converts the file, passing whether the item has the RS flag, then
                // saves the record with the converted local path; errors are ignored.
                DashCamUtils.convertRsFile(file, deviceFile.getHasRS() != null && deviceFile.getHasRS(), DashCamUtils.isPrimaryGroup(owner.activity.getPlatformName()))
                        .flatMap(localPath -> DashCamUtils.saveFileRecord(file, owner.mode, deviceFile.getFileTime(),
                                owner.activity.getChannel(), owner.activity.getModule(), owner.activity.getType(),
                                owner.activity.getDeviceID(), localPath, true))
                        .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer);
            } else {
                DashCamUtils.saveFileRecord(file, owner.mode, deviceFile.getFileTime(),
                        owner.activity.getChannel(), owner.activity.getModule(), owner.activity.getType(),
                        owner.activity.getDeviceID(), null, true)
                        .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer);
            }
        }
        owner.downloadAt(index + 1);
    }

    @Override
    public void onNoSpace() {
        owner.loadingListener.setLoading(false);
        owner.progressDialog.dismiss();
        ToastHelper.getInstance().showMessage(owner.activity, owner.activity.getString(R.string.download_storage_unavailable));
    }

    @Override
    public void onSuccess(File downloadedFile) {
        if (owner.mode == 1) {
            // E.g. the second file of four (index 1) sets 100 * 2 / 4 = 50.
            int progress = 100 * (index + 1) / owner.fileList.size();
            owner.progressDialog.setProgress(progress);
        }
        processDownloadedFile(downloadedFile);
    }
}
