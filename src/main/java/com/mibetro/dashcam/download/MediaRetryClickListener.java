package com.mibetro.dashcam.download;

import android.view.View;

/**
 * The prompt's left button restarts the stopped download under the same file name.
 */
class MediaRetryClickListener implements View.OnClickListener {
    final CancelPromptListener owner;

    MediaRetryClickListener(CancelPromptListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.mediaDownloader.startDownload(owner.fileName);
    }
}
