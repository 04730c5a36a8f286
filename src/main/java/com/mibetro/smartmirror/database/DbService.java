/*
 * Wraps a greenDAO session over the SQLite database "midrive_db" in a process-wide singleton. It
 * offers load, save, delete and clear calls for device details, last trips, last-month data usage,
 * OTA info, two SIM traffic usage tables, general and collection positions and search POIs. The
 * constructor opens the writable database once and caches one DAO per table from a single session,
 * so every method goes through the same connection. Most save methods write with insert-or-replace
 * and then read the row back by its key, so callers get the stored row rather than their own
 * argument. Device detail queries turn a list of DeviceType filters into one OR condition, which
 * can also be combined with a bind-time range.
 */
package com.mibetro.smartmirror.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.smartmirror.dao.DBCollectionpositionDao;
import com.mibetro.smartmirror.dao.DBDeviceDetailDao;
import com.mibetro.smartmirror.dao.DBDeviceOtaInfoDao;
import com.mibetro.smartmirror.dao.DBDevicePatchSimTrafficUsageDao;
import com.mibetro.smartmirror.dao.DBDeviceSimTrafficUsageDao;
import com.mibetro.smartmirror.dao.DBGeneralpositionDao;
import com.mibetro.smartmirror.dao.DBLastMonthDataUsageDao;
import com.mibetro.smartmirror.dao.DBLastTripDao;
import com.mibetro.smartmirror.dao.DBSearchPoiDao;
import com.mibetro.smartmirror.dao.DaoMaster;
import com.mibetro.smartmirror.dao.DaoSession;
import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.DBDeviceOtaInfo;
import com.mibetro.smartmirror.model.DBDevicePatchSimTrafficUsage;
import com.mibetro.smartmirror.model.DBDeviceSimTrafficUsage;
import com.mibetro.electricscooter.model.DBGeneralposition;
import com.mibetro.smartmirror.model.DBLastMonthDataUsage;
import com.mibetro.smartmirror.model.DBLastTrip;
import com.mibetro.electricscooter.model.DBSearchPoi;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class DbService {

    private static final String TAG = DbService.class.getSimpleName();


    /**
     * Single shared instance, created lazily by getInstance and kept in this static field for the
     * life of the process.
     */
    private static DbService instance;

    /**
     * Bound to the writable database; it creates the session below, and the upgrade path drops and
     * creates tables through its static helpers.
     */
    private DaoMaster daoMaster;
    /**
     * Every cached DAO below is taken from this one session.
     */
    private DaoSession daoSession;

    /**
     * DAOs are fetched once in the constructor, and each one maps one entity to its table.
     */
    private DBDeviceDetailDao deviceDetailDao;
    private DBLastTripDao lastTripDao;
    private DBLastMonthDataUsageDao lastMonthDataUsageDao;
    private DBGeneralpositionDao generalPositionDao;
    private DBCollectionpositionDao collectionPositionDao;
    private DBDeviceOtaInfoDao deviceOtaInfoDao;
    private DBDeviceSimTrafficUsageDao deviceSimTrafficUsageDao;
    private DBDevicePatchSimTrafficUsageDao devicePatchSimTrafficUsageDao;
    private DBSearchPoiDao searchPoiDao;

    private DbService(Context context) {

        // Only the upgrade path is overridden; first-time creation is left to the
        // DaoMaster.OpenHelper base class.
        SQLiteOpenHelper helper = new DaoMaster.OpenHelper(context, "midrive_db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AppLog.logDebug2("DbService version " + oldVersion + "-->" + newVersion );
                // Schemas up to version 9 are rebuilt; version 10 only lacks the patch sim traffic table
                if (oldVersion <= 9) {
                    // Dropping before creating discards every stored row; the true flags let both
                    // steps tolerate tables that are absent or already present.
                    DaoMaster.dropAllTables(db, true);
                    DaoMaster.createAllTables(db, true);
                } else if (oldVersion <= 10) {
                    // ifNotExists is true, so running this on a database that already has the
                    // table does nothing.
                    DBDevicePatchSimTrafficUsageDao.createTable(db, true);
                }

            }
        };
        // getWritableDatabase runs any needed create or upgrade first, so the DAOs below are
        // obtained after the schema change.
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();

        searchPoiDao = daoSession.getDBSearchPoiDao();
        deviceDetailDao = daoSession.getDBDeviceDetailDao();
        lastMonthDataUsageDao = daoSession.getDBLastMonthDataUsageDao();
        lastTripDao = daoSession.getDBLastTripDao();
        generalPositionDao = daoSession.getDBGeneralpositionDao();
        collectionPositionDao = daoSession.getDBCollectionpositionDao();
        deviceOtaInfoDao = daoSession.getDBDeviceOtaInfoDao();
        deviceSimTrafficUsageDao = daoSession.getDBDeviceSimTrafficUsageDao();
        devicePatchSimTrafficUsageDao = daoSession.getDBDevicePatchSimTrafficUsageDao();


    }

    /**
     * Keeps only the application context, so a passed Activity is not retained by the singleton;
     * once the instance exists, later context arguments are ignored.
     */
    public static DbService getInstance(Context context) {
        if (instance == null) {
            instance = new DbService(context.getApplicationContext());
        }

        return instance;
    }



    /**
     * Looks up by primary key, the device ID, and returns null when no row exists.
     */
    public DBDeviceDetail loadDeviceDetail(String deviceId) {
        return deviceDetailDao.load(deviceId);
    }

    /**
     * Replaces any row with the same key, then returns the freshly loaded row; the other save
     * methods below follow the same pattern.
     */
    public DBDeviceDetail saveDeviceDetail(DBDeviceDetail deviceDetail) {
        deviceDetailDao.insertOrReplace(deviceDetail);
        return deviceDetailDao.load(deviceDetail.getDeviceID());
    }

    /**
     * Each DeviceType becomes Type=type AND Module=module when both are non-zero, otherwise Type
     * IS NULL OR Module IS NULL; the conditions are ORed and the rows sorted by BindTime
     * ascending.
     */
    public List<DBDeviceDetail> loadDeviceDetails(DeviceType... deviceTypes) {
        QueryBuilder<DBDeviceDetail> qb = deviceDetailDao.queryBuilder();
        WhereCondition whereCondition0 = null;
        WhereCondition whereCondition1 = null;
        List<WhereCondition> whereConditionXs = new ArrayList<>();
        WhereCondition whereConditionX = null;

        if(deviceTypes != null && deviceTypes.length > 0) {
            for(int i = 0; i < deviceTypes.length; i++) {
                DeviceType deviceType = deviceTypes[i];

                if (deviceType.getType() != 0 && deviceType.getModule() != 0) {
                    whereConditionX = qb.and(DBDeviceDetailDao.Properties.Type.eq(deviceType.getType()), DBDeviceDetailDao.Properties.Module.eq(deviceType.getModule()));
                } else {
                    // A type or module of 0 selects rows whose type data was never filled in, so
                    // (0,0) and (1,0) both produce this null check.
                    whereConditionX = qb.or(DBDeviceDetailDao.Properties.Type.isNull(), DBDeviceDetailDao.Properties.Module.isNull());
                }

                // The first two conditions are kept apart because whereOr takes two fixed
                // conditions before its varargs.
                if (i == 0) {
                    whereCondition0 = whereConditionX;
                } else if (i == 1) {
                    whereCondition1 = whereConditionX;
                } else {
                    whereConditionXs.add(whereConditionX);
                }
            }
        }

        List<DBDeviceDetail> detailList;
        if (whereCondition0 != null && whereCondition1 != null && whereConditionXs.size() > 0) {
            detailList = qb.whereOr(whereCondition0, whereCondition1, whereConditionXs.toArray(new WhereCondition[whereConditionXs.size()])).orderAsc(DBDeviceDetailDao.Properties.BindTime).list();
        } else if (whereCondition0 != null && whereCondition1 != null) {
            // Example: types (1,1001) and (0,0) give (Type=1 AND Module=1001) OR (Type IS NULL OR
            // Module IS NULL).
            detailList = qb.whereOr(whereCondition0, whereCondition1).orderAsc(DBDeviceDetailDao.Properties.BindTime).list();
        } else if (whereCondition0 != null) {
            detailList = qb.where(whereCondition0).orderAsc(DBDeviceDetailDao.Properties.BindTime).list();
        } else {
            // Reached only when no types were given, since any type sets whereCondition0; this
            // branch returns every row and skips the BindTime sort.
            detailList = deviceDetailDao.loadAll();
        }
        return detailList;
    }

    /**
     * Uses the same per-type OR as loadDeviceDetails, ANDed with BindTime BETWEEN startTime AND endTime,
     * which includes both bounds. Results are not ordered. With no types, only the time range
     * applies.
     */
    public List<DBDeviceDetail> loadDeviceDetailsBetween(Long startTime, Long endTime, DeviceType... deviceTypes) {
        QueryBuilder<DBDeviceDetail> qb = deviceDetailDao.queryBuilder();
        WhereCondition whereCondition0 = null;
        WhereCondition whereCondition1 = null;
        List<WhereCondition> whereConditionXs = new ArrayList<>();
        WhereCondition whereConditionX = null;

        if(deviceTypes != null && deviceTypes.length > 0) {
            for(int i = 0; i < deviceTypes.length; i++) {
                DeviceType deviceType = deviceTypes[i];

                if (deviceType.getType() != 0 && deviceType.getModule() != 0) {
                    whereConditionX = qb.and(DBDeviceDetailDao.Properties.Type.eq(deviceType.getType()), DBDeviceDetailDao.Properties.Module.eq(deviceType.getModule()));
                } else {
                    whereConditionX = qb.or(DBDeviceDetailDao.Properties.Type.isNull(), DBDeviceDetailDao.Properties.Module.isNull());
                }

                if (i == 0) {
                    whereCondition0 = whereConditionX;
                } else if (i == 1) {
                    whereCondition1 = whereConditionX;
                } else {
                    whereConditionXs.add(whereConditionX);
                }
            }
        }

        WhereCondition whereCondition = null;
        if (whereCondition0 != null && whereCondition1 != null && whereConditionXs.size() > 0) {
            // qb.or also needs two fixed conditions, hence the same three-way split as in
            // loadDeviceDetails.
            whereCondition = qb.or(whereCondition0, whereCondition1, whereConditionXs.toArray(new WhereCondition[whereConditionXs.size()]));
        }else if (whereCondition0 != null && whereCondition1 != null) {
            whereCondition = qb.or(whereCondition0, whereCondition1);
        } else if (whereCondition0 != null) {
            whereCondition = whereCondition0;
        }
        List<DBDeviceDetail> detailList;
        if (whereCondition != null) {
            // Conditions passed together to where are ANDed, here the inclusive BindTime range and
            // the combined type condition.
            detailList = qb.where(DBDeviceDetailDao.Properties.BindTime.between(startTime, endTime), whereCondition).list();
        } else {
            detailList = qb.where(DBDeviceDetailDao.Properties.BindTime.between(startTime, endTime)).list();
        }
        return detailList;
    }

    public void clearDeviceDetails() {
        deviceDetailDao.deleteAll();
    }

    public void deleteDeviceDetail(DBDeviceDetail dbDeviceDetail) {
        deviceDetailDao.delete(dbDeviceDetail);
    }

    public void deleteDeviceDetailByKey(String key) {
        deviceDetailDao.deleteByKey(key);
    }

    /**
     * Matches on the Id column rather than on the device ID key used by loadDeviceDetail; returns
     * null when no row has this Id.
     */
    public DBDeviceDetail loadDeviceDetailById(Long dbDeviceDetailId) {
        return deviceDetailDao.queryBuilder().where(DBDeviceDetailDao.Properties.Id.eq(dbDeviceDetailId)).unique();

    }

    public DBLastTrip loadLastTrip(String deviceId) {
        return lastTripDao.load(deviceId);
    }

    public DBLastTrip saveLastTrip(DBLastTrip lastTrip) {
        lastTripDao.insertOrReplace(lastTrip);
        return lastTripDao.load(lastTrip.getDeviceId());
    }

    public void clearLastTrips() {
        lastTripDao.deleteAll();
    }

    public void deleteLastTrip(DBLastTrip dbLastTrip) {
        lastTripDao.delete(dbLastTrip);
    }

    public void deleteLastTripByKey(String key) {
        lastTripDao.deleteByKey(key);
    }

    public DBLastMonthDataUsage loadLastMonthDataUsage(String deviceId) {
        return lastMonthDataUsageDao.load(deviceId);
    }

    public DBLastMonthDataUsage saveLastMonthDataUsage(DBLastMonthDataUsage lastMonthDataUsage) {
        lastMonthDataUsageDao.insertOrReplace(lastMonthDataUsage);
        return lastMonthDataUsageDao.load(lastMonthDataUsage.getDeviceId());
    }

    public void clearLastMonthDataUsages() {
        lastMonthDataUsageDao.deleteAll();
    }

    public void deleteLastMonthDataUsage(DBLastMonthDataUsage lastMonthDataUsage) {
        lastMonthDataUsageDao.delete(lastMonthDataUsage);
    }

    public void deleteLastMonthDataUsageByKey(String key) {
        lastMonthDataUsageDao.deleteByKey(key);
    }

    public DBDeviceOtaInfo loadDeviceOtaInfo(String deviceId) {
        return deviceOtaInfoDao.load(deviceId);
    }

    public DBDeviceOtaInfo saveDeviceOtaInfo(DBDeviceOtaInfo deviceOtaInfo) {
        // Stamps the caller's object with the current time in milliseconds before storing, so both
        // the argument and the saved row carry the query time.
        deviceOtaInfo.setQueryTime(System.currentTimeMillis());
        deviceOtaInfoDao.insertOrReplace(deviceOtaInfo);
        return deviceOtaInfoDao.load(deviceOtaInfo.getDeviceId());
    }

    public void clearDeviceOtaInfos() {
        deviceOtaInfoDao.deleteAll();
    }

    public void deleteDeviceOtaInfo(DBDeviceOtaInfo deviceOtaInfo) {
        deviceOtaInfoDao.delete(deviceOtaInfo);
    }

    public void deleteDeviceOtaInfoByKey(String key) {
        deviceOtaInfoDao.deleteByKey(key);
    }

    public List<DBGeneralposition> loadGeneralPositions() {
        return generalPositionDao.loadAll();
    }

    // Only one general position is kept per position type
    public DBGeneralposition saveGeneralPosition(DBGeneralposition dbGeneralposition) {
        // Finds the stored position with the same PositionType; deleting it first keeps one row
        // per type even when the new row has a different id.
        DBGeneralposition gp = generalPositionDao.queryBuilder().where(DBGeneralpositionDao.Properties.PositionType.eq(dbGeneralposition.getPositionType())).build().unique();
        if (gp != null) {
            generalPositionDao.delete(gp);
        }
        generalPositionDao.insertOrReplace(dbGeneralposition);
        // Reloaded by the entity's id, not by its position type.
        return generalPositionDao.load(dbGeneralposition.getId());
    }

    public void clearGeneralPositions() {
        generalPositionDao.deleteAll();
    }


    public List<DBCollectionposition> loadCollectionPositions() {
        return collectionPositionDao.loadAll();
    }

    public DBCollectionposition saveCollectionPosition(DBCollectionposition collectionposition) {
        collectionPositionDao.insertOrReplace(collectionposition);
        // Reloaded by record ID, the key passed to deleteCollectionPositionByKey as well.
        return collectionPositionDao.load(collectionposition.getRecordId());
    }

    public void clearCollectionPositions() {
        collectionPositionDao.deleteAll();
    }

    public void deleteCollectionPositionByKey(Long key) {
        collectionPositionDao.deleteByKey(key);
    }

    public DBDeviceSimTrafficUsage saveDeviceSimTrafficUsage(DBDeviceSimTrafficUsage dbDeviceSimTrafficUsage) {
        deviceSimTrafficUsageDao.insertOrReplace(dbDeviceSimTrafficUsage);
        return deviceSimTrafficUsageDao.load(dbDeviceSimTrafficUsage.getDeviceId());
    }

    public DBDevicePatchSimTrafficUsage saveDevicePatchSimTrafficUsage(DBDevicePatchSimTrafficUsage dBDevicePatchSimTrafficUsage) {
        devicePatchSimTrafficUsageDao.insertOrReplace(dBDevicePatchSimTrafficUsage);
        return devicePatchSimTrafficUsageDao.load(dBDevicePatchSimTrafficUsage.getDeviceId());
    }

    public List<DBDeviceSimTrafficUsage> loadDeviceSimTrafficUsages() {
        return deviceSimTrafficUsageDao.loadAll();
    }

    public DBDeviceSimTrafficUsage findDeviceSimTrafficUsage(String deviceId) {
        // Returns the device's row with the lowest Order, which is the first entry of a list saved
        // through DeviceRepository.saveDeviceSimTrafficUsages; limit(1) keeps unique() to one row,
        // and null comes back when the device has none.
        DBDeviceSimTrafficUsage trafficUsage = deviceSimTrafficUsageDao.queryBuilder()
                .where(DBDeviceSimTrafficUsageDao.Properties.DeviceId.eq(deviceId))
                .orderAsc(DBDeviceSimTrafficUsageDao.Properties.Order)
                .limit(1)
                .build().unique();
        if (trafficUsage != null) {
            return trafficUsage;
        }
        return null;
    }
    public List<DBDeviceSimTrafficUsage> loadDeviceSimTrafficUsagesByDevice(String deviceId) {
        // Rows come back in no set order; sort on Order if the saved sequence matters.
        List<DBDeviceSimTrafficUsage> trafficUsages = deviceSimTrafficUsageDao.queryBuilder()
                .where(DBDeviceSimTrafficUsageDao.Properties.DeviceId.eq(deviceId))
                .list();
        if (trafficUsages != null) {
            return trafficUsages;
        }
        return null;
    }
    public DBDevicePatchSimTrafficUsage findDevicePatchSimTrafficUsage(String deviceId) {
        // Same lowest-Order lookup as findDeviceSimTrafficUsage, run against the patch table.
        DBDevicePatchSimTrafficUsage trafficUsage = devicePatchSimTrafficUsageDao.queryBuilder()
                .where(DBDevicePatchSimTrafficUsageDao.Properties.DeviceId.eq(deviceId))
                .orderAsc(DBDevicePatchSimTrafficUsageDao.Properties.Order)
                .limit(1)
                .build().unique();
        if (trafficUsage != null) {
            return trafficUsage;
        }
        return null;
    }
    public List<DBDevicePatchSimTrafficUsage> loadDevicePatchSimTrafficUsages(String deviceId) {
        List<DBDevicePatchSimTrafficUsage> trafficUsages = devicePatchSimTrafficUsageDao.queryBuilder()
                .where(DBDevicePatchSimTrafficUsageDao.Properties.DeviceId.eq(deviceId))
                .list();
        if (trafficUsages != null) {
            return trafficUsages;
        }
        return null;
    }

    public void clearDeviceSimTrafficUsages() {
        deviceSimTrafficUsageDao.deleteAll();
    }

    public void deleteDeviceSimTrafficUsageByKey(String key) {
        deviceSimTrafficUsageDao.deleteByKey(key);
    }

    public void deleteDevicePatchSimTrafficUsageByKey(String key) {
        devicePatchSimTrafficUsageDao.deleteByKey(key);
    }
    public void clearDevicePatchSimTrafficUsages() {
        devicePatchSimTrafficUsageDao.deleteAll();
    }
    public void insertSearchPoi(DBSearchPoi dbSearchPoi) {
        // Trimming first caps the table: with 19 rows no trim runs and the insert makes 20, and
        // with 20 rows one is trimmed and the insert brings it back to 20.
        trimSearchPois();
        searchPoiDao.insert(dbSearchPoi);
    }

    public void deleteSearchPoi(DBSearchPoi dbSearchPoi) {
        searchPoiDao.delete(dbSearchPoi);
    }

    public void clearSearchPois() {
        searchPoiDao.deleteAll();
    }

    // Once 20 records are stored, the oldest one is removed
    public void trimSearchPois() {
        // Only one row, the one with the smallest Time, is deleted per call, so a table already
        // holding 25 rows still has 24 afterwards.
        List<DBSearchPoi> searchPois = searchPoiDao.loadAll();
        if (!searchPois.isEmpty()
                && searchPois.size() >= 20) {
           QueryBuilder<DBSearchPoi> qb = searchPoiDao.queryBuilder();
           qb.orderAsc(DBSearchPoiDao.Properties.Time).limit(1);
           List<DBSearchPoi> list = qb.list();
            if (!list.isEmpty()) {
                searchPoiDao.delete(list.get(0));
            }
        }
    }

    public List<DBSearchPoi> loadSearchPoisByTimeDesc() {
        QueryBuilder<DBSearchPoi> qb = searchPoiDao.queryBuilder();
        // Newest searches come first.
        qb.orderDesc(DBSearchPoiDao.Properties.Time);
        return qb.list();
    }

    public DBSearchPoi findSearchPoiByLongitude(String longitude) {
        QueryBuilder<DBSearchPoi> qb = searchPoiDao.queryBuilder();
        // Matches the longitude string exactly; when several rows share it, the first row returned
        // is used, and the query sets no order.
        qb.where(DBSearchPoiDao.Properties.Longitude.eq(longitude));
        List<DBSearchPoi> list = qb.list();
        return list.isEmpty() ? null : list.get(0);
    }



}
