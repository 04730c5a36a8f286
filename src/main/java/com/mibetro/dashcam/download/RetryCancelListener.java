/*
 * Restarts the download of the owner's file name through startDownload when the cancel prompt is
 * cancelled.
 */
package com.mibetro.dashcam.download;

import android.content.DialogInterface;

class RetryCancelListener implements DialogInterface.OnCancelListener {
    final CancelPromptListener owner;

    RetryCancelListener(CancelPromptListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.mediaDownloader.startDownload(owner.fileName);
    }
}
