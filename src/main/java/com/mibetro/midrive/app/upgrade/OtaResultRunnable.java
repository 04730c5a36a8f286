/*
 * Posted runnable that hands an OTA query result to the upgrade screen. It hides the spinner
 * first, then passes the info on only when the request succeeded with a body flagged as a new
 * version; otherwise it shows the no-update view.
 */
package com.mibetro.midrive.app.upgrade;

import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.base.model.MaiCommonResult;

class OtaResultRunnable implements Runnable {

    final UpgradeActivity activity;
    final MaiCommonResult result;

    OtaResultRunnable(UpgradeActivity activity, MaiCommonResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        activity.hideCircleProgress();
        if (result.isSuccess() && result.resultBodyObject != null && ((AppOtaInfo) result.resultBodyObject).getNewVersion()) {
            activity.handleOtaInfo((AppOtaInfo) result.resultBodyObject);
        } else {
            activity.showNoUpdate();
        }
    }

}
