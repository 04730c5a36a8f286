/*
 * Wraps one greenDAO session over the SQLite file "midrive_db" and gives per-table helpers for
 * search history, account data, devices with their detail, vehicle, data usage and trip rows, and
 * saved positions. The constructor opens the database once and stores one DAO per table in fields
 * that every method reads, so all calls share that one session. Most writes use insertOrReplace
 * and then load on the same key, which hands the stored row back to the caller. The account tables
 * hold a single row under key 0, search history is trimmed toward 20 rows, and general positions
 * keep one row per type.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mibetro.midrive.app.dao.DBAccountUserDao;
import com.mibetro.midrive.app.dao.DBAccountUserInfoDao;
import com.mibetro.midrive.app.dao.DBCollectionpositionDao;
import com.mibetro.midrive.app.dao.DBDeviceDao;
import com.mibetro.midrive.app.dao.DBDeviceDetailDao;
import com.mibetro.midrive.app.dao.DBGeneralpositionDao;
import com.mibetro.midrive.app.dao.DBLastMonthDataUsageDao;
import com.mibetro.midrive.app.dao.DBLastTripDao;
import com.mibetro.midrive.app.dao.DBSearchPoiDao;
import com.mibetro.midrive.app.dao.DBVehicleDao;
import com.mibetro.midrive.app.dao.DaoMaster;
import com.mibetro.midrive.app.dao.DaoSession;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.midrive.app.model.DBDevice;
import com.mibetro.midrive.app.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DBGeneralposition;
import com.mibetro.smartmirror.model.DBLastMonthDataUsage;
import com.mibetro.smartmirror.model.DBLastTrip;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.midrive.app.model.DBVehicle;
import com.mibetro.midrive.base.util.AppLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DBManager {
    private static final String TAG = DBManager.class.getSimpleName();
    private static DBManager instance;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private DBSearchPoiDao mDBSearchPoiDao;

    private DBAccountUserDao mDBAccountUserDao;
    private DBAccountUserInfoDao mDBAccountUserInfoDao;

    private DBDeviceDao mDBDeviceDao;
    private DBDeviceDetailDao mDBDeviceDetailDao;
    private DBVehicleDao mDBVehicleDao;
    private DBLastMonthDataUsageDao mDBLastMonthDataUsageDao;
    private DBLastTripDao mDBLastTripDao;

    private DBGeneralpositionDao mDBGeneralpositionDao;
    private DBCollectionpositionDao mDBCollectionpositionDao;

    /**
     * Builds the instance on the first call with the application context, so the singleton never
     * holds on to an Activity or other short-lived context that was passed in.
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Opens the database synchronously through getWritableDatabase, which may create or upgrade
     * the file on the calling thread. It then fetches every DAO once, so later calls reuse them.
     */
    private DBManager(Context context) {
        // "midrive_db" is also the smart-mirror plug-in's database (its DbService, schema version 11):
        // the same version keeps either helper from downgrading the file, and on opening a file the
        // other one created, the tables this one misses are added.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "midrive_db", null, 11) {
            // Runs on every open, not only on create. Passing true makes createAllTables use IF
            // NOT EXISTS, so tables that already exist keep their rows.
            @Override
            public void onOpen(SQLiteDatabase db) {
                DaoMaster.createAllTables(db, true);
            }

            // Any version increase drops every table and creates them again. All stored rows are
            // lost on upgrade, and no old data is carried over.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AppLog.logDebug2("DbService version " + oldVersion + "-->" + newVersion);
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, true);
            }
        };
        mDaoMaster = new DaoMaster(helper.getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();

        mDBSearchPoiDao = mDaoSession.getDBSearchPoiDao();
        mDBAccountUserDao = mDaoSession.getDBAccountUserDao();
        mDBAccountUserInfoDao = mDaoSession.getDBAccountUserInfoDao();
        mDBDeviceDao = mDaoSession.getDBDeviceDao();
        mDBDeviceDetailDao = mDaoSession.getDBDeviceDetailDao();
        mDBVehicleDao = mDaoSession.getDBVehicleDao();
        mDBLastMonthDataUsageDao = mDaoSession.getDBLastMonthDataUsageDao();
        mDBLastTripDao = mDaoSession.getDBLastTripDao();
        mDBGeneralpositionDao = mDaoSession.getDBGeneralpositionDao();
        mDBCollectionpositionDao = mDaoSession.getDBCollectionpositionDao();
    }

    /**
     * Returns the whole history with the newest Time first; no limit is applied here apart from
     * the trimming done on save.
     */
    public List<DBSearchPoi> loadSearchPoiList(){
        QueryBuilder<DBSearchPoi> queryBuilder = mDBSearchPoiDao.queryBuilder();
        queryBuilder.orderDesc(DBSearchPoiDao.Properties.Time);
        List<DBSearchPoi> datas = queryBuilder.list();
        return datas;
    }

    /**
     * Trims before inserting: with 20 rows stored, one is removed, leaving 19, and the plain
     * insert brings the count back to 20.
     */
    public void saveSearchPoiList(DBSearchPoi dbSearchPoi){
        deleteLastSearchPoi();
        mDBSearchPoiDao.insert(dbSearchPoi);
    }

    /**
     * Matches on exact string equality of the longitude alone and returns the first match, or null
     * when there is none.
     */
    public DBSearchPoi queryIsSaveByLng(String longitude){
        QueryBuilder<DBSearchPoi> queryBuilder = mDBSearchPoiDao.queryBuilder();
        queryBuilder.where(DBSearchPoiDao.Properties.Longitude.eq(longitude));
        List<DBSearchPoi> datas = queryBuilder.list();
        return datas.isEmpty() ? null : datas.get(0);
    }

    /**
     * Deletes the given entity by its own key; the longitude plays no part.
     */
    public void deleteSearchPoiByLng(DBSearchPoi searchPoi) {
        mDBSearchPoiDao.delete(searchPoi);
    }

    public void deleteAllSearchPoi(){
        mDBSearchPoiDao.deleteAll();
    }

    /**
     * Loads every row only to count them. When there are 20 or more, it removes the single row
     * with the smallest Time. Exactly one row goes per call, whether 20 or 22 rows are stored.
     */
    public void deleteLastSearchPoi(){
        List<DBSearchPoi> datas = mDBSearchPoiDao.loadAll();
        if(!datas.isEmpty() && datas.size()>=20){
            QueryBuilder<DBSearchPoi> queryBuilder = mDBSearchPoiDao.queryBuilder();
            queryBuilder.orderAsc(DBSearchPoiDao.Properties.Time).limit(1);
            List<DBSearchPoi> deleteData = queryBuilder.list();
            if(!deleteData.isEmpty()){
                mDBSearchPoiDao.delete(deleteData.get(0));
            }
        }
    }

    /**
     * With the key fixed, insertOrReplace overwrites the one stored row instead of adding another.
     * The row is then read back with the key that insertOrReplace returns.
     */
    public DBAccountUser updateAccountUser(DBAccountUser accountUser) {
        // accountUser的Pk始终为0
        accountUser.setPk(0L);
        long pk = mDBAccountUserDao.insertOrReplace(accountUser);
        return mDBAccountUserDao.load(pk);
    }

    /**
     * Reads the row kept under key 0. It is null when nothing has been saved yet or after
     * clearAccountUser.
     */
    public DBAccountUser getAccountUser(){
        return mDBAccountUserDao.load(0L);
    }

    public void clearAccountUser(){
        mDBAccountUserDao.deleteAll();
    }

    /**
     * Uses the same single-row scheme as updateAccountUser, applied to the user info table.
     */
    public DBAccountUserInfo updateAccountUserInfo(DBAccountUserInfo accountUserInfo) {
        // accountUserInfo的Pk始终为0
        accountUserInfo.setPk(0L);
        long pk = mDBAccountUserInfoDao.insertOrReplace(accountUserInfo);
        return mDBAccountUserInfoDao.load(pk);
    }

    public DBAccountUserInfo getAccountUserInfo(){
        return mDBAccountUserInfoDao.load(0L);
    }

    public void clearAccountUserInfo(){
        mDBAccountUserInfoDao.deleteAll();
    }

    /**
     * Device rows are keyed by the device ID string; this returns null for an unknown ID.
     */
    public DBDevice getDevice(String deviceId){
        return mDBDeviceDao.load(deviceId);
    }

    public List<DBDevice> getDeviceList(){
        return mDBDeviceDao.loadAll();
    }

    /**
     * Upserts by device ID and returns the row as stored, read back by that ID.
     */
    public DBDevice updateDevice(DBDevice dbDevice){
        mDBDeviceDao.insertOrReplace(dbDevice);
        return mDBDeviceDao.load(dbDevice.getDeviceId());
    }

    public void deleteDevice(String deviceId){
        mDBDeviceDao.deleteByKey(deviceId);
    }

    public void deleteAllDevice(){
        mDBDeviceDao.deleteAll();
    }

    /**
     * The detail, vehicle, data usage and last trip helpers below follow the same upsert-then-load
     * scheme. Each is keyed by the device ID, so there is at most one row of each kind per device.
     */
    public DBDeviceDetail updateDeviceDetail(DBDeviceDetail dbDeviceDetail){
        mDBDeviceDetailDao.insertOrReplace(dbDeviceDetail);
        return mDBDeviceDetailDao.load(dbDeviceDetail.getDeviceID());
    }

    public DBDeviceDetail getDeviceDetail(String deviceID){
        return mDBDeviceDetailDao.load(deviceID);
    }

    public void deleteDeviceDetail(String deviceID){
        mDBDeviceDetailDao.deleteByKey(deviceID);
    }

    public void deleteDeviceDetail(DBDeviceDetail deviceDetail){
        mDBDeviceDetailDao.delete(deviceDetail);
    }

    public void deleteAllDeviceDetail(){
        mDBDeviceDetailDao.deleteAll();
    }

    public DBVehicle updateVehicle(DBVehicle dbVehicle){
        mDBVehicleDao.insertOrReplace(dbVehicle);
        return mDBVehicleDao.load(dbVehicle.getDeviceID());
    }

    public DBVehicle getVehicle(String deviceID){
        return mDBVehicleDao.load(deviceID);
    }

    public void deleteVehicle(String deviceID){
        mDBVehicleDao.deleteByKey(deviceID);
    }

    public void deleteVehicle(DBVehicle vehicle){
        mDBVehicleDao.delete(vehicle);
    }

    public void deleteAllVehicle(){
        mDBVehicleDao.deleteAll();
    }

    public DBLastMonthDataUsage updateLastMonthDataUsage(DBLastMonthDataUsage lastMonthDataUsage){
        mDBLastMonthDataUsageDao.insertOrReplace(lastMonthDataUsage);
        return mDBLastMonthDataUsageDao.load(lastMonthDataUsage.getDeviceId());
    }

    public DBLastMonthDataUsage getLastMonthDataUsage(String deviceID){
        return mDBLastMonthDataUsageDao.load(deviceID);
    }

    public void deleteLastMonthDataUsage(String deviceID){
        mDBLastMonthDataUsageDao.deleteByKey(deviceID);
    }

    public void deleteLastMonthDataUsage(DBLastMonthDataUsage lastMonthDataUsage){
        mDBLastMonthDataUsageDao.delete(lastMonthDataUsage);
    }

    public void deleteAllLastMonthDataUsage(){
        mDBLastMonthDataUsageDao.deleteAll();
    }

    public DBLastTrip updateLastTrip(DBLastTrip lastTrip){
        mDBLastTripDao.insertOrReplace(lastTrip);
        return mDBLastTripDao.load(lastTrip.getDeviceId());
    }

    public DBLastTrip getLastTrip(String deviceID){
        return mDBLastTripDao.load(deviceID);
    }

    public void deleteLastTrip(String deviceID){
        mDBLastTripDao.deleteByKey(deviceID);
    }

    public void deleteLastTrip(DBLastTrip lastTrip){
        mDBLastTripDao.delete(lastTrip);
    }

    public void deleteAllLastTrip(){
        mDBLastTripDao.deleteAll();
    }

    /**
     * unique() fails in greenDAO when more than one row matches, and deleting the old row of this
     * type before inserting keeps the match count at most one. The new row is then read back by
     * its id.
     */
    public DBGeneralposition updateGeneralposition(DBGeneralposition generalposition){
        // 每种位置类型只保留一条记录
        DBGeneralposition dbGeneralposition = mDBGeneralpositionDao.queryBuilder().where(DBGeneralpositionDao.Properties.PositionType.eq(generalposition.getPositionType())).build().unique();
        if (dbGeneralposition != null){
            mDBGeneralpositionDao.delete(dbGeneralposition);
        }
        mDBGeneralpositionDao.insertOrReplace(generalposition);
        return mDBGeneralpositionDao.load(generalposition.getId());
    }

    public List<DBGeneralposition> loadGeneralposition(){
        return mDBGeneralpositionDao.loadAll();
    }

    public void deleteAllGeneralposition(){
        mDBGeneralpositionDao.deleteAll();
    }


    /**
     * Keyed by record ID with no per-type limit, so each new record ID adds a row.
     */
    public DBCollectionposition updateCollectionPosition(DBCollectionposition collectionPosition){
        mDBCollectionpositionDao.insertOrReplace(collectionPosition);
        return mDBCollectionpositionDao.load(collectionPosition.getRecordId());
    }

    public List<DBCollectionposition> loadCollectionPosition(){
        return mDBCollectionpositionDao.loadAll();
    }

    public void deleteAllCollectionPosition(){
        mDBCollectionpositionDao.deleteAll();
    }

    /**
     * Deleting a record ID that is not stored leaves the table unchanged.
     */
    public void deleteCollectionPositionByRecordId(Long recordId){
        mDBCollectionpositionDao.deleteByKey(recordId);
    }
}
