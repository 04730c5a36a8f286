package com.mibetro.tirepressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.tirepressure.model.DBDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "deviceInfo".
 */
public class DBDeviceInfoDao extends AbstractDao<DBDeviceInfo, String> {

    public static final String TABLENAME = "deviceInfo";

    /**
     * Properties of entity DBDeviceInfo; used in QueryBuilder conditions.
     */
    public static class Properties {
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property FrontPressure = new Property(1, Integer.class, "FrontPressure", false, "FRONT_PRESSURE");
        public final static Property RearPressure = new Property(2, Integer.class, "RearPressure", false, "REAR_PRESSURE");
        public final static Property FrontTemperature = new Property(3, Integer.class, "FrontTemperature", false, "FRONT_TEMPERATURE");
        public final static Property RearTemperature = new Property(4, Integer.class, "RearTemperature", false, "REAR_TEMPERATURE");
        public final static Property LFSensorId = new Property(5, String.class, "LFSensorId", false, "LF_SENSOR_ID");
        public final static Property RFSensorId = new Property(6, String.class, "RFSensorId", false, "RF_SENSOR_ID");
        public final static Property LRSensorId = new Property(7, String.class, "LRSensorId", false, "LR_SENSOR_ID");
        public final static Property RRSensorId = new Property(8, String.class, "RRSensorId", false, "RR_SENSOR_ID");
        public final static Property FWversion = new Property(9, String.class, "FWversion", false, "F_WVERSION");
    }

    public DBDeviceInfoDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"deviceInfo\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"FRONT_PRESSURE\" INTEGER ," + // 1: FrontPressure
                "\"REAR_PRESSURE\" INTEGER ," + // 2: RearPressure
                "\"FRONT_TEMPERATURE\" INTEGER ," + // 3: FrontTemperature
                "\"REAR_TEMPERATURE\" INTEGER ," + // 4: RearTemperature
                "\"LF_SENSOR_ID\" TEXT ," + // 5: LFSensorId
                "\"RF_SENSOR_ID\" TEXT ," + // 6: RFSensorId
                "\"LR_SENSOR_ID\" TEXT ," + // 7: LRSensorId
                "\"RR_SENSOR_ID\" TEXT ," + // 8: RRSensorId
                "\"F_WVERSION\" TEXT);"); // 9: FWversion
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceInfo\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceInfo entity) {
        stmt.clearBindings();

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(1, deviceId);
        }

        Integer frontPressure = entity.getFrontPressure();
        if (frontPressure != null) {
            stmt.bindLong(2, frontPressure);
        }

        Integer rearPressure = entity.getRearPressure();
        if (rearPressure != null) {
            stmt.bindLong(3, rearPressure);
        }

        Integer frontTemperature = entity.getFrontTemperature();
        if (frontTemperature != null) {
            stmt.bindLong(4, frontTemperature);
        }

        Integer rearTemperature = entity.getRearTemperature();
        if (rearTemperature != null) {
            stmt.bindLong(5, rearTemperature);
        }

        String LFSensorId = entity.getLFSensorId();
        if (LFSensorId != null) {
            stmt.bindString(6, LFSensorId);
        }

        String RFSensorId = entity.getRFSensorId();
        if (RFSensorId != null) {
            stmt.bindString(7, RFSensorId);
        }

        String LRSensorId = entity.getLRSensorId();
        if (LRSensorId != null) {
            stmt.bindString(8, LRSensorId);
        }

        String RRSensorId = entity.getRRSensorId();
        if (RRSensorId != null) {
            stmt.bindString(9, RRSensorId);
        }

        String FWversion = entity.getFWversion();
        if (FWversion != null) {
            stmt.bindString(10, FWversion);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected DBDeviceInfo readEntity(Cursor cursor, int offset) {
        DBDeviceInfo entity = new DBDeviceInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DBDeviceInfo entity, int offset) {
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFrontPressure(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRearPressure(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFrontTemperature(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setRearTemperature(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLFSensorId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRFSensorId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLRSensorId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRRSensorId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFWversion(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected String updateKeyAfterInsert(DBDeviceInfo entity, long rowId) {
        return entity.getDeviceId();
    }

    @Override
    protected String getKey(DBDeviceInfo entity) {
        return entity != null ? entity.getDeviceId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
