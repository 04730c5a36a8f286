/*
 * Loads lists of RsData for a key by trying an in-memory cache, then a file on disk, then a
 * download. Each request is a Pair: the first value names the cache entry and the file key +
 * ".RSD" in the "rsd" cache directory, and the second value is handed to the download manager. The
 * sources are chained with concat, so each is subscribed only if the one before completed without
 * emitting. A successful download is renamed into place and then read through the disk path, which
 * also fills the memory cache.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.util.LruCache;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.viewer.RsData;

public class RsDataRepository {

    public static final String TAG = "RsDataRepository";


    /**
     * Keyed by pair.first. Since LruCache counts each entry as one by default, it holds at most
     * three lists and evicts the least recently used.
     */
    private LruCache<String, List<RsData>> cache;
    private DownloadManager loader;
    private File rsDir;

    /**
     * The holder class defers building the singleton, with its directory and download manager,
     * until getInstance is first called. Class initialization guarantees it is built only once.
     */
    private static class InstanceHolder {
        private static RsDataRepository INSTANCE = new RsDataRepository();
    }

    private RsDataRepository() {
        this.cache = new LruCache<>(3);
        this.rsDir = new File(FileUtil.getCacheSubDir("rsd"));
        // Downloads land in rsDir, the same directory loadFromDisk reads, which is what lets the
        // rename in downloadFromCloud feed the disk path.
        this.loader = new DownloadManager.Builder(BaseApplication.getAppContext())
                .setDirectory(rsDir)
                .setCountLimit(50)
                .setNameGenerator(new SignatureGenerator())
                .build();
    }

    public static RsDataRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Completes empty on a miss instead of emitting, so concat moves on to the disk source. It
     * runs on the subscribing thread.
     */
    private Observable<List<RsData>> loadFromCache(Pair<String, String> pair) {
        return Observable.create(new ObservableOnSubscribe<List<RsData>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<RsData>> emitter) throws Exception {
                List<RsData> list = cache.get(pair.first);
                if (list != null) {
                    AppLog.logDebug(TAG, " rs from cache ");
                    emitter.onNext(list);
                } else {
                    emitter.onComplete();
                }
            }
        });
    }

    private Observable<List<RsData>> loadFromDisk(Pair<String, String> pair) {
        // The file path is fixed when the observable is built, but existence and parsing are
        // checked only at subscription, on the io scheduler.
        final File file = new File(rsDir, pair.first + ".RSD");
        return Observable.create(new ObservableOnSubscribe<List<RsData>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<RsData>> emitter) throws Exception {
                if (file.exists()) {
                    List<RsData> list = RsData.parse(FileUtil.readFileBytes(file));
                    // A parse result with no entries is treated like a missing file: nothing is
                    // cached, and the stream completes so the next source is tried.
                    if (list.size() > 0) {
                        AppLog.logDebug(TAG, " rs disk file parse ok ");
                        cache.put(pair.first, list);
                        emitter.onNext(list);
                        return;
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * A download error or lack of space is emitted as an error. It reaches the subscriber of load
     * as that error rather than as the default empty list.
     */
    private Observable<List<RsData>> downloadFromCloud(Context context, Pair<String, String> pair) {
        return Observable.create(new ObservableOnSubscribe<Pair<String, String>>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Pair<String, String>> emitter) throws Exception {
                loader.download(pair.second, "", new DownloadListener() {
                    @Override
                    public void onProgress(long soFarBytes, long totalBytes) {

                    }

                    @Override
                    public void onVerifying() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The download is renamed to key + ".RSD" in the directory it was saved
                        // to, so loadFromDisk finds it under the same name.
                        boolean success = false;
                        if (file.getParent() != null) {
                            File target = new File(file.getParent(), pair.first + ".RSD");
                            success = file.renameTo(target);
                        }
                        AppLog.logDebug(TAG, "rs file rename : " + success);
                        // The rename happens before the disposed check, so a file fetched for a
                        // cancelled request is still kept for the next load.
                        if (emitter.isDisposed())
                            return;
                        AppLog.logDebug(TAG, " rs cloud file download ");
                        if (success) {
                            emitter.onNext(pair);
                            emitter.onComplete();
                        } else {
                            // A failed rename completes without a value, and load then yields its
                            // default empty list.
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onError() {
                        if (emitter.isDisposed())
                            return;
                        emitter.onError(new Exception("download err"));
                        emitter.onComplete();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onExists() {

                    }

                    @Override
                    public void onNoSpace() {
                        if (emitter.isDisposed())
                            return;
                        emitter.onError(new Exception("storage unavailable"));
                        emitter.onComplete();
                    }
                }, false);
            }
        }).flatMap(new Function<Pair<String, String>, ObservableSource<List<RsData>>>() {
            @Override
            public ObservableSource<List<RsData>> apply(@NonNull Pair<String, String> stringStringPair) throws Exception {
                // Re-reads the renamed file, parsing it and storing it in the cache before it is
                // emitted.
                return loadFromDisk(stringStringPair);
            }
        });
    }

    /**
     * Example: if the cache already holds the key, that list is emitted and first() disposes the
     * chain, so neither the disk read nor the download is ever started.
     */
    public Observable<List<RsData>> load(Context context, Pair<String, String> pair) {
        // the first source that emits wins; an empty list if none does
        return Observable.concat(
                loadFromCache(pair),
                loadFromDisk(pair),
                downloadFromCloud(context, pair)
        ).first(new ArrayList<RsData>()).toObservable();
    }
}
