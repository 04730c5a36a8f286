/*
 * Shared base for dash-cam plugins. Subclasses supply identity, supported device types and feature
 * flags, while this class handles listing, binding, deleting, OTA checks and reporting on top of
 * the local database in DeviceDbService. Most device queries are scoped by supportList(), so each
 * subclass sees only rows of its own (type, module) pairs. Server work is done by request objects
 * that call back through ResponseListener. Work over several devices handles one device at a time,
 * starting the next request from the previous one's success callback. Results reach callers
 * through Consumer or BiConsumer callbacks, and exceptions those callbacks throw are caught and
 * printed.
 */
package com.mibetro.dashcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.offlinedevice.AddUpdateDevice2;
import com.mibetro.dashcam.offlinedevice.BindAccountCar;
import com.mibetro.dashcam.offlinedevice.DebindAccountCar;
import com.mibetro.dashcam.offlinedevice.DeleteDevice;
import com.mibetro.dashcam.offlinedevice.ReportDeviceStatistics;
import com.mibetro.dashcam.ota.OtaVersionChecker;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.NotifyMessageParser;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.config.ConfigModel;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.activity.bind.BleStepOneActivity;
import com.mibetro.dashcam.ui.activity.bind.StepOneActivity;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.dashcam.ui.download.DeviceInfoSyncTask;
import com.mibetro.dashcam.ui.download.QrBindHandler;
import com.mibetro.dashcam.ui.fragment.DeviceDetailFragment;
import com.mibetro.dashcam.ui.view.DashCamSnapshotView;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.recognize.BeaconRecognizer;

import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONObject;

/**
 * Construction registers the instance with DashCamManager, so every subclass becomes findable
 * there; reportOfflineLocalDevice depends on this through findDashCamByType.
 */
public abstract class DashCam extends IPlatformPlugin {
    /**
     * Holds the application context rather than the caller's, so a long-lived plugin does not keep
     * an Activity alive; package-private so subclasses in this package can use it for resource and
     * name lookups.
     */
    Context mContext;
    /**
     * Stays null until parseConfigJson parses a non-empty entry; a later missing or empty entry
     * keeps the previous value.
     */
    private ConfigModel mConfigModel;

    public DashCam(Context context) {
        mContext = context.getApplicationContext();
        // Registration happens inside the constructor, so a subclass instance is known to
        // DashCamManager as soon as it exists.
        DashCamManager.getInstance(context).register(this);
    }

    /**
     * Picks the binding flow by supportBLE(). Both flows receive this plugin so they know which
     * device family is being added.
     */
    @Override
    public void addDevice(Context context) {
        if (supportBLE()) {
            BleStepOneActivity.start(context, this);
        } else {
            StepOneActivity.startGuide(context, this);
        }
    }

    /**
     * Passes the scanned device's identity to BleBindActivity as extras. The channel is widened to
     * long, so the receiver must read that extra as a long.
     */
    @Override
    public void bindBleDevice(Context context, BleDevice bleDevice) {
        Intent intent = new Intent(context, BleBindActivity.class);
        intent.putExtra("plugin", getPlugin());
        intent.putExtra("ble_device_type", bleDevice.deviceType);
        intent.putExtra("ble_device_model", bleDevice.deviceModel);
        intent.putExtra("ble_device_channel", (long) bleDevice.deviceChannel);
        intent.putExtra("ble_device_mac", bleDevice.getAddress());
        // A context that is not an Activity has no task to launch into, so NEW_TASK is required in
        // that case.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Narrows the base beacon recognizer to devices not yet stored. A match whose Bluetooth MAC
     * already has a database row is dropped, so bound devices are not offered for binding again.
     */
    static class UnboundDeviceRecognizer extends BeaconRecognizer {
        public UnboundDeviceRecognizer(@NonNull List<Pair<Integer, Integer>> list) {
            super(list);
        }

        @Override
        public BleDevice recognize(ScanResult scanResult) {
            BleDevice bleDevice = super.recognize(scanResult);
            // Uses the app context from BaseApplication because a static nested class cannot reach
            // the plugin's mContext.
            if (bleDevice != null && DeviceDbService.getInstance(BaseApplication.getAppContext())
                    .findDeviceByBtMac(bleDevice.getAddress()) == null) {
                return bleDevice;
            }
            return null;
        }
    }

    /**
     * Returns null for plugins without BLE, so callers must handle a missing recognizer. For BLE
     * plugins, each apply call rebuilds the pair list from supportList() and a new recognizer,
     * then keeps a result only if it is unbound and DashCamUtils accepts its channel for this
     * plugin.
     */
    @Override
    public Function<ScanResult, BleDevice> bleScanResultRecognizer() {
        if (supportBLE()) {
            return new Function<ScanResult, BleDevice>() {
                @Override
                public BleDevice apply(ScanResult scanResult) throws Exception {
                    List<DeviceType> list = supportList();
                    List<Pair<Integer, Integer>> deviceList = new ArrayList<>();
                    for (DeviceType deviceType : list) {
                        // Pairs are built in (type, module) order; for example MJDashCam's single
                        // entry becomes (6, 6001).
                        Pair<Integer, Integer> pair = new Pair<>(deviceType.getType(), deviceType.getModule());
                        deviceList.add(pair);
                    }

                    UnboundDeviceRecognizer deviceTypeRecognizer = new UnboundDeviceRecognizer(deviceList);
                    BleDevice bleDevice = deviceTypeRecognizer.recognize(scanResult);
                    if (bleDevice != null && DashCamUtils.isDeviceSupported(bleDevice.deviceChannel, DashCam.this)) {
                        return bleDevice;
                    }
                    return null;
                }
            };
        }
        return null;
    }

    /**
     * Checks every stored device of this plugin's types, one after another; with no devices the
     * consumer gets true at once.
     */
    @Override
    public void checkDeviceOta(Consumer<Boolean> consumer) {
        List<DBDevice> devices = DeviceDbService.getInstance(mContext).queryDevicesByTypes(supportList());
        checkDeviceOta(devices, 0, consumer);
    }

    /**
     * Handles the device at startIndex and recurses from the success callback, so only one request
     * is in flight at a time. The first error ends the walk with false; reaching past the end
     * gives true. Example with three devices: devices 0, 1 and 2 are checked in turn, and true is
     * delivered after the third response.
     */
    private void checkDeviceOta(List<DBDevice> devices, int startIndex, Consumer<Boolean> consumer) {
        if (startIndex >= devices.size()) {
            try {
                consumer.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        DBDevice device = devices.get(startIndex);

        DBDeviceInfo dbDeviceInfo = DeviceDbService.getInstance(mContext).findDeviceInfo(device.getDeviceId());
        // A device with no info row or an empty firmware version is checked as version 0.0.1.
        String version = dbDeviceInfo != null && !TextUtils.isEmpty(dbDeviceInfo.getFWversion())
                ? dbDeviceInfo.getFWversion() : "0.0.1";
        OtaVersionChecker otaVersionChecker = new OtaVersionChecker(mContext, new ResponseListener<DBDeviceOtaInfo>() {

            @Override
            public void onResponse(DBDeviceOtaInfo response) {
                checkDeviceOta(devices, startIndex + 1, consumer);
            }

            @Override
            public void onError(int statusCode, String message) {
                try {
                    consumer.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Only success or failure of this request drives the walk; the returned OTA info is not
        // read here.
        otaVersionChecker.checkNewRom(device.getChannel(), device.getType(), device.getModule(), device.getDeviceId(), version, "a");
    }


    @Override
    public void clearCache(Context context) {
        DashCamUtils.removeDevice(context, getPlugin());
    }

    /**
     * Key handed to DashCamManager.getCategory in getPlatformPluginCategory; both subclasses shown
     * return 0.
     */
    public abstract int getDashCamCategory();

    public abstract
    @DrawableRes
    int getPluginIllustration();


    /**
     * Chooses between the 4G and the plain snapshot layout in getDeviceSnapshotView.
     */
    public abstract boolean support4G();

    /**
     * Maps a stored row to the platform model. Null in gives null out, which getDevice relies on
     * for unknown ids. The plugin key comes from this plugin, not from the row, and the name comes
     * from DashCamUtils.getDeviceDisplayName.
     */
    public PlatformDevice convertDevice(DBDevice device) {
        if (device == null) {
            return null;
        }
        PlatformDevice platformDevice = new PlatformDevice();
        platformDevice.setDeviceId(device.getDeviceId());
        platformDevice.setName(DashCamUtils.getDeviceDisplayName(device));
        platformDevice.setAccountCarId(device.getAccountCarId());
        platformDevice.setPlugin(getPlugin());
        platformDevice.setBindTime(device.getBindTime());
        platformDevice.setBindAblity(device.getBindAblity());
        platformDevice.setBindAblityName(device.getBindAblityName());
        platformDevice.setBindType(device.getBindType());
        return platformDevice;
    }

    /**
     * Builds a DeviceType from the message's module and type and checks it against supportList()
     * with contains, which compares using DeviceType.equals. Messages for other plugins' devices
     * get null.
     */
    @Override
    public NotifyMsgHandler convertNotifyMessage(Context context, NotifyMsg notifyMsg) {
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(notifyMsg.getDeviceModule());
        deviceType.setType(notifyMsg.getDeviceType());
        if (supportList().contains(deviceType)) {
            return NotifyMessageParser.parseNotifyMsg(notifyMsg, getPlugin());
        }
        return null;
    }

    /**
     * Unbinds a device from a car account on the server. A device with no local row fails at once
     * with a null message. Otherwise a response gives (true, null) and an error gives (false,
     * server message). The local row is not changed here.
     */
    @Override
    public void debindDeviceAccountCar(long accountCarId, PlatformDevice device, final BiConsumer<Boolean, String> callback) {
        DBDevice dbDevice = DeviceDbService.getInstance(mContext).loadDevice(device.getDeviceId());
        if (dbDevice == null) {
            try {
                callback.accept(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        String devicId = dbDevice.getDeviceId();
        ResponseListener<Boolean> listener = new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                try {
                    callback.accept(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                try {
                    callback.accept(false, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        DebindAccountCar debindAccountCar = new DebindAccountCar(mContext,
                listener);
        debindAccountCar.debindAccountCar(devicId, accountCarId);
    }

    /**
     * Has three outcomes. A missing row counts as already deleted and succeeds. A row flagged as
     * local data is removed from the database with no server call. Any other row goes through the
     * server delete first.
     */
    @Override
    public void deleteDevice(PlatformDevice device, final BiConsumer<Boolean, String> callback) {
        final DBDevice dbDevice = DeviceDbService.getInstance(mContext).loadDevice(device.getDeviceId());
        if (dbDevice == null) {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // getLocalData is a nullable Boolean; null is treated like false and takes the server
        // path.
        if (dbDevice.getLocalData() != null && dbDevice.getLocalData().booleanValue()) {
            DeviceDbService.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else {
            ResponseListener<Boolean> listener = new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    // The local row is removed only after the server confirms the delete. A failed
                    // request leaves it in place.
                    final boolean deleted = Boolean.TRUE.equals(response);
                    if (deleted) {
                        DeviceDbService.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
                    }
                    try {
                        // A false response still sends text, the delete_fail string resource, so
                        // callers get a message on both failure paths.
                        callback.accept(deleted, deleted ? null : mContext.getString(R.string.delete_fail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int statusCode, String message) {
                    try {
                        callback.accept(false, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            DeleteDevice deleteBindAccountCar = new DeleteDevice(mContext, listener);
            deleteBindAccountCar.deleteDevice(dbDevice);
        }


    }

    /**
     * Removes local rows for all of this plugin's types; no server request is made.
     */
    @Override
    public void deleteDevices() {
        DeviceDbService.getInstance(mContext).deleteDevicesByTypes(supportList());
    }

    /**
     * Returns false when the device has no stored row; otherwise true, and the actual outcome
     * reaches the callback once the bind request finishes.
     */
    @Override
    public boolean deviceBindVehicle(long deviceAccountCarId, PlatformDevice device, int ablity,
                                     final BiConsumer<Boolean, String> callback) {
        DBDevice dbDevice = DeviceDbService.getInstance(mContext).loadDevice(device.getDeviceId());
        if (dbDevice == null) {
            try {
                callback.accept(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        String devicId = dbDevice.getDeviceId();
        ResponseListener<Boolean> listener = new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                try {
                    callback.accept(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                try {
                    callback.accept(false, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        BindAccountCar bindAccountCar = new BindAccountCar(mContext,
                listener);
        // The account car id and ability are forwarded as given, and the stored row is not updated
        // on success.
        bindAccountCar.bindAccountCar(devicId, deviceAccountCarId, ablity);
        return true;
    }

    @Override
    public void disconnectDeviceIfneed() {
        // Leave the dash cam's Wi-Fi if the phone is still joined to it
        if (NetworkUtils.isWifiConnected(mContext)) {
            WifiInfo info = NetworkUtils.getConnectionInfo(mContext);
            String ssid = null;
            if (info != null) {
                ssid = info.getSSID();
            }
            // getSSID may return the name wrapped in quotes, and contains() matches either way. On
            // a match, the process network is unbound before DashCamUtils.runInBackground gets the
            // SSID.
            if (!TextUtils.isEmpty(ssid) && ssid.contains("midr-cardvr-v1")) {
                NetworkUtils.unbindProcessNetwork(mContext);
                DashCamUtils.runInBackground(mContext, ssid);
            }
        }
    }

    @Override
    public PlatformDevice getDevice(String deviceId) {
        // An unknown id yields null through convertDevice.
        DBDevice dbDevice = DeviceDbService.getInstance(mContext).loadDevice(deviceId);
        return convertDevice(dbDevice);
    }

    /**
     * Reads the stored row. The result is null when the device is not stored, so callers must
     * handle a null boxed value; getDeviceModule and getDeviceType behave the same way.
     */
    @Override
    public Long getDeviceChannel(PlatformDevice device) {
        DBDevice dbDevice = DeviceDbService.getInstance(mContext).loadDevice(device.getDeviceId());
        if (dbDevice != null) {
            return dbDevice.getChannel();
        }
        return null;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        Fragment fragment = new DeviceDetailFragment();
        Bundle bundle = new Bundle();
        // The receiving fragment must read the device under the same "device" key.
        bundle.putParcelable("device", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Integer getDeviceModule(PlatformDevice device) {
        DBDevice dbDevice = DeviceDbService.getInstance(mContext).loadDevice(device.
                getDeviceId());
        if (dbDevice != null) {
            return dbDevice.getModule();
        }
        return null;
    }

    @Override
    public String getDeviceNameById(Long channel, String deviceId) {
        // Falls back to the plugin's own display name when the id is empty or has no stored row.
        if (!TextUtils.isEmpty(deviceId)) {
            DBDevice device = DeviceDbService.getInstance(mContext).loadDevice(deviceId);
            if (device != null) {
                return DashCamUtils.getDeviceDisplayName(device);
            }
        }
        return getPluginName();
    }

    @Override
    public com.mibetro.midrive.base.ui.controls.ManagedObservable getDeviceSnapshotObservable(Context context,
                                                                                             TaskScheduler taskScheduler, PlatformDevice device) {
        // The snapshot observable is a DeviceInfoSyncTask bound to this device and the caller's
        // scheduler.
        return new DeviceInfoSyncTask(context, taskScheduler, device);
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater) {
        // Inflated without a parent, so the caller attaches the returned view; the cast requires
        // both layouts to have a DashCamSnapshotView root.
        return support4G() ? (DashCamSnapshotView) inflater.inflate(R.layout.dc_item_4g_snapshot_view, null) :
                (DashCamSnapshotView) inflater.inflate(R.layout.dc_item_snapshot_view, null);
    }

    @Override
    public Integer getDeviceType(PlatformDevice device) {
        DBDevice dbDevice = DeviceDbService.getInstance(mContext).loadDevice(device.
                getDeviceId());
        if (dbDevice != null) {
            return dbDevice.getType();
        }
        return null;
    }

    @Override
    public String getDeviceVersion(PlatformDevice device) {
        DBDeviceInfo deviceInfo = DeviceDbService.getInstance(mContext).findDeviceInfo(device.getDeviceId());
        // Unlike the OTA and upgrade paths, no 0.0.1 fallback is applied; a missing info row gives
        // null.
        return deviceInfo != null ? deviceInfo.getFWversion() : null;
    }

    @Override
    public List<PlatformDevice> getDevices() {
        // Includes every stored row of this plugin's types; getOfflineLocalDevices below uses the
        // local-only query instead.
        List<DBDevice> dbDevices = DeviceDbService.getInstance(mContext).queryDevicesByTypes(supportList());
        List<PlatformDevice> devices = new ArrayList<>();
        for (DBDevice dbDevice : dbDevices) {
            devices.add(convertDevice(dbDevice));
        }
        return devices;
    }

    @Override
    public List<PlatformDevice> getOfflineLocalDevices() {
        List<DBDevice> dbDevices = DeviceDbService.getInstance(mContext).queryLocalDevicesByTypes(supportList());
        List<PlatformDevice> devices = new ArrayList<>();
        for (DBDevice dbDevice : dbDevices) {
            devices.add(convertDevice(dbDevice));
        }
        return devices;
    }

    @Override
    public DeviceProfile getPlatformPluginCategory() {
        // Resolved from the subclass's getDashCamCategory() value through DashCamManager.
        return DashCamManager.getInstance(BaseApplication.getAppContext()).
                getCategory(getDashCamCategory());
    }

    public abstract int getSnapShotDeviceIcon();

    @Override
    public String getWifiSSIDPrefix() {
        return DashCamUtils.getWifiPrefix(getPlugin());
    }

    public abstract boolean supportBLE();

    @Override
    public boolean handleQRCode(Context context, String scanResult, Action callback) {
        // A new handler is made per scan. Its return value is passed straight back and the
        // callback is handed through.
        QrBindHandler qrBindHandler = new QrBindHandler(context);
        return qrBindHandler.handleQrCode(this, scanResult, callback);
    }

    /**
     * True only when an info row exists, the OTA row marks a new version, and
     * VersionUtils.isNewerVersion, given the installed version first and the offered one second,
     * agrees.
     */
    @Override
    public boolean hasDeviceOta(PlatformDevice device) {
        DBDeviceInfo deviceInfo = DeviceDbService.getInstance(mContext).findDeviceInfo(device.getDeviceId());
        if (deviceInfo != null) {
            DBDeviceOtaInfo otaInfo = DeviceDbService.getInstance(mContext).loadDeviceOtaInfo(device.getDeviceId());
            if (otaInfo != null && otaInfo.getNewVersion()) {
                if (com.mibetro.midrive.base.util.VersionUtils.
                        isNewerVersion(deviceInfo.getFWversion(), otaInfo.getVersion())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Feature flags from here on default to false; subclasses override the ones their device
     * supports.
     */
    public boolean supportLiveVideoStatusbar() {
        return false;
    }

    public boolean rtspLowDelay() {
        return false;
    }

    public boolean externalGpsModule() {
        return false;
    }

    public boolean supportTimeLine() {
        return false;
    }

    public boolean supportOfflineWheelPath() {
        return false;
    }

    @Override
    public void netDiagnosis(String deviceId) {
        // Started from the application context, which is not an Activity, so NEW_TASK is added.
        Intent intent = new Intent(BaseApplication.getAppContext(), DiagnosisActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceId", deviceId);
        BaseApplication.getAppContext().startActivity(intent);
    }

    @Override
    public void startH5Helper(Context context) {
    }

    public boolean supportRsPanel() {
        return false;
    }

    public boolean supportFilterModeInDeviceAlbum() {
        return false;
    }

    /**
     * May be null until a config entry has been parsed.
     */
    public ConfigModel getConfigModel() {
        return mConfigModel;
    }

    @Override
    public void parseConfigJson(JSONObject object) {
        super.parseConfigJson(object);
        // Plugins with no config key keep only the base class's parsing.
        if (TextUtils.isEmpty(getConfigKey())) {
            return;
        }
        // optString yields an empty string for a missing key, so a missing entry and an empty one
        // both skip the fastjson parse.
        String content = object.optString(getConfigKey());
        ConfigModel configModel = null;
        if (!TextUtils.isEmpty(content)) {
            configModel = JSON.parseObject(content, ConfigModel.class);
        }
        if (configModel != null) {
            AppLog.logDebug(getPlugin(), String.format("parsePluginConfigJson  %s", configModel.toString()));
            mConfigModel = configModel;
        }
    }

    /**
     * Scans all stored rows of these types, not just local ones. Returns false without any
     * callback when there are none; otherwise returns true, and the result arrives later through
     * the callback.
     */
    @Override
    public boolean reportOfflineDeviceStatus(final BiConsumer<Boolean, String> callback) {
        List<DBDevice> deviceList = DeviceDbService.getInstance(mContext).queryDevicesByTypes(supportList());
        if (deviceList != null && deviceList.size() > 0) {
            reportOfflineDeviceStatus(0, deviceList, callback);
            return true;
        }
        return false;
    }

    /**
     * Sends each device's info row, serialized to JSON, one request at a time. Devices without an
     * info row are skipped without a request. The first error ends the walk with (false, message),
     * and the end of the list gives (true, null). Example: for rows A (no info) and B, A is
     * skipped, B is reported, then true is sent.
     */
    private void reportOfflineDeviceStatus(int indext, List<DBDevice> deviceList, final BiConsumer<Boolean, String> callback) {
        if (indext >= deviceList.size()) {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        DBDevice device = deviceList.get(indext);
        DBDeviceInfo deviceInfo = DeviceDbService.getInstance(mContext).findDeviceInfo(device.getDeviceId());
        if (deviceInfo != null) {
            ReportDeviceStatistics reportDeviceStatistics = new ReportDeviceStatistics(mContext,
                    new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            reportOfflineDeviceStatus(indext + 1, deviceList, callback);
                        }

                        @Override
                        public void onError(int statusCode, String message) {
                            try {
                                callback.accept(false, message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            reportDeviceStatistics.reportStatistics(device, JSON.toJSONString(deviceInfo));
        } else {
            reportOfflineDeviceStatus(indext + 1, deviceList, callback);
        }
    }

    @Override
    public boolean reportOfflineLocalDevice(BiConsumer<Boolean, String> callback) {
        // Uses only rows held locally. Returns false with no callback when there are none.
        List<DBDevice> deviceList = DeviceDbService.getInstance(mContext).queryLocalDevicesByTypes(supportList());
        if (deviceList != null && deviceList.size() > 0) {
            reportOfflineLocalDevice(0, deviceList, callback);
            return true;
        }
        return false;
    }

    /**
     * Resolves each device to its plugin through DashCamManager by type and module, and skips
     * devices of BLE plugins. Other devices go to AddUpdateDevice2, and the row the server returns
     * is saved over the local one. Error 502002 deletes the local row and continues; any other
     * error stops with (false, message).
     */
    private void reportOfflineLocalDevice(int index, List<DBDevice> deviceList, final BiConsumer<Boolean, String> callback) {
        if (index >= deviceList.size()) {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice device = deviceList.get(index);
        final DashCam dashCam = DashCamManager.getInstance(
                BaseApplication.getAppContext()).findDashCamByType(
                device.getType(), device.getModule());
        if (dashCam.supportBLE()) {
            reportOfflineLocalDevice(index + 1, deviceList, callback);
            return;
        }
        AddUpdateDevice2 addUpdateDevice = new AddUpdateDevice2(mContext,
                new ResponseListener<DBDevice>() {
                    @Override
                    public void onResponse(DBDevice response) {
                        DeviceDbService.getInstance(mContext).saveDevice(response);
                        reportOfflineLocalDevice(index + 1, deviceList, callback);
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        if (statusCode == 502002) {
                            DeviceDbService.getInstance(mContext).deleteDevice(device.getDeviceId());
                            reportOfflineLocalDevice(index + 1, deviceList, callback);
                        } else {
                            try {
                                callback.accept(false, message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        addUpdateDevice.addUpdateDevice(device);
    }

    @Override
    public void toDeviceUpgradeActivity(Context context, String deviceId) {
        DBDeviceInfo deviceInfo = DeviceDbService.getInstance(mContext).findDeviceInfo(deviceId);
        String version = deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())
                ? deviceInfo.getFWversion() : "0.0.1";
        // The context is cast to Activity, so callers must pass one. A missing or empty firmware
        // version falls back to 0.0.1, as in the OTA check.
        DeviceUpgradeActivity.start((Activity) context, deviceId, getPluginName(), version);
    }

    @Override
    public PlatformDevice updateDevice(String jsonString, PlatformDevice info) {
        DBDevice device = JSON.parseObject(jsonString, DBDevice.class);
        // The parsed row, the caller's device and supportList() go to replaceDevicesInBindRange;
        // whatever row it returns is converted, and null stays null.
        device = DeviceDbService.getInstance(mContext).replaceDevicesInBindRange(device, info, supportList());
        return convertDevice(device);
    }

    @Override
    public PlatformDevice updateDevice(String jsonString) {
        DBDevice device = JSON.parseObject(jsonString, DBDevice.class);
        // A null parse returns null without touching the database; otherwise the row returned by
        // saveDevice is what gets converted.
        if (device != null) {
            device = DeviceDbService.getInstance(mContext).saveDevice(device);
            return convertDevice(device);
        }
        return null;
    }
}
