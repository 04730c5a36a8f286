package com.mibetro.midrive.base.ui.mvp;

/**
 * A request callback that also hears when the request starts and when it has ended, whichever
 * way it ended.
 */
public abstract class LifecycleRequestCallback<T> extends RequestCallback<T> {

    public void onStart() {
    }

    public void onFinish() {
    }
}
