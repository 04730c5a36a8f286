/*
 * Maps DBDeviceDetail objects to rows of the SQLite table deviceDetail for greenDAO's AbstractDao,
 * keyed by the text DEVICE_ID column. The Properties ordinals, the column list in createTable, the
 * 1-based parameters in bindValues and the cursor offsets in both readEntity methods all follow
 * one shared column order of thirty columns. Writes go through bindValues on a statement prepared
 * by the base class, and reads go through readKey and readEntity on a cursor positioned at a row.
 * Adding, removing or reordering a column therefore means changing Properties, createTable,
 * bindValues and both readers together, or values land in the wrong fields.
 */
package com.mibetro.smartmirror.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.smartmirror.model.DBDeviceDetail;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "deviceDetail".
*/
public class DBDeviceDetailDao extends AbstractDao<DBDeviceDetail, String> {

    /**
     * The same name is written as a literal inside createTable and dropTable, so renaming the
     * table means editing those strings as well as this constant.
     */
    public static final String TABLENAME = "deviceDetail";

    /**
     * Properties of entity DBDeviceDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position: it equals the cursor offset used
         * in readEntity and is one less than the parameter index in bindValues. For example, Mile
         * has ordinal 21, so it is bound with index 22 and read from offset + 21. The fourth
         * argument marks the primary key and is false for every column except DeviceID.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property Channel = new Property(1, Long.class, "channel", false, "CHANNEL");
        public final static Property Module = new Property(2, Integer.class, "module", false, "MODULE");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property UserID = new Property(4, Long.class, "userID", false, "USER_ID");
        public final static Property UserName = new Property(5, String.class, "userName", false, "USER_NAME");
        public final static Property SecurityCode = new Property(6, String.class, "securityCode", false, "SECURITY_CODE");
        public final static Property WirelessCardId = new Property(7, String.class, "wirelessCardId", false, "WIRELESS_CARD_ID");
        /**
         * DeviceID is the only property flagged as primary key, which matches the String key type
         * of this DAO and the DEVICE_ID PRIMARY KEY NOT NULL column in createTable.
         */
        public final static Property DeviceID = new Property(8, String.class, "deviceID", true, "DEVICE_ID");
        public final static Property DeviceNickName = new Property(9, String.class, "deviceNickName", false, "DEVICE_NICK_NAME");
        /**
         * Short fields such as this one are stored in an INTEGER column, widened to long when
         * bound and read back with getShort.
         */
        public final static Property DeviceSex = new Property(10, Short.class, "deviceSex", false, "DEVICE_SEX");
        public final static Property RomTotal = new Property(11, Long.class, "romTotal", false, "ROM_TOTAL");
        public final static Property RomUsed = new Property(12, Long.class, "romUsed", false, "ROM_USED");
        public final static Property CardTotal = new Property(13, Long.class, "cardTotal", false, "CARD_TOTAL");
        public final static Property CardUsed = new Property(14, Long.class, "cardUsed", false, "CARD_USED");
        public final static Property DeviceSOC = new Property(15, Long.class, "deviceSOC", false, "DEVICE_SOC");
        public final static Property IsBetaDevice = new Property(16, Short.class, "isBetaDevice", false, "IS_BETA_DEVICE");
        public final static Property SoftwareVersionNumber = new Property(17, String.class, "softwareVersionNumber", false, "SOFTWARE_VERSION_NUMBER");
        public final static Property SoftwareSubVersion = new Property(18, String.class, "softwareSubVersion", false, "SOFTWARE_SUB_VERSION");
        public final static Property DeviceAgreement = new Property(19, Long.class, "deviceAgreement", false, "DEVICE_AGREEMENT");
        public final static Property GaodeAgreement = new Property(20, Long.class, "gaodeAgreement", false, "GAODE_AGREEMENT");
        public final static Property Mile = new Property(21, Long.class, "mile", false, "MILE");
        public final static Property SimStatus = new Property(22, Integer.class, "simStatus", false, "SIM_STATUS");
        public final static Property BindAblity = new Property(23, Integer.class, "bindAblity", false, "BIND_ABLITY");
        public final static Property BindAblityName = new Property(24, String.class, "bindAblityName", false, "BIND_ABLITY_NAME");
        public final static Property BindType = new Property(25, Integer.class, "bindType", false, "BIND_TYPE");
        public final static Property AccountCarId = new Property(26, Long.class, "accountCarId", false, "ACCOUNT_CAR_ID");
        public final static Property BindTime = new Property(27, Long.class, "bindTime", false, "BIND_TIME");
        public final static Property CreateTimeStamp = new Property(28, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(29, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
    }


    /**
     * Builds the DAO from the table configuration alone, without a DaoSession.
     */
    public DBDeviceDetailDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO tied to a DaoSession, which is passed on to the base class.
     */
    public DBDeviceDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // again on an existing table does nothing. With false, execSQL fails if the table is
        // already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DEVICE_ID is the only NOT NULL column and the only key. ID is a plain INTEGER column
        // rather than an INTEGER PRIMARY KEY, so it is not an alias for SQLite's rowid and nothing
        // fills it automatically. The trailing position comments must stay in step with Properties
        // and bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"deviceDetail\" (" +
                "\"ID\" INTEGER," + // 0: id
                "\"CHANNEL\" INTEGER," + // 1: channel
                "\"MODULE\" INTEGER," + // 2: module
                "\"TYPE\" INTEGER," + // 3: type
                "\"USER_ID\" INTEGER," + // 4: userID
                "\"USER_NAME\" TEXT," + // 5: userName
                "\"SECURITY_CODE\" TEXT," + // 6: securityCode
                "\"WIRELESS_CARD_ID\" TEXT," + // 7: wirelessCardId
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 8: deviceID
                "\"DEVICE_NICK_NAME\" TEXT," + // 9: deviceNickName
                "\"DEVICE_SEX\" INTEGER," + // 10: deviceSex
                "\"ROM_TOTAL\" INTEGER," + // 11: romTotal
                "\"ROM_USED\" INTEGER," + // 12: romUsed
                "\"CARD_TOTAL\" INTEGER," + // 13: cardTotal
                "\"CARD_USED\" INTEGER," + // 14: cardUsed
                "\"DEVICE_SOC\" INTEGER," + // 15: deviceSOC
                "\"IS_BETA_DEVICE\" INTEGER," + // 16: isBetaDevice
                "\"SOFTWARE_VERSION_NUMBER\" TEXT," + // 17: softwareVersionNumber
                "\"SOFTWARE_SUB_VERSION\" TEXT," + // 18: softwareSubVersion
                "\"DEVICE_AGREEMENT\" INTEGER," + // 19: deviceAgreement
                "\"GAODE_AGREEMENT\" INTEGER," + // 20: gaodeAgreement
                "\"MILE\" INTEGER," + // 21: mile
                "\"SIM_STATUS\" INTEGER," + // 22: simStatus
                "\"BIND_ABLITY\" INTEGER," + // 23: bindAblity
                "\"BIND_ABLITY_NAME\" TEXT," + // 24: bindAblityName
                "\"BIND_TYPE\" INTEGER," + // 25: bindType
                "\"ACCOUNT_CAR_ID\" INTEGER," + // 26: accountCarId
                "\"BIND_TIME\" INTEGER," + // 27: bindTime
                "\"CREATE_TIME_STAMP\" INTEGER," + // 28: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER);"); // 29: updateTimeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error. With false, execSQL fails
        // when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceDetail\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceDetail entity) {
        // A null field skips its bind call below, so clearing first makes every skipped parameter
        // NULL. Without the clear, a value bound for an earlier entity on the same statement could
        // remain in that slot.
        stmt.clearBindings();
 
        // Parameter indexes are 1-based, so each column is bound at its Properties ordinal plus
        // one. id has ordinal 0 and is bound at index 1.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(2, channel);
        }
 
        Integer module = entity.getModule();
        if (module != null) {
            stmt.bindLong(3, module);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }
 
        Long userID = entity.getUserID();
        if (userID != null) {
            stmt.bindLong(5, userID);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(6, userName);
        }
 
        String securityCode = entity.getSecurityCode();
        if (securityCode != null) {
            stmt.bindString(7, securityCode);
        }
 
        String wirelessCardId = entity.getWirelessCardId();
        if (wirelessCardId != null) {
            stmt.bindString(8, wirelessCardId);
        }
 
        // If deviceID is null, parameter 9 stays NULL after clearBindings, and the NOT NULL
        // primary key on DEVICE_ID makes the statement fail.
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(9, deviceID);
        }
 
        String deviceNickName = entity.getDeviceNickName();
        if (deviceNickName != null) {
            stmt.bindString(10, deviceNickName);
        }
 
        // The Short value is widened to long for bindLong. Integer fields such as module and type
        // are bound the same way.
        Short deviceSex = entity.getDeviceSex();
        if (deviceSex != null) {
            stmt.bindLong(11, deviceSex);
        }
 
        Long romTotal = entity.getRomTotal();
        if (romTotal != null) {
            stmt.bindLong(12, romTotal);
        }
 
        Long romUsed = entity.getRomUsed();
        if (romUsed != null) {
            stmt.bindLong(13, romUsed);
        }
 
        Long cardTotal = entity.getCardTotal();
        if (cardTotal != null) {
            stmt.bindLong(14, cardTotal);
        }
 
        Long cardUsed = entity.getCardUsed();
        if (cardUsed != null) {
            stmt.bindLong(15, cardUsed);
        }
 
        Long deviceSOC = entity.getDeviceSOC();
        if (deviceSOC != null) {
            stmt.bindLong(16, deviceSOC);
        }
 
        Short isBetaDevice = entity.getIsBetaDevice();
        if (isBetaDevice != null) {
            stmt.bindLong(17, isBetaDevice);
        }
 
        // String fields use bindString at the same ordinal-plus-one index. A null string is left
        // unbound, so it is stored as NULL rather than as an empty string.
        String softwareVersionNumber = entity.getSoftwareVersionNumber();
        if (softwareVersionNumber != null) {
            stmt.bindString(18, softwareVersionNumber);
        }
 
        String softwareSubVersion = entity.getSoftwareSubVersion();
        if (softwareSubVersion != null) {
            stmt.bindString(19, softwareSubVersion);
        }
 
        Long deviceAgreement = entity.getDeviceAgreement();
        if (deviceAgreement != null) {
            stmt.bindLong(20, deviceAgreement);
        }
 
        Long gaodeAgreement = entity.getGaodeAgreement();
        if (gaodeAgreement != null) {
            stmt.bindLong(21, gaodeAgreement);
        }
 
        Long mile = entity.getMile();
        if (mile != null) {
            stmt.bindLong(22, mile);
        }
 
        Integer simStatus = entity.getSimStatus();
        if (simStatus != null) {
            stmt.bindLong(23, simStatus);
        }
 
        Integer bindAblity = entity.getBindAblity();
        if (bindAblity != null) {
            stmt.bindLong(24, bindAblity);
        }
 
        String bindAblityName = entity.getBindAblityName();
        if (bindAblityName != null) {
            stmt.bindString(25, bindAblityName);
        }
 
        Integer bindType = entity.getBindType();
        if (bindType != null) {
            stmt.bindLong(26, bindType);
        }
 
        Long accountCarId = entity.getAccountCarId();
        if (accountCarId != null) {
            stmt.bindLong(27, accountCarId);
        }
 
        Long bindTime = entity.getBindTime();
        if (bindTime != null) {
            stmt.bindLong(28, bindTime);
        }
 
        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(29, createTimeStamp);
        }
 
        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            // updateTimeStamp has ordinal 29, so it takes index 30, the last of the thirty
            // parameters.
            stmt.bindLong(30, updateTimeStamp);
        }
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceDetail entity) {
        // A null entity yields a null key instead of throwing. Otherwise the key is the deviceID
        // string itself.
        if(entity != null) {
            return entity.getDeviceID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so its key sits at offset + 8,
        // the DeviceID ordinal. A NULL there is returned as null.
        return cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
    }    

    /** @inheritdoc */
    @Override
    public DBDeviceDetail readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before it is read, because getLong, getInt and
        // getShort cannot distinguish SQL NULL from zero. The check keeps absent values null in
        // the boxed fields. The arguments must follow the constructor's parameter order, which is
        // the same column order as Properties.
        DBDeviceDetail entity = new DBDeviceDetail(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // channel
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // module
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // userID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // securityCode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // wirelessCardId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // deviceID
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // deviceNickName
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10), // deviceSex
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // romTotal
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // romUsed
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // cardTotal
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // cardUsed
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // deviceSOC
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16), // isBetaDevice
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // softwareVersionNumber
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // softwareSubVersion
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // deviceAgreement
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // gaodeAgreement
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // mile
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // simStatus
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // bindAblity
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // bindAblityName
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // bindType
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // accountCarId
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27), // bindTime
            cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28), // createTimeStamp
            cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29) // updateTimeStamp
        );
        // The new entity is returned unattached. Any caching or session attachment is left to the
        // base class that calls this method.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceDetail entity, int offset) {
        // This overload refills an existing entity in place rather than creating one. Every field
        // is overwritten, so a NULL column sets that field to null instead of keeping its old
        // value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChannel(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setModule(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUserID(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUserName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSecurityCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWirelessCardId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // The key field is overwritten too. Reading a row for a different DEVICE_ID into an entity
        // changes that entity's identity.
        entity.setDeviceID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDeviceNickName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDeviceSex(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10));
        entity.setRomTotal(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setRomUsed(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setCardTotal(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setCardUsed(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setDeviceSOC(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setIsBetaDevice(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16));
        entity.setSoftwareVersionNumber(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSoftwareSubVersion(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setDeviceAgreement(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setGaodeAgreement(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setMile(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setSimStatus(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setBindAblity(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setBindAblityName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setBindType(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setAccountCarId(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setBindTime(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setCreateTimeStamp(cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28));
        // updateTimeStamp is read from offset + 29, the last column. A cursor holding fewer than
        // offset + 30 columns fails here or earlier.
        entity.setUpdateTimeStamp(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDeviceDetail entity, long rowId) {
        // rowId is ignored because the key is the DEVICE_ID string already held by the entity, not
        // the rowid SQLite assigns on insert. The entity's key therefore stays unchanged after an
        // insert.
        return entity.getDeviceID();
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type may be updated in place.
        return true;
    }
    
}
