/*
 * Serializes access to the device-related tables of DbService through a singleton whose public
 * methods mostly lock on the repository instance. Per-device data sits in six tables that are
 * deleted by device ID: detail, last trip, last-month data usage, OTA info and the two SIM traffic
 * usage tables, and removing a device clears all six together. syncDeviceDetail deletes devices of
 * a matching type that were bound between the platform's bind time and the new device's bind time,
 * then saves the new device. Traffic usage lists are stored with a running Order, so their first
 * entry can later be read back on its own.
 */
package com.mibetro.smartmirror.database;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.DBDeviceOtaInfo;
import com.mibetro.smartmirror.model.DBDevicePatchSimTrafficUsage;
import com.mibetro.smartmirror.model.DBDeviceSimTrafficUsage;
import com.mibetro.smartmirror.model.DBLastMonthDataUsage;
import com.mibetro.smartmirror.model.DBLastTrip;
import com.mibetro.smartmirror.model.DeviceWholeDetail;

import java.util.ArrayList;
import java.util.List;

public class DeviceRepository {

    /**
     * Created lazily by getInstance; the first caller's context supplies the application context
     * that is used from then on.
     */
    private static DeviceRepository instance;
    private DbService dbService;

    /**
     * Application context only, so the singleton holds no Activity.
     */
    private Context context;

    private DeviceRepository(final Context context) {
        this.context = context.getApplicationContext();
        dbService = DbService.getInstance(this.context);
        init();
    }

    public static DeviceRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceRepository(context);
        }

        return instance;
    }

    private void init() {
    }
    /**
     * Clears only the six per-device tables; general positions, collection positions and search
     * POIs are kept.
     */
    private void clearTables() {
        dbService.clearDeviceDetails();
        dbService.clearLastMonthDataUsages();
        dbService.clearLastTrips();
        dbService.clearDeviceOtaInfos();
        dbService.clearDeviceSimTrafficUsages();
        dbService.clearDevicePatchSimTrafficUsages();
    }

    /**
     * Null or empty IDs are skipped, so no delete runs with a blank key.
     */
    private void deleteDeviceData(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            dbService.deleteDeviceDetailByKey(deviceId);
            dbService.deleteLastMonthDataUsageByKey(deviceId);
            dbService.deleteLastTripByKey(deviceId);
            dbService.deleteDeviceOtaInfoByKey(deviceId);
            dbService.deleteDeviceSimTrafficUsageByKey(deviceId);
            dbService.deleteDevicePatchSimTrafficUsageByKey(deviceId);
        }
    }

    public synchronized DBDeviceDetail saveDeviceDetail(DBDeviceDetail dDeviceDetail) {
        return dbService.saveDeviceDetail(dDeviceDetail);
    }

    public synchronized DBDeviceDetail getDeviceDetail(String deviceId) {
        return dbService.loadDeviceDetail(deviceId);
    }

    /**
     * Orders are assigned 0, 1, 2 in list order, so getDeviceSimTrafficUsage later returns the
     * first element; the returned list is read back by the deviceId argument, not by the entries'
     * own IDs.
     */
    public synchronized List<DBDeviceSimTrafficUsage> saveDeviceSimTrafficUsages(List<DBDeviceSimTrafficUsage> deviceSimTrafficUsages, String deviceId) {
        int order = 0;
        for (DBDeviceSimTrafficUsage dbDeviceSimTrafficUsage : deviceSimTrafficUsages) {
            dbDeviceSimTrafficUsage.setOrder(order);
            dbService.saveDeviceSimTrafficUsage(dbDeviceSimTrafficUsage);
            order++;
        }
        return dbService.loadDeviceSimTrafficUsagesByDevice(deviceId);
    }

    public synchronized DBDeviceSimTrafficUsage getDeviceSimTrafficUsage(String deviceId) {
        return dbService.findDeviceSimTrafficUsage(deviceId);
    }
    public void deleteDeviceSimTrafficUsages(String deviceId) {

        dbService.deleteDevicePatchSimTrafficUsageByKey(deviceId);
    }
    /**
     * Works like saveDeviceSimTrafficUsages and also writes simStackType into every entry.
     */
    public List<DBDevicePatchSimTrafficUsage> saveDevicePatchSimTrafficUsages(List<DBDevicePatchSimTrafficUsage> deviceSimTrafficUsages, String deviceId,int simStackType) {
        int order = 0;
        for (DBDevicePatchSimTrafficUsage dbDeviceSimTrafficUsage : deviceSimTrafficUsages) {
            dbDeviceSimTrafficUsage.setOrder(order);
            dbDeviceSimTrafficUsage.setSimType(simStackType);
            dbService.saveDevicePatchSimTrafficUsage(dbDeviceSimTrafficUsage);
            order++;
        }
        return dbService.loadDevicePatchSimTrafficUsages(deviceId);
    }


    public synchronized DBDevicePatchSimTrafficUsage getDevicePatchSimTrafficUsage(String deviceId) {
        return dbService.findDevicePatchSimTrafficUsage(deviceId);
    }

    /**
     * Replaces the embedded detail with the row read back after saving; a null argument is
     * returned as null.
     */
    public synchronized DeviceWholeDetail saveDeviceWholeDetail(DeviceWholeDetail deviceWholeDetail) {
        if (deviceWholeDetail != null) {
            deviceWholeDetail.setDbDeviceDetail(dbService.saveDeviceDetail(deviceWholeDetail.getDbDeviceDetail()));

        }
        return deviceWholeDetail;
    }

    /**
     * Deletes by the detail's device ID from all six per-device tables, not only from the detail
     * table.
     */
    public synchronized void removeDeviceDetail(DBDeviceDetail deviceDetail) {
        if (deviceDetail != null) {
            deleteDeviceData(deviceDetail.getDeviceID());
        }
    }

    // Removes devices of the same type bound between the platform bind time and this device's bind time, then saves it
    public synchronized DBDeviceDetail syncDeviceDetail(DBDeviceDetail deviceDetail, PlatformDevice platformDevice) {
        if (deviceDetail == null) {
            return null;
        }
        if (deviceDetail.getBindTime() != null) {
            List<DeviceType> deviceTypes = new ArrayList<>();
            if (deviceDetail.getType() != null && deviceDetail.getModule() != null) {
                // A known pair other than (1,1001) filters on that pair alone.
                if (deviceDetail.getType() != 1 || deviceDetail.getModule() != 1001) {
                    DeviceType dt = new DeviceType();
                    dt.setType(deviceDetail.getType());
                    dt.setModule(deviceDetail.getModule());
                    deviceTypes.add(dt);
                } else {
                    // Type 1, module 1001 is grouped with details that lack type data: (0,0) makes
                    // DbService match rows whose Type or Module is null.
                    DeviceType dt = new DeviceType();
                    dt.setType(0);
                    dt.setModule(0);
                    deviceTypes.add(dt);
                    dt = new DeviceType();
                    dt.setType(1);
                    dt.setModule(1001);
                    deviceTypes.add(dt);
                }
            } else {
                // Details without type or module use the same two filters as the (1,1001) case.
                DeviceType dt = new DeviceType();
                dt.setType(0);
                dt.setModule(0);
                deviceTypes.add(dt);

                dt = new DeviceType();
                dt.setType(1);
                dt.setModule(1001);
                deviceTypes.add(dt);
            }

            // Both ends are shifted by one because BETWEEN is inclusive: a platform bind time of
            // 1000 and a device bind time of 5000 search 1001 to 4999, so neither end matches.
            // With no platform device or bind time, the window starts at 0.
            Long bt = platformDevice == null || platformDevice.getBindTime() == null ? 0 : platformDevice.getBindTime() + 1;
            Long et = deviceDetail.getBindTime() - 1;
            List<DBDeviceDetail> deviceDetails = dbService.loadDeviceDetailsBetween(bt, et, deviceTypes.toArray(new DeviceType[deviceTypes.size()]));
            if (deviceDetails != null && deviceDetails.size() > 0) {
                for (DBDeviceDetail dd : deviceDetails) {
                    // removeDeviceDetail locks the same instance; Java monitors are reentrant, so
                    // this nested call does not block.
                    removeDeviceDetail(dd);
                }
            }
        }

        // Also reached when BindTime is null, in which case nothing is removed and the detail is
        // only saved.
        return dbService.saveDeviceDetail(deviceDetail);
    }

    public synchronized DBDeviceDetail getDeviceDetailById(Long deviceDetailId) {
        return dbService.loadDeviceDetailById(deviceDetailId);
    }

    public synchronized List<DBDeviceDetail> getDeviceDetails(DeviceType... deviceTypes) {
        return dbService.loadDeviceDetails(deviceTypes);
    }

    public synchronized DBLastTrip getLastTrip(String deviceId) {
        return dbService.loadLastTrip(deviceId);
    }

    public synchronized DBLastTrip saveLastTrip(DBLastTrip lastTrip) {
        // A null trip returns null without touching the database.
        if (lastTrip != null) {
            return dbService.saveLastTrip(lastTrip);
        }
        return null;
    }


    public synchronized void clearLastTrips() {
        dbService.clearLastTrips();
    }

    public synchronized DBLastMonthDataUsage getLastMonthDataUsage(String deviceId) {
        return dbService.loadLastMonthDataUsage(deviceId);
    }


    public synchronized DBDeviceOtaInfo getDeviceOtaInfo(String deviceId) {
        return dbService.loadDeviceOtaInfo(deviceId);
    }

    public synchronized DBDeviceOtaInfo saveDeviceOtaInfo(DBDeviceOtaInfo deviceOtaInfo) {
        return dbService.saveDeviceOtaInfo(deviceOtaInfo);
    }

    public synchronized void deleteDevicePatchSimTrafficUsage(String deviceId) {
        dbService.deleteDeviceSimTrafficUsageByKey(deviceId);
    }

    public synchronized void clearCache() {
        // Public entry to clearTables, run under the repository lock.
        clearTables();
    }


}
