package com.mibetro.tirepressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.tirepressure.model.DBDevice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "device".
 */
public class DBDeviceDao extends AbstractDao<DBDevice, String> {

    public static final String TABLENAME = "device";

    /**
     * Properties of entity DBDevice; used in QueryBuilder conditions.
     */
    public static class Properties {
        public final static Property UserId = new Property(0, Long.class, "userId", false, "USER_ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Ssid = new Property(4, String.class, "ssid", false, "SSID");
        public final static Property ConnectKey = new Property(5, String.class, "connectKey", false, "CONNECT_KEY");
        public final static Property Channel = new Property(6, Long.class, "channel", false, "CHANNEL");
        public final static Property Module = new Property(7, Integer.class, "module", false, "MODULE");
        public final static Property BindAblity = new Property(8, Integer.class, "bindAblity", false, "BIND_ABLITY");
        public final static Property BindAblityName = new Property(9, String.class, "bindAblityName", false, "BIND_ABLITY_NAME");
        public final static Property BindType = new Property(10, Integer.class, "bindType", false, "BIND_TYPE");
        public final static Property AccountCarId = new Property(11, Long.class, "accountCarId", false, "ACCOUNT_CAR_ID");
        public final static Property BindTime = new Property(12, Long.class, "bindTime", false, "BIND_TIME");
        public final static Property LocalData = new Property(13, Boolean.class, "localData", false, "LOCAL_DATA");
        public final static Property CreateTimeStamp = new Property(14, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(15, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
    }

    public DBDeviceDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"device\" (" +
                "\"USER_ID\" INTEGER ," + // 0: userId
                "\"TYPE\" INTEGER ," + // 1: type
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 2: deviceId
                "\"NICK_NAME\" TEXT ," + // 3: nickName
                "\"SSID\" TEXT ," + // 4: ssid
                "\"CONNECT_KEY\" TEXT ," + // 5: connectKey
                "\"CHANNEL\" INTEGER ," + // 6: channel
                "\"MODULE\" INTEGER ," + // 7: module
                "\"BIND_ABLITY\" INTEGER ," + // 8: bindAblity
                "\"BIND_ABLITY_NAME\" TEXT ," + // 9: bindAblityName
                "\"BIND_TYPE\" INTEGER ," + // 10: bindType
                "\"ACCOUNT_CAR_ID\" INTEGER ," + // 11: accountCarId
                "\"BIND_TIME\" INTEGER ," + // 12: bindTime
                "\"LOCAL_DATA\" INTEGER ," + // 13: localData
                "\"CREATE_TIME_STAMP\" INTEGER ," + // 14: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER);"); // 15: updateTimeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"device\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDevice entity) {
        stmt.clearBindings();

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(5, ssid);
        }

        String connectKey = entity.getConnectKey();
        if (connectKey != null) {
            stmt.bindString(6, connectKey);
        }

        Long channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(7, channel);
        }

        Integer module = entity.getModule();
        if (module != null) {
            stmt.bindLong(8, module);
        }

        Integer bindAblity = entity.getBindAblity();
        if (bindAblity != null) {
            stmt.bindLong(9, bindAblity);
        }

        String bindAblityName = entity.getBindAblityName();
        if (bindAblityName != null) {
            stmt.bindString(10, bindAblityName);
        }

        Integer bindType = entity.getBindType();
        if (bindType != null) {
            stmt.bindLong(11, bindType);
        }

        Long accountCarId = entity.getAccountCarId();
        if (accountCarId != null) {
            stmt.bindLong(12, accountCarId);
        }

        Long bindTime = entity.getBindTime();
        if (bindTime != null) {
            stmt.bindLong(13, bindTime);
        }

        Boolean localData = entity.getLocalData();
        if (localData != null) {
            stmt.bindLong(14, localData ? 1L : 0L);
        }

        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(15, createTimeStamp);
        }

        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            stmt.bindLong(16, updateTimeStamp);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    protected DBDevice readEntity(Cursor cursor, int offset) {
        DBDevice entity = new DBDevice();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DBDevice entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSsid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setConnectKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChannel(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setModule(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setBindAblity(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setBindAblityName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBindType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setAccountCarId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setBindTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setLocalData(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setCreateTimeStamp(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setUpdateTimeStamp(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
    }

    @Override
    protected String updateKeyAfterInsert(DBDevice entity, long rowId) {
        return entity.getDeviceId();
    }

    @Override
    protected String getKey(DBDevice entity) {
        return entity != null ? entity.getDeviceId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
