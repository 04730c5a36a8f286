/*
 * Shows the trimmed result video and lets the user pick a cover frame by dragging a one-cell
 * indicator along a strip of six thumbnails, then saves that frame as a PNG. onCreate takes the
 * edit state from the host activity, and createView binds the views before loadVideoInfo opens a
 * MediaMetadataRetriever and reads the track size and duration. Once that info arrives, the
 * preview is resized and both the preview frame and the strip frames are loaded. Dragging
 * recomputes currentPosition and reloads the preview, and the next button writes the frame to
 * cover.png and returns its path to the activity. The shared retriever, videoWidth, videoHeight
 * and videoDuration must be set by loadVideoInfo before any frame is extracted.
 */
package com.mibetro.midrive.app.gallery.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.shortvideo.ffmpeg.VideoInfoCommand;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.CryptoUtils;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.remote.FFmpegVideoInfo;
import com.mibetro.midrive.remote.FFmpegVideoTrackInfo;

import app.ffmpeg.FFmpegTasks;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ShortVideoResultFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ShortVideoResultFragment.class.getSimpleName();
    /**
     * Number of strip cells. Their times are spaced at i * duration / (FRAME_COUNT - 1), so the
     * first cell is at 0 and the last at the full duration; for 10000 ms that gives 0, 2000, 4000,
     * 6000, 8000 and 10000.
     */
    private static final int FRAME_COUNT = 6;
    private RecyclerView thumbList;
    private View thumbFrame;
    private LinearLayoutManager layoutManager;
    private ThumbAdapter adapter;
    /**
     * Finger x inside the indicator, recorded at ACTION_DOWN; it is null whenever no drag is in
     * progress, and moves are ignored then.
     */
    private Float dragStartX = null;
    /**
     * Edit state of the host activity, set in onCreate, so it exists before createView reads
     * resultFile from it.
     */
    private VideoTrimActivity.EditState trimListener;
    private float screenWidth;
    private View thumbContainer;
    private long videoDuration;
    private long currentPosition = 0L;
    /**
     * Random per fragment instance and mixed into every cache key, so this instance's cached
     * frames get keys distinct from those of other instances.
     */
    private String sessionId = UUID.randomUUID().toString();
    /**
     * Created on the worker thread in loadVideoInfo, read on worker threads in retrieveFrame and
     * released on the main thread in onDestroyView, hence volatile.
     */
    private volatile MediaMetadataRetriever retriever;
    private int videoWidth;
    private int videoHeight;
    private Disposable thumbsDisposable;
    /**
     * Time of the preview load in flight; non-null means loadFrame only queues new requests.
     */
    private Long pendingFrameTime;
    private View leftEdge;
    /**
     * Latest preview time requested while a load was in flight; each new request overwrites it, so
     * intermediate drag positions are dropped.
     */
    private Long queuedFrameTime;
    private int paddingLeft;
    private volatile float thumbWidth;
    /**
     * Set to five cells in bindViews: the indicator is one cell wide, so its left edge can travel
     * at most five cell widths across the six-cell strip.
     */
    private int thumbsTotalWidth;
    private ImageView thumbnail;

    public static ShortVideoResultFragment newInstance() {
        ShortVideoResultFragment fragment = new ShortVideoResultFragment();
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before loading starts because the info callback resizes thumbnail and
        // notifies adapter.
        View view = inflater.inflate(R.layout.fragment_short_video_result, container);
        bindViews(view);
        String path = trimListener.resultFile;
        loadVideoInfo(path);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.result_return) {
            // Pending handler messages are dropped before leaving so none run after the fragment
            // is gone.
            mSafeHandler.removeCallbacksAndMessages(null);
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.result_next) {
            saveCover();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast in getTrimActivity means the host must be a VideoTrimActivity; any other host
        // throws ClassCastException here.
        trimListener = getTrimActivity().getEditState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posted messages are cleared, then the retriever's native resources are released; a
        // failure from release is only printed.
        mSafeHandler.removeCallbacksAndMessages(null);
        if (retriever != null) {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Returns null once the fragment is detached, which the async callbacks check before touching
     * the activity.
     */
    public VideoTrimActivity getTrimActivity() {
        return ((VideoTrimActivity) getActivity());
    }

    /**
     * Runs on the io thread: it opens the retriever on the file and runs VideoInfoCommand, whose
     * callback emits the info or an error. The result is handled on the main thread, and any
     * error, or info with no video track, leads to exitOnError.
     */
    private void loadVideoInfo(final String inputPath) {
        showCircleProgress();
        addDisposable(
                Observable.create(
                        new ObservableOnSubscribe<FFmpegVideoInfo>() {
                            @Override
                            public void subscribe(final ObservableEmitter<FFmpegVideoInfo> emitter) throws Exception {
                                retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(inputPath);
                                (new VideoInfoCommand(getContext(), inputPath, new FFmpegTasks.VideoInfoCallback() {
                                    @Override
                                    public void onVideoInfo(FFmpegVideoInfo ffmpegVideoInfo) {
                                        // The subscription may have been disposed while the
                                        // command ran; emitting then is skipped.
                                        if (emitter.isDisposed()) {
                                            return;
                                        }
                                        if (ffmpegVideoInfo != null) {
                                            emitter.onNext(ffmpegVideoInfo);
                                            emitter.onComplete();
                                        } else {
                                            emitter.onError(new Exception("parse videoInfo fail"));
                                        }
                                    }
                                })).execute();
                            }
                        })
                        .compose(RxUtils.ioToMainThread())
                        .subscribe(new Consumer<FFmpegVideoInfo>() {
                                    @Override
                                    public void accept(FFmpegVideoInfo ffmpegVideoInfo) throws Exception {
                                        FFmpegVideoTrackInfo[] videoTrackInfo = ffmpegVideoInfo.videoTracks;
                                        // Info with an empty track array is treated as unsupported
                                        // video.
                                        if (videoTrackInfo.length > 0) {
                                            videoWidth = videoTrackInfo[0].width;
                                            videoHeight = videoTrackInfo[0].height;
                                            videoDuration = ffmpegVideoInfo.duration;
                                            AppLog.logDebug(TAG, "video duration: " + videoDuration);
                                            // image resize
                                            float r1 = (float) thumbnail.getWidth() / thumbnail.getHeight();
                                            float r2 = 1f * videoWidth / videoHeight;
                                            int tw;
                                            int th;
                                            if (r1 > r2) {
                                                th = thumbnail.getHeight();
                                                tw = (int) (1f * th * videoWidth / videoHeight);
                                            } else {
                                                tw = thumbnail.getWidth();
                                                th = (int) (1f * tw * videoHeight / videoWidth);
                                            }
                                            ViewGroup.LayoutParams lp = thumbnail.getLayoutParams();
                                            lp.width = tw;
                                            lp.height = th;
                                            thumbnail.setLayoutParams(lp);
                                            // load data
                                            if (videoDuration > 0) {
                                                // The cells are rebound so their times use the real
                                                // duration; earlier binds ran with videoDuration 0
                                                // and so computed time 0 for every cell.
                                                adapter.notifyDataSetChanged();
                                                loadFrame(currentPosition);
                                                loadThumbnails();
                                            }
                                            hideCircleProgress();
                                        } else {
                                            exitOnError();
                                        }
                                    }
                                }
                                , new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        AppLog.logError(TAG, "getVideoInfo fail", throwable);
                                        exitOnError();
                                    }
                                }
                        )
        );
    }

    /**
     * Only acts while still attached; otherwise getString and onBackPressed would have no
     * activity.
     */
    private void exitOnError() {
        if (getTrimActivity() != null) {
            getTrimActivity().showSnack(getString(R.string.video_trim_unsurport));
            getActivity().onBackPressed();
        }
    }

    private void bindViews(View view) {
        view.findViewById(R.id.result_return).setOnClickListener(this);
        view.findViewById(R.id.result_next).setOnClickListener(this);
        thumbContainer = view.findViewById(R.id.thumb_container);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
        // Screen width minus 20dp of margin on each side, split across six cells and truncated. At
        // 1080 px and density 3, (1080 - 120) / 6 = 160, so paddingLeft is (1080 - 960) / 2 = 60,
        // paddingRight 60 and thumbsTotalWidth 800.
        thumbWidth = (int) ((screenWidth - (DensityUtils.dpToPx(getResources(), 20) * 2)) / 6f);
        paddingLeft = (int) ((screenWidth - thumbWidth * 6) / 2f);
        // paddingRight takes whatever remains, so the left padding, six cells and right padding
        // add up to the screen width even when the spare width is odd.
        int paddingRight = (int) (screenWidth - thumbWidth * 6 - paddingLeft);
        thumbsTotalWidth = (int) (thumbWidth * 5);
        thumbContainer.setPadding(paddingLeft, 0, paddingRight, 0);
        thumbList = (RecyclerView) view.findViewById(R.id.thumb_list);
        thumbFrame = view.findViewById(R.id.thumb_frame);
        leftEdge = view.findViewById(R.id.left_edge);
        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        ViewGroup.LayoutParams lp = thumbFrame.getLayoutParams();
        // The indicator is exactly one cell wide, matching the five-cell travel limit.
        lp.width = (int) thumbWidth;
        thumbFrame.setLayoutParams(lp);
        thumbFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // getX is relative to the indicator, so this stores where inside it the
                        // finger grabbed.
                        dragStartX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragStartX != null) {
                            // Raw screen x minus the grab offset gives the screen x of the
                            // indicator's left edge; onProgressDragged then removes the padding.
                            float dragStartX1 = event.getRawX() - dragStartX;
                            onProgressDragged(dragStartX1);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        dragStartX = null;
                        break;
                    case MotionEvent.ACTION_UP:
                        dragStartX = null;
                        break;
                }
                // Every event is consumed so ACTION_MOVE events keep arriving after ACTION_DOWN.
                return true;
            }
        });
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        thumbList.setLayoutManager(layoutManager);
        // With no item animator, notifyItemChanged swaps a cell image directly instead of running
        // a change animation.
        thumbList.setItemAnimator(null);
        adapter = new ThumbAdapter();
        thumbList.setAdapter(adapter);
    }

    /**
     * MD5 of TAG, sessionId and time, with "big" appended for the preview-size frame, so a strip
     * thumbnail and a preview at the same time, such as 2000 ms, get different keys.
     */
    public String buildCacheKey(long time, boolean big) {
        String md5 = TAG + sessionId + time;
        return CryptoUtils.md5Hex(big ? md5 + "big" : md5);
    }

    /**
     * The indicator x is turned into a distance from the strip start, clamped to
     * 0..thumbsTotalWidth, shown through the width of the left spacer and mapped linearly to time.
     * With 800 px travel, distance 400 and 10000 ms duration, the position is 400*10000/800 = 5000
     * ms; videoDuration is a long, so the product cannot overflow int.
     */
    private void onProgressDragged(float offset) {
        int distance = (int) (offset - paddingLeft);
        if (distance < 0) {
            distance = 0;
        }
        if (distance > thumbsTotalWidth) {
            distance = thumbsTotalWidth;
        }
        ViewGroup.LayoutParams lp = leftEdge.getLayoutParams();
        lp.width = distance;
        leftEdge.setLayoutParams(lp);
        currentPosition = distance * videoDuration / thumbsTotalWidth;
        loadFrame(currentPosition);
    }

    private void loadFrame(final long time) {
        // Only one frame load runs at a time; the latest request is queued.
        if (pendingFrameTime != null) {
            queuedFrameTime = time;
            return;
        }
        pendingFrameTime = time;
        addDisposable(
                Observable.create(
                        new ObservableOnSubscribe<Bitmap>() {
                            @Override
                            public void subscribe(final ObservableEmitter<Bitmap> emitter) throws Exception {
                                // Reads pendingFrameTime, which stays set to this request's time
                                // until the result or error consumer clears it.
                                String cacheKey = buildCacheKey(pendingFrameTime, true);
                                if (emitter.isDisposed()) {
                                    return;
                                }
                                Bitmap bitmap = getTrimActivity().loadThumbnail(cacheKey);
                                if (bitmap == null) {
                                    int resWidth;
                                    int resHeight;
                                    // The preview is capped at 480 px wide, keeping the aspect:
                                    // 1920x1080 becomes 480x270, while smaller video keeps its
                                    // size.
                                    int scaleWidth = 480;
                                    if (videoWidth > scaleWidth) {
                                        resHeight = videoHeight * scaleWidth / videoWidth;
                                        resWidth = scaleWidth;
                                    } else {
                                        resWidth = videoWidth;
                                        resHeight = videoHeight;
                                    }
                                    bitmap = retrieveFrame(pendingFrameTime, resWidth, resHeight);
                                    // A fresh frame is cached under the big key so saveCover can
                                    // reuse it for the same position.
                                    if (bitmap != null && getTrimActivity() != null) {
                                        getTrimActivity().cacheThumbnail(cacheKey, bitmap);
                                    }
                                }
                                emitter.onNext(bitmap);
                                emitter.onComplete();
                            }
                        }
                ).compose(RxUtils.ioToMainThread())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) throws Exception {
                                if (getTrimActivity() != null) {
                                    thumbnail.setImageBitmap(bitmap);
                                    // pendingFrameTime is cleared first so the queued request
                                    // starts a load instead of being queued again.
                                    pendingFrameTime = null;
                                    if (queuedFrameTime != null) {
                                        loadFrame(queuedFrameTime);
                                        queuedFrameTime = null;
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                AppLog.logDebug(TAG, throwable);
                                // Clearing pendingFrameTime lets the next drag start a new load.
                                pendingFrameTime = null;
                            }
                        })
        );
    }

    /**
     * Extracts the six strip frames on the io thread, skipping any already cached, and reports
     * each newly cached index so only that cell is rebound. The subscription is kept in
     * thumbsDisposable so saveCover can stop it.
     */
    private void loadThumbnails() {
        thumbsDisposable =
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        // Strip height is 82dp capped at 200 px, with width from the video aspect:
                        // at density 3, 246 becomes 200, and 1920x1080 video gives 1920*200/1080 =
                        // 355.
                        final int height = Math.min((int) DensityUtils.dpToPx(getResources(), 82), 200);
                        final int scaleWidth = videoWidth * height / videoHeight;
                        for (int i = 0; i < FRAME_COUNT; i++) {
                            if (emitter.isDisposed()) {
                                return;
                            }
                            // Same formula as ThumbAdapter.onBindViewHolder; the two must match,
                            // or the cell would look up a key that was never cached.
                            long time = i * videoDuration / (FRAME_COUNT - 1);
                            if (time > videoDuration) {
                                time = videoDuration;
                            }
                            String cacheKey = buildCacheKey(time, false);
                            // load memory image first.
                            if (getTrimActivity().loadThumbnail(cacheKey) == null) {
                                Bitmap bitmap = retrieveFrame(time, scaleWidth, height);
                                if (bitmap != null && getTrimActivity() != null) {
                                    getTrimActivity().cacheThumbnail(cacheKey, bitmap);
                                    // Only indexes whose frame was just cached are emitted, and
                                    // each triggers notifyItemChanged on the main thread.
                                    emitter.onNext(i);
                                }
                            }
                        }
                        emitter.onComplete();
                    }
                }).compose(RxUtils.ioToMainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer idx) throws Exception {
                                adapter.notifyItemChanged(idx);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                AppLog.logDebug(TAG, throwable);
                            }
                        });
        addDisposable(thumbsDisposable);
    }

    /**
     * Time is in milliseconds and the retriever takes microseconds, hence the factor 1000. The
     * nearest sync frame is tried first, then the previous one. API 27 and later scale during
     * extraction; older versions extract a full frame and fit it with extractThumbnail.
     */
    private Bitmap retrieveFrame(long time, final int scaleWidth, final int scaleHeight) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            bitmap = retriever.getScaledFrameAtTime(time * 1000,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC, scaleWidth, scaleHeight);
            if (bitmap == null) {
                bitmap = retriever.getScaledFrameAtTime(time * 1000,
                        MediaMetadataRetriever.OPTION_PREVIOUS_SYNC, scaleWidth, scaleHeight);
            }
        } else {
            bitmap = retriever.getFrameAtTime(time * 1000,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap == null) {
                bitmap = retriever.getFrameAtTime(time * 1000,
                        MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            }
            if (bitmap != null) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, scaleWidth, scaleHeight);
            }

        }
        // If no frame came back, a grey placeholder 160 px wide with the video aspect is used,
        // 160x90 for 1920x1080, so the method does not return null.
        if (bitmap == null) {
            int w = 160;
            int h = w * videoHeight / videoWidth;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.parseColor("#E1E1E1"));
        }
        return bitmap;
    }

    /**
     * Stops strip extraction and drops any queued preview, then on the io thread writes the frame
     * at currentPosition to cover.png in the activity cache dir, replacing an older file. It
     * reuses the cached big frame when present, otherwise extracts one at most 480 px wide. On
     * success the path goes to finishWithResult; on failure progress is only hidden.
     */
    private void saveCover() {
        if (thumbsDisposable != null && !thumbsDisposable.isDisposed()) {
            thumbsDisposable.dispose();
        }
        queuedFrameTime = null;
        showCircleProgress();
        addDisposable(
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        String coverPath = getTrimActivity().cacheDir + "/cover.png";
                        File coverFile = new File(coverPath);
                        FileOutputStream fos = null;
                        if (!coverFile.getParentFile().exists()) {
                            coverFile.getParentFile().mkdirs();
                        }
                        if (coverFile.exists()) {
                            coverFile.delete();
                        }
                        try {
                            fos = new FileOutputStream(coverFile);
                            String cacheKey = buildCacheKey(currentPosition, true);
                            Bitmap bitmap = getTrimActivity().loadThumbnail(cacheKey);
                            if (bitmap == null) {
                                int resWidth;
                                int resHeight;
                                int scaleWidth = 480;
                                if (videoWidth > scaleWidth) {
                                    resHeight = videoHeight * scaleWidth / videoWidth;
                                    resWidth = scaleWidth;
                                } else {
                                    resWidth = videoWidth;
                                    resHeight = videoHeight;
                                }
                                bitmap = retrieveFrame(currentPosition, resWidth, resHeight);
                            }
                            // PNG is lossless, so the quality value 70 has no effect; a false
                            // return is turned into an IOException for the error consumer.
                            if (bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos)) {
                                fos.flush();
                            } else {
                                throw new IOException("compress cover fail");
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            throw e;
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        } finally {
                            try {
                                // Runs whether writing succeeded or not; an exception from close
                                // is swallowed.
                                fos.close();
                            } catch (Exception e) {

                            }
                        }
                        // If disposed after writing, the file remains but no path is emitted.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(coverPath);
                        emitter.onComplete();
                    }
                }).compose(RxUtils.ioToMainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String path) throws Exception {
                                hideCircleProgress();
                                if (getTrimActivity() != null) {
                                    AppLog.logDebug(TAG, "capture thumb to file path: " + path);
                                    getTrimActivity().finishWithResult(path);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                AppLog.logDebug(TAG, throwable);
                                hideCircleProgress();
                            }
                        })
        );
    }

    /**
     * Always six cells; each binds the cached strip frame for its time, so a cell shows its image
     * once loadThumbnails has cached it and notified that position.
     */
    class ThumbAdapter extends RecyclerView.Adapter<ThumbHolder> {
        @Override
        public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_short_video_item, parent, false);
            return new ThumbHolder(v);
        }

        @Override
        public void onBindViewHolder(ThumbHolder holder, int position) {
            long time = position * videoDuration / (FRAME_COUNT - 1);
            if (time > videoDuration) {
                time = videoDuration;
            }
            getTrimActivity().loadThumbnailInto(holder.thumbImage, buildCacheKey(time, false));
        }

        @Override
        public int getItemCount() {
            return FRAME_COUNT;
        }
    }

    class ThumbHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;

        public ThumbHolder(View itemView) {
            super(itemView);
            // Each cell gets width thumbWidth so the six cells exactly fill the space between the
            // container paddings.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = (int) thumbWidth;
            itemView.setLayoutParams(lp);
            thumbImage = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }

}
