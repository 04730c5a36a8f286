/*
 * Maps DBDeviceDetail objects to rows of the SQLite table deviceDetail through the greenDAO
 * AbstractDao base class, keyed by the text DEVICE_ID column. The static createTable and dropTable
 * run schema SQL directly on a SQLiteDatabase. The instance methods are callbacks the base class
 * invokes: bindValues writes an entity into a prepared statement, readEntity and readKey turn a
 * cursor row back into an entity or its key, and getKey and updateKeyAfterInsert report the key.
 * All of them share one column order, fixed by the ordinals in Properties, so the column with
 * ordinal k sits at cursor position offset + k and at statement parameter k + 1.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBDeviceDetail;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "deviceDetail".
*/
public class DBDeviceDetailDao extends AbstractDao<DBDeviceDetail, String> {

    /**
     * Table name as it appears, quoted, in the SQL of createTable and dropTable; keep all three in
     * step if it changes.
     */
    public static final String TABLENAME = "deviceDetail";

    /**
     * Properties of entity DBDeviceDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the column ordinal, Java type, field name, primary-key flag and
         * column name. Only DeviceID has the flag set, so ID is an ordinary nullable column here,
         * not the row key. The ordinals must match the column order in createTable, the bind
         * indices in bindValues and the cursor offsets in both readEntity methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property UserID = new Property(1, Long.class, "userID", false, "USER_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property SecurityCode = new Property(3, String.class, "securityCode", false, "SECURITY_CODE");
        public final static Property WirelessCardId = new Property(4, String.class, "wirelessCardId", false, "WIRELESS_CARD_ID");
        /**
         * Marked as primary key, which matches the TEXT PRIMARY KEY NOT NULL declaration in
         * createTable and the String key type of this DAO.
         */
        public final static Property DeviceID = new Property(5, String.class, "deviceID", true, "DEVICE_ID");
        public final static Property DeviceNickName = new Property(6, String.class, "deviceNickName", false, "DEVICE_NICK_NAME");
        public final static Property DeviceSex = new Property(7, Short.class, "deviceSex", false, "DEVICE_SEX");
        public final static Property RomTotal = new Property(8, Long.class, "romTotal", false, "ROM_TOTAL");
        public final static Property RomUsed = new Property(9, Long.class, "romUsed", false, "ROM_USED");
        public final static Property CardTotal = new Property(10, Long.class, "cardTotal", false, "CARD_TOTAL");
        public final static Property CardUsed = new Property(11, Long.class, "cardUsed", false, "CARD_USED");
        public final static Property DeviceSOC = new Property(12, Long.class, "deviceSOC", false, "DEVICE_SOC");
        public final static Property IsBetaDevice = new Property(13, Short.class, "isBetaDevice", false, "IS_BETA_DEVICE");
        public final static Property SoftwareVersionNumber = new Property(14, String.class, "softwareVersionNumber", false, "SOFTWARE_VERSION_NUMBER");
        public final static Property DeviceAgreement = new Property(15, Long.class, "deviceAgreement", false, "DEVICE_AGREEMENT");
        public final static Property GaodeAgreement = new Property(16, Long.class, "gaodeAgreement", false, "GAODE_AGREEMENT");
        public final static Property Mile = new Property(17, Long.class, "mile", false, "MILE");
        public final static Property CreateTimeStamp = new Property(18, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(19, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
    }


    /**
     * Builds the DAO from the table configuration alone, with no session attached.
     */
    public DBDeviceDetailDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Hands both the configuration and the session to the base class; this class keeps no state of
     * its own.
     */
    public DBDeviceDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the CREATE statement fails when the table already exists, so
        // callers pass true when the schema may have been created before.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are declared in ordinal order. DEVICE_ID is the only key and the only NOT NULL
        // column, so SQLite rejects a row whose deviceID is null, while every other column accepts
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"deviceDetail\" (" +
                "\"ID\" INTEGER," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userID
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"SECURITY_CODE\" TEXT," + // 3: securityCode
                "\"WIRELESS_CARD_ID\" TEXT," + // 4: wirelessCardId
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 5: deviceID
                "\"DEVICE_NICK_NAME\" TEXT," + // 6: deviceNickName
                "\"DEVICE_SEX\" INTEGER," + // 7: deviceSex
                "\"ROM_TOTAL\" INTEGER," + // 8: romTotal
                "\"ROM_USED\" INTEGER," + // 9: romUsed
                "\"CARD_TOTAL\" INTEGER," + // 10: cardTotal
                "\"CARD_USED\" INTEGER," + // 11: cardUsed
                "\"DEVICE_SOC\" INTEGER," + // 12: deviceSOC
                "\"IS_BETA_DEVICE\" INTEGER," + // 13: isBetaDevice
                "\"SOFTWARE_VERSION_NUMBER\" TEXT," + // 14: softwareVersionNumber
                "\"DEVICE_AGREEMENT\" INTEGER," + // 15: deviceAgreement
                "\"GAODE_AGREEMENT\" INTEGER," + // 16: gaodeAgreement
                "\"MILE\" INTEGER," + // 17: mile
                "\"CREATE_TIME_STAMP\" INTEGER," + // 18: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER);"); // 19: updateTimeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an error instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceDetail\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceDetail entity) {
        // The base class may reuse one compiled statement for many entities, and each null field
        // below is skipped rather than bound. Clearing first makes every skipped parameter SQL
        // NULL instead of leaving the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one more than the property ordinal: id has ordinal 0 and
            // binds at index 1.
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
 
        String securityCode = entity.getSecurityCode();
        if (securityCode != null) {
            stmt.bindString(4, securityCode);
        }
 
        String wirelessCardId = entity.getWirelessCardId();
        if (wirelessCardId != null) {
            stmt.bindString(5, wirelessCardId);
        }
 
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            // deviceID, ordinal 5, binds at index 6. It is the key, so if it stays unbound the NOT
            // NULL constraint rejects the row.
            stmt.bindString(6, deviceID);
        }
 
        String deviceNickName = entity.getDeviceNickName();
        if (deviceNickName != null) {
            stmt.bindString(7, deviceNickName);
        }
 
        Short deviceSex = entity.getDeviceSex();
        if (deviceSex != null) {
            // The Short is widened to long for binding into the INTEGER column; readEntity reads
            // it back with getShort.
            stmt.bindLong(8, deviceSex);
        }
 
        Long romTotal = entity.getRomTotal();
        if (romTotal != null) {
            stmt.bindLong(9, romTotal);
        }
 
        Long romUsed = entity.getRomUsed();
        if (romUsed != null) {
            stmt.bindLong(10, romUsed);
        }
 
        Long cardTotal = entity.getCardTotal();
        if (cardTotal != null) {
            stmt.bindLong(11, cardTotal);
        }
 
        Long cardUsed = entity.getCardUsed();
        if (cardUsed != null) {
            stmt.bindLong(12, cardUsed);
        }
 
        Long deviceSOC = entity.getDeviceSOC();
        if (deviceSOC != null) {
            stmt.bindLong(13, deviceSOC);
        }
 
        Short isBetaDevice = entity.getIsBetaDevice();
        if (isBetaDevice != null) {
            // Widened from Short to long in the same way as deviceSex, and read back with
            // getShort.
            stmt.bindLong(14, isBetaDevice);
        }
 
        String softwareVersionNumber = entity.getSoftwareVersionNumber();
        if (softwareVersionNumber != null) {
            stmt.bindString(15, softwareVersionNumber);
        }
 
        Long deviceAgreement = entity.getDeviceAgreement();
        if (deviceAgreement != null) {
            stmt.bindLong(16, deviceAgreement);
        }
 
        Long gaodeAgreement = entity.getGaodeAgreement();
        if (gaodeAgreement != null) {
            stmt.bindLong(17, gaodeAgreement);
        }
 
        Long mile = entity.getMile();
        if (mile != null) {
            stmt.bindLong(18, mile);
        }
 
        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(19, createTimeStamp);
        }
 
        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            // updateTimeStamp, ordinal 19, binds at index 20, the last column of the table.
            stmt.bindLong(20, updateTimeStamp);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, ordinal 5, at offset + 5. A NULL there yields null rather
        // than a default value.
        return cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    }    

    /** @inheritdoc */
    @Override
    public DBDeviceDetail readEntity(Cursor cursor, int offset) {
        // offset is the cursor position of this entity's first column, so the same code works when
        // other columns come before it in the row. Each column is checked with isNull first, so a
        // SQL NULL becomes a Java null instead of a numeric default. Constructor arguments follow
        // the ordinal order.
        DBDeviceDetail entity = new DBDeviceDetail(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // securityCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // wirelessCardId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // deviceID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // deviceNickName
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7), // deviceSex
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // romTotal
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // romUsed
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // cardTotal
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // cardUsed
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // deviceSOC
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13), // isBetaDevice
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // softwareVersionNumber
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // deviceAgreement
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // gaodeAgreement
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // mile
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // createTimeStamp
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19) // updateTimeStamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceDetail entity, int offset) {
        // Fills an existing entity in place instead of creating one, with the same offsets and
        // null handling as the method above. Every field is overwritten, with null where the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSecurityCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWirelessCardId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeviceID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeviceNickName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Read with getShort to match the Short field that bindValues stored through bindLong.
        entity.setDeviceSex(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7));
        entity.setRomTotal(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setRomUsed(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setCardTotal(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setCardUsed(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setDeviceSOC(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setIsBetaDevice(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13));
        entity.setSoftwareVersionNumber(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDeviceAgreement(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setGaodeAgreement(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setMile(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setCreateTimeStamp(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setUpdateTimeStamp(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDeviceDetail entity, long rowId) {
        // The key is the deviceID the entity already carries, not the SQLite rowId, because the
        // table's key is a TEXT column. rowId is ignored and the entity is left unchanged.
        return entity.getDeviceID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceDetail entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getDeviceID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run update operations on entities of this table.
        return true;
    }
    
}
