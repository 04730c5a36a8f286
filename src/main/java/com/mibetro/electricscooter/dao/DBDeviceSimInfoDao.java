package com.mibetro.electricscooter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.electricscooter.model.DBDeviceSimInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "deviceSimInfo".
 */
public class DBDeviceSimInfoDao extends AbstractDao<DBDeviceSimInfo, String> {

    public static final String TABLENAME = "deviceSimInfo";

    /**
     * Properties of entity DBDeviceSimInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property Imsi = new Property(1, String.class, "imsi", false, "IMSI");
        public final static Property SimType = new Property(2, Integer.class, "simType", false, "SIM_TYPE");
    }

    public DBDeviceSimInfoDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceSimInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"deviceSimInfo\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"IMSI\" TEXT," + // 1: imsi
                "\"SIM_TYPE\" INTEGER);"); // 2: simType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceSimInfo\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceSimInfo entity) {
        stmt.clearBindings();
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(1, deviceId);
        }
        String imsi = entity.getImsi();
        if (imsi != null) {
            stmt.bindString(2, imsi);
        }
        Integer simType = entity.getSimType();
        if (simType != null) {
            stmt.bindLong(3, simType);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DBDeviceSimInfo readEntity(Cursor cursor, int offset) {
        return new DBDeviceSimInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2)
        );
    }

    @Override
    public void readEntity(Cursor cursor, DBDeviceSimInfo entity, int offset) {
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setImsi(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSimType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected String updateKeyAfterInsert(DBDeviceSimInfo entity, long rowId) {
        return entity.getDeviceId();
    }

    @Override
    public String getKey(DBDeviceSimInfo entity) {
        return entity != null ? entity.getDeviceId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
