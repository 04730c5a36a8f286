package com.mibetro.smartmirror.dao;

import android.database.sqlite.SQLiteDatabase;

import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.DBLastTrip;
import com.mibetro.smartmirror.model.DBLastMonthDataUsage;
import com.mibetro.electricscooter.model.DBGeneralposition;
import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.smartmirror.model.DBDeviceOtaInfo;
import com.mibetro.smartmirror.model.DBDeviceSimTrafficUsage;
import com.mibetro.smartmirror.model.DBDevicePatchSimTrafficUsage;
import com.mibetro.electricscooter.model.DBSearchPoi;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, each with an identity scope that belongs to this session only.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBDeviceDetailDaoConfig;
    private final DaoConfig dBLastTripDaoConfig;
    private final DaoConfig dBLastMonthDataUsageDaoConfig;
    private final DaoConfig dBGeneralpositionDaoConfig;
    private final DaoConfig dBCollectionpositionDaoConfig;
    private final DaoConfig dBDeviceOtaInfoDaoConfig;
    private final DaoConfig dBDeviceSimTrafficUsageDaoConfig;
    private final DaoConfig dBDevicePatchSimTrafficUsageDaoConfig;
    private final DaoConfig dBSearchPoiDaoConfig;

    private final DBDeviceDetailDao dBDeviceDetailDao;
    private final DBLastTripDao dBLastTripDao;
    private final DBLastMonthDataUsageDao dBLastMonthDataUsageDao;
    private final DBGeneralpositionDao dBGeneralpositionDao;
    private final DBCollectionpositionDao dBCollectionpositionDao;
    private final DBDeviceOtaInfoDao dBDeviceOtaInfoDao;
    private final DBDeviceSimTrafficUsageDao dBDeviceSimTrafficUsageDao;
    private final DBDevicePatchSimTrafficUsageDao dBDevicePatchSimTrafficUsageDao;
    private final DBSearchPoiDao dBSearchPoiDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        dBDeviceDetailDaoConfig = daoConfigMap.get(DBDeviceDetailDao.class).clone();
        dBDeviceDetailDaoConfig.initIdentityScope(type);

        dBLastTripDaoConfig = daoConfigMap.get(DBLastTripDao.class).clone();
        dBLastTripDaoConfig.initIdentityScope(type);

        dBLastMonthDataUsageDaoConfig = daoConfigMap.get(DBLastMonthDataUsageDao.class).clone();
        dBLastMonthDataUsageDaoConfig.initIdentityScope(type);

        dBGeneralpositionDaoConfig = daoConfigMap.get(DBGeneralpositionDao.class).clone();
        dBGeneralpositionDaoConfig.initIdentityScope(type);

        dBCollectionpositionDaoConfig = daoConfigMap.get(DBCollectionpositionDao.class).clone();
        dBCollectionpositionDaoConfig.initIdentityScope(type);

        dBDeviceOtaInfoDaoConfig = daoConfigMap.get(DBDeviceOtaInfoDao.class).clone();
        dBDeviceOtaInfoDaoConfig.initIdentityScope(type);

        dBDeviceSimTrafficUsageDaoConfig = daoConfigMap.get(DBDeviceSimTrafficUsageDao.class).clone();
        dBDeviceSimTrafficUsageDaoConfig.initIdentityScope(type);

        dBDevicePatchSimTrafficUsageDaoConfig = daoConfigMap.get(DBDevicePatchSimTrafficUsageDao.class).clone();
        dBDevicePatchSimTrafficUsageDaoConfig.initIdentityScope(type);

        dBSearchPoiDaoConfig = daoConfigMap.get(DBSearchPoiDao.class).clone();
        dBSearchPoiDaoConfig.initIdentityScope(type);

        dBDeviceDetailDao = new DBDeviceDetailDao(dBDeviceDetailDaoConfig, this);
        dBLastTripDao = new DBLastTripDao(dBLastTripDaoConfig, this);
        dBLastMonthDataUsageDao = new DBLastMonthDataUsageDao(dBLastMonthDataUsageDaoConfig, this);
        dBGeneralpositionDao = new DBGeneralpositionDao(dBGeneralpositionDaoConfig, this);
        dBCollectionpositionDao = new DBCollectionpositionDao(dBCollectionpositionDaoConfig, this);
        dBDeviceOtaInfoDao = new DBDeviceOtaInfoDao(dBDeviceOtaInfoDaoConfig, this);
        dBDeviceSimTrafficUsageDao = new DBDeviceSimTrafficUsageDao(dBDeviceSimTrafficUsageDaoConfig, this);
        dBDevicePatchSimTrafficUsageDao = new DBDevicePatchSimTrafficUsageDao(dBDevicePatchSimTrafficUsageDaoConfig, this);
        dBSearchPoiDao = new DBSearchPoiDao(dBSearchPoiDaoConfig, this);

        registerDao(DBDeviceDetail.class, dBDeviceDetailDao);
        registerDao(DBLastTrip.class, dBLastTripDao);
        registerDao(DBLastMonthDataUsage.class, dBLastMonthDataUsageDao);
        registerDao(DBGeneralposition.class, dBGeneralpositionDao);
        registerDao(DBCollectionposition.class, dBCollectionpositionDao);
        registerDao(DBDeviceOtaInfo.class, dBDeviceOtaInfoDao);
        registerDao(DBDeviceSimTrafficUsage.class, dBDeviceSimTrafficUsageDao);
        registerDao(DBDevicePatchSimTrafficUsage.class, dBDevicePatchSimTrafficUsageDao);
        registerDao(DBSearchPoi.class, dBSearchPoiDao);
    }

    public void clear() {
        dBDeviceDetailDaoConfig.getIdentityScope().clear();
        dBLastTripDaoConfig.getIdentityScope().clear();
        dBLastMonthDataUsageDaoConfig.getIdentityScope().clear();
        dBGeneralpositionDaoConfig.getIdentityScope().clear();
        dBCollectionpositionDaoConfig.getIdentityScope().clear();
        dBDeviceOtaInfoDaoConfig.getIdentityScope().clear();
        dBDeviceSimTrafficUsageDaoConfig.getIdentityScope().clear();
        dBDevicePatchSimTrafficUsageDaoConfig.getIdentityScope().clear();
        dBSearchPoiDaoConfig.getIdentityScope().clear();
    }

    public DBDeviceDetailDao getDBDeviceDetailDao() {
        return dBDeviceDetailDao;
    }

    public DBLastTripDao getDBLastTripDao() {
        return dBLastTripDao;
    }

    public DBLastMonthDataUsageDao getDBLastMonthDataUsageDao() {
        return dBLastMonthDataUsageDao;
    }

    public DBGeneralpositionDao getDBGeneralpositionDao() {
        return dBGeneralpositionDao;
    }

    public DBCollectionpositionDao getDBCollectionpositionDao() {
        return dBCollectionpositionDao;
    }

    public DBDeviceOtaInfoDao getDBDeviceOtaInfoDao() {
        return dBDeviceOtaInfoDao;
    }

    public DBDeviceSimTrafficUsageDao getDBDeviceSimTrafficUsageDao() {
        return dBDeviceSimTrafficUsageDao;
    }

    public DBDevicePatchSimTrafficUsageDao getDBDevicePatchSimTrafficUsageDao() {
        return dBDevicePatchSimTrafficUsageDao;
    }

    public DBSearchPoiDao getDBSearchPoiDao() {
        return dBSearchPoiDao;
    }

}
