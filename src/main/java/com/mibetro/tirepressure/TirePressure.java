/*
 * Implements the platform plugin operations shared by the tire-pressure variants, backed by the
 * local DatabaseService and by server request objects. Subclasses set mContext and supply
 * getPlugin, which keys every per-plugin query, plus the name, icons and supported types. Stored
 * DBDevice records are turned into PlatformDevice objects through convertDevice, which also builds
 * a fallback display name. Batch work (the OTA check, status reports and local-device uploads)
 * walks a device list by recursion from each request's callback. Only one request is in flight at
 * a time, and each walk ends with a single callback: true at the end of the list, or false at the
 * first error.
 */
package com.mibetro.tirepressure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.VersionUtils;
import com.mibetro.tirepressure.api.AddUpdateDeviceRequest;
import com.mibetro.tirepressure.api.BindAccountCarRequest;
import com.mibetro.tirepressure.api.DeleteDeviceRequest;
import com.mibetro.tirepressure.api.ReportStatisticsRequest;
import com.mibetro.tirepressure.api.UnbindAccountCarRequest;
import com.mibetro.tirepressure.ota.OtaInfoRequest;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.ui.activity.DeviceUpgradeActivity;
import com.mibetro.tirepressure.ui.activity.guide.StepOneActivity;
import com.mibetro.tirepressure.ui.devicedetail.DeviceDetailFragment;
import com.mibetro.tirepressure.ui.refresh.DeviceRefreshTask;
import com.mibetro.tirepressure.ui.view.TriePressureSnapshotView;
import com.mibetro.tirepressure.plugin.TirePressureUtils;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public abstract class TirePressure extends IPlatformPlugin {

    /**
     * Set by each subclass constructor to the application context; every database lookup and
     * request object here uses it, so it must be set before any method runs.
     */
    Context mContext;

    /**
     * Opens the first setup step with this plugin's key in the bundle; unlike the category entry
     * point, it passes no category.
     */
    @Override
    public void addDevice(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("plugin", getPlugin());
        AppHelper.startActivity(context, StepOneActivity.class, bundle);
    }

    @Override
    public void startH5Helper(Context context) {
    }

    @Override
    public void checkDeviceOta(Consumer<Boolean> consumer) {
        // Checks every stored device of this plugin in turn through the private recursive
        // overload, starting at index 0.
        checkDeviceOta(DatabaseService.getInstance(mContext).queryDevices(this.getPlugin()), 0, consumer);
    }

    @Override
    public void clearCache(Context context) {
        // Drops cached data for this plugin's key through the utility class, using the caller's
        // context rather than mContext.
        TirePressureUtils.removeDevice(context, getPlugin());
    }

    /**
     * Returns null for a null record, so getDevice yields null for an id that is not stored.
     * Without a nickname, the name is the plugin name plus four characters near the end of the id.
     * For id ABCDEFGH (length 8), substring(3,5) gives DE and substring(6) gives GH, so the name
     * ends in -DEGH and the third-to-last character is skipped. Ids shorter than five characters
     * make substring throw.
     */
    public PlatformDevice convertDevice(DBDevice device) {
        if (device == null) {
            return null;
        }
        PlatformDevice platformDevice = new PlatformDevice();
        platformDevice.setDeviceId(device.getDeviceId());
        if (!TextUtils.isEmpty(device.getNickName())) {
            platformDevice.setName(device.getNickName());
        } else {
            String deviceId = device.getDeviceId();
            deviceId = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3)
                    + deviceId.substring(deviceId.length() - 2);
            platformDevice.setName(getPluginName() + "-" + deviceId);
        }
        platformDevice.setAccountCarId(device.getAccountCarId());
        platformDevice.setPlugin(getPlugin());
        platformDevice.setBindTime(device.getBindTime());
        platformDevice.setBindAblity(device.getBindAblity());
        platformDevice.setBindAblityName(device.getBindAblityName());
        platformDevice.setBindType(device.getBindType());
        return platformDevice;
    }

    @Override
    public void debindDeviceAccountCar(long accountCarId, PlatformDevice device, BiConsumer<Boolean, String> pairResultCallback) {
        final BiConsumer<Boolean, String> callback = pairResultCallback;
        // The stored record's id is sent as the serial, so the device must already be in the local
        // database for this lookup to succeed.
        String sn = DatabaseService.getInstance(mContext).loadDevice(device.getDeviceId()).getDeviceId();
        // The callback gets true with no message for any response body, or false with the server
        // message on error; exceptions thrown by the callback are only printed.
        UnbindAccountCarRequest request = new UnbindAccountCarRequest(mContext, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                try {
                    callback.accept(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    callback.accept(false, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.unbindAccountCar(sn, accountCarId);
    }

    @Override
    public void deleteDevice(PlatformDevice platformDevice, final BiConsumer<Boolean, String> pairResultCallback) {
        // A device that is not stored locally counts as already deleted and succeeds without a
        // server call.
        final DBDevice dbDevice = DatabaseService.getInstance(mContext).loadDevice(platformDevice.getDeviceId());
        if (dbDevice == null) {
            try {
                pairResultCallback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Records whose local-data flag is true are removed from the database alone, with no
        // server request; a null flag is treated as false and goes to the server path.
        if (dbDevice.getLocalData() != null && dbDevice.getLocalData()) {
            DatabaseService.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
            try {
                pairResultCallback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        DeleteDeviceRequest request = new DeleteDeviceRequest(mContext, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                // A null or false body counts as failure: the local record is kept and the caller
                // gets the delete_fail string as the message. Only a true body removes the local
                // row.
                boolean deleted = Boolean.TRUE.equals(aBoolean);
                if (deleted) {
                    DatabaseService.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
                }
                try {
                    pairResultCallback.accept(deleted, deleted ? null : mContext.getString(R.string.delete_fail));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    pairResultCallback.accept(false, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.deleteDevice(dbDevice);
    }

    @Override
    public void deleteDevices() {
        // Removes every stored record of this plugin from the database only; no server request is
        // made.
        DatabaseService.getInstance(mContext).deleteDevicesByType(getPlugin());
    }

    @Override
    public boolean deviceBindVehicle(long accountCarId, PlatformDevice device, int status, final BiConsumer<Boolean, String> callback) {
        // As with unbinding, the device must already be stored locally, because its stored id is
        // sent as the serial.
        String sn = DatabaseService.getInstance(mContext).loadDevice(device.getDeviceId()).getDeviceId();
        BindAccountCarRequest request = new BindAccountCarRequest(mContext, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                try {
                    callback.accept(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    callback.accept(false, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.bindAccountCar(sn, accountCarId, status);
        // Returns true as soon as the request is sent; the outcome arrives only through the
        // callback, which gets true for any response body.
        return true;
    }

    /**
     * Category icon and name feed the profile built by getPlatformPluginCategory, so overriding
     * them changes that profile too.
     */
    public int getCategoryIcon() {
        return R.mipmap.tp_mai_simple_device_icon;
    }

    public String getCategoryName() {
        return mContext.getString(R.string.tp_mai_catagory_name);
    }

    @Override
    public PlatformDevice getDevice(String deviceId) {
        return convertDevice(DatabaseService.getInstance(mContext).loadDevice(deviceId));
    }

    /**
     * The channel, module and type getters each reload the record by device id and return null
     * when the id is not stored.
     */
    @Override
    public Long getDeviceChannel(PlatformDevice device) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).loadDevice(device.getDeviceId());
        return dbDevice != null ? dbDevice.getChannel() : null;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        Bundle bundle = new Bundle();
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
    public String getDeviceNameById(Long accountCarId, String deviceId) {
        // A null or empty id yields just the plugin name. Otherwise a stored nickname wins, and
        // failing that the same suffix rule as convertDevice applies, even when no record exists.
        // For example, id 12345678 gives name-4578.
        if (!TextUtils.isEmpty(deviceId)) {
            DBDevice dbDevice = DatabaseService.getInstance(mContext).loadDevice(deviceId);
            if (dbDevice != null && !TextUtils.isEmpty(dbDevice.getNickName())) {
                return dbDevice.getNickName();
            } else {
                deviceId = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3)
                        + deviceId.substring(deviceId.length() - 2);
                return getPluginName() + "-" + deviceId;
            }
        } else {
            return getPluginName();
        }
    }

    @Override
    public ManagedObservable getDeviceSnapshotObservable(Context context, TaskScheduler scheduler, PlatformDevice device) {
        // Each call builds a fresh refresh task for this device on the given scheduler.
        return new DeviceRefreshTask(context, scheduler, device);
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater) {
        // Inflated without a parent; the layout's root must be a TriePressureSnapshotView, or the
        // cast throws.
        return (TriePressureSnapshotView) inflater.inflate(R.layout.tp_item_snapshot_view, null);
    }

    @Override
    public Integer getDeviceType(PlatformDevice device) {
        DBDevice dbDevice = DatabaseService.getInstance(mContext).loadDevice(device.getDeviceId());
        return dbDevice != null ? dbDevice.getType() : null;
    }

    @Override
    public String getDeviceVersion(PlatformDevice device) {
        // Reports the stored firmware version, or null when no device info record exists for the
        // id.
        DBDeviceInfo deviceInfo = DatabaseService.getInstance(mContext).loadDeviceInfo(device.getDeviceId());
        return deviceInfo != null ? deviceInfo.getFWversion() : null;
    }

    @Override
    public List<PlatformDevice> getDevices() {
        // Maps every stored record of this plugin in query order; getOfflineLocalDevices does the
        // same over queryLocalDevices.
        List<DBDevice> dbDevices = DatabaseService.getInstance(mContext).queryDevices(this.getPlugin());
        List<PlatformDevice> devices = new ArrayList<>();
        for (DBDevice device : dbDevices) {
            devices.add(convertDevice(device));
        }
        return devices;
    }

    @Override
    public List<PlatformDevice> getOfflineLocalDevices() {
        List<DBDevice> dbDevices = DatabaseService.getInstance(mContext).queryLocalDevices(this.getPlugin());
        List<PlatformDevice> devices = new ArrayList<>();
        for (DBDevice device : dbDevices) {
            devices.add(convertDevice(device));
        }
        return devices;
    }

    @Override
    public DeviceProfile getPlatformPluginCategory() {
        // Builds a new anonymous profile on each call, reporting category 0 and reading its icon
        // and name from this plugin at call time.
        return new DeviceProfile() {
            @Override
            public int getCategory() {
                return 0;
            }

            @Override
            public int getIconRes() {
                return TirePressure.this.getCategoryIcon();
            }

            @Override
            public String getDisplayName() {
                return TirePressure.this.getCategoryName();
            }

            @Override
            public void initialize(Context context) {
                // Starts the same first setup step as addDevice, but also passes category 0.
                Bundle bundle = new Bundle();
                bundle.putString("plugin", TirePressure.this.getPlugin());
                bundle.putInt("category", 0);
                AppHelper.startActivity(context, StepOneActivity.class, bundle);
            }

            @Override
            public void configure(DeviceType deviceType) {

            }
        };
    }

    @Override
    public boolean hasDeviceOta(PlatformDevice device) {
        // True only when device info and OTA info both exist, the OTA record flags a new version,
        // and VersionUtils judges the OTA version newer than the current firmware; any missing
        // record gives false.
        DBDeviceInfo deviceInfo = DatabaseService.getInstance(mContext).loadDeviceInfo(device.getDeviceId());
        if (deviceInfo != null) {
            DBDeviceOtaInfo deviceOtaInfo = DatabaseService.getInstance(mContext).loadDeviceOtaInfo(device.getDeviceId());
            return deviceOtaInfo != null && deviceOtaInfo.getNewVersion() && VersionUtils.isNewerVersion(deviceInfo.getFWversion(), deviceOtaInfo.getVersion());
        }
        return false;
    }

    @Override
    public void disconnectDeviceIfneed() {
    }

    @Override
    public boolean reportOfflineDeviceStatus(final BiConsumer<Boolean, String> pairResultCallback) {
        // Returns false without calling the callback when the plugin has no stored devices, so
        // callers must treat false as nothing to report; otherwise the callback fires once when
        // the walk ends.
        final List<DBDevice> dbDevices = DatabaseService.getInstance(mContext).queryDevices(this.getPlugin());
        if (dbDevices != null && dbDevices.size() > 0) {
            reportOfflineDeviceStatus(0, dbDevices, pairResultCallback);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean reportOfflineLocalDevice(final BiConsumer<Boolean, String> callback) {
        // Same contract over the local devices: false means the callback will never be called, and
        // true means one callback follows the upload walk.
        final List<DBDevice> dbDevices = DatabaseService.getInstance(mContext).queryLocalDevices(this.getPlugin());
        if (dbDevices != null && dbDevices.size() > 0) {
            reportOfflineLocalDevice(0, dbDevices, callback);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void toDeviceUpgradeActivity(Context context, String sn) {
        // The serial is passed under the deviceId extra; the caller's context is used to start the
        // screen.
        Intent intent = new Intent(context, DeviceUpgradeActivity.class);
        intent.putExtra("deviceId", sn);
        context.startActivity(intent);
    }

    @Override
    public PlatformDevice updateDevice(String deviceJson, PlatformDevice platformDevice) {
        // Parses the JSON into a record and hands it, with the platform device and plugin key, to
        // replaceDeviceInRange; whatever comes back is converted, and a null result gives null.
        DBDevice device = JSON.parseObject(deviceJson, DBDevice.class);
        return convertDevice(DatabaseService.getInstance(mContext).replaceDeviceInRange(device, platformDevice, this.getPlugin()));
    }

    @Override
    public PlatformDevice updateDevice(String dataJson) {
        DBDevice device = JSON.parseObject(dataJson, DBDevice.class);
        // A null parse result returns null with no database write.
        if (device != null) {
            return convertDevice(DatabaseService.getInstance(mContext).insertOrReplaceDevice(device));
        } else {
            return null;
        }
    }

    /**
     * Handles one device per request: the next check starts only from the previous response, so
     * requests never overlap. Reaching the end reports true, and an empty list reports true at
     * once. The first error reports false and stops, leaving later devices unchecked.
     */
    private void checkDeviceOta(final List<DBDevice> devices, final int index, final Consumer<Boolean> callback) {
        if (index >= devices.size()) {
            try {
                callback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        DBDeviceInfo deviceInfo = DatabaseService.getInstance(mContext).loadDeviceInfo(device.getDeviceId());
        // Devices with no info record or an empty firmware version are checked as version 0.0.1.
        String version = deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())
                ? deviceInfo.getFWversion() : "0.0.1";
        OtaInfoRequest request = new OtaInfoRequest(mContext, new ResponseListener<DBDeviceOtaInfo>() {
            @Override
            public void onResponse(DBDeviceOtaInfo otaInfo) {
                // The returned OTA info is not read here; its arrival only advances the walk to
                // the next index.
                checkDeviceOta(devices, index + 1, callback);
            }

            @Override
            public void onError(int code, String message) {
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.checkNewRom(device.getChannel(), device.getType(),
                device.getModule(), device.getDeviceId(), version, "a");
    }

    /**
     * Uses the same one-at-a-time walk as the OTA check: each device's stored info record is sent
     * as JSON to the statistics request. A device with no info record is skipped without a
     * request.
     */
    private void reportOfflineDeviceStatus(final int index, final List<DBDevice> devices,
                                           final BiConsumer<Boolean, String> pairResultCallback) {
        if (index >= devices.size()) {
            try {
                pairResultCallback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        DBDeviceInfo record = DatabaseService.getInstance(mContext).loadDeviceInfo(device.getDeviceId());
        if (record != null) {
            ReportStatisticsRequest request = new ReportStatisticsRequest(mContext, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean aBoolean) {
                    reportOfflineDeviceStatus(index + 1, devices, pairResultCallback);
                }

                // The first failed report ends the walk with false and the server message; devices
                // later in the list are not reported.
                @Override
                public void onError(int code, String message) {
                    try {
                        pairResultCallback.accept(false, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            request.reportStatistics(device, JSON.toJSONString(record));
        } else {
            reportOfflineDeviceStatus(index + 1, devices, pairResultCallback);
        }
    }

    /**
     * Pushes each local device to the server in turn, waiting for each reply before sending the
     * next. An empty list reports true at once.
     */
    private void reportOfflineLocalDevice(final int index, final List<DBDevice> devices,
                                          final BiConsumer<Boolean, String> callback) {
        if (index >= devices.size()) {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDevice localDevice = devices.get(index);
        ResponseListener<DBDevice> commonResponseListener = new ResponseListener<DBDevice>() {
            @Override
            public void onResponse(DBDevice device) {
                // The device the server returns is written with insertOrReplaceDevice before the
                // next index is sent.
                DatabaseService.getInstance(mContext).insertOrReplaceDevice(device);
                reportOfflineLocalDevice(index + 1, devices, callback);
            }

            @Override
            public void onError(int code, String message) {
                // on this error code the local record is dropped and the next device is reported
                if (code == 502002) {
                    DatabaseService.getInstance(mContext).deleteDevice(localDevice.getDeviceId());
                    reportOfflineLocalDevice(index + 1, devices, callback);
                } else {
                    // Any other error code ends the walk with false and the server message;
                    // devices already written back stay updated.
                    try {
                        callback.accept(false, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        AddUpdateDeviceRequest request = new AddUpdateDeviceRequest(mContext, commonResponseListener);
        request.addUpdateDevice(localDevice);
    }

}
