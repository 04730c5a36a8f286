/*
 * Shows a dash camera's recordings as a strip of days and a scrollable time ruler, plays the clip
 * that covers the chosen moment, and exports a chosen time span. setNodes is the entry point: it
 * takes a map from "yyyyMMdd-HHmmss" start times to clips, builds the day groups, and sets up the
 * date list, time list and step bars. Scrolling a ruler calls onTimeScrolled, which stops playback
 * and shows a thumbnail. When the ruler settles, playAt finds the clip, works out the seek offset
 * and starts the player; onVideoStarted then seeks and starts a ticker that moves the ruler along
 * with playback. In download mode the cut ruler and step bars choose a span around selectedDate,
 * which VideoExporter saves. Sensor data (RS) is fetched per clip, cached, and shown either over
 * the video or in a bottom panel.
 */
package com.mibetro.dashcam.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.LruCache;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.export.VideoExporter;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.util.DateUtil;
import com.mibetro.dashcam.model.TimePart;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.adapter.TimelineDateAdapter;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.view.CenterLayoutManager;
import com.mibetro.dashcam.ui.view.SlashView;
import com.mibetro.dashcam.ui.view.SpaceItemDecoration;
import com.mibetro.dashcam.ui.view.StepSeekBar;
import com.mibetro.dashcam.ui.view.TimelineRecyclerView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerFactory;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsPanel;

public class TimeLineAlbumFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "TimeLineAlbumFragment";
    private static final int SEEK_DELAY_MS = 1000;

    /**
     * Ticker started by startProgressSync that moves the ruler with playback; cancelLoad disposes
     * it whenever the user scrolls or a new clip is chosen.
     */
    private Disposable progressDisposable;
    /**
     * Latest RS fetch started by loadRsData; each emission from it calls syncRsPanel.
     */
    private Disposable loadDisposable;

    /**
     * True while the download sheet is open; this decides which ruler the progress ticker moves
     * and what onTimeScrolled updates.
     */
    private boolean downloadMode;
    private View rootView;

    /**
     * Set right after videoPlayer.play is posted in playAt and cleared in onVideoStarted, so a
     * seek to seekOffsetMs happens once per prepared clip.
     */
    private boolean seekPending;

    int previewWidthHalf;
    private int orientation;
    private ConstraintLayout downloadSheet;
    private BottomSheetBehavior<ConstraintLayout> downloadSheetBehavior;
    private RsPanel rsPanel;
    private BottomSheetBehavior<RsPanel> rsSheetBehavior;
    private TextView downloadButton;
    private View sheetHeightView;
    private DeviceAlbumActivity albumActivity;
    private TextView timeText;
    private TextView cutTimeText;
    private TextView videoTypeText;
    private TimelineRecyclerView cutList;
    private TimelineRecyclerView timeList;

    /**
     * The moment on the main ruler that playback refers to; onTimeScrolled leaves it unchanged in
     * download mode, so closing the sheet returns to it.
     */
    private Date currentDate;
    /**
     * Centre of the download span on the cut ruler; updateCutSelection builds downloadStart and
     * downloadEnd around it.
     */
    private Date selectedDate;
    private Date downloadStart, downloadEnd;

    private StepSeekBar.StepItem currentStep;
    private StepSeekBar stepBar;
    private StepSeekBar timelapseStepBar;
    private SlashView slashView;
    private TextView slowTipText;
    private final List<Pair<String, List<TimePart>>> dateGroups = new ArrayList<>();

    private RecyclerView dateList;
    private TextView rsButton;

    private FrameLayout loadingView;
    private ImageView thumbnailView;
    private ProgressBar progressBar;
    private GlobalLayoutListener layoutListener;

    private VideoPreviewContainer previewContainer;

    private VideoPlayerBase videoPlayer;

    /**
     * Set by a pending seek in onVideoStarted and read only by a later onVideoStarted call,
     * because the check that uses it runs before the seek sets it.
     */
    boolean pauseAfterSeek = false;

    private String dateKey;
    private HisiFileNode currentNode;

    private VideoExporter downloader;
    /**
     * Offset in player milliseconds from the clip start to currentDate; for timelapse clips it is
     * scaled down by 30 in playAt.
     */
    long seekOffsetMs;
    /**
     * Wall-clock time of the last ruler move made by the progress ticker; moves are spaced at
     * least 1000 ms apart.
     */
    long lastScrollTime;
    /**
     * Keys are "yyyyMMdd-HHmmss" start times; zero-padded fields make a plain string sort
     * chronological, and every lookup below depends on that.
     */
    private ArrayMap<String, HisiFileNode> nodeMap = new ArrayMap<>();

    private TimelineDateAdapter dateAdapter;
    /**
     * True once the user touches the date list, false after a scroll made in code; onDateSnapped
     * reloads the time ruler only when it is true.
     */
    private boolean ignoreDateScroll = false;

    /**
     * Holds parsed RS data for up to five clips, keyed by ApiRequests.getNodeKey, so revisiting
     * recent clips needs no new request.
     */
    private LruCache<String, List<RsData>> rsCache = new LruCache<>(5);
    private LinearSnapHelper dateSnapHelper;
    LoadingDialog downloadDialog;

    private BaseDeviceActivity getDeviceActivity() {
        return (BaseDeviceActivity) _mActivity;
    }

    /**
     * Returns the clip with the greatest start key. The key list must not be empty, since
     * keys.get(size - 1) throws on an empty map.
     */
    private HisiFileNode getLatestNode() {
        List<String> keys = new ArrayList<>(nodeMap.keySet());
        Collections.sort(keys);
        return nodeMap.get(keys.get(keys.size() - 1));
    }

    private boolean isRsExpanded() {
        return rsSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public static TimeLineAlbumFragment newInstance() {
        Bundle args = new Bundle();
        TimeLineAlbumFragment fragment = new TimeLineAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows RS data only if it is already cached for the clip under currentDate; if nothing is
     * cached it does nothing and waits for loadRsData to call again. The expanded panel takes
     * priority over the player overlay. When neither the button nor the panel is active, the
     * overlay is torn down.
     */
    void syncRsPanel() {
        if (rsButton.isSelected() || isRsExpanded()) {
            HisiFileNode node = findNodeAt(currentDate);
            if (node != null) {
                List<RsData> rs = rsCache.get(ApiRequests.getNodeKey(node));
                if (rs != null) {
                    AppLog.logDebug(TAG, "RS URL:" + ApiRequests.getRsUrl(node));
                    if (isRsExpanded()) {
                        rsPanel.setRsData(rs);
                        rsPanel.play();
                    } else {
                        videoPlayer.setRsData(rs);
                        videoPlayer.openRs();
                    }
                }
            }
        } else {
            videoPlayer.destroyRs();
        }
    }

    /**
     * Runs when the date list comes to rest. It always highlights the snapped day, but it reloads
     * the time ruler only after a user touch; a scroll from scrollDateList leaves the ruler as it
     * is.
     */
    void onDateSnapped() {
        View snapView = dateSnapHelper.findSnapView(dateList.getLayoutManager());
        if (snapView != null) {
            int pos = dateList.getChildAdapterPosition(snapView);
            if (pos != RecyclerView.NO_POSITION) {
                dateAdapter.setSelectedIndex(pos);
                if (ignoreDateScroll) {
                    String date = dateAdapter.getDates().get(pos).first;
                    onDateScrolledTo(date, pos);
                }
            }
        }
    }

    void updateDateText() {
        if (currentDate != null && timeText != null) {
            timeText.setText(DateUtil.formatDate(currentDate, "HH:mm"));
        }
    }

    void updateRsPanelVisibility() {
        rsPanel.setVisibility(albumActivity.getDashCam().supportRsPanel() ? View.VISIBLE : View.GONE);
    }

    public void showTimeline() {
        updateRsPanelVisibility();
        // Mode 1 lets the preview take its height from the thumbnail's aspect ratio (see
        // setContainerMode).
        setContainerMode(1);
    }

    /**
     * Stops the progress ticker so it no longer moves the ruler while the user scrolls or another
     * clip loads.
     */
    void cancelLoad() {
        if (progressDisposable != null) {
            progressDisposable.dispose();
            mCompositeDisposable.add(progressDisposable);
        }
    }

    /**
     * Runs 200 ms after the player reports prepared. It swaps the thumbnail for live video, sizes
     * the download sheet to sheetHeightView once the preview has a height, and starts ruler sync
     * one second later. A pending seek to seekOffsetMs is applied last.
     */
    void onVideoStarted() {
        AppLog.logDebug(TAG, "video play start");
        thumbnailView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        videoTypeText.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = downloadSheet.getLayoutParams();

        if (previewContainer.getHeight() > 0) {
            layoutParams.height = sheetHeightView.getHeight();
        }
        mSafeHandler.postDelayed(this::startProgressSync, 1000);

        if (downloadSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            if (pauseAfterSeek) {
                // Pausing is delayed 500 ms so that playback has begun before it is paused while
                // the download sheet is open.
                mSafeHandler.postDelayed(() -> {
                    videoPlayer.pauseVideo();
                    pauseAfterSeek = false;
                }, 500);
            }
        }
        if (seekPending) {
            videoPlayer.seekto((int) seekOffsetMs);
            seekPending = false;
            pauseAfterSeek = true;
        }
    }

    public void startProgressSync() {
        cancelLoad();
        // 短于2分钟的视频不进行同步

        if (downloadMode || (currentNode.getDurationWithTimelapse() >= 120000)) {
            progressDisposable = Flowable.interval(800, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        // Position 0 means playback has not advanced yet, so that tick is skipped.
                        int position = videoPlayer.getCurrentPosition();
                        if (currentNode != null && position != 0 && !progressDisposable.isDisposed()) {
                            // Ruler unit size in milliseconds: 10 s on the cut ruler, 60 s on the
                            // main ruler, 15 min for timelapse clips.
                            int step = downloadMode ? 10000 : 60000;  // 1分钟
                            if (currentNode.isTimeLapse()) {
                                step = 15 * 60 * 1000;
                            }
                            TimelineRecyclerView rv = downloadMode ? cutList : timeList;
                            Date startTime = DateUtil.parseDate(currentNode.getTime(), "yyyyMMdd-HHmmss");
                            int nodePos = (int) (currentDate.getTime() - startTime.getTime());
                            // Whole units that playback has moved past the ruler. Example: player
                            // at 185000 ms, currentDate 60000 ms into the clip, step 60000 gives
                            // 125000 / 60000 = 2, so the ruler scrolls two units and currentDate
                            // moves ahead by 120000 ms.
                            int offset = (position - nodePos) / step;
                            if (currentNode.isTimeLapse()) {
                                // For timelapse clips the player position is multiplied by the
                                // clip's fps (30 if it cannot be parsed) to convert playback time
                                // into recorded time.
                                offset = (position * DashCamUtils.parseIntOr(currentNode.getFps(), 30) - nodePos) / step;
                            }
                            if (offset != 0) {
                                if (System.currentTimeMillis() - lastScrollTime > 1000) {
                                    // Jumps of 18 units or more are not applied, and with the 1000
                                    // ms spacing the ruler moves at most once a second.
                                    if (offset < 18) {
                                        rv.scrollBy((int) rv.unitGap * offset, 0);
                                        currentDate.setTime(currentDate.getTime()+(offset*step));
                                        if (downloadMode) {
                                            // fromUser is true here so updateTimeView only
                                            // refreshes the label and the span, and does not
                                            // restart playback.
                                            updateTimeView(currentDate, true, currentNode.isTimeLapse());
                                        } else {
                                            updateDateText();
                                        }
                                        lastScrollTime = System.currentTimeMillis();
                                    }
                                }
                            }
                        }
                    });
            mCompositeDisposable.add(progressDisposable);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_device_album_timeline, container, true);
        bindViews(rootView);
    }

    /**
     * Fetches RS data for each clip on the io scheduler, using a blocking OkHttp call per clip
     * that is not yet cached. A cache hit, a clip without RS, a failed response or an IOException
     * all emit an empty list. Each emission, empty or not, runs syncRsPanel on the main thread,
     * and that reads the cache again for the current clip.
     */
    void loadRsData(List<HisiFileNode> nodes) {
        if (loadDisposable != null) {
            mCompositeDisposable.add(loadDisposable);
        }
        loadDisposable = Observable.fromIterable(nodes)
                 .flatMap(hisiFileNode -> {
                List<RsData> rs = rsCache.get(ApiRequests.getNodeKey(hisiFileNode));
                if (rs == null) {
                    if (hisiFileNode.hasRs()) {
                        Pair<Request, OkHttpClient> httpPair = DashCamUtils.buildHttpPair(hisiFileNode);
                        Request request = httpPair.first;
                        OkHttpClient httpClient = httpPair.second;
                        try {
                            Response response = httpClient.newCall(request).execute();
                            if (response.isSuccessful() && response.body() != null) {
                                // Only successful responses are parsed and cached, so a failed
                                // clip is requested again on the next load.
                                List<RsData> rsData = RsData.parse(response.body().bytes());
                                rsCache.put(ApiRequests.getNodeKey(hisiFileNode), rsData);
                                return Observable.just(rsData);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return Observable.<List<RsData>>just(new ArrayList<>());
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<RsData>>() {
                @Override
                public void accept(List<RsData> rsData) throws Exception {
                    syncRsPanel();
                }
            });
        mCompositeDisposable.add(loadDisposable);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.albumActivity = (DeviceAlbumActivity) context;
    }

    /**
     * Back first leaves download mode, then lets the player handle it, and only then falls through
     * to the default.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (downloadMode) {
            collapseDownload();
            return true;
        }
        if (videoPlayer != null) {
            if (videoPlayer.onBackPressed()) {
                return true;
            }
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_download_video) {
            // Download is refused while the time ruler is still moving, because currentDate would
            // not yet match where it stops.
            if (currentDate == null || timeList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            videoPlayer.pauseVideo();
            downloadSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // scrollCutTo runs before downloadMode is set, so the playAt it triggers runs with
            // downloadMode still false.
            scrollCutTo(currentDate);
            downloadMode = true;
            rsPanel.setVisibility(View.GONE);
        }
        if (v.getId() == R.id.tv_download_cancel) {
            collapseDownload();
            rsPanel.setVisibility(View.VISIBLE);
        }
        if (v.getId() == R.id.btn_rs) {
            if (currentDate == null) {
                return;
            }

            if (!rsButton.isSelected()) {
                rsButton.setSelected(true);
                loadRsForCurrent();
            } else {
                rsButton.setSelected(false);
                videoPlayer.destroyRs();
            }
        }
        // startDownload is handed to the activity's permission helper together with the
        // write-storage permission.
        if (v.getId() == R.id.tv_download_confirm) {
            ((BaseDeviceActivity) requireActivity()).runWithPermissions(this::startDownload, null,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait re-aligns the time ruler and the date list with currentDate and reopens an
        // active download sheet at the same moment. Landscape hides the sheet but keeps
        // downloadMode, so the return to portrait can restore it.
        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            timeList.scrollToTime(currentDate);
            scrollDateList(currentDate, false);
            if (downloadMode) {
                downloadSheet.setVisibility(View.VISIBLE);
                downloadSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                scrollCutTo(this.currentDate);
            }
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            progressBar.setVisibility(View.GONE);
            if (downloadMode) {
                downloadSheet.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rsPanel != null) {
            rsPanel.stop();
        }
        if (downloader != null) {
            downloader.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause is posted 500 ms later through mSafeHandler; resume is posted 200 ms after
        // onResume.
        mSafeHandler.postDelayed(() -> {
            if (videoPlayer != null) {
                videoPlayer.pauseVideo();
            }
            }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            mSafeHandler.postDelayed(() -> videoPlayer.resumeVideo(), 200);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Window.setNavigationBarColor exists only from API 21 (Lollipop), hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            albumActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(albumActivity, R.color.black));
        }
    }

    /**
     * The player is a fragment placed in the camera_preview container; without a fragment manager
     * it is not attached.
     */
    void attachPlayer() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.camera_preview, videoPlayer);
            fragmentTransaction.commit();
        }
    }

    /**
     * Fetches RS data for the current clip plus the next two clips after currentDate, so the
     * following clips are usually cached before playback reaches them.
     */
    void loadRsForCurrent() {
        if (rsButton.isSelected() || isRsExpanded()) {
            if (currentDate != null) {
                List<HisiFileNode> nodes = new ArrayList<>();
                nodes.add(currentNode);
                nodes.addAll(findNodesAfter(currentDate, 2));
                loadRsData(nodes);
            }
        }
    }

    /**
     * Returns the main ruler to currentDate, which download-mode scrolling did not change.
     */
    void collapseDownload() {
        downloadSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        updateDateText();
        timeList.scrollToTime(currentDate);
        downloadMode = false;
    }

    /**
     * Builds the ordered clip list for the export. Walking keys in order, each key at or before
     * the start overwrites slot 0, so slot 0 ends as the clip covering the start. Keys in [start,
     * end) are then appended. Example with clips at 10:00, 10:01, 10:02, 10:03 and a span of
     * 10:01:30 to 10:02:40: slot 0 becomes 10:01, 10:02 is appended, and 10:03 is excluded.
     */
    void startDownload() {
        downloadDialog = new LoadingDialog(requireContext(), false);
        downloadDialog.setOnCancelListener(dialog -> {
            if (downloader != null) {
                downloader.cancel();
            }
        });
        String start = DateUtil.formatDate(downloadStart, "yyyyMMdd-HHmmss");
        String end = DateUtil.formatDate(downloadEnd, "yyyyMMdd-HHmmss");
        List<String> keys = new ArrayList<>(nodeMap.keySet());
        Collections.sort(keys);
        List<HisiFileNode> nodes = new ArrayList<>();
        for (String key : keys) {
            HisiFileNode node = nodeMap.get(key);
            if (key.compareTo(start) <= 0) {
                if (!nodes.isEmpty()) {
                    nodes.set(0, node);
                } else {
                    nodes.add(0, node);
                }
            }
            // The contains check keeps a key equal to start from being added twice, once in slot 0
            // and once here.
            if (!nodes.contains(node) && key.compareTo(end) < 0 && key.compareTo(start) >= 0) {
                nodes.add(node);
            }
        }
        downloadDialog.show();
        // The sheet is collapsed before the export begins, so the dialog is all that remains
        // visible during the export.
        collapseDownload();
        downloader = new VideoExporter((BaseDeviceActivity) requireActivity(),
                downloadStart,
                downloadEnd,
                nodes, new VideoExporter.ExportCallback() {
                    @Override
                    public void onError(Throwable e) {
                        downloadDialog.dismiss();
                        AppLog.logError(TAG, "video download error:" + e.getMessage());
                        // The snack is posted through mSafeHandler, while the dialog is dismissed
                        // directly on the callback's thread.
                        mSafeHandler.post(() -> showSnack(R.string.dc_download_video_failure));
                    }

                    @Override
                    public void onSuccess() {
                        // The success dialog waits 1500 ms so the 100% status set in onProgress
                        // stays visible. It is shown only if the activity is neither destroyed nor
                        // finishing.
                        mSafeHandler.postDelayed(() -> {
                            downloadDialog.dismiss();
                            if (_mActivity != null && !_mActivity.isDestroyed() && !_mActivity.isFinishing()) {
                                DashCamUtils.showDownloadSuccessDialog(_mActivity, Short.valueOf((short) 0));
                            }
                        }, 1500);

                    }

                    @Override
                    public void onProgress(int progress) {
                        mSafeHandler.post(() -> {
                            downloadDialog.setProgress(progress);
                            downloadDialog.setMessage(getString(R.string.dc_downloading) + progress + "%");
                            if (progress >= 100) {
                                downloadDialog.showStatus(R.drawable.base_ic_success, getString(R.string.download_success));
                            }
                        });
                    }
                });
        downloader.start();
    }

    public void hideRsPanel() {
        rsPanel.setVisibility(View.GONE);
    }

    public void setRecordingDone() {
        rsPanel.setVisibility(View.GONE);
        this.setContainerMode(2);
    }

    void initStepBars() {
        List<StepSeekBar.StepItem> steps = new ArrayList<>();
        // Each StepItem value is proportional to its labelled span (10 s is 2, 1 min is 12).
        // updateCutSelection uses half of the value as the width on each side of selectedDate.
        steps.add(new StepSeekBar.StepItem(getString(R.string.dc_time_second_unit, 10), 2));
        steps.add(new StepSeekBar.StepItem(getString(R.string.dc_time_second_unit, 20), 4));
        steps.add(new StepSeekBar.StepItem(getString(R.string.dc_time_second_unit, 30), 6));
        steps.add(new StepSeekBar.StepItem(getString(R.string.dc_time_mintue_unit, 1), 12));
        steps.add(new StepSeekBar.StepItem(getString(R.string.dc_time_mintue_unit, 2), 24));
        steps.add(new StepSeekBar.StepItem(getString(R.string.dc_time_mintue_unit, 3), 36));
        stepBar.setSteps(steps);
        // Above 12 (the 2 and 3 minute steps) onStepChanged shows the slow-download tip.
        stepBar.setOnStepChangeLister(index -> onStepChanged(steps, index, 12));

        // currentStep must be set before any updateTimeView call, which reads its value.
        currentStep = stepBar.getStep();
        slashView.animateSlash(0, 0);

        List<StepSeekBar.StepItem> ls = new ArrayList<>();
        ls.add(new StepSeekBar.StepItem(getString(R.string.dc_time_mintue_unit, 15), 2));
        ls.add(new StepSeekBar.StepItem(getString(R.string.dc_time_mintue_unit, 30), 4));
        ls.add(new StepSeekBar.StepItem(getString(R.string.dc_time_hour_unit, 1), 8));
        ls.add(new StepSeekBar.StepItem(getString(R.string.dc_time_hour_unit, 2), 16));

        timelapseStepBar.setSteps(ls);
        // Timelapse steps show the slow tip above 7, that is for the 1 and 2 hour steps.
        timelapseStepBar.setOnStepChangeLister(index -> onStepChanged(ls, index, 7));
    }

    @SuppressLint("ClickableViewAccessibility")
    void initDateList() {
        // The adapter gets a copy, so later changes to dateGroups do not reach it.
        ArrayList<Pair<String, List<TimePart>>> dates = new ArrayList<>(dateGroups);
        dateAdapter = new TimelineDateAdapter(dates, dateList);
        dateList.setAdapter(dateAdapter);

        // calculate padding dynamically
        int dateWidth = (int) getResources().getDimension(R.dimen.dc_timeline_item_date);
        int p = (int) getResources().getDimension(R.dimen.dc_5dp);
        // Side padding centres the first and last day items on screen: (screen width - item width
        // - 5dp) / 2.
        int side_padding = (DashCamUtils.getRealScreenWidth(requireContext()) - dateWidth - p) / 2;
        dateSnapHelper = new LinearSnapHelper();
        // attachToRecyclerView throws if an OnFlingListener is already set, so any existing one is
        // cleared first.
        dateList.setOnFlingListener(null);
        dateSnapHelper.attachToRecyclerView(dateList);
        dateList.addItemDecoration(new SpaceItemDecoration(side_padding));
        // Touch only marks the scroll as user-initiated; returning false leaves the event to the
        // list.
        dateList.setOnTouchListener((v, event) -> {
            ignoreDateScroll = true;
            return false;
        });
        dateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onDateSnapped();
                }
            }
        });
        int size = dateAdapter.getItemCount();
        // Starts on the last group, the most recent day.
        dateList.scrollToPosition(size - 1);
        dateAdapter.setSelectedIndex(size - 1);
        dateAdapter.setOnDateClickListener(this::onDateScrolledTo);
    }

    void initTimeList() {
        // The time ruler starts on the last day group; with no groups it is left unset.
        if (dateGroups.isEmpty()) return;
        timeList.setDayData(dateGroups, 60, dateGroups.get(dateGroups.size() - 1).first);
    }

    void bindViews(View view) {
        // The player is created and attached before its listeners are set. When a clip completes,
        // onDateSelected moves on to the next clip.
        videoPlayer = VideoPlayerFactory.create();
        previewContainer = view.findViewById(R.id.video_preview_container);
        videoPlayer.setRenderToSurfaceView();
        attachPlayer();
        videoPlayer.setVideoPalyerActivity((DeviceAlbumActivity) requireActivity());
        videoPlayer.setOnCompletionListener(() -> onDateSelected(currentDate));
        videoPlayer.setOnPreparedListener(() -> mSafeHandler.postDelayed(this::onVideoStarted, 200));

        dateList = view.findViewById(R.id.rv_record_date);
        dateList.setLayoutManager(new CenterLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));

        timeList = view.findViewById(R.id.rv_record_time);
        // The main ruler starts playback when it settles. The cut ruler settles into
        // updateTimeView with fromUser false, and that also calls playAt.
        timeList.setTimeChangeListener((date, index, part) -> playAt(date));
        timeList.setTimeScrollListener(this::onTimeScrolled);

        cutList = view.findViewById(R.id.rv_video_cut);
        cutList.setTimeChangeListener((date, index, part) -> updateTimeView(date, false, part != null && part.isTimelapse()));
        cutList.setTimeScrollListener(this::onTimeScrolled);

        previewWidthHalf = DashCamUtils.getRealScreenWidth(requireContext()) / 2;
        timeText = view.findViewById(R.id.tv_record_time);
        cutTimeText = view.findViewById(R.id.tv_cut_record_time);
        downloadSheet = view.findViewById(R.id.bs_download);
        view.findViewById(R.id.tv_download_confirm).setOnClickListener(this);

        downloadButton = view.findViewById(R.id.btn_download_video);
        downloadSheetBehavior = BottomSheetBehavior.from(downloadSheet);

        downloadButton.setOnClickListener(this);
        sheetHeightView = view.findViewById(R.id.v_bs_height);
        layoutListener = new GlobalLayoutListener();
        previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        view.findViewById(R.id.tv_download_cancel).setOnClickListener(this);

        rsButton = view.findViewById(R.id.btn_rs);
        rsButton.setOnClickListener(this);
        stepBar = view.findViewById(R.id.sb_step_time);
        timelapseStepBar = view.findViewById(R.id.sb_timelapse_step_time);

        rsPanel = view.findViewById(R.id.rs_panel);
        rsPanel.setOnClickListener((v) -> {
            // 防止穿透
        });
        rsSheetBehavior = BottomSheetBehavior.from(rsPanel);
        rsPanel.setVisibility(View.GONE);
        // Only one RS view runs at a time: expanding the panel stops the player overlay, and
        // collapsing it reopens the overlay if the button is on.
        rsSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    loadRsForCurrent();
                    rsPanel.play();
                    if (rsButton.isSelected()) videoPlayer.stopRs();
                }
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    rsPanel.stop();
                    if (rsButton.isSelected()) videoPlayer.openRs();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Over the first 20% of the slide the content fades in and the header fades out;
                // once slideOffset passes 0.4 the alphas stop updating.
                if (slideOffset > 0) {
                    rsPanel.getContentView().setVisibility(View.VISIBLE);
                    if (slideOffset / 0.2f > 2.0f) return;
                    rsPanel.getContentView().setAlpha(slideOffset / 0.2f);
                    rsPanel.getHeader().setAlpha(1 - slideOffset / 0.2f);
                }
            }
        });
        rsPanel.setClosePanelListener(() -> rsSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        rsPanel.setVideoProgressListener(() -> videoPlayer.getCurrentPosition());
        slashView = view.findViewById(R.id.dc_sv_video);
        slowTipText = view.findViewById(R.id.tv_download_video_slow_tip);

        loadingView = view.findViewById(R.id.loading);
        thumbnailView = view.findViewById(R.id.img_video_thumbnail);

        progressBar = view.findViewById(R.id.progress_bar);
        videoTypeText = view.findViewById(R.id.tv_video_type);

    }

    /**
     * Moves to the first clip starting strictly after date. In landscape it plays that clip
     * directly. In portrait it scrolls the active ruler, whose settle listener then plays it. With
     * no later clip it only shows the latest clip's type, step bar and RS state.
     */
    public void onDateSelected(Date date) {
        cancelLoad();
        List<HisiFileNode> firstTail = findNodesAfter(date, 1);
        if (firstTail != null && !firstTail.isEmpty()) {
            date = DateUtil.parseDate(firstTail.get(0).getTime(), "yyyyMMdd-HHmmss");
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                playAt(date);
            } else {
                if (downloadMode) {
                    cutList.scrollToNextNode(date, currentNode);
                } else {
                    timeList.scrollToNextNode(date, currentNode);
                }
            }
        } else {
            applyNodeState(getLatestNode());
        }
    }

    /**
     * Central play path. It syncs the date list, records currentDate, finds the covering clip,
     * derives the seek offset, and posts playback 200 ms later. When no clip covers dt it skips to
     * the next clip through onDateSelected. The RS fetch at the end runs in both cases.
     */
    void playAt(Date dt) {
        scrollDateList(dt, true);
        currentDate = new Date(dt.getTime());
        updateDateText();
        HisiFileNode fileNode = findNodeAt(dt);
        if (fileNode != null) {
            applyNodeState(fileNode);
            rsButton.setEnabled(fileNode.hasRs());
            currentNode = fileNode;
            Date startTime = DateUtil.parseDate(currentNode.getTime(), "yyyyMMdd-HHmmss");
            // Example: a clip starting 10:00:00 with dt at 10:00:45 gives 45000 ms. A timelapse
            // clip divides this by 30 to get the player position.
            seekOffsetMs = currentDate.getTime() - startTime.getTime();
            if (currentNode.isTimeLapse()) {
                seekOffsetMs = seekOffsetMs / 30;
            }
            // An offset that lands exactly on the end of a clip longer than 60 s counts as
            // finished, so the next clip is chosen instead.
            if (seekOffsetMs == currentNode.getDuration() && currentNode.getDuration() > 60000) {
                onDateSelected(currentDate);
                return;
            }

            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            loadThumbnail(currentNode);

            AppLog.logDebug2(TAG, " video play url:" +
                    ApiRequests.getVideoUrl(getDeviceActivity().getPlatformName(), currentNode));
            mSafeHandler.postDelayed(() -> {
                syncRsPanel();
                videoPlayer.play(ApiRequests.getVideoUrl(getDeviceActivity().getPlatformName(), currentNode),
                        ApiRequests.getPictureThumbUrl(currentNode));
                // seekPending is set after play is called, and onVideoStarted reads it once the
                // player is prepared.
                seekPending = true;
            }, 200);
            updateStepBarVisibility(fileNode.getType());
        } else {
            onDateSelected(currentDate);
        }
        loadRsForCurrent();
    }

    void updateStepBarVisibility(String type) {
        // Type "5" is the timelapse type (see showVideoType). The normal bar becomes INVISIBLE and
        // keeps its space, while the timelapse bar becomes GONE.
        if ("5".equals(type)) {
            stepBar.setVisibility(View.INVISIBLE);
            timelapseStepBar.setVisibility(View.VISIBLE);
        } else {
            stepBar.setVisibility(View.VISIBLE);
            timelapseStepBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called while a ruler moves. It stops playback and RS so the thumbnail of the clip under the
     * ruler is shown instead. In download mode it updates only the cut label and step, leaving
     * currentDate alone. Positions with no clip change nothing beyond stopping.
     */
    public void onTimeScrolled(Date timeLinePos) {
        cancelLoad();
        progressBar.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.VISIBLE);
        videoPlayer.destroyRs();
        videoPlayer.stop();
        HisiFileNode node = findNodeAt(timeLinePos);
        if (node != null) {
            if (downloadMode) {
                if (node.isTimeLapse()) {
                    currentStep = timelapseStepBar.getStep();
                    cutTimeText.setText(DateUtil.formatDate(timeLinePos, "HH:mm"));
                } else {
                    currentStep = stepBar.getStep();
                    cutTimeText.setText(DateUtil.formatDate(timeLinePos, "HH:mm:ss"));
                }
            } else {
                currentDate = timeLinePos;
                updateDateText();
            }
            showVideoType(node.getType());
            loadThumbnail(node);
            rsButton.setEnabled(node.hasRs());
            updateStepBarVisibility(node.getType());
        }

    }

    /**
     * Mode 2 lets the preview fill its parent without a ratio. Any other mode copies the
     * thumbnail's ratio so the preview and thumbnail have the same shape.
     */
    public void setContainerMode(int recordingMode) {
        ConstraintLayout.LayoutParams containerLayoutParams = (ConstraintLayout.LayoutParams) previewContainer.getLayoutParams();
        if (recordingMode == 2) {
            containerLayoutParams.dimensionRatio = "";
            containerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            containerLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            containerLayoutParams.dimensionRatio = ((ConstraintLayout.LayoutParams) thumbnailView.getLayoutParams()).dimensionRatio;
        }
        previewContainer.setLayoutParams(containerLayoutParams);
    }

    /**
     * Preloads thumbnails for clips starting within 600000 ms (10 minutes) on either side of
     * start.
     */
    void loadThumbnails(Date start) {
        for (Map.Entry<String, HisiFileNode> entry : nodeMap.entrySet()) {
            Date date = DateUtil.parseDate(entry.getKey(), "yyyyMMdd-HHmmss");
            if (date.getTime() > start.getTime() - 600000 && date.getTime() < start.getTime() + 600000) {
                String url = ApiRequests.getThumbnailUrl(getDeviceActivity().getPlatformName(), entry.getValue());
                Glide.with(this).load(url).preload();
            }
        }
    }

    /**
     * Gives the RS panel the height left under the video. Example: a 1080 px wide root at 16:9
     * makes the video 607 px high, so on a 2200 px root the panel is 2200 - 607 - dpToPx(5).
     */
    private void adjustPanelHeight(float aspectRatio) {
        int videoHeight = (int) (rootView.getWidth() / aspectRatio);
        ViewGroup.LayoutParams layoutParams = rsPanel.getLayoutParams();
        layoutParams.height = rootView.getHeight() - videoHeight - DashCamUtils.dpToPx(5.0F);
        // setPeekHeight with 65 dp is applied only when the panel is taller than
        // RsPanel.MIN_HEIGHT.
        if (layoutParams.height > RsPanel.MIN_HEIGHT) {
            rsSheetBehavior.setPeekHeight(DashCamUtils.dpToPx(65.0F));
        }
        rsPanel.updateMode(layoutParams.height);
        rsPanel.setLayoutParams(layoutParams);
    }

    void applyNodeState(HisiFileNode node) {
        showVideoType(node.getType());
        rsButton.setEnabled(node.hasRs());
        updateStepBarVisibility(node.getType());
    }

    /**
     * Sets downloadStart and downloadEnd around start within the part that contains it, using at
     * most half of units on each side. Example: if getVideoCutUnit() returns 5000, start is 20 s
     * into a 60 s part and units is 12, then first is 4 and second is 8, clamped to 6. The span
     * becomes start - 20000 to start + 30000.
     */
    void updateCutSelection(Date start, int units) {
        int defaultSize = (int) (units * 0.5f);
        TimePart part = null;
        float first = 0;
        float second = 0;
        List<TimePart> parts = cutList.getData();
        // If no part contains start, part is left as the last element and first and second stay 0,
        // so the span collapses to start itself.
        for (int i = 0; i < parts.size(); i++) {
            part = parts.get(i);
            int cutUnit = part.getVideoCutUnit();
            if (start.getTime() < part.getStartTime().getTime() || start.getTime() > part.getEndTime().getTime()) {
                continue;
            }
            first = (start.getTime() - part.getStartTime().getTime()) / (float) cutUnit;
            second = (part.getEndTime().getTime() - start.getTime()) / (float) cutUnit;
            // At a part boundary the empty side is raised to one unit, so the span is not
            // zero-length.
            if (start.getTime() == part.getStartTime().getTime() && second == 0) second = 1f;
            if (start.getTime() == part.getEndTime().getTime() && first == 0) first = 1f;
            break;
        }
        first = first - defaultSize >= 0 ? defaultSize : first;
        second = second - defaultSize >= 0 ? defaultSize : second;
        // part is null only when the cut ruler has no data; then the span is left unchanged.
        if (part == null) return;
        downloadStart = new Date(start.getTime() - (int) (part.getVideoCutUnit() * first));
        downloadEnd = new Date(start.getTime() + (int) (part.getVideoCutUnit() * second));
        // These raises come after the span is set, so they only widen the drawn slash to at least
        // one unit and do not change the export range.
        if (first == 0 && second < 1) second = 1;
        if (second == 0 && first < 1) first = 1;
        slashView.animateSlash((int) first, (int) second);
    }

    /**
     * Only types "1", "4", "2" and "5" set a label. Any other type makes the label visible but
     * keeps its previous text.
     */
    void showVideoType(String type) {
        videoTypeText.setVisibility(View.VISIBLE);
        if ("1".equals(type)) {
            videoTypeText.setText(getString(R.string.dc_timeline_event_video));
            rsPanel.setVideoType(getString(R.string.dc_timeline_event_video),
                    ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_event, null));
        }
        if ("4".equals(type)) {
            videoTypeText.setText(getString(R.string.dc_timeline_normal_video));
            rsPanel.setVideoType(getString(R.string.dc_timeline_normal_video),
                    ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_normal, null));
        }
        if ("2".equals(type)) {
            videoTypeText.setText(getString(R.string.dc_timeline_park_video));
            rsPanel.setVideoType(getString(R.string.dc_timeline_park_video),
                    ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_park, null));
        }
        if ("5".equals(type)) {
            videoTypeText.setText(getString(R.string.dc_timeline_timelapse));
            rsPanel.setVideoType(getString(R.string.dc_timeline_timelapse),
                    ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_time_ls, null));
        }
    }

    /**
     * Loads the day data into the cut ruler and centres it on date. updateTimeView with fromUser
     * false then also starts playback. currentNode must be non-null here.
     */
    void scrollCutTo(Date date) {
        if (date == null) {
            return;
        }
        cutList.setDayDataAndScroll(date, dateGroups, 10);
        selectedDate = date;
        updateTimeView(selectedDate, false, currentNode.isTimeLapse());
    }

    void loadThumbnail(HisiFileNode node) {
        String url = ApiRequests.getThumbnailUrl(getDeviceActivity().getPlatformName(), node);
        Glide.with(this)
            .load(url)
            .placeholder(R.drawable.dc_bg_video_loading)
            .into(thumbnailView);
    }

    /**
     * The ratio is compared exactly with 4F / 3; every other value is treated as 16:9. The RS
     * panel height is then recalculated for the new video height.
     */
    public void onAspectChanged(float aspectRatio) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) thumbnailView.getLayoutParams();

        if (aspectRatio == 4F / 3) {
            layoutParams.dimensionRatio = "4:3";
        } else {
            layoutParams.dimensionRatio = "16:9";
        }
        thumbnailView.setLayoutParams(layoutParams);

        setContainerMode(1);
        adjustPanelHeight(aspectRatio);
    }

    /**
     * nodeMap is replaced by the caller's map rather than copied. dateGroups is passed to TimePart
     * for the day groups, which the date list, time ruler and step bars then read, so the init
     * order here matters.
     */
    public void setNodes(ArrayMap<String, HisiFileNode> nodes) {
        nodeMap = nodes;
        TimePart.transMapToTimePartsPair(
                TimePart.transHisiFileNodeMapToTimeParts(nodes), dateGroups);
        initDateList();
        initTimeList();
        initStepBars();
        loadingView.setVisibility(View.GONE);
        updateRsPanelVisibility();
        rsPanel.setTitle(getString(R.string.dc_open_bottom_rs_panel));
    }

    /**
     * The chosen step sets the width of the span around selectedDate; values above max show the
     * slow-download tip.
     */
    void onStepChanged(List<StepSeekBar.StepItem> steps, int index, int max) {
        currentStep = steps.get(index);
        updateCutSelection(selectedDate, currentStep.getValue());
        if (currentStep.getValue() > max) {
            slowTipText.setVisibility(View.VISIBLE);
        } else {
            slowTipText.setVisibility(View.GONE);
        }

    }

    void onDateScrolledTo(String date, int index) {
        timeList.setDayData(dateGroups, 60, date);
    }

    /**
     * Clears ignoreDateScroll so the snap caused by this scroll does not reload the time ruler. A
     * day with no matching item causes no scroll.
     */
    private void scrollDateList(Date start, boolean smooth) {
        String date = DateUtil.formatDate(start, "yyyyMMdd");
        for (int i = 0; i < dateAdapter.getDates().size(); i++) {
            if (dateAdapter.getDates().get(i).first.equals(date)) {
                ignoreDateScroll = false;
                if (smooth) {
                    dateList.smoothScrollToPosition(i);
                } else {
                    dateList.scrollToPosition(i);
                }
                break;
            }
        }
    }

    /**
     * Returns the clip whose start-to-end range covers time. Once the first key at or after time
     * is reached, it checks the previous clip; if that clip has ended, it falls back to a clip
     * starting at exactly that second, or null. If time is earlier than every clip, the first clip
     * is returned. The map must not be empty, because keys.get(0) throws.
     */
    HisiFileNode findNodeAt(Date time) {
        // 向前寻找
        String ts = DateUtil.formatDate(time, "yyyyMMdd-HHmmss");
        List<String> keys = new ArrayList<>(nodeMap.keySet());
        Collections.sort(keys);
        String last = keys.get(0);
        for (String k : keys) {
            if (k.compareTo(ts) < 0) {
                last = k;
            } else {
                HisiFileNode hisiFileNode = nodeMap.get(last);
                if (hisiFileNode != null) {
                    Date start = DateUtil.parseDate(hisiFileNode.getTime(), "yyyyMMdd-HHmmss");
                    Date end = new Date(start.getTime() + hisiFileNode.getDurationWithTimelapse());
                    if (time.getTime() < end.getTime()) {
                        return hisiFileNode;
                    } else {
                        return nodeMap.get(ts);
                    }
                }
                return nodeMap.get(last);
            }
        }
        // Reached when every clip starts before time: the last clip counts only if it is still
        // running at time.
        HisiFileNode hisiFileNode = nodeMap.get(last);
        if (hisiFileNode != null) {
            Date start = DateUtil.parseDate(hisiFileNode.getTime(), "yyyyMMdd-HHmmss");
            Date end = new Date(start.getTime() + hisiFileNode.getDurationWithTimelapse());
            if (time.getTime() < end.getTime()) {
                return hisiFileNode;
            }
        }
        return null;
    }

    /**
     * Returns up to num clips that start strictly after date, in time order. Because the count is
     * checked only after decrementing, a num of 0 or less returns every later clip.
     */
    List<HisiFileNode> findNodesAfter(Date date, int num) {
        List<HisiFileNode> nodes = new ArrayList<>();
        String ts = DateUtil.formatDate(date, "yyyyMMdd-HHmmss");
        List<String> keys = new ArrayList<>(nodeMap.keySet());
        Collections.sort(keys);
        boolean found = false;
        for (String k : keys) {
            if (k.compareTo(ts) > 0) found = true;
            if (!found) continue;
            num--;
            nodes.add(nodeMap.get(k));
            if (num == 0) break;
        }
        return nodes;
    }

    /**
     * Timelapse spans show minutes only, other spans show seconds. fromUser true refreshes only
     * the label and the span, while false also plays from start.
     */
    void updateTimeView(Date start, boolean fromUser, boolean isTimelapse) {

        if (isTimelapse) {
            cutTimeText.setText(DateUtil.formatDate(start, "HH:mm"));
        } else {
            cutTimeText.setText(DateUtil.formatDate(start, "HH:mm:ss"));
        }
        selectedDate = start;
        updateCutSelection(selectedDate, currentStep.getValue());
        if (!fromUser) {
            playAt(start);
        }

    }

    /**
     * Waits until the preview has a real height, copies sheetHeightView's height into the download
     * sheet's layout params, and then unregisters itself so it runs once.
     */
    class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            ViewGroup.LayoutParams layoutParams = downloadSheet.getLayoutParams();
            if (previewContainer.getHeight() > 0) {
                layoutParams.height = sheetHeightView.getHeight();
                previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
