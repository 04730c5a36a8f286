/*
 * Second calibration step: it hides the preview, labels its button Next, is not the final step,
 * and returns true from handleMessage for every message.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.os.Message;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

class LensCalibrationExplain2Page extends BaseCalibrationPage {

    public LensCalibrationExplain2Page(BaseDeviceActivity activity) {
        super(activity);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain2_title);
    }

    @Override
    public int getButtonText() {
        return R.string.next;
    }

    @Override
    public String getDescription() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain2_desc);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Reports every message as handled without reading it; the first and third pages return
        // false.
        return true;
    }

    @Override
    public boolean isPreviewShown() {
        // The preview is hidden from this step on; only the first page shows it.
        return false;
    }

    @Override
    public boolean isFinalStep() {
        return false;
    }
}
