/*
 * Base platform plugin for scooter devices. It maps locally stored DBDevice rows, filtered by the
 * subclass's supportList of device types, to PlatformDevice objects, and answers per-device
 * queries (versions, module, type, channel, OTA flag) from DbManager or DbService. It parses
 * plugin config from a shared JSON root, keeping a static scooter config that is set once and a
 * per-instance ConfigModel stored under getConfigKey. OTA checking walks the device list one
 * device at a time through CheckNewRomService callbacks. It also opens the bind, upgrade, trip and
 * detail screens, and drops the Wi-Fi link when the phone is on a device hotspot.
 */
package com.mibetro.electricscooter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.manager.DbService;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBDeviceOtaInfo;
import com.mibetro.electricscooter.model.config.ConfigModel;
import com.mibetro.electricscooter.model.config.ElectricScooterConfigModel;
import com.mibetro.electricscooter.service.firmware.CheckNewRomService;
import com.mibetro.electricscooter.ui.activity.DeviceBleUpgradeActivity;
import com.mibetro.electricscooter.ui.activity.DeviceUpgradeActivity;
import com.mibetro.electricscooter.ui.activity.bind.StepOneActivity;
import com.mibetro.electricscooter.ui.alarm.DeviceDetailFragment;
import com.mibetro.electricscooter.ui.helper.DevicePluginPoller;
import com.mibetro.electricscooter.ui.helper.NotifyMsgParser;
import com.mibetro.electricscooter.ui.view.ELSTDeviceSnapshotView;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.map.model.RouteRecord;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.BiConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class ElectricScooter extends IPlatformPlugin {

    private static final String TAG = ElectricScooter.class.getSimpleName();
    /**
     * Context handed to the DbManager, DbService, NetworkUtils and CheckNewRomService calls below.
     */
    Context mContext;
    /**
     * Shared by all instances; parseConfigJson fills it only while it is still null, so the first
     * non-empty "electric-scooter" section is kept.
     */
    private static ElectricScooterConfigModel sElectricScooterConfigModel;

    /**
     * Per-plugin config; replaced only when a parse yields a non-null model, so an absent key
     * keeps the previous one.
     */
    private ConfigModel mConfigModel;

    public ConfigModel getConfigModel() {
        return mConfigModel;
    }

    public static ElectricScooterConfigModel getElectricScooterConfigModel() {
        return sElectricScooterConfigModel;
    }

    @Override
    public void addDevice(Context context) {
        // StepOneActivity receives this plugin's name and a type of 0.
        Bundle args = new Bundle();
        args.putString("plugin", getPlugin());
        args.putInt("type", 0);
        AppHelper.startActivity(context, StepOneActivity.class, args);
    }

    @Override
    public void checkDeviceOta(final Consumer<Boolean> callback) {
        // Covers every stored device of the supported types; the helper reports true after all
        // checks succeed, or false at the first error.
        List<DeviceType> list = supportList();
        final List<DBDevice> devices = DbManager.getInstance(mContext).getDevicesByType(list.toArray(new DeviceType[list.size()]));
        checkDeviceOta(devices, 0, callback);
    }

    @Override
    public boolean deviceBindVehicle(long accountId, PlatformDevice device, int vehicleId, BiConsumer<Boolean, String> bindListener) {
        return false;
    }

    @Override
    public void debindDeviceAccountCar(long accountId, PlatformDevice device, BiConsumer<Boolean, String> deleteListener) {

    }

    @Override
    public void clearCache(Context context) {
        ScooterUtils.initManagers(context);

    }

    /**
     * Null in gives null out, so the getDevice lookups can pass an absent row straight through.
     */
    public PlatformDevice convertDevice(DBDevice device) {
        if (device == null) {
            return null;
        }
        PlatformDevice platformDevice = new PlatformDevice();
        platformDevice.setDeviceId(device.getDeviceID());
        if (!TextUtils.isEmpty(device.getDeviceNickName()))
            platformDevice.setName(device.getDeviceNickName());
        else {
            // Without a nickname the name is the plugin name plus the last four characters of the
            // ID, e.g. ID "A1B2C3D4E5" gives "<pluginName>-D4E5"; the ID must have at least four
            // characters.
            String rs = device.getDeviceID().substring(device.getDeviceID().length() - 4);
            platformDevice.setName(getPluginName() + "-" + rs);
        }

        platformDevice.setPlugin(getPlugin());
        platformDevice.setBindTime(device.getBindTime());
        return platformDevice;
    }

    @Override
    public NotifyMsgHandler convertNotifyMessage(Context context, NotifyMsg notifyMsg) {
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(notifyMsg.getDeviceModule());
        deviceType.setType(notifyMsg.getDeviceType());
        // List.contains uses DeviceType.equals on the module and type from the message; a null
        // result tells the caller this plugin does not handle the message.
        if (supportList().contains(deviceType)) {
            return NotifyMsgParser.parse(notifyMsg, getPlugin());
        }
        return null;
    }

    @Override
    public void deleteDevice(PlatformDevice platformDevice, BiConsumer<Boolean, String> deleteListener) {

    }

    @Override
    public void deleteDevices() {
        // Removes each stored device of the supported types one at a time; devices of other types
        // stay.
        DbManager dbManager = DbManager.getInstance(mContext);
        List<DeviceType> list = supportList();
        List<DBDevice> devices = dbManager.getDevicesByType(list.toArray(new DeviceType[list.size()]));
        for (DBDevice device : devices) {
            dbManager.removeDevice(device);
        }
    }

    @Override
    public void disconnectDeviceIfneed() {
        // Stays false when not on Wi-Fi or when the SSID is empty or unreadable, so only a
        // connection whose SSID contains the hotspot prefix is dropped.
        boolean needDisconnect = false;
        //检测是否为MAIOS的热点
        if (NetworkUtils.isWifiConnected(mContext)) {
            String currentName = null;
            WifiInfo info = NetworkUtils.getConnectionInfo(mContext);
            if (info != null) {
                // getSSID usually returns the name wrapped in double quotes; contains still finds
                // the prefix inside them.
                currentName = info.getSSID();
            }
            needDisconnect = !TextUtils.isEmpty(currentName) && currentName.contains("MAIOS-");
        }
        // 其他情况不断开设备
        if (needDisconnect) {
            // Releases the process network binding first, then disconnects Wi-Fi networks whose
            // name matches the prefix pattern.
            NetworkUtils.unbindProcessNetwork(mContext);
            NetworkUtils.disconnectWifiByPattern(mContext, false, Pattern.compile(".*MAIOS-.*"));
        }
    }

    @Override
    public PlatformDevice getDevice(String deviceId) {
        // DbService serves this lookup and the channel, module and type lookups, while versions,
        // device lists and OTA info come from DbManager.
        return convertDevice(DbService.getInstance(mContext).getDevice(deviceId));
    }

    @Override
    public boolean supportDeleteDevice() {
        return false;
    }

    @Override
    public Long getDeviceChannel(PlatformDevice platformDevice) {
        DBDevice dbDevice = DbService.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        // Boxed return, so a missing device gives null rather than a default number.
        return dbDevice != null ? dbDevice.getChannel() : null;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice platformDevice) {
        Fragment fragment = new DeviceDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("device", platformDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Integer getDeviceModule(PlatformDevice platformDevice) {
        DBDevice dbDevice = DbService.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        return dbDevice != null ? dbDevice.getModule() : null;
    }

    @Override
    public ManagedObservable getDeviceSnapshotObservable(Context context, TaskScheduler taskScheduler, PlatformDevice device) {
        // Each call creates a new poller bound to the given scheduler and device.
        return new DevicePluginPoller(context, taskScheduler, device);
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater) {
        // The cast requires the layout's root to be an ELSTDeviceSnapshotView; with a null parent
        // it is inflated without attaching.
        ELSTDeviceSnapshotView snapshotView = (ELSTDeviceSnapshotView) inflater.inflate(R.layout.elst_item_snapshot_view, null);
        return snapshotView;
    }

    @Override
    public String getDeviceSubVersion(PlatformDevice platformDevice) {
        DBDevice dbDevice = DbManager.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        return dbDevice != null ? dbDevice.getSoftwareSubVersion() : null;
    }

    @Override
    public Integer getDeviceType(PlatformDevice platformDevice) {
        DBDevice dbDevice = DbService.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        return dbDevice != null ? dbDevice.getType() : null;
    }

    @Override
    public String getDeviceVersion(PlatformDevice platformDevice) {
        DBDevice dbDevice = DbManager.getInstance(mContext).getDevice(platformDevice.getDeviceId());
        return dbDevice != null ? dbDevice.getSoftwareVersionNumber() : null;
    }

    @Override
    public List<PlatformDevice> getDevices() {
        List<DeviceType> list = supportList();
        List<DBDevice> devices = DbManager.getInstance(mContext).getDevicesByType(list.toArray(new DeviceType[list.size()]));
        List<PlatformDevice> platformDevices = new ArrayList<>();
        for (DBDevice device : devices) {
            AppLog.logDebug(TAG, "getDevices " + device.getDeviceID());
            platformDevices.add(convertDevice(device));
        }
        return platformDevices;
    }

    @Override
    public boolean hasDeviceOta(PlatformDevice platformDevice) {
        DBDeviceOtaInfo otaInfo = DbManager.getInstance(mContext).getOtaInfo(platformDevice.getDeviceId());
        // No OTA record means no update; otherwise the record's getNewVersion flag is returned.
        return otaInfo != null ? otaInfo.getNewVersion() : false;
    }

    @Override
    public String getWifiSSIDPrefix() {
        // The same prefix that disconnectDeviceIfneed matches; both must change together.
        return "MAIOS-";
    }

    @Override
    public void parseConfigJson(JSONObject rootObject) {
        // Base parsing runs first; the shared scooter section is parsed only until it is set,
        // while the per-plugin section is parsed again on every call.
        super.parseConfigJson(rootObject);
        if (sElectricScooterConfigModel == null) {
            String els = rootObject.optString("electric-scooter");
            if (!TextUtils.isEmpty(els)) {
                sElectricScooterConfigModel = JSON.parseObject(els, ElectricScooterConfigModel.class);
            }
        }

        // Without a config key only the shared section is parsed.
        if (TextUtils.isEmpty(getConfigKey())) {
            return;
        }
        String obd = rootObject.optString(getConfigKey());
        ConfigModel pluginConfigModel = null;
        if (!TextUtils.isEmpty(obd)) {
            pluginConfigModel = JSON.parseObject(obd, ConfigModel.class);
        }

        // A missing or empty section, or one that parses to null, keeps the previous mConfigModel
        // instead of clearing it.
        if (pluginConfigModel != null) {
            AppLog.logDebug(getPlugin(), String.format("parsePluginConfigJson  %s", pluginConfigModel.toString()));
            this.mConfigModel = pluginConfigModel;
        }
    }

    @Override
    public void startH5Helper(Context context) {

    }

    @Override
    public void startTripDetailsActivity(Context context, RouteRecord routeRecord) {
        Bundle args = new Bundle();
        // The route record travels as a Serializable under "track_detail" to the track details
        // route.
        args.putSerializable("track_detail", routeRecord);

        NavigationUtils.navigateInContext("/electricscooter/trackDetails", context, args);
    }

    @Override
    public void toDeviceUpgradeActivity(Context context, String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        args.putString("plugin", getPlugin());
        // One specific plugin name opens DeviceUpgradeActivity; every other plugin upgrades
        // through DeviceBleUpgradeActivity.
        if ("MaiHighElectriScooter".equals(getPlugin())) {
            AppHelper.startActivity(context, DeviceUpgradeActivity.class, args);
        } else {
            AppHelper.startActivity(context, DeviceBleUpgradeActivity.class, args);
        }
    }

    @Override
    public PlatformDevice updateDevice(String json, PlatformDevice platformDevice) {
        // DbManager.replaceDeviceByBindTime gets the parsed device and the existing platform
        // device, and its result is converted back, so a null result gives null.
        DBDevice device = JSON.parseObject(json, DBDevice.class);
        if (device != null) {
            return convertDevice(DbManager.getInstance(mContext).replaceDeviceByBindTime(device, platformDevice));
        }
        return null;
    }

    @Override
    public PlatformDevice updateDevice(String json) {
        // JSON that parses to null returns null without touching the database; otherwise the saved
        // row is converted and returned.
        DBDevice device = JSON.parseObject(json, DBDevice.class);
        if (device != null) {
            return convertDevice(DbManager.getInstance(mContext).saveDevice(device));
        }
        return null;
    }

    /**
     * Sequential async loop: each device's check starts only from the previous one's success
     * callback, so requests never overlap. With three devices, indexes 0, 1 and 2 succeed and
     * index 3 reports true; if index 1 errors, false is reported and device 2 is never checked. An
     * empty list reports true at once.
     */
    private void checkDeviceOta(final List<DBDevice> list, final int index, final Consumer<Boolean> callback) {
        if (index >= list.size()) {
            // Consumer.accept declares Exception, so it is caught here and only printed.
            try {
                callback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        DBDevice dbDevice = list.get(index);
        CheckNewRomService checkNewRomService = new CheckNewRomService(mContext, new ResponseListener<DBDeviceOtaInfo>() {
            @Override
            public void onResponse(DBDeviceOtaInfo response) {
                // The response itself is not read; only success advances to the next index.
                checkDeviceOta(list, index + 1, callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        checkNewRomService.checkNewRom(dbDevice.getChannel(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getDeviceID(), dbDevice.getSoftwareVersionNumber(), dbDevice.getSoftwareSubVersion());
    }
}
