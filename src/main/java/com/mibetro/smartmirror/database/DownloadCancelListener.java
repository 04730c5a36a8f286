/*
 * Left-button handler of the failure dialog for the last photo: it clears loading and closes the
 * progress dialog.
 */
package com.mibetro.smartmirror.database;

import android.view.View;

class DownloadCancelListener implements View.OnClickListener {

    final DownloadCallback callback;

    DownloadCancelListener(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.photoDownloader.listener.setLoading(false);
        callback.photoDownloader.progressDialog.dismiss();
    }
}
