/*
 * Downloads one file for an activity while updating a HorizontalProgressDialog and reporting the
 * outcome as true or false to a Consumer. downloadWithPermission shows the dialog, asks for
 * storage permission and checks the network, and on mobile data it asks the user before going on.
 * startDownload then builds a fresh DownloadManager and turns its listener callbacks into
 * progress, speed and result updates. A failure gets one automatic retry, counted in retryCount,
 * before handleDownloadError offers a manual retry. The screen is kept on from the start of a
 * download until it succeeds, is cancelled or gives up.
 */
package com.mibetro.midrive.base.ui.controls;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.NetworkUtils;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;

public class CloudDownloadTask {
    static final String TAG = "CloudDownloadTask";

    CustomActivity activity;
    private int downloadType;
    private String fileName;
    /**
     * Allows one automatic retry per run of failures. onProgress sets it back to 0, and onNoSpace
     * and onVerifying set it to 1 to block any retry.
     */
    int retryCount = 0;

    /**
     * directory is stored as fileName and later resolved with FileUtil.getSubDir. type becomes the
     * downloader's count limit.
     */
    public CloudDownloadTask(CustomActivity activity, String directory, int type) {
        this.activity = activity;
        fileName = directory;
        downloadType=type;
    }
    private DownloadManager downloader;

    /**
     * The progress dialog is shown before the permission request, so every branch that does not
     * start a download must dismiss it. These are: user cancel, no network and permission denied.
     */
    public void downloadWithPermission(final String url, final String eTag, final HorizontalProgressDialog dialog, final Consumer<Boolean> callback) {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        activity.requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                if (NetworkUtils.isNetworkAvailable()) {
                    // On mobile data the download waits for the user to choose. Continue records
                    // mobileConfirmed, and retries depend on that value.
                    if (NetworkUtils.isMobileConnected()) {
                        final MessageDialog messageDialog = new MessageDialog(activity);
                        messageDialog.setMessageText(activity.getString(R.string.download_4g_alert));
                        messageDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        messageDialog.setRightButton(activity.getString(R.string.comtinue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mobileConfirmed = true;
                                startDownload(url, eTag, dialog,callback);
                            }
                        });
                        // Cancelling the confirmation through back or an outside touch is treated
                        // like the cancel button and closes the progress dialog.
                        messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog1) {
                                dialog.dismiss();
                            }
                        });
                        messageDialog.show();
                    } else {
                        startDownload(url, eTag, dialog,callback);
                    }
                } else {
                    dialog.dismiss();
                    setKeepScreen(false);
                    activity.showSnack(activity.getString(R.string.net_error));
                }
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                // Permission was denied, so only the dialog is closed and the callback is not
                // called.
                dialog.dismiss();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * These hold the speed sample: bytes and time at the last measurement. startDownload resets
     * lastBytes to -1, so the first progress callback only sets the baseline.
     */
    long lastBytes;
    long lastTime;
    /**
     * Once set, this lets automatic retries run over mobile data without asking again.
     */
    boolean mobileConfirmed;

    /**
     * Also used for retries. Each call builds a new downloader, turns on keep-screen and restarts
     * speed sampling.
     */
    final void startDownload(final String url, final String eTag, final HorizontalProgressDialog dialog, final Consumer<Boolean> callback) {
        initDownloader();
        setKeepScreen(true);
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        downloader.download(url, eTag, new DownloadListener() {
            @Override
            public void onCancel() {
                // The callback gets false, but the progress dialog is left open for the caller to
                // handle.
                setKeepScreen(false);
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onExists() {
            }

            @Override
            public void onNoSpace() {
                retryCount = 1;// disables the automatic retry
                dialog.dismiss();
                setKeepScreen(false);
                activity.showSnack(activity.getString(R.string.download_storage_unavailable));
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerifying() {
                retryCount = 1;// disables the automatic retry
                dialog.setMessage(activity.getString(R.string.download_md5_checking));
                dialog.setPercentAndProgress("", 100);
            }

            @Override
            public void onError() {
                AppLog.logDebug(TAG, "CloudDownloadTask onError");
                // The first failure restarts the download at once if the network is up and mobile
                // data is either not in use or already confirmed.
                if (retryCount < 1 && NetworkUtils.isNetworkAvailable() && (mobileConfirmed || !NetworkUtils.isMobileConnected())) {
                    retryCount++;
                    AppLog.logDebug(TAG, "CloudDownloadTask onError retry!!");
                    startDownload(url, eTag, dialog, callback);
                    return;
                }
                // Otherwise the same check runs again after 3 seconds in handleDownloadError. This
                // means a network that returns within that time still gets the retry.
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleDownloadError(url, eTag, dialog, callback);
                    }
                }, 3 * 1000);
            }

            @Override
            public void onProgress(long totalSize, long current) {
                retryCount = 0;//clear error retry
                // Worked example: current 250 and totalSize 1000 give 25.
                int progress = (int) (current * 100 / totalSize);
                long speed = 0;
                if (lastBytes < 0) {
                    lastBytes = current;
                    lastTime = System.currentTimeMillis();
                    speed = 0;
                } else if (System.currentTimeMillis() - lastTime > 300) {
                    // The speed is recomputed only after more than 300 ms. For example, 600000 new
                    // bytes over 500 ms gives 600000*1000/500 = 1200000 B/s.
                    long timeDiff = System.currentTimeMillis() - lastTime;
                    long byteDiff = current - lastBytes;
                    // If the byte count has dropped, the difference is clamped to 0 so the speed
                    // is never negative.
                    byteDiff = byteDiff < 0 ? 0 : byteDiff;
                    speed = byteDiff * 1000 / timeDiff;
                    lastBytes = current;
                    lastTime = System.currentTimeMillis();
                }
                // Between samples the speed is 0, so only the bar moves and the speed text is not
                // rewritten.
                if (speed > 0) {
                    dialog.setPercentAndProgress(FileUtil.formatFileSize(speed, "B", 1) + "/s", progress);
                } else {
                    dialog.setProgress(progress);
                }
            }

            @Override
            public void onSuccess(File file) {
                dialog.setPercentAndProgress("", 100);
                dialog.dismiss();
                setKeepScreen(false);
                activity.showSnack(activity.getString(R.string.download_success));
                try {
                    callback.accept(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    /**
     * The directory comes from fileName through FileUtil.getSubDir. The count limit is
     * downloadType, and files are named with a SignatureGenerator.
     */
    private void initDownloader() {
        downloader = new DownloadManager.Builder(activity).setDirectory(new File(FileUtil.getSubDir(fileName))).setCountLimit(downloadType).setNameGenerator(new SignatureGenerator()).build();
    }

    /**
     * Runs once the automatic retry is used up or was not possible. It closes the dialog and
     * offers a manual retry.
     */
    final void handleDownloadError(final String url, final String eTag, final HorizontalProgressDialog dialog, final Consumer<Boolean> callback) {
        if (retryCount < 1 && NetworkUtils.isNetworkAvailable() && (mobileConfirmed || !NetworkUtils.isMobileConnected())) {
            retryCount++;
            AppLog.logDebug(TAG, "CloudDownloadTask onError retry!!");
            startDownload(url, eTag, dialog, callback);
            return;
        }
        dialog.dismiss();
        setKeepScreen(false);
        // No dialog is shown for an activity that is destroyed (checked on API 17+) or finishing,
        // because it has no usable window. The callback is not called on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed()) {
            return;
        } else if (activity.isFinishing()) {
            return;
        }
        final MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setMessageText(activity.getString(R.string.download_err_alert));
        // A null listener means the cancel button only closes this alert.
        messageDialog.setLeftButton(activity.getString(R.string.cancel), (View.OnClickListener) null);
        messageDialog.setRightButton(activity.getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual retry goes through the full path again: permission, network and
                // mobile-data check.
                downloadWithPermission(url, eTag, dialog, callback);
            }
        });
        messageDialog.show();
    }

    /**
     * Builds the downloader if needed, so this works before any download. The name comes from the
     * same generator type that is set on the builder.
     */
    public File getDownloadFile(String url) {
        if (downloader == null) {
            initDownloader();
        }
        return new File(downloader.getDirectory(), new SignatureGenerator().generate(url));
    }

    private void setKeepScreen(boolean isKeep) {
        if (isKeep) {
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Does nothing before the first download has built a downloader, or when url is null or empty.
     */
    public void cancelDownload(String url){
        if (downloader!=null && !TextUtils.isEmpty(url)){
            downloader.cancel(url);
        }
    }
}
