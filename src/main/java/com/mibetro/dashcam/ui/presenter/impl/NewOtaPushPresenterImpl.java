/*
 * Pushes a firmware file to the device in segments that can resume, runs a success check, and then
 * sends ResetDeviceRequest. start() goes to prepareUpload, where UnitSizeRequest returns a start
 * index and a unit size. Depending on the index, the upload is skipped, ends in an error, or runs
 * through uploadFile with a SegmentedFileUploader from that index. A finished upload goes to
 * verifyUpload, and a positive check shows a dialog whose only button sends the reset request.
 * progressDialog, alertDialog, cancelled and the speed-sampling fields are shared by all
 * callbacks. Errors before or after the upload end in a snack message, while a failed upload
 * offers a retry dialog.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.SegmentedFileUploader;
import com.mibetro.dashcam.request.SuccessCheckRequest;
import com.mibetro.dashcam.request.UnitSizeRequest;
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

public class NewOtaPushPresenterImpl implements BindableObserver {

    private FWUpgradeActivity activity;
    private HorizontalProgressDialog progressDialog;
    private MessageDialog alertDialog;
    private File file;
    private String firmwareVersion;

    private SegmentedFileUploader uploader;
    /**
     * Raised by cancelUpload and cleared when uploadFile begins; while raised, progress callbacks
     * leave the dialog untouched.
     */
    private boolean cancelled;
    /**
     * lastBytes and lastTimeMillis hold the previous speed sample; -1 in lastBytes means none has
     * been taken yet for the current upload.
     */
    private long lastBytes;
    private long lastTimeMillis;

    public NewOtaPushPresenterImpl(FWUpgradeActivity activity, File file, String version) {
        this.activity = activity;
        this.file = file;
        this.firmwareVersion = version;
    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    /**
     * Cancelling the progress dialog here also stops the uploader once uploadFile has set its
     * cancel listener.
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

    /**
     * Every run, including a retry from the failure dialog, asks the device again for the index to
     * start from.
     */
    @Override
    public void start() {
        prepareUpload(file, firmwareVersion);
    }

    /**
     * The single button cannot be bypassed by tapping outside, so requestShutdown is only reached
     * through that button.
     */
    private void showUploadSuccessDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new MessageDialog(activity);
        alertDialog.setMessageText(activity.getString(R.string.dc_device_hisi_ota_push_success_info));
        alertDialog.setSingleButton(activity.getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestShutdown();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * The activity finishes on any response, without reading the returned Boolean. If the request
     * fails, a dialog titled with the shutdown error still carries the success message, because
     * the upload itself already passed the check.
     */
    private void requestShutdown() {
        activity.showCircleProgress();
        new ResetDeviceRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.hideCircleProgress();
                activity.finish();
            }

            @Override
            public void onError(int code, String subCode) {
                activity.hideCircleProgress();
                if (alertDialog != null && alertDialog.isShowing()) {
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

    /**
     * The retry button runs start(), which goes back through prepareUpload and continues from
     * whatever index the device reports then.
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

    private void prepareUpload(File file, String firmwareVersion) {
        // Shows a 0% progress dialog unless one is already visible; uploadFile keeps using this
        // same dialog.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.show();
        }
        NetworkUtils.bindToWifiNetwork(activity);
        new UnitSizeRequest(activity, new ResponseListener<Pair<Integer, Integer>>() {
            @Override
            public void onResponse(Pair<Integer, Integer> result) {
                if (result != null) {
                    // first: start index, or -1 (already on the device) / -2 (error); second: unit size
                    Integer index = result.first;
                    Integer unitSize = result.second;
                    // An index that is null or below -2 uploads from 0 with the given unit size.
                    // For -1, a dialog tells the user the file is there and its button finishes
                    // the activity; -2 ends with a snack. Any index of 0 or more resumes there;
                    // for example, 3 starts the uploader at index 3.
                    if (index == null || index < -2) {
                        uploadFile(file, firmwareVersion, 0, unitSize);
                    } else if (index == -1) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        alertDialog = new MessageDialog(activity);
                        alertDialog.setMessageText(activity.getString(R.string.dc_device_ota_push_already_exist));
                        alertDialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.finish();
                            }
                        });
                        alertDialog.show();

                    } else if (index == -2) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        activity.showSnack(activity.getString(R.string.dc_device_ota_push_error_info));
                    } else {
                        uploadFile(file, firmwareVersion, index, unitSize);
                    }
                } else {
                    // A null pair still uploads, from index 0, and passes null as the unit size to
                    // the uploader.
                    uploadFile(file, firmwareVersion, 0, null);
                }
            }

            // A failed size request only shows a snack, with no retry dialog, so the user must
            // start again from the activity.
            @Override
            public void onError(int code, String subCode) {
                progressDialog.dismiss();
                progressDialog = null;
                activity.showSnack(activity.getString(R.string.dc_device_ota_push_error_info));
            }
        }).sendRequest(firmwareVersion);
    }

    /**
     * 文件上传
     */
    public void uploadFile(File file, String firmwareVersion, int startIndex, Integer unitSize) {
        // Shows the progress dialog if needed, wires cancel and close handling, and runs the
        // uploader from startIndex in unitSize pieces; its result decides between verifyUpload and
        // the retry dialog.
        cancelled = false;
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.show();
        }
        // Cancelling the dialog, from onPause or from confirming the close prompt below, is what
        // stops the uploader.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUpload();
            }
        });
        // The close button first asks for confirmation; only its confirm button cancels the
        // dialog, which then fires the cancel listener above.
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

        // Fresh speed sample for this run, and the screen is kept on; onCancelled and onFinished
        // turn that off again.
        lastBytes = -1L;
        lastTimeMillis = System.currentTimeMillis();
        cancelled = false;
        activity.setScreenKeepOn(true);
        uploader = new SegmentedFileUploader(activity, new SegmentedFileUploader.SegmentUploadListener() {
            @Override
            public void onProgress(long totalSize, long uploadedSize) {
                if (cancelled) {
                    return;
                }

                // Example: 750 of 3000 bytes uploaded gives 25.
                int percent = (int) (uploadedSize * 100 / totalSize);

                long speed = 0;
                // The first callback records a baseline. A later one, more than 300 ms after the
                // last sample, computes bytes per second; for example, 300000 bytes over 500 ms
                // gives 600000, with a negative difference clamped to 0.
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

                // Only a callback that produced a positive sample uses setPercentAndProgress; all
                // others call setProgress with the same percent.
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

            // Success keeps the progress dialog up until verifyUpload gets its answer; failure
            // drops it and shows the retry prompt.
            @Override
            public void onFinished(boolean result) {
                activity.setScreenKeepOn(false);
                if (result) {
                    verifyUpload(firmwareVersion);
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;

                    showUploadFailDialog();
                }
            }
        }, unitSize);
        // The file goes under the platform's firmware file name together with the firmware
        // version, starting at startIndex.
        uploader.startUpload(file, DashCamUtils.getFirmwareFileName(activity.getPlatformName()), firmwareVersion, startIndex);
    }

    /**
     * Sends the version through SuccessCheckRequest.applyAndCheck. The progress dialog is closed
     * in every outcome; true leads to the success dialog, while false or an error only shows a
     * snack, with no retry offered.
     */
    public void verifyUpload(String firmwareVersion) {
        new SuccessCheckRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                progressDialog.dismiss();
                progressDialog = null;
                if (result) {
                    showUploadSuccessDialog();
                } else {
                    activity.showSnack(activity.getString(R.string.dc_device_ota_push_error_info));
                }
            }

            @Override
            public void onError(int code, String subCode) {
                progressDialog.dismiss();
                progressDialog = null;
                activity.showSnack(activity.getString(R.string.dc_device_ota_push_error_info));
            }
        }).applyAndCheck(firmwareVersion);
    }

    /**
     * The flag is raised before the uploader is stopped, so further progress callbacks stop
     * touching the dialog.
     */
    private void cancelUpload() {
        cancelled = true;
        if (uploader != null) {
            uploader.cancelUpload();
        }
    }
}
