/*
 * Contract for each calibration step page: title, button label resource, preview visibility,
 * final-step flag and message handling.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.os.Message;

interface CalibrationPage {

    String getTitle();

    int getButtonText();

    boolean isPreviewShown();

    boolean isFinalStep();


    String getDescription();

    boolean handleMessage(Message msg);
}
