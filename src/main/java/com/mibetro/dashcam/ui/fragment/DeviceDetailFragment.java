/*
 * Shows a list of detail rows for one stored device named by the "device" PlatformDevice argument.
 * createView calls initList to build the adapter, then loadDeviceData loads the DBDevice and
 * DashCam and fills itemTypes with the row kinds this device supports. The adapter and view holder
 * map each list position to a row kind through itemTypes. Network callbacks (SIM plugin detail,
 * edog config, OTA check, name update) change simPluginDetail, hasEdogUpdate or the device
 * nickname, then rebind rows by looking up their row kind's index in itemTypes. Tapping a row
 * opens a dialog or activity, or copies an identifier to the clipboard.
 */
package com.mibetro.dashcam.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.EdogStatusRepository;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.dashcam.offlinedevice.EdogConfig;
import com.mibetro.dashcam.offlinedevice.UpdateDeviceDetail;
import com.mibetro.dashcam.net.service.GetSimPluginDetailService;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.activity.ElectronicDogDataActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.DeactivePluginActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.FieldEditDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailFragment extends BaseFragment {

    private static final String TAG = DeviceDetailFragment.class.getSimpleName();

    private DashCam dashCam;
    private DeviceDetailAdapter adapter;
    private RecyclerView recyclerView;
    private DBDevice device;
    private DeviceDbService deviceManager;

    /**
     * Ordered row kinds: the index in this list is the adapter position. loadDeviceData fills it,
     * and every notifyItemChanged call finds its row with indexOf.
     */
    private List<Integer> itemTypes = new ArrayList<>();
    /**
     * Shared by bindItem and onClick, so it holds whichever row was bound or clicked most recently
     * and is only meaningful right after being assigned.
     */
    private Integer selectedItemType;

    /**
     * Set only to true, by loadEdogUpdateStatus. The edog row reads it when it is bound.
     */
    private boolean hasEdogUpdate = false;
    /**
     * Captured when the firmware and name rows are bound. A firmware click passes both to
     * DeviceUpgradeActivity, so they stay empty until those rows have been bound.
     */
    private String firmwareVersion = "";
    private String deviceName = "";
    /**
     * Null means no SIM plugin detail is known, which the 4G row shows as unbound. A non-null
     * value is reused by openSimPlugin without another fetch.
     */
    private SimPluginDetail simPluginDetail;

    /**
     * Row kinds stored in itemTypes. These are separate from the view types below, which only tell
     * the header layout apart from the ordinary row layout.
     */
    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_NAME = 1;
    private static final int ITEM_TYPE_MODEL = 2;
    private static final int ITEM_TYPE_MAC = 3;
    private static final int ITEM_TYPE_FIRMWARE = 4;
    private static final int ITEM_TYPE_EDOG_DATA = 5;
    private static final int ITEM_TYPE_BLE_MAC = 6;
    private static final int ITEM_TYPE_DEVICE_ID = 7;
    private static final int ITEM_TYPE_4G = 8;
    private static final int ITEM_TYPE_SPARE = 9;

    private static final int VIEW_TYPE_HEAD = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dc_fragment_device_detail, container, true);
        deviceManager = DeviceDbService.getInstance(getContext());
        initList(rootView);
        // Order matters: deviceManager and the adapter must exist before loadDeviceData reads the
        // database and attaches the adapter.
        loadDeviceData();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logDebug(TAG, "onResume " + (device != null ? device.getDeviceId() : ""));
        if (adapter != null) {
            // Rebinding rereads the nickname and the firmware/OTA records, so changes made on
            // other screens show up when the user returns.
            adapter.notifyDataSetChanged();
        }
        // dashCam stays null when loadDeviceData returned early, and then no SIM refresh is
        // attempted.
        if (dashCam != null) {
            if (dashCam.support4G()) {
                // The 4G row text depends on simPluginDetail, so it is refetched on each resume,
                // for example after coming back from the activate or deactivate screen.
                refreshSimPluginDetail();
            }
        }
    }

    private void initList(View rootView) {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The adapter is only attached in loadDeviceData once itemTypes is complete. If that
        // method returns early, the list has no adapter.
        adapter = new DeviceDetailAdapter();
    }

    /**
     * A cached detail goes straight to the deactivate screen. Otherwise the detail is fetched
     * behind a progress indicator. A non-null response is cached and opens the deactivate screen.
     * A null response, or error code 503403, clears the cache and opens the activate screen. Any
     * other error is only shown as a message.
     */
    private void openSimPlugin() {
        if(simPluginDetail != null){
            openDeactivePlugin(simPluginDetail);
        }else{
            showCircleProgress();
            //获取激活详情
            new GetSimPluginDetailService(getActivity(), new ResponseListener<SimPluginDetail>() {
                @Override
                public void onResponse(SimPluginDetail response) {
                    hideCircleProgress();
                    if(response != null){
                        simPluginDetail = response;
                        // The 4G row position is looked up in itemTypes each time, so it stays
                        // correct whatever other rows come before it.
                        adapter.notifyItemChanged(itemTypes.indexOf(ITEM_TYPE_4G));
                        openDeactivePlugin(simPluginDetail);
                    }else{
                        simPluginDetail = null;
                        adapter.notifyItemChanged(itemTypes.indexOf(ITEM_TYPE_4G));
                        startActivePluginActivity();
                    }
                }

                @Override
                public void onError(int errCode, String errMessage) {
                    hideCircleProgress();
                    // This error code is handled the same way as a null response: the device is
                    // treated as having no plugin detail.
                    if(errCode == 503403){
                        simPluginDetail = null;
                        adapter.notifyItemChanged(itemTypes.indexOf(ITEM_TYPE_4G));
                        startActivePluginActivity();
                    }else{
                        showSnack(errMessage);
                    }
                }
            }).getSimPluginDetail(device.getDeviceId());
        }
    }

    /**
     * Silent version of the fetch in openSimPlugin: no progress indicator and no navigation.
     * Errors other than 503403 are ignored, so the previously cached detail and the row text stay
     * as they were.
     */
    private void refreshSimPluginDetail(){
        //获取激活详情
        new GetSimPluginDetailService(getActivity(), new ResponseListener<SimPluginDetail>() {
            @Override
            public void onResponse(SimPluginDetail response) {
                if(response != null){
                    simPluginDetail = response;
                    adapter.notifyItemChanged(itemTypes.indexOf(ITEM_TYPE_4G));
                }else{
                    simPluginDetail = null;
                    adapter.notifyItemChanged(itemTypes.indexOf(ITEM_TYPE_4G));
                }
            }

            @Override
            public void onError(int errCode, String errMessage) {
                if(errCode == 503403){
                    simPluginDetail = null;
                    adapter.notifyItemChanged(itemTypes.indexOf(ITEM_TYPE_4G));
                }
            }
        }).getSimPluginDetail(device.getDeviceId());
    }

    private void openDeactivePlugin(SimPluginDetail detail) {
        Intent intent = new Intent(getActivity(), DeactivePluginActivity.class);
        intent.putExtra("deviceId",device.getDeviceId());
        // The detail is passed as a fastjson string under "brief", not as a parcelable.
        intent.putExtra("brief", JSON.toJSONString(detail));
        startActivity(intent);
    }

    private void startActivePluginActivity(){
        Intent intent = new Intent(getActivity(), ActivePluginActivity.class);
        intent.putExtra("deviceId",device.getDeviceId());
        startActivity(intent);
    }

    public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailViewHolder> {
        @Override
        public void onBindViewHolder(DeviceDetailViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Compared with equals because itemTypes holds boxed Integer values.
            if(itemTypes.get(position).equals(ITEM_TYPE_HEADER)) {
                return VIEW_TYPE_HEAD;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public DeviceDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    return new DeviceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_detail_head, parent, false));
                case VIEW_TYPE_ITEM:
                    return new DeviceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_detail, parent, false));
                default:
                    // getItemViewType only returns the two view types handled above.
                    return null;
            }
        }

        @Override
        public int getItemCount() {
            return itemTypes.size();
        }
    }

    public class DeviceDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nameView;
        TextView valueView;
        View arrowView;
        View notifyView;

        public DeviceDetailViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.list_arrow);
            // The header layout may not contain these views. The header case only uses iconView,
            // and notifyView is null-checked before use.
            notifyView = itemView.findViewById(R.id.notify);
        }

        public void bindItem(int position) {
            selectedItemType = itemTypes.get(position);
            // Holders are recycled between rows, so the update marker is hidden first. Only the
            // firmware and edog rows turn it back on.
            if (null != notifyView) notifyView.setVisibility(View.GONE);

            switch (selectedItemType) {
                case ITEM_TYPE_HEADER:
                    IPlatformPlugin pluginHead = DashCamUtils.getPluginByDeviceId(getContext(), device.getDeviceId());
                    // The header icon is only set when the plugin for this device is a DashCam.
                    if(pluginHead instanceof DashCam){
                        iconView.setImageResource(((DashCam) pluginHead).getPluginIllustration());
                    }
                    break;
                case ITEM_TYPE_NAME:
                    nameView.setText(R.string.dc_device_detail_name);
                    deviceName = DashCamUtils.getDeviceDisplayName(device);
                    valueView.setText(deviceName);
                    arrowView.setVisibility(View.VISIBLE);
                    // The click listener is set or cleared on every bind, because a recycled
                    // holder would otherwise keep the previous row's listener.
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_TYPE_MODEL:
                    nameView.setText(R.string.dc_device_detail_model);
                    IPlatformPlugin pluginModel = DashCamUtils.getPluginByDeviceId(getContext(), device.getDeviceId());
                    // The model label is chosen by matching the plugin identifier string against
                    // fixed names. For MJDashCam the label combines the plugin's display name with
                    // a suffix.
                    if ("MJDashCam".equals(pluginModel.getPlugin())) {
                        valueView.setText(String.format("%s%s", pluginModel.getPluginName(), "midrv1"));
                    } else if ("MAIDashCam".equals(pluginModel.getPlugin())) {
                        valueView.setText("Midrive D01");
                    } else if ("MJMirrorDashCam".equals(pluginModel.getPlugin())) {
                        valueView.setText("midrm1");
                    } else if ("MJDashCam1s".equals(pluginModel.getPlugin())) {
                        valueView.setText("midrv2");
                    } else if ("MAIHisiDashCam".equals(pluginModel.getPlugin())) {
                        valueView.setText("Midrive D02");
                    } else if ("MAIHisiMirrorDashCam".equals(pluginModel.getPlugin())) {
                        valueView.setText("Midrive D03");
                    } if ("MAIHisiDashCam2".equals(pluginModel.getPlugin())) {
                        valueView.setText("Midrive D05");
                    } if ("MAIDashCam1s".equals(pluginModel.getPlugin())) {
                        valueView.setText("Midrive D06");
                    } if ("MAIStreamMediaDashCam".equals(pluginModel.getPlugin())) {
                        valueView.setText("Midrive D07");
                    } if ("MaiDashCamLowCostDown".equals(pluginModel.getPlugin())) {
                        valueView.setText("Midrive D08");
                    } else if ("MAI4KHisiDashCam".equals(pluginModel.getPlugin())) {
                        valueView.setText("A800");
                    } else if ("Mai16HisDashCam".equals(pluginModel.getPlugin())) {
                        valueView.setText("A500");
                    }
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                case ITEM_TYPE_DEVICE_ID:
                    nameView.setText(R.string.dc_device_detail_did);
                    valueView.setText(device.getDeviceId());
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_TYPE_MAC:
                    // On BLE devices this row shows the Wi-Fi MAC, and the BLE MAC and device ID
                    // get their own rows. Otherwise the device ID itself is shown as the MAC.
                    if(dashCam.supportBLE()){
                        valueView.setText(device.getWifiMac());
                        nameView.setText(R.string.dc_device_detail_wifi_mac);

                    }else{
                        valueView.setText(device.getDeviceId());
                        nameView.setText(R.string.dc_device_detail_mac);
                    }
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_TYPE_BLE_MAC:
                    nameView.setText(R.string.dc_device_detail_ble_mac);
                    valueView.setText(device.getBtMac());
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_TYPE_FIRMWARE:
                    // The device info is read from the database on every bind, so a rebind picks
                    // up a firmware version written elsewhere.
                    DBDeviceInfo deviceInfo = DeviceDbService.getInstance(getContext()).findDeviceInfo(device.getDeviceId());
                    nameView.setText(R.string.dc_device_detail_fw_version);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    if (null != deviceInfo && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                        firmwareVersion = deviceInfo.getFWversion();
                        valueView.setText(firmwareVersion);
                        DBDeviceOtaInfo otaInfo = deviceManager.loadDeviceOtaInfo(device.getDeviceId());
                        // The marker appears only when the stored OTA record is flagged as new and
                        // VersionUtils.isNewerVersion accepts the installed version against the
                        // OTA version.
                        if (null != otaInfo && otaInfo.getNewVersion()
                                && VersionUtils.isNewerVersion(deviceInfo.getFWversion(), otaInfo.getVersion())) {
                            notifyView.setVisibility(View.VISIBLE);
                        } else {
                            notifyView.setVisibility(View.GONE);
                        }
                    } else {
                        valueView.setText("");
                        notifyView.setVisibility(View.GONE);
                    }
                    break;
                case ITEM_TYPE_EDOG_DATA:
                    nameView.setText(R.string.electronic_dog_data);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    // hasEdogUpdate is set from a network callback, which rebinds this row once an
                    // update is flagged.
                    if (hasEdogUpdate) {
                        notifyView.setVisibility(View.VISIBLE);
                        valueView.setText(R.string.electronic_dog_update);
                    } else {
                        // No marker is needed here, because it was already hidden at the top of
                        // bindItem.
                        valueView.setText("");
                    }
                    break;
                case ITEM_TYPE_4G:
                    nameView.setText(R.string.dc_device_detail_4g);
                    valueView.setText(simPluginDetail == null ? getString(R.string.dc_device_detail_4g_unbinded) : getString(R.string.dc_device_detail_4g_binded));
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION while the list is changing its layout, and the click
            // is then ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            selectedItemType = itemTypes.get(position);
            if(selectedItemType == ITEM_TYPE_NAME){
                final FieldEditDialog dialog = new FieldEditDialog(getContext());
                dialog.setDialogTitle(getString(R.string.dc_device_detail_name));
                dialog.setText(DashCamUtils.getDeviceDisplayName(device));
                dialog.setHint(getString(R.string.dc_device_detail_name_hint));
                // The dialog limits the nickname to between 1 and 50 characters.
                dialog.setMinLength(1);
                dialog.setMaxLength(50);
                dialog.setListener(s -> {
                    // The nickname is changed on the in-memory device before the server call.
                    // updateDeviceName saves it on success or restores the stored name on error.
                    device.setNickName(s);
                    updateDeviceName();
                });
                dialog.show();
            }else if(selectedItemType == ITEM_TYPE_FIRMWARE){
                // deviceName and firmwareVersion hold the values from the last bind of their rows.
                DeviceUpgradeActivity.start(_mActivity, device.getDeviceId(), deviceName, firmwareVersion);
            }else if(selectedItemType == ITEM_TYPE_EDOG_DATA){
                startActivity(ElectronicDogDataActivity.createIntent(getActivity(), device.getDeviceId()));
            }else if(selectedItemType == ITEM_TYPE_4G){
                openSimPlugin();
            }else if(selectedItemType == ITEM_TYPE_DEVICE_ID){
                DashCamUtils.copyToClipboard(device.getDeviceId());
                showSnack(R.string.dc_copy_to_system_board);
            }else if(selectedItemType == ITEM_TYPE_MAC){
                // Copies the same value the MAC row displays, chosen by the same BLE check.
                DashCamUtils.copyToClipboard(dashCam.supportBLE()? device.getWifiMac(): device.getDeviceId());
                showSnack(R.string.dc_copy_to_system_board);
            }else if(selectedItemType == ITEM_TYPE_BLE_MAC){
                DashCamUtils.copyToClipboard(device.getBtMac());
                showSnack(R.string.dc_copy_to_system_board);
            }
        }
    }

    private void loadDeviceData() {
        // A missing "device" argument throws, so the fragment cannot be shown without it.
        PlatformDevice info = getArguments().getParcelable("device");
        if (info == null) {
            AppLog.logDebug(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        // A device that is not in the database leaves itemTypes empty and no adapter attached.
        device = deviceManager.loadDevice(info.getDeviceId());
        if (device == null) {
            return;
        }
        dashCam = DashCamManager.getInstance(getContext()).findDashCamByDeviceId(info.getDeviceId());
        if (dashCam == null) {
            AppLog.logError(TAG, "DashCam model is null");
            return;
        }
        IPlatformPlugin plugin = DashCamUtils.getPluginByDeviceId(getContext(), device.getDeviceId());
        // Cleared first so a repeated call does not add duplicate rows.
        itemTypes.clear();
        itemTypes.add(ITEM_TYPE_HEADER);
        itemTypes.add(ITEM_TYPE_NAME);

        int deviceType = plugin.getDeviceType(info);
        String pluginNameString = plugin.getPlugin();

        // Device types from 38 upward get no model row.
        if (deviceType < 38) {
            itemTypes.add(ITEM_TYPE_MODEL);
        }

        // Example: a BLE device of type below 38, without 4G or edog support, gets header, name,
        // model, MAC, BLE MAC, device ID and firmware at positions 0 to 6.
        itemTypes.add(ITEM_TYPE_MAC);
        if(dashCam.supportBLE()){
            itemTypes.add(ITEM_TYPE_BLE_MAC);
            itemTypes.add(ITEM_TYPE_DEVICE_ID);
        }

        itemTypes.add(ITEM_TYPE_FIRMWARE);

        // The edog row appears only for these five plugin identifiers, and only when the
        // application reports the "electronic_dog_data" feature as supported. Its status fetch
        // starts here.
        if(("MAI4KHisiDashCam".equals(pluginNameString) ||
                "Mai16HisDashCam".equals(pluginNameString) ||
                "Mai2500HisiDashCamInland".equals(pluginNameString) ||
        "Mai2400HisiDashCam".equals(pluginNameString) ||
        "Mai2401HisiDashCam".equals(pluginNameString)) && BaseApplication.from(getActivity()).isSupported("electronic_dog_data")){
            itemTypes.add(ITEM_TYPE_EDOG_DATA);
            loadEdogUpdateStatus();
        }

        if(dashCam.support4G()){
            itemTypes.add(ITEM_TYPE_4G);
        }

        recyclerView.setAdapter(adapter);

        // When the plugin has no OTA record for this device it is asked to check. If an update is
        // needed, all rows are rebound so the firmware row rereads the OTA record.
        if(plugin.hasDeviceOta(info) == false){
            plugin.checkDeviceOta((needUpdate) ->{
                if(needUpdate){
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Fetches the edog config list. For each entry it compares the version with the record stored
     * under the same adcode (argument 2 for both load and save), then saves the fetched entry.
     * Example: stored version A and fetched version B sets hasEdogUpdate. The next run has B
     * stored, so fetching B again sets nothing.
     */
    private void loadEdogUpdateStatus() {
        new EdogConfig(getContext(), new ResponseListener<List<EdogStatus>>() {
            @Override
            public void onResponse(List<EdogStatus> response) {
                if (response != null && response.size() > 0) {
                    for (EdogStatus mineStatus : response) {
                        EdogStatus s = EdogStatusRepository.getInstance(getContext()).loadStatus(String.valueOf(mineStatus.getAdcode()), 2);
                        //如果新的版本更新了就打个已更新的标签
                        if (s != null && !TextUtils.isEmpty(s.getVersion())) {
                            if (!mineStatus.getVersion().equals(s.getVersion())) {
                                hasEdogUpdate = true;
                            }
                        }
                        // Saving after the comparison makes the next run compare against this
                        // fetch rather than an older one.
                        EdogStatusRepository.getInstance(getContext()).saveStatus(mineStatus, 2);
                    }
                    if (hasEdogUpdate) {
                        adapter.notifyItemChanged(itemTypes.indexOf(ITEM_TYPE_EDOG_DATA));
                    }
                }
            }
            @Override
            public void onError(int errCode, String errMessage) {
                // Errors are only shown as a toast, and hasEdogUpdate keeps its value.
                Toast.makeText(getContext(), errMessage, Toast.LENGTH_SHORT).show();
            }
        }).getEdogConfig();
    }

    /**
     * Sends the nickname already set on device to the server behind a progress indicator.
     */
    private void updateDeviceName(){
        showCircleProgress();
        new UpdateDeviceDetail(getContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                // The Boolean response is not inspected: reaching onResponse saves the device to
                // the database and rebinds every row.
                deviceManager.saveDevice(device);
                adapter.notifyDataSetChanged();

                if(getActivity() instanceof CustomActivity){
                    ((CustomActivity)getActivity()).showSnack(getString(R.string.modify_success));
                }
            }

            @Override
            public void onError(int errCode, String errMessage) {
                hideCircleProgress();
                // Reverts the in-memory nickname to the one stored in the database, so the list
                // does not show a name the server rejected.
                DBDevice saved = deviceManager.loadDevice(device.getDeviceId());
                if (saved != null) {
                    device.setNickName(saved.getNickName());
                    adapter.notifyDataSetChanged();
                }
                if(getActivity() instanceof CustomActivity){
                    ((CustomActivity)getActivity()).showSnack(errMessage);
                }
            }
        }).updateDeviceDetail(device.getDeviceId(), device.getNickName());
    }
}
