/*
 * Pushes a firmware file to the device in segments that can resume, then sends a final HisiOtaTask
 * request and shows the result. start() shows a progress dialog and calls
 * NetworkUtils.bindToWifiNetwork. It then sends a status request through startOtaNoRetry, and the
 * device's answer decides between three paths: offering to commit a file already uploaded, showing
 * a failure, or resuming the upload from a computed segment index. resumeUpload drives a
 * SegmentPushUploader whose progress feeds the shared progress dialog; a successful upload leads
 * to commitUpload, which repeats the request through startOta. progressDialog, alertDialog,
 * cancelled and the speed-sampling fields are shared by every callback, so each step dismisses or
 * replaces what the previous one left on screen.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.HisiOtaTask;
import com.mibetro.dashcam.request2.SegmentPushUploader;
import com.mibetro.dashcam.model.hisi.HisiOtaStatus;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;
import com.mibetro.dashcam.ui.contract.BindableObserver;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.NetworkUtils;

import io.reactivex.functions.Consumer;

import java.io.File;

public class HisiOtaPushPresenterImpl implements BindableObserver {

    private FWUpgradeActivity activity;
    private HorizontalProgressDialog progressDialog;
    private MessageDialog alertDialog;
    private File file;
    private String md5;
    private String firmwareVersion;
    /**
     * Byte length of the file at construction, or 0 when the file is null or missing; it is only
     * used to derive the segment count sent with both requests.
     */
    private long fileSize;

    private SegmentPushUploader uploader;
    /**
     * Raised by cancelUpload and cleared at the start of each resumeUpload; while raised, progress
     * callbacks leave the dialog untouched.
     */
    private boolean cancelled;
    /**
     * lastBytes and lastTimeMillis hold the previous speed sample; -1 in lastBytes means no sample
     * has been taken yet for the current upload.
     */
    private long lastBytes;
    private long lastTimeMillis;

    public HisiOtaPushPresenterImpl(FWUpgradeActivity activity, File file, String md5, String version) {
        this.activity = activity;
        this.file = file;
        this.md5 = md5;
        this.firmwareVersion = version;
        this.fileSize = file != null && file.exists() ? file.length() : 0;
    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    /**
     * Leaving the screen closes any prompt and cancels the progress dialog; once resumeUpload has
     * registered its cancel listener, that cancel also stops the uploader.
     */
    @Override
    public void onPause(LifecycleOwner owner) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onStart(LifecycleOwner owner) {
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public void start() {
        // Keeps a progress dialog that is already on screen, otherwise shows a new one at 0%.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.show();
        }

        NetworkUtils.bindToWifiNetwork(activity);

        new HisiOtaTask(activity, new ResponseListener<HisiOtaStatus>() {
            @Override
            public void onResponse(HisiOtaStatus result) {
                // "uploadfinished" means the file is already complete on the device. Instead of
                // uploading again, the user is asked to confirm, and confirming goes straight to
                // commitUpload with the circular progress shown in place of the progress dialog.
                if (result != null && "uploadfinished".equals(result.getWrong())) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    alertDialog = new MessageDialog(activity);
                    alertDialog.setMessageText(activity.getString(R.string.dc_device_hisi_ota_push_already_exist));
                    alertDialog.setLeftButton(activity.getString(R.string.cancel), null);
                    alertDialog.setRightButton(activity.getString(R.string.confirm), v -> {
                        activity.showCircleProgress();
                        commitUpload();
                    });
                    alertDialog.show();
                    return;
                }

                // Any other non-empty error except "md5check" ends the attempt with the retry
                // dialog; "md5check", an empty error or a null result all fall through to resuming
                // the upload.
                if (result != null && !TextUtils.isEmpty(result.getWrong())
                        && !"md5check".equals(result.getWrong())) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showUploadFailDialog();
                    return;
                }

                // Resume one segment before the last one the device reports
                int resumeIndex = 0;
                // Example: recv "5" gives index 4, recv "1" or "0" gives 0, and a value that does
                // not parse as an integer leaves the index at 0, so the upload starts from the
                // first segment.
                if (result != null && !TextUtils.isEmpty(result.getRecv())) {
                    try {
                        int recvIndex = Integer.valueOf(result.getRecv());
                        resumeIndex = recvIndex > 1 ? recvIndex - 1 : 0;
                    } catch (Exception ignored) {
                    }
                }
                resumeUpload(resumeIndex);
            }

            // A failed status request is treated the same as a failed upload.
            @Override
            public void onError(int code, String subCode) {
                progressDialog.dismiss();
                progressDialog = null;
                showUploadFailDialog();
            }
        }).startOtaNoRetry(getDeviceModelCode(), firmwareVersion, md5, SegmentPushUploader.countSegments(fileSize));
    }

    /**
     * Sends the same model code, version, md5 and segment count as start(), but through startOta.
     * Its response is read differently: a null result or an "uploadfinished" error both count as
     * success, and only some other non-empty error shows the failure dialog.
     */
    private void commitUpload() {
        new HisiOtaTask(activity, new ResponseListener<HisiOtaStatus>() {
            @Override
            public void onResponse(HisiOtaStatus result) {
                // The progress dialog is already gone when this is reached from the "already
                // uploaded" prompt, hence the null check; the circular progress is hidden in every
                // outcome.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                activity.hideCircleProgress();
                if (result != null && (!TextUtils.isEmpty(result.getWrong())
                        && !"uploadfinished".equals(result.getWrong()))) {
                    showUploadFailDialog();
                } else {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    alertDialog = new MessageDialog(activity);
                    alertDialog.setTitleText(activity.getString(R.string.dc_device_ota_push_success));
                    alertDialog.setMessageText(activity.getString(R.string.dc_device_hisi_ota_push_success_info));
                    alertDialog.setSingleButton(activity.getString(R.string.know), null);
                    alertDialog.show();
                }
            }

            @Override
            public void onError(int code, String subCode) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.hideCircleProgress();
                showUploadFailDialog();
            }
        }).startOta(getDeviceModelCode(), firmwareVersion, md5, SegmentPushUploader.countSegments(fileSize));
    }

    /**
     * Replaces any visible prompt with a failure dialog whose retry button runs start() again,
     * which re-queries the device so the upload can resume from the index it reports.
     */
    private void showUploadFailDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new MessageDialog(activity);
        alertDialog.setTitleText(activity.getString(R.string.dc_device_hisi_ota_push_fail));
        alertDialog.setMessageText(activity.getString(R.string.dc_device_hisi_ota_push_fail_info));
        alertDialog.setLeftButton(activity.getString(R.string.cancel), null);
        alertDialog.setRightButton(activity.getString(R.string.dc_device_hisi_ota_push_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        alertDialog.show();
    }

    /**
     * Maps the activity's platform name to the model code sent with both requests; an unrecognised
     * name falls back to "DR0005", the same code as the first platform.
     */
    private String getDeviceModelCode() {
        if ("MAIHisiDashCam".equals(activity.getPlatformName())) {
            return "DR0005";
        } else if ("MAIHisiMirrorDashCam".equals(activity.getPlatformName())) {
            return "DR0006";
        } else if ("MAIHisiDashCam2".equals(activity.getPlatformName())) {
            return "DR0007";
        }
        return "DR0005";
    }

    /**
     * Reports binding as successful at once by passing true; an exception thrown by the consumer
     * is only printed.
     */
    @Override
    public void bindSuccessCallback(Consumer<Boolean> doAfterTerminate) {
        try {
            doAfterTerminate.accept(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumeUpload(int resumeIndex) {
        // Keeps the dialog shown by start() when it is still visible, so one dialog covers both
        // the status query and the upload.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.show();
        }
        // Cancelling the dialog, whether from onPause or from confirming the close prompt, is what
        // stops the uploader.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUpload();
            }
        });
        // The close button does not stop the upload by itself: it asks first, and only the confirm
        // button cancels the dialog, which then fires the cancel listener above.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new MessageDialog(activity);
                alertDialog.setMessageText(activity.getString(R.string.dc_device_ota_push_cancel));
                alertDialog.setLeftButton(activity.getString(R.string.cancel), null);
                alertDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                    }
                });
                alertDialog.show();
            }
        });

        // Resets the speed sample and the cancel flag for this run and keeps the screen on;
        // onCancelled and onComplete turn it off again.
        lastBytes = -1L;
        lastTimeMillis = System.currentTimeMillis();
        cancelled = false;
        activity.setScreenKeepOn(true);

        uploader = new SegmentPushUploader(activity, new SegmentPushUploader.UploadListener() {
            @Override
            public void onProgress(long totalSize, long uploadedSize) {
                if (cancelled) {
                    return;
                }

                // Example: 512 of 2048 bytes uploaded gives 25.
                int percent = (int) (uploadedSize * 100 / totalSize);

                long speed = 0;
                // The first callback only records a baseline. After that, a new sample is taken
                // once more than 300 ms have passed; for example, 600000 more bytes over 400 ms
                // gives 1500000 bytes per second, and a negative byte difference counts as 0.
                if (lastBytes < 0) {
                    lastBytes = uploadedSize;
                    lastTimeMillis = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastTimeMillis > 300) {
                    long timeCost = System.currentTimeMillis() - lastTimeMillis;
                    long bytesAdded = uploadedSize - lastBytes;
                    if (bytesAdded < 0) {
                        bytesAdded = 0;
                    }
                    long processSpeed = bytesAdded * 1000 / timeCost;
                    lastBytes = uploadedSize;
                    lastTimeMillis = System.currentTimeMillis();
                    speed = processSpeed;
                }

                // A callback that produced a positive sample calls setPercentAndProgress; every
                // other callback, including those between samples, calls setProgress with the same
                // percent.
                if (speed > 0) {
                    progressDialog.setPercentAndProgress("", percent);
                } else {
                    progressDialog.setProgress(percent);
                }
            }

            @Override
            public void onCancelled() {
                activity.setScreenKeepOn(false);
            }

            // On success the progress dialog stays up until commitUpload gets its response; on
            // failure it is dropped and the retry prompt is shown.
            @Override
            public void onComplete(boolean result) {
                activity.setScreenKeepOn(false);
                if (result) {
                    commitUpload();
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showUploadFailDialog();
                }
            }
        });
        // The file goes under the platform's firmware file name together with the md5, starting at
        // resumeIndex.
        uploader.startUpload(file, DashCamUtils.getFirmwareFileName(activity.getPlatformName()), md5, resumeIndex);
    }

    /**
     * The flag is raised before the uploader is stopped, so any progress callback arriving
     * afterwards is ignored.
     */
    private void cancelUpload() {
        cancelled = true;
        if (uploader != null) {
            uploader.cancelUpload();
        }
    }
}
