/*
 * Shows a fixed tip screen: after base setup it sets its title from a string resource and inflates
 * its layout, and it adds no other logic.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.os.Bundle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;

public class BleModelSwitchTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.dc_ble_model_switch_tip_title);
        setContentView(R.layout.dc_fragment_ble_model_switch_tip);
    }

}
