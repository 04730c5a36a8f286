/*
 * Upgrade button of the success dialog on the MAIDashCam platform; it opens the presenter's
 * shutdown prompt.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.view.View;

class UpgradeClickListener implements View.OnClickListener {
    final UploadProgressListener listener;

    UpgradeClickListener(UploadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.presenter.showShutdownPrompt();
    }
}
