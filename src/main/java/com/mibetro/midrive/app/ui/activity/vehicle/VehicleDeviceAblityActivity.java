/*
 * Shows one device's bind ability and lets the user bind the device to it or unbind it. The device
 * and a flag saying whether another device already holds that ability arrive from the detail
 * screen and are kept across recreation. Tapping the button calls toggleBind, which picks the
 * device's plugin and either unbinds, asks before taking the ability over, or binds. deviceBind
 * sends the chosen ability, or 0, through the plugin with BindAblityCallback.
 */
package com.mibetro.midrive.app.ui.activity.vehicle;

import android.os.Bundle;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;

import java.util.Map;

public class VehicleDeviceAblityActivity extends BaseActivity {

    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_ABLITY_USED = "ablityUsed";

    PlatformDevice device;
    TextView bindView;
    private TextView nameView;
    boolean ablityUsed;

    /**
     * Does nothing when no plugin is registered under the device's plugin name.
     */
    final void toggleBind() {
        Map<String, IPlatformPlugin> pluginMap = MiDrive.getInstance(this).getPlugins();
        if (pluginMap != null && pluginMap.get(device.getPlugin()) != null) {
            if (isBound()) {
                deviceBind(false, pluginMap.get(device.getPlugin()));
            } else if (ablityUsed) {
                ConfirmDialog dialog = new ConfirmDialog(VehicleDeviceAblityActivity.this);
                dialog.setMessage(getString(R.string.vehicle_bind_ablity_already_used));
                dialog.setPositiveButton(getString(R.string.confirm), new RebindConfirmListener(this, pluginMap));
                dialog.setNegativeButton(getString(R.string.cancel), null);
                dialog.show();
            } else {
                deviceBind(true, pluginMap.get(device.getPlugin()));
            }
        }
    }

    private boolean isBound() {
        // Bound means the device holds its own ability. A null bindType counts as unbound.
        return device.getBindType() != null && device.getBindType().equals(device.getBindAblity());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_device_ablity);
        // Saved state is preferred over the launch extras, so changes made before recreation are
        // kept.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable(EXTRA_DEVICE);
            ablityUsed = savedInstanceState.getBoolean(EXTRA_ABLITY_USED, false);
        } else {
            device = getIntent().getParcelableExtra(EXTRA_DEVICE);
            ablityUsed = getIntent().getBooleanExtra(EXTRA_ABLITY_USED, false);
        }
        setTitle(device.getName());
        nameView = (TextView) findViewById(R.id.name);
        bindView = (TextView) findViewById(R.id.bind);
        nameView.setText(device.getBindAblityName());
        // The button label reflects the bind state only when the screen is created.
        bindView.setText(isBound() ? R.string.vehicle_device_debind_ablity : R.string.vehicle_device_bind_ablity);
        bindView.setOnClickListener(new BindClickListener(this));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_DEVICE, device);
        outState.putBoolean(EXTRA_ABLITY_USED, ablityUsed);
    }

    private void deviceBind(final boolean present, IPlatformPlugin plugin) {
        showLoading();
        // Binding sends the device's bindAblity and unbinding sends 0. present is passed to the
        // callback so it knows which of the two was requested.
        plugin.deviceBindVehicle(device.getAccountCarId(), device, present ? device.getBindAblity() : 0, new BindAblityCallback(this, present));
    }
}
