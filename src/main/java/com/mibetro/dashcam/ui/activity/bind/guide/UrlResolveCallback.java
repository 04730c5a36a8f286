/*
 * Turns the RTSP channel type reported by the device into the preview stream URL for
 * StateCheckController.resolveStreamUrl. The URL is stored in the static
 * MainLoadPresenterImpl.streamUrl and given to the player, and the flow then moves on to checking
 * the recording mode. A null type or an error retries resolution after 100 ms with the attempt
 * raised by one, until resolveStreamUrl gives up at attempt 3 and enters STATE_CONNECT_FAILED.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.ui.activity.bind.guide.DeviceCameraAngleCheckActivity.StateCheckController;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.midrive.base.service.callback.ResponseListener;

class UrlResolveCallback implements ResponseListener<Integer> {
    final StateCheckController stateController;
    /**
     * Device address captured when the request was made; it is the host of every URL form below.
     */
    final String address;
    final int attempt;

    public UrlResolveCallback(StateCheckController stateController, String address, int attempt) {
        this.stateController = stateController;
        this.address = address;
        this.attempt = attempt;
    }

    @Override
    public void onResponse(Integer streamType) {
        if (stateController.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        // Only replies for the CONNECTING step are used; later or stale replies are dropped.
        if (stateController.state != StateCheckController.STATE_CONNECTING) {
            return;
        }

        MainLoadPresenterImpl.streamUrl = "http://" + address + "/cgi-bin/liveMJPEG";
        if (streamType != null) {
            try {
                switch (streamType) {
                    case 1:
                        MainLoadPresenterImpl.streamUrl = "rtsp://" + address + "/liveRTSP/av1";
                        break;
                    case 2:
                        MainLoadPresenterImpl.streamUrl = "rtsp://" + address + "/liveRTSP/v1";
                        break;
                    case 3:
                        MainLoadPresenterImpl.streamUrl = "rtsp://" + address + "/liveRTSP/av2";
                        break;
                    case 4:
                        MainLoadPresenterImpl.streamUrl = "rtsp://" + address + "/liveRTSP/av4";
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (stateController.activity.videoPlayer != null) {
                stateController.activity.videoPlayer.setMediaUrl(MainLoadPresenterImpl.streamUrl);
            }
            // Once a URL is set, the recording mode is checked from attempt 0.
            stateController.fetchRecordStatus(0);
        } else {
            // A null type counts as no answer, and resolution is tried again.
            stateController.activity.handler.postDelayed(new UrlRetryRunnable(this), 100);
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        if (stateController.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (stateController.state != StateCheckController.STATE_CONNECTING) {
            return;
        }
        stateController.activity.handler.postDelayed(new UrlErrorRetryRunnable(this), 100);
    }
}
