/*
 * Receives FileUploader callbacks for one upload attempt and turns them into progress-bar updates
 * and end-of-upload dialogs on the presenter. Its retryCount and file let the error dialog's retry
 * button repeat the same attempt. A successful upload leads to a platform-specific dialog.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.FileUploader;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.io.File;

class UploadProgressListener implements FileUploader.SimpleUploadListener {
    final OtaPushPresenterImpl presenter;
    final int retryCount;
    final File file;

    UploadProgressListener(OtaPushPresenterImpl presenter, int retryCount, File file) {
        this.presenter = presenter;
        this.retryCount = retryCount;
        this.file = file;
    }

    @Override
    public void onCancelled() {
        // Cancellation only clears the keep-screen-on flag; no dialog is shown here.
        presenter.activity.setScreenKeepOn(false);
    }

    @Override
    public void onProgress(long total, long sent) {
        if (presenter.cancelled) {
            return;
        }

        // The product is computed as a long before the cast, so large files do not overflow:
        // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
        int totalProgress = (int) (100 * sent / total);
        long speed = 0;
        // 每隔 300ms 以上重新计算一次上传速度
        if (presenter.lastBytes < 0) {
            presenter.lastBytes = sent;
            presenter.lastTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - presenter.lastTime > 300) {
            long diffTime = System.currentTimeMillis() - presenter.lastTime;
            long diffBytes = sent - presenter.lastBytes;
            // A sent value below the baseline is clamped to 0, so speed never goes negative.
            if (diffBytes < 0) {
                diffBytes = 0;
            }
            speed = diffBytes * 1000 / diffTime;
            presenter.lastBytes = sent;
            presenter.lastTime = System.currentTimeMillis();
        }
        // speed only picks the setter: setPercentAndProgress with an empty label after a sample
        // above 0, and setProgress otherwise; its value is not passed on.
        if (speed > 0) {
            presenter.progressDialog.setPercentAndProgress("", totalProgress);
        } else {
            presenter.progressDialog.setProgress(totalProgress);
        }
    }

    @Override
    public void onFinished(boolean completed) {
        presenter.activity.setScreenKeepOn(false);
        // The field is nulled so that a retry's startUpload creates a fresh progress dialog.
        presenter.progressDialog.dismiss();
        presenter.progressDialog = null;
        if (completed) {
            if (null != presenter.alertDialog && presenter.alertDialog.isShowing()) {
                presenter.alertDialog.dismiss();
            }
            presenter.alertDialog = new MessageDialog(presenter.activity);
            // Only the "MAIDashCam" platform gets the two-button dialog that leads to the shutdown
            // prompt; the others get a plain success notice.
            if ("MAIDashCam".equals(presenter.activity.getPlatformName())) {
                presenter.alertDialog.setMessageText(presenter.activity.getString(R.string.dc_70mai_device_ota_push_success_reboot));
                presenter.alertDialog.setLeftButton(presenter.activity.getString(R.string.cancel), new CancelClickListener(this));
                presenter.alertDialog.setRightButton(presenter.activity.getString(R.string.dc_70mai_upgrade), new UpgradeClickListener(this));
            } else {
                presenter.alertDialog.setTitleText(presenter.activity.getString(R.string.dc_device_ota_push_success));
                presenter.alertDialog.setMessageText(presenter.activity.getString(R.string.dc_device_ota_push_success_info));
                presenter.alertDialog.setSingleButton(presenter.activity.getString(R.string.confirm), null);
            }
            presenter.alertDialog.show();
        } else {
            // A count of 3 or more finishes the activity, as in ShowErrorRunnable, and no retry
            // prompt is shown.
            if (retryCount > 2) {
                presenter.activity.finish();
                return;
            }
            if (null != presenter.alertDialog && presenter.alertDialog.isShowing()) {
                presenter.alertDialog.dismiss();
            }
            presenter.alertDialog = new MessageDialog(presenter.activity);
            presenter.alertDialog.setMessageText(presenter.activity.getString(R.string.dc_device_ota_push_error_info));
            presenter.alertDialog.setLeftButton(presenter.activity.getString(R.string.cancel), null);
            presenter.alertDialog.setRightButton(presenter.activity.getString(R.string.retry), new RetryUploadClickListener(this));
            presenter.alertDialog.show();
        }
    }
}
