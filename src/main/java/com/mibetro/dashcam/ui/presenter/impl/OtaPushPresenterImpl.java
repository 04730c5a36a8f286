/*
 * Drives a firmware push to the device from the upgrade screen. start sends a .zip file to
 * prepareZipUpload, which shows a progress dialog and extracts the archive on a background
 * PickFileTask; the extracted file comes back through the activity's handler to startUpload, which
 * any other file reaches directly. startUpload hands the file to FileUploader with an
 * UploadProgressListener. That listener and the small click-listener and runnable classes read and
 * replace this presenter's package-visible fields: the dialogs, the cancelled flag, the speed
 * baseline and the extracted file. On one platform a finished upload can lead on to
 * showShutdownPrompt and a reset request that finishes the activity.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.DialogInterface;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.FileUploader;
import com.mibetro.dashcam.request.ResetDeviceRequest;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;
import com.mibetro.dashcam.ui.contract.BindableObserver;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.NetworkUtils;

import io.reactivex.functions.Consumer;

import java.io.File;

public class OtaPushPresenterImpl implements BindableObserver {

    /**
     * Shared with the listener classes: created by prepareZipUpload or startUpload, then dismissed
     * and set to null when extraction fails or the upload finishes.
     */
    HorizontalProgressDialog progressDialog;
    FWUpgradeActivity activity;
    /**
     * Set by cancelUpload and cleared at the start of each extraction or upload attempt; while it
     * is set, progress callbacks are ignored.
     */
    boolean cancelled;
    /**
     * Only one message dialog is tracked; each path that shows a new one dismisses the showing one
     * first.
     */
    MessageDialog alertDialog;
    /**
     * Bytes sent at the last speed sample; -1 means no sample yet, so the next progress callback
     * only records a baseline.
     */
    long lastBytes;
    long lastTime;
    /**
     * The file PickFileTask extracted from a zip, which onDestroy deletes; it stays null for
     * non-zip pushes. The constructor's file goes to firmwareFile instead.
     */
    File selectedFile;
    private File firmwareFile;
    private FileUploader uploader;

    public OtaPushPresenterImpl(FWUpgradeActivity activity, File selectedFile) {
        this.activity = activity;
        this.firmwareFile = selectedFile;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        if (selectedFile != null && selectedFile.exists()) {
            // The delete runs on a new thread and its exceptions are swallowed, so destroy does
            // not wait on the deletion.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        selectedFile.delete();
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    @Override
    public void start() {
        // Only the name suffix is checked: a name ending in ".zip" is extracted first, and
        // anything else is uploaded as is, both with a retry count of 0.
        if (firmwareFile.getName().endsWith(".zip")) {
            prepareZipUpload(0, firmwareFile);
        } else {
            startUpload(0, firmwareFile);
        }
    }

    private void requestShutdown() {
        activity.showCircleProgress();
        new ResetDeviceRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.hideCircleProgress();
                activity.finish();
            }

            @Override
            public void onError(int errorCode, String message) {
                activity.hideCircleProgress();
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new MessageDialog(activity);
                alertDialog.setTitleText(activity.getString(R.string.dc_70mai_device_ota_push_shutdown_error));
                alertDialog.setMessageText(activity.getString(R.string.dc_device_ota_push_success_info));
                alertDialog.setSingleButton(activity.getString(R.string.confirm), null);
                alertDialog.show();
            }
        }).sendDefaultRequest();
    }

    final void prepareZipUpload(int retryCount, File source) {
        cancelled = false;
        progressDialog = new HorizontalProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
        progressDialog.setPercentAndProgress("", 0);
        // This close listener does nothing, so closing the dialog during extraction has no effect;
        // startUpload later installs listeners that do.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {

            }
        });
        progressDialog.show();
        new Thread(new PickFileTask(this, source, retryCount)).start();
    }

    @Override
    public void bindSuccessCallback(Consumer<Boolean> callback) {
        try {
            callback.accept(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startUpload(int retryCount, File source) {
        // A dialog still showing from prepareZipUpload is reused, so extraction and upload share
        // one progress bar; otherwise a fresh one is created.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.show();
        }

        // Cancelling the dialog, directly or through the confirm button of the close prompt below,
        // stops the upload via cancelUpload.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUpload();
            }
        });

        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new MessageDialog(activity);
                alertDialog.setMessageText(activity.getString(R.string.dc_device_ota_push_cancel));
                alertDialog.setLeftButton(activity.getString(R.string.cancel), null);
                alertDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != progressDialog) {
                            progressDialog.cancel();
                        }
                    }
                });
                alertDialog.show();
            }
        });

        lastBytes = -1;
        lastTime = System.currentTimeMillis();

        cancelled = false;
        activity.setScreenKeepOn(true);
        NetworkUtils.bindToWifiNetwork(activity);
        // The listener carries retryCount and source, so a retry from its error dialog re-sends
        // the same file with the count raised by one.
        uploader = new FileUploader(activity, new UploadProgressListener(this, retryCount, source));
        uploader.startUpload(source, DashCamUtils.getFirmwareFileName(activity.getPlatformName()));
    }

    final void showShutdownPrompt() {
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new MessageDialog(activity);
        alertDialog.setMessageText(activity.getString(R.string.dc_70mai_device_ota_push_shutdown));
        alertDialog.setSingleButton(activity.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestShutdown();
            }
        });
        // Touching outside does not close this prompt.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    private void cancelUpload() {
        // The flag is set before the uploader is told to stop, so progress callbacks that still
        // arrive are ignored.
        cancelled = true;
        if (uploader != null) {
            uploader.cancelUpload();
        }
    }
}
