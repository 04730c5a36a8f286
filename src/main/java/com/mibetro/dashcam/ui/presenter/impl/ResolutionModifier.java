/*
 * Sends a video resolution change to the camera, choosing the request by the model string given at
 * construction. The activity is held through a WeakReference and read once per call. That one
 * instance serves as the request context and is also used by the callbacks for the progress
 * spinner and snack messages.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.SetVideoCodecRequest;
import com.mibetro.dashcam.request2.SetPairRequest;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

import java.lang.ref.WeakReference;

/**
 * 分辨率修改器
 */
public class ResolutionModifier {

    /**
     * Compared against a fixed list of model strings to choose which request setVideoResolution
     * sends.
     */
    private final String model;
    /**
     * A weak reference, so this object does not keep the activity reachable; get() returns null
     * once the activity has been collected.
     */
    private WeakReference<BaseProjectActivity> activityRef;

    public ResolutionModifier(WeakReference<BaseProjectActivity> activityRef, String model) {
        this.activityRef = activityRef;
        this.model = model;
    }

    public void setVideoResolution(final String resolution) {
        // Read once, so the request and both callbacks use the same activity instance.
        final BaseProjectActivity baseActivity = activityRef.get();
        // These four models pass the value to SetVideoCodecRequest; both outcomes hide loading and show
        // a snack. Other models send a fixed pair and show a snack only on error.
        if ("Mai1300HisDashCam".equals(model) || "Mai1500HisiDashCam".equals(model) || "Mai1500HisiDashCamIntl".equals(model) || "Mai2200HisiDashCam".equals(model)) {
            new SetVideoCodecRequest(baseActivity, new ResponseListener<Boolean>() {
                @Override
                public void onError(int errorCode, String error) {
                    baseActivity.hideCircleProgress();
                    baseActivity.showSnack(baseActivity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean resolution) {
                    baseActivity.hideCircleProgress();
                    if(resolution) {
                        baseActivity.showSnack(baseActivity.getString(R.string.modify_success));
                    } else {
                        baseActivity.showSnack(baseActivity.getString(R.string.modify_fail));
                    }
                }
            }).sendValue(resolution);
        }
        else  {
            // This branch does not use the resolution argument; it always sends the fixed pair
            // below.
            new SetPairRequest(baseActivity, new ResponseListener<Boolean>() {
                @Override
                public void onError(int errorCode, String error) {
                    baseActivity.showSnack(baseActivity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean ret) {

                }
            }).sendPair("hevc", "1944P30");
        }
    }

}
