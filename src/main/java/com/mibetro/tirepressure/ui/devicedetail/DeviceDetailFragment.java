/*
 * Shows a fixed four-row detail list for one stored device: a header row with the device icon,
 * then its name, MAC address and firmware version. The device comes from the PlatformDevice under
 * the argument key "device" and is looked up in the database by its id before the list is built.
 * If either is missing, the fragment throws instead of showing an empty list. onResume rebinds
 * every row, so the firmware value and the new-version dot are read again each time this screen
 * returns. Only the firmware row leads elsewhere, to DeviceUpgradeActivity.
 */
package com.mibetro.tirepressure.ui.devicedetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.VersionUtils;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.plugin.TirePressureUtils;
import com.mibetro.tirepressure.ui.activity.DeviceUpgradeActivity;

public class DeviceDetailFragment extends BaseFragment {

    private static final String TAG = DeviceDetailFragment.class.getSimpleName();
    private static final int VIEW_TYPE_HEAD = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    /**
     * Row constants also serve as adapter positions: 0 is the header, 1 to 3 are the name, MAC and
     * firmware rows, and ITEM_COUNT fixes the list at four rows.
     */
    private static final int ITEM_PLUGIN = 0;
    private static final int ITEM_NAME = 1;
    private static final int ITEM_MAC = 2;
    private static final int ITEM_FIRMWARE = 3;
    private static final int ITEM_COUNT = 4;

    private RecyclerView recyclerView;
    private DeviceDetailAdapter adapter;
    private DBDevice device;
    private DatabaseService deviceManager;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tp_fragment_device_detail, container, true);
        deviceManager = DatabaseService.getInstance(getContext());
        // Must run before initRecyclerView because row binding reads device.
        loadDevice();
        initRecyclerView(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinding reloads the device info and OTA info from the database for the firmware
            // row.
            adapter.notifyDataSetChanged();
        }
    }

    private void loadDevice() {
        PlatformDevice platformDevice = (PlatformDevice) getArguments().getParcelable("device");

        if (platformDevice == null) {
            AppLog.logDebug(TAG, "not an available device!");
            // Throwing here stops a missing argument early instead of leaving device null for the
            // row binders.
            throw new IllegalArgumentException("not an available device!");
        }

        device = deviceManager.loadDevice(platformDevice.getDeviceId());
        if (device == null) {
            AppLog.logDebug(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
    }

    private void initRecyclerView(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new DeviceDetailAdapter();
        recyclerView.setAdapter(adapter);
    }

    private String getDeviceName() {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }
        String deviceId = device.getDeviceId();
        // Builds a short fallback name from the end of the id. For 00:11:22:33:44:55, the first
        // substring takes characters 12 to 13 ("44") and the second takes the last two ("55"),
        // which gives the plugin name string plus "-4455". The id needs at least five characters.
        String nickName = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
        return getString(R.string.tp_mai_plugin_name) + "-" + nickName;
    }

    public class DeviceDetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_device_detail_head, parent, false));
                case VIEW_TYPE_ITEM:
                    return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_device_detail, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {
            holder.bindRow(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 uses the header layout, and positions 1 to 3 share the item layout.
            switch (position) {
                case ITEM_PLUGIN:
                    return VIEW_TYPE_HEAD;
                case ITEM_NAME:
                    return VIEW_TYPE_ITEM;
                case ITEM_MAC:
                    return VIEW_TYPE_ITEM;
                case ITEM_FIRMWARE:
                    return VIEW_TYPE_ITEM;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }

    }

    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        ImageView iconView;
        View arrowView;
        View notifyView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyView = itemView.findViewById(R.id.notify);
        }

        public void bindRow(int position) {
            switch (position) {
                case ITEM_NAME:
                    nameView.setText(R.string.tp_device_detail_name);
                    valueView.setText(getDeviceName());
                    arrowView.setVisibility(View.GONE);
                    // The name row gets a click listener, but onClick takes no action for that
                    // position.
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_MAC:
                    nameView.setText(R.string.tp_device_detail_mac);
                    valueView.setText(device.getDeviceId());
                    arrowView.setVisibility(View.GONE);
                    // Cleared because a recycled holder may still carry a listener set for another
                    // row.
                    itemView.setOnClickListener(null);
                    break;
                case ITEM_FIRMWARE:
                    DBDeviceInfo deviceInfo = DatabaseService.getInstance(getContext()).loadDeviceInfo(device.getDeviceId());
                    nameView.setText(R.string.tp_device_detail_fw_version);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                        valueView.setText(deviceInfo.getFWversion());
                        DBDeviceOtaInfo otaInfo = deviceManager.loadDeviceOtaInfo(device.getDeviceId());
                        // The dot appears only when an OTA record exists, flags a new version, and
                        // VersionUtils reports the OTA version as newer than the installed
                        // firmware.
                        if (otaInfo != null && otaInfo.getNewVersion() && VersionUtils.isNewerVersion(deviceInfo.getFWversion(), otaInfo.getVersion())) {
                            notifyView.setVisibility(View.VISIBLE);
                        } else {
                            notifyView.setVisibility(View.GONE);
                        }
                    } else {
                        // Without a stored firmware version, the value is blank and no update dot
                        // is shown.
                        valueView.setText("");
                        notifyView.setVisibility(View.GONE);
                    }
                    break;
                case ITEM_PLUGIN:
                    IPlatformPlugin plugin = TirePressureUtils.getPluginForDevice(getContext(), device.getDeviceId());
                    // Only a matching plugin name sets the icon; any other plugin keeps the
                    // layout's own image.
                    if ("MaiTirePressure".equals(plugin.getPlugin())) {
                        iconView.setImageResource(R.mipmap.tp_ic_mai_device);
                    } else if ("MaiTirePressure".equals(plugin.getPlugin())) {
                        iconView.setImageResource(R.mipmap.tp_ic_mai_device);
                    }
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The current adapter position is also the row id, so only the firmware row opens the
            // upgrade screen, passing the device id.
            switch (getAdapterPosition()) {
                case ITEM_NAME:
                    break;
                case ITEM_MAC:
                    break;
                case ITEM_FIRMWARE:
                    Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
                    intent.putExtra("deviceId", device.getDeviceId());
                    startActivity(intent);
                    break;
            }
        }
    }
}
