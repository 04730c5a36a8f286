/*
 * Shows a fixed seven-row detail list for the device passed in the fragment arguments under
 * "device". createView inflates the layout, gets DbService, builds the RecyclerView and adapter,
 * then runs loadDevice. loadDevice reads the stored detail record, picks a plugin title and only
 * then attaches the adapter, so every row can use deviceDetail and pluginTitle.
 * DetailViewHolder.bindRow fills a row by its index. The firmware and park-monitor rows open the
 * upgrade screen or a routed page, keyed by the device id. An OTA check and onResume both redraw
 * the list so the firmware row's notify mark can change.
 */
package com.mibetro.smartmirror.ui.fragment;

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

import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.database.DbService;
import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.DBDeviceOtaInfo;
import com.mibetro.smartmirror.ui.activity.SmartMirrorUpgradeActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

public class DeviceDetailFragment extends BaseFragment {
    private static final String TAG = DeviceDetailFragment.class.getSimpleName();
    /**
     * Row indices are adapter positions. getItemViewType, bindRow and onClick all switch on them,
     * and ROW_COUNT must equal the number of rows.
     */
    private static final int ROW_DEVICE_ICON = 0;
    private static final int ROW_NAME = 1;
    private static final int ROW_ROM = 2;
    private static final int ROW_IMEI = 3;
    private static final int ROW_SECURITY_CODE = 4;
    private static final int ROW_FIRMWARE = 5;
    private static final int ROW_PARK_MONITOR = 6;
    private static final int ROW_COUNT = 7;

    private RecyclerView recyclerView;
    private DetailAdapter adapter;
    private PlatformDevice device;
    /**
     * Stays null when no stored record exists, and then the adapter is never attached.
     */
    private DBDeviceDetail deviceDetail;
    /**
     * TYPE_HEAD is used only for the icon row and picks the head layout; every other row uses
     * TYPE_ITEM.
     */
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_ITEM = 2;
    private DbService dataManager;
    /**
     * Set in loadDevice before the adapter is attached, and used as the prefix of the name row.
     */
    private String pluginTitle;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is true, so the inflated layout is added to parent directly.
        final View root = inflater.inflate(R.layout.sm_fragment_detail, parent, true);
        dataManager = DbService.getInstance(getContext());

        // initViews must run first, because loadDevice attaches the adapter to recyclerView.
        initViews(root);
        loadDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on return, so the firmware row rereads OTA info from the database.
        adapter.notifyDataSetChanged();
    }

    private void loadDevice() {
        // A missing device throws at once instead of leaving a half-built screen.
        device = getArguments().getParcelable("device");
        if (null == device) {
            AppLog.logDebug(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        deviceDetail = dataManager.loadDeviceDetail(device.getDeviceId());
        // Returning here leaves the list without an adapter, so bindRow never runs against a null
        // deviceDetail.
        if (deviceDetail == null) return;
        // Maps the plugin id to a display title; any id not listed falls back to the last title
        // resource.
        if ("MJSmartMirror".equals(device.getPlugin())) {
            pluginTitle = getString(R.string.sm_mj_plugin_name);
        } else if ("70maiSmartMirror".equals(device.getPlugin())) {
            pluginTitle = getString(R.string.sm_70mai_plugin_name);
        } else if ("70mai2SmartMirror".equals(device.getPlugin())) {
            pluginTitle = getString(R.string.sm_70mai2_plugin_name);
        } else if ("70mai3SmartMirror".equals(device.getPlugin())) {
            pluginTitle = getString(R.string.sm_70mai3_plugin_name);
        } else if ("70mai4SmartMirror".equals(device.getPlugin())) {
            pluginTitle = getString(R.string.sm_70mai4_plugin_name);
        } else if ("70mai5SmartMirror".equals(device.getPlugin())) {
            pluginTitle = getString(R.string.sm_70mai5_plugin_name);
        } else if ("70mai6SmartMirror".equals(device.getPlugin())) {
            pluginTitle = getString(R.string.sm_70mai6_plugin_name);
        } else {
            pluginTitle = getString(R.string.sm_ford_plugin_name);
        }
        // Attached only now, after pluginTitle is set, because the name row reads it.
        recyclerView.setAdapter(adapter);
        // With no plugin for this device id, the OTA check is skipped.
        IPlatformPlugin plugin = MirrorHelper.getPluginForDevice(getContext(), device.getDeviceId());
        if (plugin == null) return;
        // Checks only when the plugin has no OTA data for the device yet. A true result redraws
        // the list so the firmware row can show its notify view.
        if (!plugin.hasDeviceOta(device))
            plugin.checkDeviceOta(result -> {
                if (result) {
                    adapter.notifyDataSetChanged();
                }
            });
    }


    private void initViews(View root) {
        recyclerView = root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list always has ROW_COUNT rows, so its size does not depend on item content.
        recyclerView.setHasFixedSize(true);
        adapter = new DetailAdapter();
    }

    /**
     * Serves a constant ROW_COUNT positions and delegates all content to DetailViewHolder.bindRow.
     */
    public class DetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {
            holder.bindRow(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 gets the head layout and positions 1 to 6 get the item layout.
            switch (position) {
                case ROW_DEVICE_ICON:
                    return TYPE_HEAD;
                case ROW_NAME:
                case ROW_ROM:
                case ROW_IMEI:
                case ROW_SECURITY_CODE:
                case ROW_FIRMWARE:
                case ROW_PARK_MONITOR:
                    return TYPE_ITEM;
            }
            return super.getItemViewType(position);
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_HEAD:
                    return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_item_device_detail_head, parent, false));
                case TYPE_ITEM:
                    return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_item_device_detail, parent, false));
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return ROW_COUNT;
        }
    }
    /**
     * Appends at most the last four characters of the id. For example, "T" with "1234567890" gives
     * "T-7890", and "T" with "abc" gives "T-abc". The id must not be null.
     */
    private String formatDeviceId(String title, String deviceid){
        if(deviceid.length() > 4){
            title = title + "-" + deviceid.substring(deviceid.length() - 4);
        } else {
            title = title + "-" +deviceid;
        }
        return title;
    }

    /**
     * One holder class serves both layouts. The icon row touches only iconView, and the other rows
     * use the name, value, arrow and notify views.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        View arrowView;
        View notifyView;
        ImageView iconView;

        public DetailViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            iconView = itemView.findViewById(R.id.icon);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyView = itemView.findViewById(R.id.notify);
        }

        /**
         * Every text row resets the arrow, click listener and notify view, because a recycled
         * holder may carry another row's state.
         */
        public void bindRow(int row) {

            switch (row) {
                case ROW_DEVICE_ICON:
                    // The plugin-to-icon mapping mirrors the title mapping in loadDevice; unlisted
                    // ids get the first icon.
                    if ("MJSmartMirror".equals(device.getPlugin())) {
                        iconView.setImageResource(R.mipmap.sm_ic_mj_device);
                    } else if ("70maiSmartMirror".equals(device.getPlugin())) {
                        iconView.setImageResource(R.mipmap.sm_ic_mai_device);
                    } else if ("70mai2SmartMirror".equals(device.getPlugin())) {
                        iconView.setImageResource(R.mipmap.sm_ic_mai2_device);
                    } else if ("70mai3SmartMirror".equals(device.getPlugin())) {
                        iconView.setImageResource(R.mipmap.sm_ic_mai3_device);
                    } else if ("70mai4SmartMirror".equals(device.getPlugin())) {
                        iconView.setImageResource(R.mipmap.sm_ic_mai4_device);
                    } else if ("70mai5SmartMirror".equals(device.getPlugin())) {
                        iconView.setImageResource(R.mipmap.sm_ic_mai5_device);
                    } else if ("70mai6SmartMirror".equals(device.getPlugin())) {
                        iconView.setImageResource(R.mipmap.sm_ic_mai4_device);
                    } else {
                        iconView.setImageResource(R.mipmap.sm_ic_mj_device);
                    }
                    break;
                case ROW_NAME:
                    nameView.setText(R.string.sm_device_detail_name);
                    // Example: a title "Mirror" with id "865123456789" shows "Mirror-6789".
                    String title = formatDeviceId(pluginTitle,deviceDetail.getDeviceID());
                    valueView.setText(title);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    notifyView.setVisibility(View.GONE);
                    break;

                case ROW_ROM:
                    nameView.setText(R.string.sm_device_detail_rom);
                    // Both the total and the used value must be non-null and positive; otherwise
                    // both placeholders show "--".
                    if (deviceDetail.getRomTotal() != null && deviceDetail.getRomTotal() > 0 && deviceDetail.getRomUsed() != null && deviceDetail.getRomUsed() > 0) {
                        // The first shown value is total minus getRomUsed. For example, a total of
                        // 32 GB with 8 GB from getRomUsed shows 24 GB against 32 GB.
                        long used = deviceDetail.getRomTotal() - deviceDetail.getRomUsed();
                        String usedStr = FileUtil.formatFileSize(used, null, 2);
                        String totalStr = FileUtil.formatFileSize(deviceDetail.getRomTotal(), null, 2);
                        valueView.setText(getString(R.string.sm_device_detail_rom_valuse, usedStr, totalStr));
                    } else {
                        valueView.setText(getString(R.string.sm_device_detail_rom_valuse, "--", "--"));
                    }
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    notifyView.setVisibility(View.GONE);
                    break;

                case ROW_IMEI:
                    nameView.setText(R.string.sm_device_detail_imei);
                    // This row shows the same device id as the name row, but in full.
                    String imei = deviceDetail.getDeviceID();
                    valueView.setText(TextUtils.isEmpty(imei) ? "--" : imei);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    notifyView.setVisibility(View.GONE);
                    break;

                case ROW_SECURITY_CODE:
                    nameView.setText(R.string.sm_device_detail_securitycode);
                    String securityCode = deviceDetail.getSecurityCode();
                    // A non-empty code gets the hint string appended after two spaces; an empty or
                    // null code shows "--".
                    if (!TextUtils.isEmpty(securityCode)) {
                        securityCode += "  " + getString(R.string.sm_device_detail_securitycode_hint);
                    } else {
                        securityCode = "--";
                    }
                    valueView.setText(securityCode);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    notifyView.setVisibility(View.GONE);
                    break;

                case ROW_FIRMWARE:
                    nameView.setText(R.string.fw_version);
                    String version = deviceDetail.getSoftwareVersionNumber();
                    valueView.setText(TextUtils.isEmpty(version) ? "--" : version);
                    arrowView.setVisibility(View.VISIBLE);
                    // Only this row and the park-monitor row register the holder as click
                    // listener; onClick tells them apart by position.
                    itemView.setOnClickListener(this);
                    // Reads OTA info on every bind, so the notify view follows the database
                    // whenever the list is redrawn.
                    DBDeviceOtaInfo deviceOtaInfo = dataManager.loadDeviceOtaInfo(deviceDetail.getDeviceID());
                    // The notify view shows only when a stored record exists and reports a new
                    // version.
                    notifyView.setVisibility(deviceOtaInfo != null && deviceOtaInfo.getNewVersion() ? View.VISIBLE : View.GONE);
                    break;
                case ROW_PARK_MONITOR:
                    nameView.setText(R.string.sm_park_monitor);
                    // Cleared explicitly, because a recycled holder may still hold another row's
                    // value text.
                    valueView.setText("");
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    notifyView.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, which matches the ROW_
            // constants since the list never changes size.
            if (getAdapterPosition() == ROW_FIRMWARE) {
                Bundle data = new Bundle();
                data.putString("baseDeviceId", deviceDetail.getDeviceID());
                // The upgrade screen receives the device id under "baseDeviceId".
                AppHelper.startActivity(_mActivity, SmartMirrorUpgradeActivity.class, data);
            } else if (getAdapterPosition() == ROW_PARK_MONITOR) {
                Bundle data = new Bundle();
                data.putString("baseDeviceId", deviceDetail.getDeviceID());
                // The park-monitor page is opened by route path, with the same "baseDeviceId"
                // extra.
                NavigationUtils.navigateInContext("/smartmirror/park_monitor", _mActivity, data);
            }
        }
    }
}
