/*
 * Stores status records in an SQLite database, schema version 1, with three tables that have
 * identical columns: download, push and latest. Methods pick a table by a type number: 1 for push,
 * 2 for latest, and 0 or any other value for download. Rows are matched by the adcode column,
 * while url is the column declared unique. Writes go through buildContentValues, and reads map the
 * same ten-column projection back into EdogStatus objects by position.
 */
package com.mibetro.dashcam.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mibetro.dashcam.model.EdogStatus;

import java.util.ArrayList;
import java.util.List;

public class EdogStatusDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DownloadDBHelper";

    private static final String TABLE_DOWNLOAD = "download";
    private static final String TABLE_PUSH = "push";
    private static final String TABLE_LATEST = "latest";

    private static final String COLUMN_ID = "_id";
    /**
     * url carries the only unique constraint in each table, so two records with different adcodes
     * but the same URL cannot both be inserted.
     */
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_DOWNLOAD_STATE = "downloadState";
    private static final String COLUMN_FILE_PATH = "filepath";
    private static final String COLUMN_FILE_NAME = "filename";
    private static final String COLUMN_VERSION = "version";
    private static final String COLUMN_MD5 = "md5";
    private static final String COLUMN_FINISHED_SIZE = "finishedSize";
    private static final String COLUMN_TOTAL_SIZE = "totalSize";
    private static final String COLUMN_ADCODE = "adcode";
    private static final String COLUMN_UPDATED = "updated";

    public EdogStatusDbHelper(Context context, String dbName) {
        // With version 1 passed here, onUpgrade runs only if this number is raised above the
        // stored one, and it currently changes nothing.
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "create download table.");
        // Columns are created in a different order from the query projection. Reads use projection
        // positions, not table positions.
        db.execSQL(new StringBuffer("create table ")
                .append(TABLE_DOWNLOAD)
                .append("(")
                .append(COLUMN_ID).append(" integer primary key autoincrement, ")
                .append(COLUMN_URL).append(" text unique, ")
                .append(COLUMN_DOWNLOAD_STATE).append(" integer,")
                .append(COLUMN_FILE_PATH).append(" text, ")
                .append(COLUMN_FILE_NAME).append(" text, ")
                .append(COLUMN_VERSION).append(" text, ")
                .append(COLUMN_MD5).append(" text, ")
                .append(COLUMN_FINISHED_SIZE).append(" integer, ")
                .append(COLUMN_ADCODE).append(" text,")
                .append(COLUMN_UPDATED).append(" text,")
                .append(COLUMN_TOTAL_SIZE).append(" integer)")
                .toString());
        db.execSQL(new StringBuffer("create table ")
                .append(TABLE_PUSH)
                .append("(")
                .append(COLUMN_ID).append(" integer primary key autoincrement, ")
                .append(COLUMN_URL).append(" text unique,")
                .append(COLUMN_DOWNLOAD_STATE).append(" integer,")
                .append(COLUMN_FILE_PATH).append(" text,")
                .append(COLUMN_FILE_NAME).append(" text,")
                .append(COLUMN_VERSION).append(" text, ")
                .append(COLUMN_MD5).append(" text, ")
                .append(COLUMN_FINISHED_SIZE).append(" integer, ")
                .append(COLUMN_ADCODE).append(" text,")
                .append(COLUMN_UPDATED).append(" text,")
                .append(COLUMN_TOTAL_SIZE).append(" integer)")
                .toString());
        db.execSQL(new StringBuffer("create table ")
                .append(TABLE_LATEST)
                .append("(")
                .append(COLUMN_ID).append(" integer primary key autoincrement, ")
                .append(COLUMN_URL).append(" text unique,")
                .append(COLUMN_DOWNLOAD_STATE).append(" integer,")
                .append(COLUMN_FILE_PATH).append(" text,")
                .append(COLUMN_FILE_NAME).append(" text,")
                .append(COLUMN_VERSION).append(" text, ")
                .append(COLUMN_MD5).append(" text, ")
                .append(COLUMN_FINISHED_SIZE).append(" integer, ")
                .append(COLUMN_ADCODE).append(" text,")
                .append(COLUMN_UPDATED).append(" text,")
                .append(COLUMN_TOTAL_SIZE).append(" integer)")
                .toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // type: 0 = download, 1 = push, 2 = latest; returns true only when an existing row was updated
    public boolean saveStatus(EdogStatus status, int type) {
        String table = TABLE_DOWNLOAD;
        switch (type) {
            case 1:
                table = TABLE_PUSH;
                break;
            case 2:
                table = TABLE_LATEST;
                break;
            default:
                break;
        }
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        // If any row already has this adcode, every such row is updated and nothing is inserted.
        Cursor cursor = db.query(table,
                new String[]{COLUMN_URL, COLUMN_DOWNLOAD_STATE, COLUMN_FILE_PATH,
                        COLUMN_FILE_NAME, COLUMN_VERSION,
                        COLUMN_MD5, COLUMN_FINISHED_SIZE, COLUMN_ADCODE, COLUMN_UPDATED, COLUMN_TOTAL_SIZE},
                COLUMN_ADCODE + "=?", new String[]{String.valueOf(status.getAdcode())}, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                db.update(table, buildContentValues(status), COLUMN_ADCODE + "=?",
                        new String[]{String.valueOf(status.getAdcode())});
                result = true;
            } else {
                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint conflict
                // such as a repeated URL, and result stays false whether the insert succeeds or is
                // rejected.
                db.insert(table, null, buildContentValues(status));
            }
        } catch (Exception e) {
            // An exception from the update or insert is swallowed and reported only as false, the
            // same value a successful insert returns.
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Saves every status into the latest table in one transaction, updating rows by adcode and
     * inserting the rest. It does not empty the table first; clearLatest does that.
     */
    public void saveAll(List<EdogStatus> statuses) {
        SQLiteDatabase db = getWritableDatabase();
        // saveStatus calls getWritableDatabase again, which returns this same open database, so
        // its writes join this transaction.
        db.beginTransaction();
        try {
            for (EdogStatus status : statuses) {
                saveStatus(status, 2);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // Closes the helper's database. The next getWritableDatabase or getReadableDatabase
            // call opens it again.
            db.close();
        }
    }

    /**
     * Removes every push row with this adcode; if none match, nothing changes.
     */
    public void deletePush(EdogStatus status) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PUSH, COLUMN_ADCODE + "=?",
                new String[]{String.valueOf(status.getAdcode())});
    }

    public void deleteDownload(EdogStatus status) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_DOWNLOAD, COLUMN_ADCODE + "=?",
                new String[]{String.valueOf(status.getAdcode())});
    }

    /**
     * Deletes every row of the latest table and keeps the table itself.
     */
    public void clearLatest() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + TABLE_LATEST);
    }

    /**
     * A plain insert with no adcode check, unlike saveStatus. A repeated URL makes SQLite reject
     * the row.
     */
    public void insertDownload(EdogStatus status) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_DOWNLOAD, null, buildContentValues(status));
    }

    /**
     * Only updates rows: when no download row has this adcode, nothing is written.
     */
    public void updateDownload(EdogStatus status) {
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE_DOWNLOAD, buildContentValues(status), COLUMN_ADCODE + "=?",
                new String[]{String.valueOf(status.getAdcode())});
    }

    /**
     * Returns the first row with this adcode in the chosen table, or null when there is none. Any
     * further matches are ignored.
     */
    public EdogStatus queryStatus(String adcode, int type) {
        EdogStatus status = null;
        String table = TABLE_DOWNLOAD;
        switch (type) {
            case 1:
                table = TABLE_PUSH;
                break;
            case 2:
                table = TABLE_LATEST;
                break;
            default:
                break;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(table,
                new String[]{COLUMN_URL, COLUMN_DOWNLOAD_STATE, COLUMN_FILE_PATH,
                        COLUMN_FILE_NAME, COLUMN_VERSION,
                        COLUMN_MD5, COLUMN_FINISHED_SIZE, COLUMN_ADCODE, COLUMN_UPDATED, COLUMN_TOTAL_SIZE},
                COLUMN_ADCODE + "=?", new String[]{adcode}, null, null, null);
        // Projection positions are 0 url, 1 downloadState, 2 filepath, 3 filename, 4 version, 5
        // md5, 6 finishedSize, 7 adcode, 8 updated, 9 totalSize. The constructor receives
        // positions 0, 2, 3, 4 and 7 in that order.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                status = new EdogStatus(cursor.getString(0), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(7));
                status.setDownloadState(cursor.getInt(1));
                // Sizes are read with getInt, so they come back as 32-bit ints.
                status.setFinishedSize(cursor.getInt(6));
                status.setSize(cursor.getInt(9));
                status.setMd5(cursor.getString(5));
                status.setUpdate(cursor.getString(8));
                break;
            }
            cursor.close();
        }
        return status;
    }

    /**
     * Returns every row of the chosen table in whatever order SQLite gives them, since no ordering
     * is requested. An empty table yields an empty list, never null.
     */
    public List<EdogStatus> queryList(int type) {
        String table = TABLE_DOWNLOAD;
        switch (type) {
            case 1:
                table = TABLE_PUSH;
                break;
            case 2:
                table = TABLE_LATEST;
                break;
            default:
                break;
        }
        List<EdogStatus> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(table,
                new String[]{COLUMN_URL, COLUMN_DOWNLOAD_STATE, COLUMN_FILE_PATH,
                        COLUMN_FILE_NAME, COLUMN_VERSION,
                        COLUMN_MD5, COLUMN_FINISHED_SIZE, COLUMN_ADCODE, COLUMN_UPDATED, COLUMN_TOTAL_SIZE},
                null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                EdogStatus status = new EdogStatus(cursor.getString(0), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(7));
                status.setDownloadState(cursor.getInt(1));
                status.setFinishedSize(cursor.getInt(6));
                status.setSize(cursor.getInt(9));
                status.setMd5(cursor.getString(5));
                status.setUpdate(cursor.getString(8));
                list.add(status);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Every field maps to its column, and inserts and updates use the same values, so an update
     * overwrites all ten columns, url and adcode included.
     */
    private ContentValues buildContentValues(EdogStatus status) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, status.getDownloadUrl());
        // The state is stored as text, which SQLite's integer column affinity turns back into an
        // integer when it is numeric.
        values.put(COLUMN_DOWNLOAD_STATE, String.valueOf(status.getDownloadState()));
        values.put(COLUMN_FILE_PATH, status.getFilePath());
        values.put(COLUMN_FILE_NAME, status.getFileName());
        values.put(COLUMN_VERSION, status.getVersion());
        values.put(COLUMN_MD5, status.getMd5());
        values.put(COLUMN_FINISHED_SIZE, status.getFinishedSize());
        values.put(COLUMN_TOTAL_SIZE, status.getSize());
        // Adcode is stored in string form, matching the String.valueOf arguments used in the
        // adcode lookups.
        values.put(COLUMN_ADCODE, String.valueOf(status.getAdcode()));
        values.put(COLUMN_UPDATED, status.getUpdate());
        return values;
    }

}
