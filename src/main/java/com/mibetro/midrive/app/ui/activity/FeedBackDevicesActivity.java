/*
 * Device picker for the feedback screen. It keeps the device it was opened with, saves it across
 * recreation under EXTRA_DEVICE, and exposes it through getSelectedDevice.
 */
package com.mibetro.midrive.app.ui.activity;

import android.os.Bundle;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.service.PlatformDevice;

public class FeedBackDevicesActivity extends BaseActivity {
    /**
     * Static, so every instance of this activity reads and writes the same value, and
     * getSelectedDevice returns the last value any instance set.
     */
    private static PlatformDevice selectedDevice;
    /**
     * Also the key FeedBackActivity uses both to send the current choice and to read the picked
     * device back.
     */
    public static final String EXTRA_DEVICE = "device";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_devices);
        setTitle(R.string.device);

        if (savedInstanceState != null) {
            selectedDevice = savedInstanceState.getParcelable(EXTRA_DEVICE);
        } else {
            selectedDevice = getIntent().getParcelableExtra(EXTRA_DEVICE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_DEVICE, selectedDevice);
    }

    public PlatformDevice getSelectedDevice() {
        return selectedDevice;
    }
}
