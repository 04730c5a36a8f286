/*
 * Handles the progress dialog's close button by stopping the current download at once, then asking
 * the user whether to really cancel.
 */
package com.mibetro.dashcam.download;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.midrive.base.ui.view.MessageDialog;

class DownloadCloseListener implements com.mibetro.midrive.base.ui.view.HorizontalProgressDialog.OnCloseListener {

    final EdogDownloadController controller;
    final EdogStatus status;

    DownloadCloseListener(EdogDownloadController controller, EdogStatus status) {
        this.controller = controller;
        this.status = status;
    }

    @Override
    public void onClose() {
        // The download is cancelled before the question appears, so each choice must act: the left
        // button and a dismissal restart it, and the right button cancels the progress dialog.
        controller.downloader.cancel(status.getDownloadUrl());
        controller.cancelDialog = new MessageDialog(controller.activity);
        controller.cancelDialog.setMessageText((CharSequence) controller.activity.getString(R.string.download_cancel_message));
        controller.cancelDialog.setLeftButton(controller.activity.getString(R.string.cancel),
                new RetryClickListener(this));
        controller.cancelDialog.setRightButton(controller.activity.getString(R.string.confirm),
                new ConfirmCancelClickListener(this));
        controller.cancelDialog.setOnCancelListener(new CancelDialogListener(this));
        controller.cancelDialog.show();
    }

}
