/*
 * Shows a scrolling list of feed posts and runs one shared inline video player that moves into
 * whichever video row the user taps. It also handles each post's share, copy-link, download,
 * report, delete, like and comment actions. Subclasses supply the adapter, the data loading and
 * whether deletion is allowed. createView calls initViews, which attaches the adapter, then calls
 * setupData, then initPlayer. Tapped rows are remembered by adapter position in feedPosition or
 * playingPosition, and later callbacks subtract the adapter's header count to index feedItems.
 * Presenter results arrive through FeedView callbacks, several of which update the Feed object and
 * broadcast it on LiveDataBus channels.
 */
package com.mibetro.midrive.app.feed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppSettings;
import com.mibetro.midrive.app.auth.FeedUtil;
import com.mibetro.midrive.app.community.feed.detail.FeedDetailActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.service.RsDataRepository;
import com.mibetro.midrive.app.view.FeedDownloadProgressDialog;
import com.mibetro.midrive.app.view.QVodControlView;
import com.mibetro.midrive.app.view.ReportDialog;
import com.mibetro.midrive.app.view.ShareActionDialog;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.mvp.BaseFragment;
import com.mibetro.midrive.base.ui.mvp.EventBusBinder;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.RxUtils;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import com.google.gson.Gson;

import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.ijk.IjkPlayer;
import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;
import xyz.doikki.videoplayer.util.PlayerUtils;
import tv.danmaku.ijk.media.viewer.RsData;

/**
 * Base fragment for feed lists, bound to a presenter of the same view type. Because it implements
 * FeedAdapter.OnFeedClickListener, taps on adapter rows are routed to the on*Click methods below.
 */
public abstract class FeedStreamFragment<V extends FeedView, P extends FeedPresenter<V>>
        extends BaseFragment<V, P> implements FeedView, FeedAdapter.OnFeedClickListener {

    /**
     * Request code shared by both detail-screen launches (content tap and comment tap);
     * onActivityResult only logs when that screen returns RESULT_OK with data.
     */
    private static final int REQUEST_CODE_PLAY = 1;

    private static final String TAG = FeedStreamFragment.class.getSimpleName();
    protected static final int PAGE_SIZE = 20;
    /**
     * 视频控制器
     */
    public StandardVideoController videoController;
    protected ISnsManager snsManager;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    protected FeedAdapter adapter;
    protected int scrollState;
    /**
     * Adapter position, headers included, of the last row whose avatar, content, comment, like or
     * forward action was tapped; updateFeedCounts converts it back to a feedItems index.
     */
    protected int feedPosition;
    protected LoginManager userSession;
    protected View rootView;
    protected DataRepository feedCacheService;
    protected Gson tracker;
    protected FeedDownloadProgressDialog progressDialog;
    protected DownloadManager downloader;

    /**
     * Set to true when a login or logout event arrives on the bus; this class never resets it.
     */
    protected boolean needsRefresh;
    protected String lastQuery;
    protected String pendingKey;

    /**
     * Backing data for the adapter, without header rows, so adapter position minus header count
     * gives the index here.
     */
    protected List<FeedItem> feedItems = new ArrayList<>();
    protected int screenWidth, screenHeight;

    /**
     * Whether onInvisible paused a playing video, so onVisible resumes only playback that this
     * fragment paused itself.
     */
    private boolean resumeOnVisible;

    /**
     * Reused buffers for the visibility checks in onScrolled, so nothing is allocated on each
     * scroll frame.
     */
    private Rect playerLocalRect = new Rect(), playerGlobalRect = new Rect();
    private Rect listLocalRect = new Rect(), listGlobalRect = new Rect();

    /**
     * The single player instance for the whole list; startPlay reparents it into the tapped row's
     * video container.
     */
    public VideoView<IjkPlayer> videoView;
    public QVodControlView controlView;
    /**
     * Adapter position of the row currently hosting the player, or -1 when none; startPlay sets
     * it, and releasePlayer and the idle-state listener reset it.
     */
    public int playingPosition = -1;
    /**
     * Position that was playing when the player last went idle, saved by the state listener before
     * playingPosition is cleared.
     */
    public int lastPlayingPosition;

    /**
     * 播放器触发
     */
    public void onPlayStarted() {}

    /**
     * 分享触发
     */
    public void onShareStarted() {}

    /**
     * Checked together with isOwnFeed before the share dialog shows its delete entry, and passed
     * to the detail screen as "can_delete".
     */
    public abstract boolean canDelete();


    /**
     * Called from initViews after the adapter is attached but before initPlayer, so videoView and
     * controlView are not yet rebuilt while it runs.
     */
    public abstract void setupData();

    /**
     * Called on every initViews pass, so each view creation gets a fresh adapter instance.
     */
    protected abstract FeedAdapter createAdapter();

    /**
     * Each flag makes the scroll-visibility log fire once per crossing; it is cleared again when
     * the player is back in view on that side.
     */
    boolean hasLoggedScrollUp;
    boolean hasLoggedScrollDown;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and kept across view recreation, but initViews still
        // runs each time, rebuilding the adapter, listeners and player.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_feed_stream, container);
        }
        initViews(rootView);
    }

    /**
     * Checks only the first media entry. Type 1 is ready when it has a video cover URL, and type 2
     * when it has a compressed URL. An empty list, a null first entry or a null type gives false.
     * The list itself must not be null, which shareToPlatform checks before calling this.
     */
    public boolean isMediaReady(List<Feed.FeedMedia> mediaList) {
        if (mediaList.size() >= 1) {
            if (mediaList.get(0) != null && mediaList.get(0).getFileType() != null) {
                int type = mediaList.get(0).getFileType();
                if (type == 1 && !TextUtils.isEmpty(mediaList.get(0).getVideoCoverUrl())) {
                    return true;
                } else {
                    return type == 2 && !TextUtils.isEmpty(mediaList.get(0).getCompressedUrl());
                }
            }
        }
        return false;
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs; no state is restored from the detail screen's result.
        if (requestCode == REQUEST_CODE_PLAY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                AppLog.logDebug(TAG, "onActivityResult  REQUEST_CODE_PLAY_POS");
            }
        }
    }


    @Override
    public boolean onBackPressedSupport() {
        // Whenever a player exists, the back press goes to it, and its return value decides the
        // result; the fragment's own back handling runs only before any player is created.
        if (videoView != null) {
            return videoView.onBackPressed();
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size is read once here and kept in screenWidth and screenHeight.
        DisplayMetrics dm = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        userSession = LoginManager.getInstance();
        snsManager = MiDrive.getInstanceFrom(_mActivity).getSnsManager();
        feedCacheService = DataRepository.getInstance(_mActivity);
        tracker = new Gson();
        // Each bus channel is observed with this fragment as lifecycle owner, and the payload must
        // equal the channel name before the refresh flag is set.
        LiveDataBus.getInstance().with("user_login_in", String.class)
                .observe(this, s -> {
                    if (s.equals("user_login_in")) {
                        needsRefresh = true;
                    }
                });
        LiveDataBus.getInstance().with("user_login_out", String.class)
                .observe(this, s -> {
                    if (s.equals("user_login_out")) {
                        needsRefresh = true;
                    }
                });
    }


    /**
     * Created lazily, only after storage permission is granted in downloadFeed, and reused for
     * later downloads; SignatureGenerator supplies the saved file names.
     */
    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(_mActivity)
                    .setNameGenerator(new SignatureGenerator())
                    .build();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloader != null) {
            downloader.shutdown();
        }
        if (videoView != null) {
            releasePlayer();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (videoView != null) {
            // Remember the playing state before pausing, because after pause() isPlaying() would
            // report false.
            resumeOnVisible = videoView.isPlaying();
            if (resumeOnVisible) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // 4: paused
        if (videoView != null && resumeOnVisible && videoView.getCurrentPlayState() == 4) {
            // Resumes only when onInvisible paused the video and the player is still in the paused
            // state, so a video the user paused stays paused.
            videoView.start();
        }
    }

    protected void initPlayer() {
        // The mobile-network setting is read each time initPlayer runs and installed in the global
        // VideoViewManager config before the player is created.
        boolean playOnMobileNetwork = AppSettings.getInstance().isPlayOnMobileNetwork();
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(new IjkPlayerFactory())
                .setPlayOnMobileNetwork(playOnMobileNetwork)
                .build());
        videoView = new VideoView<>(_mActivity);
        videoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // 0: idle
                if (playState == 0) {
                    // Once idle, the player is pulled out of its row, and the position is moved to
                    // lastPlayingPosition so that startPlay treats the row as not playing.
                    detachPlayer(videoView);
                    lastPlayingPosition = playingPosition;
                    playingPosition = -1;
                }
                if (videoView.isPlaying()) {
                    // Reapplies the control view's speed on each state change while playing, so a
                    // chosen speed survives replay and quality switches.
                    videoView.setSpeed(controlView.getSpeed());
                }
            }
        });

        videoController = new StandardVideoController(getActivity());
        ErrorView errorView = new ErrorView(getActivity());
        videoController.addControlComponent(errorView);
        CompleteView completeView = new CompleteView(getActivity());
        videoController.addControlComponent(completeView);
        TitleView titleView = new TitleView(getActivity());
        videoController.addControlComponent(titleView);
        controlView = new QVodControlView(getActivity());
        controlView.setVideoQualityListener(new QVodControlView.OnQualityChangedListener() {
            @Override
            public void onQualityChanged(int pos, VideoQuality videoQuality) {
                if (videoView != null) {
                    AppLog.logDebug(TAG, "  " + pos + "  " + videoQuality.toString());
                    // Uses playingPosition minus the header count to find the playing item, so it
                    // depends on a video being attached when the quality changes.
                    FeedStreamFragment.FeedItem item = feedItems.get(playingPosition - adapter.getHeaderCount());
                    videoView.setUrl(videoQuality.videoUrl);
                    // Hardware decoding is turned on only when the first media's codec string is
                    // "hevc".
                    videoView.setEnableMediaCodec("hevc".equals(item.feed.getMediaList().get(0).getCodec()));
                    // Restarts playback from the new quality URL; subtitle-style RS data is then
                    // reloaded for the same feed.
                    videoView.replay(false);
                    loadRsData(videoView, item.feed);
                    // Stores the chosen quality index so that startPlay picks it for the next
                    // video, clamped to that video's list.
                    AppSettings.getInstance().setVideoQuality(pos);
                }
            }
        });

        controlView.setVideoSpeedChangedListener(ratio -> {
            if (videoView != null) {
                videoView.setSpeed(ratio);
            }
        });
        videoController.addControlComponent(controlView);
        GestureView gestureView = new GestureView(getActivity());
        videoController.addControlComponent(gestureView);
        videoView.setVideoController(videoController);
    }

    /**
     * Reuses the dialog while it is showing, otherwise makes a new one that cannot be dismissed by
     * an outside tap; the download starts 300 ms after the dialog is shown.
     */
    private void showDownloadDialog(String url) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new FeedDownloadProgressDialog(_mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadVideo(url);
            }
        }, 300);

    }

    private void downloadVideo(String url) {
        downloader.download(url, "", new DownloadListener() {
            @Override
            public void onNoSpace() {
            }

            @Override
            public void onVerifying() {
            }

            @Override
            public void onExists() {
            }

            @Override
            public void onProgress(long total, long now) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Skips progress updates when either size is unknown or zero, which also
                    // avoids dividing by a zero total.
                    if (total <= 0 || now <= 0) {
                        return;
                    }
                    // Example: total 2,000,000 and now 500,000 give 25; if now overshoots total,
                    // the value is clamped to 100.
                    int percent = (int) Math.min(100, now * 100f / total);
                    progressDialog.showProgress(percent,
                            _mActivity.getString(R.string.media_download_single, percent));
                }
            }

            @Override
            public void onSuccess(File file) {
                // Hands the saved file path to the platform plugin agent; its result is ignored,
                // errors are swallowed, and the subscription is tracked through addDisposable.
                addDisposable(MiDrive.loadPlatformPlugins()
                        .createApplicationAgent(file.getAbsolutePath())
                        .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer));
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(true, _mActivity.getString(R.string.download_success));
                    // Waits 200 ms so the success text is visible before the dialog closes.
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onCancel() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                    // Same 200 ms delay as the success path, so the failure text is shown before
                    // dismissal.
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200);
                }
            }
        }, true);
    }

    public DBFeeds getCachedFeeds(String id) {
        return feedCacheService.loadFeed(id);
    }

    private void copyFeedLink(Feed feed) {
        // Builds the shareable page link from the configured H5 feed page plus the feed id, for
        // example "<h5FeedPage>?feedId=42" for id "42".
        String link = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
        ClipboardManager cm = (ClipboardManager) _mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and no confirmation is shown.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, link));
            showSnack(getString(R.string.feed_copy_link_clip));
        }
    }

    @Override
    public void onForwardClick(View view, Feed data, int pos) {
        feedPosition = pos;

        ShareActionDialog dialog = new ShareActionDialog(_mActivity);
        dialog.setDialogTitle(getString(R.string.share));
        // The delete entry appears only when the subclass allows deletion and the logged-in user
        // authored this feed.
        dialog.setShowDelete(canDelete() && isOwnFeed(data));

        dialog.setShareListener((itemView, position) -> {
            // The hook fires as soon as a share target is picked, before permission is granted or
            // any sharing happens.
            onShareStarted();
            ((CustomActivity) _mActivity).requestPermissions(() -> {
                shareToPlatform(data, position);
            }, null, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});

        });

        dialog.setLinkListener(v -> copyFeedLink(data));
        // Wraps the raw feed in a fresh FeedItem only so that downloadFeedMedia can compute its
        // layout type.
        dialog.setDownloadListener(v -> downloadFeed(new FeedItem(data)));
        dialog.setReportListener(v -> showReportDialog(data));
        dialog.setDeleteListener(v -> showDeleteDialog(data));
        dialog.show();
    }

    private boolean isOwnFeed(Feed feed) {
        UserToken userToken = LoginManager.getInstance().getUserToken();
        // Ids are Long objects, so they are compared through longValue; a logged-out user or a
        // missing id on either side gives false.
        return feed.getUserId() != null && userToken != null && userToken.getUserID() != null && feed.getUserId() != null
                && userToken.getUserID().longValue() == feed.getUserId().longValue();
    }

    private void showDeleteDialog(Feed feed) {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setTitleText(getString(R.string.delete));
        dialog.setMessageText(getString(R.string.feed_delete_confirm_msg));
        dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming passes the feed to presenter.saveFeed; the presenter answers through
                // onFeedSaved, which posts on the delete channel.
                presenter.saveFeed(feed);
            }
        });
        dialog.show();
    }

    /**
     * Linear scan by feed id over feedItems, skipping items with a null feed. Returns the list
     * index without the header offset, or -1 when no item matches. The given feed's id must be
     * non-null, since equals is called on it.
     */
    public int indexOfFeed(Feed feed) {
        boolean existed = false;
        int i = 0;
        for (FeedStreamFragment.FeedItem item : feedItems) {
            if ((item.feed != null) && feed.getId().equals(item.feed.getId())) {
                existed = true;
                break;
            }
            i++;
        }
        if (!existed) {
            return -1;
        }
        return i;
    }

    private void downloadFeed(FeedItem feedItem) {
        ((BaseActivity) _mActivity).requestPermissions(
                () -> {
                    initDownloader();
                    downloadFeedMedia(feedItem);
                },
                null, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    private void showReportDialog(Feed feed) {
        // Network is checked before login, so offline users get the hint rather than the login
        // page.
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(R.string.common_hint_network_unavailable);
            return;
        }
        if (userSession.isLoggedIn()) {
            ReportDialog dialog = new ReportDialog(_mActivity);
            dialog.setTitle(getString(R.string.feed_report_reason));
            List<String> reasons = new ArrayList<>();
            reasons.add(getString(R.string.feed_report_reason_politics));
            reasons.add(getString(R.string.feed_report_reason_sexy));
            reasons.add(getString(R.string.feed_report_reason_junk_adv));
            reasons.add(getString(R.string.feed_report_reason_pirate));
            reasons.add(getString(R.string.feed_report_reason_other));
            dialog.setItems(reasons);
            dialog.setSelectListener(new ReportDialog.ReportSelectListener() {
                @Override
                public void onReportSelected(int pos) {
                    // The localized label at the chosen index is sent as the reason text.
                    reportFeed(reasons.get(pos), feed);
                }
            });
            dialog.show();
        } else {
            NavigationUtils.navigateInContext("/app/login", _mActivity, null);
        }
    }

    @Override
    public void onAvatarClick(View view, Feed data, int pos) {
        feedPosition = pos;
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", data.getUserId());
        NavigationUtils.navigateInContextWithChannel("/app_second/feed/personal", _mActivity, bundle, true);
        // The player is released because the list is left for the profile page.
        if (videoView != null) {
            videoView.release();
        }
    }


    @Override
    public void onContentClick(View view, Feed data, int pos) {
        AppLog.logDebug(TAG, "onBrowserDetail  " + pos);
        feedPosition = pos;
        Intent intent = new Intent(_mActivity, FeedDetailActivity.class);
        intent.putExtra("feed", data);
        intent.putExtra("can_delete", canDelete());
        // The detail screen is told to start from position 0, and the inline player is released
        // rather than handed over.
        intent.putExtra("feed_video_play_pos", 0L);
        startActivityForResult(intent, REQUEST_CODE_PLAY);
        if (videoView != null) {
            videoView.release();
        }
    }


    @Override
    public void onImageClick(View view, Feed data, int pos) {
        Bundle bundle = new Bundle();
        // Here pos is the tapped image's index within this feed, not the adapter row, so
        // feedPosition is left unchanged.
        bundle.putParcelableArrayList("photo_details", data.getMediaList());
        bundle.putInt("index", pos);
        NavigationUtils.navigateInContext("/app_second/feed/photo", _mActivity, bundle);
    }


    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.child_recyclerView);
        layoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(layoutManager);
        // The item animator is removed, so notifyItemChanged from updateFeedCounts redraws a row
        // without the default change animation.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        adapter = createAdapter();
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                FrameLayout playerContainer = view.findViewById(R.id.video_container);
                if (playerContainer != null) {
                    View v = playerContainer.getChildAt(0);
                    // When a row scrolls off screen while holding the shared player, playback is
                    // released; a player in full screen is left alone.
                    if (v != null && v == videoView && !videoView.isFullScreen()) {
                        releasePlayer();
                    }
                }
            }

            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The latest scroll state is kept in the protected field for subclasses to read.
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!feedItems.isEmpty() && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int firstPos = layoutManager.findFirstVisibleItemPosition();
                        int lastPos = layoutManager.findLastVisibleItemPosition();
                        int i = firstPos;
                        while (i <= lastPos) {
                            recyclerView.getLayoutManager().findViewByPosition(i);

                            i++;
                        }
                    }
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                    if (videoView != null) {
                        videoView.getLocalVisibleRect(playerLocalRect);
                        videoView.getGlobalVisibleRect(playerGlobalRect);
                        recyclerView.getLocalVisibleRect(listLocalRect);
                        recyclerView.getGlobalVisibleRect(listGlobalRect);
                        // The player's local visible rect is compared with the list's: bottom
                        // above the list's top means it scrolled off upward, and top below the
                        // list's bottom means off downward.
                        if (playerLocalRect.bottom < listLocalRect.top) {
                            if (!hasLoggedScrollUp) {
                                hasLoggedScrollUp = true;
                                AppLog.logDebug(TAG, "  向上滑动 后 不可见 ");
                            }
                        } else {
                            hasLoggedScrollUp = false;
                        }

                        if (playerLocalRect.top > listLocalRect.bottom) {
                            if (!hasLoggedScrollDown) {
                                hasLoggedScrollDown = true;
                                AppLog.logDebug(TAG, "  向下滑动 后 不可见 ");
                            }
                        } else {
                            hasLoggedScrollDown = false;
                        }


                    }

                }

            }
        });
        recyclerView.setAdapter(adapter);
        // Data setup runs after the adapter is attached, and the player is built last.
        setupData();

        initPlayer();
    }

    /**
     * Releases playback and restores portrait orientation if it was changed, for example after
     * full screen. It clears playingPosition so the next tap on the same row starts again;
     * removing the player from its row is left to the idle branch of the state listener.
     */
    private void releasePlayer() {
        videoView.release();
        if (_mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            _mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        playingPosition = -1;
    }


    @Override
    public void onCommentClick(View view, Feed data, int pos) {
        // The network check comes first, so offline taps neither open the detail screen nor send
        // analytics.
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(R.string.common_hint_network_unavailable);
            return;
        }
        feedPosition = pos;
        Intent intent = new Intent(_mActivity, FeedDetailActivity.class);
        intent.putExtra("feed", data);
        intent.putExtra("can_delete", canDelete());
        intent.putExtra("feed_video_play_pos", 0L);
        intent.putExtra(FeedDetailActivity.EXTRA_COMMENTS, true);
        startActivityForResult(intent, REQUEST_CODE_PLAY);

        // The analytics value depends on the host activity and on whether the post is a single
        // video; other hosts send nothing.
        boolean isVideo = (new FeedItem(data)).getLayoutType() == 5;
        if (_mActivity instanceof MainActivity) {
            Analytics.trackCommentClick(isVideo ? "2" : "0");
        } else if (_mActivity instanceof PersonalHomePageActivity) {
            Analytics.trackCommentClick(isVideo ? "3" : "1");
        }
        // Always calls releasePlayer, so videoView must have been created by initPlayer before a
        // comment tap.
        releasePlayer();
    }


    /**
     * Wraps one Feed for the adapter; the Feed reference is shared, so changes made through the
     * item show up in the list.
     */
    public static class FeedItem {
        public Feed feed;

        public FeedItem(Feed feed) {
            this.feed = feed;
        }


        /**
         * Only the first media entry's type is checked. Examples: one type-1 entry gives 5; one
         * type-2 entry gives 1; two or three type-2 entries give 2; four to six give 3; seven or
         * more give 4. An empty or null list, a null type or any other first type gives 1.
         */
        public int getLayoutType() {
            int layoutType = 1;
            List<Feed.FeedMedia> mediaList = feed.getMediaList();
            if (mediaList == null || mediaList.size() <= 0) {
                return layoutType;
            }
            if (mediaList.size() == 1 && mediaList.get(0).getFileType() != null && mediaList.get(0).getFileType() == 1) {
                layoutType = 5;
            } else if (mediaList.size() == 1 && mediaList.get(0).getFileType() != null && mediaList.get(0).getFileType() == 2) {
                layoutType = 1;
            } else if (mediaList.size() <= 3 && mediaList.get(0).getFileType() != null && mediaList.get(0).getFileType() == 2) {
                layoutType = 2;
            } else if (mediaList.size() <= 6 && mediaList.get(0).getFileType() != null && mediaList.get(0).getFileType() == 2) {
                layoutType = 3;
            } else if (mediaList.size() > 6 && mediaList.get(0).getFileType() != null && mediaList.get(0).getFileType() == 2) {
                layoutType = 4;
            }
            return layoutType;
        }

    }


    /**
     * Shows a custom toast near the top of the screen, 200 px down, with the "newest" or
     * "refreshed" text depending on isNew.
     */
    public void showRefreshToast(boolean isNew) {
        LayoutInflater inflater = LayoutInflater.from(_mActivity);
        View layout = inflater.inflate(R.layout.toast_top_lightsea,
                null);
        TextView text = layout.findViewById(R.id.text);
        text.setText(getString(isNew ? R.string.feed_refresh_newest_toast : R.string.feed_refreshed_toast));
        Toast toast = new Toast(_mActivity);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }


    private void downloadFeedMedia(FeedItem feedItem) {
        // Nothing is downloaded when there is no media or the first entry has no main URL; a null
        // media list would throw here.
        if (feedItem.feed.getMediaList().size() == 0 || TextUtils.isEmpty(feedItem.feed.getMediaList().get(0).getMainUrl())) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(R.string.common_hint_network_unavailable));
            return;
        }
        // Layout type 1 also covers posts whose first type is unknown; they are fetched as a
        // single file without the mobile-network prompt.
        if (feedItem.getLayoutType() == 1) {
            //只下载文件
            downloadWithNetworkCheck(feedItem.feed.getMediaList().get(0).getMainUrl(), false);

        } else if (feedItem.getLayoutType() == 5) {
            // 有视频的情况下只能下载一个 不用考虑多个
            downloadWithNetworkCheck(feedItem.feed.getMediaList().get(0).getMainUrl(), true);

        } else {
            // Multi-photo layouts 2 to 4 go through the sequential photo chain instead.
            downloadPhotos(feedItem.feed.getMediaList());
        }
    }

    @Override
    public void onReportSucceeded() {
        showSnack(getString(R.string.feed_report_success));
    }

    /**
     * Merges counters from a fresh copy of the feed into the row at feedPosition. It is skipped
     * when the position minus headers falls outside feedItems, or when the ids differ, so a stale
     * position cannot overwrite another post. Only non-null fields are copied; the adapter is then
     * notified at the header-inclusive position.
     */
    protected void updateFeedCounts(Feed feed) {
        if (feed != null && adapter != null && feedPosition - adapter.getHeaderCount() >= 0
                && feedPosition - adapter.getHeaderCount() <= feedItems.size() - 1) {
            FeedStreamFragment.FeedItem feedItem = feedItems.get(feedPosition - adapter.getHeaderCount());
            if (feedItem != null && feedItem.feed != null && feed.getId().equals(feedItem.feed.getId())) {
                if (feed.getLiked() != null) {
                    feedItem.feed.setLiked(feed.getLiked());
                }
                if (feed.getLikeCount() != null) {
                    feedItem.feed.setLikeCount(feed.getLikeCount());
                }
                if (feed.getReplyCount() != null) {
                    feedItem.feed.setReplyCount(feed.getReplyCount());
                }
                if (feed.getShareCount() != null) {
                    feedItem.feed.setShareCount(feed.getShareCount());
                }
                if (feed.getViewCount() != null) {
                    feedItem.feed.setViewCount(feed.getViewCount());
                }
                adapter.notifyItemChanged(feedPosition);
            }
        }
    }

    /**
     * Loads extra RS data for the first media entry, keyed by the pair of feed id and RS URL, and
     * delivers it on the main thread. A feed with an empty media list throws here. Empty results
     * and errors are ignored; otherwise a copied list is given to the player and opened.
     */
    public void loadRsData(VideoView<IjkPlayer> videoView, Feed feed) {
        if (feed == null || TextUtils.isEmpty(feed.getMediaList().get(0).getRsUrl())) {
            return;
        }
        String rsUrl = feed.getMediaList().get(0).getRsUrl();
        addDisposable(RsDataRepository.getInstance().load(_mActivity, new Pair<String, String>(feed.getId(), rsUrl))
                .compose(RxUtils.ioToMainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<RsData>>() {
                    @Override
                    public void accept(List<RsData> rsData) throws Exception {
                        if (rsData == null || rsData.size() <= 0) {
                            return;
                        }
                        if (videoView != null) {
                            videoView.setRsData(new ArrayList<>(rsData));
                            videoView.openRs();
                        }
                    }
                }, RxUtils.ignoreErrorConsumer));
    }

    public void saveFeedsToCache(DBFeeds dbFeeds) {
        feedCacheService.saveFeed(dbFeeds);
    }

    @Override
    public void onLikeClick(TextView tv, Feed data, int pos) {
        feedPosition = pos;
        if (userSession.isLoggedIn()) {
            // A null liked flag counts as not liked, so the request always asks for the opposite
            // of the current state.
            boolean wasLiked = data.getLiked() != null && data.getLiked();
            // Media id and file type come from the first media entry, or are null when there is no
            // media.
            String mediaFileId = (data.getMediaList() == null || (data.getMediaList() != null && data.getMediaList().size() <= 0)) ? null : data.getMediaList().get(0).getId();
            Integer fileType = (data.getMediaList() == null || (data.getMediaList() != null && data.getMediaList().size() <= 0)) ? null : data.getMediaList().get(0).getFileType();
            presenter.submitFeedAction(data, !wasLiked, mediaFileId, data.getUserId(), pos, fileType);
        } else {
            NavigationUtils.navigateInContext("/app/login", _mActivity, null);
        }

        // Analytics is sent even when the user is sent to login instead of liking.
        boolean isVideo = (new FeedItem(data)).getLayoutType() == 5;
        Analytics.trackLikeClick(isVideo ? "3" : "1");


    }

    private void shareToPlatform(Feed data, int pos) {
        // share targets: 1/2 WeChat, 4/5 QQ, 3 Weibo
        if (((pos == 1) ||
                (pos == 2)) && !snsManager.isWXInstalled(_mActivity)) {
            showSnack(getString(R.string.wx_share_not_install));
            return;
        } else if (((pos == 5) ||
                (pos == 4)) && !snsManager.isQQInstalled(_mActivity)) {
            showSnack(getString(R.string.qq_share_not_install));
            return;
        } else if ((pos == 3) && !snsManager.isWBInstalled(_mActivity)) {
            showSnack(getString(R.string.wb_share_not_install));
            return;
        }
        // The installed-app checks run before the media check, so a missing app is reported even
        // for feeds that cannot be shared.
        if (data == null || data.getMediaList() == null || !isMediaReady(data.getMediaList())) {
            return;
        }
        // Same link format as copyFeedLink.
        String url = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + data.getId();
        // Without post text the title falls back to a default naming the app, chosen by whether
        // the first media is type 1 or not.
        String title = TextUtils.isEmpty(data.getText()) ? getString(data.getMediaList().get(0).getFileType() == 1 ? R.string.publish_video_share_default_title : R.string.publish_photo_share_default_title, getString(R.string.app_name)) : data.getText();
        String desc = getString(data.getMediaList().get(0).getFileType() == 1 ? R.string.publish_video_share_default_des : R.string.publish_photo_share_default_des, getString(R.string.app_name));
        // Type 1 shares the video cover; any other type shares the compressed image.
        String coverUrl = data.getMediaList().get(0).getFileType() == 1 ? data.getMediaList().get(0).getVideoCoverUrl() : data.getMediaList().get(0).getCompressedUrl();
        ImageLoader2.loadBitmap(_mActivity, coverUrl, 0, 0, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                // When the cover bitmap cannot be loaded, sharing stops silently.
                if (bitmap != null) {
                    doShare(data, url, title, desc, bitmap, pos);
                }
            }
        });
    }

    private void doShare(Feed data, String url, String title, String desc, Bitmap thumb, int pos) {
        Feed.FeedUserInfo user = data.getFeedUserInfo();
        // A missing nickname falls back to the user id as text; getFeedUserInfo must not be null
        // here.
        String userName = TextUtils.isEmpty(user.getNickName()) ? user.getUserId().toString() : user.getNickName();
        String text = TextUtils.isEmpty(data.getText()) ? "" : data.getText();
        FeedUtil.shareFeed(snsManager, _mActivity, url, desc, userName, text, thumb, pos);
        presenter.addShareCount(data.getId());
        // Bumps the local share count right after asking the presenter to do the same on the
        // server. Examples: 4 becomes 5, null becomes 1, and a negative count such as -3 becomes 1
        // through the max.
        data.setShareCount(data.getShareCount() != null ? Math.max(data.getShareCount() + 1L, 1L) : 1L);
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class)
                .postValue(data);
    }

    @Override
    public void onFeedActionDone(Feed feed, boolean checkLike, int pos) {
        // Like count after a successful toggle. Examples: 10 liked gives 11, 10 unliked gives 9,
        // null unliked gives 0, and 0 unliked stays 0 through the max.
        long likeCount = 0;
        if (checkLike) {
            likeCount = feed.getLikeCount() == null ? 1 : feed.getLikeCount() + 1;
        } else {
            likeCount = feed.getLikeCount() == null ? 0 : Math.max(feed.getLikeCount() - 1, 0);
        }
        feed.setLiked(checkLike);
        feed.setLikeCount(likeCount);
        // The updated feed is posted on the like channel rather than written into this list
        // directly.
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class)
                .postValue(feed);
    }


    @Override
    public void showError(String msg) {
        showSnack(msg);
    }


    private void downloadWithNetworkCheck(String url, boolean checkNetWorkStatus) {
        // The confirmation dialog appears only when the caller asks for the check and the
        // connection is mobile; otherwise the download dialog opens at once.
        if (checkNetWorkStatus) {
            if (NetworkUtils.isMobileConnected()) {
                MessageDialog dialog = new MessageDialog(_mActivity);
                dialog.setMessageText(_mActivity.getString(R.string.download_4g_alert));
                dialog.setLeftButton(_mActivity.getString(R.string.cancel), new View.OnClickListener() {
                    // The cancel button does nothing here; no download is started.
                    @Override
                    public void onClick(View v) {
                    }
                });
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDownloadDialog(url);
                    }
                });
                dialog.show();
            } else {
                showDownloadDialog(url);
            }
        } else {
            showDownloadDialog(url);
        }


    }

    /**
     * Same dialog handling as showDownloadDialog; after 300 ms the photo chain starts at index 0.
     */
    private void downloadPhotos(ArrayList<Feed.FeedMedia> result) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new FeedDownloadProgressDialog(_mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadPhotoAt(result, 0, true);
            }
        }, 300);
    }

    /**
     * Downloads photos one at a time. Each success callback calls this again with pos + 1, and an
     * error calls it again with success false, which shows the failure and ends the chain. Entries
     * with an empty compressed URL are skipped but still counted.
     */
    private void downloadPhotoAt(final ArrayList<Feed.FeedMedia> photos, final int pos, boolean success) {
        if (!success) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200);
            }
            AppLog.logDebug(TAG, "download multiple photo files fail ");
            return;
        }
        // Past the last index the chain is done; pos then equals photos.size(), so three photos
        // show "3/3" even if some were skipped.
        if (pos > photos.size() - 1) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(true, _mActivity.getString(R.string.media_download_multiple, pos, photos.size()));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200);
            }
            AppLog.logDebug(TAG, "download multiple photo files success ");
            return;
        }
        if (TextUtils.isEmpty(photos.get(pos).getCompressedUrl())) {
            downloadPhotoAt(photos, pos + 1, true);
        } else {
            // The skip test uses the compressed URL, but the main URL is what gets downloaded.
            downloader.download(photos.get(pos).getMainUrl(), "", new DownloadListener() {
                @Override
                public void onNoSpace() {

                }

                @Override
                public void onVerifying() {

                }

                @Override
                public void onExists() {

                }

                @Override
                public void onProgress(long total, long now) {

                }

                @Override
                public void onSuccess(File file) {
                    addDisposable(MiDrive.loadPlatformPlugins()
                            .createApplicationAgent(file.getAbsolutePath())
                            .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer));
                    AppLog.logDebug(TAG, "download multiple photo files complete " + photos.get(pos).getMainUrl() + "  " + 100F * (pos + 1) / photos.size());

                    if (progressDialog != null && progressDialog.isShowing()) {
                        // Progress after each file, for example the first of four photos gives 25%
                        // and "1/4".
                        progressDialog.showProgress((int) (100F * (pos + 1) / photos.size()),
                                _mActivity.getString(R.string.media_download_multiple, pos + 1, photos.size()));
                    }
                    downloadPhotoAt(photos, pos + 1, true);
                }

                @Override
                public void onCancel() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onError() {
                    AppLog.logDebug(TAG, "download multiple photo files err " + photos.get(pos).getMainUrl());
                    // Re-enters at the same index with success false, so the chain stops and the
                    // failure is shown.
                    downloadPhotoAt(photos, pos, false);
                }
            }, true);
        }

    }

    private void reportFeed(String reason, Feed feed) {
        presenter.reportFeed(feed, reason);
    }


    @Override
    public void onFeedSaved(Feed feed) {
        // A saved result is posted on the delete channel; the list is not changed here.
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class)
                .postValue(feed);
    }

    @Override
    public void onVideoClick(View view, Feed data, int pos) {
        AppLog.logDebug(TAG, "onPlayClick currentPlayer pos:  " + pos);
        startPlay(pos, data);
        // The hook fires after startPlay returns, even when startPlay stopped early.
        onPlayStarted();
    }

    protected void startPlay(int position, Feed data) {
        // Tapping the row that is already playing does nothing; tapping another row releases the
        // current video first.
        if (playingPosition == position) {
            return;
        } else if (playingPosition != -1) {
            releasePlayer();
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(R.string.common_hint_network_unavailable));
            return;
        }
        // Quality options are built from the first media entry only; with none, playback does not
        // start.
        List<VideoQuality> videoQualities = FeedUtil.buildVideoQualities(getContext(), (data.getMediaList()).get(0));
        if (videoQualities.size() == 0) {
            return;
        }

        if (VideoViewManager.instance().playOnMobileNetwork()) {
            int state = PlayerUtils.getNetworkType(_mActivity);
            // The code treats network type 4 as cellular.
            boolean isCellular = state == 4 ? true : false;
            // The mobile-network toast is shown once, after which the flag is turned off in the
            // shared manager.
            if (VideoViewManager.instance().isPlayOnMobileNetNeedToast() && isCellular) {
                showSnack(getString(R.string.video_play_mobile_cellular_tip));
                VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
            }

        }

        // Clamps the saved quality to the list size; for example, saved index 3 with two qualities
        // selects index 1.
        int selectedPos = Math.min(AppSettings.getInstance().getVideoQuality(), videoQualities.size() - 1);
        controlView.updateQualities(videoQualities, selectedPos);
        String playUrl = videoQualities.get(selectedPos).videoUrl;
        // Clears the previous video's RS data before the new URL and data are set.
        videoView.setRsData(null);
        videoView.setUrl(playUrl);
        videoView.setEnableMediaCodec("hevc".equals(data.getMediaList().get(0).getCodec()));
        controlView.setSpeed(data.getPlaybackRate());
        loadRsData(videoView, data);
        View v = layoutManager.findViewByPosition(position);
        // If the row is not laid out, playback stops here with the new URL already set but nothing
        // started.
        if (v == null) {
            return;
        }
        // The row's tag must hold a VideoFeedViewHolder; any other tag would fail this cast.
        FeedAdapter.VideoFeedViewHolder prepareHolder = (FeedAdapter.VideoFeedViewHolder) v.getTag();
        videoController.addControlComponent(prepareHolder.prepareView, true);
        // The player must leave its previous row first, because a view can have only one parent
        // and adding it elsewhere would throw.
        detachPlayer(videoView);
        VideoViewManager.instance().add(videoView, "feed");
        // Added at index 0, so the player sits beneath the container's other children.
        prepareHolder.videoContainer.addView(videoView, 0);
        videoView.start();
        AppLog.logDebug(TAG, "startPlay ");
        // Set only after start, so early returns above leave playingPosition at -1 from the
        // release.
        playingPosition = position;
    }

    /**
     * Removes the player only when its parent is a FrameLayout; a null player or any other parent
     * is left as is.
     */
    private void detachPlayer(VideoView player) {
        if (player == null) {
            return;
        }
        ViewParent viewParent = player.getParent();
        if (viewParent instanceof FrameLayout) {
            ((FrameLayout) viewParent).removeView(player);
        }
    }

    @Override
    public void onEventReceived(Object event) {
        // Events are handed to EventBusBinder, which dispatches them to this fragment's handlers.
        EventBusBinder.dispatch(this, event);
    }
}
