/*
 * A process-wide facade over the status database helper. It opens one database file with the
 * application context, and callers get it through getInstance.
 */
package com.mibetro.dashcam.download;

import android.content.Context;

import com.mibetro.dashcam.model.EdogStatus;

import java.util.List;

public class EdogStatusRepository {

    private final EdogStatusDbHelper dbHelper;
    private static volatile EdogStatusRepository instance;


    public EdogStatusRepository(Context context) {
        dbHelper = new EdogStatusDbHelper(context, "electronic_dog_data.db");
    }

    public static EdogStatusRepository getInstance(Context context) {
        // Double-checked locking: the volatile field makes a fully built instance visible to all
        // threads, and the lock lets only one thread create it.
        if (instance == null) {
            synchronized (EdogStatusRepository.class) {
                if (instance == null) {
                    instance = new EdogStatusRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void saveAll(List<EdogStatus> statuses) {
        dbHelper.saveAll(statuses);
    }

    public void clearLatest() {
        dbHelper.clearLatest();
    }

    public void saveStatus(EdogStatus status, int type) {
        // The helper's updated-or-inserted flag is discarded here.
        dbHelper.saveStatus(status, type);
    }

    public List<EdogStatus> listStatus(int type) {
        return dbHelper.queryList(type);
    }

    public void removePush(EdogStatus status) {
        dbHelper.deletePush(status);
    }

    public void removeDownload(EdogStatus status) {
        dbHelper.deleteDownload(status);
    }

    public EdogStatus loadStatus(String adcode, int type) {
        EdogStatus status = dbHelper.queryStatus(adcode, type);
        // Never returns null. A missing row yields a new empty EdogStatus, so callers cannot use
        // null to detect absence.
        if (status != null) {
            return status;
        }
        return new EdogStatus();
    }

}
