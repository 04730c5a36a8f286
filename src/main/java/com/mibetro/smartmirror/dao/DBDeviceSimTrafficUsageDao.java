package com.mibetro.smartmirror.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.smartmirror.model.DBDeviceSimTrafficUsage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "devicesimtrafficusage".
*/
public class DBDeviceSimTrafficUsageDao extends AbstractDao<DBDeviceSimTrafficUsage, String> {

    public static final String TABLENAME = "devicesimtrafficusage";

    /**
     * Properties of entity DBDeviceSimTrafficUsage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Imsi = new Property(0, String.class, "imsi", true, "IMSI");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Total = new Property(2, Long.class, "total", false, "TOTAL");
        public final static Property Used = new Property(3, Long.class, "used", false, "USED");
        public final static Property Order = new Property(4, Integer.class, "order", false, "ORDER");
    }

    public DBDeviceSimTrafficUsageDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceSimTrafficUsageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"devicesimtrafficusage\" (" +
                "\"IMSI\" TEXT PRIMARY KEY NOT NULL," + // 0: imsi
                "\"DEVICE_ID\" TEXT," + // 1: deviceId
                "\"TOTAL\" INTEGER," + // 2: total
                "\"USED\" INTEGER," + // 3: used
                "\"ORDER\" INTEGER);"); // 4: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"devicesimtrafficusage\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceSimTrafficUsage entity) {
        stmt.clearBindings();
 
        String imsi = entity.getImsi();
        if (imsi != null) {
            stmt.bindString(1, imsi);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
 
        Long total = entity.getTotal();
        if (total != null) {
            stmt.bindLong(3, total);
        }
 
        Long used = entity.getUsed();
        if (used != null) {
            stmt.bindLong(4, used);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(5, order);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceSimTrafficUsage readEntity(Cursor cursor, int offset) {
        DBDeviceSimTrafficUsage entity = new DBDeviceSimTrafficUsage(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // imsi
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // total
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // used
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // order
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceSimTrafficUsage entity, int offset) {
        entity.setImsi(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTotal(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUsed(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setOrder(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDeviceSimTrafficUsage entity, long rowId) {
        return entity.getImsi();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceSimTrafficUsage entity) {
        if(entity != null) {
            return entity.getImsi();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
