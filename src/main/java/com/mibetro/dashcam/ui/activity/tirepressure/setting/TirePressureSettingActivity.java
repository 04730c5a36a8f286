/*
 * Hosts the tire threshold settings pages for one device. The device and sub-device ids come from
 * the launching intent built by createIntent, or from the saved state after recreation, and
 * onSaveInstanceState writes them back. A WifiChangePresenter is attached to the lifecycle with
 * the device id. The settings list is loaded as the root fragment unless one was already restored.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.tirepressure.WifiChangePresenter;

public class TirePressureSettingActivity extends BaseActivity {

    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String SUB_DEVICE_ID_KEY = "sub_deviceId";

    public String deviceId;
    public String subDeviceId;

    public static Intent createIntent(Context context, String deviceId, String subDeviceId) {
        Intent intent = new Intent(context, TirePressureSettingActivity.class);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(SUB_DEVICE_ID_KEY, subDeviceId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_tire_pressure_settting);
        // A restored instance reads the ids it saved itself, so the intent is read only on first
        // creation.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(DEVICE_ID_KEY);
            subDeviceId = savedInstanceState.getString(SUB_DEVICE_ID_KEY);
        }else {
            deviceId = getIntent().getStringExtra(DEVICE_ID_KEY);
            subDeviceId = getIntent().getStringExtra(SUB_DEVICE_ID_KEY);
        }
        getLifecycle().addObserver(new WifiChangePresenter(this, deviceId));
        TirePressureSettingFragment fragment = findFragment(TirePressureSettingFragment.class);
        // After recreation the fragment manager already holds the restored fragment, and loading
        // another would add a duplicate.
        if (fragment == null) {
            fragment = TirePressureSettingFragment.newInstance();
            loadRootFragment(R.id.container, fragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DEVICE_ID_KEY, deviceId);
        outState.putString(SUB_DEVICE_ID_KEY, subDeviceId);
    }
}
