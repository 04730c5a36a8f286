/*
 * Receives the DownloadManager events for the photo at one index of a PhotoDownloader batch. On
 * success it updates progress, records the file through BaseApplication and starts the next index,
 * so photos download one after another. On error it offers retry together with jump or cancel. The
 * callback works directly on the downloader's package-visible fields.
 */
package com.mibetro.smartmirror.database;

import app.download.DownloadListener;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.smartmirror.R;

import java.io.File;

class DownloadCallback implements DownloadListener {
    final PhotoDownloader photoDownloader;
    final int index;

    DownloadCallback(PhotoDownloader photoDownloader, int index) {
        this.photoDownloader = photoDownloader;
        this.index = index;
    }

    @Override
    public void onSuccess(File outFile) {
        // In batch mode progress counts finished photos: with 5 photos and index 2 done, (2 + 1) *
        // 100 / 5 gives 60 percent.
        if (!photoDownloader.singlePhoto) {
            int percent = (index + 1) * 100 / photoDownloader.photos.size();
            photoDownloader.progressDialog.setPercentAndProgress(photoDownloader.getProgressText(), percent);
        }
        // The file is recorded only if it exists, is non-empty and its name yields a timestamp.
        // Otherwise it is skipped but the batch still moves on.
        if (outFile.exists()&&outFile.length()>0&&photoDownloader.parseTimestamp(outFile.getName())!=-1) {
            BaseApplication.from(photoDownloader.activity).onRecordDetail(outFile.getName(), outFile.getPath(),
                    (short) 1, outFile.length(), photoDownloader.parseTimestamp(outFile.getName()),
                    photoDownloader.activity.getChannel(), photoDownloader.activity.getModule(), photoDownloader.activity.getType(),
                    photoDownloader.activity.getDeviceID(), false, 0);
        }
        // Starting the next index here is what chains the batch. At the last index, download sees
        // the end of the list and finishes.
        photoDownloader.download(index + 1);
    }

    @Override
    public void onExists() {
    }

    @Override
    public void onProgress(long total, long current) {
        // For a single photo, progress comes from bytes instead: 512 of 2048 bytes gives 512 * 100
        // / 2048 = 25 percent.
        if (photoDownloader.singlePhoto) {
            int percent = (int) (current * 100 / total);
            photoDownloader.progressDialog.setPercentAndProgress(photoDownloader.getProgressText(), percent);
        }
    }

    @Override
    public void onError() {
        photoDownloader.listener.setLoading(false);
        String filename = photoDownloader.getCurrentName();
        // Keeps only the text between the last separator and the last dot, so "dir/PIC_a.jpg"
        // shows as "PIC_a".
        filename = filename.substring(filename.lastIndexOf(File.separator) + 1, filename.lastIndexOf("."));
        String title = filename + photoDownloader.activity.getString(R.string.download_fail);
        photoDownloader.confirmDialog = new MessageDialog(photoDownloader.activity);
        photoDownloader.confirmDialog.setMessageText(title);
        // On the last photo there is nothing to skip to, so the left button cancels. On earlier
        // photos it jumps to the next one.
        if (index + 1 >= photoDownloader.photos.size()) {
            photoDownloader.confirmDialog.setLeftButton(photoDownloader.activity.getString(R.string.cancel), new DownloadCancelListener(this));
        } else {
            photoDownloader.confirmDialog.setLeftButton(photoDownloader.activity.getString(R.string.jump), new JumpNextListener(this));
        }
        photoDownloader.confirmDialog.setRightButton(photoDownloader.activity.getString(R.string.retry), new RetryListener(this));
        photoDownloader.confirmDialog.setOnCancelListener(new DialogCancelListener(this));
        photoDownloader.confirmDialog.show();
    }

    @Override
    public void onVerifying() {
    }

    @Override
    public void onNoSpace() {
        // Running out of storage ends the whole batch at once, with no retry dialog, and reports
        // the problem in a snackbar.
        photoDownloader.listener.setLoading(false);
        photoDownloader.progressDialog.dismiss();
        photoDownloader.activity.showSnack(photoDownloader.activity.getString(R.string.download_storage_unavailable));
    }

    @Override
    public void onCancel() {
        photoDownloader.listener.setLoading(false);
    }
}
