/*
 * Maps DBDevice objects to rows of the SQLite table "device" for the greenDAO base class, which
 * calls these hooks when it inserts, updates, loads or refreshes entities. Nineteen columns share
 * one fixed numbering across several places: the Properties ordinals, the CREATE TABLE column
 * list, the cursor offsets in both readEntity methods, and the statement indexes in bindValues
 * (shifted by one). Adding or moving a column therefore means changing all of these together. The
 * text column DEVICE_ID is the primary key and also the entity key; every other column may hold
 * NULL, which becomes a null wrapper field on read.
 */
package com.mibetro.electricscooter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.electricscooter.model.DBDevice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "device".
 */
public class DBDeviceDao extends AbstractDao<DBDevice, String> {

    /**
     * Table name without quotes; createTable and dropTable spell the quoted name out in their SQL
     * instead of reading this constant, so a rename has to touch all three.
     */
    public static final String TABLENAME = "device";

    /**
     * Properties of entity DBDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark deviceID as the primary key; each ordinal must equal
         * the column's cursor position relative to offset in readEntity, and the last argument
         * must match the column name used in createTable.
         */
        public final static Property DeviceID = new Property(0, String.class, "deviceID", true, "DEVICE_ID");
        public final static Property UserID = new Property(1, Long.class, "userID", false, "USER_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property DeviceNickName = new Property(3, String.class, "deviceNickName", false, "DEVICE_NICK_NAME");
        public final static Property MacAddress = new Property(4, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Imei = new Property(5, String.class, "imei", false, "IMEI");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property Module = new Property(7, Integer.class, "module", false, "MODULE");
        public final static Property Channel = new Property(8, Long.class, "channel", false, "CHANNEL");
        /**
         * Declared as Short while the column is a plain INTEGER: bindValues widens it with
         * bindLong and readEntity narrows it back with getShort.
         */
        public final static Property IsBetaDevice = new Property(9, Short.class, "isBetaDevice", false, "IS_BETA_DEVICE");
        public final static Property DeviceSOC = new Property(10, Long.class, "deviceSOC", false, "DEVICE_SOC");
        public final static Property SoftwareVersionNumber = new Property(11, String.class, "softwareVersionNumber", false, "SOFTWARE_VERSION_NUMBER");
        public final static Property SoftwareSubVersion = new Property(12, String.class, "softwareSubVersion", false, "SOFTWARE_SUB_VERSION");
        public final static Property DeviceAgreement = new Property(13, Long.class, "deviceAgreement", false, "DEVICE_AGREEMENT");
        public final static Property GaodeAgreement = new Property(14, Long.class, "gaodeAgreement", false, "GAODE_AGREEMENT");
        public final static Property BindTime = new Property(15, Long.class, "bindTime", false, "BIND_TIME");
        public final static Property CreateTimeStamp = new Property(16, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(17, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
        public final static Property SecurityCode = new Property(18, String.class, "securityCode", false, "SECURITY_CODE");
    }


    /**
     * Builds the DAO without a session; the two-argument form below also passes a DaoSession to
     * the base class.
     */
    public DBDeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DBDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, SQLite rejects the statement if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"device\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceID
                "\"USER_ID\" INTEGER," + // 1: userID
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"DEVICE_NICK_NAME\" TEXT," + // 3: deviceNickName
                "\"MAC_ADDRESS\" TEXT," + // 4: macAddress
                "\"IMEI\" TEXT," + // 5: imei
                "\"TYPE\" INTEGER," + // 6: type
                "\"MODULE\" INTEGER," + // 7: module
                "\"CHANNEL\" INTEGER," + // 8: channel
                "\"IS_BETA_DEVICE\" INTEGER," + // 9: isBetaDevice
                "\"DEVICE_SOC\" INTEGER," + // 10: deviceSOC
                "\"SOFTWARE_VERSION_NUMBER\" TEXT," + // 11: softwareVersionNumber
                "\"SOFTWARE_SUB_VERSION\" TEXT," + // 12: softwareSubVersion
                "\"DEVICE_AGREEMENT\" INTEGER," + // 13: deviceAgreement
                "\"GAODE_AGREEMENT\" INTEGER," + // 14: gaodeAgreement
                "\"BIND_TIME\" INTEGER," + // 15: bindTime
                "\"CREATE_TIME_STAMP\" INTEGER," + // 16: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER," + // 17: updateTimeStamp
                "\"SECURITY_CODE\" TEXT);"); // 18: securityCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, SQLite raises an error when the table is missing, so pass true when
        // the table may not have been created yet.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"device\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDevice entity) {
        // The same statement can be executed for several entities, and a parameter left unbound is
        // written as NULL; clearing first keeps a value from an earlier entity out of a column
        // whose field is now null. Example: after binding a device with user name "a", binding one
        // with a null user name leaves index 3 unbound, so USER_NAME is stored as NULL rather than
        // "a".
        stmt.clearBindings();
 
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            // Statement indexes are 1-based, one above the column ordinal: deviceID at ordinal 0
            // binds to index 1, securityCode at ordinal 18 to index 19. A null deviceID leaves the
            // key unbound, and the NOT NULL constraint then makes the insert fail.
            stmt.bindString(1, deviceID);
        }
 
        Long userID = entity.getUserID();
        if (userID != null) {
            stmt.bindLong(2, userID);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String deviceNickName = entity.getDeviceNickName();
        if (deviceNickName != null) {
            stmt.bindString(4, deviceNickName);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(5, macAddress);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(6, imei);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer values are widened to long for binding; the INTEGER column keeps them
            // unchanged, and readEntity reads them back with getInt.
            stmt.bindLong(7, type);
        }
 
        Integer module = entity.getModule();
        if (module != null) {
            stmt.bindLong(8, module);
        }
 
        Long channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(9, channel);
        }
 
        Short isBetaDevice = entity.getIsBetaDevice();
        if (isBetaDevice != null) {
            // The Short is widened to long as well; a value of 1 is stored as the integer 1, and
            // getShort reads it back as 1.
            stmt.bindLong(10, isBetaDevice);
        }
 
        Long deviceSOC = entity.getDeviceSOC();
        if (deviceSOC != null) {
            stmt.bindLong(11, deviceSOC);
        }
 
        String softwareVersionNumber = entity.getSoftwareVersionNumber();
        if (softwareVersionNumber != null) {
            stmt.bindString(12, softwareVersionNumber);
        }
 
        String softwareSubVersion = entity.getSoftwareSubVersion();
        if (softwareSubVersion != null) {
            stmt.bindString(13, softwareSubVersion);
        }
 
        Long deviceAgreement = entity.getDeviceAgreement();
        if (deviceAgreement != null) {
            stmt.bindLong(14, deviceAgreement);
        }
 
        Long gaodeAgreement = entity.getGaodeAgreement();
        if (gaodeAgreement != null) {
            stmt.bindLong(15, gaodeAgreement);
        }
 
        Long bindTime = entity.getBindTime();
        if (bindTime != null) {
            stmt.bindLong(16, bindTime);
        }
 
        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(17, createTimeStamp);
        }
 
        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            stmt.bindLong(18, updateTimeStamp);
        }
 
        String securityCode = entity.getSecurityCode();
        if (securityCode != null) {
            stmt.bindString(19, securityCode);
        }
    }

    @Override
    public String getKey(DBDevice entity) {
        if(entity != null) {
            // The text device ID is the key, so a null entity and an entity with no ID both give
            // null.
            return entity.getDeviceID();
        } else {
            return null;
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset without touching the other eighteen; a NULL there
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBDevice readEntity(Cursor cursor, int offset) {
        // offset is the index of DEVICE_ID in the cursor, so these columns can follow others in a
        // wider result: with offset 0 they are read from 0 to 18, and with offset 5 from 5 to 23.
        // Each getter runs only after isNull is false, because the primitive getters cannot
        // express NULL; this check is what keeps an empty column as null in the entity. The
        // argument order must match the DBDevice constructor's parameter order.
        DBDevice entity = new DBDevice(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceID
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // deviceNickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // macAddress
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imei
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // module
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // channel
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9), // isBetaDevice
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // deviceSOC
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // softwareVersionNumber
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // softwareSubVersion
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // deviceAgreement
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // gaodeAgreement
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // bindTime
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // createTimeStamp
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // updateTimeStamp
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // securityCode
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DBDevice entity, int offset) {
        // Refills an existing entity in place, as when the base class refreshes an object, setting
        // every field including the key. A NULL column clears the matching field to null rather
        // than leaving its old value.
        entity.setDeviceID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMacAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImei(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setModule(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setChannel(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setIsBetaDevice(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9));
        entity.setDeviceSOC(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setSoftwareVersionNumber(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSoftwareSubVersion(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeviceAgreement(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setGaodeAgreement(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setBindTime(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setCreateTimeStamp(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setUpdateTimeStamp(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setSecurityCode(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDevice entity, long rowId) {
        // The key is the device ID the caller supplied, not SQLite's row ID, so rowId is ignored
        // and the entity's own ID is returned as its key.
        return entity.getDeviceID();
    }
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that existing objects can be refilled through the
        // three-argument readEntity.
        return true;
    }
    
}
