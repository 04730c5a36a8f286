package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBVehicle;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "vehicle" of the older database (service/DBManager).
 */
public class DBVehicleDao extends AbstractDao<DBVehicle, String> {

    public static final String TABLENAME = "vehicle";

    public static class Properties {
        public final static Property DeviceID = new Property(0, String.class, "deviceID", true, "DEVICE_ID");
        public final static Property Vehicle = new Property(1, String.class, "vehicle", false, "VEHICLE");
        public final static Property LogoUrl = new Property(2, String.class, "logoUrl", false, "LOGO_URL");
    }

    public DBVehicleDao(DaoConfig config) {
        super(config);
    }

    public DBVehicleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"vehicle\" (" + //
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + //
                "\"VEHICLE\" TEXT," + //
                "\"LOGO_URL\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"vehicle\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBVehicle entity) {
        stmt.clearBindings();
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(1, deviceID);
        }
        String vehicle = entity.getVehicle();
        if (vehicle != null) {
            stmt.bindString(2, vehicle);
        }
        String logoUrl = entity.getLogoUrl();
        if (logoUrl != null) {
            stmt.bindString(3, logoUrl);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public DBVehicle readEntity(Cursor cursor, int offset) {
        return new DBVehicle(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, DBVehicle entity, int offset) {
        entity.setDeviceID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVehicle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLogoUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected String updateKeyAfterInsert(DBVehicle entity, long rowId) {
        return entity.getDeviceID();
    }

    @Override
    public String getKey(DBVehicle entity) {
        return entity != null ? entity.getDeviceID() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
