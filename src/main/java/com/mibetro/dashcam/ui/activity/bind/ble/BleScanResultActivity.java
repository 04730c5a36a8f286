/*
 * Lists the BLE devices handed over by the scan screen and lets the user pick one. The list
 * arrives as a Parcelable extra under EXTRA_RESULT_LIST, and each row shows the simple icon of the
 * plugin matched to the device's type and model, plus the device name. A tap looks up a stored
 * device by the Bluetooth MAC: a known device opens the main screen for it and leaves the guide,
 * and an unknown one opens BleBindActivity with its type, model, channel and MAC as extras.
 */
package com.mibetro.dashcam.ui.activity.bind.ble;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.bind.GuideBaseActivity;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class BleScanResultActivity extends GuideBaseActivity {

    /**
     * Shared key: BleScanActivity writes the found list under it, and onCreate here reads it back.
     */
    public static final String EXTRA_RESULT_LIST = "result_list";

    /**
     * Starts empty but is replaced in onCreate by the intent extra, which can be null;
     * getItemCount returns 0 in that case.
     */
    private List<BleDevice> devices = new ArrayList<>();

    private DeviceAdapter adapter;

    private TextView labelView;

    private RecyclerView resultList;

    private DeviceDbService deviceRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_ble_scan_result);
        setTitle(R.string.dc_ble_scan_result_title);
        // Fetched before any row can be tapped, since onClick relies on it for the MAC lookup.
        deviceRepository = DeviceDbService.getInstance(this);

        String devicetypeName;
        if (getCategory() >= 0) {
            devicetypeName = DashCamUtils.getCategoryName(this, getCategory());
        } else {
            devicetypeName = DashCamUtils.getPluginName(this, getPluginName());
        }
        labelView = findViewById(R.id.label);
        resultList = findViewById(R.id.list);
        labelView.setText(getString(R.string.dc_ble_scan_result_label, devicetypeName));
        adapter = new DeviceAdapter();
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(adapter);

        // The adapter is attached before this list is assigned, so notifyDataSetChanged is what
        // makes the rows appear.
        devices = getIntent().getParcelableArrayListExtra(EXTRA_RESULT_LIST);
        adapter.notifyDataSetChanged();
    }

    private class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nameView;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder's current adapter position indexes the same list the adapter binds from.
            BleDevice bleDevice = devices.get(getAdapterPosition());
            DBDevice device = deviceRepository.findDeviceByBtMac(bleDevice.getAddress());
            // A match on the Bluetooth MAC means the device is already stored, so the bind flow is
            // skipped in favour of opening it directly.
            if (device != null) {
                DashCamUtils.startMainWithDevice(BleScanResultActivity.this, device.getDeviceId());
                exitGuide(false);
            } else {
                Intent intent = createIntent(BleBindActivity.class);
                intent.putExtra("ble_device_type", bleDevice.deviceType);
                intent.putExtra("ble_device_model", bleDevice.deviceModel);
                // The channel is widened to long, so the receiving screen must read it with
                // getLongExtra; an int-typed read would not find it.
                intent.putExtra("ble_device_channel", (long) bleDevice.deviceChannel);
                intent.putExtra("ble_device_mac", bleDevice.getAddress());
                startActivity(intent);
            }
        }
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            BleDevice bleDevice = devices.get(position);
            DeviceType deviceType = new DeviceType();
            deviceType.setType(bleDevice.deviceType);
            deviceType.setModule(bleDevice.deviceModel);
            // The icon comes from the plugin for the device's type and model, not from the device
            // itself.
            IPlatformPlugin plugin = DashCamUtils.getPluginForType(BleScanResultActivity.this, deviceType);
            holder.iconView.setImageResource(plugin.getPluginSimpleIcon());
            holder.nameView.setText(devices.get(position).getName());
        }

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_scan, parent, false));
        }

        @Override
        public int getItemCount() {
            return devices != null ? devices.size() : 0;
        }
    }

}
