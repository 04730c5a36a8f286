/*
 * Last calibration step: it hides the preview, reports itself as final, and labels its button with
 * a done string instead of Next.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.os.Message;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

class LensCalibrationExplain3Page extends BaseCalibrationPage {

    public LensCalibrationExplain3Page(BaseDeviceActivity activity) {
        super(activity);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain3_title);
    }

    @Override
    public int getButtonText() {
        // The done label goes with isFinalStep returning true; the other two pages use Next and
        // return false.
        return R.string.dc_setting_adas_done;
    }

    @Override
    public String getDescription() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain3_desc);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false for every message without reading it, as the first page does.
        return false;
    }

    @Override
    public boolean isPreviewShown() {
        return false;
    }

    @Override
    public boolean isFinalStep() {
        return true;
    }
}
