/*
 * Runs when the per-photo failure dialog is dismissed without a button press: it clears the
 * loading state and closes the progress dialog, ending the batch.
 */
package com.mibetro.smartmirror.database;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final DownloadCallback callback;

    DialogCancelListener(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        callback.photoDownloader.listener.setLoading(false);
        callback.photoDownloader.progressDialog.dismiss();
    }
}
