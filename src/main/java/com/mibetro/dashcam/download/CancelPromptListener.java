/*
 * Handles the close action of the download progress dialog. It cancels the active download for the
 * stored file name right away, then stores a new message dialog on the MediaDownloader that asks
 * the user about cancelling. If that prompt is itself cancelled, RetryCancelListener starts the
 * same download again.
 */
package com.mibetro.dashcam.download;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;

class CancelPromptListener implements HorizontalProgressDialog.OnCloseListener {
    final MediaDownloader mediaDownloader;
    final String fileName;

    CancelPromptListener(MediaDownloader mediaDownloader, String fileName) {
        this.mediaDownloader = mediaDownloader;
        this.fileName = fileName;
    }

    @Override
    public void onClose() {
        // The download is stopped before the prompt appears, so keeping it means running
        // startDownload again, as RetryCancelListener does.
        mediaDownloader.downloader.cancel(fileName);
        mediaDownloader.cancelDialog = new MessageDialog(mediaDownloader.activity);
        mediaDownloader.cancelDialog.setMessageText(mediaDownloader.activity.getString(R.string.download_cancel_message));
        mediaDownloader.cancelDialog.setLeftButton(mediaDownloader.activity.getString(R.string.cancel), new MediaRetryClickListener(this));
        mediaDownloader.cancelDialog.setRightButton(mediaDownloader.activity.getString(R.string.confirm), new MediaConfirmCancelClickListener(this));
        mediaDownloader.cancelDialog.setOnCancelListener(new RetryCancelListener(this));
        mediaDownloader.cancelDialog.show();
    }
}
