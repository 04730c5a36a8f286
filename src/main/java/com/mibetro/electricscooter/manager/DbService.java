/*
 * Opens the scooter SQLite database through greenDAO, builds one DAO per table from a single
 * session, and exposes thin create, read and delete calls per table. Most save methods call
 * insertOrReplace and then reload the row by its key, so callers get back what was actually
 * stored. Device queries combine type and module filters with OR and a bind-time range with AND.
 * The class has no locking of its own; DbManager wraps the device-related calls in synchronized
 * methods.
 */
package com.mibetro.electricscooter.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mibetro.electricscooter.common.ScooterConstants;
import com.mibetro.electricscooter.dao.DBCollectionpositionDao;
import com.mibetro.electricscooter.dao.DBDeviceDao;
import com.mibetro.electricscooter.dao.DBDeviceDetailDao;
import com.mibetro.electricscooter.dao.DBDeviceOtaInfoDao;
import com.mibetro.electricscooter.dao.DBDeviceSecurityInfoDao;
import com.mibetro.electricscooter.dao.DBDeviceSimInfoDao;
import com.mibetro.electricscooter.dao.DBGeneralpositionDao;
import com.mibetro.electricscooter.dao.DBLastTripDao;
import com.mibetro.electricscooter.dao.DBSearchPoiDao;
import com.mibetro.electricscooter.dao.DaoMaster;
import com.mibetro.electricscooter.dao.DaoSession;
import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DBDeviceOtaInfo;
import com.mibetro.electricscooter.model.DBDeviceSecurityInfo;
import com.mibetro.electricscooter.model.DBDeviceSimInfo;
import com.mibetro.electricscooter.model.DBGeneralposition;
import com.mibetro.electricscooter.model.DBLastTrip;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.util.AppLog;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class DbService {

    private static final String TAG = DbService.class.getSimpleName();
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private DBDeviceDao deviceDao;
    private DBDeviceDetailDao deviceDetailDao;
    private DBLastTripDao lastTripDao;
    private DBDeviceOtaInfoDao deviceOtaInfoDao;
    private DBSearchPoiDao searchPoiDao;
    private DBGeneralpositionDao generalPositionDao;
    private DBCollectionpositionDao collectionPositionDao;
    private DBDeviceSimInfoDao deviceSimInfoDao;
    private DBDeviceSecurityInfoDao deviceSecurityInfoDao;

    private static DbService instance;

    private DbService(Context context) {
        // An upgrade from version 1 drops and recreates every table, losing stored data. An
        // upgrade from versions 2 to 4 adds the SIM_TYPE column with default 2. Any later old
        // version leaves the schema as it is. The else-if keeps version 1 from also running the
        // ALTER, since the recreated tables are built fresh.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "ElectriScooter_db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AppLog.logDebug2("DbService version "+oldVersion+"-->"+newVersion);
                if (oldVersion == 1) {
                    DaoMaster.dropAllTables(db, true);
                    DaoMaster.createAllTables(db, true);
                } else if (oldVersion <= 4) {
                    db.execSQL("ALTER TABLE \"deviceSimInfo\" ADD \"SIM_TYPE\" INTEGER DEFAULT 2;");
                }
            }
        };
        // Opening the writable database here runs any create or upgrade step, so the first
        // getInstance call does disk work.
        SQLiteDatabase database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();

        deviceDao = daoSession.getDBDeviceDao();
        deviceDetailDao = daoSession.getDBDeviceDetailDao();
        lastTripDao = daoSession.getDBLastTripDao();
        deviceOtaInfoDao = daoSession.getDBDeviceOtaInfoDao();
        generalPositionDao = daoSession.getDBGeneralpositionDao();
        collectionPositionDao = daoSession.getDBCollectionpositionDao();
        searchPoiDao = daoSession.getDBSearchPoiDao();
        deviceSimInfoDao = daoSession.getDBDeviceSimInfoDao();
        deviceSecurityInfoDao = daoSession.getDBDeviceSecurityInfoDao();
    }

    /**
     * Lazily builds the single instance on the application context; contexts passed on later calls
     * are ignored.
     */
    public static DbService getInstance(Context context) {
        if (instance == null) {
            instance = new DbService(context.getApplicationContext());
        }
        return instance;
    }

    public void clearDevices() {
        deviceDao.deleteAll();
    }

    public void clearDeviceDetails() {
        deviceDetailDao.deleteAll();
    }

    public void clearOtaInfos(){
        deviceOtaInfoDao.deleteAll();
    }

    public void clearSimInfos() {
        deviceSimInfoDao.deleteAll();
    }

    public void clearGeneralPositions() {
        generalPositionDao.deleteAll();
    }

    public void deleteLastTripByDeviceId(String deviceId) {
        // Last trips are keyed by device ID, so this removes at most one row.
        lastTripDao.deleteByKey(deviceId);
    }

    public DBDevice getDevice(String deviceId) {
        return deviceDao.load(deviceId);
    }

    public DBDevice findDeviceByMac(String mac) {
        // No ordering is applied, so if several devices share a MAC the one returned is whichever
        // the query yields first; it returns null when none match.
        List<DBDevice> deviceList = deviceDao.queryBuilder().where(DBDeviceDao.Properties.MacAddress.eq(mac)).list();
        if (deviceList != null && deviceList.size() > 0) {
            return deviceList.get(0);
        }
        return null;
    }

    public DBDeviceDetail getDeviceDetail(String deviceId) {
        return deviceDetailDao.load(deviceId);
    }

    public DBDeviceOtaInfo getDeviceOtaInfo(String deviceId) {
        return deviceOtaInfoDao.load(deviceId);
    }

    public List<DBGeneralposition> getGeneralPositions() {
        return generalPositionDao.loadAll();
    }

    public List<DBSearchPoi> getSearchPois() {
        QueryBuilder<DBSearchPoi> builder = searchPoiDao.queryBuilder();
        // Newest first, by the Time column.
        builder.orderDesc(DBSearchPoiDao.Properties.Time);
        return builder.list();
    }

    public DBLastTrip getLastTrip(String deviceId) {
        return lastTripDao.load(deviceId);
    }


    /**
     * Only this one model string is accepted; any other value, including null, throws
     * IllegalArgumentException.
     */
    public List<DBDevice> getDevicesByModel(String model) {
        QueryBuilder<DBDevice> builder = deviceDao.queryBuilder();
        if ("MaiHighElectriScooter".equals(model)) {
            return builder.where(
                    DBDeviceDao.Properties.Type.eq(ScooterConstants.HIGH_DEVICE_TYPE),
                    DBDeviceDao.Properties.Module.eq(ScooterConstants.HIGH_MODULE_ID)
            ).list();
        } else {
            throw new IllegalArgumentException(model + " is not an available device!");
        }
    }

    public DBSearchPoi findSearchPoiByLongitude(String longitude) {
        QueryBuilder<DBSearchPoi> builder = searchPoiDao.queryBuilder();
        builder.where(DBSearchPoiDao.Properties.Longitude.eq(longitude));
        List<DBSearchPoi> poiList = builder.list();
        // Longitude is compared as an exact string, and only the first match is returned.
        if (poiList.isEmpty()) {
            return null;
        }
        return poiList.get(0);
    }

    public void deleteDeviceDetail(String deviceId) {
        deviceDetailDao.deleteByKey(deviceId);
    }

    public void deleteOtaInfo(String deviceId){
        deviceOtaInfoDao.deleteByKey(deviceId);
    }

    /**
     * Only the device rows are deleted; their detail, security, trip and OTA rows remain. An
     * unknown model throws before anything is deleted.
     */
    public void deleteDevicesByModel(String model) {
        List<DBDevice> devices = getDevicesByModel(model);
        if (devices != null && devices.size() > 0) {
            for (DBDevice device : devices) {
                deleteDevice(device.getDeviceID());
            }
        }
    }

    public void deleteSimInfo(String deviceId) {
        deviceSimInfoDao.deleteByKey(deviceId);
    }

    public void deleteSecurityInfo(String deviceId) {
        deviceSecurityInfoDao.deleteByKey(deviceId);
    }

    public void clearSecurityInfos() {
        deviceSecurityInfoDao.deleteAll();
    }

    public void clearLastTrips() {
        lastTripDao.deleteAll();
    }

    // Once 20 search entries exist, drops the oldest one
    public void trimSearchPois() {
        // Every row is loaded just to count them. At 20 or more, exactly one row, the one with the
        // smallest Time, is deleted per call.
        List<DBSearchPoi> poiList = searchPoiDao.loadAll();
        if (!poiList.isEmpty() && poiList.size() >= 20) {
            QueryBuilder<DBSearchPoi> builder = searchPoiDao.queryBuilder();
            builder.orderAsc(DBSearchPoiDao.Properties.Time)
                    .limit(1);
            List<DBSearchPoi> result = builder.list();
            if (!result.isEmpty()) {
                searchPoiDao.delete(result.get(0));
            }
        }
    }

    public List<DBCollectionposition> getCollectionPositions() {
        return collectionPositionDao.loadAll();
    }

    public DBDeviceSimInfo getSimInfo(String deviceId) {
        return deviceSimInfoDao.load(deviceId);
    }

    /**
     * Trimming before the insert caps the table at 20 once it gets there. With 20 stored, the
     * oldest is dropped to 19, then the insert brings it back to 20.
     */
    public void addSearchPoi(DBSearchPoi poi) {
        trimSearchPois();
        searchPoiDao.insert(poi);
    }

    /**
     * A null remote starts the range at 0, and a null local ends it at Long.MAX_VALUE. Example:
     * remote bound at 1000 with no local device deletes every high-model device bound at 1001 or
     * later and returns null. Only device rows are deleted here, not their dependent rows. An
     * unknown model throws after the null check and before any delete.
     */
    public DBDevice replaceDeviceByBindTime(DBDevice local, PlatformDevice remote, String model) {
        if (remote == null && local == null) {
            return null;
        }
        QueryBuilder<DBDevice> builder = deviceDao.queryBuilder();
        if ("MaiHighElectriScooter".equals(model)) {
            List<DBDevice> deviceList = builder.where(
                    DBDeviceDao.Properties.Type.eq(ScooterConstants.HIGH_DEVICE_TYPE),
                    DBDeviceDao.Properties.Module.eq(ScooterConstants.HIGH_MODULE_ID),
                    DBDeviceDao.Properties.BindTime.between(
                            remote == null ? 0L : remote.getBindTime() + 1L,
                            local == null ? Long.MAX_VALUE : local.getBindTime() - 1L
                    )
            ).list();
            if (deviceList != null && deviceList.size() > 0) {
                for (DBDevice device : deviceList) {
                    deleteDevice(device.getDeviceID());
                }
            }
        } else {
            throw new IllegalArgumentException(model + " is not an available device!");
        }
        if (local == null) {
            return null;
        }
        return saveDevice(local);
    }

    public void clearSearchPois() {
        searchPoiDao.deleteAll();
    }

    public DBDeviceSecurityInfo getSecurityInfo(String deviceId) {
        return deviceSecurityInfoDao.load(deviceId);
    }

    public DBLastTrip saveLastTrip(DBLastTrip lastTrip) {
        lastTripDao.insertOrReplace(lastTrip);
        return lastTripDao.load(lastTrip.getDeviceId());
    }

    public DBDevice saveDevice(DBDevice device) {
        deviceDao.insertOrReplace(device);
        return getDevice(device.getDeviceID());
    }

    public void deleteDevice(String deviceId) {
        deviceDao.deleteByKey(deviceId);
    }

    public DBDeviceDetail saveDeviceDetail(DBDeviceDetail detail) {
        deviceDetailDao.insertOrReplace(detail);
        return deviceDetailDao.load(detail.getDeviceID());
    }

    public DBDeviceOtaInfo saveOtaInfo(DBDeviceOtaInfo otaInfo) {
        // The query time is overwritten with the current wall-clock milliseconds, so any value the
        // caller set is lost.
        otaInfo.setQueryTime(System.currentTimeMillis());
        deviceOtaInfoDao.insertOrReplace(otaInfo);
        return deviceOtaInfoDao.load(otaInfo.getDeviceId());
    }

    /**
     * Each DeviceType becomes one condition and the conditions are joined with OR, then ANDed with
     * the inclusive bind-time range. The first two conditions are kept apart because greenDAO's or
     * takes two required conditions plus a varargs tail. With no types, only the time range
     * filters. Example: types (3,7) and (0,5) with range 1001 to 4999 match rows in that range
     * that have type 3 and module 7, or a null type or module.
     */
    public List<DBDevice> getDevicesByBindTimeAndType(Long startTime, Long endTime, DeviceType... deviceTypes) {
        QueryBuilder<DBDevice> builder = deviceDao.queryBuilder();
        WhereCondition whereCondition0 = null;
        WhereCondition whereCondition1 = null;
        List<WhereCondition> whereConditionOthers = new ArrayList<>();

        if (deviceTypes != null && deviceTypes.length > 0) {
            for (int i = 0; i < deviceTypes.length; i++) {
                DeviceType deviceType = deviceTypes[i];
                WhereCondition whereCondition;
                // A 0 in either field selects rows whose type or module column is null, rather
                // than matching 0.
                if (deviceType.getType() == 0 || deviceType.getModule() == 0) {
                    whereCondition = builder.or(DBDeviceDao.Properties.Type.isNull(), DBDeviceDao.Properties.Module.isNull());
                } else {
                    whereCondition = builder.and(DBDeviceDao.Properties.Type.eq(deviceType.getType()), DBDeviceDao.Properties.Module.eq(deviceType.getModule()));
                }

                if (i == 0) {
                    whereCondition0 = whereCondition;
                } else if (i == 1) {
                    whereCondition1 = whereCondition;
                } else {
                    whereConditionOthers.add(whereCondition);
                }
            }
        }

        WhereCondition whereConditionFinal;
        if (whereCondition0 != null && whereCondition1 != null && whereConditionOthers.size() > 0) {
            whereConditionFinal = builder.or(whereCondition0, whereCondition1, whereConditionOthers.toArray(new WhereCondition[whereConditionOthers.size()]));
        } else if (whereCondition0 != null && whereCondition1 != null) {
            whereConditionFinal = builder.or(whereCondition0, whereCondition1);
        } else if (whereCondition0 != null) {
            whereConditionFinal = whereCondition0;
        } else {
            whereConditionFinal = null;
        }

        if (whereConditionFinal != null) {
            // Separate where arguments are joined with AND, and between includes both end points.
            return builder.where(DBDeviceDao.Properties.BindTime.between(startTime, endTime), whereConditionFinal).list();
        } else {
            return builder.where(DBDeviceDao.Properties.BindTime.between(startTime, endTime)).list();
        }
    }

    /**
     * Uses the same per-type conditions as getDevicesByBindTimeAndType, sorted by ascending bind
     * time. A null or empty type list falls through to loadAll, which returns every device without
     * that ordering.
     */
    public List<DBDevice> getDevicesByType(DeviceType... deviceTypes) {
        QueryBuilder<DBDevice> builder = deviceDao.queryBuilder();
        WhereCondition whereCondition0 = null;
        WhereCondition whereCondition1 = null;
        List<WhereCondition> whereConditionOthers = new ArrayList<>();

        if (deviceTypes != null && deviceTypes.length > 0) {
            for (int i = 0; i < deviceTypes.length; i++) {
                DeviceType deviceType = deviceTypes[i];
                WhereCondition whereCondition;
                if (deviceType.getType() == 0 || deviceType.getModule() == 0) {
                    whereCondition = builder.or(DBDeviceDao.Properties.Type.isNull(), DBDeviceDao.Properties.Module.isNull());
                } else {
                    whereCondition = builder.and(DBDeviceDao.Properties.Type.eq(deviceType.getType()), DBDeviceDao.Properties.Module.eq(deviceType.getModule()));
                }

                if (i == 0) {
                    whereCondition0 = whereCondition;
                } else if (i == 1) {
                    whereCondition1 = whereCondition;
                } else {
                    whereConditionOthers.add(whereCondition);
                }
            }
        }

        if (whereCondition0 != null && whereCondition1 != null && whereConditionOthers.size() > 0) {
            return builder.whereOr(whereCondition0, whereCondition1,
                    whereConditionOthers.toArray(new WhereCondition[whereConditionOthers.size()])).orderAsc(DBDeviceDao.Properties.BindTime).list();
        } else if (whereCondition0 != null && whereCondition1 != null) {
            return builder.whereOr(whereCondition0, whereCondition1).orderAsc(DBDeviceDao.Properties.BindTime).list();
        } else if (whereCondition0 != null) {
            return builder.where(whereCondition0).orderAsc(DBDeviceDao.Properties.BindTime).list();
        } else {
            return deviceDao.loadAll();
        }
    }

    public DBGeneralposition saveGeneralPosition(DBGeneralposition position) {
        // Keeps one row per position type by deleting the existing row of that type before
        // inserting. greenDAO's unique() expects at most one match for the type.
        DBGeneralposition dbGeneralposition = generalPositionDao.queryBuilder()
                .where(DBGeneralpositionDao.Properties.PositionType.eq(position.getPositionType()))
                .build().unique();
        if (dbGeneralposition != null) {
            generalPositionDao.delete(dbGeneralposition);
        }
        generalPositionDao.insertOrReplace(position);
        return generalPositionDao.load(position.getId());
    }

    public DBCollectionposition saveCollectionPosition(DBCollectionposition collectionPosition) {
        collectionPositionDao.insertOrReplace(collectionPosition);
        return collectionPositionDao.load(collectionPosition.getRecordId());
    }

    public void clearCollectionPositions() {
        collectionPositionDao.deleteAll();
    }

    public void deleteCollectionPosition(Long recordId) {
        collectionPositionDao.deleteByKey(recordId);
    }

    public void deleteSearchPoi(DBSearchPoi searchPoi) {
        searchPoiDao.delete(searchPoi);
    }

    public void deleteLastTrip(DBLastTrip lastTrip) {
        lastTripDao.delete(lastTrip);
    }

    public DBDeviceSimInfo saveSimInfo(DBDeviceSimInfo simInfo) {
        deviceSimInfoDao.insertOrReplace(simInfo);
        return deviceSimInfoDao.load(simInfo.getDeviceId());
    }

    public DBDeviceSecurityInfo saveSecurityInfo(DBDeviceSecurityInfo securityKey) {
        deviceSecurityInfoDao.insertOrReplace(securityKey);
        return deviceSecurityInfoDao.load(securityKey.getDeviceId());
    }
}
