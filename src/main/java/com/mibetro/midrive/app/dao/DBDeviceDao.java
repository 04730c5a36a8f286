package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBDevice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "device" of the older database (service/DBManager).
 */
public class DBDeviceDao extends AbstractDao<DBDevice, String> {

    public static final String TABLENAME = "device";

    public static class Properties {
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property Vehicle = new Property(1, String.class, "vehicle", false, "VEHICLE");
    }

    public DBDeviceDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"device\" (" + //
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + //
                "\"VEHICLE\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"device\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDevice entity) {
        stmt.clearBindings();
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(1, deviceId);
        }
        String vehicle = entity.getVehicle();
        if (vehicle != null) {
            stmt.bindString(2, vehicle);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public DBDevice readEntity(Cursor cursor, int offset) {
        return new DBDevice(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, DBDevice entity, int offset) {
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVehicle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected String updateKeyAfterInsert(DBDevice entity, long rowId) {
        return entity.getDeviceId();
    }

    @Override
    public String getKey(DBDevice entity) {
        return entity != null ? entity.getDeviceId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
