/*
 * Pushes a firmware file to a connected dash cam and reports each outcome through dialogs on the
 * hosting upgrade activity. start() sends an OTA query. A reply carrying offset and unit size
 * leads to uploadFile, which streams the file from that offset and, on success, calls
 * confirmUpload to query the device again. A "downloaded" reply instead asks the user to confirm
 * before confirmUpload runs. The progress dialog and the result dialog are shared fields that each
 * step replaces or dismisses. Every failure path ends in showPushFailed, whose retry button runs
 * start() again.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.GetRecordingFlag;
import com.mibetro.dashcam.request2.HisiOtaTask;
import com.mibetro.dashcam.request2.ResourcePushUploader;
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

/**
 * Lifecycle observer for the upgrade activity; of the lifecycle callbacks only onDestroy does any
 * work.
 */
public class HisiOta2PushPresenterImpl implements BindableObserver {

    private MessageDialog resultDialog;
    private HorizontalProgressDialog progressDialog;
    private FWUpgradeActivity activity;
    private String firmwareVersion;
    private String firmwareName;
    private File firmwareFile;
    private ResourcePushUploader uploader;
    /**
     * Time of the last speed sample, paired with lastUploadedBytes, whose value -1 means no
     * baseline has been taken yet for the current upload.
     */
    private long lastSpeedTime;
    private long lastUploadedBytes;
    /**
     * Set by cancelUpload and read in onProgress so progress events arriving after a cancel no
     * longer touch the dialog.
     */
    private boolean cancelled;
    private long firmwareLength;

    public HisiOta2PushPresenterImpl(FWUpgradeActivity activity, File firmwareFile, String firmwareVersion, String firmwareName) {
        this.activity = activity;
        this.firmwareFile = firmwareFile;
        this.firmwareVersion = firmwareVersion;
        this.firmwareName = firmwareName;
        // Computed once here; a null or missing file gives 0, and that 0 is the size later sent in
        // both OTA requests.
        this.firmwareLength = (firmwareFile == null || !firmwareFile.exists() ? 0 : firmwareFile.length());
    }

    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    /**
     * Closes both dialogs so they do not outlive the activity window. Cancelling the progress
     * dialog also fires its cancel listener, which stops any running upload.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void start() {
        // A dialog that is still showing, as when retry is pressed while it is up, is reused so
        // that two progress bars never stack.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.show();
        }
        NetworkUtils.bindToWifiNetwork(activity);
        // The first query uses startOtaNoRetry, while the query after confirmation or upload uses
        // startOta.
        new HisiOtaTask(activity, new ResponseListener<HisiOtaStatus>() {
            @Override
            public void onResponse(HisiOtaStatus response) {
                //1.首次调用ota接口，返回offset和unitsize大小，表示需要继续上传
                if (response != null && response.getOffset() != null && response.getUnitsize() != null) {
                    //执行上传操作
                    Long offset = Long.valueOf(response.getOffset());
                    Long unitSize = Long.valueOf(response.getUnitsize());
                    // The device decides where to resume: the upload starts at the returned offset
                    // rather than at zero, using the returned unit size.
                    uploadFile(offset, unitSize);
                } else if (response != null && "downloaded".equals(response.getWrong())) {
                    //2.记录已经接收过了，不需要继续接收了，提示用户，确认后调用ota接口带参数
                    progressDialog.dismiss();
                    progressDialog = null;
                    if (resultDialog != null && resultDialog.isShowing()) {
                        resultDialog.dismiss();
                    }
                    // Choosing cancel has a null listener, so the presenter simply stays idle;
                    // only confirm moves on to confirmUpload.
                    resultDialog = new MessageDialog(activity);
                    resultDialog.setMessageText(activity.getString(R.string.dc_device_hisi_ota_push_already_exist));
                    resultDialog.setLeftButton(activity.getString(R.string.cancel), null);
                    resultDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //继续上传
                            activity.showCircleProgress();
                            confirmUpload();
                        }
                    });
                    resultDialog.show();
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showPushFailed();
                }
            }

            @Override
            public void onError(int code, String msg) {
                progressDialog.dismiss();
                progressDialog = null;
                showPushFailed();
            }
        }).startOtaNoRetry(getDeviceModelCode(), firmwareName, firmwareVersion, (int) firmwareLength);
    }

    /**
     * Reached either from the user's confirmation or after a successful upload. Three outcomes
     * follow: upload again, fail, or report success.
     */
    private void confirmUpload() {
        new HisiOtaTask(activity, new ResponseListener<HisiOtaStatus>() {
            @Override
            public void onResponse(HisiOtaStatus response) {
                // Null-checked because on the confirmation path start() has already cleared the
                // progress dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.hideCircleProgress();
                if (response != null && response.getOffset() != null && response.getUnitsize() != null) {
                    //3.如果带参数调用结果中包换offset及unitsize的值，表示需要继续上传
                    Long offset = Long.valueOf(response.getOffset());
                    Long unitSize = Long.valueOf(response.getUnitsize());
                    // When the device still wants data, this loops back into uploadFile, which
                    // opens a fresh progress dialog because the old one was just dismissed.
                    uploadFile(offset, unitSize);
                } else if (response != null && !TextUtils.isEmpty(response.getWrong()) && !"downloaded".equals(response.getWrong())) {
                    showPushFailed();
                } else {
                    //4.如果带参数调用结果中的wrong为downloaded值，说明之前上传过了，提示升级成功的时间
                    if (resultDialog != null && resultDialog.isShowing()) {
                        resultDialog.dismiss();
                    }
                    resultDialog = new MessageDialog(activity);
                    resultDialog.setTitleText(activity.getString(R.string.dc_device_ota_push_success));
                    resultDialog.setMessageText(activity.getString(R.string.dc_device_hisi_ota_push_success_info));
                    resultDialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The local broadcast goes out before the activity finishes, so
                            // receivers elsewhere in the app learn that the device screen is being
                            // left.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action.exit.devcice"));
                            activity.finish();
                        }
                    });
                    resultDialog.show();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.hideCircleProgress();
                showPushFailed();
            }
        }).startOta(getDeviceModelCode(), firmwareName, firmwareVersion, (int) firmwareLength);
    }

    /**
     * Replaces any result dialog that is showing. Retry calls start(), which reopens the progress
     * dialog and repeats the whole query sequence.
     */
    private void showPushFailed() {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        resultDialog = new MessageDialog(activity);
        resultDialog.setTitleText(activity.getString(R.string.dc_device_hisi_ota_push_fail));
        resultDialog.setMessageText(activity.getString(R.string.dc_device_hisi_ota_push_fail_info));
        resultDialog.setLeftButton(activity.getString(R.string.cancel), null);
        resultDialog.setRightButton(activity.getString(R.string.dc_device_hisi_ota_push_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        resultDialog.show();
    }


    /**
     * Maps the activity's platform name to the model code sent in the OTA requests. Two of the
     * checks accept either of two names for one code, and any unlisted name yields an empty
     * string.
     */
    private String getDeviceModelCode() {
        if ("MAIHisiDashCam2".equals(activity.getPlatformName())) {
            return "DR0007";
        }
        if ("MAIStreamMediaDashCam".equals(activity.getPlatformName())) {
            return "DR0009";
        }
        if ("MAI4KHisiDashCam".equals(activity.getPlatformName())) {
            return "DR0011";
        }
        if ("Mai16HisDashCam".equals(activity.getPlatformName())) {
            return "DR0016";
        }
        if ("Mai1300HisDashCam".equals(activity.getPlatformName())) {
            return "DR1300";
        }
        if ("Mai2500HisiDashCam".equals(activity.getPlatformName()) || "Mai2500HisiDashCamInland".equals(activity.getPlatformName())) {
            return "DR2500";
        }
        if ("Mai2400HisiDashCam".equals(activity.getPlatformName())) {
            return "DR2400";
        }
        if ("Mai2401HisiDashCam".equals(activity.getPlatformName())) {
            return "DR2401";
        }
        if ("Mai1500HisiDashCam".equals(activity.getPlatformName()) || "Mai1500HisiDashCamIntl".equals(activity.getPlatformName())) {
            return "DR1500";
        }
        if ("Mai2200HisiDashCam".equals(activity.getPlatformName())) {
            return "DR2200";
        }
        return "";
    }

    /**
     * Reports the device's recording flag to the callback; if the request fails, true is passed
     * instead. Exceptions thrown by the callback are printed rather than propagated.
     */
    @Override
    public void bindSuccessCallback(final Consumer<Boolean> callback) {
        new GetRecordingFlag(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                try {
                    callback.accept(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg) {
                try {
                    callback.accept(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).fetch();
    }

    /**
     * The listeners are attached on every call, because confirmUpload may call this again with a
     * new dialog.
     */
    private void uploadFile(Long offset, Long unitSize) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            progressDialog.setPercentAndProgress("", 0);
            progressDialog.show();
        }
        // Any cancel of the progress dialog stops the transfer, whether it comes from the
        // confirmation below or from onDestroy.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUpload();
            }
        });
        // The close button does not stop the upload directly. It asks first, and confirming
        // cancels the progress dialog, which then reaches cancelUpload through the cancel
        // listener.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
                resultDialog = new MessageDialog(activity);
                resultDialog.setMessageText(activity.getString(R.string.dc_device_ota_push_cancel));
                resultDialog.setLeftButton(activity.getString(R.string.cancel), null);
                resultDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                    }
                });
                resultDialog.show();
            }
        });
        // Resetting to -1 makes the first progress event of this upload record a baseline instead
        // of computing a speed from the previous run's counts.
        lastUploadedBytes = -1;
        lastSpeedTime = System.currentTimeMillis();
        cancelled = false;
        // The screen stays on for the transfer and is released in onCancelled and in onComplete.
        activity.setScreenKeepOn(true);
        uploader = new ResourcePushUploader(activity, new ResourcePushUploader.UploadListener() {
            @Override
            public void onCancelled() {
                activity.setScreenKeepOn(false);
            }

            @Override
            public void onProgress(long total, long uploaded) {
                // Drops events that arrive after cancelUpload has set the flag.
                if (cancelled) {
                    return;
                }
                // For example, 3,000,000 of 12,000,000 bytes gives 3,000,000 * 100 / 12,000,000 =
                // 25.
                int progress = (int) (uploaded * 100 / total);

                long speed = 0;
                if (lastUploadedBytes < 0) {
                    lastUploadedBytes = uploaded;
                    lastSpeedTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastSpeedTime > 300) {
                    speed = (System.currentTimeMillis() - lastSpeedTime);
                    speed = (uploaded - lastUploadedBytes < 0 ? 0 : (uploaded - lastUploadedBytes)) * 1000 / speed;
                    lastUploadedBytes = uploaded;
                    lastSpeedTime = System.currentTimeMillis();
                }
                // The computed speed only selects which dialog call is made: a positive sample
                // uses setPercentAndProgress with empty text, while every other event uses
                // setProgress.
                if (speed > 0) {
                    progressDialog.setPercentAndProgress("", progress);
                } else {
                    progressDialog.setProgress(progress);
                }
            }

            @Override
            public void onComplete(boolean success) {
                activity.setScreenKeepOn(false);

                if (success) {
                    // On success the device is queried again rather than success being shown at
                    // once; the device's reply decides the next step.
                    confirmUpload();
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showPushFailed();
                }
            }
        });
        // The remote file name comes from the platform name, while offset and unit size come
        // straight from the device's last reply.
        uploader.startUpload(activity, firmwareFile, DashCamUtils.getFirmwareFileName(activity.getPlatformName()), firmwareVersion,offset, unitSize);
    }

    private void cancelUpload() {
        // The flag is set before the uploader is told to stop, so any progress event arriving
        // during the cancel is ignored.
        cancelled = true;
        if (uploader != null) {
            uploader.cancelUpload();
        }
    }
}
