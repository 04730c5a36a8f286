package com.mibetro.tirepressure.dao;

import android.database.sqlite.SQLiteDatabase;

import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceInfo;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;
import com.mibetro.tirepressure.model.DBDeviceHistory;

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
    private final DaoConfig dBDeviceHistoryDaoConfig;

    private final DBDeviceDao dBDeviceDao;
    private final DBDeviceInfoDao dBDeviceInfoDao;
    private final DBDeviceOtaInfoDao dBDeviceOtaInfoDao;
    private final DBDeviceHistoryDao dBDeviceHistoryDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        dBDeviceDaoConfig = daoConfigMap.get(DBDeviceDao.class).clone();
        dBDeviceDaoConfig.initIdentityScope(type);

        dBDeviceInfoDaoConfig = daoConfigMap.get(DBDeviceInfoDao.class).clone();
        dBDeviceInfoDaoConfig.initIdentityScope(type);

        dBDeviceOtaInfoDaoConfig = daoConfigMap.get(DBDeviceOtaInfoDao.class).clone();
        dBDeviceOtaInfoDaoConfig.initIdentityScope(type);

        dBDeviceHistoryDaoConfig = daoConfigMap.get(DBDeviceHistoryDao.class).clone();
        dBDeviceHistoryDaoConfig.initIdentityScope(type);

        dBDeviceDao = new DBDeviceDao(dBDeviceDaoConfig, this);
        dBDeviceInfoDao = new DBDeviceInfoDao(dBDeviceInfoDaoConfig, this);
        dBDeviceOtaInfoDao = new DBDeviceOtaInfoDao(dBDeviceOtaInfoDaoConfig, this);
        dBDeviceHistoryDao = new DBDeviceHistoryDao(dBDeviceHistoryDaoConfig, this);

        registerDao(DBDevice.class, dBDeviceDao);
        registerDao(DBDeviceInfo.class, dBDeviceInfoDao);
        registerDao(DBDeviceOtaInfo.class, dBDeviceOtaInfoDao);
        registerDao(DBDeviceHistory.class, dBDeviceHistoryDao);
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

    public DBDeviceHistoryDao getDBDeviceHistoryDao() {
        return dBDeviceHistoryDao;
    }

}
