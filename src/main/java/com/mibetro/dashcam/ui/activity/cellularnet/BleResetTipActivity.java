/*
 * Shows the reset tip screen the same way: base setup, a title from a string resource, then a
 * fixed layout, and nothing else.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.os.Bundle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;

public class BleResetTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.dc_ble_reset_tip_title);
        setContentView(R.layout.dc_fragment_ble_reset_tip);
    }

}
