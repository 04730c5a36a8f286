/*
 * Implements the platform plugin contract for a family of air purifiers. It turns DBDevice records
 * read through DatabaseService into PlatformDevice objects and into cloud requests. Subclasses
 * supply the plugin key, names, icons and category, and must set mContext, which every database
 * call uses. Single-device operations wrap a request's ResponseListener and report (success,
 * message) to a BiConsumer. Batch walks over a device list issue one request at a time by
 * recursing from each success callback with index + 1. Any error stops the walk, except the code
 * handled in reportOfflineLocalDevice.
 */
package com.mibetro.airpurifier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.airpurifier.cloud.AddUpdateDeviceRequest;
import com.mibetro.airpurifier.cloud.BindAccountCarRequest;
import com.mibetro.airpurifier.cloud.DebindAccountCarRequest;
import com.mibetro.airpurifier.cloud.DeleteDeviceRequest;
import com.mibetro.airpurifier.cloud.ReportStatisticsRequest;
import com.mibetro.airpurifier.ota.CheckNewRomRequest;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.ui.activity.DeviceUpgradeActivity;
import com.mibetro.airpurifier.ui.activity.guide.StepOneActivity;
import com.mibetro.airpurifier.ui.fragment.DeviceDetailFragment;
import com.mibetro.airpurifier.ui.task.DeviceRefreshTask;
import com.mibetro.airpurifier.ui.view.AirpurifierSnapshotView;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.VersionUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public abstract class AirPurifier extends IPlatformPlugin {
    /**
     * Package-private. Set by the subclass constructor and passed to every DatabaseService and
     * request call.
     */
    Context mContext;

    @Override
    public void addDevice(Context context) {
        Bundle bundle = new Bundle();
        // The plugin key travels in the bundle under "plugin", so the setup screen receives the
        // family being added.
        bundle.putString("plugin", getPlugin());
        AppHelper.startActivity(context, StepOneActivity.class, bundle);
    }

    @Override
    public void checkDeviceOta(Consumer<Boolean> callback) {
        // Starts the sequential check at index 0 over every stored device of this plugin. An empty
        // list calls back true at once.
        checkDeviceOta(DatabaseService.getInstance(mContext).queryDevicesByType(getPlugin()), 0, callback);
    }

    public abstract int getCategoryIcon();
    public abstract String getCategoryName();
    public abstract int getAirPurifierCategory();

    @Override
    public void clearCache(Context context) {
        AirPurifierUtils.forgetDevice(context, getPlugin());
    }

    public PlatformDevice convertDevice(DBDevice dbDevice){
        // A missing record gives a null device, which getDevice returns for unknown ids.
        if(dbDevice == null){
            return  null;
        }
        PlatformDevice device = new PlatformDevice();
        device.setDeviceId(dbDevice.getDeviceId());
        if(!TextUtils.isEmpty(dbDevice.getNickName())) {
            device.setName(dbDevice.getNickName());
        }else{
            String deviceId = dbDevice.getDeviceId();
            // Without a nickname, the name is the plugin name, "-", the characters at length-5 and
            // length-4, and the last two characters, skipping length-3. For id "0123456789",
            // substring(5,7) gives "56" and substring(8) gives "89", so the name is "<plugin
            // name>-5689". Ids shorter than five characters make substring throw.
            device.setName(getPluginName() + "-"
                    + deviceId.substring(deviceId.length() - 5, deviceId.length() - 3)
                    + deviceId.substring(deviceId.length() - 2));
        }
        device.setAccountCarId(dbDevice.getAccountCarId());
        device.setPlugin(getPlugin());

        device.setBindTime(dbDevice.getBindTime());
        device.setBindAblity(dbDevice.getBindAblity());
        device.setBindAblityName(dbDevice.getBindAblityName());
        device.setBindType(dbDevice.getBindType());

        return device;
    }

    @Override
    public void debindDeviceAccountCar(long accountCarId, PlatformDevice device, final BiConsumer<Boolean, String> callback) {
        final DBDevice dbDevice = DatabaseService.getInstance(mContext).loadDevice(device.getDeviceId());
        // Success is reported as true whatever Boolean the response carries.
        DebindAccountCarRequest request = new DebindAccountCarRequest(mContext, new ResponseListener<Boolean>() {
            @Override
            public void onError(int error, String msg) {
                try {
                    callback.accept(false, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean response) {
                try {
                    callback.accept(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.debindFromAccountCar(dbDevice.getDeviceId(), accountCarId);
    }

    @Override
    public void deleteDevice(PlatformDevice platformDevice, final BiConsumer<Boolean, String> callback) {
        final DBDevice dbDevice = DatabaseService.getInstance(mContext).loadDevice(platformDevice.getDeviceId());
        // A device already missing from the database counts as deleted: the callback gets true
        // without a cloud call.
        if(dbDevice == null){
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // 如果是本地数据就直接删除就可以了。
        if (dbDevice.getLocalData() != null && dbDevice.getLocalData()) {
            DatabaseService.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        DeleteDeviceRequest request = new DeleteDeviceRequest(mContext, new ResponseListener<Boolean>() {
            @Override
            public void onError(int error, String msg) {
                try {
                    callback.accept(false, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean response) {

                // Boolean.TRUE.equals treats a null response as failure. The local record is
                // removed only when the cloud confirms, and a failure reports the delete_fail
                // string.
                boolean deleted = Boolean.TRUE.equals(response);
                if (deleted) {
                    DatabaseService.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
                }
                try {
                    callback.accept(deleted, deleted ? null : mContext.getString(R.string.delete_fail));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        request.deleteDevice(dbDevice);
    }

    @Override
    public void deleteDevices() {
        // Removes every stored record of this plugin locally, with no cloud call.
        DatabaseService.getInstance(mContext).deleteDevicesByType(getPlugin());
    }

    @Override
    public boolean deviceBindVehicle(long accountCarId, PlatformDevice device, int bindType, final BiConsumer<Boolean, String> callback) {
        final DBDevice dbDevice = DatabaseService.getInstance(mContext).loadDevice(device.getDeviceId());
        BindAccountCarRequest request = new BindAccountCarRequest(mContext, new ResponseListener<Boolean>() {
            @Override
            public void onError(int error, String msg) {
                try {
                    callback.accept(false, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean response) {
                try {
                    callback.accept(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.bindToAccountCar(dbDevice.getDeviceId(), accountCarId, bindType);
        // Returns true once the request is issued; the outcome arrives later through callback.
        return true;
    }

    @Override
    public PlatformDevice getDevice(String deviceId) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).loadDevice(deviceId);
        return convertDevice(dbDevice);
    }

    @Override
    public Long getDeviceChannel(PlatformDevice device) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).loadDevice(device.getDeviceId());
        // Null when the device has no stored record. The same holds for the module and type
        // getters below.
        return dbDevice != null ? dbDevice.getChannel() : null;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        Fragment fragment = new DeviceDetailFragment();
        Bundle bundle = new Bundle();
        // The detail screen receives the device as a Parcelable under "device".
        bundle.putParcelable("device", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Integer getDeviceModule(PlatformDevice device) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).loadDevice(device.getDeviceId());
        return dbDevice != null ? dbDevice.getModule() : null;
    }

    @Override
    public String getDeviceNameById(Long channel, String deviceId) {
        // channel is unused. A stored nickname wins; otherwise the id-based name from
        // convertDevice is built even when no record exists. An empty or null id gives the bare
        // plugin name.
        if (!TextUtils.isEmpty(deviceId)) {
            DBDevice dbDevice = DatabaseService.getInstance(mContext).loadDevice(deviceId);
            if(dbDevice != null && !TextUtils.isEmpty(dbDevice.getNickName())){
                return dbDevice.getNickName();
            }
            return getPluginName() + "-" + deviceId.substring(deviceId.length() - 5,deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
        }
        return getPluginName();
    }

    @Override
    public ManagedObservable getDeviceSnapshotObservable(Context context, TaskScheduler taskScheduler, PlatformDevice device) {
        return new DeviceRefreshTask(context, taskScheduler, device);
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater layoutInflater) {
        // Inflated with a null root and cast, so the layout's root view must be an
        // AirpurifierSnapshotView or the cast throws.
        return (AirpurifierSnapshotView) layoutInflater.inflate(R.layout.ap_item_snapshot_view, null);
    }

    @Override
    public Integer getDeviceType(PlatformDevice device) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).loadDevice(device.getDeviceId());
        return dbDevice != null ? dbDevice.getType() : null;
    }

    @Override
    public String getDeviceVersion(PlatformDevice device) {
        DBDeviceInfo  deviceInfo = DatabaseService.getInstance(mContext).loadDeviceInfo(device.getDeviceId());
        return deviceInfo != null ? deviceInfo.getFWversion() : null;
    }

    @Override
    public List<PlatformDevice> getDevices() {
        List<DBDevice> dbDevices = DatabaseService.getInstance(mContext).queryDevicesByType(getPlugin());
        List<PlatformDevice> devices = new ArrayList<>();
        for(DBDevice dbDevice : dbDevices) {
            devices.add(convertDevice(dbDevice));
        }
        return devices;
    }

    @Override
    public List<PlatformDevice> getOfflineLocalDevices() {
        List<DBDevice> dbDevices = DatabaseService.getInstance(mContext).queryLocalDevicesByType(getPlugin());
        List<PlatformDevice> devices = new ArrayList<>();
        for(DBDevice dbDevice : dbDevices) {
            devices.add(convertDevice(dbDevice));
        }
        return devices;
    }

    @Override
    public DeviceProfile getPlatformPluginCategory() {
        // Each getter delegates to the subclass's abstract methods. initialize starts the
        // add-device flow, and configure does nothing.
        return new DeviceProfile() {
            @Override
            public int getIconRes() {
                return AirPurifier.this.getCategoryIcon();
            }

            @Override
            public String getDisplayName() {
                return AirPurifier.this.getCategoryName();
            }

            @Override
            public int getCategory() {
                return AirPurifier.this.getAirPurifierCategory();
            }

            @Override
            public void initialize(Context context) {
                AirPurifier.this.addDevice(context);
            }

            @Override
            public void configure(DeviceType deviceType) {
            }
        };
    }

    @Override
    public boolean hasDeviceOta(PlatformDevice monitor) {
        DBDeviceInfo deviceInfo = DatabaseService.getInstance(mContext).loadDeviceInfo(monitor.getDeviceId());

        // True only when device info is stored, OTA info is stored with its new-version flag set,
        // and VersionUtils.isNewerVersion(installed firmware, OTA version) returns true.
        if (deviceInfo != null) {
            DBDeviceOtaInfo deviceOtaInfo = DatabaseService.getInstance(mContext).loadOtaInfo(monitor.getDeviceId());
            if (deviceOtaInfo != null && deviceOtaInfo.getNewVersion()) {
                if (VersionUtils.isNewerVersion(deviceInfo.getFWversion(), deviceOtaInfo.getVersion())) {
                  return true;
                }
            }
        }

        return false;
    }

    @Override
    public void disconnectDeviceIfneed() {
    }

    @Override
    public boolean reportOfflineDeviceStatus(BiConsumer<Boolean, String> callback) {
        List<DBDevice> dbDevices = DatabaseService.getInstance(mContext).queryDevicesByType(getPlugin());
        // With no stored devices this returns false and never calls callback. True means the walk
        // has started and the callback comes later.
        if(dbDevices != null && dbDevices.size() > 0){
            reportOfflineDeviceStatus(0,dbDevices,callback);
            return true;
        }
        return false;
    }


    @Override
    public boolean reportOfflineLocalDevice(BiConsumer<Boolean, String> callback) {
        List<DBDevice> dbDevices = DatabaseService.getInstance(mContext).queryLocalDevicesByType(getPlugin());
        // Same contract as reportOfflineDeviceStatus, but over local-only records.
        if(dbDevices != null && dbDevices.size() > 0){
            reportOfflineLocalDevice(0, dbDevices, callback);
            return true;
        }
        return false;
    }

    @Override
    public void startH5Helper(Context context) {

    }

    @Override
    public void toDeviceUpgradeActivity(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceUpgradeActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    public PlatformDevice updateDevice(String content, PlatformDevice device) {
        // Parses with fastjson and hands the parsed record and the platform device to
        // saveDeviceInBindRange. The result is null whenever that returns null.
        DBDevice dbDevice = JSON.parseObject(content, DBDevice.class);
        DBDevice saveDbDevice = DatabaseService.getInstance(mContext).saveDeviceInBindRange(dbDevice, device, getPlugin());
        return convertDevice(saveDbDevice);
    }

    @Override
    public PlatformDevice updateDevice(String content) {
        DBDevice dbDevice = JSON.parseObject(content, DBDevice.class);
        // A null parse result returns null without touching the database.
        if(dbDevice != null) {
            DBDevice saveDbDevice = DatabaseService.getInstance(mContext).saveDevice(dbDevice);
            return convertDevice(saveDbDevice);
        }
        return null;
    }

    private void checkDeviceOta(List<DBDevice> devices, int index, final Consumer<Boolean> consumer) {
        // Reaching the end means every device was checked without error.
        if (index >= devices.size()) {
            try {
                consumer.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        DBDevice dbDevice = devices.get(index);

        DBDeviceInfo deviceInfo = DatabaseService.getInstance(mContext).loadDeviceInfo(dbDevice.getDeviceId());
        // Devices with no stored info or an empty firmware version are checked as version "0.0.1".
        String version = (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getFWversion())) ? "0.0.1" : deviceInfo.getFWversion();
        CheckNewRomRequest request = new CheckNewRomRequest(mContext, new ResponseListener<DBDeviceOtaInfo>() {
            @Override
            public void onError(int error, String msg) {
                try {
                    consumer.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(DBDeviceOtaInfo dbDeviceOtaInfo) {
                // The returned OTA info is not used here; the walk simply moves to the next
                // device.
                checkDeviceOta(devices, index + 1, consumer);
            }
        });
        request.checkNewRom(dbDevice.getChannel(), dbDevice.getType(), dbDevice.getModule(), dbDevice.getDeviceId(), version, "a");
    }

    private void reportOfflineDeviceStatus(final int index, final List<DBDevice> dbDevices, final BiConsumer<Boolean, String> callback){
        if (index >= dbDevices.size())  {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice dbDevice = dbDevices.get(index);
        DBDeviceInfo deviceInfo = DatabaseService.getInstance(mContext).loadDeviceInfo(dbDevice.getDeviceId());
        // Devices without stored info are skipped without sending a request.
        if (deviceInfo != null) {

            List<DBDeviceFilterElement> elements = DatabaseService.getInstance(mContext).queryFilterElements(deviceInfo.getDeviceId());

            // The report body is the device info serialized by fastjson, plus a "filterElements"
            // array when any filter elements are stored.
            JSONObject jsonObject = (JSONObject) JSON.toJSON(deviceInfo);
            if (elements != null && elements.size() > 0){
                jsonObject.put("filterElements", JSON.toJSON(elements));
            }

            ReportStatisticsRequest reportStatisticsRequest = new ReportStatisticsRequest(mContext, new ResponseListener<Boolean>() {
                @Override
                public void onError(int error, String msg) {
                    try {
                        callback.accept(false, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Boolean aBoolean) {
                    reportOfflineDeviceStatus(index + 1 , dbDevices, callback);
                }
            });
            reportStatisticsRequest.reportStatistics(dbDevice, jsonObject.toString());
        } else {
            reportOfflineDeviceStatus(index + 1 , dbDevices, callback);
        }
    }

    private void reportOfflineLocalDevice(final int index, final List<DBDevice> dbDevices, final BiConsumer<Boolean, String> callback){
        if (index >= dbDevices.size())  {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice dbDevice = dbDevices.get(index);
        // Each local record is sent to the cloud, and on success the returned record is saved over
        // the local one.
        AddUpdateDeviceRequest reportLocalDeviceRequest = new AddUpdateDeviceRequest(mContext, new ResponseListener<DBDevice>() {
            @Override
            public void onError(int error, String msg) {
                if (error == 502002) { // 离线的设备在云端已被删除，删除本地数据。
                    DatabaseService.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
                    reportOfflineLocalDevice(index + 1 , dbDevices, callback);
                } else {
                    try {
                        callback.accept(false, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(final DBDevice device) {
                DatabaseService.getInstance(mContext).saveDevice(device);
                reportOfflineLocalDevice(index + 1 , dbDevices, callback);
            }
        });
        reportLocalDeviceRequest.addOrUpdateDevice(dbDevice);
    }
}
