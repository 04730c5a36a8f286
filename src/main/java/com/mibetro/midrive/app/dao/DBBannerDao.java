package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBBanner;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "Banner".
*/
public class DBBannerDao extends AbstractDao<DBBanner, Long> {

    public static final String TABLENAME = "Banner";

    /**
     * Properties of entity DBBanner.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Pk = new Property(0, Long.class, "pk", true, "PK");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property PicUrl = new Property(2, String.class, "picUrl", false, "PIC_URL");
        public final static Property RedirUrl = new Property(3, String.class, "redirUrl", false, "REDIR_URL");
        public final static Property Location = new Property(4, Short.class, "location", false, "LOCATION");
        public final static Property AdvertisementId = new Property(5, String.class, "advertisementId", false, "ADVERTISEMENT_ID");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
    }

    public DBBannerDao(DaoConfig config) {
        super(config);
    }

    public DBBannerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"Banner\" (" + //
                "\"PK\" INTEGER PRIMARY KEY ," + // 0: pk
                "\"TEXT\" TEXT ," + // 1: text
                "\"PIC_URL\" TEXT ," + // 2: picUrl
                "\"REDIR_URL\" TEXT ," + // 3: redirUrl
                "\"LOCATION\" INTEGER ," + // 4: location
                "\"ADVERTISEMENT_ID\" TEXT ," + // 5: advertisementId
                "\"TYPE\" INTEGER);"); // 6: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Banner\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBBanner entity) {
        stmt.clearBindings();
 
        Long pk = entity.getPk();
        if (pk != null) {
            stmt.bindLong(1, pk);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(3, picUrl);
        }
 
        String redirUrl = entity.getRedirUrl();
        if (redirUrl != null) {
            stmt.bindString(4, redirUrl);
        }
 
        Short location = entity.getLocation();
        if (location != null) {
            stmt.bindLong(5, location);
        }
 
        String advertisementId = entity.getAdvertisementId();
        if (advertisementId != null) {
            stmt.bindString(6, advertisementId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBBanner readEntity(Cursor cursor, int offset) {
        DBBanner entity = new DBBanner( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pk
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // picUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // redirUrl
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4), // location
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // advertisementId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // type
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBBanner entity, int offset) {
        entity.setPk(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRedirUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocation(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4));
        entity.setAdvertisementId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBBanner entity, long rowId) {
        entity.setPk(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBBanner entity) {
        if(entity != null) {
            return entity.getPk();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
