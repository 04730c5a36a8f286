/*
 * Handles the left button of the cancel-confirmation dialog by restarting the download of the
 * status URL, whose earlier transfer DownloadCloseListener already cancelled.
 */
package com.mibetro.dashcam.download;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final DownloadCloseListener outer;

    RetryClickListener(DownloadCloseListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        this.outer.controller.downloadFile(this.outer.status.getDownloadUrl());
    }
}
