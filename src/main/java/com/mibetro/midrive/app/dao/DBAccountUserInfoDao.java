package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBAccountUserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "AccountUserInfo".
*/
public class DBAccountUserInfoDao extends AbstractDao<DBAccountUserInfo, Long> {

    public static final String TABLENAME = "AccountUserInfo";

    /**
     * Properties of entity DBAccountUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Pk = new Property(0, Long.class, "pk", true, "PK");
        public final static Property UserID = new Property(1, Long.class, "userID", false, "USER_ID");
        public final static Property RealName = new Property(2, String.class, "realName", false, "REAL_NAME");
        public final static Property Gender = new Property(3, Short.class, "gender", false, "GENDER");
        public final static Property Birthday = new Property(4, Long.class, "birthday", false, "BIRTHDAY");
        public final static Property DrivingExperience = new Property(5, Long.class, "drivingExperience", false, "DRIVING_EXPERIENCE");
        public final static Property FaceImageUrl = new Property(6, String.class, "faceImageUrl", false, "FACE_IMAGE_URL");
    }

    public DBAccountUserInfoDao(DaoConfig config) {
        super(config);
    }

    public DBAccountUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AccountUserInfo\" (" + //
                "\"PK\" INTEGER PRIMARY KEY ," + // 0: pk
                "\"USER_ID\" INTEGER ," + // 1: userID
                "\"REAL_NAME\" TEXT ," + // 2: realName
                "\"GENDER\" INTEGER ," + // 3: gender
                "\"BIRTHDAY\" INTEGER ," + // 4: birthday
                "\"DRIVING_EXPERIENCE\" INTEGER ," + // 5: drivingExperience
                "\"FACE_IMAGE_URL\" TEXT);"); // 6: faceImageUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AccountUserInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBAccountUserInfo entity) {
        stmt.clearBindings();
 
        Long pk = entity.getPk();
        if (pk != null) {
            stmt.bindLong(1, pk);
        }
 
        Long userID = entity.getUserID();
        if (userID != null) {
            stmt.bindLong(2, userID);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(3, realName);
        }
 
        Short gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(4, gender);
        }
 
        Long birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(5, birthday);
        }
 
        Long drivingExperience = entity.getDrivingExperience();
        if (drivingExperience != null) {
            stmt.bindLong(6, drivingExperience);
        }
 
        String faceImageUrl = entity.getFaceImageUrl();
        if (faceImageUrl != null) {
            stmt.bindString(7, faceImageUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBAccountUserInfo readEntity(Cursor cursor, int offset) {
        DBAccountUserInfo entity = new DBAccountUserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pk
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // realName
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3), // gender
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // birthday
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // drivingExperience
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // faceImageUrl
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBAccountUserInfo entity, int offset) {
        entity.setPk(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRealName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGender(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3));
        entity.setBirthday(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDrivingExperience(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFaceImageUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBAccountUserInfo entity, long rowId) {
        entity.setPk(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBAccountUserInfo entity) {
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
