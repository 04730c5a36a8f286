/*
 * Keeps one greenDAO session over the AirPurifier_db database and exposes load, query, save and
 * delete calls for devices, OTA info, device info and filter elements. Devices, OTA info and
 * device info share the device ID as their key, and deleteDevice removes all three plus the
 * device's filter elements. Model-based queries map the two accepted model strings to fixed type
 * and module values and throw IllegalArgumentException for any other model. Save methods write
 * with insertOrReplace and then reload the row by key.
 */
package com.mibetro.airpurifier.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mibetro.airpurifier.dao.DBDeviceDao;
import com.mibetro.airpurifier.dao.DBDeviceFilterElementDao;
import com.mibetro.airpurifier.dao.DBDeviceInfoDao;
import com.mibetro.airpurifier.dao.DBDeviceOtaInfoDao;
import com.mibetro.airpurifier.dao.DaoMaster;
import com.mibetro.airpurifier.dao.DaoSession;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.service.PlatformDevice;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DatabaseService {

    private static final String TAG = DatabaseService.class.getSimpleName();
    private static DatabaseService sInstance;

    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private DBDeviceDao deviceDao;
    private DBDeviceOtaInfoDao otaInfoDao;

    private DBDeviceInfoDao infoDao;

    private DBDeviceFilterElementDao filterElementDao ;

    private DatabaseService(Context context) {
        // Any schema version change drops and recreates every table, so stored rows do not survive
        // an upgrade.
        SQLiteOpenHelper openHelper = new DaoMaster.OpenHelper(context, "AirPurifier_db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AppLog.logDebug2("DbService version " + oldVersion + "-->" + newVersion);
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, true);
            }
        };

        // getWritableDatabase opens or creates the database on the first getInstance call, on the
        // calling thread.
        daoMaster = new DaoMaster(openHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        deviceDao = daoSession.getDBDeviceDao();
        otaInfoDao = daoSession.getDBDeviceOtaInfoDao();
        infoDao = daoSession.getDBDeviceInfoDao();
        filterElementDao = daoSession.getDBDeviceFilterElementDao();
    }

    public static DatabaseService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseService(context.getApplicationContext());
        }
        return sInstance;
    }

    public DBDevice loadDevice(String deviceId) {
        return deviceDao.load(deviceId);
    }

    public DBDeviceOtaInfo loadOtaInfo(String deviceId) {
        return otaInfoDao.load(deviceId);
    }

    public DBDeviceInfo loadDeviceInfo(String deviceId) {
        return infoDao.load(deviceId);
    }

    public DBDeviceFilterElement loadFilterElement(Long id){
        return filterElementDao.load(id);
    }

    public List<DBDevice> queryDevicesByType(String model) {
        QueryBuilder<DBDevice> queryBuilder = deviceDao.queryBuilder();
        // Each model is matched by its type and module together: 17 and 17001, or 19 and 19001.
        if("MaiAirPurifier".equals(model)){
            return queryBuilder.where(DBDeviceDao.Properties.Type.eq(17),
                    DBDeviceDao.Properties.Module.eq(17001)).list();
        }else if("Mai2AirPurifier".equals(model)){
            return queryBuilder.where(DBDeviceDao.Properties.Type.eq(19),
                    DBDeviceDao.Properties.Module.eq(19001)).list();
        }else{
            throw new IllegalArgumentException(model + " is not an available device!");
        }
    }

    /**
     * Same mapping as queryDevicesByType, limited further to rows whose LocalData flag is true.
     */
    public List<DBDevice> queryLocalDevicesByType(String model) {
        QueryBuilder<DBDevice> queryBuilder = deviceDao.queryBuilder();
        if("MaiAirPurifier".equals(model)){
            return queryBuilder.where(DBDeviceDao.Properties.Type.eq(17),
                    DBDeviceDao.Properties.Module.eq(17001),
                    DBDeviceDao.Properties.LocalData.eq(true)).list();
        }else if("Mai2AirPurifier".equals(model)){
            return queryBuilder.where(DBDeviceDao.Properties.Type.eq(19),
                    DBDeviceDao.Properties.Module.eq(19001),
                    DBDeviceDao.Properties.LocalData.eq(true)).list();
        }else{
            throw new IllegalArgumentException(model + " is not an available device!");
        }
    }

    public List<DBDeviceFilterElement> queryFilterElements(String deviceId) {
        return filterElementDao.queryBuilder().where(DBDeviceFilterElementDao.Properties.DeviceId.eq(deviceId)).list();
    }

    /**
     * The related tables are cleared by hand; deleting a device does not remove those rows by
     * itself.
     */
    public void deleteDevice(String deviceId) {
        deviceDao.deleteByKey(deviceId);
        otaInfoDao.deleteByKey(deviceId);
        infoDao.deleteByKey(deviceId);
        deleteFilterElements(deviceId);
    }

    public void deleteDevicesByType(String model){
        // Throws IllegalArgumentException for an unknown model before anything is deleted.
        List<DBDevice> deviceList = queryDevicesByType(model);
        if (deviceList != null && deviceList.size() > 0) {
            for (DBDevice device : deviceList) {
                deleteDevice(device.getDeviceId());
            }
        }
    }

    public void deleteFilterElements(String deviceId) {
        // Filter elements have their own Long key, so they are found by DeviceId and deleted one
        // at a time.
        List<DBDeviceFilterElement> filterElements = filterElementDao.queryBuilder().where(DBDeviceFilterElementDao.Properties.DeviceId.eq(deviceId)).list();
        if(filterElements == null){
            return;
        }
        for (DBDeviceFilterElement element : filterElements) {
            filterElementDao.deleteByKey(element.getId());
        }
    }

    public void deleteFilterElement(Long id) {
        filterElementDao.deleteByKey(id);
    }

    /**
     * Deletes every device of the model bound strictly between the two bind times, then saves
     * dbDevice. With device bound at 100 and dbDevice at 200, rows bound from 101 to 199 are
     * removed. A null device lowers the bound to 0 and a null dbDevice raises it to
     * Long.MAX_VALUE, so a null dbDevice deletes everything after device's bind time and returns
     * null. If both are null, nothing is deleted.
     */
    public DBDevice saveDeviceInBindRange(DBDevice dbDevice, PlatformDevice device, String model) {
        if (device == null && dbDevice == null) {
            return null;
        }
        QueryBuilder<DBDevice> queryBuilder = deviceDao.queryBuilder();
        List<DBDevice> deviceList;
        if("MaiAirPurifier".equals(model)){
            deviceList =queryBuilder.where(DBDeviceDao.Properties.Type.eq(17),
                    DBDeviceDao.Properties.Module.eq(17001),
                    DBDeviceDao.Properties.BindTime.between(device != null ? (device.getBindTime() + 1L) : 0L, dbDevice != null ? (dbDevice.getBindTime() - 1L) : Long.MAX_VALUE)).list();
        }else if("Mai2AirPurifier".equals(model)){
            deviceList = queryBuilder.where(DBDeviceDao.Properties.Type.eq(19),
                    DBDeviceDao.Properties.Module.eq(19001),
                    DBDeviceDao.Properties.BindTime.between(device != null ? (device.getBindTime() + 1L) : 0L, dbDevice != null ? (dbDevice.getBindTime() - 1L) : Long.MAX_VALUE)).list();
        }else{
            throw new IllegalArgumentException(model + " is not an available device!");
        }

        if(deviceList !=null && deviceList.size() > 0){
            for (DBDevice dbDevice_temp : deviceList) {
                deleteDevice(dbDevice_temp.getDeviceId());
            }
        }

        // Also reached when only device was given, after deleting every newer device.
        if (dbDevice == null) {
            return null;
        }
        return saveDevice(dbDevice);
    }

    /**
     * Returns the row reloaded by device ID, not the object passed in.
     */
    public DBDevice saveDevice(DBDevice device) {
        deviceDao.insertOrReplace(device);
        return loadDevice(device.getDeviceId());
    }

    public DBDeviceOtaInfo saveOtaInfo(DBDeviceOtaInfo otaInfo) {
        // Stamps the current time on the passed object before writing, so the caller's instance is
        // changed too.
        otaInfo.setQueryTime(System.currentTimeMillis());
        otaInfoDao.insertOrReplace(otaInfo);
        return otaInfoDao.load(otaInfo.getDeviceId());
    }

    public DBDeviceInfo saveDeviceInfo(DBDeviceInfo info){
        infoDao.insertOrReplace(info);
        return infoDao.load(info.getDeviceId());
    }

    public DBDeviceFilterElement saveFilterElement(DBDeviceFilterElement element) {
        filterElementDao.insertOrReplace(element);
        return filterElementDao.load(element.getId());
    }

}
