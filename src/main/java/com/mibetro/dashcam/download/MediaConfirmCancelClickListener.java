package com.mibetro.dashcam.download;

import android.view.View;

/**
 * The confirm button cancels the progress dialog, whose cancel listener ends the download.
 */
class MediaConfirmCancelClickListener implements View.OnClickListener {
    final CancelPromptListener owner;

    MediaConfirmCancelClickListener(CancelPromptListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.mediaDownloader.progressDialog.cancel();
    }
}
