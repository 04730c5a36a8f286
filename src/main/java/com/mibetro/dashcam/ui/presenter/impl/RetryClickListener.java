/*
 * Retry button of the extraction-error dialog: it re-runs prepareZipUpload on the same archive
 * with the retry count raised by one.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final ShowErrorRunnable errorRunnable;

    RetryClickListener(ShowErrorRunnable errorRunnable) {
        this.errorRunnable = errorRunnable;
    }

    @Override
    public void onClick(View v) {
        errorRunnable.task.presenter.prepareZipUpload(errorRunnable.task.retryCount + 1, errorRunnable.task.file);
    }
}
