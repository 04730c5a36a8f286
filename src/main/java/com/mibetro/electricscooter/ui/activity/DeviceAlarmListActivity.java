/*
 * Hosts a DeviceAlarmListFragment for one device and passes it the device id and plugin taken from
 * the intent or from saved state. After recreation it reuses the fragment the fragment manager
 * restored instead of adding another. A new intent updates the existing fragment through
 * setDevice.
 */
package com.mibetro.electricscooter.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.ui.BaseActivity;
import com.mibetro.electricscooter.ui.alarm.DeviceAlarmListFragment;

public class DeviceAlarmListActivity extends BaseActivity {


    private DeviceAlarmListFragment alarmFragment;
    private String deviceId;
    private String plugin;
    public final static String EXTRA_PLUGIN = "plugin";
    public final static String EXTRA_DEVICE_ID = "deviceId";

    /**
     * A fragment restored in the container is reattached with setActivity and the method returns
     * early; otherwise a new one gets "device" and plugin arguments and is added.
     */
    private void showFragment() {
        if (alarmFragment == null) {
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
            if (restored instanceof DeviceAlarmListFragment) {
                alarmFragment = (DeviceAlarmListFragment) restored;
                alarmFragment.setActivity(this);
                return;
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (alarmFragment == null) {
            alarmFragment = new DeviceAlarmListFragment();
            Bundle args = new Bundle();
            args.putString("device", deviceId);
            args.putString(EXTRA_PLUGIN, plugin);
            alarmFragment.setArguments(args);
            alarmFragment.setActivity(this);
        }
        transaction.add(R.id.container, alarmFragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first, so values changed by onNewIntent survive recreation.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
            plugin = savedInstanceState.getString(EXTRA_PLUGIN);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
            plugin = getIntent().getStringExtra(EXTRA_PLUGIN);
        }
        setContentView(R.layout.activity_device_alarm);
        setTitle(R.string.device_alarm);
        showFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
        plugin = intent.getStringExtra(EXTRA_PLUGIN);
        // Before the fragment exists, only the fields are updated.
        if (alarmFragment != null) {
            alarmFragment.setDevice(deviceId,plugin);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        outState.putString(EXTRA_PLUGIN, plugin);
    }
}
