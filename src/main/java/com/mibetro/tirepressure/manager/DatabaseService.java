/*
 * Wraps a greenDAO database named TirePressure_db behind a singleton and offers load, save and
 * delete helpers for devices, their info and OTA records, and per-device history rows. Device
 * queries are filtered by a module name that maps to fixed type and module values; an unrecognised
 * name throws IllegalArgumentException. Deleting a device also removes its OTA and info rows with
 * the same id, but not its history. replaceDeviceInRange uses bind times to delete stored devices
 * bound strictly between two reference devices before it saves the newer one.
 */
package com.mibetro.tirepressure.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.tirepressure.dao.DBDeviceDao;
import com.mibetro.tirepressure.dao.DBDeviceHistoryDao;
import com.mibetro.tirepressure.dao.DBDeviceInfoDao;
import com.mibetro.tirepressure.dao.DBDeviceOtaInfoDao;
import com.mibetro.tirepressure.dao.DaoMaster;
import com.mibetro.tirepressure.dao.DaoSession;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceHistory;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DatabaseService {

    private static final String logTag = DatabaseService.class.getSimpleName();

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DBDeviceDao deviceDao;
    private DBDeviceOtaInfoDao deviceOtaInfoDao;
    private DBDeviceInfoDao deviceInfoDao;
    private DBDeviceHistoryDao deviceHistoryDao;

    private static DatabaseService instance;

    private DatabaseService(Context context) {

        // Any schema version change drops and recreates every table, so stored data is discarded
        // on upgrade rather than migrated.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "TirePressure_db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AppLog.logDebug2("DbService version " + oldVersion + "-->" + newVersion);
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, true);
            }
        };

        // Opens the writable database on the calling thread during the first getInstance call.
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        deviceDao = daoSession.getDBDeviceDao();
        deviceOtaInfoDao = daoSession.getDBDeviceOtaInfoDao();
        deviceInfoDao = daoSession.getDBDeviceInfoDao();
        deviceHistoryDao = daoSession.getDBDeviceHistoryDao();

    }

    public static DatabaseService getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseService(context.getApplicationContext());
        }
        return instance;
    }

    public DBDevice insertOrReplaceDevice(DBDevice device) {

        deviceDao.insertOrReplace(device);
        // Re-reads the row by id, so the caller gets back what the DAO stored.
        return loadDevice(device.getDeviceId());
    }


    public DBDevice loadDevice(String deviceId) {

        return deviceDao.load(deviceId);
    }

    public DBDeviceInfo saveDeviceInfo(DBDeviceInfo info) {

        deviceInfoDao.insertOrReplace(info);
        return deviceInfoDao.load(info.getDeviceId());
    }

    public DBDeviceInfo loadDeviceInfo(String deviceId) {

        return deviceInfoDao.load(deviceId);
    }

    public DBDeviceOtaInfo loadDeviceOtaInfo(String deviceId) {

        return deviceOtaInfoDao.load(deviceId);
    }

    /**
     * Only two module names are accepted, and each selects type 12 together with its own module
     * value. Any other name, including null, throws.
     */
    public List<DBDevice> queryDevices(String moduleName) {
        QueryBuilder<DBDevice> builder = deviceDao.queryBuilder();
        if ("MaiTirePressure".equals(moduleName)) {
                return builder.where(DBDeviceDao.Properties.Type.eq(12), DBDeviceDao.Properties.Module.eq(12001))
                        .list();
        } else if ("MaiTirePressureExternal".equals(moduleName)) {
                return builder.where(DBDeviceDao.Properties.Type.eq(12), DBDeviceDao.Properties.Module.eq(12002))
                        .list();
        } else
            throw new IllegalArgumentException(moduleName + " is not an available device!");
    }

    /**
     * Uses the same filter as queryDevices plus an extra condition that LocalData is true.
     */
    public List<DBDevice> queryLocalDevices(String moduleName) {
        QueryBuilder<DBDevice> builder = deviceDao.queryBuilder();
        if ("MaiTirePressure".equals(moduleName)) {
            return builder.where(DBDeviceDao.Properties.Type.eq(12), DBDeviceDao.Properties.Module.eq(12001),
                    DBDeviceDao.Properties.LocalData.eq(true))
                    .list();
        } else if ("MaiTirePressureExternal".equals(moduleName)) {
            return builder.where(DBDeviceDao.Properties.Type.eq(12), DBDeviceDao.Properties.Module.eq(12002),
                    DBDeviceDao.Properties.LocalData.eq(true))
                    .list();
        } else
            throw new IllegalArgumentException(moduleName + " is not an available device!");
    }

    public void deleteDevice(String deviceId) {
        deviceDao.deleteByKey(deviceId);
        deviceOtaInfoDao.deleteByKey(deviceId);
        deviceInfoDao.deleteByKey(deviceId);
    }

    /**
     * Takes a module name, not a type. An unknown name throws from queryDevices before anything is
     * deleted.
     */
    public void deleteDevicesByType(String deviceType) {
        List<DBDevice> devices = queryDevices(deviceType);
        if (devices != null && devices.size() > 0) {
            for (DBDevice device : devices) {
                deleteDevice(device.getDeviceId());
            }
        }
    }

    public DBDeviceOtaInfo saveOtaInfo(DBDeviceOtaInfo info) {

        // Stamps the current time in milliseconds before writing, overwriting any query time
        // already on the passed object.
        info.setQueryTime(System.currentTimeMillis());
        deviceOtaInfoDao.insertOrReplace(info);
        return deviceOtaInfoDao.load(info.getDeviceId());
    }

    public List<DBDeviceHistory> getHistoryByDeviceId(String deviceId) {
        return deviceHistoryDao.queryBuilder().where(DBDeviceHistoryDao.Properties.DeviceId.eq(deviceId)).list();
    }

    public void deleteHistory(DBDeviceHistory history) {
        // A row without an id was never inserted, so there is nothing to delete.
        if (history != null && history.getId() != null) {
            deviceHistoryDao.delete(history);
        }
    }

    public DBDeviceHistory saveHistory(DBDeviceHistory history) {
        // Only inserts new rows; a history that already has an id is returned unchanged and is not
        // updated. insert returns the row id, which is used to reload the stored entity.
        if (history != null && history.getId() == null) {
            history = deviceHistoryDao.loadByRowId(deviceHistoryDao.insert(history));
        }
        return history;
    }

    public void deleteHistoryByDeviceId(String deviceId) {
        List<DBDeviceHistory> result = getHistoryByDeviceId(deviceId);
        if (result != null && result.size() > 0) {
            for (DBDeviceHistory history : result) {
                deviceHistoryDao.delete(history);
            }
        }
    }

    /**
     * Deletes stored devices of the module whose bind time lies strictly between pDevice's and
     * device's, then saves device. A null bound leaves that side open. For example, with pDevice
     * bound at 1000 and device at 2000 the range is 1001..1999, and with pDevice null it is
     * 0..1999. Returns null when device is null.
     */
    public DBDevice replaceDeviceInRange(DBDevice device, PlatformDevice pDevice, String moduleName) {
        if (pDevice == null && device == null) {
            return null;
        }
        QueryBuilder<DBDevice> builder = deviceDao.queryBuilder();
        List<DBDevice> result = null;
        if ("MaiTirePressure".equals(moduleName)) {
            result = builder.where(DBDeviceDao.Properties.Type.eq(12),
                    DBDeviceDao.Properties.Module.eq(12001),
                    DBDeviceDao.Properties.BindTime.between(pDevice != null ? pDevice.getBindTime().longValue() + 1L : 0L, device != null ? device.getBindTime().longValue() - 1L : Long.MAX_VALUE))
                    .list();
        } else if ("MaiTirePressureExternal".equals(moduleName)) {
            result = builder.where(DBDeviceDao.Properties.Type.eq(12),
                    DBDeviceDao.Properties.Module.eq(12002),
                    DBDeviceDao.Properties.BindTime.between(pDevice != null ? pDevice.getBindTime().longValue() + 1L : 0L, device != null ? device.getBindTime().longValue() - 1L : Long.MAX_VALUE))
                    .list();
        } else throw new IllegalArgumentException(moduleName + " is not an available device!");
        //device in range
        if (result != null && result.size() > 0) {
            for (DBDevice deviceInRange : result) {
                deleteDevice(deviceInRange.getDeviceId());
            }
        }
        return device == null ? null : insertOrReplaceDevice(device);
    }

}
