/*
 * When the cancel-confirmation dialog is itself cancelled, this restarts the download of the same
 * status URL through the controller's downloadFile.
 */
package com.mibetro.dashcam.download;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {

    final DownloadCloseListener outer;

    CancelDialogListener(DownloadCloseListener outer) {
        this.outer = outer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.outer.controller.downloadFile(this.outer.status.getDownloadUrl());
    }
}
