/*
 * Runnable posted by DeviceSettingPresenter.retrySdFormat; when run, it asks the camera for SD
 * format status and passes the reply to an SdStatusCallback carrying this attempt's count.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.request.SdFormatStatusRequest;

class SdFormatRetryTask implements Runnable {

    final int retryCount;
    final DeviceSettingPresenter presenter;

    SdFormatRetryTask(DeviceSettingPresenter presenter, int retryCount) {
        this.presenter = presenter;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        new SdFormatStatusRequest(presenter.activity, new SdStatusCallback(this)).sendDefaultRequest();
    }
}
