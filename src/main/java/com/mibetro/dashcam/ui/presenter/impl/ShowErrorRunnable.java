/*
 * Runs on the handler's thread after PickFileTask fails to produce a file. It closes the progress
 * dialog, then either finishes the activity or shows an error dialog whose retry button re-runs
 * extraction with a higher count.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;

class ShowErrorRunnable implements Runnable {
    final PickFileTask task;

    ShowErrorRunnable(PickFileTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Nulling the field after the dismiss makes the next startUpload build a new progress
        // dialog instead of reusing this one.
        task.presenter.progressDialog.dismiss();
        task.presenter.progressDialog = null;
        // A count of 3 or more (the fourth failed extraction) finishes the activity and skips the
        // retry prompt below.
        if (task.retryCount > 2) {
            task.presenter.activity.finish();
            return;
        }

        if (null != task.presenter.alertDialog && task.presenter.alertDialog.isShowing()) {
            task.presenter.alertDialog.dismiss();
        }

        task.presenter.alertDialog = new MessageDialog(task.presenter.activity);
        task.presenter.alertDialog.setMessageText(task.presenter.activity.getString(R.string.dc_device_ota_push_error_info));
        task.presenter.alertDialog.setLeftButton(task.presenter.activity.getString(R.string.cancel), null);
        task.presenter.alertDialog.setRightButton(task.presenter.activity.getString(R.string.retry), new RetryClickListener(this));
        task.presenter.alertDialog.show();
    }
}
