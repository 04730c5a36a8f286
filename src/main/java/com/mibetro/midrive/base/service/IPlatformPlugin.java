/*
 * Abstract base for a device platform plugin. Subclasses supply identity (key, icons, name, order
 * index), device lookup and deletion, vehicle binding, OTA checks and snapshot views. Several
 * operations report results through RxJava BiConsumer or Consumer callbacks instead of return
 * values. The non-abstract methods are optional hooks whose defaults do nothing or return null,
 * false, true, an empty list or the plugin name. Two pieces of state live here, a default channel
 * and an overriding support list, and both are stored and returned as given.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.mibetro.midrive.base.map.model.RouteRecord;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONObject;

/**
 * 平台对应的插件
 */
public abstract class IPlatformPlugin {
    /**
     * Null until overWriteSupportList is called; the list reference is kept as passed, not copied
     * here.
     */
    private List<Pair<DeviceType, List<Long>>> mOverWriteSupportList;
    /**
     * Null until setDefaultChannel runs.
     */
    private Long mDefaultChannel;
    // 注册插件标识
    public abstract String getPlugin();

    public abstract @DrawableRes
    int getPluginIcon();
    public abstract @DrawableRes
    int getPluginSmallIcon();

    public abstract @DrawableRes
    int getPluginSimpleIcon();

    public abstract String getPluginName();

    public abstract Fragment getDeviceDetailFragment(PlatformDevice device);

    /**
     * By default a new empty list, never null, so callers can iterate it without a check.
     */
    public List<PlatformDevice> getOfflineLocalDevices() {
        return new ArrayList<>();
    }

    public abstract List<PlatformDevice> getDevices();

    public abstract PlatformDevice getDevice(String did);

    public abstract void deleteDevices();

    public abstract void deleteDevice(PlatformDevice device, io.reactivex.functions.BiConsumer<Boolean, String> callback);

    public abstract PlatformDevice updateDevice(String did);

    public abstract PlatformDevice updateDevice(String did, PlatformDevice deviceProfile);

    public abstract String getDeviceVersion(PlatformDevice deviceId);

    public abstract boolean hasDeviceOta(PlatformDevice deviceId);

    public abstract void checkDeviceOta(io.reactivex.functions.Consumer<Boolean> checkResult);

    public abstract void clearCache(Context context);

    public abstract boolean deviceBindVehicle(
            long deviceId, PlatformDevice vehicle, int bindType, io.reactivex.functions.BiConsumer<Boolean, String> callback);

    public abstract void debindDeviceAccountCar(long deviceId, PlatformDevice vehicle,
                                                io.reactivex.functions.BiConsumer<Boolean, String> callback);

    public abstract DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater);

    /**
     * By default both arguments are ignored and the plugin's display name is returned.
     */
    public String getDeviceNameById(Long deviceId, String defaultName) {
        return getPluginName();
    }

    public abstract void addDevice(Context context);

    public abstract int getOrderIndex();

    public abstract List<DeviceType> supportList();

    public void disconnectDeviceIfneed() {
    }

    public abstract Integer getDeviceType(PlatformDevice device);

    public abstract Integer getDeviceModule(PlatformDevice device);

    public String getWifiSSIDPrefix() {
        return null;
    }

    /**
     * Default sub-version is the literal "a" for every device.
     */
    public String getDeviceSubVersion(PlatformDevice device){
        return "a";
    }

    public DeviceProfile getPlatformPluginCategory() {
        return null;
    }

    /**
     * Null by default, meaning the plugin supplies no mapping from a scan result to a BleDevice.
     */
    public io.reactivex.functions.Function<ScanResult, BleDevice> bleScanResultRecognizer() {
        return null;
    }

    public void bindBleDevice(Context context, BleDevice bleDevice) {
    }

    public NotifyMsgHandler convertNotifyMessage(Context context, NotifyMsg msg) {
        return null;
    }

    /**
     * Override this method to parse ConfigJson
     *
     * @param json
     */
    public void parseConfigJson(JSONObject json) {
    }

    public String getConfigKey() {
        return null;
    }

    public boolean supportDeleteDevice() {
        return true;
    }

    /**
     * Both report hooks return false by default, which leaves the callback uncalled in this class.
     */
    public boolean reportOfflineLocalDevice(io.reactivex.functions.BiConsumer<Boolean, String> callback) {
        return false;
    }

    public boolean reportOfflineDeviceStatus(io.reactivex.functions.BiConsumer<Boolean, String> callback) {
        return false;
    }

    public abstract ManagedObservable getDeviceSnapshotObservable(Context context, final TaskScheduler taskScheduler, final PlatformDevice device);

    public void toDeviceUpgradeActivity(Context context, String fwLabel){}

    public abstract void startH5Helper(Context context);

    public void netDiagnosis(String ota){}

    /**
     * These handlers return false by default, without invoking the callback.
     */
    public boolean handleQRCode(Context context, String token, io.reactivex.functions.Action callback) {
        return false;
    }

    public boolean handlerWXResp(BaseProjectActivity activity, String token, int action, String detail) {
        return false;
    }

    public abstract Long getDeviceChannel(PlatformDevice device);

    public Long getDefaultChannel() {
        return mDefaultChannel;
    }

    /**
     * Reads supportList().get(0), so supportList must be non-empty here or an
     * IndexOutOfBoundsException is thrown before the channel is stored. The default
     * setDeviceChannel does nothing, so by default only mDefaultChannel changes.
     */
    public void setDefaultChannel(Long defaultChannel) {
        setDeviceChannel(supportList().get(0),defaultChannel);
        mDefaultChannel = defaultChannel;
    }
    @Deprecated
    public void setDeviceChannel(DeviceType type, Long channelId) {
    }

    public List<Pair<DeviceType, List<Long>>> getOverWriteSupportList() {
        return mOverWriteSupportList;
    }

    public void overWriteSupportList(List<Pair<DeviceType, List<Long>>> overWriteSupportList) {
        mOverWriteSupportList = overWriteSupportList;
    }

    public void startTripDetailsActivity(Context context, RouteRecord routeRecord) {

    }
}
