/*
 * Pushes an electronic dog data package from the phone to the camera and reports the outcome with
 * dialogs and toasts. onStatusChanged stores the EdogStatus, shows a progress dialog, binds to
 * Wi-Fi and sends a "0" push request; an offset and unit size in the reply start uploadFile, which
 * sends the file through ResourcePushUploader. A successful upload leads to checkPushStatus, a "1"
 * request whose reply either asks for more data from a new offset or reports "update" as done. The
 * progress dialog, the fail dialog, the upload task and the cancelled flag are shared by all these
 * callbacks.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.PushFileRequest;
import com.mibetro.dashcam.request2.ResourcePushUploader;
import com.mibetro.dashcam.download.EdogStatusRepository;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.model.hisi.HisiEdogPushFile;
import com.mibetro.dashcam.ui.activity.hisi.ElectronicDogCacheProvinceActivity;
import com.mibetro.dashcam.ui.contract.EdogStatusObserver;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.NetworkUtils;

import java.io.File;

public class ElectronicDogDataPushPresenterImpl implements EdogStatusObserver {

    /**
     * Activity that hosts the dialogs and toasts and also supplies keep-screen-on, the platform
     * name and the cache version reload.
     */
    private ElectronicDogCacheProvinceActivity activity;
    /**
     * Package being pushed; set by onStatusChanged and read by every later request, upload and
     * retry, so it must be set before checkPushStatus or uploadFile runs.
     */
    private EdogStatus edogStatus;
    /**
     * Shared progress dialog; set to null after each dismiss so the next step knows to create a
     * new one.
     */
    private HorizontalProgressDialog progressDialog;
    private MessageDialog pushFailDialog;
    /**
     * Latest uploader, kept so that cancelUpload can stop it.
     */
    private ResourcePushUploader uploadTask;
    /**
     * Byte count at the last speed sample; -1 means no sample has been taken yet for the current
     * upload.
     */
    private long lastBytes;
    private long lastTime;
    /**
     * Set by cancelUpload so that later progress callbacks stop updating the dialog.
     */
    private boolean cancelled;

    public ElectronicDogDataPushPresenterImpl(ElectronicDogCacheProvinceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    /**
     * The progress dialog is cancelled rather than dismissed, which fires the cancel listener
     * installed by uploadFile, so an upload started there is stopped whenever the screen resumes.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        if (pushFailDialog != null && pushFailDialog.isShowing()) {
            pushFailDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    /**
     * The fail dialog is dismissed even when it is not showing, and cancelling the progress dialog
     * stops any upload through its cancel listener.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        if (pushFailDialog != null) {
            pushFailDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Sends request type "1" after an upload. An offset and unit size in the reply mean more data
     * is wanted, so uploadFile resumes from that offset. A right value of "update" reloads cached
     * versions, saves the status with 1 and shows a success toast. Any other reply only closes the
     * progress indicators.
     */
    private void checkPushStatus() {
        PushFileRequest pushFileRequest = new PushFileRequest(activity, new ResponseListener<HisiEdogPushFile>() {
            @Override
            public void onResponse(HisiEdogPushFile hisiEdogPushFile) {
                // The dialog is closed before branching; uploadFile creates a fresh one if more
                // data is needed.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.hideCircleProgress();
                if (hisiEdogPushFile != null && hisiEdogPushFile.getOffset() != null && hisiEdogPushFile.getUnitsize() != null) {
                    Long offset = Long.valueOf(hisiEdogPushFile.getOffset());
                    Long unitsize = Long.valueOf(hisiEdogPushFile.getUnitsize());
                    uploadFile(offset, unitsize);
                } else if (hisiEdogPushFile != null && "update".equals(hisiEdogPushFile.getRight())) {
                    activity.loadCacheVersions();
                    EdogStatusRepository.getInstance(activity).saveStatus(edogStatus, 1);
                    Toast.makeText(activity, R.string.electronic_data_push_success, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int i, String s) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.hideCircleProgress();
                showPushFailDialog();
            }
        });
        pushFileRequest.pushFile("1", String.valueOf(edogStatus.getAdcode()), edogStatus.getVersion(), String.valueOf(edogStatus.getSize()), edogStatus.getMd5());
    }

    /**
     * Replaces any fail dialog already showing; its retry button restarts the whole push through
     * onStatusChanged with the stored status, beginning again with the "0" request.
     */
    private void showPushFailDialog() {
        if (pushFailDialog != null && pushFailDialog.isShowing()) {
            pushFailDialog.dismiss();
        }
        pushFailDialog = new MessageDialog(activity);
        pushFailDialog.setTitleText(activity.getString(R.string.dc_device_hisi_ota_push_fail));
        pushFailDialog.setMessageText(activity.getString(R.string.dc_device_hisi_ota_push_fail_info));
        pushFailDialog.setLeftButton(activity.getString(R.string.cancel), null);
        pushFailDialog.setRightButton(activity.getString(R.string.dc_device_hisi_ota_push_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStatusChanged(edogStatus);
            }
        });
        pushFailDialog.show();
    }

    private void showExistsToast() {
        Toast.makeText(activity, R.string.electreonic_dog_existed, Toast.LENGTH_SHORT).show();
    }
    /**
     * Entry point for a push through EdogStatusObserver. A new progress dialog is created only
     * when none is showing, so a retry reuses one that is still open.
     */
    @Override
    public void onStatusChanged(EdogStatus edogStatus) {
        this.edogStatus = edogStatus;
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.wheel_path_push));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.show();
        }
        // Done before the push request is built and sent.
        NetworkUtils.bindToWifiNetwork(activity);
        PushFileRequest pushFileRequest = new PushFileRequest(activity, new ResponseListener<HisiEdogPushFile>() {
            @Override
            public void onResponse(HisiEdogPushFile hisiEdogPushFile) {
                // offset and unitsize are parsed with Long.valueOf and passed to startUpload; text
                // that is not numeric throws NumberFormatException inside this callback.
                if (hisiEdogPushFile != null && hisiEdogPushFile.getOffset() != null && hisiEdogPushFile.getUnitsize() != null) {
                    Long offset = Long.valueOf(hisiEdogPushFile.getOffset());
                    Long unitsize = Long.valueOf(hisiEdogPushFile.getUnitsize());
                    uploadFile(offset, unitsize);
                } else {
                    // The wrong field picks the message: md5check shows the retryable fail dialog,
                    // flash reports full storage, packver reports that the data already exists,
                    // busy reports an install in progress, and any other value, including a null
                    // reply, shows the fail dialog.
                    String wrong = hisiEdogPushFile != null ? hisiEdogPushFile.getWrong() : null;
                    if (!TextUtils.isEmpty(wrong) && "md5check".equals(wrong)) {
                        showPushFailDialog();
                    } else if (!TextUtils.isEmpty(wrong) && "flash".equals(wrong)) {
                        Toast.makeText(ElectronicDogDataPushPresenterImpl.this.activity, R.string.electronic_dog_space_full, Toast.LENGTH_SHORT).show();
                    } else if (!TextUtils.isEmpty(wrong) && "packver".equals(wrong)) {
                        showExistsToast();
                    } else if (!TextUtils.isEmpty(wrong) && "busy".equals(wrong)) {
                        Toast.makeText(ElectronicDogDataPushPresenterImpl.this.activity, R.string.electreonic_dog_installing, Toast.LENGTH_SHORT).show();
                    } else {
                        showPushFailDialog();
                    }
                    // The progress dialog is closed on every outcome that does not lead to an
                    // upload.
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onError(int i, String s) {
                progressDialog.dismiss();
                progressDialog = null;
                showPushFailDialog();
            }
        });
        pushFileRequest.pushFile("0", String.valueOf(edogStatus.getAdcode()), edogStatus.getVersion(), String.valueOf(edogStatus.getSize()), edogStatus.getMd5());
    }

    /**
     * Uploads the file at the status's path starting from offset. Reuses a showing progress
     * dialog, wires cancel and close handling, resets the speed sampler and the cancelled flag,
     * and keeps the screen on until the uploader completes or is cancelled.
     */
    private void uploadFile(Long offset, Long unitsize) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.wheel_path_push));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.show();
        }
        // Cancelling the dialog from onResume, onDestroy or the close confirmation below stops the
        // upload.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUpload();
            }
        });

        // Closing the dialog does not stop the upload directly; it asks for confirmation, and
        // confirm cancels the progress dialog, which reaches cancelUpload through the cancel
        // listener.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                if (pushFailDialog != null && pushFailDialog.isShowing()) {
                    pushFailDialog.dismiss();
                }
                pushFailDialog = new MessageDialog(activity);
                pushFailDialog.setMessageText(activity.getString(R.string.electronic_dog_is_cancel_push));
                pushFailDialog.setLeftButton(activity.getString(R.string.cancel), null);
                pushFailDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                    }
                });
                pushFailDialog.show();
            }
        });
        // Reset for each upload, so an upload resumed from checkPushStatus starts a fresh speed
        // sample and is not treated as cancelled.
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        cancelled = false;
        activity.setKeepScreenOn(true);
        uploadTask = new ResourcePushUploader(activity, new ResourcePushUploader.UploadListener() {
            @Override
            public void onProgress(long total, long progress) {
                if (cancelled) {
                    return;
                }
                // Percent of bytes sent, for example progress 512 of total 2048 gives 51200 / 2048
                // = 25.
                int percent = (int) ((progress * 100) / total);
                long speed = 0;
                // The first callback only records a sample. Later callbacks compute speed only
                // after more than 300 ms have passed, for example 60000 new bytes over 400 ms
                // gives 150000. Between samples speed stays 0.
                if (lastBytes < 0) {
                    lastBytes = progress;
                    lastTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastTime > 300) {
                    // bytes per second since the last sample
                    speed = 1000 * ((progress - lastBytes) < 0 ? 0 : (progress - lastBytes)) / (System.currentTimeMillis() - lastTime);
                    lastBytes = progress;
                    lastTime = System.currentTimeMillis();
                }
                // Both branches show the same percent; a positive speed only changes which dialog
                // setter is used.
                if (speed > 0) {
                    progressDialog.setPercentAndProgress("", percent);
                } else {
                    progressDialog.setProgress(percent);
                }
            }

            // On success the camera is asked for the push status, which may call uploadFile again;
            // on failure the fail dialog offers a full retry.
            @Override
            public void onComplete(boolean success) {
                activity.setKeepScreenOn(false);
                if (success) {
                    checkPushStatus();
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showPushFailDialog();
                }
            }

            @Override
            public void onCancelled() {
                activity.setKeepScreenOn(false);
            }
        });
        uploadTask.startUpload(activity, new File(edogStatus.getFilePath()), DashCamUtils.getFirmwareFileName(activity.getPlatformName()), edogStatus.getMd5(), offset, unitsize);
    }

    /**
     * Sets the flag first so that further progress callbacks are ignored, then stops the uploader
     * if one exists.
     */
    private void cancelUpload() {
        cancelled = true;
        if (uploadTask != null) {
            uploadTask.cancelUpload();
        }
    }
}
