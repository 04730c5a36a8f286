package com.mibetro.midrive.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 14): knows all DAOs of "mibetro_db", and those of the older
 * "midrive_db" (service/DBManager).
*/ 
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 14;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DBAccountUserDao.createTable(db, ifNotExists);
        DBAccountUserInfoDao.createTable(db, ifNotExists);
        DBAccountHomeStreamTipDao.createTable(db, ifNotExists);
        DBCarserviceAccountcarDao.createTable(db, ifNotExists);
        DBLocalMediaItemDao.createTable(db, ifNotExists);
        DBValidAdvertHomeHeroDao.createTable(db, ifNotExists);
        DBGpsInfoDao.createTable(db, ifNotExists);
        DBBannerDao.createTable(db, ifNotExists);
        DBFeedsDao.createTable(db, ifNotExists);
        DBFeedReplyDao.createTable(db, ifNotExists);
        DBSearchPoiDao.createTable(db, ifNotExists);
        DBDeviceDao.createTable(db, ifNotExists);
        DBDeviceDetailDao.createTable(db, ifNotExists);
        DBVehicleDao.createTable(db, ifNotExists);
        DBLastMonthDataUsageDao.createTable(db, ifNotExists);
        DBLastTripDao.createTable(db, ifNotExists);
        DBGeneralpositionDao.createTable(db, ifNotExists);
        DBCollectionpositionDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBAccountUserDao.dropTable(db, ifExists);
        DBAccountUserInfoDao.dropTable(db, ifExists);
        DBAccountHomeStreamTipDao.dropTable(db, ifExists);
        DBCarserviceAccountcarDao.dropTable(db, ifExists);
        DBLocalMediaItemDao.dropTable(db, ifExists);
        DBValidAdvertHomeHeroDao.dropTable(db, ifExists);
        DBGpsInfoDao.dropTable(db, ifExists);
        DBBannerDao.dropTable(db, ifExists);
        DBFeedsDao.dropTable(db, ifExists);
        DBFeedReplyDao.dropTable(db, ifExists);
        DBSearchPoiDao.dropTable(db, ifExists);
        DBDeviceDao.dropTable(db, ifExists);
        DBDeviceDetailDao.dropTable(db, ifExists);
        DBVehicleDao.dropTable(db, ifExists);
        DBLastMonthDataUsageDao.dropTable(db, ifExists);
        DBLastTripDao.dropTable(db, ifExists);
        DBGeneralpositionDao.dropTable(db, ifExists);
        DBCollectionpositionDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /** A database file that another schema shares keeps that schema's version. */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DBAccountUserDao.class);
        registerDaoClass(DBAccountUserInfoDao.class);
        registerDaoClass(DBAccountHomeStreamTipDao.class);
        registerDaoClass(DBCarserviceAccountcarDao.class);
        registerDaoClass(DBLocalMediaItemDao.class);
        registerDaoClass(DBValidAdvertHomeHeroDao.class);
        registerDaoClass(DBGpsInfoDao.class);
        registerDaoClass(DBBannerDao.class);
        registerDaoClass(DBFeedsDao.class);
        registerDaoClass(DBFeedReplyDao.class);
        registerDaoClass(DBSearchPoiDao.class);
        registerDaoClass(DBDeviceDao.class);
        registerDaoClass(DBDeviceDetailDao.class);
        registerDaoClass(DBVehicleDao.class);
        registerDaoClass(DBLastMonthDataUsageDao.class);
        registerDaoClass(DBLastTripDao.class);
        registerDaoClass(DBGeneralpositionDao.class);
        registerDaoClass(DBCollectionpositionDao.class);
    }
    
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
