/*
 * First calibration step: it shows the live preview, labels its button Next, is not the final
 * step, and returns false from handleMessage for every message.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.os.Message;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

class LensCalibrationExplain1Page extends BaseCalibrationPage {

    public LensCalibrationExplain1Page(BaseDeviceActivity activity) {
        super(activity);
    }

    @Override
    public String getTitle() {
        // The text is resolved through the activity on each call, so the activity's current
        // resources are used.
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain1_title);
    }

    @Override
    public int getButtonText() {
        // Returns a string resource id, not text; the caller has to resolve it.
        return R.string.next;
    }

    @Override
    public String getDescription() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain1_desc);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public boolean isPreviewShown() {
        return true;
    }

    @Override
    public boolean isFinalStep() {
        return false;
    }
}
