/*
 * Handles one SD format status reply. "READY" ends polling with the success snack, and any other
 * reply, including null, schedules the next poll with the count raised by one. A request error
 * ends polling at once with the failure snack. Every ending releases the screen lock.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.service.callback.ResponseListener;

class SdStatusCallback implements ResponseListener<String> {

    final SdFormatRetryTask task;

    SdStatusCallback(SdFormatRetryTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(String result) {
        if ("READY".equals(result)) {
            task.presenter.releaseScreenLock();
            task.presenter.activity.showSnack(task.presenter.activity.getString(R.string.dc_sd_format_success));
        } else {
            task.presenter.retrySdFormat(task.retryCount + 1);
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        task.presenter.releaseScreenLock();
        task.presenter.activity.showSnack(task.presenter.activity.getString(R.string.dc_sd_format_fail));
    }
}
