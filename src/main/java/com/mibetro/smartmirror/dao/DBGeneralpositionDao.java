package com.mibetro.smartmirror.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.electricscooter.model.DBGeneralposition;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "generalposition".
*/
public class DBGeneralpositionDao extends AbstractDao<DBGeneralposition, Long> {

    public static final String TABLENAME = "generalposition";

    /**
     * Properties of entity DBGeneralposition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property UserID = new Property(1, Long.class, "userID", false, "USER_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property DeviceID = new Property(3, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property PositionType = new Property(4, Short.class, "positionType", false, "POSITION_TYPE");
        public final static Property CoordinatesLat = new Property(5, String.class, "coordinatesLat", false, "COORDINATES_LAT");
        public final static Property CoordinatesLng = new Property(6, String.class, "coordinatesLng", false, "COORDINATES_LNG");
        public final static Property CoordinatesPoi = new Property(7, String.class, "coordinatesPoi", false, "COORDINATES_POI");
        public final static Property Address = new Property(8, String.class, "address", false, "ADDRESS");
        public final static Property CreateTimeStamp = new Property(9, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(10, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
    }

    public DBGeneralpositionDao(DaoConfig config) {
        super(config);
    }

    public DBGeneralpositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"generalposition\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userID
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"DEVICE_ID\" TEXT," + // 3: deviceID
                "\"POSITION_TYPE\" INTEGER," + // 4: positionType
                "\"COORDINATES_LAT\" TEXT," + // 5: coordinatesLat
                "\"COORDINATES_LNG\" TEXT," + // 6: coordinatesLng
                "\"COORDINATES_POI\" TEXT," + // 7: coordinatesPoi
                "\"ADDRESS\" TEXT," + // 8: address
                "\"CREATE_TIME_STAMP\" INTEGER," + // 9: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER);"); // 10: updateTimeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"generalposition\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBGeneralposition entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userID = entity.getUserID();
        if (userID != null) {
            stmt.bindLong(2, userID);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(4, deviceID);
        }
 
        Short positionType = entity.getPositionType();
        if (positionType != null) {
            stmt.bindLong(5, positionType);
        }
 
        String coordinatesLat = entity.getCoordinatesLat();
        if (coordinatesLat != null) {
            stmt.bindString(6, coordinatesLat);
        }
 
        String coordinatesLng = entity.getCoordinatesLng();
        if (coordinatesLng != null) {
            stmt.bindString(7, coordinatesLng);
        }
 
        String coordinatesPoi = entity.getCoordinatesPoi();
        if (coordinatesPoi != null) {
            stmt.bindString(8, coordinatesPoi);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }
 
        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(10, createTimeStamp);
        }
 
        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            stmt.bindLong(11, updateTimeStamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBGeneralposition readEntity(Cursor cursor, int offset) {
        DBGeneralposition entity = new DBGeneralposition(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // deviceID
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4), // positionType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coordinatesLat
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // coordinatesLng
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // coordinatesPoi
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // address
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // createTimeStamp
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // updateTimeStamp
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBGeneralposition entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPositionType(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4));
        entity.setCoordinatesLat(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCoordinatesLng(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCoordinatesPoi(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreateTimeStamp(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setUpdateTimeStamp(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBGeneralposition entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBGeneralposition entity) {
        if(entity != null) {
            return entity.getId();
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
