/*
 * Handles the recording-status reply for fetchRecordStatus. A status already in video mode makes
 * the preview ready; any other mode starts the switch to video mode at attempt 0. A null status or
 * an error retries the fetch after 100 ms with the attempt raised by one, until fetchRecordStatus
 * gives up at attempt 3.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.model.CarDVRecordStatus;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceCameraAngleCheckActivity.StateCheckController;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.midrive.base.service.callback.ResponseListener;

class RecordStatusCallback implements ResponseListener<CarDVRecordStatus> {
    final StateCheckController stateController;
    final int attempt;

    public RecordStatusCallback(StateCheckController stateController, int attempt) {
        this.stateController = stateController;
        this.attempt = attempt;
    }

    @Override
    public void onResponse(CarDVRecordStatus status) {
        if (stateController.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // Drops replies once the controller has left CHECKING_MODE, for example after a retry
        // button has restarted another step.
        if (stateController.state != StateCheckController.STATE_CHECKING_MODE) {
            return;
        }

        if (null != status) {
            if (MainLoadPresenterImpl.isVideoMode(status.getMode())) {
                stateController.setState(StateCheckController.STATE_VIDEO_READY, 0);
                // applyRecordStatus stores the mode in the static record mode and reloads the
                // player, or posts ACTION_CONNECT if the mode does not count as video.
                stateController.applyRecordStatus(status);
            } else {
                // The fetched status travels with the switch so ModeSwitchCallback can mark it
                // VIDEO and apply it on success.
                stateController.switchToVideoMode(status, 0);
            }
        } else {
            stateController.activity.handler.postDelayed(new StatusRetryRunnable(this), 100);
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        if (stateController.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (stateController.state != StateCheckController.STATE_CHECKING_MODE) {
            return;
        }
        stateController.activity.handler.postDelayed(new StatusErrorRetryRunnable(this), 100);
    }
}
