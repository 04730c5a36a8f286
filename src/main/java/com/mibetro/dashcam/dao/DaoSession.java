/*
 * Gives one unit of work its own set of the four device DAOs. The constructor clones each DAO
 * config from the map that DaoMaster supplies and gives each clone an identity scope of the
 * requested type. It then builds the DAO on that clone and registers it against its entity class
 * so generic session calls can find it by entity type. clear empties those per-session caches, and
 * the getters return the same DAO instances for the session's lifetime.
 */
package com.mibetro.dashcam.dao;

import android.database.sqlite.SQLiteDatabase;

import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.DBSubDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Cloned configs are kept so clear can reach each DAO's identity scope; they belong to this
     * session alone.
     */
    private final DaoConfig dBDeviceDaoConfig;
    private final DaoConfig dBDeviceOtaInfoDaoConfig;
    private final DaoConfig dBDeviceInfoDaoConfig;
    private final DaoConfig dBSubDeviceInfoDaoConfig;

    private final DBDeviceDao dBDeviceDao;
    private final DBDeviceOtaInfoDao dBDeviceOtaInfoDao;
    private final DBDeviceInfoDao dBDeviceInfoDao;
    private final DBSubDeviceInfoDao dBSubDeviceInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope out of the master's shared map, so each
        // session caches its own entities; if DaoMaster had not registered the class, get returns
        // null and clone throws here.
        dBDeviceDaoConfig = daoConfigMap.get(DBDeviceDao.class).clone();
        dBDeviceDaoConfig.initIdentityScope(type);

        dBDeviceOtaInfoDaoConfig = daoConfigMap.get(DBDeviceOtaInfoDao.class).clone();
        dBDeviceOtaInfoDaoConfig.initIdentityScope(type);

        dBDeviceInfoDaoConfig = daoConfigMap.get(DBDeviceInfoDao.class).clone();
        dBDeviceInfoDaoConfig.initIdentityScope(type);

        dBSubDeviceInfoDaoConfig = daoConfigMap.get(DBSubDeviceInfoDao.class).clone();
        dBSubDeviceInfoDaoConfig.initIdentityScope(type);

        // Each DAO is built on its session-specific config and given this session, so entity
        // operations go through this session's caches.
        dBDeviceDao = new DBDeviceDao(dBDeviceDaoConfig, this);
        dBDeviceOtaInfoDao = new DBDeviceOtaInfoDao(dBDeviceOtaInfoDaoConfig, this);
        dBDeviceInfoDao = new DBDeviceInfoDao(dBDeviceInfoDaoConfig, this);
        dBSubDeviceInfoDao = new DBSubDeviceInfoDao(dBSubDeviceInfoDaoConfig, this);

        // Registering by entity class lets inherited AbstractDaoSession methods such as insert or
        // load pick the right DAO from an entity or its class.
        registerDao(DBDevice.class, dBDeviceDao);
        registerDao(DBDeviceOtaInfo.class, dBDeviceOtaInfoDao);
        registerDao(DBDeviceInfo.class, dBDeviceInfoDao);
        registerDao(DBSubDeviceInfo.class, dBSubDeviceInfoDao);
    }
    
    /**
     * Drops cached entities so later loads read from the database again; objects already handed
     * out stay usable but are no longer the instances later loads return.
     */
    public void clear() {
        dBDeviceDaoConfig.getIdentityScope().clear();
        dBDeviceOtaInfoDaoConfig.getIdentityScope().clear();
        dBDeviceInfoDaoConfig.getIdentityScope().clear();
        dBSubDeviceInfoDaoConfig.getIdentityScope().clear();
    }

    public DBDeviceDao getDBDeviceDao() {
        return dBDeviceDao;
    }

    public DBDeviceOtaInfoDao getDBDeviceOtaInfoDao() {
        return dBDeviceOtaInfoDao;
    }

    public DBDeviceInfoDao getDBDeviceInfoDao() {
        return dBDeviceInfoDao;
    }

    public DBSubDeviceInfoDao getDBSubDeviceInfoDao() {
        return dBSubDeviceInfoDao;
    }

}
