/*
 * Handles the cancel button of the post-upload dialog by replacing the presenter's tracked dialog
 * with an information message that has a single confirm button with no action. The showing dialog
 * is dismissed first, so the presenter's alertDialog field refers to the one now on screen.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;

class CancelClickListener implements View.OnClickListener {
    final UploadProgressListener listener;

    CancelClickListener(UploadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (null != listener.presenter.alertDialog && listener.presenter.alertDialog.isShowing()) {
            listener.presenter.alertDialog.dismiss();
        }
        listener.presenter.alertDialog = new MessageDialog(listener.presenter.activity);
        listener.presenter.alertDialog.setMessageText(listener.presenter.activity.getString(R.string.dc_device_ota_push_success_info));
        listener.presenter.alertDialog.setSingleButton(listener.presenter.activity.getString(R.string.confirm), null);
        listener.presenter.alertDialog.show();
    }
}
