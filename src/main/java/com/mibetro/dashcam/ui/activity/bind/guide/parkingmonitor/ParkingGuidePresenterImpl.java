/*
 * Parking-monitor guide presenter. Enabling or disabling monitoring sends one threshold value to
 * the device and then moves to the next guide page, whatever the outcome. checkCameraState asks
 * whether the parking wire is present and switches the activity between its usable and unusable
 * views. All UI and navigation go through the activity passed to the constructor.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor;

import android.content.Intent;

import com.mibetro.dashcam.request2.ParkingWireRequest;
import com.mibetro.dashcam.request2.SetParkingThresholdRequest;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceCameraAngleCheckActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideCigaretteLighterActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideParkingMonitoringActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideVideoCodeActivity;

/**
 * Handles parking-monitor choices. The next page is chosen only from getPlugin().
 */
public class ParkingGuidePresenterImpl implements ParkingGuidePresenter {

    private DeviceGuideParkingMonitoringActivity activity;

    public ParkingGuidePresenterImpl(DeviceGuideParkingMonitoringActivity activity) {
        this.activity = activity;
    }

    @Override
    public void enableParkingMonitor() {
        // The three listed plugin names send "3"; every other plugin sends "1".
        String status = "Mai1300HisDashCam".equals(activity.getPlugin()) || "Mai1500HisiDashCam".equals(activity.getPlugin()) || "Mai1500HisiDashCamIntl".equals(activity.getPlugin())
                ? "3" : "1";

        activity.showCircleProgress();

        // Both callbacks hide the progress and advance, so a rejected or failed write never stops
        // the guide. The Boolean reply is not inspected.
        new SetParkingThresholdRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                activity.hideCircleProgress();
                navigateNext(1);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                activity.hideCircleProgress();
                navigateNext(1);
            }
        }).send(status);

    }

    @Override
    public void disableParkingMonitor() {
        activity.showCircleProgress();
        // Same request as enableParkingMonitor with the fixed value "0", and the same advance on
        // success or failure.
        new SetParkingThresholdRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                activity.hideCircleProgress();
                navigateNext(1);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                activity.hideCircleProgress();
                navigateNext(1);
            }
        }).send("0");
    }

    /**
     * check camera status
     */
    @Override
    public void checkCameraState() {
        // A true reply shows the usable state and false the unusable one. A request error falls
        // back to the usable state.
        new ParkingWireRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                if (aBoolean) {
                    activity.showUsable();
                } else {
                    activity.showUnusableState();
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                activity.hideCircleProgress();
                activity.showUsable();
            }
        }).fetchParkingWire();
    }


    @Override
    public void navigateNext(int cameraIndex) {

        // The literal is compared first, so a null plugin falls through to the last branch.
        if ("Mai1300HisDashCam".equals(activity.getPlugin())) {
            activity.startActivity(activity.createIntent(DeviceCameraAngleCheckActivity.class));
        } else if ("Mai1500HisiDashCam".equals(activity.getPlugin()) || "Mai1500HisiDashCamIntl".equals(activity.getPlugin())) {
            activity.startActivity(activity.createIntent(DeviceGuideVideoCodeActivity.class));
        } else {
            // Only this default branch sets the "isFormFlashGuide" extra, to 0.
            Intent intent = activity.createIntent(DeviceGuideCigaretteLighterActivity.class);
            intent.putExtra("isFormFlashGuide", 0);
            activity.startActivity(intent);
        }

    }

}
