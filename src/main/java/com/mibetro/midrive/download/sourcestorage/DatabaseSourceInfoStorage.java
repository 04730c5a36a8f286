package com.mibetro.midrive.download.sourcestorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mibetro.midrive.download.SourceInfo;

/**
 * Keeps source infos in the SQLite database "DownloadSourceInfo.db".
 */
class DatabaseSourceInfoStorage extends SQLiteOpenHelper implements SourceInfoStorage {
    private static final String TABLE = "SourceInfo";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_LENGTH = "length";

    DatabaseSourceInfoStorage(Context context) {
        super(context, "DownloadSourceInfo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_URL + " TEXT PRIMARY KEY NOT NULL, "
                + COLUMN_LENGTH + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized SourceInfo get(String url) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_LENGTH},
                COLUMN_URL + "=?", new String[]{url}, null, null, null);
        try {
            return cursor.moveToFirst() ? new SourceInfo(url, cursor.getInt(0)) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void put(String url, SourceInfo sourceInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, url);
        values.put(COLUMN_LENGTH, sourceInfo.length);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void release() {
        close();
    }
}
