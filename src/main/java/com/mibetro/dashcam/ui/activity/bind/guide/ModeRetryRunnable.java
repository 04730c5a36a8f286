/*
 * Posted by ModeSwitchCallback when the device answers false, repeating the switch 100 ms later
 * with the next attempt number.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

class ModeRetryRunnable implements Runnable {
    private final ModeSwitchCallback callback;

    public ModeRetryRunnable(ModeSwitchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.stateController.switchToVideoMode(callback.status, callback.attempt + 1);
    }
}
