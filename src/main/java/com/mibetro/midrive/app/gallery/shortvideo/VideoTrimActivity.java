/*
 * Hosts the two-step video edit: a trim fragment, then a result fragment, after which the activity
 * ends with the edit values in a result intent. onCreate builds the first TrimResult from the
 * launching intent or restores the saved list, then asks for storage permission; the thumbnail
 * caches open and the trim step appears only once it is granted, so the cache fields stay null
 * until then. Picking another video appends a TrimResult whose output name carries its index.
 * Thumbnails go through a memory LRU cache backed by a disk LRU cache, loaded on one background
 * thread and saved on another, with a view tag guarding against views rebound in between.
 */
package com.mibetro.midrive.app.gallery.shortvideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.FileUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import io.reactivex.functions.Action;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The short-video editor (action com.mibetro.midrive.action.video.trim): the trim step
 * (VideoTrimFragment) and then the result step (ShortVideoResultFragment), which picks the cover.
 * Keeps one TrimResult per picked video in trimResults, saved and restored across recreation.
 * prepareEdit uses only the first.
 */
public class VideoTrimActivity extends BaseProjectActivity {

    /**
     * Keys read from the launching intent in onCreate and, except the RS path, from the picker
     * result in onActivityResult.
     */
    public static final String EXTRA_FILE = "file";
    public static final String EXTRA_HEVC = "hevc";
    public static final String EXTRA_VIDEO_START = "videoStart";
    public static final String EXTRA_RS_PATH = "rs_path";
    private static final String TAG = "VideoTrimActivity";
    /**
     * Matched in onActivityResult to recognise the picker's answer.
     */
    private static final int REQUEST_PICK_VIDEO = 0x1;
    /**
     * Null until prepareEdit has run.
     */
    public EditState getEditState() {
        return editState;
    }

    public List<TrimResult> getTrimResults() {
        return trimResults;
    }

    /**
     * Values of the first video handed back by finishWithResult; endTime is start plus length, and
     * resultFileThumb is filled only at finish.
     */
    class EditState {
        String resultFile;
        String resultFileThumb;
        boolean isHevc;
        int width;
        int height;
        long startTime;
        long endTime;
        float speed;
    }
    /**
     * Set in onCreate from FileUtil.getSubDir; trimmed outputs, the thumb disk cache and the
     * free-space check all use this folder.
     */
    public String cacheDir;
    /**
     * Null when opening failed or before permission is granted; callers check for null before
     * using it.
     */
    public DiskLruCache thumbDiskCache;
    private FragmentManager fragmentManager;
    public LruCache<String, Bitmap> thumbMemoryCache;
    private ExecutorService loadExecutor;
    private ExecutorService saveExecutor;
    /**
     * Replaced by the restored list on recreation rather than refilled.
     */
    private ArrayList<TrimResult> trimResults = new ArrayList<>();

    /**
     * The constructor tags the view with its path when the load is queued, and a later load for
     * the same view overwrites that tag. This task therefore skips loading, and skips posting,
     * once its path is no longer the view's tag.
     */
    class ThumbnailLoadTask implements Runnable {
        private String path;
        ImageView imageView;

        ThumbnailLoadTask(ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
            imageView.setTag(path);
        }

        @Override
        public void run() {
            if (!path.equals(imageView.getTag())) {
                return;
            }

            final Bitmap result = loadThumbnail(path);
            if (path.equals(imageView.getTag())) {
                // The bitmap is set through handler, and ThumbnailSetTask checks the tag once more
                // before showing it.
                handler.post(new ThumbnailSetTask(this, result));
            }

        }
    }

    /**
     * Expects the trim fragment under tag trim; it is removed and the result fragment added in one
     * back-stack transaction.
     */
    private void showResultStep() {
        Fragment trim = fragmentManager.findFragmentByTag("trim");
        fragmentManager.beginTransaction()
                .remove(trim)
                .add(R.id.base_content, ShortVideoResultFragment.newInstance(), "result")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Adds a new trim fragment without removing anything; it runs at start and again after each
     * picked video.
     */
    final void showTrimStep() {
        fragmentManager.beginTransaction()
                .add(R.id.base_content, VideoTrimFragment.newInstance(), "trim")
                .addToBackStack(null)
                .commit();
    }

    /**
     * The disk cache gets 100 * 1024 * 1024 = 104857600 bytes, app version 1 and one value per
     * entry; if opening fails it stays null and thumbnails are kept in memory only. The memory
     * cache gets a 30 MiB byte budget.
     */
    public void initCaches() {
        try {
            thumbDiskCache = DiskLruCache.open(new File(cacheDir, "thumb"), 1, 1, 100 * 1024 * 1024);
        } catch (Exception ignore) {
        }
        thumbMemoryCache = new MemoryThumbCache(this, 30 * 1024 * 1024);
    }

    /**
     * 8 * 1024 = 8192, passed to hasFreeSpace as a byte count.
     */
    protected boolean hasEnoughStorage() {
        return hasFreeSpace(8 * 1024);
    }

    /**
     * Passes the input paths already in the list as the pickFilter extra; the answer arrives in
     * onActivityResult under REQUEST_PICK_VIDEO.
     */
    public void pickVideo() {
        ArrayList<String> filter = new ArrayList<>();
        for (TrimResult result : trimResults) {
            filter.add(result.inputPath);
        }
        Intent intent = new Intent("com.mibetro.midrive.action.video.trim.pick");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("pickVideo", true);
        intent.putStringArrayListExtra("pickFilter", filter);
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    private EditState editState;

    /**
     * Needs at least one TrimResult, else get(0) throws. endTime example: videoStart 1500 and
     * length 3000 give 4500.
     */
    public void prepareEdit() {

        TrimResult first = trimResults.get(0);
        editState = new EditState();
        editState.resultFile = trimResults.get(0).outputPath;
        editState.width = first.width;
        editState.height = first.height;
        editState.startTime = first.videoStart;
        editState.endTime = first.videoStart + first.length;
        editState.isHevc = first.hevc;
        editState.speed = first.speed;
        showResultStep();
    }


    /**
     * @param freeSpace required free space in bytes
     */
    public boolean hasFreeSpace(int freeSpace) {
        try {
            StatFs stat = new StatFs(cacheDir);
            long blockSize;
            long availableBlocks;
            long freeByte;
            // The long getters exist from API 18; older releases use the int ones, and because
            // blockSize is a long the product is still computed in long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                stat.getBlockCountLong();
                availableBlocks = stat.getAvailableBlocksLong();
                freeByte = blockSize * availableBlocks;
            } else {
                blockSize = stat.getBlockSize();
                stat.getBlockCount();
                availableBlocks = stat.getAvailableBlocks();
                freeByte = blockSize * availableBlocks;
            }
            if (freeByte < freeSpace) {
                return false;
            }
            return true;
        } catch (Exception ignore) {
        }
        return true;
    }


    /**
     * prepareEdit must have run first, since editState is null before it; the eight edit values go
     * out with RESULT_OK, speed under playbackRate.
     */
    public void finishWithResult(String resultFileThumb) {
        editState.resultFileThumb = resultFileThumb;
        Intent result = new Intent();
        result.putExtra("resultFile", editState.resultFile);
        result.putExtra("resultFileThumb", editState.resultFileThumb);
        result.putExtra("isHevc", editState.isHevc);
        result.putExtra("width", editState.width);
        result.putExtra("height", editState.height);
        result.putExtra("startTime", editState.startTime);
        result.putExtra("endTime", editState.endTime);
        result.putExtra("playbackRate", editState.speed);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Looks in memory first, then on disk; a disk hit is decoded and copied into memory so the
     * next lookup skips disk I/O. Returns null when nothing is cached or the memory cache is not
     * open.
     */
    public Bitmap loadThumbnail(String key) {
        if (thumbMemoryCache == null) {
            return null;
        }
        Bitmap memCache = thumbMemoryCache.get(key);
        if (memCache == null && thumbDiskCache != null) {
            try {
                DiskLruCache.Snapshot snapshot = thumbDiskCache.get(key);
                if (snapshot != null) {
                    // Index 0 is the only value of an entry, matching the value count of 1 given
                    // in initCaches.
                    InputStream inputStream = snapshot.getInputStream(0);
                    memCache = BitmapFactory.decodeStream(inputStream);
                    snapshot.close();
                    thumbMemoryCache.put(key, memCache);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return memCache;
    }

    /**
     * Runs on the single save thread, so disk writes happen one at a time in submit order.
     */
    class ThumbnailSaveTask implements Runnable {
        private String key;
        private Bitmap bitmap;

        ThumbnailSaveTask(String key, Bitmap bitmap) {
            this.key = key;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            try {
                DiskLruCache.Editor editor = thumbDiskCache.edit(key);
                OutputStream stream = editor.newOutputStream(0);
                // PNG is lossless and ignores the quality value. The entry is committed only when
                // compress reports success, and dropped otherwise.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    stream.close();
                    editor.commit();
                } else {
                    editor.abort();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A cancelled or empty pick changes nothing. A picked video gets output trimed_N.mp4 where N
     * is the list size before adding, e.g. trimed_1.mp4 for the second video; its RS path stays
     * null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_VIDEO) {
            if (resultCode == RESULT_OK && data != null) {
                trimResults.add(new TrimResult(
                        data.getStringExtra(EXTRA_FILE),
                        cacheDir + "/trimed_" + trimResults.size() + ".mp4",
                        data.getLongExtra(EXTRA_VIDEO_START, 0),
                        data.getBooleanExtra(EXTRA_HEVC, false)
                ));
                showTrimStep();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the result step Back asks for confirmation before finishing; elsewhere it finishes at
        // once and never pops the fragment back stack.
        if (fragmentManager.findFragmentByTag("result") != null) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getString(R.string.video_edit_cancel));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new ExitConfirmListener(this));
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        cacheDir = FileUtil.getSubDir("shortvideo");
        // One thread each, so loads run in order and saves run in order, independently of each
        // other.
        loadExecutor = Executors.newFixedThreadPool(1);
        saveExecutor = Executors.newFixedThreadPool(1);
        fragmentManager = getSupportFragmentManager();
        // On recreation the saved list replaces the field; otherwise the first video comes from
        // the launching intent and gets trimed_0.mp4.
        if (savedInstanceState != null) {
            trimResults = savedInstanceState.getParcelableArrayList("trimResultList");
        } else {
            trimResults.clear();
            trimResults.add(new TrimResult(
                    getIntent().getStringExtra(EXTRA_FILE),
                    cacheDir + "/trimed_" + trimResults.size() + ".mp4",
                    getIntent().getLongExtra(EXTRA_VIDEO_START, 0),
                    getIntent().getBooleanExtra(EXTRA_HEVC, false)
            ));
            trimResults.get(0).rsPath = getIntent().getStringExtra(EXTRA_RS_PATH);
        }
        // Caches and the first fragment wait for the grant; see StoragePermissionGrantedCallback.
        requestPermissions(new StoragePermissionGrantedCallback(this), new StoragePermissionDeniedCallback(this), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks but does not interrupt those already queued.
        try {
            loadExecutor.shutdown();
        } catch (Exception ignore) {
        }
        try {
            saveExecutor.shutdown();
        } catch (Exception ignore) {
        }
        try {
            if (thumbDiskCache != null)
                thumbDiskCache.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (thumbMemoryCache != null)
                thumbMemoryCache.evictAll();
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each TrimResult is written through its writeToParcel, so speed and the temp paths are
        // not kept.
        outState.putParcelableArrayList("trimResultList", trimResults);
    }

    /**
     * Memory gets the bitmap at once; the disk copy is written later on the save thread.
     */
    public void cacheThumbnail(String key, Bitmap bitmap) {
        if (thumbMemoryCache != null) {
            thumbMemoryCache.put(key, bitmap);
        }
        if (thumbDiskCache != null) {
            saveExecutor.submit(new ThumbnailSaveTask(key, bitmap));
        }
    }

    /**
     * Tags the view on the caller's thread before queueing, so the newest request for a view wins.
     */
    public void loadThumbnailInto(ImageView imageView, String path) {
        loadExecutor.submit(new ThumbnailLoadTask(imageView, path));
    }

    public void onStoragePermissionDenied() {

    }

    /**
     * Thumbnails by key, counted by their size in bytes.
     */
    static class MemoryThumbCache extends LruCache<String, Bitmap> {
        MemoryThumbCache(VideoTrimActivity activity, int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Returning bytes makes the maxSize passed to the constructor a byte budget rather
            // than an entry count.
            return value.getByteCount();
        }
    }

    /**
     * Runs on the main thread: shows a loaded thumbnail unless its view was rebound meanwhile.
     */
    static class ThumbnailSetTask implements Runnable {
        private final ThumbnailLoadTask task;
        private final Bitmap bitmap;

        ThumbnailSetTask(ThumbnailLoadTask task, Bitmap bitmap) {
            this.task = task;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            if (task.path.equals(task.imageView.getTag())) {
                task.imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Confirm button of the leave dialog; it finishes without setResult, so the caller gets
     * RESULT_CANCELED.
     */
    static class ExitConfirmListener implements View.OnClickListener {
        private final VideoTrimActivity activity;

        ExitConfirmListener(VideoTrimActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * With storage granted the caches open and the trim step shows.
     */
    static class StoragePermissionGrantedCallback implements Action {
        private final VideoTrimActivity activity;

        StoragePermissionGrantedCallback(VideoTrimActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.initCaches();
            // After a recreation the restored fragments are already there.
            if (activity.fragmentManager.getFragments().isEmpty()) {
                activity.showTrimStep();
            }
        }
    }

    /**
     * Forwards to onStoragePermissionDenied.
     */
    static class StoragePermissionDeniedCallback implements Action {
        private final VideoTrimActivity activity;

        StoragePermissionDeniedCallback(VideoTrimActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.onStoragePermissionDenied();
        }
    }
}
