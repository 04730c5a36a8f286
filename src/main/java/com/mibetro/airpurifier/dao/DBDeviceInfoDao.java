package com.mibetro.airpurifier.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.airpurifier.model.DBDeviceInfo;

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
        public final static Property WorkMode = new Property(1, Integer.class, "workMode", false, "WORK_MODE");
        public final static Property SwitchStatus = new Property(2, Integer.class, "switchStatus", false, "SWITCH_STATUS");
        public final static Property PmStatus = new Property(3, Integer.class, "pmStatus", false, "PM_STATUS");
        public final static Property Pm25 = new Property(4, Integer.class, "pm25", false, "PM25");
        public final static Property FilterId = new Property(5, Long.class, "filterId", false, "FILTER_ID");
        public final static Property FWversion = new Property(6, String.class, "FWversion", false, "F_WVERSION");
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
                "\"WORK_MODE\" INTEGER ," + // 1: workMode
                "\"SWITCH_STATUS\" INTEGER ," + // 2: switchStatus
                "\"PM_STATUS\" INTEGER ," + // 3: pmStatus
                "\"PM25\" INTEGER ," + // 4: pm25
                "\"FILTER_ID\" INTEGER ," + // 5: filterId
                "\"F_WVERSION\" TEXT);"); // 6: FWversion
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

        Integer workMode = entity.getWorkMode();
        if (workMode != null) {
            stmt.bindLong(2, workMode);
        }

        Integer switchStatus = entity.getSwitchStatus();
        if (switchStatus != null) {
            stmt.bindLong(3, switchStatus);
        }

        Integer pmStatus = entity.getPmStatus();
        if (pmStatus != null) {
            stmt.bindLong(4, pmStatus);
        }

        Integer pm25 = entity.getPm25();
        if (pm25 != null) {
            stmt.bindLong(5, pm25);
        }

        Long filterId = entity.getFilterId();
        if (filterId != null) {
            stmt.bindLong(6, filterId);
        }

        String FWversion = entity.getFWversion();
        if (FWversion != null) {
            stmt.bindString(7, FWversion);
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
        entity.setWorkMode(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSwitchStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPmStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPm25(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setFilterId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFWversion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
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
