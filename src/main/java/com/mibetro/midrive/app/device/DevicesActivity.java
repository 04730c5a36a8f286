/*
 * Hosts a device list screen and tells its FragmentDevices to reload after a device is added or
 * removed. Reload requests come from two paths: a successful result from an activity started with
 * one of the two request codes, and a local broadcast announcing a deletion. The receiver for that
 * broadcast is registered in onCreate and unregistered in onDestroy.
 */
package com.mibetro.midrive.app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DevicesActivity extends BaseActivity {

    public static final int REQUEST_ADD_DEVICE = 0;
    public static final int REQUEST_DELETE_DEVICE = 1;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Stays registered for as long as the activity exists, even while it is in the background, so
     * a deletion announced elsewhere still flags the list. It does nothing if no FragmentDevices
     * is attached.
     */
    private BroadcastReceiver deviceDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.midrive.app.delete.device".equals(intent.getAction())) {
                FragmentDevices fragmentDevices = findFragment(FragmentDevices.class);
                if (fragmentDevices != null) {
                    fragmentDevices.markNeedsReload();
                }
            }
        }
    };


    /**
     * Shared by the toolbar add button and the empty-view button; its result arrives in
     * onActivityResult under REQUEST_ADD_DEVICE.
     */
    public void startPluginSelecter() {
        startActivityForResult(new Intent(DevicesActivity.this, PluginSelecterActivity.class), REQUEST_ADD_DEVICE);
    }

    public void showEmptyView() {
        showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_devices_empty),
                getString(R.string.device_empty), null, getResources().getString(R.string.add_device), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPluginSelecter();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the list as it is; both request codes are handled
        // alike.
        if ((requestCode == REQUEST_ADD_DEVICE || requestCode == REQUEST_DELETE_DEVICE)
                && resultCode == RESULT_OK) {
            FragmentDevices fragmentDevices = findFragment(FragmentDevices.class);
            if (fragmentDevices != null) {
                fragmentDevices.markNeedsReload();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_devices);
        setTitle(R.string.my_device);

        setMoreButton(R.drawable.ic_home_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPluginSelecter();
            }
        });
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mibetro.midrive.app.delete.device");
        localBroadcastManager.registerReceiver(deviceDeleteReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate; without it the receiver would stay attached
        // after the activity is destroyed.
        localBroadcastManager.unregisterReceiver(deviceDeleteReceiver);
    }
}
