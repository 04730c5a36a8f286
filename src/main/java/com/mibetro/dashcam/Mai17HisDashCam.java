/*
 * Adapts the dash-cam device family to the platform's IPlatformPlugin contract through a single
 * process-wide instance. Most queries look up the stored record in DeviceDatabase by device id and
 * translate it into a PlatformDevice via convertDevice. Network work (status reporting, OTA
 * checks, binding, deletion) is handed to async tasks whose callback objects receive this instance
 * and the caller's callback. The list-walking operations start at index 0 and finish by passing
 * true to the caller's callback once the index passes the end of the list. Configuration is parsed
 * into ConfigManager, which later supplies the help URL.
 */
package com.mibetro.dashcam;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.task.device.BindVehicleTask;
import com.mibetro.dashcam.task.device.DebindDeviceTask;
import com.mibetro.dashcam.task.device.DeleteDeviceTask;
import com.mibetro.dashcam.task.device.ReportOfflineLocalTask;
import com.mibetro.dashcam.task.device.ReportOfflineStatusTask;
import com.mibetro.dashcam.task.ota.CheckDeviceOtaTask;
import com.mibetro.dashcam.data.ConfigManager;
import com.mibetro.dashcam.data.DeviceDatabase;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.ui.activity.WebViewActivity;
import com.mibetro.dashcam.ui.activity.bind.StepOneActivity;
import com.mibetro.dashcam.ui.snapshot.DeviceSnapshotObservable;
import com.mibetro.dashcam.ui.fragment.DeviceDetailFragment;
import com.mibetro.dashcam.ui.view.DashCamSnapshotView;
import com.mibetro.midrive.base.callback.BiCallback;
import com.mibetro.midrive.base.callback.Callback;
import com.mibetro.midrive.base.util.ActivityNavigator;
import com.mibetro.midrive.base.util.ActivityTracker;
import com.mibetro.midrive.base.util.VersionUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.SnapshotListener;
import com.mibetro.midrive.base.ui.snapshot.SnapshotObservable;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class Mai17HisDashCam extends IPlatformPlugin {

    private static final String TAG = "Mai17HisDashCam";

    /**
     * Lazily created shared instance; after the first call, getInstance ignores the context
     * argument it is given.
     */
    private static Mai17HisDashCam sInstance;
    Context mContext;

    public static Mai17HisDashCam getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai17HisDashCam(context);
        }
        return sInstance;
    }

    /**
     * Last channel passed to setDeviceChannel and returned by getChannel; per-device channel
     * lookups read the database instead of this field.
     */
    private Long mChannel;

    private Mai17HisDashCam(Context context) {
        // Keeps only the application context, so the long-lived singleton does not hold on to the
        // Activity or other short-lived context that was passed in.
        this.mContext = context.getApplicationContext();
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext,getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    /**
     * Reports an update only when all of these hold: the device has an info record and an OTA
     * record, the OTA record's new-version flag is set, and VersionUtils compares the installed
     * firmware against the OTA version and judges it newer. Any missing record yields false.
     */
    @Override
    public boolean hasDeviceOta(PlatformDevice device) {
        boolean hasUpdate = false;
        DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        if (deviceInfo != null) {
            DBDeviceOtaInfo deviceOtaInfo = DeviceDatabase.getInstance(mContext).getDeviceOtaInfo(device.getDeviceId());
            if (deviceOtaInfo != null) {
                if (deviceOtaInfo.getNewVersion() && VersionUtils.isNewerVersion(deviceInfo.getFWversion(), deviceOtaInfo.getVersion())) {
                    hasUpdate = true;
                }
            }
        }
        return hasUpdate;
    }

    /**
     * Starts the sequential status walk over this plugin's stored devices and returns true; with a
     * null or empty list it returns false and the callback is never called.
     */
    @Override
    public boolean reportOfflineDeviceStatus(BiCallback<Boolean, String> callback) {
        List<DBDevice> devices = DeviceDatabase.getInstance(mContext).getDevices(getPlugin());
        if (devices != null && devices.size() > 0) {
            reportOfflineDeviceStatus(0, devices, callback);
            return true;
        }
        return false;
    }

    /**
     * Handles one position of the walk. Past the end it reports success. A device without an info
     * record is skipped by recursing to index + 1 on the same thread. Otherwise the info is
     * serialized to JSON and sent with the device, and the index is not advanced here; the index,
     * list and caller callback go to OfflineStatusCallback. Exceptions thrown by the caller's
     * callback are printed, not propagated.
     */
    final void reportOfflineDeviceStatus(int index, List<DBDevice> devices, BiCallback<Boolean, String> callback) {
        if (index >= devices.size()) {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        DBDevice dbDevice = devices.get(index);
        DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(mContext).getDeviceInfo(dbDevice.getDeviceId());
        if (deviceInfo != null) {
            new ReportOfflineStatusTask(mContext, new OfflineStatusCallback(this, index, devices, callback)).execute(dbDevice, JSON.toJSONString(deviceInfo));
        } else {
            reportOfflineDeviceStatus(index + 1, devices, callback);
        }
    }

    /**
     * Same contract as the status walk, but over the devices the database lists as offline-local:
     * returns true when a walk was started, and false with no callback call otherwise.
     */
    @Override
    public boolean reportOfflineLocalDevice(BiCallback<Boolean, String> callback) {
        List<DBDevice> devices = DeviceDatabase.getInstance(mContext).getOfflineLocalDevices(getPlugin());
        if (devices != null && devices.size() > 0) {
            reportOfflineLocalDevice(0, devices, callback);
            return true;
        }
        return false;
    }

    /**
     * Unlike the status walk there is no info lookup, so every device in the list gets a task; the
     * current device is also handed to OfflineLocalCallback alongside the index.
     */
    final void reportOfflineLocalDevice(int index, List<DBDevice> devices, BiCallback<Boolean, String> callback) {
        if (index >= devices.size()) {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        DBDevice dbDevice = devices.get(index);
        new ReportOfflineLocalTask(mContext, new OfflineLocalCallback(this, index, devices, callback, dbDevice)).execute(dbDevice);
    }

    /**
     * Always starts at index 0; with an empty device list the callback receives true at once and
     * no task runs.
     */
    @Override
    public void checkDeviceOta(Callback<Boolean> callback) {
        List<DBDevice> devices = DeviceDatabase.getInstance(mContext).getDevices(getPlugin());
        checkDeviceOta(devices, 0, callback);
    }

    final void checkDeviceOta(List<DBDevice> devices, int index, Callback<Boolean> callback) {
        if (index >= devices.size()) {
            try {
                callback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        DBDevice dbDevice = devices.get(index);
        DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(mContext).getDeviceInfo(dbDevice.getDeviceId());
        // Fallback for a device with no info record or a null or empty firmware string; for
        // example, a device whose info was never stored is checked as version 0.0.1.
        String firmwareVersion = "0.0.1";
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
            firmwareVersion = deviceInfo.getFWversion();
        }
        // The task receives channel, type, module, device id, firmware version and a fixed final
        // argument; the index is handed to OtaCheckCallback rather than advanced here.
        new CheckDeviceOtaTask(mContext, new OtaCheckCallback(this, devices, index, callback)).execute(dbDevice.getChannel(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getDeviceId(), firmwareVersion, "a");
    }

    /**
     * Prefers the stored nickname. Without one it builds the plugin name plus a four-character
     * code cut from the id. A null or empty id yields the bare plugin name.
     */
    @Override
    public String getDeviceNameById(Long channel, String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDevice(deviceId);
            if (dbDevice != null && !TextUtils.isEmpty(dbDevice.getNickName())) {
                return dbDevice.getNickName();
            }
            // Default name: plugin name plus characters taken from the end of the device id
            String apcode = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            String name = getPluginName();
            name += "-" + apcode;
            return name;
        }
        return getPluginName();
    }

    /**
     * Returns the stored firmware string, or null when the device has no info record.
     */
    @Override
    public String getDeviceVersion(PlatformDevice device) {
        DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        if (deviceInfo != null) {
            return deviceInfo.getFWversion();
        }
        return null;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_4k_simple_device;
    }

    /**
     * The id sent is the one read back from the database record; the result reaches the caller
     * asynchronously through DebindCallback.
     */
    @Override
    public void debindDeviceAccountCar(long accountCarId, PlatformDevice device, BiCallback<Boolean, String> callback) {
        DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDevice(device.getDeviceId());
        new DebindDeviceTask(mContext, new DebindCallback(this, callback)).execute(dbDevice.getDeviceId(), accountCarId);
    }

    /**
     * Returns true as soon as the bind task is started; the actual outcome reaches the caller
     * through BindCallback.
     */
    @Override
    public boolean deviceBindVehicle(long accountCarId, PlatformDevice device, int type, BiCallback<Boolean, String> callback) {
        DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDevice(device.getDeviceId());
        new BindVehicleTask(mContext, new BindCallback(this, callback)).execute(dbDevice.getDeviceId(), accountCarId, type);
        return true;
    }

    /**
     * Maps a database record to the platform model, returning null for null. The display name
     * follows the same nickname-or-id-code rule as getDeviceNameById. The plugin key comes from
     * getPlugin, not from the record.
     */
    public PlatformDevice convertDevice(DBDevice dbDevice) {
        if (dbDevice == null)
            return null;
        PlatformDevice platformDevice = new PlatformDevice();
        platformDevice.setDeviceId(dbDevice.getDeviceId());
        if (!TextUtils.isEmpty(dbDevice.getNickName())) {
            platformDevice.setName(dbDevice.getNickName());
        } else {
            String deviceId = dbDevice.getDeviceId();
            String apcode = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            String name = getPluginName();
            name += "-" + apcode;
            platformDevice.setName(name);
        }
        platformDevice.setAccountCarId(dbDevice.getAccountCarId());
        platformDevice.setPlugin(getPlugin());
        platformDevice.setBindTime(dbDevice.getBindTime());
        platformDevice.setBindAblity(dbDevice.getBindAblity());
        platformDevice.setBindAblityName(dbDevice.getBindAblityName());
        platformDevice.setBindType(dbDevice.getBindType());
        return platformDevice;
    }

    @Override
    public PlatformDevice getDevice(String deviceId) {
        return convertDevice(DeviceDatabase.getInstance(mContext).getDevice(deviceId));
    }

    /**
     * Parses the JSON into a record and stores it, then converts the record the database returns.
     * If parsing yields null, nothing is written and null is returned.
     */
    @Override
    public PlatformDevice updateDevice(String deviceJson) {
        DBDevice dbDevice = JSON.parseObject(deviceJson, DBDevice.class);
        if (dbDevice != null) {
            dbDevice = DeviceDatabase.getInstance(mContext).updateDevice(dbDevice);
        }
        return convertDevice(dbDevice);
    }

    /**
     * Passes the parsed record and the account-side device to mergeDevice for this plugin, then
     * converts whatever record it returns.
     */
    @Override
    public PlatformDevice updateDevice(String deviceJson, PlatformDevice accountDevice) {
        DBDevice dbDevice = JSON.parseObject(deviceJson, DBDevice.class);
        dbDevice = DeviceDatabase.getInstance(mContext).mergeDevice(dbDevice, accountDevice, getPlugin());
        return convertDevice(dbDevice);
    }

    /**
     * The device type argument is not used; only the channel is kept, for getChannel.
     */
    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        this.mChannel = channel;
    }

    /**
     * Channel, type and module lookups all read the stored record and return null when the device
     * id is not in the database.
     */
    @Override
    public Long getDeviceChannel(PlatformDevice device) {
        DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDevice(device.getDeviceId());
        return dbDevice != null ? dbDevice.getChannel() : null;
    }

    @Override
    public Integer getDeviceType(PlatformDevice device) {
        DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDevice(device.getDeviceId());
        return dbDevice != null ? dbDevice.getType() : null;
    }

    public Long getChannel() {
        return this.mChannel;
    }

    @Override
    public Integer getDeviceModule(PlatformDevice device) {
        DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDevice(device.getDeviceId());
        return dbDevice != null ? dbDevice.getModule() : null;
    }

    /**
     * Declares exactly one supported device type: module 37001 with type 37.
     */
    @Override
    public List<DeviceType> supportList() {
        List types = new ArrayList();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(37001);
        deviceType.setType(37);
        types.add(deviceType);
        return types;
    }

    /**
     * Parsed results stay in the ConfigManager singleton; startH5Helper reads its URL from there
     * afterwards.
     */
    @Override
    public void parseConfig(InputStream configStream) throws XmlPullParserException, IOException {
        ConfigManager.getInstance(mContext).parse(configStream);
    }

    /**
     * Opens the first binding screen and passes this plugin's key under "plugin".
     */
    @Override
    public void addDevice(Context activity) {
        Bundle bundle = new Bundle();
        bundle.putString("plugin", getPlugin());
        ActivityNavigator.startActivity(activity, StepOneActivity.class, bundle);
    }

    /**
     * Opens the in-app web view at the user-guide URL from the parsed configuration, with the
     * plugin name as its initial title.
     */
    @Override
    public void startH5Helper(Context activity) {
        Bundle bundle = new Bundle();
        bundle.putString("url", ConfigManager.getInstance(mContext).getConfig()._70mai4kHisiParamList.h5UserGuide);
        bundle.putString("page_initial_title", getPluginName());
        ActivityNavigator.startActivity(activity, WebViewActivity.class, bundle);
    }

    /**
     * There are three outcomes. If no record is stored, success is reported at once. A record
     * whose local-data flag is null or false is deleted remotely through DeleteDeviceTask, with
     * the result via DeleteCallback. A local-only record is removed from the database and reported
     * as success without a network call.
     */
    @Override
    public void deleteDevice(PlatformDevice device, final BiCallback<Boolean, String> callback) {
        DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDevice(device.getDeviceId());
        if (dbDevice == null) {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (dbDevice.getLocalData() == null || !dbDevice.getLocalData()) {
            new DeleteDeviceTask(mContext, new DeleteCallback(this, dbDevice, callback)).execute(dbDevice);
        } else {
            DeviceDatabase.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every stored record of this plugin in one database call, with no server request and
     * no callback.
     */
    @Override
    public void deleteDevices() {
        DeviceDatabase.getInstance(mContext).deleteByPlugin(getPlugin());
    }

    /**
     * Passes the platform device to the detail screen as a Parcelable under "device".
     */
    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        DeviceDetailFragment detailFragment = new DeviceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("device", device);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    public String getWifiSSIDPrefix() {
        return DashCamUtils.getWifiSsidPrefix(getPlugin());
    }

    /**
     * Converts each stored record in the order the database returns them; the offline-local
     * variant below does the same over the offline-local query.
     */
    @Override
    public List<PlatformDevice> getDevices() {
        List<DBDevice> dbDevices = DeviceDatabase.getInstance(mContext).getDevices(getPlugin());
        List<PlatformDevice> devices = new ArrayList<>();
        for (DBDevice dbDevice : dbDevices) {
            devices.add(convertDevice(dbDevice));
        }
        return devices;
    }

    @Override
    public List<PlatformDevice> getOfflineLocalDevices() {
        List<DBDevice> dbDevices = DeviceDatabase.getInstance(mContext).getOfflineLocalDevices(getPlugin());
        List<PlatformDevice> devices = new ArrayList<>();
        for (DBDevice dbDevice : dbDevices) {
            devices.add(convertDevice(dbDevice));
        }
        return devices;
    }

    @Override
    public String getPlugin() {
        return "Mai16HisDashCam";
    }

    /**
     * Acts only while Wi-Fi is connected and the current SSID contains the fixed camera prefix;
     * contains also matches when Android returns the SSID wrapped in quotes. After disconnecting,
     * the SSID is passed to DashCamUtils for follow-up handling.
     */
    @Override
    public void disconnectDeviceIfneed() {
        if (ActivityTracker.isConnectedToWifi(mContext)) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            String currentSsid = wifiManager.getConnectionInfo().getSSID();
            if (!TextUtils.isEmpty(currentSsid) && currentSsid.contains("70mai_A800_4K_")) {
                ActivityTracker.disconnectWifi(mContext);
                DashCamUtils.handleDisconnectedSsid(mContext,currentSsid);
            }
        }
    }

    @Override
    public SnapshotObservable getDeviceSnapshotObservable(Context context, SnapshotListener snapshotListener, PlatformDevice device) {
        return new DeviceSnapshotObservable(context, snapshotListener, device);
    }

    /**
     * Inflates the snapshot layout with no parent and casts its root to DashCamSnapshotView, so
     * the layout's root view must be of that class.
     */
    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater) {
        return (DashCamSnapshotView) inflater.inflate(R.layout.dc_item_snapshot_view, null);
    }

    /**
     * Hands removal of this plugin's cached data to DashCamUtils, keyed by the plugin key.
     */
    @Override
    public void clearCache(Context context) {
        DashCamUtils.clearPluginData(context,getPlugin());
    }
}
