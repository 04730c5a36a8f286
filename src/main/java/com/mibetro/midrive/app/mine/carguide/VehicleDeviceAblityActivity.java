/*
 * Shows one platform device's bind ability and lets the user bind it to a vehicle or unbind it.
 * The device and an "ability already used" flag come from the launching intent, or from saved
 * state after recreation. Whether the device is bound is worked out by comparing its bind type
 * with its bind ability. A click finds the device's plugin, asks for confirmation first if the
 * ability is already used, then calls the plugin's deviceBindVehicle. On success the local device
 * is updated and handed back to the caller as the activity result.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.Map;

import io.reactivex.functions.BiConsumer;

/**
 * 设备绑定或解绑车辆功能的Activity
 */
public class VehicleDeviceAblityActivity extends BaseActivity {

    /**
     * Same keys are used for the intent extras and the saved instance state, so both restore paths
     * read identical names.
     */
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_ABLITY_USED = "ablityUsed";

    private PlatformDevice device;
    private boolean ablityUsed;

    private TextView nameView;
    private TextView bindView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_device_ablity);
        // Saved state wins over the intent because the device saved there carries any bind type
        // changed by a successful bind, while the intent still holds the device as first passed.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable(EXTRA_DEVICE);
            ablityUsed = savedInstanceState.getBoolean(EXTRA_ABLITY_USED, false);
        } else {
            device = getIntent().getParcelableExtra(EXTRA_DEVICE);
            ablityUsed = getIntent().getBooleanExtra(EXTRA_ABLITY_USED, false);
        }
        // Callers must pass a device extra; it is dereferenced here and throughout without a
        // check.
        setTitle(device.getName());
        nameView = (TextView) findViewById(R.id.name);
        bindView = (TextView) findViewById(R.id.bind);
        nameView.setText(device.getBindAblityName());
        // Button label reflects the current state: bound shows the unbind text, unbound shows the
        // bind text.
        bindView.setText(isBound() ? R.string.vehicle_device_debind_ablity : R.string.vehicle_device_bind_ablity);
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBinding();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_DEVICE, device);
        outState.putBoolean(EXTRA_ABLITY_USED, ablityUsed);
    }

    /**
     * Bound means the bind type is set and equals the bind ability, e.g. after unbinding the type
     * becomes 0, which differs from any non-zero ability, so the device reads as unbound.
     */
    private boolean isBound() {
        return device.getBindType() != null && device.getBindType().equals(device.getBindAblity());
    }

    private void toggleBinding() {
        final Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(this).getPlatformPlugins();
        // If there is no plugin map or no plugin registered under the device's plugin key, the
        // click does nothing.
        if (plugins != null && plugins.get(device.getPlugin()) != null) {
            if (isBound()) {
                updateBinding(false, plugins.get(device.getPlugin()));
            } else {
                // When the ability is already used, binding waits for the confirm button; the
                // cancel button gets no listener, so no bind call is made.
                if (ablityUsed) {
                    MessageDialog dialog = new MessageDialog(this);
                    dialog.setMessageText((CharSequence) getString(R.string.vehicle_bind_ablity_already_used));
                    dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateBinding(true, plugins.get(device.getPlugin()));
                        }
                    });
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.show();
                } else {
                    updateBinding(true, plugins.get(device.getPlugin()));
                }
            }
        }
    }

    private void updateBinding(final boolean bind, IPlatformPlugin plugin) {
        showCircleProgress();
        // Binding sends the ability's int value and unbinding sends 0, the same values written
        // back to the bind type on success.
        plugin.deviceBindVehicle(device.getAccountCarId(), device, bind ? device.getBindAblity().intValue() : 0,
                new BiConsumer<Boolean, String>() {
                    @Override
                    public void accept(Boolean success, String errorMsg) throws Exception {
                        // Progress shown before the call is hidden on both outcomes.
                        hideCircleProgress();
                        if (success) {
                            // Cleared so a later bind in this screen does not show the
                            // already-used confirmation again.
                            ablityUsed = false;
                            // Updating the local bind type lets isBound give the new answer on the
                            // next click without refetching the device.
                            device.setBindType(bind ? device.getBindAblity().intValue() : 0);
                            bindView.setText(bind ? R.string.vehicle_device_debind_ablity : R.string.vehicle_device_bind_ablity);
                            showSnack(!bind ?
                                    getString(R.string.vehicle_device_debind_ablity_success) :
                                    getString(R.string.vehicle_device_bind_ablity_success));
                            // The result carries the updated device; setResult does not finish the
                            // activity, so the caller receives it when the user leaves.
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_DEVICE, device);
                            setResult(RESULT_OK, intent);
                        } else {
                            // On failure, errorMsg is shown as the message.
                            showSnack(errorMsg);
                        }
                    }
                });
    }
}
