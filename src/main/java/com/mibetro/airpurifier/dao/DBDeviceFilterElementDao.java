package com.mibetro.airpurifier.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.airpurifier.model.DBDeviceFilterElement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "deviceFilterElement".
 */
public class DBDeviceFilterElementDao extends AbstractDao<DBDeviceFilterElement, Long> {

    public static final String TABLENAME = "deviceFilterElement";

    /**
     * Properties of entity DBDeviceFilterElement; used in QueryBuilder conditions.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property FilterType = new Property(2, Integer.class, "filterType", false, "FILTER_TYPE");
        public final static Property LastUpdateTime = new Property(3, Long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property SilentTime = new Property(4, Integer.class, "silentTime", false, "SILENT_TIME");
        public final static Property StandardTime = new Property(5, Integer.class, "standardTime", false, "STANDARD_TIME");
        public final static Property SpeedTime = new Property(6, Integer.class, "speedTime", false, "SPEED_TIME");
        public final static Property AirCache = new Property(7, Double.class, "airCache", false, "AIR_CACHE");
    }

    public DBDeviceFilterElementDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceFilterElementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"deviceFilterElement\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" TEXT ," + // 1: deviceId
                "\"FILTER_TYPE\" INTEGER ," + // 2: filterType
                "\"LAST_UPDATE_TIME\" INTEGER ," + // 3: lastUpdateTime
                "\"SILENT_TIME\" INTEGER ," + // 4: silentTime
                "\"STANDARD_TIME\" INTEGER ," + // 5: standardTime
                "\"SPEED_TIME\" INTEGER ," + // 6: speedTime
                "\"AIR_CACHE\" REAL);"); // 7: airCache
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceFilterElement\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceFilterElement entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }

        Integer filterType = entity.getFilterType();
        if (filterType != null) {
            stmt.bindLong(3, filterType);
        }

        Long lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindLong(4, lastUpdateTime);
        }

        Integer silentTime = entity.getSilentTime();
        if (silentTime != null) {
            stmt.bindLong(5, silentTime);
        }

        Integer standardTime = entity.getStandardTime();
        if (standardTime != null) {
            stmt.bindLong(6, standardTime);
        }

        Integer speedTime = entity.getSpeedTime();
        if (speedTime != null) {
            stmt.bindLong(7, speedTime);
        }

        Double airCache = entity.getAirCache();
        if (airCache != null) {
            stmt.bindDouble(8, airCache);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected DBDeviceFilterElement readEntity(Cursor cursor, int offset) {
        DBDeviceFilterElement entity = new DBDeviceFilterElement();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DBDeviceFilterElement entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilterType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLastUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSilentTime(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStandardTime(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSpeedTime(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAirCache(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(DBDeviceFilterElement entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(DBDeviceFilterElement entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
