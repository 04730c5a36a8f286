/*
 * Drives the parking monitoring step of the device setup guide for the screen it was built with.
 * Enabling or disabling sends one entry of the park_monitoring_values array to the device behind a
 * progress indicator. It then advances to the next step whether the request succeeds or fails. A
 * parking wire query picks a usable or unusable state on screen, and a query error ends the guide
 * instead. Moving on opens the cigarette lighter guide, the camera angle check when a stream URL
 * is known and the record mode counts as video, or else the completion screen.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor;

import android.content.Intent;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.SetParkMonitoringRequest;
import com.mibetro.dashcam.request.ParkingWireQueryRequest;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceCameraAngleCheckActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideCigaretteLighterActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideComplete;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideParkingMonitoringActivity;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class ParkingMonitorGuidePresenter implements ParkingGuidePresenter {
    /**
     * The screen that supplies resources, progress display, intents and navigation for every call;
     * it is set once in the constructor.
     */
    private DeviceGuideParkingMonitoringActivity activity;

    /**
     * Instantiate Presenter.
     *
     * @param activity the parking monitoring guide screen
     */
    public ParkingMonitorGuidePresenter(DeviceGuideParkingMonitoringActivity activity) {
        this.activity = activity;
    }

    @Override
    public void enableParkingMonitor() {
        activity.showCircleProgress();
        // Index 0 of this array is sent when enabling, while disabling sends index 2 of the same
        // array.
        String[] values = activity.getResources().getStringArray(R.array.park_monitoring_values);
        new SetParkMonitoringRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean obj) {
                activity.hideCircleProgress();
                navigateNext(1);
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.hideCircleProgress();
                // The error path mirrors the success path, so the guide moves to the next step
                // even when the request fails.
                navigateNext(1);
            }
        }).send(values[0]);
    }

    @Override
    public void disableParkingMonitor() {
        activity.showCircleProgress();
        String[] values = activity.getResources().getStringArray(R.array.park_monitoring_values);
        new SetParkMonitoringRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean obj) {
                activity.hideCircleProgress();
                navigateNext(1);
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.hideCircleProgress();
                navigateNext(1);
            }
        }).send(values[2]);
    }

    @Override
    public void checkCameraState() {
        new ParkingWireQueryRequest(activity, new ResponseListener<String>() {
            @Override
            public void onResponse(String obj) {
                // Only the exact string "YES" counts as usable; null, lowercase or any other reply
                // shows the unusable state.
                if ("YES".equals(obj)) {
                    activity.showUsable();
                } else {
                    activity.showUnusableState();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // A failed query shows neither state and ends the guide.
                activity.completeGuide();
            }
        }).queryValue();
    }

    @Override
    public void navigateNext(int position) {
        // Only 0 opens the lighter guide; any other position, including the 1 passed after a
        // parking setting, takes the camera-angle or completion path.
        if (position == 0) {
            Intent intent = activity.createIntent(DeviceGuideCigaretteLighterActivity.class);
            intent.putExtra("isFormFlashGuide", 0);
            activity.startActivity(intent);
        } else {
            // The camera angle check needs a live stream in video mode; otherwise skip straight to completion.
            if (!TextUtils.isEmpty(MainLoadPresenterImpl.streamUrl) && MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.recordMode)) {
                activity.startActivity(activity.createIntent(DeviceCameraAngleCheckActivity.class));
            } else {
                // The snack tells the user the angle check was skipped before the completion
                // screen starts.
                activity.showSnack(activity.getString(R.string.dc_70mai_device_guide_skip_camera_angle_check));
                activity.startActivity(activity.createIntent(DeviceGuideComplete.class));
            }
        }
    }
}
