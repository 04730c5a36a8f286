/*
 * Shows the detail screen for one PlatformDevice, handing the content to whichever platform plugin
 * the device names and, if that plugin allows it, offering to unbind the device. The device comes
 * from the launching intent or, after recreation, from saved state, and it is written back under
 * the same key on every save. Unbinding asks for confirmation and lets the plugin delete the
 * device asynchronously. On success it posts a refresh and finishes with RESULT_OK.
 */
package com.mibetro.midrive.app.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;

import java.util.Map;

/**
 * Lets the screen be opened through this ARouter path.
 */
@Route(path = "/plugin/deviceDetails")
public class DeviceDetailActivity extends BaseActivity {
    private static final String TAG = DeviceDetailActivity.class.getSimpleName();
    private PlatformDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        setTitle(R.string.my_device);
        Map<String, IPlatformPlugin> pluginMap = BaseApplication.from(this).getPlatformPlugins();
        // Saved state is read first, so a recreated activity keeps the device it had rather than
        // rereading the intent.
        if (null != savedInstanceState) {
            device = savedInstanceState.getParcelable("device");
        } else {
            device = getIntent().getParcelableExtra("device");
        }

        // A missing device is treated as a caller error: the exception aborts creation instead of
        // showing an empty screen.
        if (null == device) {
            AppLog.logDebug(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }

        final IPlatformPlugin plugin = pluginMap.get(device.getPlugin());
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment already added, and adding it again would stack a second copy. With no plugin or
        // no fragment, the container stays empty.
        if (null == savedInstanceState && null != plugin && null != plugin.getDeviceDetailFragment(device)) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fl_container, plugin.getDeviceDetailFragment(device));
            fragmentTransaction.commit();
        }

        // The unbind action is wired only when a plugin exists and reports that it supports
        // deletion.
        if (null != plugin && plugin.supportDeleteDevice()) {
            TextView tvUnBind = findViewById(R.id.tvUnBind);
            tvUnBind.setVisibility(View.VISIBLE);
            tvUnBind.setOnClickListener(v -> {
                MessageDialog dialog = new MessageDialog(DeviceDetailActivity.this);
                dialog.setMessageText(String.format(getString(R.string.delete_device_confirm), device.getName()));
                dialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
                dialog.setRightButton(getString(R.string.confirm), view -> unbindDevice(plugin, device));
                dialog.show();
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkUtils.unbindProcessNetwork(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("device", device);
    }

    /**
     * Progress stays up until the plugin calls back. On success, observers of the "auto_refresh"
     * channel are notified and the caller receives RESULT_OK. On failure, the plugin's message is
     * shown and the screen stays open.
     */
    private void unbindDevice(IPlatformPlugin plugin, PlatformDevice device) {
        showCircleProgress();
        plugin.deleteDevice(device, new io.reactivex.functions.BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean success, String errorMsg) throws Exception {
                hideCircleProgress();
                if (success) {
                    LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showSnack(errorMsg);
                }
            }
        });
    }
}
