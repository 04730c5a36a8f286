/*
 * Maps DBDevicePatchSimTrafficUsage objects to rows of a SQLite table keyed by IMSI, as a greenDAO
 * AbstractDao subclass. The columns hold identifiers such as device id, MSISDN and ICCID, along
 * with SIM type, status and authentication codes and customer fields. They also hold start, end,
 * total, used and timestamp values for a base package and a wifi package. createTable and
 * dropTable manage the table, bindValues copies an entity's 23 fields into a prepared statement,
 * and readKey and the two readEntity methods copy cursor columns back. Those last four depend on
 * one column order, from IMSI at position 0 to ORDER at 22, used as Property ordinal and cursor
 * offset, and plus one as bind index.
 */
package com.mibetro.smartmirror.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.smartmirror.model.DBDevicePatchSimTrafficUsage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "devicepatchsimtrafficusage".
*/
public class DBDevicePatchSimTrafficUsageDao extends AbstractDao<DBDevicePatchSimTrafficUsage, String> {

    /**
     * Same name as the literal in createTable and dropTable; all three must change together.
     */
    public static final String TABLENAME = "devicepatchsimtrafficusage";

    /**
     * Properties of entity DBDevicePatchSimTrafficUsage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * IMSI, ordinal 0 and flagged true, is the primary key, so there is one row per IMSI;
         * DeviceId is an ordinary column, so several rows can carry the same device id.
         */
        public final static Property Imsi = new Property(0, String.class, "imsi", true, "IMSI");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Msisdn = new Property(2, String.class, "msisdn", false, "MSISDN");
        public final static Property Iccid = new Property(3, String.class, "iccid", false, "ICCID");
        public final static Property SimType = new Property(4, Integer.class, "simType", false, "SIM_TYPE");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property AuthStatus = new Property(6, Integer.class, "authStatus", false, "AUTH_STATUS");
        public final static Property AuthRemark = new Property(7, String.class, "authRemark", false, "AUTH_REMARK");
        public final static Property IdentityCode = new Property(8, String.class, "identityCode", false, "IDENTITY_CODE");
        public final static Property CustName = new Property(9, String.class, "custName", false, "CUST_NAME");
        /**
         * DateActivated is a Boolean property, stored as 0 or 1 in an INTEGER column and read back
         * with any nonzero value meaning true.
         */
        public final static Property DateActivated = new Property(10, Boolean.class, "dateActivated", false, "DATE_ACTIVATED");
        public final static Property BasePackageStatus = new Property(11, Integer.class, "basePackageStatus", false, "BASE_PACKAGE_STATUS");
        public final static Property BasePackageStart = new Property(12, Long.class, "basePackageStart", false, "BASE_PACKAGE_START");
        public final static Property BasePackageEnd = new Property(13, Long.class, "basePackageEnd", false, "BASE_PACKAGE_END");
        public final static Property WifiPackageStatus = new Property(14, Integer.class, "wifiPackageStatus", false, "WIFI_PACKAGE_STATUS");
        public final static Property WifiPackageStart = new Property(15, Long.class, "wifiPackageStart", false, "WIFI_PACKAGE_START");
        public final static Property WifiPackageEnd = new Property(16, Long.class, "wifiPackageEnd", false, "WIFI_PACKAGE_END");
        /**
         * Each Integer and Long property maps to an INTEGER column; Integer values are widened to
         * long by bindLong when written and read back with getInt.
         */
        public final static Property WifiPackageTotal = new Property(17, Long.class, "wifiPackageTotal", false, "WIFI_PACKAGE_TOTAL");
        public final static Property WifiPackageUsed = new Property(18, Long.class, "wifiPackageUsed", false, "WIFI_PACKAGE_USED");
        public final static Property WifiPackageUpdateTime = new Property(19, Long.class, "wifiPackageUpdateTime", false, "WIFI_PACKAGE_UPDATE_TIME");
        public final static Property CreateTimeStamp = new Property(20, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(21, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
        /**
         * Order is the last property, ordinal 22, so the table has 23 columns and the highest bind
         * index is 23.
         */
        public final static Property Order = new Property(22, Integer.class, "order", false, "ORDER");
    }


    public DBDevicePatchSimTrafficUsageDao(DaoConfig config) {
        super(config);
    }
    
    public DBDevicePatchSimTrafficUsageDao(DaoConfig config, DaoSession daoSession) {
        // Both constructors hand the config to AbstractDao; this one also passes a DaoSession.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is a no-op instead of an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Identifiers are double-quoted, which is what lets ORDER, an SQL keyword, be used as a
        // column name; without the quotes the statement would not parse.
        db.execSQL("CREATE TABLE " + constraint + "\"devicepatchsimtrafficusage\" (" +
                "\"IMSI\" TEXT PRIMARY KEY NOT NULL ," + // 0: imsi
                "\"DEVICE_ID\" TEXT," + // 1: deviceId
                "\"MSISDN\" TEXT," + // 2: msisdn
                "\"ICCID\" TEXT," + // 3: iccid
                "\"SIM_TYPE\" INTEGER," + // 4: simType
                "\"STATUS\" INTEGER," + // 5: status
                "\"AUTH_STATUS\" INTEGER," + // 6: authStatus
                "\"AUTH_REMARK\" TEXT," + // 7: authRemark
                "\"IDENTITY_CODE\" TEXT," + // 8: identityCode
                "\"CUST_NAME\" TEXT," + // 9: custName
                "\"DATE_ACTIVATED\" INTEGER," + // 10: dateActivated
                "\"BASE_PACKAGE_STATUS\" INTEGER," + // 11: basePackageStatus
                "\"BASE_PACKAGE_START\" INTEGER," + // 12: basePackageStart
                "\"BASE_PACKAGE_END\" INTEGER," + // 13: basePackageEnd
                "\"WIFI_PACKAGE_STATUS\" INTEGER," + // 14: wifiPackageStatus
                "\"WIFI_PACKAGE_START\" INTEGER," + // 15: wifiPackageStart
                "\"WIFI_PACKAGE_END\" INTEGER," + // 16: wifiPackageEnd
                "\"WIFI_PACKAGE_TOTAL\" INTEGER," + // 17: wifiPackageTotal
                "\"WIFI_PACKAGE_USED\" INTEGER," + // 18: wifiPackageUsed
                "\"WIFI_PACKAGE_UPDATE_TIME\" INTEGER," + // 19: wifiPackageUpdateTime
                "\"CREATE_TIME_STAMP\" INTEGER," + // 20: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER," + // 21: updateTimeStamp
                "\"ORDER\" INTEGER);"); // 22: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"devicepatchsimtrafficusage\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDevicePatchSimTrafficUsage entity) {
        // Clearing first means any field that is null on this entity is sent as SQL NULL rather
        // than a value left from the previously bound entity.
        stmt.clearBindings();
 
        String imsi = entity.getImsi();
        if (imsi != null) {
            // The IMSI key binds at index 1; a null IMSI leaves it NULL, which the NOT NULL
            // primary key constraint rejects.
            stmt.bindString(1, imsi);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
 
        String msisdn = entity.getMsisdn();
        if (msisdn != null) {
            stmt.bindString(3, msisdn);
        }
 
        String iccid = entity.getIccid();
        if (iccid != null) {
            stmt.bindString(4, iccid);
        }
 
        Integer simType = entity.getSimType();
        if (simType != null) {
            // simType, an Integer, is widened to long for bindLong; its ordinal 4 maps to bind
            // index 5.
            stmt.bindLong(5, simType);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        Integer authStatus = entity.getAuthStatus();
        if (authStatus != null) {
            stmt.bindLong(7, authStatus);
        }
 
        String authRemark = entity.getAuthRemark();
        if (authRemark != null) {
            stmt.bindString(8, authRemark);
        }
 
        String identityCode = entity.getIdentityCode();
        if (identityCode != null) {
            stmt.bindString(9, identityCode);
        }
 
        String custName = entity.getCustName();
        if (custName != null) {
            stmt.bindString(10, custName);
        }
 
        Boolean dateActivated = entity.getDateActivated();
        if (dateActivated != null) {
            // true binds as 1 and false as 0 at index 11, the column for ordinal 10.
            stmt.bindLong(11, dateActivated ? 1L: 0L);
        }
 
        Integer basePackageStatus = entity.getBasePackageStatus();
        if (basePackageStatus != null) {
            // The package fields follow the same ordinal-plus-one rule: basePackageStatus, ordinal
            // 11, binds at 12, and so on up to order, ordinal 22, at 23.
            stmt.bindLong(12, basePackageStatus);
        }
 
        Long basePackageStart = entity.getBasePackageStart();
        if (basePackageStart != null) {
            stmt.bindLong(13, basePackageStart);
        }
 
        Long basePackageEnd = entity.getBasePackageEnd();
        if (basePackageEnd != null) {
            stmt.bindLong(14, basePackageEnd);
        }
 
        Integer wifiPackageStatus = entity.getWifiPackageStatus();
        if (wifiPackageStatus != null) {
            stmt.bindLong(15, wifiPackageStatus);
        }
 
        Long wifiPackageStart = entity.getWifiPackageStart();
        if (wifiPackageStart != null) {
            stmt.bindLong(16, wifiPackageStart);
        }
 
        Long wifiPackageEnd = entity.getWifiPackageEnd();
        if (wifiPackageEnd != null) {
            stmt.bindLong(17, wifiPackageEnd);
        }
 
        Long wifiPackageTotal = entity.getWifiPackageTotal();
        if (wifiPackageTotal != null) {
            stmt.bindLong(18, wifiPackageTotal);
        }
 
        Long wifiPackageUsed = entity.getWifiPackageUsed();
        if (wifiPackageUsed != null) {
            // wifiPackageUsed, ordinal 18, goes to index 19, right after wifiPackageTotal at 18.
            stmt.bindLong(19, wifiPackageUsed);
        }
 
        Long wifiPackageUpdateTime = entity.getWifiPackageUpdateTime();
        if (wifiPackageUpdateTime != null) {
            stmt.bindLong(20, wifiPackageUpdateTime);
        }
 
        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(21, createTimeStamp);
        }
 
        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            stmt.bindLong(22, updateTimeStamp);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            // The order field is the last parameter, index 23.
            stmt.bindLong(23, order);
        }
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDevicePatchSimTrafficUsage entity) {
        // A null entity gives a null key; otherwise the IMSI is the key.
        if(entity != null) {
            return entity.getImsi();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public String readKey(Cursor cursor, int offset) {
        // The key comes from the first of the entity's columns, offset + 0, which holds IMSI.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBDevicePatchSimTrafficUsage readEntity(Cursor cursor, int offset) {
        // Arguments are passed in constructor parameter order, which matches column order, and
        // each SQL NULL becomes a Java null. Integer properties are read with getInt and Long
        // properties with getLong. dateActivated is read with getShort compared to zero, so a
        // stored 1 gives true and 0 gives false.
        DBDevicePatchSimTrafficUsage entity = new DBDevicePatchSimTrafficUsage(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // imsi
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msisdn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iccid
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // simType
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // authStatus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // authRemark
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // identityCode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // custName
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // dateActivated
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // basePackageStatus
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // basePackageStart
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // basePackageEnd
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // wifiPackageStatus
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // wifiPackageStart
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // wifiPackageEnd
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // wifiPackageTotal
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // wifiPackageUsed
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // wifiPackageUpdateTime
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // createTimeStamp
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // updateTimeStamp
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22) // order
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDevicePatchSimTrafficUsage entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, using the same offset
        // arithmetic as the constructor-based readEntity; with offset 5, for instance, order is
        // read from column 27.
        entity.setImsi(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsisdn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIccid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSimType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setAuthStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAuthRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIdentityCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCustName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Comparing getShort against 0 turns any nonzero stored value into true, so 1 and 2 both
        // read as true.
        entity.setDateActivated(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setBasePackageStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setBasePackageStart(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setBasePackageEnd(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setWifiPackageStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setWifiPackageStart(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setWifiPackageEnd(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setWifiPackageTotal(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setWifiPackageUsed(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        // wifiPackageUpdateTime comes from offset + 19, matching bind index 20 in bindValues.
        entity.setWifiPackageUpdateTime(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setCreateTimeStamp(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setUpdateTimeStamp(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setOrder(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDevicePatchSimTrafficUsage entity, long rowId) {
        // The IMSI is set by the caller before insert, so the SQLite rowId is ignored and the
        // existing key is returned.
        return entity.getImsi();
    }
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Always true for this entity type; the base class reads it, and every column has a
        // setter, as the setter-based readEntity shows.
        return true;
    }
    
}
