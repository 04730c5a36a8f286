/*
 * Posted by UrlResolveCallback when the channel type is null, resolving again 100 ms later with
 * the next attempt number.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

class UrlRetryRunnable implements Runnable {
    private final UrlResolveCallback callback;

    public UrlRetryRunnable(UrlResolveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.stateController.resolveStreamUrl(callback.attempt + 1);
    }
}
