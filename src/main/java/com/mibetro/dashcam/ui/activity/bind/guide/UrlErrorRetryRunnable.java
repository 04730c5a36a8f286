/*
 * Posted by UrlResolveCallback.onError to query the RTSP channel again 100 ms later with the next
 * attempt number.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

class UrlErrorRetryRunnable implements Runnable {
    private final UrlResolveCallback callback;

    public UrlErrorRetryRunnable(UrlResolveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.stateController.resolveStreamUrl(callback.attempt + 1);
    }
}
