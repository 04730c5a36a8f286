/*
 * Maps a step number to its calibration page.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

class CalibrationPageFactory {

    public static CalibrationPage create(int stepIndex , SettingDeviceCameraAngleCheckActivity activity) {
        // Default page, so a stepIndex other than 1, 2 or 3, such as 0 or 4, yields the first
        // explain page instead of null.
        BaseCalibrationPage page = new LensCalibrationExplain1Page(activity);
        switch (stepIndex) {
            case 1:
                page = new LensCalibrationExplain1Page(activity);
                break;
            case 2:
                page = new LensCalibrationExplain2Page(activity);
                break;
            case 3:
                page = new LensCalibrationExplain3Page(activity);
                break;
        }

        return page;
    }
}
