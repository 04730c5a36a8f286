/*
 * Maps DBCollectionposition entities to the SQLite table collectionposition for greenDAO, which
 * calls these overrides when it inserts, updates and loads rows. Three places share one column
 * order: the Properties ordinals, the CREATE TABLE column list, and the bind and cursor indexes.
 * That is why bindValues uses ordinal plus one and readEntity uses offset plus ordinal. The
 * primary key is RECORD_ID, not ID. getKey, readKey and updateKeyAfterInsert all work on recordId,
 * while ID is an ordinary nullable column.
 */
package com.mibetro.electricscooter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.electricscooter.model.DBCollectionposition;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DBCollectionpositionDao extends AbstractDao<DBCollectionposition, Long> {

    public static final String TABLENAME = "collectionposition";
    /**
     * Properties of entity DBCollectionposition.
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        /**
         * The true flag marks recordId as the primary key property, matching RECORD_ID INTEGER
         * PRIMARY KEY in createTable; Id at ordinal 0 carries no key flag.
         */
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

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because RECORD_ID is declared INTEGER PRIMARY KEY, SQLite treats it as an alias of the
        // rowid, so a row inserted with no recordId gets one from the database.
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
        // With ifExists false, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"collectionposition\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBCollectionposition entity) {
        // The statement is reused across entities, and a null field is simply not bound below, so
        // without this clear it would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind index 1 is the first column ID; each later field binds at its Properties
            // ordinal plus one, e.g. updateTimeStamp at ordinal 9 binds at 10.
            stmt.bindLong(1, id);
        }

        Long recordId = entity.getRecordId();
        if (recordId != null) {
            // Leaving recordId unbound inserts NULL into the INTEGER PRIMARY KEY column, so SQLite
            // chooses the key and updateKeyAfterInsert copies it back onto the entity.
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
        // A null entity yields a null key rather than an exception; an entity whose recordId is
        // not yet set also yields null.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset + 1 because RECORD_ID is the second column; offset is the
        // cursor index of this entity's first column.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public DBCollectionposition readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order id, recordId, userID and so on; each column is checked
        // with isNull first so a SQL NULL reaches the entity as null.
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
        // Refills an existing entity in place with the same column mapping as the constructor
        // form, overwriting every field, including with null.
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
    protected Long updateKeyAfterInsert(DBCollectionposition entity, long rowId) {
        // rowId is the SQLite row id of the insert, and since RECORD_ID aliases the rowid it is
        // the new primary key, so it is stored on the entity and returned as the key.
        entity.setRecordId(rowId);
        return rowId;
    }
}
