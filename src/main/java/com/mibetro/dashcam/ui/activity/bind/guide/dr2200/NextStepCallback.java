/*
 * Callback a guide screen's next button calls to advance the flow.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.dr2200;

public interface NextStepCallback{
    void onNext();
}
