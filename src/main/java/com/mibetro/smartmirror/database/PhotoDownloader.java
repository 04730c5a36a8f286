/*
 * Downloads a list of device photos one at a time through a DownloadManager, showing a progress
 * dialog and reporting busy state to a LoadingListener. startDownload builds the dialog and calls
 * download(0). Each DownloadCallback then calls download(index + 1) on success, which stores
 * currentIndex and starts the next URL. Closing the progress dialog sets cancelled and asks for
 * confirmation. The package-visible fields are shared with DownloadCallback and its button
 * listeners.
 */
package com.mibetro.smartmirror.database;

import android.content.DialogInterface;
import android.view.View;

import app.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.model.CardvrPhoto;
import com.mibetro.smartmirror.ui.activity.gallery.BaseDeviceActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class PhotoDownloader {

    /**
     * Index of the photo in flight. getCurrentName, getCurrentUrl and getProgressText all read it,
     * and download sets it before each request.
     */
    private int currentIndex;

    BaseDeviceActivity activity;
    private DownloadManager downloader;
    HorizontalProgressDialog progressDialog;
    MessageDialog confirmDialog;
    List<CardvrPhoto> photos;
    /**
     * While true, download returns at once, so callbacks still arriving from the interrupted
     * request do not start further photos.
     */
    private boolean cancelled;
    private SimpleDateFormat dateFormat;
    private String userName;
    LoadingListener listener;
    public PhotoDownloader(BaseDeviceActivity activity, List<CardvrPhoto> photos, LoadingListener listener) {
        this.activity = activity;
        this.photos = photos;
        this.listener = listener;
        userName = BaseApplication.from(activity).getCurrentUser().getUserName();
        this.downloader = new DownloadManager.Builder(activity).setNameGenerator(new FileNameGenerator() {
            @Override
            public String generate(String url) {
                // file name is the part after the last slash, without the query string
                int startIndex = url.lastIndexOf("/") + 1;
                // The query part is cut only when a '?' is found, so a URL ending in
                // /PIC_a.jpg?t=1 gives PIC_a.jpg, and one without '?' keeps everything after the
                // last slash.
                int endIndex = url.lastIndexOf("?");
                if (endIndex > 0) {
                    return url.substring(startIndex, endIndex);
                } else {
                    return url.substring(startIndex);
                }
            }
        }).build();
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // With a single photo, progress is shown from bytes received. With several, it is shown
        // per finished photo; DownloadCallback picks between the two from this flag.
        if (photos.size() > 1) {
            singlePhoto = false;
        } else {
            singlePhoto = true;
        }
    }

    public String getCurrentName() {
        return photos.get(currentIndex).getName();
    }

    public String getCurrentUrl() {
        return photos.get(currentIndex).getImageUrl(userName);
    }

    public String getProgressText() {
        return "(" + (currentIndex + 1) + "/" + photos.size() + ")";
    }

    public void startDownload() {
        // An empty list returns before any dialog is created, so no listener is told about
        // loading.
        if (photos.size() <= 0) {
            return;
        }
        cancelled = false;
        progressDialog = new HorizontalProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.downloading));
        progressDialog.setPercentAndProgress("", 0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog stops the request for the photo currently in
                // flight.
                downloader.cancel(getCurrentUrl());
            }
        });
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                // Cancelled is set before the request is stopped, so the stopped request's
                // callbacks cannot start the next photo while the user decides.
                cancelled = true;
                listener.setLoading(false);
                downloader.cancel(getCurrentUrl());
                confirmDialog = new MessageDialog(activity);
                confirmDialog.setMessageText(activity.getString(R.string.download_cancel_confirm));
                confirmDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelled = false;
                        // Declining the cancel, or dismissing the prompt, clears the flag and
                        // restarts the interrupted photo from its own index.
                        download(currentIndex);
                    }
                });
                confirmDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming cancels the progress dialog, which fires the cancel listener
                        // registered above.
                        progressDialog.cancel();
                    }
                });
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelled = false;
                        download(currentIndex);
                    }
                });
                confirmDialog.show();
            }
        });
        progressDialog.show();
        download(0);
        listener.setLoading(true);
    }

    boolean singlePhoto;

    public void download(final int index) {
        if (cancelled) {
            return;
        }
        // Reaching the end of the list finishes the batch: loading is cleared, the dialog closed
        // and a download notification shown.
        if (index >= photos.size()) {
            listener.setLoading(false);
            progressDialog.dismiss();
            MirrorHelper.showDownloadNotification(activity, activity.getPlugin(), (short) 1);
            return;
        }
        listener.setLoading(true);
        currentIndex = index;
        downloader.download(getCurrentUrl(), null, new DownloadCallback(this, index), true);
    }

    // file names have the form prefix_date_time.ext; returns -1 if the time cannot be read
    Long parseTimestamp(String name) {
        // The result is -1 unless the name splits on "_" into exactly three parts and the last
        // two, joined, parse with the yyyyMMddHHmmss pattern into epoch milliseconds.
        long timestamp = -1;
        if (name != null) {
            String[] ss = name.substring(0, name.lastIndexOf(".")).split("_");
            if (ss.length == 3) {
                try {
                    timestamp = dateFormat.parse(ss[ss.length - 2] + ss[ss.length - 1]).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return timestamp;
    }

    /**
     * Told true while a photo is downloading and false when the batch ends, fails, runs out of
     * space or is cancelled.
     */
    public interface LoadingListener {
        void setLoading(boolean loading);
    }
}
