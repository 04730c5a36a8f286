/*
 * Serializes access to the scooter database by wrapping DbService calls in synchronized methods on
 * one process-wide instance, so callers that go through it never interleave these reads and
 * writes. Device records hang off a device ID, and their detail, security, last-trip and OTA rows
 * use the same ID. The SIM row is reached by the device's IMEI. Removing a device walks both keys
 * to delete its dependent rows, and replaceDeviceByBindTime uses that removal to prune older
 * devices of the same type before saving a new one.
 */
package com.mibetro.electricscooter.manager;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DBDeviceOtaInfo;
import com.mibetro.electricscooter.model.DBDeviceSecurityInfo;
import com.mibetro.electricscooter.model.DBDeviceSimInfo;
import com.mibetro.electricscooter.model.DBLastTrip;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;

import java.util.ArrayList;
import java.util.List;

public class DbManager {

    private static DbManager instance;

    private Context context;
    private DbService dbService;

    private DbManager(Context context) {
        // The singleton outlives any caller, so it keeps the application context rather than the
        // context it was handed.
        this.context = context.getApplicationContext();
        dbService = DbService.getInstance(this.context);
        init();
    }

    private void init() {
    }

    /**
     * Locked on the class so that two first calls build a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized DbManager getInstance(Context context) {
        if (null == instance) {
            instance = new DbManager(context);
        }
        return instance;
    }

    /**
     * Clears six tables; search POIs, general positions and collection positions are left
     * untouched by resetDatabase.
     */
    private void clearAllTables() {
        dbService.clearDevices();
        dbService.clearDeviceDetails();
        dbService.clearSecurityInfos();
        dbService.clearLastTrips();
        dbService.clearSimInfos();
        dbService.clearOtaInfos();
    }

    /**
     * A null or empty ID skips every delete, so a half-filled record cannot issue deletes with an
     * empty key.
     */
    private void removeDeviceData(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            dbService.deleteDevice(deviceId);
            dbService.deleteDeviceDetail(deviceId);
            dbService.deleteSecurityInfo(deviceId);
            dbService.deleteLastTripByDeviceId(deviceId);
            dbService.deleteOtaInfo(deviceId);
        }
    }

    /**
     * The SIM table is deleted by IMEI here, not by device ID, which is why removeDevice calls
     * this separately.
     */
    private void removeImeiData(String imei) {
        if (!TextUtils.isEmpty(imei)) {
            dbService.deleteSimInfo(imei);
        }
    }

    public synchronized DBDevice saveDevice(DBDevice device) {
        return dbService.saveDevice(device);
    }

    public synchronized DBDevice getDevice(String deviceId) {
        return dbService.getDevice(deviceId);
    }

    public synchronized DBDevice findDeviceByMac(String mac) {
        return dbService.findDeviceByMac(mac);
    }

    public synchronized DBDeviceSimInfo getSimInfo(String imie) {
        return dbService.getSimInfo(imie);
    }

    public synchronized DBDeviceSecurityInfo getSecurityInfo(String deviceId) {
        return dbService.getSecurityInfo(deviceId);
    }

    public synchronized DBLastTrip getLastTrip(String deviceId) {
        return dbService.getLastTrip(deviceId);
    }

    public synchronized DBDeviceDetail getDeviceDetail(String deviceId) {
        return dbService.getDeviceDetail(deviceId);
    }

    public synchronized void clearLastTrips() {
        dbService.clearLastTrips();
    }

    public synchronized void removeDevice(DBDevice device) {
        if (device != null) {
            removeDeviceData(device.getDeviceID());
            removeImeiData(device.getImei());
        }
    }

    /**
     * If the device has no bind time, nothing is pruned and it is just saved. If its type or
     * module is null, it returns null and saves nothing. Example: platform bind time 1000 and
     * local bind time 5000 removes every device of the same type and module bound from 1001 to
     * 4999. Each removed device also loses its dependent rows, and then the local device is saved.
     */
    public synchronized DBDevice replaceDeviceByBindTime(DBDevice device, PlatformDevice platformDevice) {
        if (device == null) {
            return null;
        }
        if (device.getBindTime() != null) {
            List<DeviceType> types = new ArrayList<>();
            if (device.getType() == null || device.getModule() == null) {
                return null;
            }
            DeviceType deviceType = new DeviceType();
            deviceType.setType(device.getType());
            deviceType.setModule(device.getModule());
            types.add(deviceType);

            // The +1 and -1 keep both end points out of the range, so neither device bound exactly
            // at 1000 nor the one at 5000 is removed. A missing platform device or bind time
            // lowers the start to 0.
            List<DBDevice> deviceList = dbService.getDevicesByBindTimeAndType(
                    platformDevice == null || platformDevice.getBindTime() == null ? 0L : platformDevice.getBindTime() + 1L,
                    device.getBindTime() - 1L,
                    types.toArray(new DeviceType[types.size()]));

            if (deviceList != null && deviceList.size() > 0) {
                for (DBDevice dbDevice : deviceList) {
                    removeDevice(dbDevice);
                }
            }
        }
        return dbService.saveDevice(device);
    }

    public synchronized DBDeviceOtaInfo getOtaInfo(String deviceId) {
        return dbService.getDeviceOtaInfo(deviceId);
    }

    public synchronized List<DBDevice> getDevicesByType(DeviceType... deviceTypes) {
        return dbService.getDevicesByType(deviceTypes);
    }

    public synchronized DBDeviceOtaInfo saveOtaInfo(DBDeviceOtaInfo otaInfo) {
        return dbService.saveOtaInfo(otaInfo);
    }

    public synchronized void resetDatabase() {
        clearAllTables();
    }

    public synchronized DBDeviceDetail saveDeviceDetail(DBDeviceDetail detail) {
        return dbService.saveDeviceDetail(detail);
    }

    /**
     * A null trip returns null without touching the database, since DbService reads the trip's
     * device ID to reload it.
     */
    public synchronized DBLastTrip saveLastTrip(DBLastTrip lastTrip) {
        if (lastTrip != null) {
            return dbService.saveLastTrip(lastTrip);
        } else {
            return null;
        }
    }

    public synchronized DBDeviceSimInfo saveSimInfo(DBDeviceSimInfo simInfo) {
        return dbService.saveSimInfo(simInfo);
    }

    public synchronized void deleteOtaInfo(String deviceId) {
        dbService.deleteOtaInfo(deviceId);
    }

    public synchronized DBDeviceSecurityInfo saveSecurityInfo(DBDeviceSecurityInfo device) {
        return dbService.saveSecurityInfo(device);
    }
}
