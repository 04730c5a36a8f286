/*
 * Hosts the park monitor screen: it sets the title and places a ParkMonitorFragment, created for
 * the current device ID, into the base content container.
 */
package com.mibetro.smartmirror.ui.activity.park;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.ui.BaseActivity;

@Route(path = "/smartmirror/park_monitor")
public class ParkMonitorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.sm_park_monitor);

        addFragment(R.id.base_content,
                ParkMonitorFragment.newInstance(getDeviceID()));
    }
}
