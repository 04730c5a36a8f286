/*
 * Retry button of the upload-error dialog: it calls startUpload again with the same file and this
 * attempt's retry count plus one.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.view.View;

class RetryUploadClickListener implements View.OnClickListener {
    final UploadProgressListener listener;

    RetryUploadClickListener(UploadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.presenter.startUpload(listener.retryCount + 1, listener.file);
    }
}
