package com.mibetro.dashcam.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.dashcam.model.DBDeviceOtaInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "deviceOtaInfo".
*/
public class DBDeviceOtaInfoDao extends AbstractDao<DBDeviceOtaInfo, String> {

    /**
     * Name of the table this DAO maps. createTable and dropTable repeat it as a literal, so a
     * rename has to change all three.
     */
    public static final String TABLENAME = "deviceOtaInfo";

    /**
     * Properties of entity DBDeviceOtaInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its column index. It matches the column order in
         * createTable and the cursor offsets in readEntity, and is one less than the bind index in
         * bindValues. DeviceId is the only property flagged as primary key.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property NewVersion = new Property(1, Boolean.class, "newVersion", false, "NEW_VERSION");
        public final static Property Version = new Property(2, String.class, "version", false, "VERSION");
        public final static Property SubVersion = new Property(3, String.class, "subVersion", false, "SUB_VERSION");
        public final static Property FileUrl = new Property(4, String.class, "fileUrl", false, "FILE_URL");
        public final static Property FileMd5 = new Property(5, String.class, "fileMd5", false, "FILE_MD5");
        public final static Property FileSize = new Property(6, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Desc = new Property(7, String.class, "desc", false, "DESC");
        public final static Property ReleaseTime = new Property(8, Long.class, "releaseTime", false, "RELEASE_TIME");
        public final static Property QueryTime = new Property(9, Long.class, "queryTime", false, "QUERY_TIME");
    }


    public DBDeviceOtaInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DBDeviceOtaInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, calling this on an existing table leaves that table and its rows
        // unchanged.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are double-quoted because DESC is an SQL keyword and the statement would
        // not parse without the quotes. DEVICE_ID is declared NOT NULL, so inserting an entity
        // with a null deviceId fails.
        db.execSQL("CREATE TABLE " + constraint + "\"deviceOtaInfo\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"NEW_VERSION\" INTEGER," + // 1: newVersion
                "\"VERSION\" TEXT," + // 2: version
                "\"SUB_VERSION\" TEXT," + // 3: subVersion
                "\"FILE_URL\" TEXT," + // 4: fileUrl
                "\"FILE_MD5\" TEXT," + // 5: fileMd5
                "\"FILE_SIZE\" INTEGER," + // 6: fileSize
                "\"DESC\" TEXT," + // 7: desc
                "\"RELEASE_TIME\" INTEGER," + // 8: releaseTime
                "\"QUERY_TIME\" INTEGER);"); // 9: queryTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceOtaInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceOtaInfo entity) {
        // The compiled statement is reused across entities. Clearing it first means each null
        // field skipped below stays unbound and is stored as NULL, rather than keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(1, deviceId);
        }
 
        Boolean newVersion = entity.getNewVersion();
        if (newVersion != null) {
            // Booleans are stored as 1 or 0. Bind indexes are 1-based, so newVersion at column
            // index 1 binds at 2.
            stmt.bindLong(2, newVersion ? 1L: 0L);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(3, version);
        }
 
        String subVersion = entity.getSubVersion();
        if (subVersion != null) {
            stmt.bindString(4, subVersion);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(5, fileUrl);
        }
 
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            stmt.bindString(6, fileMd5);
        }
 
        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(7, fileSize);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(8, desc);
        }
 
        Long releaseTime = entity.getReleaseTime();
        if (releaseTime != null) {
            stmt.bindLong(9, releaseTime);
        }
 
        Long queryTime = entity.getQueryTime();
        if (queryTime != null) {
            stmt.bindLong(10, queryTime);
        }
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceOtaInfo entity) {
        if(entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public String readKey(Cursor cursor, int offset) {
        // The key is always read from the first column of the row at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBDeviceOtaInfo readEntity(Cursor cursor, int offset) {
        DBDeviceOtaInfo entity = new DBDeviceOtaInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // newVersion
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // version
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // subVersion
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileMd5
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // fileSize
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // desc
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // releaseTime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // queryTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceOtaInfo entity, int offset) {
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Any nonzero stored value reads back as true. Only a NULL column gives null.
        entity.setNewVersion(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileMd5(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileSize(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDesc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReleaseTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setQueryTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDeviceOtaInfo entity, long rowId) {
        // The key is the text deviceId, not the SQLite rowid, so rowId is ignored and the key
        // stays what bindValues wrote.
        return entity.getDeviceId();
    }
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
