package com.mibetro.airpurifier.manager;

import android.app.Activity;

import com.mibetro.airpurifier.ui.activity.DeviceUpgradeActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that pushes a downloaded firmware zip to the device.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DeviceUpgradeActivity.class;
    }
}
