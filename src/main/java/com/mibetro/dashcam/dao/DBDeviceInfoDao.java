package com.mibetro.dashcam.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.dashcam.model.DBDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "deviceInfo" (camera settings cached per Wi-Fi BSSID).
 */
public class DBDeviceInfoDao extends AbstractDao<DBDeviceInfo, String> {

    public static final String TABLENAME = "deviceInfo";

    /**
     * Properties of entity DBDeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Bssid = new Property(0, String.class, "bssid", true, "BSSID");
        public final static Property Timestamp = new Property(1, Long.class, "Timestamp", false, "TIMESTAMP");
        public final static Property LCDPower = new Property(2, String.class, "LCDPower", false, "LCD_POWER");
        public final static Property GSensor = new Property(3, String.class, "GSensor", false, "G_SENSOR");
        public final static Property FWversion = new Property(4, String.class, "FWversion", false, "F_WVERSION");
        public final static Property FWversionDate = new Property(5, Long.class, "FWversionDate", false, "F_WVERSION_DATE");
        public final static Property ApkPwrOnWifi = new Property(6, String.class, "ApkPwrOnWifi", false, "APK_PWR_ON_WIFI");
        public final static Property ApkLanguage = new Property(7, String.class, "ApkLanguage", false, "APK_LANGUAGE");
        public final static Property ApkTFStatus = new Property(8, String.class, "ApkTFStatus", false, "APK_TF_STATUS");
        public final static Property ApkEventStorageAvailable = new Property(9, String.class, "ApkEventStorageAvailable", false, "APK_EVENT_STORAGE_AVAILABLE");
        public final static Property ApkNormalStorageAvailable = new Property(10, String.class, "ApkNormalStorageAvailable", false, "APK_NORMAL_STORAGE_AVAILABLE");
        public final static Property ApkLanguageList = new Property(11, String.class, "ApkLanguageList", false, "APK_LANGUAGE_LIST");
        public final static Property ApkGetSpeechSens = new Property(12, String.class, "ApkGetSpeechSens", false, "APK_GET_SPEECH_SENS");
        public final static Property ApkParkMonitor = new Property(13, String.class, "ApkParkMonitor", false, "APK_PARK_MONITOR");
        public final static Property DeviceId = new Property(14, String.class, "deviceId", false, "DEVICE_ID");
    }

    public DBDeviceInfoDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"deviceInfo\" (" +
                "\"BSSID\" TEXT PRIMARY KEY NOT NULL ," + // 0: bssid
                "\"TIMESTAMP\" INTEGER," + // 1: Timestamp
                "\"LCD_POWER\" TEXT," + // 2: LCDPower
                "\"G_SENSOR\" TEXT," + // 3: GSensor
                "\"F_WVERSION\" TEXT," + // 4: FWversion
                "\"F_WVERSION_DATE\" INTEGER," + // 5: FWversionDate
                "\"APK_PWR_ON_WIFI\" TEXT," + // 6: ApkPwrOnWifi
                "\"APK_LANGUAGE\" TEXT," + // 7: ApkLanguage
                "\"APK_TF_STATUS\" TEXT," + // 8: ApkTFStatus
                "\"APK_EVENT_STORAGE_AVAILABLE\" TEXT," + // 9: ApkEventStorageAvailable
                "\"APK_NORMAL_STORAGE_AVAILABLE\" TEXT," + // 10: ApkNormalStorageAvailable
                "\"APK_LANGUAGE_LIST\" TEXT," + // 11: ApkLanguageList
                "\"APK_GET_SPEECH_SENS\" TEXT," + // 12: ApkGetSpeechSens
                "\"APK_PARK_MONITOR\" TEXT," + // 13: ApkParkMonitor
                "\"DEVICE_ID\" TEXT);"); // 14: deviceId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceInfo entity) {
        stmt.clearBindings();
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(1, bssid);
        }
 
        Long Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindLong(2, Timestamp);
        }
 
        String LCDPower = entity.getLCDPower();
        if (LCDPower != null) {
            stmt.bindString(3, LCDPower);
        }
 
        String GSensor = entity.getGSensor();
        if (GSensor != null) {
            stmt.bindString(4, GSensor);
        }
 
        String FWversion = entity.getFWversion();
        if (FWversion != null) {
            stmt.bindString(5, FWversion);
        }
 
        Long FWversionDate = entity.getFWversionDate();
        if (FWversionDate != null) {
            stmt.bindLong(6, FWversionDate);
        }
 
        String ApkPwrOnWifi = entity.getApkPwrOnWifi();
        if (ApkPwrOnWifi != null) {
            stmt.bindString(7, ApkPwrOnWifi);
        }
 
        String ApkLanguage = entity.getApkLanguage();
        if (ApkLanguage != null) {
            stmt.bindString(8, ApkLanguage);
        }
 
        String ApkTFStatus = entity.getApkTFStatus();
        if (ApkTFStatus != null) {
            stmt.bindString(9, ApkTFStatus);
        }
 
        String ApkEventStorageAvailable = entity.getApkEventStorageAvailable();
        if (ApkEventStorageAvailable != null) {
            stmt.bindString(10, ApkEventStorageAvailable);
        }
 
        String ApkNormalStorageAvailable = entity.getApkNormalStorageAvailable();
        if (ApkNormalStorageAvailable != null) {
            stmt.bindString(11, ApkNormalStorageAvailable);
        }
 
        String ApkLanguageList = entity.getApkLanguageList();
        if (ApkLanguageList != null) {
            stmt.bindString(12, ApkLanguageList);
        }
 
        String ApkGetSpeechSens = entity.getApkGetSpeechSens();
        if (ApkGetSpeechSens != null) {
            stmt.bindString(13, ApkGetSpeechSens);
        }
 
        String ApkParkMonitor = entity.getApkParkMonitor();
        if (ApkParkMonitor != null) {
            stmt.bindString(14, ApkParkMonitor);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(15, deviceId);
        }
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceInfo entity) {
        if(entity != null) {
            return entity.getBssid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceInfo readEntity(Cursor cursor, int offset) {
        DBDeviceInfo entity = new DBDeviceInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // bssid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Timestamp
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // LCDPower
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // GSensor
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // FWversion
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // FWversionDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ApkPwrOnWifi
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ApkLanguage
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ApkTFStatus
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ApkEventStorageAvailable
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ApkNormalStorageAvailable
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ApkLanguageList
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // ApkGetSpeechSens
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ApkParkMonitor
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // deviceId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceInfo entity, int offset) {
        entity.setBssid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTimestamp(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLCDPower(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGSensor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFWversion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFWversionDate(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setApkPwrOnWifi(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setApkLanguage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setApkTFStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setApkEventStorageAvailable(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setApkNormalStorageAvailable(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setApkLanguageList(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setApkGetSpeechSens(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setApkParkMonitor(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDeviceId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDeviceInfo entity, long rowId) {
        return entity.getBssid();
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
