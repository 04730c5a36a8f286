package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ValidAdvertHomeHero".
*/
public class DBValidAdvertHomeHeroDao extends AbstractDao<DBValidAdvertHomeHero, Long> {

    public static final String TABLENAME = "ValidAdvertHomeHero";

    /**
     * Properties of entity DBValidAdvertHomeHero.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Pk = new Property(0, Long.class, "pk", true, "PK");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property PicUrl = new Property(2, String.class, "picUrl", false, "PIC_URL");
        public final static Property LinkUrl = new Property(3, String.class, "linkUrl", false, "LINK_URL");
        public final static Property AdvertisementId = new Property(4, String.class, "advertisementId", false, "ADVERTISEMENT_ID");
    }

    public DBValidAdvertHomeHeroDao(DaoConfig config) {
        super(config);
    }

    public DBValidAdvertHomeHeroDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ValidAdvertHomeHero\" (" + //
                "\"PK\" INTEGER PRIMARY KEY ," + // 0: pk
                "\"TITLE\" TEXT ," + // 1: title
                "\"PIC_URL\" TEXT ," + // 2: picUrl
                "\"LINK_URL\" TEXT ," + // 3: linkUrl
                "\"ADVERTISEMENT_ID\" TEXT);"); // 4: advertisementId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ValidAdvertHomeHero\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBValidAdvertHomeHero entity) {
        stmt.clearBindings();
 
        Long pk = entity.getPk();
        if (pk != null) {
            stmt.bindLong(1, pk);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(3, picUrl);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(4, linkUrl);
        }
 
        String advertisementId = entity.getAdvertisementId();
        if (advertisementId != null) {
            stmt.bindString(5, advertisementId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBValidAdvertHomeHero readEntity(Cursor cursor, int offset) {
        DBValidAdvertHomeHero entity = new DBValidAdvertHomeHero( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pk
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // picUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // linkUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // advertisementId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBValidAdvertHomeHero entity, int offset) {
        entity.setPk(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLinkUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdvertisementId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBValidAdvertHomeHero entity, long rowId) {
        entity.setPk(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBValidAdvertHomeHero entity) {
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
