/*
 * Builds and holds one greenDAO data-access object for each of eighteen entity types, all over a
 * single SQLiteDatabase. The constructor takes a shared map of template configs and clones each
 * one. It gives each clone an identity scope of the requested type, builds the DAO from that
 * clone, and registers the DAO under its entity class so the inherited generic session calls can
 * route by entity. Each config and DAO is created once per session and kept in final fields. The
 * getters hand out those same instances, and clear() empties every per-session identity scope.
 */
package com.mibetro.midrive.app.dao;

import android.database.sqlite.SQLiteDatabase;

import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.midrive.app.model.DBDevice;
import com.mibetro.midrive.app.model.DBDeviceDetail;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.DBFeedReply;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.electricscooter.model.DBGeneralposition;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.smartmirror.model.DBLastMonthDataUsage;
import com.mibetro.smartmirror.model.DBLastTrip;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;
import com.mibetro.midrive.app.model.DBVehicle;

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
     * Private copies of the template configs, one per DAO; each carries the identity scope that
     * its DAO caches loaded entities in and that clear() empties.
     */
    private final DaoConfig dBAccountUserDaoConfig;
    private final DaoConfig dBAccountUserInfoDaoConfig;
    private final DaoConfig dBAccountHomeStreamTipDaoConfig;
    private final DaoConfig dBCarserviceAccountcarDaoConfig;
    private final DaoConfig dBLocalMediaItemDaoConfig;
    private final DaoConfig dBValidAdvertHomeHeroDaoConfig;
    private final DaoConfig dBGpsInfoDaoConfig;
    private final DaoConfig dBBannerDaoConfig;
    private final DaoConfig dBFeedsDaoConfig;
    private final DaoConfig dBFeedReplyDaoConfig;
    private final DaoConfig dBSearchPoiDaoConfig;
    private final DaoConfig dBDeviceDaoConfig;
    private final DaoConfig dBDeviceDetailDaoConfig;
    private final DaoConfig dBVehicleDaoConfig;
    private final DaoConfig dBLastMonthDataUsageDaoConfig;
    private final DaoConfig dBLastTripDaoConfig;
    private final DaoConfig dBGeneralpositionDaoConfig;
    private final DaoConfig dBCollectionpositionDaoConfig;

    /**
     * DAOs built in the constructor from the matching config above and this session; they live as
     * long as the session, and the getters return these exact instances.
     */
    private final DBAccountUserDao dBAccountUserDao;
    private final DBAccountUserInfoDao dBAccountUserInfoDao;
    private final DBAccountHomeStreamTipDao dBAccountHomeStreamTipDao;
    private final DBCarserviceAccountcarDao dBCarserviceAccountcarDao;
    private final DBLocalMediaItemDao dBLocalMediaItemDao;
    private final DBValidAdvertHomeHeroDao dBValidAdvertHomeHeroDao;
    private final DBGpsInfoDao dBGpsInfoDao;
    private final DBBannerDao dBBannerDao;
    private final DBFeedsDao dBFeedsDao;
    private final DBFeedReplyDao dBFeedReplyDao;
    private final DBSearchPoiDao dBSearchPoiDao;
    private final DBDeviceDao dBDeviceDao;
    private final DBDeviceDetailDao dBDeviceDetailDao;
    private final DBVehicleDao dBVehicleDao;
    private final DBLastMonthDataUsageDao dBLastMonthDataUsageDao;
    private final DBLastTripDao dBLastTripDao;
    private final DBGeneralpositionDao dBGeneralpositionDao;
    private final DBCollectionpositionDao dBCollectionpositionDao;

    /**
     * The map must hold a config for every one of the eighteen DAO classes. A missing entry makes
     * get return null, so the following clone() throws a NullPointerException and the session is
     * never built. The type argument is applied to every config alike, so all DAOs in one session
     * share one caching policy.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands the database to the greenDAO base class, which keeps it for the session's own
        // operations.
        super(db);

        // Cloning leaves the shared template untouched, so several sessions built from one map
        // each get their own config and identity scope instead of sharing cached entities.
        dBAccountUserDaoConfig = daoConfigMap.get(DBAccountUserDao.class).clone();
        // The scope must exist before the DAO is constructed below, because the DAO reads its
        // scope from this config when it is created.
        dBAccountUserDaoConfig.initIdentityScope(type);

        dBAccountUserInfoDaoConfig = daoConfigMap.get(DBAccountUserInfoDao.class).clone();
        dBAccountUserInfoDaoConfig.initIdentityScope(type);

        dBAccountHomeStreamTipDaoConfig = daoConfigMap.get(DBAccountHomeStreamTipDao.class).clone();
        dBAccountHomeStreamTipDaoConfig.initIdentityScope(type);

        dBCarserviceAccountcarDaoConfig = daoConfigMap.get(DBCarserviceAccountcarDao.class).clone();
        dBCarserviceAccountcarDaoConfig.initIdentityScope(type);

        dBLocalMediaItemDaoConfig = daoConfigMap.get(DBLocalMediaItemDao.class).clone();
        dBLocalMediaItemDaoConfig.initIdentityScope(type);

        dBValidAdvertHomeHeroDaoConfig = daoConfigMap.get(DBValidAdvertHomeHeroDao.class).clone();
        dBValidAdvertHomeHeroDaoConfig.initIdentityScope(type);

        dBGpsInfoDaoConfig = daoConfigMap.get(DBGpsInfoDao.class).clone();
        dBGpsInfoDaoConfig.initIdentityScope(type);

        dBBannerDaoConfig = daoConfigMap.get(DBBannerDao.class).clone();
        dBBannerDaoConfig.initIdentityScope(type);

        dBFeedsDaoConfig = daoConfigMap.get(DBFeedsDao.class).clone();
        dBFeedsDaoConfig.initIdentityScope(type);

        dBFeedReplyDaoConfig = daoConfigMap.get(DBFeedReplyDao.class).clone();
        dBFeedReplyDaoConfig.initIdentityScope(type);

        dBSearchPoiDaoConfig = daoConfigMap.get(DBSearchPoiDao.class).clone();
        dBSearchPoiDaoConfig.initIdentityScope(type);

        dBDeviceDaoConfig = daoConfigMap.get(DBDeviceDao.class).clone();
        dBDeviceDaoConfig.initIdentityScope(type);

        dBDeviceDetailDaoConfig = daoConfigMap.get(DBDeviceDetailDao.class).clone();
        dBDeviceDetailDaoConfig.initIdentityScope(type);

        dBVehicleDaoConfig = daoConfigMap.get(DBVehicleDao.class).clone();
        dBVehicleDaoConfig.initIdentityScope(type);

        dBLastMonthDataUsageDaoConfig = daoConfigMap.get(DBLastMonthDataUsageDao.class).clone();
        dBLastMonthDataUsageDaoConfig.initIdentityScope(type);

        dBLastTripDaoConfig = daoConfigMap.get(DBLastTripDao.class).clone();
        dBLastTripDaoConfig.initIdentityScope(type);

        dBGeneralpositionDaoConfig = daoConfigMap.get(DBGeneralpositionDao.class).clone();
        dBGeneralpositionDaoConfig.initIdentityScope(type);

        // The final pair follows the same clone-then-scope pattern. Adding an entity means
        // repeating it here, building its DAO, registering it, clearing its scope in clear() and
        // adding a getter.
        dBCollectionpositionDaoConfig = daoConfigMap.get(DBCollectionpositionDao.class).clone();
        dBCollectionpositionDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has been cloned and scoped; each receives this
        // session along with its config.
        dBAccountUserDao = new DBAccountUserDao(dBAccountUserDaoConfig, this);
        dBAccountUserInfoDao = new DBAccountUserInfoDao(dBAccountUserInfoDaoConfig, this);
        dBAccountHomeStreamTipDao = new DBAccountHomeStreamTipDao(dBAccountHomeStreamTipDaoConfig, this);
        dBCarserviceAccountcarDao = new DBCarserviceAccountcarDao(dBCarserviceAccountcarDaoConfig, this);
        dBLocalMediaItemDao = new DBLocalMediaItemDao(dBLocalMediaItemDaoConfig, this);
        dBValidAdvertHomeHeroDao = new DBValidAdvertHomeHeroDao(dBValidAdvertHomeHeroDaoConfig, this);
        dBGpsInfoDao = new DBGpsInfoDao(dBGpsInfoDaoConfig, this);
        dBBannerDao = new DBBannerDao(dBBannerDaoConfig, this);
        dBFeedsDao = new DBFeedsDao(dBFeedsDaoConfig, this);
        dBFeedReplyDao = new DBFeedReplyDao(dBFeedReplyDaoConfig, this);
        dBSearchPoiDao = new DBSearchPoiDao(dBSearchPoiDaoConfig, this);
        dBDeviceDao = new DBDeviceDao(dBDeviceDaoConfig, this);
        dBDeviceDetailDao = new DBDeviceDetailDao(dBDeviceDetailDaoConfig, this);
        dBVehicleDao = new DBVehicleDao(dBVehicleDaoConfig, this);
        dBLastMonthDataUsageDao = new DBLastMonthDataUsageDao(dBLastMonthDataUsageDaoConfig, this);
        dBLastTripDao = new DBLastTripDao(dBLastTripDaoConfig, this);
        dBGeneralpositionDao = new DBGeneralpositionDao(dBGeneralpositionDaoConfig, this);
        dBCollectionpositionDao = new DBCollectionpositionDao(dBCollectionpositionDaoConfig, this);

        // Registering maps each entity class to its DAO in the base class. Generic session calls
        // such as insert or load use this map to find the right DAO for an object, so an entity
        // class not registered here cannot be handled that way.
        registerDao(DBAccountUser.class, dBAccountUserDao);
        registerDao(DBAccountUserInfo.class, dBAccountUserInfoDao);
        registerDao(DBAccountHomeStreamTip.class, dBAccountHomeStreamTipDao);
        registerDao(DBCarserviceAccountcar.class, dBCarserviceAccountcarDao);
        registerDao(DBLocalMediaItem.class, dBLocalMediaItemDao);
        registerDao(DBValidAdvertHomeHero.class, dBValidAdvertHomeHeroDao);
        registerDao(DBGpsInfo.class, dBGpsInfoDao);
        registerDao(DBBanner.class, dBBannerDao);
        registerDao(DBFeeds.class, dBFeedsDao);
        registerDao(DBFeedReply.class, dBFeedReplyDao);
        registerDao(DBSearchPoi.class, dBSearchPoiDao);
        registerDao(DBDevice.class, dBDeviceDao);
        registerDao(DBDeviceDetail.class, dBDeviceDetailDao);
        registerDao(DBVehicle.class, dBVehicleDao);
        registerDao(DBLastMonthDataUsage.class, dBLastMonthDataUsageDao);
        registerDao(DBLastTrip.class, dBLastTripDao);
        registerDao(DBGeneralposition.class, dBGeneralpositionDao);
        registerDao(DBCollectionposition.class, dBCollectionpositionDao);
    }
    
    /**
     * Empties the identity scope of all eighteen DAOs, so objects already loaded are no longer
     * served from cache and the next query reads rows again from the database. Stored data is not
     * touched, and objects callers still hold stay usable but are no longer the shared instance
     * for their key.
     */
    public void clear() {
        dBAccountUserDaoConfig.getIdentityScope().clear();
        dBAccountUserInfoDaoConfig.getIdentityScope().clear();
        dBAccountHomeStreamTipDaoConfig.getIdentityScope().clear();
        dBCarserviceAccountcarDaoConfig.getIdentityScope().clear();
        dBLocalMediaItemDaoConfig.getIdentityScope().clear();
        dBValidAdvertHomeHeroDaoConfig.getIdentityScope().clear();
        dBGpsInfoDaoConfig.getIdentityScope().clear();
        dBBannerDaoConfig.getIdentityScope().clear();
        dBFeedsDaoConfig.getIdentityScope().clear();
        dBFeedReplyDaoConfig.getIdentityScope().clear();
        dBSearchPoiDaoConfig.getIdentityScope().clear();
        dBDeviceDaoConfig.getIdentityScope().clear();
        dBDeviceDetailDaoConfig.getIdentityScope().clear();
        dBVehicleDaoConfig.getIdentityScope().clear();
        dBLastMonthDataUsageDaoConfig.getIdentityScope().clear();
        dBLastTripDaoConfig.getIdentityScope().clear();
        dBGeneralpositionDaoConfig.getIdentityScope().clear();
        dBCollectionpositionDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO for the whole session; a separate cache needs a new
     * session.
     */
    public DBAccountUserDao getDBAccountUserDao() {
        return dBAccountUserDao;
    }

    public DBAccountUserInfoDao getDBAccountUserInfoDao() {
        return dBAccountUserInfoDao;
    }

    public DBAccountHomeStreamTipDao getDBAccountHomeStreamTipDao() {
        return dBAccountHomeStreamTipDao;
    }

    public DBCarserviceAccountcarDao getDBCarserviceAccountcarDao() {
        return dBCarserviceAccountcarDao;
    }

    public DBLocalMediaItemDao getDBLocalMediaItemDao() {
        return dBLocalMediaItemDao;
    }

    public DBValidAdvertHomeHeroDao getDBValidAdvertHomeHeroDao() {
        return dBValidAdvertHomeHeroDao;
    }

    public DBGpsInfoDao getDBGpsInfoDao() {
        return dBGpsInfoDao;
    }

    public DBBannerDao getDBBannerDao() {
        return dBBannerDao;
    }

    public DBFeedsDao getDBFeedsDao() {
        return dBFeedsDao;
    }

    public DBFeedReplyDao getDBFeedReplyDao() {
        return dBFeedReplyDao;
    }


    public DBSearchPoiDao getDBSearchPoiDao() {
        return dBSearchPoiDao;
    }

    public DBDeviceDao getDBDeviceDao() {
        return dBDeviceDao;
    }

    public DBDeviceDetailDao getDBDeviceDetailDao() {
        return dBDeviceDetailDao;
    }

    public DBVehicleDao getDBVehicleDao() {
        return dBVehicleDao;
    }

    public DBLastMonthDataUsageDao getDBLastMonthDataUsageDao() {
        return dBLastMonthDataUsageDao;
    }

    public DBLastTripDao getDBLastTripDao() {
        return dBLastTripDao;
    }

    public DBGeneralpositionDao getDBGeneralpositionDao() {
        return dBGeneralpositionDao;
    }

    /**
     * Every registered DAO has a matching getter, so callers can use either the typed getter or
     * the base class lookup by entity class.
     */
    public DBCollectionpositionDao getDBCollectionpositionDao() {
        return dBCollectionpositionDao;
    }

}
