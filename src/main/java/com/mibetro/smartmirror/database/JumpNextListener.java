/*
 * Skips the failed photo: it resets the progress bar to zero with the current count text and
 * downloads the next index.
 */
package com.mibetro.smartmirror.database;

import android.view.View;

class JumpNextListener implements View.OnClickListener {

    final DownloadCallback callback;

    JumpNextListener(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.photoDownloader.progressDialog.setPercentAndProgress(callback.photoDownloader.getProgressText(), 0);
        callback.photoDownloader.download(callback.index + 1);
    }
}
