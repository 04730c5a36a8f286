/*
 * Maps DBCollectionposition entities to rows of the "collectionposition" SQLite table for
 * greenDAO's AbstractDao, which calls the overrides below to bind, read and key rows. The ten
 * columns share one fixed order in the Properties ordinals, the CREATE TABLE statement, bindValues
 * and both readEntity overloads. A change to a column must be made in all four places. RECORD_ID,
 * not ID, is the primary key. Because it is an INTEGER PRIMARY KEY, SQLite fills it from the row
 * id on insert, and updateKeyAfterInsert copies that value back into the entity.
 */
package com.mibetro.smartmirror.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.electricscooter.model.DBCollectionposition;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "collectionposition".
 */
public class DBCollectionpositionDao extends AbstractDao<DBCollectionposition, Long> {

    public static final String TABLENAME = "collectionposition";

    /**
     * Properties of entity DBCollectionposition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's zero-based cursor position, and the fourth
         * marks the primary key. Only RecordId has true, so ID is an ordinary nullable column.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property RecordId = new Property(1, Long.class, "recordId", true, "RECORD_ID");
        public final static Property UserID = new Property(2, Long.class, "userID", false, "USER_ID");
        public final static Property AddressName = new Property(3, String.class, "addressName", false, "ADDRESS_NAME");
        public final static Property CoordinatesLat = new Property(4, String.class, "coordinatesLat", false, "COORDINATES_LAT");
        public final static Property CoordinatesLng = new Property(5, String.class, "coordinatesLng", false, "COORDINATES_LNG");
        public final static Property CoordinatesPoi = new Property(6, String.class, "coordinatesPoi", false, "COORDINATES_POI");
        public final static Property Address = new Property(7, String.class, "address", false, "ADDRESS");
        public final static Property CreateTimeStamp = new Property(8, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(9, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
    }


    public DBCollectionpositionDao(DaoConfig config) {
        super(config);
    }
    
    public DBCollectionpositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"collectionposition\" (" +
                "\"ID\" INTEGER," + // 0: id
                "\"RECORD_ID\" INTEGER PRIMARY KEY ," + // 1: recordId
                "\"USER_ID\" INTEGER," + // 2: userID
                "\"ADDRESS_NAME\" TEXT," + // 3: addressName
                "\"COORDINATES_LAT\" TEXT," + // 4: coordinatesLat
                "\"COORDINATES_LNG\" TEXT," + // 5: coordinatesLng
                "\"COORDINATES_POI\" TEXT," + // 6: coordinatesPoi
                "\"ADDRESS\" TEXT," + // 7: address
                "\"CREATE_TIME_STAMP\" INTEGER," + // 8: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER);"); // 9: updateTimeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"collectionposition\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBCollectionposition entity) {
        // Clearing first means any field skipped below because it is null is stored as NULL, not
        // as a value left from an earlier entity bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are one-based, so column offset n in the cursor is bound at
            // index n + 1: id is column 0 and parameter 1.
            stmt.bindLong(1, id);
        }
 
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            // A null recordId stays unbound, so on insert SQLite assigns a fresh row id to this
            // INTEGER PRIMARY KEY column.
            stmt.bindLong(2, recordId);
        }
 
        Long userID = entity.getUserID();
        if (userID != null) {
            stmt.bindLong(3, userID);
        }
 
        String addressName = entity.getAddressName();
        if (addressName != null) {
            stmt.bindString(4, addressName);
        }
 
        String coordinatesLat = entity.getCoordinatesLat();
        if (coordinatesLat != null) {
            stmt.bindString(5, coordinatesLat);
        }
 
        String coordinatesLng = entity.getCoordinatesLng();
        if (coordinatesLng != null) {
            stmt.bindString(6, coordinatesLng);
        }
 
        String coordinatesPoi = entity.getCoordinatesPoi();
        if (coordinatesPoi != null) {
            stmt.bindString(7, coordinatesPoi);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }
 
        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(9, createTimeStamp);
        }
 
        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            stmt.bindLong(10, updateTimeStamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBCollectionposition entity) {
        if(entity != null) {
            // The key returned here is recordId, matching the primary key column, and not the
            // separate id field.
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from column 1 (RECORD_ID). With offset 0, for example, it reads cursor
        // column 1, and a NULL there gives a null key.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override    
    protected Long updateKeyAfterInsert(DBCollectionposition entity, long rowId) {
        // After an insert, the row id SQLite assigned becomes the entity's recordId, so later
        // updates and deletes by key find this row.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public DBCollectionposition readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes a Java null instead of the
        // 0 that getLong would return. Offset lets the entity's columns start partway through a
        // joined cursor.
        DBCollectionposition entity = new DBCollectionposition(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // recordId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // addressName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coordinatesLat
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coordinatesLng
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // coordinatesPoi
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // address
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // createTimeStamp
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // updateTimeStamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBCollectionposition entity, int offset) {
        // Fills an existing entity in place with the same column order and null handling as the
        // constructor-based overload above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAddressName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCoordinatesLat(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoordinatesLng(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCoordinatesPoi(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateTimeStamp(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setUpdateTimeStamp(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells greenDAO that entities of this type may be written back with update
        // calls.
        return true;
    }
    
}
