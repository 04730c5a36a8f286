/*
 * Builds one greenDAO session over a SQLiteDatabase and holds one DAO for each of nine entity
 * tables. The constructor clones each shared DaoConfig from the supplied map, gives each copy an
 * identity scope of the requested type, wraps it in its DAO, and registers that DAO under its
 * entity class so the base session's generic entity calls reach it. Getters hand out these same
 * DAO instances for the session's life, and clear() empties every per-table identity scope without
 * touching the database.
 */
package com.mibetro.electricscooter.dao;

import android.database.sqlite.SQLiteDatabase;

import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DBDeviceOtaInfo;
import com.mibetro.electricscooter.model.DBDeviceSecurityInfo;
import com.mibetro.electricscooter.model.DBDeviceSimInfo;
import com.mibetro.electricscooter.model.DBGeneralposition;
import com.mibetro.electricscooter.model.DBLastTrip;
import com.mibetro.electricscooter.model.DBSearchPoi;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs taken from the constructor's map; each carries its own
     * identity scope, which clear() empties.
     */
    private final DaoConfig dBDeviceDaoConfig;
    private final DaoConfig dBDeviceDetailDaoConfig;
    private final DaoConfig dBDeviceSimInfoDaoConfig;
    private final DaoConfig dBDeviceSecurityInfoDaoConfig;
    private final DaoConfig dBLastTripDaoConfig;
    private final DaoConfig dBDeviceOtaInfoDaoConfig;
    private final DaoConfig dBSearchPoiDaoConfig;
    private final DaoConfig dBCollectionpositionDaoConfig;
    private final DaoConfig dBGeneralpositionDaoConfig;

    /**
     * One DAO per table, built from the matching config above and bound to this session; none is
     * replaced after construction.
     */
    private final DBDeviceDao dBDeviceDao;
    private final DBDeviceDetailDao dBDeviceDetailDao;
    private final DBDeviceSimInfoDao dBDeviceSimInfoDao;
    private final DBDeviceSecurityInfoDao dBDeviceSecurityInfoDao;
    private final DBLastTripDao dBLastTripDao;
    private final DBDeviceOtaInfoDao dBDeviceOtaInfoDao;
    private final DBSearchPoiDao dBSearchPoiDao;
    private final DBCollectionpositionDao dBCollectionpositionDao;
    private final DBGeneralpositionDao dBGeneralpositionDao;

    /**
     * daoConfigMap must hold an entry for each of the nine DAO classes, because each lookup result
     * is cloned at once and a missing key makes that call throw a NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning means initIdentityScope below sets a scope on this session's copy only, leaving
        // the map's config unchanged for other sessions built from the same map.
        dBDeviceDaoConfig = daoConfigMap.get(DBDeviceDao.class).clone();
        dBDeviceDaoConfig.initIdentityScope(type);

        dBDeviceDetailDaoConfig = daoConfigMap.get(DBDeviceDetailDao.class).clone();
        dBDeviceDetailDaoConfig.initIdentityScope(type);

        dBDeviceSimInfoDaoConfig = daoConfigMap.get(DBDeviceSimInfoDao.class).clone();
        dBDeviceSimInfoDaoConfig.initIdentityScope(type);

        dBDeviceSecurityInfoDaoConfig = daoConfigMap.get(DBDeviceSecurityInfoDao.class).clone();
        dBDeviceSecurityInfoDaoConfig.initIdentityScope(type);

        dBLastTripDaoConfig = daoConfigMap.get(DBLastTripDao.class).clone();
        dBLastTripDaoConfig.initIdentityScope(type);

        dBDeviceOtaInfoDaoConfig = daoConfigMap.get(DBDeviceOtaInfoDao.class).clone();
        dBDeviceOtaInfoDaoConfig.initIdentityScope(type);

        dBSearchPoiDaoConfig = daoConfigMap.get(DBSearchPoiDao.class).clone();
        dBSearchPoiDaoConfig.initIdentityScope(type);

        dBCollectionpositionDaoConfig = daoConfigMap.get(DBCollectionpositionDao.class).clone();
        dBCollectionpositionDaoConfig.initIdentityScope(type);

        dBGeneralpositionDaoConfig = daoConfigMap.get(DBGeneralpositionDao.class).clone();
        dBGeneralpositionDaoConfig.initIdentityScope(type);

        // The configs must be finished before this point, because each DAO constructor takes its
        // config, identity scope included.
        dBDeviceDao = new DBDeviceDao(dBDeviceDaoConfig, this);
        dBDeviceDetailDao = new DBDeviceDetailDao(dBDeviceDetailDaoConfig, this);
        dBDeviceSimInfoDao = new DBDeviceSimInfoDao(dBDeviceSimInfoDaoConfig, this);
        dBDeviceSecurityInfoDao = new DBDeviceSecurityInfoDao(dBDeviceSecurityInfoDaoConfig, this);
        dBLastTripDao = new DBLastTripDao(dBLastTripDaoConfig, this);
        dBDeviceOtaInfoDao = new DBDeviceOtaInfoDao(dBDeviceOtaInfoDaoConfig, this);
        dBSearchPoiDao = new DBSearchPoiDao(dBSearchPoiDaoConfig, this);
        dBCollectionpositionDao = new DBCollectionpositionDao(dBCollectionpositionDaoConfig, this);
        dBGeneralpositionDao = new DBGeneralpositionDao(dBGeneralpositionDaoConfig, this);

        // Registration maps each entity class to its DAO, so the base session's generic entity
        // methods, such as insert or load, can find the right DAO from an entity's class.
        registerDao(DBDevice.class, dBDeviceDao);
        registerDao(DBDeviceDetail.class, dBDeviceDetailDao);
        registerDao(DBDeviceSimInfo.class, dBDeviceSimInfoDao);
        registerDao(DBDeviceSecurityInfo.class, dBDeviceSecurityInfoDao);
        registerDao(DBLastTrip.class, dBLastTripDao);
        registerDao(DBDeviceOtaInfo.class, dBDeviceOtaInfoDao);
        registerDao(DBSearchPoi.class, dBSearchPoiDao);
        registerDao(DBCollectionposition.class, dBCollectionpositionDao);
        registerDao(DBGeneralposition.class, dBGeneralpositionDao);
    }
    
    /**
     * Empties the cached entities of all nine tables, so later loads read rows from the database
     * again; stored data is not deleted.
     */
    public void clear() {
        dBDeviceDaoConfig.getIdentityScope().clear();
        dBDeviceDetailDaoConfig.getIdentityScope().clear();
        dBDeviceSimInfoDaoConfig.getIdentityScope().clear();
        dBDeviceSecurityInfoDaoConfig.getIdentityScope().clear();
        dBLastTripDaoConfig.getIdentityScope().clear();
        dBDeviceOtaInfoDaoConfig.getIdentityScope().clear();
        dBSearchPoiDaoConfig.getIdentityScope().clear();
        dBCollectionpositionDaoConfig.getIdentityScope().clear();
        dBGeneralpositionDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO built in the constructor, so repeated calls give the same
     * instance, sharing this session's identity scope.
     */
    public DBCollectionpositionDao getDBCollectionpositionDao() {
        return dBCollectionpositionDao;
    }

    public DBDeviceDao getDBDeviceDao() {
        return dBDeviceDao;
    }

    public DBDeviceDetailDao getDBDeviceDetailDao() {
        return dBDeviceDetailDao;
    }

    public DBDeviceOtaInfoDao getDBDeviceOtaInfoDao() {
        return dBDeviceOtaInfoDao;
    }

    public DBDeviceSecurityInfoDao getDBDeviceSecurityInfoDao() {
        return dBDeviceSecurityInfoDao;
    }

    public DBDeviceSimInfoDao getDBDeviceSimInfoDao() {
        return dBDeviceSimInfoDao;
    }

    public DBGeneralpositionDao getDBGeneralpositionDao() {
        return dBGeneralpositionDao;
    }

    public DBLastTripDao getDBLastTripDao() {
        return dBLastTripDao;
    }

    public DBSearchPoiDao getDBSearchPoiDao() {
        return dBSearchPoiDao;
    }

}
