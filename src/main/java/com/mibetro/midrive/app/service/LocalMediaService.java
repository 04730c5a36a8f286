/*
 * Stores and removes local media records through the media DAO taken from DatabaseService, and
 * keeps each record's extra file on disk in step with its row. Saving a record whose stored extra
 * file differs, or deleting a record, schedules removal of the old file through an Rx Observable.
 * The row itself is written or deleted in the calling method.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.app.dao.DBLocalMediaItemDao;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.base.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.List;

public class LocalMediaService {
    private static final String TAG = "LocalMediaService";
    private DBLocalMediaItemDao localMediaItemDao;
    private Context context;
    private static LocalMediaService instance;

    /**
     * getInstance passes in the application context.
     */
    private LocalMediaService(Context context) {
        this.context = context;
        localMediaItemDao = DatabaseService.getInstance(this.context).getLocalMediaItemDao();
    }

    public static LocalMediaService getInstance(Context context) {
        if (instance == null) {
            instance = new LocalMediaService(context.getApplicationContext());
        }
        return instance;
    }

    private void deleteFileAsync(final String path) {
        // Deletion errors are ignored, and the stream always emits true and then completes. It is
        // subscribed with no handlers, so the caller gets no result back.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception ignored) {
            }
            emitter.onNext(true);
            emitter.onComplete();
        }).compose(RxUtils.ioToMainThread()).subscribe();
    }

    public DBLocalMediaItem loadLocalMediaItem(String name) {
        return localMediaItemDao.load(name);
    }

    /**
     * Records are keyed by name. If a stored record with that name has a non-empty extra file and
     * the new record names another file or none, the old file is deleted before insertOrReplace
     * overwrites the row. Example: stored /x/old and new /x/new causes /x/old to be removed.
     */
    public DBLocalMediaItem saveLocalMediaItem(DBLocalMediaItem localMediaItem) {
        DBLocalMediaItem dbLocalMediaItem = loadLocalMediaItem(localMediaItem.getName());
        if (dbLocalMediaItem != null
                && !TextUtils.isEmpty(dbLocalMediaItem.getExtFile())
                && !dbLocalMediaItem.getExtFile().equals(localMediaItem.getExtFile())) {
            deleteFileAsync(dbLocalMediaItem.getExtFile());
        }

        localMediaItemDao.insertOrReplace(localMediaItem);
        return localMediaItemDao.load(localMediaItem.getName());
    }

    /**
     * Newest first, by creation timestamp.
     */
    public List<DBLocalMediaItem> loadLocalMediaItemsByType(short type) {
        return localMediaItemDao.queryBuilder()
                .where(DBLocalMediaItemDao.Properties.Type.eq(type))
                .orderDesc(DBLocalMediaItemDao.Properties.CreateTimeStamp)
                .list();
    }

    public void deleteLocalMediaItem(DBLocalMediaItem localMediaItem) {
        // File removal is scheduled before the row is deleted.
        deleteFileAsync(localMediaItem.getExtFile());
        localMediaItemDao.delete(localMediaItem);
    }

    public void deleteLocalMediaItemByName(String name) {
        DBLocalMediaItem dbLocalMediaItem = loadLocalMediaItem(name);
        if (dbLocalMediaItem != null) {
            deleteLocalMediaItem(dbLocalMediaItem);
        }
    }
}
