/*
 * Shows the list of scanned BLE devices inside the guide activity and hands the chosen device to
 * the BLE bind screen. onCreate reads the first list from the fragment arguments under
 * "key_param1". Later lists arrive through updateDevices, which refreshes the adapter once
 * createView has built it. Each row picks its icon from the plugin that matches the device's type
 * and model. A tap puts the type, model, channel and MAC into an intent for BleBindActivity and
 * then finishes the host activity.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.List;

public class BleScanResultFragment extends BaseFragment {

    private ImageView scanIcon;
    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    private List<BleDevice> devices;

    private CategoryGuideAcivity getGuideActivity() {
        return ((CategoryGuideAcivity) _mActivity);
    }

    private void startScanAnimation() {
        // A pivot type of 1 is relative to the view itself, so with both pivots at 0.5 the icon
        // spins around its own center. Duration 1000 with repeat count -1 makes it turn once a
        // second for as long as the view keeps the animation.
        RotateAnimation animation =
                new RotateAnimation(0.0F, 360.0F, 1, 0.5F , 1, 0.5F);
        animation.setDuration(1000);
        animation.setRepeatCount(-1);
        scanIcon.startAnimation(animation);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dc_fragment_ble_scan_result, container);
        scanIcon = contentView.findViewById(R.id.scan);
        recyclerView = contentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DeviceAdapter();
        recyclerView.setAdapter(adapter);
        startScanAnimation();
    }

    /**
     * Only the reference is swapped in, and the adapter reads this field directly, so the new list
     * is what gets shown. If createView has not run yet, the adapter is null and the list waits in
     * the field until the adapter is created.
     */
    public void updateDevices(List<BleDevice> devices) {
        this.devices = devices;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Tells the host activity to stop scanning before the default back handling runs.
        getGuideActivity().stopScan();
        return super.onBackPressedSupport();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            devices = getArguments().getParcelableArrayList("key_param1");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getGuideActivity().setTitle(R.string.dc_ble_scan_result_title);
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.dc_item_scan, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            // Positions stay below getItemCount, which is zero while the list is null, so devices
            // is non-null whenever this runs.
            holder.bind(devices.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list, as when there were no arguments and no update has come, shows zero
            // rows.
            return devices != null ? devices.size() : 0;
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        BleDevice device;
        ImageView icon;
        TextView name;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }
        public void bind(BleDevice device) {
            this.device = device;
            DeviceType dt = new DeviceType();
            dt.setType(device.deviceType);
            dt.setModule(device.deviceModel);
            // The icon is set only when a plugin matches this type and model pair; otherwise the
            // icon view is cleared.
            IPlatformPlugin plugin = DashCamUtils.getPluginForType(_mActivity, dt);
            if (plugin != null) {
                icon.setImageResource(plugin.getPluginSimpleIcon());
            } else {
                icon.setImageDrawable(null);
            }
            name.setText(device.getName());
        }

        @Override
        public void onClick(View v) {
            // device stays null until bind has run, and startBindActivity ignores a null device.
            startBindActivity(device);
        }
    }

    private void startBindActivity(BleDevice device) {
        if (device != null) {
            Intent intent = getGuideActivity().createIntent(BleBindActivity.class);
            intent.putExtra("ble_device_type", device.deviceType);
            intent.putExtra("ble_device_model", device.deviceModel);
            // The channel is widened to long before it is put, so the receiving screen has to read
            // it as a long extra.
            intent.putExtra("ble_device_channel", (long) device.deviceChannel);
            intent.putExtra("ble_device_mac", device.getAddress());
            startActivity(intent);
            // The host activity is finished right after the bind screen starts, so this list is
            // not behind it.
            _mActivity.finish();
        }
    }
}
