package com.mibetro.smartmirror.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 11): knows all DAOs of "midrive_db". DbService upgrades version
 * 10 by adding the patch SIM traffic table and rebuilds anything older.
*/
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 11;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DBDeviceDetailDao.createTable(db, ifNotExists);
        DBLastTripDao.createTable(db, ifNotExists);
        DBLastMonthDataUsageDao.createTable(db, ifNotExists);
        DBGeneralpositionDao.createTable(db, ifNotExists);
        DBCollectionpositionDao.createTable(db, ifNotExists);
        DBDeviceOtaInfoDao.createTable(db, ifNotExists);
        DBDeviceSimTrafficUsageDao.createTable(db, ifNotExists);
        DBDevicePatchSimTrafficUsageDao.createTable(db, ifNotExists);
        DBSearchPoiDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBDeviceDetailDao.dropTable(db, ifExists);
        DBLastTripDao.dropTable(db, ifExists);
        DBLastMonthDataUsageDao.dropTable(db, ifExists);
        DBGeneralpositionDao.dropTable(db, ifExists);
        DBCollectionpositionDao.dropTable(db, ifExists);
        DBDeviceOtaInfoDao.dropTable(db, ifExists);
        DBDeviceSimTrafficUsageDao.dropTable(db, ifExists);
        DBDevicePatchSimTrafficUsageDao.dropTable(db, ifExists);
        DBSearchPoiDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DBDeviceDetailDao.class);
        registerDaoClass(DBLastTripDao.class);
        registerDaoClass(DBLastMonthDataUsageDao.class);
        registerDaoClass(DBGeneralpositionDao.class);
        registerDaoClass(DBCollectionpositionDao.class);
        registerDaoClass(DBDeviceOtaInfoDao.class);
        registerDaoClass(DBDeviceSimTrafficUsageDao.class);
        registerDaoClass(DBDevicePatchSimTrafficUsageDao.class);
        registerDaoClass(DBSearchPoiDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
