/*
 * Handles the result of an angle query: it sends the current angle, the maximum and whether
 * gsensor status equals "1" to the fragment's sliding view, and it only logs failures.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZRepository;
import com.mibetro.midrive.base.util.AppLog;

class PtzAngleCallback implements PTZRepository.ResultCallback<PTZAngle> {
    final PtzControlFragment fragment;

    PtzAngleCallback(PtzControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(PTZAngle result) {
        String max = result.getAngle_max();
        String angle = result.getCurrent_angle();
        String gsensorStatus = result.getGsensor_status();
        // Reads the fragment's package-private slidingView directly; a null gsensor status counts
        // as off.
        fragment.slidingView.updateOffset(angle, max, "1".equals(gsensorStatus));
    }

    @Override
    public void onFailure(String msg) {
        AppLog.logDebug("sss", "onFailure: " + msg);
    }
}
