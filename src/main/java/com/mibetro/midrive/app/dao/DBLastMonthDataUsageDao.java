/*
 * Maps DBLastMonthDataUsage objects to rows of the SQLite table lastMonthDataUsage through
 * greenDAO's AbstractDao, keyed by the text DEVICE_ID column, so the table holds at most one row
 * per deviceId. createTable and dropTable issue schema SQL directly. bindValues, readKey, the two
 * readEntity methods, getKey and updateKeyAfterInsert are the callbacks the base class uses to
 * write entities into statements and read them back from cursors. All eleven columns share one
 * order across these methods, set by the ordinals in Properties.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.smartmirror.model.DBLastMonthDataUsage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "lastMonthDataUsage".
*/
public class DBLastMonthDataUsageDao extends AbstractDao<DBLastMonthDataUsage, String> {

    /**
     * Table name as it appears, quoted, in the SQL of createTable and dropTable; change them
     * together.
     */
    public static final String TABLENAME = "lastMonthDataUsage";

    /**
     * Properties of entity DBLastMonthDataUsage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only DeviceId, ordinal 4, carries the primary-key flag, so ID is an ordinary nullable
         * INTEGER column. These ordinals must agree with the column order in createTable, the bind
         * indices and the cursor offsets.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property Imsi = new Property(1, String.class, "imsi", false, "IMSI");
        public final static Property Msisdn = new Property(2, String.class, "msisdn", false, "MSISDN");
        public final static Property Iccid = new Property(3, String.class, "iccid", false, "ICCID");
        public final static Property DeviceId = new Property(4, String.class, "deviceId", true, "DEVICE_ID");
        /**
         * Year and month are Integer and are read back with getInt, unlike the Long columns around
         * them.
         */
        public final static Property Year = new Property(5, Integer.class, "year", false, "YEAR");
        public final static Property Month = new Property(6, Integer.class, "month", false, "MONTH");
        public final static Property Total = new Property(7, Long.class, "total", false, "TOTAL");
        public final static Property Used = new Property(8, Long.class, "used", false, "USED");
        public final static Property CreateTimeStamp = new Property(9, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(10, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
    }


    public DBLastMonthDataUsageDao(DaoConfig config) {
        super(config);
    }
    
    public DBLastMonthDataUsageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the CREATE statement fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DEVICE_ID is the only NOT NULL column, so an entity without a deviceId cannot be
        // inserted; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"lastMonthDataUsage\" (" +
                "\"ID\" INTEGER," + // 0: id
                "\"IMSI\" TEXT," + // 1: imsi
                "\"MSISDN\" TEXT," + // 2: msisdn
                "\"ICCID\" TEXT," + // 3: iccid
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 4: deviceId
                "\"YEAR\" INTEGER," + // 5: year
                "\"MONTH\" INTEGER," + // 6: month
                "\"TOTAL\" INTEGER," + // 7: total
                "\"USED\" INTEGER," + // 8: used
                "\"CREATE_TIME_STAMP\" INTEGER," + // 9: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER);"); // 10: updateTimeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"lastMonthDataUsage\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBLastMonthDataUsage entity) {
        // The base class may reuse the compiled statement, and null fields below are skipped
        // rather than bound. Clearing first makes each skipped parameter SQL NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String imsi = entity.getImsi();
        if (imsi != null) {
            stmt.bindString(2, imsi);
        }
 
        String msisdn = entity.getMsisdn();
        if (msisdn != null) {
            stmt.bindString(3, msisdn);
        }
 
        String iccid = entity.getIccid();
        if (iccid != null) {
            stmt.bindString(4, iccid);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            // deviceId, ordinal 4, binds at index 5; every bind index is the ordinal plus one.
            stmt.bindString(5, deviceId);
        }
 
        Integer year = entity.getYear();
        if (year != null) {
            // The Integer is widened to long for binding into the INTEGER column.
            stmt.bindLong(6, year);
        }
 
        Integer month = entity.getMonth();
        if (month != null) {
            stmt.bindLong(7, month);
        }
 
        Long total = entity.getTotal();
        if (total != null) {
            stmt.bindLong(8, total);
        }
 
        Long used = entity.getUsed();
        if (used != null) {
            stmt.bindLong(9, used);
        }
 
        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(10, createTimeStamp);
        }
 
        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            // updateTimeStamp, ordinal 10, binds at index 11, the last column.
            stmt.bindLong(11, updateTimeStamp);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 4, returning null for a NULL value.
        return cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public DBLastMonthDataUsage readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row. isNull is checked before each
        // getter so a SQL NULL becomes null instead of a numeric default. Arguments follow the
        // ordinal order.
        DBLastMonthDataUsage entity = new DBLastMonthDataUsage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imsi
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msisdn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iccid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // year
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // month
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // total
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // used
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // createTimeStamp
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // updateTimeStamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBLastMonthDataUsage entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets and null
        // handling as the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImsi(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsisdn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIccid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setYear(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMonth(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTotal(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUsed(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCreateTimeStamp(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setUpdateTimeStamp(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBLastMonthDataUsage entity, long rowId) {
        // The key is the entity's own deviceId because the table's key is TEXT. The SQLite rowId
        // is ignored and nothing on the entity changes.
        return entity.getDeviceId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DBLastMonthDataUsage entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to update existing rows of this table.
        return true;
    }
    
}
