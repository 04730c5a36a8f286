/*
 * Downloads a list of ElstPhoto images one after another behind a horizontal progress dialog.
 * startDownload builds the dialog and its cancel and close handlers, then calls downloadPhoto(0)
 * to start a chain. Each success records the file and calls downloadPhoto(index + 1) until the
 * index passes the end of the list, which dismisses the dialog and shows a success message. The
 * shared index field follows the photo in flight for getPhotoUrl and getProgressText, and the
 * cancelled flag halts the chain. Failures open a dialog offering retry, skip or stop, and
 * LoadingListener reports the busy state to the caller throughout.
 */
package com.mibetro.electricscooter.ui.helper;

import android.content.DialogInterface;
import android.view.View;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.model.ElstPhoto;
import com.mibetro.electricscooter.ui.activity.BaseDeviceActivity;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import app.download.DownloadListener;
import app.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class PhotoDownloader {

    private DownloadManager downloader;
    List<ElstPhoto> photos;
    HorizontalProgressDialog dialog;
    /**
     * Set when the user closes the progress dialog; while it is true, downloadPhoto returns at
     * once, and the resume paths of the confirm dialog clear it.
     */
    private boolean cancelled;
    /**
     * Index of the photo now downloading; the getters and the close handler read it.
     */
    private int index;
    private String userName;
    MessageDialog confirmDialog;
    /**
     * True for zero or one photo; it selects byte-level progress for a single photo and per-photo
     * progress for several.
     */
    boolean singlePhoto;
    LoadingListener callback;
    private SimpleDateFormat timeFormat;
    BaseDeviceActivity activity;

    public PhotoDownloader(BaseDeviceActivity activity, List<ElstPhoto> photos, LoadingListener callback) {
        this.activity = activity;
        this.photos = photos;
        this.callback = callback;
        // Needs a current user on the application; the name is later passed to each photo's
        // getImageUrl.
        this.userName = BaseApplication.from(activity).getCurrentUser().getUserName();
        downloader = new DownloadManager.Builder(activity).setNameGenerator(new FileNameGenerator() {
            @Override
            public String generate(String url) {
                // Example: a URL ending in /a/IMG_1.jpg?x=1 gives the name IMG_1.jpg; with no
                // query the whole tail after the last slash is kept, and with no slash the start
                // index is 0.
                int slashIdx = url.lastIndexOf("/") + 1;
                int questionIdx = url.lastIndexOf("?");
                if (questionIdx > 0) {
                    return url.substring(slashIdx, questionIdx);
                } else {
                    return url.substring(slashIdx);
                }
            }
        }).build();
        // Pattern for the date and time parts read from file names in parseTimeFromName.
        timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        if (photos.size() > 1) {
            singlePhoto = false;
        } else {
            singlePhoto = true;
        }
    }

    public String getPhotoName() {
        return photos.get(index).getName();
    }

    public String getPhotoUrl() {
        return photos.get(index).getImageUrl(userName);
    }

    public String getProgressText() {
        return "(" + (index + 1) + "/" + photos.size() + ")";
    }

    public void startDownload() {
        // An empty list shows no dialog and never touches the listener.
        if (photos.size() <= 0) return;
        cancelled = false;
        dialog = new HorizontalProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.downloading));
        dialog.setPercentAndProgress("", 0);
        // Cancelling only aborts the transfer of the current URL; it does not set cancelled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(getPhotoUrl());
            }
        });
        // Closing pauses the run. cancelled blocks further downloads and the current transfer is
        // dropped. A confirm dialog then either resumes from the same index (left button or back)
        // or cancels the progress dialog (right button).
        dialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                // Set before the transfer is cancelled, so a late success callback cannot start
                // the next photo.
                cancelled = true;
                callback.setLoading(false);
                downloader.cancel(getPhotoUrl());
                confirmDialog = new MessageDialog(activity);
                confirmDialog.setMessageText(activity.getString(R.string.download_cancel_confirm));
                confirmDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelled = false;
                        downloadPhoto(index);
                    }
                });
                confirmDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelled = false;
                        downloadPhoto(index);
                    }
                });
                confirmDialog.show();
            }
        });
        dialog.show();
        // downloadPhoto(0) already sets loading to true when it starts a transfer, so the next
        // line repeats that.
        downloadPhoto(0);
        callback.setLoading(true);
    }

    /**
     * Drives the sequence: each success calls it with the next index, and an index at or past the
     * list size ends the run.
     */
    public void downloadPhoto(final int index) {
        if (cancelled) return;
        if (index >= photos.size()) {
            callback.setLoading(false);
            dialog.dismiss();
            // Shown whenever the index runs past the end, even if earlier photos were skipped
            // after errors.
            ScooterUtils.showDownloadSuccess(activity, activity.getPluginName(), (short) 1);
            return;
        }
        callback.setLoading(true);
        // The shared index is updated before the download so getPhotoUrl and getProgressText refer
        // to this photo.
        this.index = index;
        // Each call makes a listener bound to its own index, so its callbacks move on from their
        // own photo, not from the shared field.
        downloader.download(getPhotoUrl(), null, new PhotoDownloadListener(this, index), true);
    }

    /**
     * Returns -1 unless the name without its extension splits on '_' into exactly three parts; the
     * last two are joined and read as yyyyMMddHHmmss. For example, a name shaped
     * prefix_yyyyMMdd_HHmmss.jpg gives that local time in milliseconds.
     */
    private Long parseTimeFromName(String photoName){
       long time = -1;
        String[]  _list = null;
        if(photoName != null){
            // A name with no dot, or one that starts with a dot, leaves _list null and so returns
            // -1.
            int index = photoName.lastIndexOf(".");
            if(index > 0) {
                 _list = photoName.substring(0, index).split("_");
             }
             if(_list != null && _list.length ==3){
                 try {
                     // A parse failure is printed and the result stays -1.
                     time = timeFormat.parse(_list[_list.length - 2] + _list[_list.length - 1]).getTime();
                 } catch (ParseException e) {
                     e.printStackTrace();
                 }
             }
        }
        return time;
    }


    /**
     * Callbacks for one photo's transfer; index is fixed when the listener is made, so retry, skip
     * and the next step all work from this photo's position.
     */
    class PhotoDownloadListener implements DownloadListener {
        final PhotoDownloader owner;
        final int index;

        PhotoDownloadListener(PhotoDownloader owner, int index) {
            this.owner = owner;
            this.index = index;
        }

        @Override
        public void onVerifying() {
        }

        @Override
        public void onProgress(long max, long progress) {
            if (owner.singlePhoto) {
                // For a single photo the bar follows bytes, e.g. 250 of 1000 gives 25.
                int percent = (int) (progress * 100 / max);
                owner.dialog.setPercentAndProgress(owner.getProgressText(), percent);
            }
        }

        @Override
        public void onExists() {
        }

        @Override
        public void onSuccess(File file) {
            if (!owner.singlePhoto) {
                // With several photos the bar moves once per finished photo, e.g. the 2nd of 4
                // gives (1 + 1) * 100 / 4 = 50.
                int percent =  ((index + 1) * 100 / owner.photos.size());
                owner.dialog.setPercentAndProgress(owner.getProgressText(), percent);
            }
            // 记录下载
            if(file.exists() && file.length() > 0 && owner.parseTimeFromName(file.getName()) != -1){
                   // Only non-empty files whose names carry a timestamp that parses are recorded,
                   // together with the parsed time and the activity's channel, module, type and
                   // device ID.
                   BaseApplication.from(owner.activity).onRecordDetail(file.getName(), file.getPath(),
                            (short) 1, file.length(),
                            owner.parseTimeFromName(file.getName()),
                            owner.activity.getChannel(), owner.activity.getModule(), owner.activity.getType(),owner.activity.getDeviceID(), false, 0);
            }
            // Moves the chain on to the next photo whether or not the file was recorded.
            owner.downloadPhoto(index + 1);
        }

        @Override
        public void onError() {
            owner.callback.setLoading(false);
            String photoName = owner.getPhotoName();
            // Example: a name dir/IMG_1.jpg gives IMG_1 followed by the failure text.
            String message = photoName.substring(photoName.lastIndexOf(File.separator) + 1, photoName.lastIndexOf("."))
                    + owner.activity.getString(R.string.download_fail);
            owner.confirmDialog = new MessageDialog(owner.activity);
            owner.confirmDialog.setMessageText(message);
            // The last photo has nothing to skip to, so its left button just closes; for any other
            // photo it skips ahead.
            if (index + 1 >= owner.photos.size()) {
                owner.confirmDialog.setLeftButton(owner.activity.getString(R.string.cancel), new DismissClickListener(this));
            } else {
                owner.confirmDialog.setLeftButton(owner.activity.getString(R.string.jump), new JumpClickListener(this));
            }
            // Retry downloads this listener's own index again.
            owner.confirmDialog.setRightButton(owner.activity.getString(R.string.retry), new RetryClickListener(this));
            // Backing out of the error dialog ends the whole run, as the dismiss button does.
            owner.confirmDialog.setOnCancelListener(new DismissCancelListener(this));
            owner.confirmDialog.show();
        }

        @Override
        public void onCancel() {
            owner.callback.setLoading(false);
        }

        @Override
        public void onNoSpace() {
            // A lack of storage stops the run outright: the dialog is dismissed and no further
            // photo is tried.
            owner.callback.setLoading(false);
            owner.dialog.dismiss();
            owner.activity.showSnack(owner.activity.getString(R.string.download_storage_unavailable));
        }

        class DismissClickListener implements View.OnClickListener {
            final PhotoDownloadListener listener;

            DismissClickListener(PhotoDownloadListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                listener.owner.callback.setLoading(false);
                listener.owner.dialog.dismiss();
            }
        }

        class RetryClickListener implements View.OnClickListener {
            final PhotoDownloadListener listener;

            RetryClickListener(PhotoDownloadListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                listener.owner.downloadPhoto(listener.index);
            }
        }

        class JumpClickListener implements View.OnClickListener {
            final PhotoDownloadListener listener;

            JumpClickListener(PhotoDownloadListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                // Resets the bar before moving on; getProgressText still shows the failed photo's
                // position until downloadPhoto updates index.
                listener.owner.dialog.setPercentAndProgress(listener.owner.getProgressText(), 0);
                listener.owner.downloadPhoto(listener.index + 1);
            }
        }

        class DismissCancelListener implements DialogInterface.OnCancelListener {
            final PhotoDownloadListener listener;

            DismissCancelListener(PhotoDownloadListener listener) {
                this.listener = listener;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                listener.owner.callback.setLoading(false);
                listener.owner.dialog.dismiss();
            }
        }

    }

    /**
     * Lets the host show or hide its busy state: true when a transfer starts, false on completion,
     * error, cancel, close or lack of space.
     */
    public interface LoadingListener {
        void setLoading(boolean isLoading);
    }
}
