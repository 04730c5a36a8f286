/*
 * Maps DBLastTrip objects to rows of the lastTrip SQLite table through greenDAO's AbstractDao,
 * keyed by the device id string. createTable and dropTable manage the schema. bindValues writes an
 * entity into an insert or update statement, and readKey and the two readEntity methods rebuild
 * values from a cursor. The column order in the CREATE TABLE statement, the Property ordinals, the
 * bind indices (ordinal plus one) and the cursor offsets must all stay in step, so adding or
 * moving a column means changing each of them together.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.smartmirror.model.DBLastTrip;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "lastTrip".
*/
public class DBLastTripDao extends AbstractDao<DBLastTrip, String> {

    /**
     * Table name used by the SQL in createTable and dropTable, which repeat it as a quoted
     * literal.
     */
    public static final String TABLENAME = "lastTrip";

    /**
     * Properties of entity DBLastTrip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's ordinal in the table and in the cursor; the true flag
         * marks DeviceId as the primary key, matching the DEVICE_ID TEXT PRIMARY KEY column.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property TripId = new Property(1, String.class, "tripId", false, "TRIP_ID");
        public final static Property TripScore = new Property(2, Double.class, "tripScore", false, "TRIP_SCORE");
        public final static Property TripDistance = new Property(3, Double.class, "tripDistance", false, "TRIP_DISTANCE");
        public final static Property StartTimestamp = new Property(4, Long.class, "startTimestamp", false, "START_TIMESTAMP");
        public final static Property EndTimestamp = new Property(5, Long.class, "endTimestamp", false, "END_TIMESTAMP");
        public final static Property VechicleStatus = new Property(6, Short.class, "vechicleStatus", false, "VECHICLE_STATUS");
    }

    public DBLastTripDao(DaoConfig config) {
        super(config);
    }
    
    public DBLastTripDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"lastTrip\" (" + //
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"TRIP_ID\" TEXT," + // 1: tripId
                "\"TRIP_SCORE\" REAL," + // 2: tripScore
                "\"TRIP_DISTANCE\" REAL," + // 3: tripDistance
                "\"START_TIMESTAMP\" INTEGER," + // 4: startTimestamp
                "\"END_TIMESTAMP\" INTEGER," + // 5: endTimestamp
                "\"VECHICLE_STATUS\" INTEGER);"); // 6: vechicleStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"lastTrip\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBLastTrip entity) {
        // Clearing first matters because the statement is reused. A null field is simply left
        // unbound, and after clearBindings an unbound parameter reaches SQLite as NULL rather than
        // keeping the previous entity's value.
        stmt.clearBindings();
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            // Bind indices are one-based, so index 1 is ordinal 0 (DEVICE_ID), and each later
            // field shifts by one the same way.
            stmt.bindString(1, deviceId);
        }
 
        String tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindString(2, tripId);
        }
 
        Double tripScore = entity.getTripScore();
        if (tripScore != null) {
            stmt.bindDouble(3, tripScore);
        }
 
        Double tripDistance = entity.getTripDistance();
        if (tripDistance != null) {
            stmt.bindDouble(4, tripDistance);
        }
 
        Long startTimestamp = entity.getStartTimestamp();
        if (startTimestamp != null) {
            stmt.bindLong(5, startTimestamp);
        }
 
        Long endTimestamp = entity.getEndTimestamp();
        if (endTimestamp != null) {
            stmt.bindLong(6, endTimestamp);
        }
 
        Short vechicleStatus = entity.getVechicleStatus();
        if (vechicleStatus != null) {
            // The Short status is widened to long for the INTEGER column and read back with
            // getShort. For example, 3 is stored as 3L and returned as (short) 3.
            stmt.bindLong(7, vechicleStatus);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row, which is not zero when the
        // row also carries other columns; the key is the first of the seven.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBLastTrip readEntity(Cursor cursor, int offset) {
        DBLastTrip entity = new DBLastTrip( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tripId
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // tripScore
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // tripDistance
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // startTimestamp
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // endTimestamp
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) // vechicleStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBLastTrip entity, int offset) {
        // Overwrites every field of an existing object in place, setting to null any column that
        // is NULL in the row, so no stale value survives.
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTripId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTripScore(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setTripDistance(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setStartTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setEndTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setVechicleStatus(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBLastTrip entity, long rowId) {
        // The key is the device id string the caller set, so the SQLite rowid is not written back
        // into the entity.
        return entity.getDeviceId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DBLastTrip entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows and refill loaded entities
        // through the readEntity overload above.
        return true;
    }
}
