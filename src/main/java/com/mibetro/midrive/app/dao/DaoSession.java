package com.mibetro.midrive.app.dao;

import android.database.sqlite.SQLiteDatabase;

import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.DBFeedReply;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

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

    /**
     * Every entity DAO's config must be in daoConfigMap. A missing entry makes get() return null,
     * and the clone() below then throws NullPointerException, so the whole session fails to build.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned so this session gets its own identity scope. Sessions built from
        // the same map then never share cached entities, and the map's configs stay as unscoped
        // templates.
        dBAccountUserDaoConfig = daoConfigMap.get(DBAccountUserDao.class).clone();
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

        // DAOs are built only after every config has its identity scope initialised, because each
        // DAO takes its scope from the config it is given.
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

        // Registration maps each entity class to its DAO, so the generic session methods that take
        // an entity or an entity class can find the right one. An entity left out here is
        // reachable only through its getter below.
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
    }
    
    /**
     * This drops the entities cached in each identity scope, so later loads read from the database
     * again. Stored rows are not touched. A new entity DAO needs a line here as well as in the
     * constructor.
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
    }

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

}
