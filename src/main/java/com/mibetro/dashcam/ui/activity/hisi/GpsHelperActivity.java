/*
 * Shows a GPS help screen; it only sets the layout and the title.
 */
package com.mibetro.dashcam.ui.activity.hisi;

import android.os.Bundle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

public class GpsHelperActivity extends BaseDeviceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_gps_helper);
        setTitle(getString(R.string.helper));
    }
}
