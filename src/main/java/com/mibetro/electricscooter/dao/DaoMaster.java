package com.mibetro.electricscooter.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Version 5 is the first with the SIM_TYPE column of "deviceSimInfo" (DbService's onUpgrade).
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DBDeviceDao.createTable(db, ifNotExists);
        DBDeviceDetailDao.createTable(db, ifNotExists);
        DBDeviceSimInfoDao.createTable(db, ifNotExists);
        DBDeviceSecurityInfoDao.createTable(db, ifNotExists);
        DBLastTripDao.createTable(db, ifNotExists);
        DBDeviceOtaInfoDao.createTable(db, ifNotExists);
        DBSearchPoiDao.createTable(db, ifNotExists);
        DBCollectionpositionDao.createTable(db, ifNotExists);
        DBGeneralpositionDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBDeviceDao.dropTable(db, ifExists);
        DBDeviceDetailDao.dropTable(db, ifExists);
        DBDeviceSimInfoDao.dropTable(db, ifExists);
        DBDeviceSecurityInfoDao.dropTable(db, ifExists);
        DBLastTripDao.dropTable(db, ifExists);
        DBDeviceOtaInfoDao.dropTable(db, ifExists);
        DBSearchPoiDao.dropTable(db, ifExists);
        DBCollectionpositionDao.dropTable(db, ifExists);
        DBGeneralpositionDao.dropTable(db, ifExists);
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
        registerDaoClass(DBDeviceDao.class);
        registerDaoClass(DBDeviceDetailDao.class);
        registerDaoClass(DBDeviceSimInfoDao.class);
        registerDaoClass(DBDeviceSecurityInfoDao.class);
        registerDaoClass(DBLastTripDao.class);
        registerDaoClass(DBDeviceOtaInfoDao.class);
        registerDaoClass(DBSearchPoiDao.class);
        registerDaoClass(DBCollectionpositionDao.class);
        registerDaoClass(DBGeneralpositionDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
