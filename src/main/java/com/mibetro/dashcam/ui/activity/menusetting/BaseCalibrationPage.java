/*
 * Shared base for the calibration pages; it holds the activity used to load strings and a step
 * index.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

abstract class BaseCalibrationPage implements CalibrationPage {
    BaseDeviceActivity activity;

    public int stepIndex;

    public BaseCalibrationPage(BaseDeviceActivity activity){
        this.activity = activity;
    }
}
