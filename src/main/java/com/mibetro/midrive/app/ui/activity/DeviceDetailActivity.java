/*
 * Shows one device's detail screen. It takes the device from saved state or the launching intent,
 * finds the plugin registered under the device's plugin key, and lets that plugin supply the
 * detail fragment and, optionally, a delete action. Deletion goes through removeDevice, which
 * hands the device to the plugin's deleteDevice with a callback bound to this activity.
 */
package com.mibetro.midrive.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.ActivityTracker;
import com.mibetro.midrive.base.utils.DebugLog;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;

import java.util.Map;

public class DeviceDetailActivity extends BaseActivity {

    private static final String TAG = DeviceDetailActivity.class.getSimpleName();
    /**
     * Set once in onCreate and written back in onSaveInstanceState under the key "device", so a
     * recreated activity shows the same device.
     */
    PlatformDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.my_device);

        final Map<String, IPlatformPlugin> plugins = BaseApplication.getInstance(this).getPlugins();

        // Saved state takes priority over the intent, so after recreation the device saved by
        // onSaveInstanceState is used.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable("device");
        } else {
            device = getIntent().getParcelableExtra("device");
        }

        // A missing device makes onCreate throw, so the activity fails instead of showing an empty
        // screen.
        if (device == null) {
            DebugLog.log(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }


        // Null when no plugin is loaded under this key; the screen then gets no fragment and no
        // delete icon.
        IPlatformPlugin p = plugins.get(device.getPlugin());

        // Only on first creation: after recreation the fragment manager restores the earlier
        // fragment itself, and adding another here would stack a second copy into base_content.
        if (savedInstanceState == null && p != null && p.getDeviceDetailFragment(device) != null){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.base_content, p.getDeviceDetailFragment(device));
            transaction.commit();
        }

        if (p != null && p.supportDeleteDevice()) {
            setTitleBarNextIcon(R.drawable.ic_home_delete, new DeleteDeviceClickListener(this, p));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.trackResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("device", device);
    }

    /**
     * Static entry that forwards to the private removeDevice, so other code in the package can
     * start a deletion for this activity.
     */
    static void access$5600(DeviceDetailActivity activity, IPlatformPlugin p, PlatformDevice device) {
        activity.removeDevice(p, device);
    }

    private void removeDevice(IPlatformPlugin p, PlatformDevice device) {
        // The loading dialog is shown before the asynchronous delete starts.
        showLoadingDialog();
        p.deleteDevice(device, new DeleteDeviceCallback(this));
    }

}
