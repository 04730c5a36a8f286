/*
 * Retries the failed photo by starting a download again at the same index.
 */
package com.mibetro.smartmirror.database;

import android.view.View;

class RetryListener implements View.OnClickListener {


    final DownloadCallback callback;

    RetryListener(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.photoDownloader.download(callback.index);
    }
}
