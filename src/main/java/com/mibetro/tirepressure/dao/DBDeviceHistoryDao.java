package com.mibetro.tirepressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.tirepressure.model.DBDeviceHistory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "deviceHistory".
 */
public class DBDeviceHistoryDao extends AbstractDao<DBDeviceHistory, Long> {

    public static final String TABLENAME = "deviceHistory";

    /**
     * Properties of entity DBDeviceHistory; used in QueryBuilder conditions.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property StartTs = new Property(2, Long.class, "startTs", false, "START_TS");
        public final static Property Data = new Property(3, byte[].class, "data", false, "DATA");
    }

    public DBDeviceHistoryDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"deviceHistory\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" TEXT ," + // 1: deviceId
                "\"START_TS\" INTEGER ," + // 2: startTs
                "\"DATA\" BLOB);"); // 3: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceHistory\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceHistory entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }

        Long startTs = entity.getStartTs();
        if (startTs != null) {
            stmt.bindLong(3, startTs);
        }

        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(4, data);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected DBDeviceHistory readEntity(Cursor cursor, int offset) {
        DBDeviceHistory entity = new DBDeviceHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DBDeviceHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartTs(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(DBDeviceHistory entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(DBDeviceHistory entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
