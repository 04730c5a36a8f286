package com.mibetro.midrive.base.ui.mvp;

import com.mibetro.midrive.base.util.AppLog;

/**
 * Result of a presenter's request.
 */
public abstract class RequestCallback<T> {

    public abstract void onSuccess(T result);

    public void onError(Throwable e) {
        AppLog.logError("RequestCallback", "request failed", e);
    }
}
