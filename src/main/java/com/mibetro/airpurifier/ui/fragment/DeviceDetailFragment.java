/*
 * Shows a fixed four-row detail list for one saved device: a head row with its picture, then its
 * display name, MAC address and firmware version. createView loads the device named by the
 * "device" argument from the database before building the list, and every row is bound from that
 * one DBDevice. The firmware row compares the stored firmware version with the stored OTA
 * information to show an update marker. Tapping it opens DeviceUpgradeActivity for a result. A
 * reported upgrade, a server-side new version or a resume refreshes the rows from the database.
 */
package com.mibetro.airpurifier.ui.fragment;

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

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.ui.activity.DeviceUpgradeActivity;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.VersionUtils;

public class DeviceDetailFragment extends BaseFragment {

    private static final String TAG = DeviceDetailFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private DBDevice device;
    private DetailAdapter adapter;
    private DatabaseService deviceManager;

    /**
     * Row positions double as adapter positions; with getItemCount fixed at 4, positions 0 to 3
     * map to icon, name, MAC and firmware.
     */
    private static final int ROW_ICON = 0;
    private static final int ROW_NAME = 1;
    private static final int ROW_MAC = 2;
    private static final int ROW_FIRMWARE = 3;
    private static final int ROW_UNUSED = 4;

    /**
     * A nickname wins. Otherwise the name is built from the id: for AA:BB:CC:DD:EE:FF (length 17),
     * substring(12,14) gives "EE" and substring(15) gives "FF", so the result is the plugin name
     * plus "-EEFF". An id shorter than five characters would make substring throw.
     */
    private String getDisplayName() {
        String displayName;
        if (!TextUtils.isEmpty(device.getNickName())) {
            displayName = device.getNickName();
        } else {
            String deviceId = device.getDeviceId();
            String shortMac = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            displayName = getString(R.string.ap_mai_plugin_name) + "-" + shortMac;
        }
        return displayName;
    }

    /**
     * Both a missing "device" argument and an id absent from the database end in
     * IllegalArgumentException, so the fragment cannot be shown without a saved device.
     */
    private void loadDevice() {
        PlatformDevice platformDevice = getArguments().getParcelable("device");
        if (platformDevice == null) {
            AppLog.logDebug(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        device = deviceManager.loadDevice(platformDevice.getDeviceId());
        if (device == null) {
            AppLog.logDebug(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        IPlatformPlugin plugin = AirPurifierUtils.getPluginForDevice(getContext(), device.getDeviceId());
        // An OTA check is started only when the plugin lacks OTA data for this device. A positive
        // answer redraws every row so the firmware marker can appear. The callback uses the
        // adapter, which initRecyclerView assigns after loadDevice returns.
        if (plugin != null && !plugin.hasDeviceOta(platformDevice)) {
            plugin.checkDeviceOta(svrHasNewVersion -> {
                if (svrHasNewVersion) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadDevice must run before initRecyclerView because binding reads the device field.
        View v = inflater.inflate(R.layout.ap_fragment_device_detail, container, true);
        deviceManager = DatabaseService.getInstance(getContext());
        loadDevice();
        initRecyclerView(v);
    }

    /**
     * Request and result codes shared with DeviceUpgradeActivity; only this pair triggers a
     * refresh of the firmware row.
     */
    public final static int REQUEST_UPGRADE = 1;
    public final static int RESULT_UPGRADED = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPGRADE && resultCode == RESULT_UPGRADED) {
            adapter.notifyItemChanged(ROW_FIRMWARE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until createView has built the list. Otherwise every row is rebound so
        // values stored elsewhere, such as a new nickname or firmware version, show up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Head rows use the picture layout and all other rows use the name/value layout.
     */
    private final static int VIEW_TYPE_HEAD = 1;
    private final static int VIEW_TYPE_ITEM = 2;


    private void initRecyclerView(View parent) {
        recyclerView = parent.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The row count never changes, so the list size need not be remeasured when items update.
        recyclerView.setHasFixedSize(true);
        adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class DetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {
        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case ROW_ICON:
                    return VIEW_TYPE_HEAD;
                case ROW_NAME:
                case ROW_MAC:
                case ROW_FIRMWARE:
                    return VIEW_TYPE_ITEM;
                default:
                    // Positions beyond the firmware row fall through to the default type, which
                    // onCreateViewHolder has no layout for.
                    return super.getItemViewType(position);
            }
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_device_detail_head, parent, false));
                case VIEW_TYPE_ITEM:
                    return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_device_detail, parent, false));
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(DetailViewHolder baseViewHolder, int position) {
            baseViewHolder.bind(position);
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    }

    /**
     * One holder class serves both layouts: head rows touch only iconView, and item rows touch
     * only the name, value, arrow and notify views.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        ImageView iconView;
        View notifyView, arrowView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            iconView = itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyView = itemView.findViewById(R.id.notify);
        }

        public void bind(int position) {
            switch (position) {
                case ROW_ICON:
                    // Without a plugin for this device the head keeps its layout's default
                    // picture.
                    IPlatformPlugin plugin = AirPurifierUtils.getPluginForDevice(getContext(), device.getDeviceId());
                    if (plugin == null) {
                        break;
                    }
                    if ("MaiAirPurifier".equals(plugin.getPlugin())) {
                        iconView.setImageResource(R.mipmap.ap_ic_mai_device);
                    } else if ("Mai2AirPurifier".equals(plugin.getPlugin())) {
                        iconView.setImageResource(R.mipmap.ap_ic_mai2_device);
                    }
                    break;
                case ROW_NAME:
                    nameView.setText(R.string.ap_device_detail_name);
                    valueView.setText(getDisplayName());
                    arrowView.setVisibility(View.GONE);
                    // The click listener is set or cleared on every bind so a reused holder never
                    // keeps the listener from another row. onClick only acts for the firmware row.
                    itemView.setOnClickListener(this);
                    break;
                case ROW_MAC:
                    nameView.setText(R.string.ap_device_detail_mac);
                    valueView.setText(device.getDeviceId());
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                case ROW_FIRMWARE:
                    // Device info is reloaded on each bind so a version written after an upgrade
                    // is shown. With no info or an empty version the value and marker are cleared.
                    DBDeviceInfo deviceInfo = DatabaseService.getInstance(getContext()).loadDeviceInfo(device.getDeviceId());
                    nameView.setText(R.string.ap_device_detail_fw_version);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    if (null != deviceInfo && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                        valueView.setText(deviceInfo.getFWversion());
                        DBDeviceOtaInfo deviceOtaInfo = deviceManager.loadOtaInfo(device.getDeviceId());
                        // The marker shows only when the OTA record flags a new version and
                        // VersionUtils.isNewerVersion, called with the current firmware and the
                        // OTA version, returns true; in every other case it is hidden.
                        if (deviceOtaInfo != null && deviceOtaInfo.getNewVersion() && VersionUtils.isNewerVersion(deviceInfo.getFWversion(), deviceOtaInfo.getVersion())) {
                            notifyView.setVisibility(View.VISIBLE);
                        } else {
                            notifyView.setVisibility(View.GONE);
                        }
                    } else {
                        valueView.setText("");
                        notifyView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The upgrade screen is opened for a result so onActivityResult can refresh the
            // firmware row when RESULT_UPGRADED comes back.
            if (getAdapterPosition() == ROW_FIRMWARE) {
                Intent intent = new Intent(getActivity(), DeviceUpgradeActivity.class);
                intent.putExtra("deviceId", device.getDeviceId());
                startActivityForResult(intent, REQUEST_UPGRADE);
            }
        }
    }
}
