/*
 * Handles the device status probe started by probeConnection. A true first argument restarts
 * stream URL resolution from attempt 0; false retries the probe after 400 ms. The second argument
 * is not read.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.ui.activity.bind.guide.DeviceCameraAngleCheckActivity.StateCheckController;

import io.reactivex.functions.BiConsumer;

class ProbeCallback implements BiConsumer<Boolean, Integer> {
    final StateCheckController stateController;
    final int attempt;

    public ProbeCallback(StateCheckController stateController, int attempt) {
        this.stateController = stateController;
        this.attempt = attempt;
    }

    @Override
    public void accept(Boolean value1, Integer value2) throws Exception {
        if (stateController.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // Only acts while the controller is still in the IDLE probing state.
        if (stateController.state != StateCheckController.STATE_IDLE) {
            return;
        }

        if (value1) {
            stateController.resolveStreamUrl(0);
        } else {
            stateController.activity.handler.postDelayed(new ProbeRetryRunnable(this), 400);
        }
    }
}
