/*
 * Posted by ModeSwitchCallback.onError to repeat the video-mode switch 100 ms later with the same
 * status and the next attempt number.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

class ModeErrorRetryRunnable implements Runnable {
    private final ModeSwitchCallback callback;

    public ModeErrorRetryRunnable(ModeSwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.stateController.switchToVideoMode(callback.status, callback.attempt + 1);
    }
}
