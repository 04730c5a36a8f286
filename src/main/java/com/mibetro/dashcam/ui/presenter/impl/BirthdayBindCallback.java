/*
 * Logs the outcome of a Boolean request at debug level under the tag "sss". A success ignores the
 * response value, and an error logs only its message, not its code. The presenter is only kept in
 * a field.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.service.callback.ResponseListener;

class BirthdayBindCallback implements ResponseListener<Boolean> {
    final HisiMainLoadPTZPresenterImpl presenter;

    BirthdayBindCallback(HisiMainLoadPTZPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResponse(Boolean response) {
        // 绑定生日成功
        AppLog.logDebug("sss", "===> : setUserInfo  bind birthday success ");
    }

    @Override
    public void onError(int code, String message) {
        AppLog.logDebug("sss", "===> : setUserInfo  bind birthday error " + message);
    }
}
