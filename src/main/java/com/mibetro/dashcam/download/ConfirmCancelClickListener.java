/*
 * Handles the confirm button of the cancel-confirmation dialog by cancelling the progress dialog,
 * whose cancel listener then cancels the URL in the downloader.
 */
package com.mibetro.dashcam.download;

import android.view.View;

class ConfirmCancelClickListener implements View.OnClickListener {

    final DownloadCloseListener outer;

    ConfirmCancelClickListener(DownloadCloseListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        this.outer.controller.progressDialog.cancel();
    }
}
