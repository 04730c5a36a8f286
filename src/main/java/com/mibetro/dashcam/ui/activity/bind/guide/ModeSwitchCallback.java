/*
 * Handles the reply to the video-mode switch sent by StateCheckController.switchToVideoMode. A
 * true answer marks the preview ready and records the status as VIDEO; false or an error schedules
 * another attempt after 100 ms. Replies are ignored unless the screen is resumed and the
 * controller is still switching modes.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.model.CarDVRecordStatus;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceCameraAngleCheckActivity.StateCheckController;
import com.mibetro.midrive.base.service.callback.ResponseListener;

class ModeSwitchCallback implements ResponseListener<Boolean> {
    final StateCheckController stateController;
    final CarDVRecordStatus status;
    final int attempt;

    public ModeSwitchCallback(StateCheckController stateController, CarDVRecordStatus status, int attempt) {
        this.stateController = stateController;
        this.status = status;
        this.attempt = attempt;
    }

    @Override
    public void onResponse(Boolean validState) {
        if (stateController.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // A reply that arrives after the controller has moved to another step is dropped here.
        if (stateController.state != StateCheckController.STATE_SWITCHING_MODE) {
            return;
        }

        // applyRecordStatus runs after setState; if it posts ACTION_CONNECT, the later READY state
        // replaces VIDEO_READY.
        if (validState) {
            stateController.setState(StateCheckController.STATE_VIDEO_READY, 0);
            status.setMode("VIDEO");
            stateController.applyRecordStatus(status);
        } else {
            stateController.activity.handler.postDelayed(new ModeRetryRunnable(this), 100);
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        if (stateController.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (stateController.state != StateCheckController.STATE_SWITCHING_MODE) {
            return;
        }
        stateController.activity.handler.postDelayed(new ModeErrorRetryRunnable(this), 100);
    }
}
