/*
 * Makes the no-argument showCircleProgress pass this module's please-wait string to the overload
 * that takes a message.
 */
package com.mibetro.dashcam.ui;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

public class BaseActivity extends BaseProjectActivity {

    @Override
    public void showCircleProgress() {
        showCircleProgress(getString(R.string.dc_please_wait));
    }
}
