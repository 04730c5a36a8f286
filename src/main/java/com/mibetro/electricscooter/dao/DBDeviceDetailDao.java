/*
 * Maps DBDeviceDetail objects to rows of the SQLite table "deviceDetail" for the greenDAO base
 * class, which calls these hooks to insert, update, load and refresh entities. Fourteen columns
 * share one numbering across Properties, createTable, bindValues (shifted by one) and both
 * readEntity methods, so a column change must be made in all of them. DEVICE_ID is the text
 * primary key and the entity key; the other columns accept NULL. Besides the plain integer and
 * text fields, a Boolean is stored as INTEGER 1 or 0 and a Float as REAL, with the conversions
 * done in bindValues and readEntity.
 */
package com.mibetro.electricscooter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.electricscooter.model.DBDeviceDetail;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "deviceDetail".
 */
public class DBDeviceDetailDao extends AbstractDao<DBDeviceDetail, String> {

    /**
     * The SQL in createTable and dropTable quotes the name literally instead of using this
     * constant, so keep them in step.
     */
    public static final String TABLENAME = "deviceDetail";

    /**
     * Properties of entity DBDeviceDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; as for every property, the ordinal is the
         * column's cursor position relative to offset and one less than its statement index.
         */
        public final static Property DeviceID = new Property(0, String.class, "deviceID", true, "DEVICE_ID");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property EscooterAppKey = new Property(2, String.class, "escooterAppKey", false, "ESCOOTER_APP_KEY");
        public final static Property Color = new Property(3, String.class, "color", false, "COLOR");
        /**
         * Boolean property kept in an INTEGER column and converted by bindValues and readEntity.
         */
        public final static Property MainBatteryOnline = new Property(4, Boolean.class, "mainBatteryOnline", false, "MAIN_BATTERY_ONLINE");
        public final static Property ControlBatterySoc = new Property(5, Integer.class, "controlBatterySoc", false, "CONTROL_BATTERY_SOC");
        public final static Property MainBatterySoc = new Property(6, Integer.class, "mainBatterySoc", false, "MAIN_BATTERY_SOC");
        /**
         * Float property kept in a REAL column.
         */
        public final static Property Range = new Property(7, Float.class, "range", false, "RANGE");
        public final static Property BatteryLastUpdateTS = new Property(8, Long.class, "batteryLastUpdateTS", false, "BATTERY_LAST_UPDATE_TS");
        public final static Property UnreadCount = new Property(9, Long.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property EscooterNameEN = new Property(10, String.class, "escooterNameEN", false, "ESCOOTER_NAME_EN");
        public final static Property BatteryNumber = new Property(11, String.class, "batteryNumber", false, "BATTERY_NUMBER");
        public final static Property Imei = new Property(12, String.class, "imei", false, "IMEI");
        public final static Property Colour = new Property(13, String.class, "colour", false, "COLOUR");
    }


    /**
     * Builds the DAO without a session; the two-argument form also hands a DaoSession to the base
     * class.
     */
    public DBDeviceDetailDao(DaoConfig config) {
        super(config);
    }
    
    public DBDeviceDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, SQLite rejects the statement if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"deviceDetail\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceID
                "\"MAC_ADDRESS\" TEXT," + // 1: macAddress
                "\"ESCOOTER_APP_KEY\" TEXT," + // 2: escooterAppKey
                "\"COLOR\" TEXT," + // 3: color
                "\"MAIN_BATTERY_ONLINE\" INTEGER," + // 4: mainBatteryOnline
                "\"CONTROL_BATTERY_SOC\" INTEGER," + // 5: controlBatterySoc
                "\"MAIN_BATTERY_SOC\" INTEGER," + // 6: mainBatterySoc
                "\"RANGE\" REAL," + // 7: range
                "\"BATTERY_LAST_UPDATE_TS\" INTEGER," + // 8: batteryLastUpdateTS
                "\"UNREAD_COUNT\" INTEGER," + // 9: unreadCount
                "\"ESCOOTER_NAME_EN\" TEXT," + // 10: escooterNameEN
                "\"BATTERY_NUMBER\" TEXT," + // 11: batteryNumber
                "\"IMEI\" TEXT," + // 12: imei
                "\"COLOUR\" TEXT);"); // 13: colour
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, SQLite raises an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceDetail\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceDetail entity) {
        // Clears earlier bindings so that a null field leaves its parameter unbound, which SQLite
        // writes as NULL, instead of reusing a value bound for a previous entity.
        stmt.clearBindings();
 
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            // Statement indexes are 1-based, one above the ordinal; a null deviceID stays unbound
            // and violates the NOT NULL key constraint on insert.
            stmt.bindString(1, deviceID);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }
 
        String escooterAppKey = entity.getEscooterAppKey();
        if (escooterAppKey != null) {
            stmt.bindString(3, escooterAppKey);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(4, color);
        }
 
        Boolean mainBatteryOnline = entity.getMainBatteryOnline();
        if (mainBatteryOnline != null) {
            // SQLite has no boolean type, so true is bound as 1 and false as 0; readEntity turns
            // any nonzero value back into true.
            stmt.bindLong(5, mainBatteryOnline ? 1L: 0L);
        }
 
        Integer controlBatterySoc = entity.getControlBatterySoc();
        if (controlBatterySoc != null) {
            stmt.bindLong(6, controlBatterySoc);
        }
 
        Integer mainBatterySoc = entity.getMainBatterySoc();
        if (mainBatterySoc != null) {
            stmt.bindLong(7, mainBatterySoc);
        }
 
        Float range = entity.getRange();
        if (range != null) {
            // The float is widened to double for the REAL column, and readEntity narrows it with
            // getFloat, so a stored float reads back as the same float.
            stmt.bindDouble(8, range);
        }
 
        Long batteryLastUpdateTS = entity.getBatteryLastUpdateTS();
        if (batteryLastUpdateTS != null) {
            stmt.bindLong(9, batteryLastUpdateTS);
        }
 
        Long unreadCount = entity.getUnreadCount();
        if (unreadCount != null) {
            stmt.bindLong(10, unreadCount);
        }
 
        String escooterNameEN = entity.getEscooterNameEN();
        if (escooterNameEN != null) {
            stmt.bindString(11, escooterNameEN);
        }
 
        String batteryNumber = entity.getBatteryNumber();
        if (batteryNumber != null) {
            stmt.bindString(12, batteryNumber);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(13, imei);
        }
 
        String colour = entity.getColour();
        if (colour != null) {
            stmt.bindString(14, colour);
        }
    }

    @Override
    public String getKey(DBDeviceDetail entity) {
        if(entity != null) {
            // A null entity and a missing device ID both give a null key.
            return entity.getDeviceID();
        } else {
            return null;
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBDeviceDetail readEntity(Cursor cursor, int offset) {
        // offset is where DEVICE_ID sits in the cursor, so with offset 0 the fields come from
        // columns 0 to 13. Each value is read only when isNull is false, which keeps empty columns
        // as null fields. Column 4 is read as a short and compared with 0, so a stored 1 gives
        // true and 0 gives false. The argument order must match the DBDeviceDetail constructor.
        DBDeviceDetail entity = new DBDeviceDetail(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macAddress
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // escooterAppKey
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // color
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // mainBatteryOnline
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // controlBatterySoc
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // mainBatterySoc
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // range
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // batteryLastUpdateTS
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // unreadCount
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // escooterNameEN
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // batteryNumber
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // imei
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // colour
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DBDeviceDetail entity, int offset) {
        // Refreshes an existing entity in place with the same conversions, overwriting every field
        // including the key; a NULL column sets its field to null.
        entity.setDeviceID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMacAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEscooterAppKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMainBatteryOnline(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setControlBatterySoc(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMainBatterySoc(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setRange(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setBatteryLastUpdateTS(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setUnreadCount(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setEscooterNameEN(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBatteryNumber(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setImei(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setColour(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDeviceDetail entity, long rowId) {
        // The key is the caller's device ID, not SQLite's row ID, so rowId is unused.
        return entity.getDeviceID();
    }
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class refill existing objects through the three-argument
        // readEntity.
        return true;
    }
    
}
