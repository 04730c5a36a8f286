/*
 * Hosts the list of the user's devices and reloads it when a device is added, updated or deleted
 * elsewhere. Add actions from the title bar and the empty state open screens for a result; a
 * successful result under either request code makes the list fragment refresh. A local broadcast
 * receiver is registered in onCreate and unregistered in onDestroy, so it stays active for the
 * activity's whole life.
 */
package com.mibetro.midrive.app.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.fragment.FragmentDevices;

public class DevicesActivity extends BaseActivity {

    public static final int REQUEST_CODE_PLUGIN = 0;
    public static final int REQUEST_CODE_DEVICE_UPDATE = 1;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Built while the field is initialised, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver deviceDeleteReceiver = new DeviceDeleteReceiver(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the list alone; for example, backing out of the plugin
        // selector returns a result other than RESULT_OK and triggers no reload.
        if ((requestCode == REQUEST_CODE_PLUGIN || requestCode == REQUEST_CODE_DEVICE_UPDATE) && resultCode == Activity.RESULT_OK) {
            FragmentDevices devices = (FragmentDevices) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
            // The fragment may not be found, so the refresh is skipped rather than dereferencing
            // null.
            if (devices != null) {
                devices.refreshDevices();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_devices);
        setTitle(R.string.my_device);
        setTitleBarNextIcon(R.drawable.ic_home_add, new AddDeviceClickListener(this));
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mibetro.midrive.app.delete.device");
        // Registered only with the local broadcast manager, so only broadcasts sent in-process
        // with this action reach deviceDeleteReceiver.
        localBroadcastManager.registerReceiver(deviceDeleteReceiver, intentFilter);
    }

    public void launchPluginSelector() {
        // Uses REQUEST_CODE_PLUGIN so that onActivityResult refreshes the list when the selector
        // returns RESULT_OK.
        startActivityForResult(new Intent(this, PluginSelecterActivity.class), REQUEST_CODE_PLUGIN);
    }

    public void showEmptyView() {
        showEmptyState(getResources().getDrawable(R.mipmap.ic_devices_empty), getString(R.string.device_empty), null,
                getResources().getString(R.string.add_device), new EmptyAddDeviceClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(deviceDeleteReceiver);
    }
}
