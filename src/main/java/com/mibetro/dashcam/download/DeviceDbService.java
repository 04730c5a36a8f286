/*
 * Wraps a greenDAO session over the SQLite database "DashCam_db" and offers lookups, saves and
 * deletes for devices, device info, OTA info and sub-devices. Devices are keyed by device id.
 * Deleting a device also removes its OTA row, the info rows matching its id, its sub-device rows
 * and its session helper. Several queries turn a list of DeviceType into an OR of (type AND
 * module) conditions, branching on list size because greenDAO's whereOr takes two conditions plus
 * varargs. Sub-device rows are keyed by the MD5 of offline device id plus sub-device id, so
 * saveSubDevice and deleteSubDevice address the same row for the same pair.
 */
package com.mibetro.dashcam.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mibetro.dashcam.ble.DeviceSessionFactory;
import com.mibetro.dashcam.dao.DBDeviceDao;
import com.mibetro.dashcam.dao.DBDeviceInfoDao;
import com.mibetro.dashcam.dao.DBDeviceOtaInfoDao;
import com.mibetro.dashcam.dao.DBSubDeviceInfoDao;
import com.mibetro.dashcam.dao.DaoMaster;
import com.mibetro.dashcam.dao.DaoSession;
import com.mibetro.dashcam.util.JsonUtil;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.DBSubDeviceInfo;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.CryptoUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class DeviceDbService {
    private static final String TAG = "DeviceDbService";
    private static DeviceDbService instance;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DBDeviceDao deviceDao;
    private DBDeviceOtaInfoDao deviceOtaInfoDao;
    private DBDeviceInfoDao deviceInfoDao;
    private final DBSubDeviceInfoDao subDeviceInfoDao;

    private DeviceDbService(Context context) {
        // greenDAO's OpenHelper creates the tables on first open. Only onUpgrade is overridden to
        // migrate older schemas.
        SQLiteOpenHelper helper = new DaoMaster.OpenHelper(context, "DashCam_db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The steps are cumulative: each "v <= N" block runs when the old version is at
                // most N. For example, upgrading from 6 runs the blocks for 6, 7 and 8, in that
                // order.
                int v = oldVersion;
                AppLog.logDebug2("DbService version " + oldVersion + "-->" + newVersion);
                // Versions 4 and below are dropped and recreated, which discards all stored data.
                // The return skips the later blocks because the new tables already have every
                // column.
                if (v <= 4) {
                    DaoMaster.dropAllTables(db, true);
                    DaoMaster.createAllTables(db, true);
                    return;
                }
                if (v <= 5) {
                    // Adds nullable TEXT columns; rows already stored get NULL in them.
                    db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"APK_LANGUAGE_LIST\" TEXT;");
                    db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"APK_GET_SPEECH_SENS\" TEXT;");
                    db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"APK_PARK_MONITOR\" TEXT;");
                }
                if (v <= 6) {
                    // DROP TABLE without IF EXISTS throws when the table is absent, and catching
                    // it lets the later steps still run.
                    try {
                        db.execSQL("DROP TABLE gpsInfo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (v <= 7) {
                    db.execSQL("ALTER TABLE \"device\" ADD \"BT_MAC\" TEXT;");
                    db.execSQL("ALTER TABLE \"device\" ADD \"WIFI_MAC\" TEXT;");
                    db.execSQL("ALTER TABLE \"device\" ADD \"BT_AES_KEY\" TEXT;");
                    db.execSQL("ALTER TABLE \"device\" ADD \"WIFI_PUBLIC_KEY\" TEXT;");
                    db.execSQL("ALTER TABLE \"deviceInfo\" ADD \"DEVICE_ID\" TEXT;");
                }
                if (v <= 8) {
                    // The true argument makes greenDAO create the table only if it does not
                    // already exist.
                    DBSubDeviceInfoDao.createTable(db, true);
                }
            }
        };
        // Opening the writable database here creates or upgrades it right away, on the thread that
        // first calls getInstance.
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        deviceDao = daoSession.getDBDeviceDao();
        deviceOtaInfoDao = daoSession.getDBDeviceOtaInfoDao();
        deviceInfoDao = daoSession.getDBDeviceInfoDao();
        subDeviceInfoDao = daoSession.getDBSubDeviceInfoDao();
    }

    public static DeviceDbService getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, and only the first call creates the instance.
            instance = new DeviceDbService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Matches either the BSSID, which is the key saveDeviceInfo reloads by, or the DEVICE_ID
     * column, so one id can return several rows.
     */
    private List<DBDeviceInfo> findDeviceInfos(String deviceId) {
        return deviceInfoDao.queryBuilder().whereOr(DBDeviceInfoDao.Properties.Bssid.eq(deviceId), DBDeviceInfoDao.Properties.DeviceId.eq(deviceId)).list();
    }

    /**
     * Builds one (type AND module) condition per entry and ORs them all. An empty list returns an
     * empty result without querying.
     */
    public List<DBDevice> queryDevicesByTypes(List<DeviceType> types) {
        QueryBuilder<DBDevice> qb = deviceDao.queryBuilder();
        List<WhereCondition> conditions = new ArrayList<>();
        for (DeviceType deviceType : types) {
            conditions.add(qb.and(DBDeviceDao.Properties.Type.eq(deviceType.getType()),DBDeviceDao.Properties.Module.eq(deviceType.getModule())));
        }
        if (conditions.size() <= 0) {
            return new ArrayList<>();
        } else if (conditions.size() == 1) {
            return qb.where(conditions.get(0)).list();
        } else if (conditions.size() == 2) {
            return qb.whereOr(conditions.get(0), conditions.get(1)).list();
        } else {
            // Example: with 5 conditions, extra has length 3 and holds conditions 2, 3 and 4 at
            // indexes 0, 1 and 2.
            WhereCondition[] extra = new WhereCondition[conditions.size() - 2];
            for (int i = 2; i < conditions.size(); i++) {
                extra[i - 2] = conditions.get(i);
            }
            return qb.whereOr(conditions.get(0), conditions.get(1), extra).list();
        }
    }

    /**
     * Same OR-of-types query as queryDevicesByTypes, except that each condition also requires
     * LocalData to be true.
     */
    public List<DBDevice> queryLocalDevicesByTypes(List<DeviceType> types) {
        QueryBuilder<DBDevice> qb = deviceDao.queryBuilder();
        List<WhereCondition> conditions = new ArrayList<>();
        for (DeviceType deviceType : types) {
            conditions.add(qb.and(DBDeviceDao.Properties.Type.eq(deviceType.getType()),DBDeviceDao.Properties.Module.eq(deviceType.getModule()), DBDeviceDao.Properties.LocalData.eq(true)));
        }
        if (conditions.size() <= 0) {
            return new ArrayList<>();
        } else if (conditions.size() == 1) {
            return qb.where(conditions.get(0)).list();
        } else if (conditions.size() == 2) {
            return qb.whereOr(conditions.get(0), conditions.get(1)).list();
        } else {
            WhereCondition[] extra = new WhereCondition[conditions.size() - 2];
            for (int i = 2; i < conditions.size(); i++) {
                extra[i - 2] = conditions.get(i);
            }
            return qb.whereOr(conditions.get(0), conditions.get(1), extra).list();
        }
    }

    public DBDevice loadDevice(String deviceId) {
        // A null or empty id returns null without touching the database.
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        return deviceDao.load(deviceId);
    }

    public DBDevice findDeviceByBtMac(String btMac) {
        if (TextUtils.isEmpty(btMac)) {
            return null;
        }
        // Matches the stored MAC only in its all-lowercase or all-uppercase form. When several
        // rows match, the first one in the query result is returned.
        List<DBDevice> devices = deviceDao.queryBuilder().whereOr(DBDeviceDao.Properties.BtMac.eq(btMac.toLowerCase()),DBDeviceDao.Properties.BtMac.eq(btMac.toUpperCase())).list();
        if (devices != null && devices.size() > 0) {
            return devices.get(0);
        }
        return null;
    }

    public DBDevice findDeviceByIdOrWifiMac(String deviceIdOrMac) {
        if (TextUtils.isEmpty(deviceIdOrMac)) {
            return null;
        }
        // Matches the device id exactly, or the Wi-Fi MAC in lowercase or uppercase form.
        List<DBDevice> devices = deviceDao.queryBuilder().whereOr(DBDeviceDao.Properties.DeviceId.eq(deviceIdOrMac),DBDeviceDao.Properties.WifiMac.eq(deviceIdOrMac.toLowerCase()),DBDeviceDao.Properties.WifiMac.eq(deviceIdOrMac.toUpperCase())).list();
        if (devices != null && devices.size() > 0) {
            return devices.get(0);
        }
        return null;
    }

    public DBDeviceInfo findDeviceInfo(String deviceId) {
        List<DBDeviceInfo> deviceInfos = findDeviceInfos(deviceId);
        if (deviceInfos != null && deviceInfos.size() > 0) {
            // With one match it returns that row. With several, it prefers the row whose deviceId
            // column equals the argument, and otherwise falls back to the first row, for example
            // one matched only by BSSID.
            if (deviceInfos.size() == 1) {
                return deviceInfos.get(0);
            }
            for (DBDeviceInfo info : deviceInfos) {
                if (deviceId.equals(info.getDeviceId())) {
                    return info;
                }
            }
            return deviceInfos.get(0);
        }
        return null;
    }

    public DBDeviceOtaInfo loadDeviceOtaInfo(String deviceId) {
        return deviceOtaInfoDao.load(deviceId);
    }

    public DBSubDeviceInfo loadSubDeviceInfo(String pk) {
        return subDeviceInfoDao.load(pk);
    }

    public List<DBSubDeviceInfo> querySubDeviceInfos(String offlineDeviceId) {
        return subDeviceInfoDao.queryBuilder().where(DBSubDeviceInfoDao.Properties.OfflineDeviceId.eq(offlineDeviceId)).list();
    }

    /**
     * 判断Camera是够本地有子设备存储
     */
    public boolean hasSubDevices(String offlineDeviceId){
        // Counts only sub-devices of type 1, not every sub-device stored for the offline device.
        List<DBSubDeviceInfo> list = querySubDevicesByType(offlineDeviceId,1);
        return list!=null&&list.size()>0;
    }

    public List<DBDevice> queryDevicesByPlugin(String plugin) {
        // Looks the plugin up by name in the application's platform plugin map and calls
        // supportList on the result directly, so the name must be present in that map.
        IPlatformPlugin platformPlugin = (IPlatformPlugin) BaseApplication.from(BaseApplication.getAppContext()).getPlatformPlugins().get(plugin);
        return queryDevicesByTypes(platformPlugin.supportList());
    }

    /**
     * Deletes stored devices of the given types whose bind time falls strictly between the two
     * devices' bind times, then saves bindDevice. Example: pDevice bound at 100 and bindDevice at
     * 200 gives between(101, 199), so both end devices survive. A null pDevice opens the range
     * down to 0, and a null bindDevice opens it up to Long.MAX_VALUE.
     */
    public DBDevice replaceDevicesInBindRange(DBDevice bindDevice, PlatformDevice pDevice, List<DeviceType> types) {
        if (pDevice == null && bindDevice == null) {
            return null;
        }
        QueryBuilder<DBDevice> qb = deviceDao.queryBuilder();
        // BETWEEN is inclusive, so the ±1 keeps both boundary devices out of the range.
        WhereCondition condition = DBDeviceDao.Properties.BindTime.between((pDevice != null ? pDevice.getBindTime().longValue() + 1 : 0L), (bindDevice != null ? bindDevice.getBindTime().longValue() - 1 : Long.MAX_VALUE));
        List<WhereCondition> conditions = new ArrayList<>();
        for (DeviceType deviceType : types) {
            conditions.add(qb.and(DBDeviceDao.Properties.Type.eq(deviceType.getType()),DBDeviceDao.Properties.Module.eq(deviceType.getModule())));
        }
        List<DBDevice> devices = null;
        // With no types nothing is queried or deleted, but bindDevice is still saved below.
        if (conditions.size() <= 0) {
        } else if (conditions.size() == 1) {
            devices = qb.where(conditions.get(0), condition).list();
        } else if (conditions.size() == 2) {
            // Unlike queryDevicesByTypes, the type OR is wrapped in qb.or so that where can AND it
            // with the bind-time range.
            devices = qb.where(qb.or(conditions.get(0), conditions.get(1)), condition).list();
        } else {
            WhereCondition[] extra = new WhereCondition[conditions.size() - 2];
            for (int i = 2; i < conditions.size(); i++) {
                extra[i - 2] = conditions.get(i);
            }
            devices = qb.where(qb.or(conditions.get(0), conditions.get(1), extra), condition).list();
        }
        if (devices != null && devices.size() > 0) {
            for (DBDevice dev : devices) {
                deleteDevice(dev.getDeviceId());
            }
        }
        if (bindDevice == null) {
            return null;
        } else {
            // Returns the row reloaded by saveDevice, or null above when there is no bindDevice to
            // save.
            return saveDevice(bindDevice);
        }
    }

    public void deleteDevicesByPlugin(String plugin) {
        IPlatformPlugin platformPlugin = (IPlatformPlugin) BaseApplication.from(BaseApplication.getAppContext()).getPlatformPlugins().get(plugin);
        // Goes through deleteDevice for each device so that each one's related rows go too. The
        // plugin name must be in the plugin map.
        deleteDevicesByTypes(platformPlugin.supportList());
    }

    public void deleteSubDeviceByKey(String key) {
        subDeviceInfoDao.deleteByKey(key);
    }

    public DBSubDeviceInfo saveSubDevice(SubDevice subDevice){
        DBSubDeviceInfo dbSubDevice = new DBSubDeviceInfo();
        // The unbind flag is not copied from SubDevice. Content is stored as JSON.
        dbSubDevice.setId(subDevice.getId());
        dbSubDevice.setType(subDevice.getType());
        dbSubDevice.setOfflineDeviceId(subDevice.getOfflineDeviceId());
        dbSubDevice.setContent(JsonUtil.toJson(subDevice.getContent()));
        // Same key formula as deleteSubDevice, so a later delete for the same pair finds this row.
        dbSubDevice.setPk(CryptoUtils.md5Hex(subDevice.getOfflineDeviceId()+subDevice.getId()));
        return saveSubDeviceInfo(dbSubDevice);
    }

    public DBDevice saveDevice(DBDevice device) {
        // Insert-or-replace by device id, then reload so the caller gets the row as stored.
        deviceDao.insertOrReplace(device);
        return loadDevice(device.getDeviceId());
    }

    public void deleteDevice(String deviceId) {
        // Deletes in this order: device row, OTA row keyed by the same id, then every info row
        // matched by BSSID or device id.
        deviceDao.deleteByKey(deviceId);
        deviceOtaInfoDao.deleteByKey(deviceId);
        List<DBDeviceInfo> deviceInfos = findDeviceInfos(deviceId);
        if (deviceInfos != null && deviceInfos.size() > 0) {
            for (DBDeviceInfo info : deviceInfos) {
                deviceInfoDao.delete(info);
            }
        }
        // Drops the helper DeviceSessionFactory keeps under this id along with the stored rows,
        // then removes the sub-devices whose offline device id equals this id.
        DeviceSessionFactory.getInstance().removeHelper(deviceId);
        List<DBSubDeviceInfo> subDeviceInfos = querySubDeviceInfos(deviceId);
        if (subDeviceInfos != null && subDeviceInfos.size() > 0) {
            for (DBSubDeviceInfo info : subDeviceInfos) {
                subDeviceInfoDao.delete(info);
            }
        }
    }

    public void deleteDevicesByTypes(List<DeviceType> types) {
        // Each match goes through deleteDevice so its related rows are removed as well.
        List<DBDevice> devices = queryDevicesByTypes(types);
        if (devices != null && devices.size() > 0) {
            for (DBDevice dev : devices) {
                deleteDevice(dev.getDeviceId());
            }
        }
    }

    public DBDeviceOtaInfo saveDeviceOtaInfo(DBDeviceOtaInfo deviceOtaInfo) {
        // OTA info is keyed by device id, so the reload uses getDeviceId.
        deviceOtaInfoDao.insertOrReplace(deviceOtaInfo);
        return deviceOtaInfoDao.load(deviceOtaInfo.getDeviceId());
    }

    public DBDeviceInfo saveDeviceInfo(DBDeviceInfo deviceInfo) {
        deviceInfoDao.insertOrReplace(deviceInfo);
        // Info rows are keyed by BSSID, so the reload uses getBssid rather than the device id.
        return deviceInfoDao.load(deviceInfo.getBssid());
    }

    public List<DBSubDeviceInfo> querySubDevicesByType(String offlineDeviceId, int type) {
        return subDeviceInfoDao.queryBuilder().where(DBSubDeviceInfoDao.Properties.OfflineDeviceId.eq(offlineDeviceId), DBSubDeviceInfoDao.Properties.Type.eq(type)).list();
    }

    public DBSubDeviceInfo saveSubDeviceInfo(DBSubDeviceInfo subDeviceInfo) {
        subDeviceInfoDao.insertOrReplace(subDeviceInfo);
        return subDeviceInfoDao.load(subDeviceInfo.getPk());
    }

    /**
     * Reconciles the stored sub-devices of one offline device with an incoming list. Each incoming
     * sub-device is saved and its stored match is removed from the working list. What remains are
     * stored rows absent from the list, and these are deleted unless marked unbind. Example:
     * stored ids 1, 2 and 3 with 3 unbound, incoming [1], gives 1 saved, 2 deleted and 3 kept. A
     * null or empty list deletes every stored row not marked unbind.
     */
    public void syncSubDevices(String offlineDeviceId, List<SubDevice> lists) {
        List<DBSubDeviceInfo> dbSubDeviceInfoList = querySubDeviceInfos(offlineDeviceId);
        if (lists != null && lists.size() > 0) {
            for (SubDevice subDevice : lists) {
                removeMatchingSubDevice(dbSubDeviceInfoList, subDevice);
                saveSubDevice(subDevice);
            }
        }
        if (dbSubDeviceInfoList != null && dbSubDeviceInfoList.size() > 0) {
            for (DBSubDeviceInfo dbSubDeviceInfo : dbSubDeviceInfoList) {
                // A null unbind flag counts as false, so the row is deleted.
                if (dbSubDeviceInfo.getUnbind() != null && dbSubDeviceInfo.getUnbind()){
                    continue;
                }
                deleteSubDeviceByKey(dbSubDeviceInfo.getPk());
            }
        }
    }

    /**
     * Removes at most one entry with the same id. The break right after remove keeps the for-each
     * from continuing over a list it has just modified, which would throw
     * ConcurrentModificationException.
     */
    private void removeMatchingSubDevice(List<DBSubDeviceInfo> dbSubDeviceInfoList, SubDevice subDevice){
        if(dbSubDeviceInfoList!=null&&dbSubDeviceInfoList.size()>0){
            for(DBSubDeviceInfo dbSubDeviceInfo:dbSubDeviceInfoList){
                if(dbSubDeviceInfo.getId().equals(subDevice.getId())){
                    dbSubDeviceInfoList.remove(dbSubDeviceInfo);
                    break;
                }
            }
        }
    }

    public void deleteSubDevice(SubDevice subDevice) {
        // Rebuilds the key with the same MD5 formula used by saveSubDevice.
        deleteSubDeviceByKey(CryptoUtils.md5Hex(subDevice.getOfflineDeviceId() + subDevice.getId()));
    }
}
