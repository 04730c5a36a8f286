/*
 * Runs the next probe attempt; probeConnection turns attempt 3 into the READY state instead of
 * probing again.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

class ProbeRetryRunnable implements Runnable{
    private final ProbeCallback callback;

    public ProbeRetryRunnable(ProbeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.stateController.probeConnection(callback.attempt + 1);
    }
}
