package com.mibetro.electricscooter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.electricscooter.model.DBDeviceSecurityInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "deviceSecurityInfo".
 */
public class DBDeviceSecurityInfoDao extends AbstractDao<DBDeviceSecurityInfo, String> {

    public static final String TABLENAME = "deviceSecurityInfo";

    /**
     * Properties of entity DBDeviceSecurityInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property CoordinatesLng = new Property(1, String.class, "coordinatesLng", false, "COORDINATES_LNG");
        public final static Property CoordinatesLat = new Property(2, String.class, "coordinatesLat", false, "COORDINATES_LAT");
        public final static Property ParkPicUrl = new Property(3, String.class, "parkPicUrl", false, "PARK_PIC_URL");
        public final static Property Online = new Property(4, Boolean.class, "online", false, "ONLINE");
        public final static Property Lost = new Property(5, Boolean.class, "lost", false, "LOST");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        public final static Property Lock = new Property(7, Boolean.class, "lock", false, "LOCK");
        public final static Property Power = new Property(8, Boolean.class, "power", false, "POWER");
        public final static Property LastStatusUpdateTime = new Property(9, Long.class, "lastStatusUpdateTime", false, "LAST_STATUS_UPDATE_TIME");
    }

    public DBDeviceSecurityInfoDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceSecurityInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"deviceSecurityInfo\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"COORDINATES_LNG\" TEXT," + // 1: coordinatesLng
                "\"COORDINATES_LAT\" TEXT," + // 2: coordinatesLat
                "\"PARK_PIC_URL\" TEXT," + // 3: parkPicUrl
                "\"ONLINE\" INTEGER," + // 4: online
                "\"LOST\" INTEGER," + // 5: lost
                "\"STATUS\" INTEGER," + // 6: status
                "\"LOCK\" INTEGER," + // 7: lock
                "\"POWER\" INTEGER," + // 8: power
                "\"LAST_STATUS_UPDATE_TIME\" INTEGER);"); // 9: lastStatusUpdateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceSecurityInfo\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceSecurityInfo entity) {
        stmt.clearBindings();
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(1, deviceId);
        }
        String coordinatesLng = entity.getCoordinatesLng();
        if (coordinatesLng != null) {
            stmt.bindString(2, coordinatesLng);
        }
        String coordinatesLat = entity.getCoordinatesLat();
        if (coordinatesLat != null) {
            stmt.bindString(3, coordinatesLat);
        }
        String parkPicUrl = entity.getParkPicUrl();
        if (parkPicUrl != null) {
            stmt.bindString(4, parkPicUrl);
        }
        Boolean online = entity.getOnline();
        if (online != null) {
            stmt.bindLong(5, online ? 1L: 0L);
        }
        Boolean lost = entity.getLost();
        if (lost != null) {
            stmt.bindLong(6, lost ? 1L: 0L);
        }
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
        Boolean lock = entity.getLock();
        if (lock != null) {
            stmt.bindLong(8, lock ? 1L: 0L);
        }
        Boolean power = entity.getPower();
        if (power != null) {
            stmt.bindLong(9, power ? 1L: 0L);
        }
        Long lastStatusUpdateTime = entity.getLastStatusUpdateTime();
        if (lastStatusUpdateTime != null) {
            stmt.bindLong(10, lastStatusUpdateTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DBDeviceSecurityInfo readEntity(Cursor cursor, int offset) {
        return new DBDeviceSecurityInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0,
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0,
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0,
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0,
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9)
        );
    }

    @Override
    public void readEntity(Cursor cursor, DBDeviceSecurityInfo entity, int offset) {
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCoordinatesLng(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCoordinatesLat(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParkPicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOnline(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setLost(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLock(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setPower(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setLastStatusUpdateTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    }

    @Override
    protected String updateKeyAfterInsert(DBDeviceSecurityInfo entity, long rowId) {
        return entity.getDeviceId();
    }

    @Override
    public String getKey(DBDeviceSecurityInfo entity) {
        return entity != null ? entity.getDeviceId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
