package com.mibetro.airpurifier.dao;

import android.database.sqlite.SQLiteDatabase;

import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, each with an identity scope of this session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBDeviceDaoConfig;
    private final DaoConfig dBDeviceInfoDaoConfig;
    private final DaoConfig dBDeviceOtaInfoDaoConfig;
    private final DaoConfig dBDeviceFilterElementDaoConfig;

    private final DBDeviceDao dBDeviceDao;
    private final DBDeviceInfoDao dBDeviceInfoDao;
    private final DBDeviceOtaInfoDao dBDeviceOtaInfoDao;
    private final DBDeviceFilterElementDao dBDeviceFilterElementDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        dBDeviceDaoConfig = daoConfigMap.get(DBDeviceDao.class).clone();
        dBDeviceDaoConfig.initIdentityScope(type);

        dBDeviceInfoDaoConfig = daoConfigMap.get(DBDeviceInfoDao.class).clone();
        dBDeviceInfoDaoConfig.initIdentityScope(type);

        dBDeviceOtaInfoDaoConfig = daoConfigMap.get(DBDeviceOtaInfoDao.class).clone();
        dBDeviceOtaInfoDaoConfig.initIdentityScope(type);

        dBDeviceFilterElementDaoConfig = daoConfigMap.get(DBDeviceFilterElementDao.class).clone();
        dBDeviceFilterElementDaoConfig.initIdentityScope(type);

        dBDeviceDao = new DBDeviceDao(dBDeviceDaoConfig, this);
        dBDeviceInfoDao = new DBDeviceInfoDao(dBDeviceInfoDaoConfig, this);
        dBDeviceOtaInfoDao = new DBDeviceOtaInfoDao(dBDeviceOtaInfoDaoConfig, this);
        dBDeviceFilterElementDao = new DBDeviceFilterElementDao(dBDeviceFilterElementDaoConfig, this);

        registerDao(DBDevice.class, dBDeviceDao);
        registerDao(DBDeviceInfo.class, dBDeviceInfoDao);
        registerDao(DBDeviceOtaInfo.class, dBDeviceOtaInfoDao);
        registerDao(DBDeviceFilterElement.class, dBDeviceFilterElementDao);
    }

    public DBDeviceDao getDBDeviceDao() {
        return dBDeviceDao;
    }

    public DBDeviceInfoDao getDBDeviceInfoDao() {
        return dBDeviceInfoDao;
    }

    public DBDeviceOtaInfoDao getDBDeviceOtaInfoDao() {
        return dBDeviceOtaInfoDao;
    }

    public DBDeviceFilterElementDao getDBDeviceFilterElementDao() {
        return dBDeviceFilterElementDao;
    }

}
