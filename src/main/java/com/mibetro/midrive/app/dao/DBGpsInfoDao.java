package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBGpsInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "gpsInfo".
*/
public class DBGpsInfoDao extends AbstractDao<DBGpsInfo, String> {

    public static final String TABLENAME = "gpsInfo";

    /**
     * Properties of entity DBGpsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property StartTime = new Property(0, Long.class, "startTime", false, "START_TIME");
        public final static Property AvgSpeed = new Property(1, Double.class, "avgSpeed", false, "AVG_SPEED");
        public final static Property MaxSpeed = new Property(2, Double.class, "maxSpeed", false, "MAX_SPEED");
        public final static Property EndTime = new Property(3, Long.class, "endTime", false, "END_TIME");
        public final static Property UserId = new Property(4, Long.class, "userId", false, "USER_ID");
        public final static Property Duration = new Property(5, String.class, "duration", false, "DURATION");
        public final static Property Distance = new Property(6, Double.class, "distance", false, "DISTANCE");
        public final static Property Path = new Property(7, String.class, "path", true, "PATH");
        public final static Property DeviceId = new Property(8, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property DeviceChannel = new Property(9, Long.class, "deviceChannel", false, "DEVICE_CHANNEL");
        public final static Property DeviceModule = new Property(10, Integer.class, "deviceModule", false, "DEVICE_MODULE");
        public final static Property DeviceType = new Property(11, Integer.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property Upload = new Property(12, Boolean.class, "upload", false, "UPLOAD");
        public final static Property PathVersion = new Property(13, String.class, "pathVersion", false, "PATH_VERSION");
    }

    public DBGpsInfoDao(DaoConfig config) {
        super(config);
    }

    public DBGpsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"gpsInfo\" (" + //
                "\"START_TIME\" INTEGER ," + // 0: startTime
                "\"AVG_SPEED\" REAL ," + // 1: avgSpeed
                "\"MAX_SPEED\" REAL ," + // 2: maxSpeed
                "\"END_TIME\" INTEGER ," + // 3: endTime
                "\"USER_ID\" INTEGER ," + // 4: userId
                "\"DURATION\" TEXT ," + // 5: duration
                "\"DISTANCE\" REAL ," + // 6: distance
                "\"PATH\" TEXT PRIMARY KEY NOT NULL ," + // 7: path
                "\"DEVICE_ID\" TEXT ," + // 8: deviceId
                "\"DEVICE_CHANNEL\" INTEGER ," + // 9: deviceChannel
                "\"DEVICE_MODULE\" INTEGER ," + // 10: deviceModule
                "\"DEVICE_TYPE\" INTEGER ," + // 11: deviceType
                "\"UPLOAD\" INTEGER ," + // 12: upload
                "\"PATH_VERSION\" TEXT);"); // 13: pathVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"gpsInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBGpsInfo entity) {
        stmt.clearBindings();
 
        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(1, startTime);
        }
 
        Double avgSpeed = entity.getAvgSpeed();
        if (avgSpeed != null) {
            stmt.bindDouble(2, avgSpeed);
        }
 
        Double maxSpeed = entity.getMaxSpeed();
        if (maxSpeed != null) {
            stmt.bindDouble(3, maxSpeed);
        }
 
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(5, userId);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(6, duration);
        }
 
        Double distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(7, distance);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(9, deviceId);
        }
 
        Long deviceChannel = entity.getDeviceChannel();
        if (deviceChannel != null) {
            stmt.bindLong(10, deviceChannel);
        }
 
        Integer deviceModule = entity.getDeviceModule();
        if (deviceModule != null) {
            stmt.bindLong(11, deviceModule);
        }
 
        Integer deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindLong(12, deviceType);
        }
 
        Boolean upload = entity.getUpload();
        if (upload != null) {
            stmt.bindLong(13, upload ? 1L: 0L);
        }
 
        String pathVersion = entity.getPathVersion();
        if (pathVersion != null) {
            stmt.bindString(14, pathVersion);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
    }    

    /** @inheritdoc */
    @Override
    public DBGpsInfo readEntity(Cursor cursor, int offset) {
        DBGpsInfo entity = new DBGpsInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // startTime
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // avgSpeed
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // maxSpeed
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // endTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // userId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // duration
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // distance
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // path
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // deviceId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // deviceChannel
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // deviceModule
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // deviceType
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // upload
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // pathVersion
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBGpsInfo entity, int offset) {
        entity.setStartTime(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAvgSpeed(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setMaxSpeed(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setEndTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDuration(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDistance(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDeviceId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDeviceChannel(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDeviceModule(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setDeviceType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setUpload(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setPathVersion(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBGpsInfo entity, long rowId) {
        return entity.getPath();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBGpsInfo entity) {
        if(entity != null) {
            return entity.getPath();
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
