package com.mibetro.electricscooter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.electricscooter.model.DBLastTrip;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "lastTrip".
 */
public class DBLastTripDao extends AbstractDao<DBLastTrip, String> {

    public static final String TABLENAME = "lastTrip";

    /**
     * Properties of entity DBLastTrip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property TripId = new Property(1, String.class, "tripId", false, "TRIP_ID");
        public final static Property TripDistance = new Property(2, Double.class, "tripDistance", false, "TRIP_DISTANCE");
        public final static Property StartTimestamp = new Property(3, Long.class, "startTimestamp", false, "START_TIMESTAMP");
        public final static Property EndTimestamp = new Property(4, Long.class, "endTimestamp", false, "END_TIMESTAMP");
    }

    public DBLastTripDao(DaoConfig config) {
        super(config);
    }

    public DBLastTripDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"lastTrip\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"TRIP_ID\" TEXT," + // 1: tripId
                "\"TRIP_DISTANCE\" REAL," + // 2: tripDistance
                "\"START_TIMESTAMP\" INTEGER," + // 3: startTimestamp
                "\"END_TIMESTAMP\" INTEGER);"); // 4: endTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"lastTrip\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBLastTrip entity) {
        stmt.clearBindings();
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(1, deviceId);
        }
        String tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindString(2, tripId);
        }
        Double tripDistance = entity.getTripDistance();
        if (tripDistance != null) {
            stmt.bindDouble(3, tripDistance);
        }
        Long startTimestamp = entity.getStartTimestamp();
        if (startTimestamp != null) {
            stmt.bindLong(4, startTimestamp);
        }
        Long endTimestamp = entity.getEndTimestamp();
        if (endTimestamp != null) {
            stmt.bindLong(5, endTimestamp);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DBLastTrip readEntity(Cursor cursor, int offset) {
        return new DBLastTrip(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4)
        );
    }

    @Override
    public void readEntity(Cursor cursor, DBLastTrip entity, int offset) {
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTripId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTripDistance(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setStartTimestamp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setEndTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected String updateKeyAfterInsert(DBLastTrip entity, long rowId) {
        return entity.getDeviceId();
    }

    @Override
    public String getKey(DBLastTrip entity) {
        return entity != null ? entity.getDeviceId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
