package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DBAccountHomeStreamTip".
*/
public class DBAccountHomeStreamTipDao extends AbstractDao<DBAccountHomeStreamTip, Long> {

    public static final String TABLENAME = "DBAccountHomeStreamTip";

    /**
     * Properties of entity DBAccountHomeStreamTip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property TipId = new Property(0, Long.class, "tipId", true, "TIP_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property PicUrl = new Property(3, String.class, "picUrl", false, "PIC_URL");
        public final static Property LinkUrl = new Property(4, String.class, "linkUrl", false, "LINK_URL");
        public final static Property AdvertisementId = new Property(5, String.class, "advertisementId", false, "ADVERTISEMENT_ID");
        public final static Property ShortcutId = new Property(6, Integer.class, "shortcutId", false, "SHORTCUT_ID");
    }

    public DBAccountHomeStreamTipDao(DaoConfig config) {
        super(config);
    }

    public DBAccountHomeStreamTipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBAccountHomeStreamTip\" (" + //
                "\"TIP_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: tipId
                "\"TITLE\" TEXT ," + // 1: title
                "\"CONTENT\" TEXT ," + // 2: content
                "\"PIC_URL\" TEXT ," + // 3: picUrl
                "\"LINK_URL\" TEXT ," + // 4: linkUrl
                "\"ADVERTISEMENT_ID\" TEXT ," + // 5: advertisementId
                "\"SHORTCUT_ID\" INTEGER);"); // 6: shortcutId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBAccountHomeStreamTip\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBAccountHomeStreamTip entity) {
        stmt.clearBindings();
 
        Long tipId = entity.getTipId();
        if (tipId != null) {
            stmt.bindLong(1, tipId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(4, picUrl);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(5, linkUrl);
        }
 
        String advertisementId = entity.getAdvertisementId();
        if (advertisementId != null) {
            stmt.bindString(6, advertisementId);
        }
 
        Integer shortcutId = entity.getShortcutId();
        if (shortcutId != null) {
            stmt.bindLong(7, shortcutId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBAccountHomeStreamTip readEntity(Cursor cursor, int offset) {
        DBAccountHomeStreamTip entity = new DBAccountHomeStreamTip( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tipId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // picUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // linkUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // advertisementId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // shortcutId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBAccountHomeStreamTip entity, int offset) {
        entity.setTipId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLinkUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAdvertisementId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShortcutId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBAccountHomeStreamTip entity, long rowId) {
        return entity.getTipId();
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBAccountHomeStreamTip entity) {
        if(entity != null) {
            return entity.getTipId();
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
