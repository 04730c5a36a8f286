/*
 * Lets the user pick a 3 to 60 second range of a video and export it. An FFmpeg info command runs
 * on a background thread, and its result sets the duration, opens the IjkVideoView preview, lays
 * out a horizontal strip with one thumbnail cell per 10 seconds, and starts thumbnail extraction.
 * Scrolling the strip and dragging the two handles both feed updateTimeRange, which turns pixel
 * positions into rangeStartMs and rangeEndMs. The handler messages read those shared fields to
 * seek, to loop playback inside the range and to pause. startTrim runs the export command, whose
 * callbacks post MSG_DONE or MSG_ERROR back to the handler; MSG_DONE fills trimResult and hands
 * over to the activity.
 */
package com.mibetro.midrive.app.gallery.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.shortvideo.ffmpeg.CutCommand;
import com.mibetro.midrive.app.gallery.shortvideo.ffmpeg.CutWithSpeedTask;
import com.mibetro.midrive.app.gallery.shortvideo.ffmpeg.SpeedCommand;
import com.mibetro.midrive.app.gallery.shortvideo.ffmpeg.TrimCommand;
import com.mibetro.midrive.app.gallery.shortvideo.ffmpeg.VideoInfoCommand;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.CryptoUtils;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.ReflectUtils;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.remote.FFmpegVideoInfo;
import com.mibetro.midrive.remote.FFmpegVideoTrackInfo;

import app.ffmpeg.FFmpegTasks;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.viewer.IjkVideoView;
import tv.danmaku.ijk.media.viewer.RsData;

/**
 * 视频剪辑
 */
public class VideoTrimFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = VideoTrimFragment.class.getSimpleName();

    /**
     * Shortest and longest selectable range, turned into pixel widths by getMinSelectionWidth and
     * getMaxSelectionWidth for the handle logic.
     */
    private static final int MIN_DURATION_MS = 3000;
    private static final int MAX_DURATION_MS = 60000;
    /**
     * Number of cells between the two paddings; bindViews sizes frameWidth so that six cells fill
     * the screen minus the side margins.
     */
    private static final int VISIBLE_FRAME_COUNT = 6;
    /**
     * Video time covered by one full-width cell; every pixel-to-time conversion in this class
     * scales by this step over frameWidth.
     */
    private static final int FRAME_STEP_MS = 10000;

    /**
     * Step between extracted thumbnails, and the granularity of the cover key chosen by
     * getStartFrameKey.
     */
    private static final int SLOW_STEP_MS = 5000;
    private static final int FAST_STEP_MS = 20000;

    private IjkVideoView previewView;
    private RecyclerView frameList;
    private FrameAdapter frameAdapter;
    private View handleLeft;
    private View handleRight;
    private View speedContainer;
    private View speedSlowView;
    private View speedNormalView;
    private View speedFastView;
    private TextView selectedLengthView;

    /**
     * Last entry of the activity's trim list; its paths are read here and its size, codec, length,
     * speed and cover key are written here.
     */
    private TrimResult trimResult;

    /**
     * Speed chosen in the UI; it sets the preview player's rate and is reported as a factor of
     * 0.5, 1 or 2 on MSG_DONE.
     */
    private SpeedMode speed = SpeedMode.normal;

    private IjkMediaPlayer player;

    private LinearLayoutManager frameLayoutManager;

    /**
     * Widths of the blank first and last cells of the strip; bindViews also gives these widths to
     * the two handles.
     */
    private volatile int leftPadding;
    private volatile int rightPadding;
    /**
     * Selected range in video milliseconds, recomputed by updateTimeRange from the handle margins
     * and the strip's scroll offset.
     */
    private long rangeStartMs;
    private long rangeEndMs;

    private static final int SCROLL_IDLE = 0;
    private static final int SCROLL_DRAGGING = 1;
    private static final int SCROLL_SETTLING = 2;

    /**
     * Remembers the last scroll state, so a drag pauses playback only when it starts from rest and
     * not when it interrupts a fling.
     */
    private int scrollState;

    /**
     * Pixel width of a full 10 second cell; the thumbnail extraction thread reads it as well as
     * the main thread.
     */
    private volatile int frameWidth;

    private volatile int frameHeight;

    /**
     * Playback messages handled in handleMessage; scroll, touch and lifecycle callbacks all post
     * them instead of driving the view directly.
     */
    private static final int MSG_PLAY = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_SEEK = 3;
    private static final int MSG_PROGRESS = 4;

    /**
     * Posted by the export command callbacks to finish or abort the trim.
     */
    private static final int MSG_DONE = 6;
    private static final int MSG_ERROR = 7;

    /**
     * Video length in ms from the info command; it stays 0 until the command reports.
     */
    private long durationMs;
    private int screenWidth;

    private SwitchCompat rsSwitch;
    /**
     * Set when trimResult names an RS file that exists; together with the switch it decides
     * whether saveRsData runs.
     */
    private boolean rsAvailable;
    /**
     * Frame grabber for thumbnails; loadVideoInfo creates it on a background thread and
     * onDestroyView releases it.
     */
    private volatile MediaMetadataRetriever retriever;

    /**
     * Parsed info result; while it is null, needsReencode returns true.
     */
    private FFmpegVideoInfo videoInfo;

    private HorizontalProgressDialog progressDialog;

    public static VideoTrimFragment newInstance() {
        VideoTrimFragment fragment = new VideoTrimFragment();
        return fragment;
    }

    /**
     * Pixel width that MAX_DURATION_MS covers in the strip, rounded up. With frameWidth 146 it is
     * ceil(60000*146/10000) = 876, exactly six cells.
     */
    private int getMaxSelectionWidth() {
        return (int) Math.ceil(MAX_DURATION_MS * 1.0f * frameWidth / FRAME_STEP_MS);
    }

    /**
     * Same conversion for MIN_DURATION_MS: ceil(3000*146/10000) = ceil(43.8) = 44 px.
     */
    private int getMinSelectionWidth() {
        return (int) Math.ceil(MIN_DURATION_MS * 1.0f * frameWidth / FRAME_STEP_MS);
    }

    private boolean isVariableSpeed() {
        return this.speed == SpeedMode.slow || this.speed == SpeedMode.fast;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads the ijkplayer native libraries before inflating the layout that holds the
        // IjkVideoView.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        View root = inflater.inflate(R.layout.fragment_short_video_trim, container);

        // Views are bound first because the info callback that loadVideoInfo starts sizes and
        // fills them.
        bindViews(root);
        loadVideoInfo();
    }

    public enum SpeedMode {
        slow, normal, fast
    }

    private boolean hasAacAudio = false;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.trim_back) {
            getActivity().onBackPressed();
        } else if (view.getId() == R.id.trim_next) {
            startTrim();
        } else if (view.getId() == R.id.speed_slow) {
            setSpeedMode(SpeedMode.slow);
        } else if (view.getId() == R.id.speed_normal) {
            setSpeedMode(SpeedMode.normal);
        } else if (view.getId() == R.id.speed_fast) {
            setSpeedMode(SpeedMode.fast);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the newest trim result from the host activity; trimResult stays null when that
        // list is empty.
        List<TrimResult> list = ((VideoTrimActivity)getActivity()).getTrimResults();
        if (list != null && list.size() > 0) {
            trimResult = list.get(list.size() - 1);
        }
    }

    @SneakyThrows
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the 100 ms progress polling before the preview is released.
        mSafeHandler.removeMessages(MSG_PROGRESS);

        if (retriever != null) {
            retriever.release();
        }
        if (previewView != null) {
            previewView.stopPlayback();
            previewView.release(true);
        }
        // Pairs with the native_profileBegin call in createView.
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posted rather than called directly, so it runs behind any seek or progress message
        // already queued.
        mSafeHandler.sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSafeHandler.sendEmptyMessage(MSG_PLAY);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_PLAY:
                if (previewView != null) {
                    AppLog.logDebug(TAG, "MSG_PLAY" + (int) rangeStartMs);
                    // Playback restarts at the range start, then a poll every 100 ms keeps it
                    // inside the range. Removing pending polls first prevents two polling chains
                    // from running at once.
                    previewView.seekTo((int) rangeStartMs);
                    previewView.start();
                    mSafeHandler.removeMessages(MSG_PROGRESS);
                    mSafeHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 100);
                }
                break;
            case MSG_PAUSE:
                if (previewView != null) {
                    AppLog.logDebug(TAG, "MSG_PAUSE");
                    previewView.pause();
                }
                mSafeHandler.removeMessages(MSG_PROGRESS);
                break;
            case MSG_SEEK:
                if (previewView != null) {
                    AppLog.logDebug(TAG, "MSG_SEEK" + msg.arg1);
                    // Seeks to the position carried in arg1, which is the range start or end, and
                    // stops polling, so the loop check cannot jump away while the user is
                    // choosing.
                    previewView.seekTo(msg.arg1);
                }
                mSafeHandler.removeMessages(MSG_PROGRESS);
                break;
            case MSG_PROGRESS:
                // Loops the preview: once playback reaches rangeEndMs it jumps back to
                // rangeStartMs, and the message then re-arms itself.
                if (previewView.getCurrentPosition() >= rangeEndMs) {
                    previewView.seekTo((int) rangeStartMs);
                }
                mSafeHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 100);
                break;
            case MSG_DONE:
                // Records the chosen length in ms, the speed factor (0.5 for slow, 2 for fast, 1
                // otherwise) and the cover thumbnail key, then hands over to the activity's edit
                // step.
                long time = rangeEndMs - rangeStartMs;
                float speedValue = 1;
                switch (speed) {
                    case slow:
                        speedValue = 0.5f;
                        break;
                    case fast:
                        speedValue = 2.0f;
                        break;
                }
                trimResult.setThumbFrameKey(getStartFrameKey());
                trimResult.setLength(time);
                trimResult.setSpeed(speedValue);

                progressDialog.dismiss();
                frameList.setKeepScreenOn(false);
                getTrimActivity().prepareEdit();
                break;
            case MSG_ERROR:
                // Resumes the preview and shows a different message for a full disk than for other
                // failures.
                mSafeHandler.sendEmptyMessage(MSG_PLAY);
                progressDialog.dismiss();
                frameList.setKeepScreenOn(false);
                if (!getTrimActivity().hasEnoughStorage()) {
                    getTrimActivity().showSnack(getString(R.string.download_storage_unavailable));
                } else {
                    getTrimActivity().showSnack(getString(R.string.video_trim_fail));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the range length in whole seconds, and shows 1 for anything below 1000 ms. Values of 3
     * s or less and 60 s or more are coloured: 2400 ms rounds to 2 and is highlighted, while 45500
     * ms rounds to 46 and is not.
     */
    private void updateSelectedLength(float length) {
        if (length < 1000) {
            length = 1000;
        }
        int sec = Math.round(length / 1000);
        String selectedString = getString(R.string.video_trim_selected, sec);
        SpannableString spanString = new SpannableString(selectedString);
        if (sec <= 3 || sec >= 60) {
            // Colours the first occurrence of the number's text inside the formatted string.
            int pos = selectedString.indexOf(String.valueOf(sec));
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FC4343"));
            spanString.setSpan(span, pos, pos + String.valueOf(sec).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        selectedLengthView.setText(spanString);
    }

    /**
     * Converts the strip's scroll into pixels from its start. Position 0 is the left padding cell,
     * and every cell before the first visible one is counted as a full frameWidth. For example,
     * leftPadding 102, frameWidth 146 and first visible position 3 with left -40 give 102 + 146*2
     * + 40 = 434.
     */
    private int getScrollOffset() {
        int firstVisible = frameLayoutManager.findFirstVisibleItemPosition();
        View child = frameLayoutManager.findViewByPosition(firstVisible);
        int scrollOffset;
        if (firstVisible <= 0) {
            scrollOffset = -child.getLeft();
        } else {
            scrollOffset = leftPadding + frameWidth * (firstVisible - 1) - child.getLeft();
        }
        return scrollOffset;
    }

    /**
     * Keeps the preview in step with the strip: it pauses while the user drags, seeks to each new
     * range start while the strip moves, and plays again once it comes to rest.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    scrollState = SCROLL_IDLE;
                    mSafeHandler.sendEmptyMessage(MSG_PLAY);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    scrollState = SCROLL_SETTLING;
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // A drag that catches a running fling sends no second pause; the pause sent
                    // when the first drag began still holds, because MSG_PLAY is posted only on
                    // idle.
                    if (scrollState == SCROLL_IDLE) {
                        mSafeHandler.sendEmptyMessage(MSG_PAUSE);
                    }
                    scrollState = SCROLL_DRAGGING;
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateTimeRange(getScrollOffset());
            if (previewView != null) {
                // Only the latest seek is kept, so fast scrolling does not queue one seek per
                // scroll step.
                mSafeHandler.removeMessages(MSG_SEEK);
                mSafeHandler.sendMessage(mSafeHandler.obtainMessage(MSG_SEEK, (int)rangeStartMs, 0));
            }
        }
    };

    /**
     * True when no info has loaded or the video has an audio track. cutSegment then writes to the
     * temp speed path and continues with remuxOutput.
     */
    private boolean needsReencode() {
        return videoInfo == null ? true : videoInfo.hasAudio();
    }

    /**
     * True when trimResult names an RS path and that file exists on disk.
     */
    private boolean hasRsFile() {
        return !TextUtils.isEmpty(trimResult.rsPath)
                && new File(trimResult.rsPath).exists();
    }

    /**
     * Decodes thumbnails on the io scheduler every SLOW_STEP_MS from 0 up to durationMs. It caches
     * each one under getFrameCacheKey and emits its time, so the main thread can refresh the
     * matching cell.
     */
    private void startThumbnailExtraction() {
        addDisposable(Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                int targetWidth = frameWidth;
                int targetHeight = frameHeight;
                // Large cells are capped at 200x200; a 146x146 cell (21316 px) keeps its size.
                if (targetWidth * targetHeight > 200 * 200) {
                    targetWidth = 200;
                    targetHeight = 200;
                }

                for (long timeMs = 0; timeMs <= durationMs; timeMs += SLOW_STEP_MS) {
                    // Stops when the subscription is disposed or the activity is gone, so the loop
                    // does not outlive the screen.
                    if (emitter.isDisposed()) return;

                    VideoTrimActivity activity = getTrimActivity();
                    if (activity == null) return;

                    String key = getFrameCacheKey(timeMs);
                    // Times already cached by an earlier run are skipped and not emitted.
                    if (activity.loadThumbnail(key) == null) {
                        // The retriever takes microseconds. The nearest sync frame is tried first,
                        // then the previous sync frame.
                        Bitmap bitmap = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (bitmap == null) {
                            bitmap = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                        }
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, targetWidth, targetHeight);
                        if (bitmap != null) {
                            activity.cacheThumbnail(key, bitmap);
                            emitter.onNext(timeMs);
                        }
                    }
                }
                emitter.onComplete();
            }
        })
                .compose(RxUtils.ioToMainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long timeMs) throws Exception {
                        if (isInValid()) {
                            return;
                        }
                        // Maps the time to its cell: 20000 ms gives index 2 and adapter position
                        // 3, because position 0 is the padding cell. Times between cells, such as
                        // 5000, leave index 0 and refresh position 1.
                        int index = 0;
                        switch (speed) {
                            case slow:
                                if (timeMs % FRAME_STEP_MS == 0) {
                                    index = (int) (timeMs / FRAME_STEP_MS);
                                }
                                break;
                            case normal:
                                if (timeMs % FRAME_STEP_MS == 0) {
                                    index = (int) (timeMs / FRAME_STEP_MS);
                                }
                                break;
                            case fast:
                                if (timeMs % FRAME_STEP_MS == 0) {
                                    index = (int) (timeMs / FRAME_STEP_MS);
                                }
                                break;
                        }
                        frameAdapter.notifyItemChanged(index + 1);
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.logDebug(TAG, throwable);
                    }
                }));
    }

    /**
     * Touch x inside the handle at touch down; null while no drag is active.
     */
    private Float touchDownX = null;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mSafeHandler.sendEmptyMessage(MSG_PAUSE);
                    touchDownX = motionEvent.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchDownX != null) {
                        // Raw screen x minus the touch offset inside the handle gives the x the
                        // handle should move to. For example, a touch 20 px into the handle that
                        // moves to raw x 300 gives 280.
                        float move = motionEvent.getRawX() - touchDownX;
                        if (view.getId() == R.id.handler_left) {
                            updateLeftHandle(move);
                        } else {
                            updateRightHandle(move);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchDownX = null;
                    break;
                case MotionEvent.ACTION_UP:
                    mSafeHandler.sendEmptyMessage(MSG_PLAY);
                    touchDownX = null;
                    break;
            }
            // Consumes every event so the handle keeps receiving the rest of the gesture.
            return true;
        }
    };

    /**
     * Lowest x allowed for the left handle.
     */
    private int minLeftPosition = 0;

    // Writes the RS data of the selected range next to the output file.
    private void saveRsData() {
        // The source RS data is paired with the full video length, and combineRsData cuts it to
        // rangeStartMs..rangeEndMs before writing it to the rsd file named for the output mp4. Its
        // results are not observed.
        File rsFile = new File(trimResult.rsPath);
        if (rsFile.exists()) {
            List list = new ArrayList<>();
            list.add(new Pair(rsFile, durationMs));
            File targetFile = FileUtil.getRsdFileForMp4(trimResult.outputPath);
            RsData.combineRsData(list, rangeStartMs, rangeEndMs, targetFile).compose(RxUtils.ioToMainThread()).subscribe(new DisposableObserver<Object>() {
                @Override
                public void onComplete() {}

                @Override
                public void onError(@NonNull Throwable throwable) {}

                @Override
                public void onNext(@NonNull Object result) {}
            });
        }
    }

    /**
     * Last stage of the cut-speed chain: combines the temp speed video and audio into outputPath
     * and maps its percent into 75..100 of the dialog, so 40 becomes 85.
     */
    private void transcodeOutput() {
        progressDialog.setProgress(75);
        new CutCommand(getContext(), new FFmpegTasks.CommandCallback() {
            @Override
            public void onProgress(int percent) {
                progressDialog.setProgress(percent * 25 / 100 + 75);
            }

            @Override
            public void onError() {
                mSafeHandler.sendEmptyMessage(MSG_ERROR);
            }

            @Override
            public void onSuccess() {
                mSafeHandler.sendEmptyMessage(MSG_DONE);
            }
        }, trimResult.tempSpeedVideoPath, trimResult.tempSpeedAudioPath, trimResult.outputPath).execute();
    }

    /**
     * Speed stage: applies the speed to the temp video and audio, with its progress shown as
     * 50..75 in the dialog.
     */
    private void remuxOutput() {
        progressDialog.setProgress(50);
        new SpeedCommand(getContext(), new FFmpegTasks.CommandCallback() {
            @Override
            public void onProgress(int percent) {
                progressDialog.setProgress(percent * 25 / 100 + 50);
            }

            @Override
            public void onError() {
                mSafeHandler.sendEmptyMessage(MSG_ERROR);
            }

            @Override
            public void onSuccess() {
                // Without a temp speed audio file the temp speed video is the final result, so it
                // replaces outputPath by rename instead of going through transcodeOutput.
                if (!new File(trimResult.tempSpeedAudioPath).exists()) {
                    File srcFile = new File(trimResult.tempSpeedVideoPath);
                    File targetFile = new File(trimResult.outputPath);
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    if (srcFile.exists()) {
                        srcFile.renameTo(targetFile);
                    }
                    mSafeHandler.sendEmptyMessage(MSG_DONE);
                } else {
                    transcodeOutput();
                }
            }
        }, trimResult.tempVideoPath, trimResult.tempSpeedAudioPath, speed).execute();
    }

    /**
     * First stage: cuts the range at the chosen speed on a new thread. Without reencoding it
     * writes outputPath directly and fills 50..100 of the dialog. Otherwise it writes the temp
     * speed video, fills 25..50 and continues with remuxOutput.
     */
    private void cutSegment() {
        progressDialog.setProgress(25);
        CutWithSpeedTask task = new CutWithSpeedTask(getContext(), new FFmpegTasks.CommandCallback() {
            @Override
            public void onProgress(int percent) {
                if (!needsReencode()) {
                    progressDialog.setProgress(percent * 50 / 100 + 50);
                } else {
                    // For example, 40 percent here shows as 35.
                    progressDialog.setProgress(percent * 25 / 100 + 25);
                }
            }

            @Override
            public void onError() {
                mSafeHandler.sendEmptyMessage(MSG_ERROR);
            }

            @Override
            public void onSuccess() {
                if (!needsReencode()) {
                    mSafeHandler.sendEmptyMessage(MSG_DONE);
                } else {
                    remuxOutput();
                }
            }
        }, trimResult.tempVideoPath, !needsReencode() ? trimResult.outputPath : trimResult.tempSpeedVideoPath, speed, rangeEndMs - rangeStartMs);
        new Thread(task).start();
    }

    /**
     * Export started by startTrim: a single TrimCommand cuts the range from inputPath to
     * outputPath. The flag passed is true unless the first audio track is AAC, and the command's
     * percent goes straight to the dialog.
     */
    private void exportClip() {
        new TrimCommand(getContext(), new FFmpegTasks.CommandCallback() {
            @Override
            public void onProgress(int percent) {
                progressDialog.setProgress(percent);
            }

            @Override
            public void onError() {
                mSafeHandler.sendEmptyMessage(MSG_ERROR);
            }

            @Override
            public void onSuccess() {
                mSafeHandler.sendEmptyMessage(MSG_DONE);
            }
        }, trimResult.inputPath, trimResult.outputPath, rangeStartMs, rangeEndMs, !hasAacAudio).execute();
    }

    /**
     * A null message makes finishWithError show the generic unsupported text.
     */
    private void showLoadError() {
        finishWithError(null);
    }

    /**
     * Largest x for the right handle's left edge: the end of the strip content, but no further
     * than six cells; layoutFrames sets it.
     */
    private int maxRightPosition;

    /**
     * Closes any progress UI, shows the given message or the default one, and leaves the screen;
     * nothing is shown when the fragment has no activity.
     */
    private void finishWithError(String message) {
        hideCircleProgress();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (frameList != null) {
            frameList.setKeepScreenOn(false);
        }
        if (getTrimActivity() != null) {
            if (TextUtils.isEmpty(message)) {
                getTrimActivity().showSnack(getString(R.string.video_trim_unsurport));
            } else {
                getTrimActivity().showSnack(message);
            }
            getActivity().onBackPressed();
        }
    }

    /**
     * Pauses the preview and rejects short ranges. It then clears an older rsd file for the
     * output, writes the new RS data if the switch is on, shows a non-cancelable progress dialog
     * and starts exportClip.
     */
    public void startTrim() {
        mSafeHandler.sendEmptyMessage(MSG_PAUSE);
        AppLog.logDebug(TAG, "trim to file path: " + trimResult.outputPath + " range: " + rangeStartMs + " - " + rangeEndMs);
        // A range of exactly 3000 ms is rejected as well.
        if (rangeEndMs - rangeStartMs <= 3000) {
            showSnack(getString(R.string.video_trim_time_too_short));
            return;
        }

        // Deleted first, so an unchecked switch leaves no old RS data next to the new output.
        FileUtil.deleteRecursively(FileUtil.getRsdFileForMp4(trimResult.outputPath));

        if (rsSwitch.isChecked() && rsAvailable) {
            saveRsData();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new HorizontalProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.video_triming));
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.hideCloseButton();
        // The screen stays on until MSG_DONE or MSG_ERROR turns this off.
        frameList.setKeepScreenOn(true);
        progressDialog.setPercentAndProgress("", 0);

        exportClip();
    }

    /**
     * Builds one strip cell per 10 seconds, with a shorter last cell when the duration is not a
     * multiple of 10 seconds. For 25000 ms at frameWidth 146 this gives two full cells of type 2
     * and one cell of ceil(5000*146/10000) = 73 px stored as type 75, for a total of 365 px.
     */
    private void layoutFrames() {
        frames.clear();
        int totalWidth = 0;

        for (long i = 0; i < durationMs; ) {
            int viewType;
            int width;
            FrameItem item = new FrameItem();
            item.key = getFrameCacheKey(i);

            i += FRAME_STEP_MS;
            if (i <= durationMs) {
                viewType = 2;
                width = frameWidth;
            } else {
                width = (int) Math.ceil((durationMs - i + FRAME_STEP_MS) * 1.0f * frameWidth / FRAME_STEP_MS);
                // Partial widths are carried in the view type as 2 + width, so each distinct width
                // gets its own holder size.
                viewType = 2 + width;
            }
            item.viewType = viewType;
            totalWidth += width;
            frames.add(item);
        }

        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) handleLeft.getLayoutParams();
        leftParams.leftMargin = 0;
        handleLeft.setLayoutParams(leftParams);
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) handleRight.getLayoutParams();
        // Places the right handle. With 365 px of cells and an 876 px maximum selection, the
        // margin is 876 - 365 = 511, so the handle sits at the strip's end. Between the maximum
        // width and six cells it is held at the maximum width; otherwise it sits at the right
        // edge.
        if (totalWidth < getMaxSelectionWidth()) {
            rightParams.rightMargin = frameWidth * 6 - totalWidth;
        } else if (totalWidth < frameWidth * 6) {
            rightParams.rightMargin = frameWidth * 6 - getMaxSelectionWidth();
        } else {
            rightParams.rightMargin = 0;
        }
        // Right handle limit: with 365 px of cells and leftPadding 102 it is 467.
        if (totalWidth < frameWidth * 6) {
            maxRightPosition = leftPadding + totalWidth;
        } else {
            maxRightPosition = leftPadding + frameWidth * 6;
        }
        // The listener is detached while the scroll is reset, so the reset does not queue seeks.
        // The range is then set from offset 0 and playback starts.
        frameList.removeOnScrollListener(scrollListener);
        handleRight.setLayoutParams(rightParams);
        frameAdapter.notifyDataSetChanged();
        frameList.scrollToPosition(0);
        updateTimeRange(0);
        mSafeHandler.sendEmptyMessage(MSG_PLAY);
        frameList.addOnScrollListener(scrollListener);
    }

    /**
     * Sizes each holder by its view type: 0 and 1 are the blank padding cells, 2 is a full cell,
     * and larger values are a partial cell of width type - 2.
     */
    class FrameViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public FrameViewHolder(View itemView, int viewType) {
            super(itemView);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (viewType == 0) {
                params.width = leftPadding;
                params.height = frameHeight;
                itemView.setLayoutParams(params);
            } else if (viewType == 1) {
                params.width = rightPadding;
                params.height = frameHeight;
                itemView.setLayoutParams(params);
            } else if (viewType == 2) {
                params.width = frameWidth;
                params.height = frameHeight;
                itemView.setLayoutParams(params);
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            } else {
                params.width = viewType - 2;
                params.height = frameHeight;
                itemView.setLayoutParams(params);
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                // The image keeps the full cell size inside the narrower partial cell, so it is
                // not squeezed.
                ViewGroup.LayoutParams imgParams = thumbnail.getLayoutParams();
                imgParams.width = frameWidth;
                imgParams.height = frameHeight;
                thumbnail.setLayoutParams(imgParams);
            }
        }
    }

    /**
     * Adapter positions are the frames shifted by one: position 0 is the left padding and the last
     * position is the right padding, so the count is frames.size() + 2.
     */
    class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {
        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0 || viewType == 1) {
                return new FrameViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.frame_short_video_item_empty, parent, false), viewType);
            }
            return new FrameViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frame_short_video_item, parent, false), viewType);

        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            if (getItemViewType(position) >= 2) {
                // Padding cells have no thumbnail. Frame cells load theirs from the activity by
                // cache key, and extraction refreshes the cell once that key is filled.
                FrameItem item = frames.get(position - 1);
                getTrimActivity().loadThumbnailInto(holder.thumbnail, item.key);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == getItemCount() - 1) {
                return 1;
            } else {
                return frames.get(position - 1).viewType;
            }
        }

        @Override
        public int getItemCount() {
            return frames.size() + 2;
        }
    }

    private List<FrameItem> frames = new ArrayList<>();

    /**
     * Strip cell: the thumbnail cache key for its start time and its view type, which also carries
     * any partial width.
     */
    class FrameItem {
        String key;
        int viewType;
    }

    /**
     * Cache key for the thumbnail at a given time. It includes the input path and duration, so
     * keys from another file or another length do not match.
     */
    public String getFrameCacheKey(long time) {
        return CryptoUtils.md5Hex(TAG + trimResult.inputPath + durationMs + time);
    }

    /**
     * Cover thumbnail for the range: the start rounded down to a 5000 ms step, which matches a
     * time the extraction loop caches. For example, 12345 ms gives 10000; a start past durationMs
     * uses the last step within the duration, and a negative start uses 0.
     */
    public String getStartFrameKey() {
        long startTs = rangeStartMs >= 0
                ? (rangeStartMs > durationMs ? ((int) (durationMs / SLOW_STEP_MS)) * SLOW_STEP_MS
                : ((int) (rangeStartMs / SLOW_STEP_MS))
                * SLOW_STEP_MS) : 0;
        return getFrameCacheKey(startTs);
    }

    public VideoTrimActivity getTrimActivity() {
        return (VideoTrimActivity) getActivity();
    }

    /**
     * Resets trimResult, then opens the retriever and runs the FFmpeg info command on a background
     * thread. The result arrives on the main thread, which fills trimResult, opens the preview,
     * starts thumbnail extraction and lays out the strip. A null info or any error goes to
     * showLoadError.
     */
    public void loadVideoInfo() {
        trimResult.reset();

        showCircleProgress();

        addDisposable(Observable.create(new ObservableOnSubscribe<FFmpegVideoInfo>() {
            @Override
            public void subscribe(ObservableEmitter<FFmpegVideoInfo> emitter) throws Exception {
                VideoInfoCommand infoTask = new VideoInfoCommand(getContext(), trimResult.inputPath, new FFmpegTasks.VideoInfoCallback() {
                    @Override
                    public void onVideoInfo(FFmpegVideoInfo info) {
                        // The command may report after the subscription was disposed; its result
                        // is dropped in that case.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        if (info != null) {
                            emitter.onNext(info);
                            emitter.onComplete();
                        } else {
                            Exception e = new Exception("parse videoInfo fail");
                            emitter.onError(e);
                        }
                    }
                });
                // The retriever is created here on the background thread, before the info task
                // runs, so it is ready before thumbnail extraction can start.
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(trimResult.inputPath);

                infoTask.execute();
            }
        })
                .compose(RxUtils.ioToMainThread()).subscribe(new Consumer<FFmpegVideoInfo>() {
                    @Override
                    public void accept(FFmpegVideoInfo info) throws Exception {
                        if (isInValid()) {
                            return;
                        }
                        AppLog.logDebug(TAG, "getVideoInfo:" + JSON.toJSONString(info));
                        videoInfo = info;

                        if (info.hasVideo()) {
                            // Size and the HEVC flag come from the first video track, and the flag
                            // is later passed to enableMediacodechevc on the preview.
                            FFmpegVideoTrackInfo vt = info.videoTracks[0];
                            trimResult.width = vt.width;
                            trimResult.height = vt.height;
                            trimResult.setHevc("hevc".equalsIgnoreCase(vt.name));
                        }

                        if (info.hasAudio() && "aac".equalsIgnoreCase(info.audioTracks[0].name)) {
                            hasAacAudio = true;
                        }

                        // The range covers the whole video until layoutFrames recomputes it.
                        durationMs = info.duration;
                        rangeEndMs = info.duration;
                        AppLog.logDebug(TAG, "video duration: " + durationMs);

                        if (previewView != null) {
                            previewView.enableMediacodechevc(trimResult.hevc);
                            previewView.setVideoPath(trimResult.inputPath);
                            previewView.openVideo();

                            loadRsData();

                            // The underlying player is read from the view's mMediaPlayer field by
                            // reflection; setSpeedMode uses it to change the playback rate.
                            player = (IjkMediaPlayer) ReflectUtils.getFieldValue("tv.danmaku.ijk.media.viewer.IjkVideoView", previewView, "mMediaPlayer");
                            player.setLogEnabled(false);
                            previewView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(IMediaPlayer iMediaPlayer) {
                                    // When the file reaches its end, playback restarts from the
                                    // range start.
                                    mSafeHandler.sendEmptyMessage(MSG_PLAY);
                                }
                            });
                            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                        }

                        speedContainer.setVisibility(View.VISIBLE);
                        // Thumbnails are extracted only for a positive duration.
                        if (durationMs > 0) {
                            frameAdapter.notifyDataSetChanged();
                            startThumbnailExtraction();
                        }

                        layoutFrames();
                        hideCircleProgress();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.logError(TAG, "getVideoInfo fail", throwable);
                        showLoadError();
                    }
                }));
    }

    /**
     * Shows the switch, checked, when an RS file exists and hides it otherwise. Toggling it calls
     * openRs or stopRs on the preview.
     */
    void setupRsSwitch() {
        rsAvailable = hasRsFile();
        if (!rsAvailable) {
            rsSwitch.setVisibility(View.GONE);
            return;
        }
        rsSwitch.setVisibility(View.VISIBLE);
        rsSwitch.setChecked(true);
        rsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                previewView.openRs();
            } else {
                previewView.stopRs();
            }
        });
    }

    /**
     * Parses the RS file and hands the parsed data to the preview, which then opens it.
     */
    void loadRsData() {
        RsData.parseRsData(trimResult.rsPath, false, rsData -> {
            previewView.setRsData(rsData);
            previewView.openRs();
        });
    }

    /**
     * Places the right handle at the dragged x, capped at maxRightPosition, and keeps the gap to
     * the left handle between the min and max selection widths by moving the left handle. If the
     * left handle would go below minLeftPosition, it is held there and the right handle is pushed
     * out instead, up to maxRightPosition.
     */
    private void updateRightHandle(float moveX) {
        final int min = getMinSelectionWidth();
        final int max = getMaxSelectionWidth();
        final int leftThumbWidth = handleLeft.getWidth();
        final int rightThumbWidth = handleRight.getWidth();
        final float leftX = handleLeft.getX();
        float moveRight = moveX;
        if (moveRight > maxRightPosition) {
            moveRight = maxRightPosition;
        }
        float newMoveLeft = -1;
        // Gap in pixels between the left handle's right edge and the right handle's left edge; a
        // right x of 600 with the left handle at 0 and 102 px wide gives 498.
        float rightSubLeft = moveRight - leftX - leftThumbWidth;
        if (rightSubLeft > max) {
            newMoveLeft = moveRight - max - leftThumbWidth;
            if (newMoveLeft < minLeftPosition) {
                newMoveLeft = minLeftPosition;
            }
        }
        if (rightSubLeft < min) {
            newMoveLeft = moveRight - min - leftThumbWidth;
            if (newMoveLeft < minLeftPosition) {
                newMoveLeft = minLeftPosition;
                moveRight = newMoveLeft + min + leftThumbWidth;
                if (moveRight > maxRightPosition) {
                    moveRight = maxRightPosition;
                }
            }
        }

        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) handleRight.getLayoutParams();
        // The margin is measured from the screen's right edge: x 600 with a width of 102 on a 1080
        // px screen gives 378.
        rightParams.rightMargin = Math.round(screenWidth - moveRight - rightThumbWidth);
        handleRight.setLayoutParams(rightParams);
        if (newMoveLeft >= 0) {
            LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) handleLeft.getLayoutParams();
            leftParams.leftMargin = Math.round(newMoveLeft);
            handleLeft.setLayoutParams(leftParams);
        }
        updateTimeRange(getScrollOffset());
        mSafeHandler.removeMessages(MSG_SEEK);
        // Previews the frame at the range end, which is the edge being moved.
        mSafeHandler.sendMessage(mSafeHandler.obtainMessage(MSG_SEEK, (int)rangeEndMs, 0));
    }

    /**
     * Derives the strip geometry from the screen width and wires up the views. For example, a 1080
     * px screen with 34 dp as 102 px gives frameWidth (1080 - 204) / 6 = 146, and paddings of 102
     * on each side.
     */
    private void bindViews(View root) {
        root.findViewById(R.id.trim_back).setOnClickListener(this);
        root.findViewById(R.id.trim_next).setOnClickListener(this);

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        frameWidth = (int) ((screenWidth - DensityUtils.dpToPx(getResources(), 34.0f) * 2.0f) / 6.0f);
        // Cells are square.
        frameHeight = frameWidth;
        leftPadding = (screenWidth - frameWidth * VISIBLE_FRAME_COUNT) / 2;
        // Taken as the remainder, so both paddings plus six cells add up to screenWidth even when
        // the split is odd.
        rightPadding = screenWidth - frameWidth * VISIBLE_FRAME_COUNT - leftPadding;

        previewView = (IjkVideoView) root.findViewById(R.id.preview);
        frameList = (RecyclerView) root.findViewById(R.id.video_frame_list);
        handleLeft = root.findViewById(R.id.handler_left);
        handleRight = root.findViewById(R.id.handler_right);
        speedContainer = root.findViewById(R.id.speed_container);
        speedSlowView = root.findViewById(R.id.speed_slow);
        speedNormalView = root.findViewById(R.id.speed_normal);
        speedFastView = root.findViewById(R.id.speed_fast);
        selectedLengthView = (TextView) root.findViewById(R.id.selected_length);

        speedSlowView.setOnClickListener(this);
        speedNormalView.setOnClickListener(this);
        speedFastView.setOnClickListener(this);
        speedNormalView.setSelected(true);

        // Each handle is as wide as the padding cell beside it.
        ViewGroup.LayoutParams leftParams = handleLeft.getLayoutParams();
        leftParams.width = leftPadding;
        handleLeft.setLayoutParams(leftParams);
        ViewGroup.LayoutParams rightParams = handleRight.getLayoutParams();
        rightParams.width = rightPadding;
        handleRight.setLayoutParams(rightParams);

        handleLeft.setOnTouchListener(touchListener);
        handleRight.setOnTouchListener(touchListener);

        frameLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        frameList.setLayoutManager(frameLayoutManager);
        // With no item animator, notifyItemChanged from thumbnail extraction swaps images without
        // an animation.
        frameList.setItemAnimator(null);

        frameAdapter = new FrameAdapter();
        frameList.setAdapter(frameAdapter);

        rsSwitch = (SwitchCompat) root.findViewById(R.id.sc_rs);
        setupRsSwitch();
    }

    /**
     * Turns the handle margins plus the scroll offset into times, at 10000 ms per frameWidth. With
     * a 1080 px screen, paddings of 102, frameWidth 146, both margins 0 and an offset of 292:
     * start = 292*10000/146 = 20000 and end = (876+292)*10000/146 = 80000, then the end is clamped
     * to durationMs.
     */
    private void updateTimeRange(int scrollOffset) {
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) handleLeft.getLayoutParams();
        int leftMargin = leftParams.leftMargin;
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) handleRight.getLayoutParams();
        int rightMargin = rightParams.rightMargin;
        // Distance from the end of the left padding to the right handle's left edge; leftMargin is
        // measured from the same origin.
        int duration = screenWidth - leftPadding - rightMargin - rightPadding;
        // The displayed length is the handle distance in time, before clamping to the video's
        // bounds.
        float second = (duration - leftMargin) * FRAME_STEP_MS * 1.0f / frameWidth;
        updateSelectedLength(second);
        rangeStartMs = (leftMargin + scrollOffset) * 10000L / frameWidth;
        rangeEndMs = (duration + scrollOffset) * 10000L / frameWidth;
        if (rangeStartMs < 0) {
            rangeStartMs = 0;
        }
        if (rangeEndMs > durationMs) {
            rangeEndMs = durationMs;
        }
    }

    /**
     * Ignores a repeated selection. Otherwise it moves the selected state to the pressed button
     * and, once the player exists, sets its rate to 0.5, 1 or 2; the speed field is read again on
     * MSG_DONE.
     */
    private void setSpeedMode(SpeedMode speed) {
        if (this.speed != speed) {
            this.speed = speed;
            speedSlowView.setSelected(false);
            speedNormalView.setSelected(false);
            speedFastView.setSelected(false);
            float playSpeed = 1;
            switch (this.speed) {
                case slow:
                    speedSlowView.setSelected(true);
                    playSpeed = 0.5f;
                    break;
                case normal:
                    speedNormalView.setSelected(true);
                    break;
                case fast:
                    speedFastView.setSelected(true);
                    playSpeed = 2;
                    break;
            }
            if (player != null) {
                player.setSpeed(playSpeed);
            }
        }
    }

    /**
     * Mirror of updateRightHandle: places the left handle at the dragged x, not below
     * minLeftPosition, and moves the right handle to keep the gap between the min and max widths.
     * If that would pass maxRightPosition, the right handle stops there and the left handle is
     * pulled back to keep the minimum gap.
     */
    private void updateLeftHandle(float moveX) {
        final int min = getMinSelectionWidth();
        final int max = getMaxSelectionWidth();
        final int leftThumbWidth = handleLeft.getWidth();
        final int rightThumbWidth = handleRight.getWidth();
        final float rightX = handleRight.getX();
        float moveLeft = moveX;
        if (moveLeft < minLeftPosition) {
            moveLeft = minLeftPosition;
        }
        float newMoveRight = -1;
        float newMoveLeft = -1;
        float rightSubLeft = rightX - moveLeft - leftThumbWidth;
        if (rightSubLeft > max) {
            newMoveRight = moveLeft + leftThumbWidth + max;
            if (newMoveRight > maxRightPosition) {
                newMoveRight = maxRightPosition;
            }
        }
        if (rightSubLeft < min) {
            newMoveRight = moveLeft + leftThumbWidth + min;
            if (newMoveRight > maxRightPosition) {
                newMoveRight = maxRightPosition;
                newMoveLeft = newMoveRight - min - leftThumbWidth;
                if (newMoveLeft < minLeftPosition) {
                    newMoveLeft = minLeftPosition;
                }
                moveLeft = newMoveLeft;
            }
        }

        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) handleLeft.getLayoutParams();
        leftParams.leftMargin = Math.round(moveLeft);
        handleLeft.setLayoutParams(leftParams);
        if (newMoveRight >= 0) {
            LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) handleRight.getLayoutParams();
            rightParams.rightMargin = Math.round(screenWidth - newMoveRight - rightThumbWidth);
            handleRight.setLayoutParams(rightParams);
        }
        updateTimeRange(getScrollOffset());
        mSafeHandler.removeMessages(MSG_SEEK);
        // Previews the new range start.
        mSafeHandler.sendMessage(mSafeHandler.obtainMessage(MSG_SEEK, (int)rangeStartMs, 0));
    }


}
