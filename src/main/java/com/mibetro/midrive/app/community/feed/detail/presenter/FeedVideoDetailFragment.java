/*
 * Plays a feed's first video on a detail screen. initViews sets the player config, builds the
 * controller with its error, complete, title, quality/speed, gesture and prepare components, and
 * ends by performing a click on the prepare view's view. The prepare view's click handler checks
 * the network and calls onLikeClicked, which picks a quality, sets the URL and start offset,
 * starts the player and loads extra data through loadRsData. lazyInit fills the cover and the
 * duration label. onInvisible and onVisible pause and resume playback through the shared
 * wasPlaying flag.
 */
package com.mibetro.midrive.app.community.feed.detail.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppSettings;
import com.mibetro.midrive.app.auth.FeedUtil;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.app.service.RsDataRepository;
import com.mibetro.midrive.app.view.QVodControlView;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.RxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.functions.Consumer;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import tv.danmaku.ijk.media.videoplayer.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.ijk.IjkPlayer;
import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;
import xyz.doikki.videoplayer.util.PlayerUtils;
import tv.danmaku.ijk.media.viewer.RsData;

public class FeedVideoDetailFragment extends FeedDetailBaseFragment {
    private static final String TAG = FeedVideoDetailFragment.class.getSimpleName();
    private ImageView coverView;
    private StandardVideoController controller;
    private QVodControlView qualityControl;
    private PrepareView prepareView;
    private VideoView<IjkPlayer> videoView;
    /**
     * Set in onInvisible to whether playback was running; onVisible reads it to decide whether to
     * resume.
     */
    private boolean wasPlaying;
    /**
     * Start offset from the arguments, read in onCreate and cast to int when handed to
     * skipPositionWhenPlay.
     */
    private long playPosition;

    /**
     * Starts playback of the first media item; every media access here assumes the list has at
     * least one entry. It returns without playing when no quality can be built.
     */
    private void onLikeClicked() {
        List<VideoQuality> videoQualityItems = FeedUtil.buildVideoQualities(getContext(), feed.getMediaList().get(0));
        if (videoQualityItems.size() == 0) return;
        int defaultQualityLevel = AppSettings.getInstance().getVideoQuality();
        // The saved quality index is clamped to the last available entry, e.g. saved level 3 with
        // two qualities gives min(3, 1) = 1.
        defaultQualityLevel = Math.min(defaultQualityLevel, videoQualityItems.size() - 1);
        qualityControl.updateQualities(videoQualityItems, defaultQualityLevel);
        String url = videoQualityItems.get(defaultQualityLevel).videoUrl;

        // Old RsData is cleared before the new URL is set, so only the data loaded below belongs
        // to this playback.
        videoView.setRsData(null);
        videoView.setUrl(url);
        videoView.skipPositionWhenPlay((int) playPosition);
        // Hardware decoding is turned on only when the first media item's codec is exactly "hevc".
        videoView.setEnableMediaCodec("hevc".equals(feed.getMediaList().get(0).getCodec()));
        videoView.start();
        loadRsData(videoView, feed);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_feed_detail_video_v2, container);
        initViews();
    }

    /**
     * Uses prepareView and coverView, which initViews assigns, so it needs createView to have run
     * first.
     */
    @Override
    public void lazyInit() {
        bindFeedData();
        ImageLoader2.displayUrl2(coverView, feed.getMediaList().get(0).getVideoCoverUrl(), ImageLoader2.placeholderResId);
        Long startTime = feed.getMediaList().get(0).getStartTime();
        Long finishTime = feed.getMediaList().get(0).getEndTime();
        TextView tvtimeMark = prepareView.getTimeMark();

        // The duration label shows only when both times are positive and finish is after start,
        // e.g. 1000 and 5000 give stringForTime(4000); a missing or zero time hides it.
        if (startTime != null && finishTime != null && startTime > 0 && finishTime > 0 && finishTime - startTime > 0) {
            tvtimeMark.setVisibility(View.VISIBLE);
            tvtimeMark.setText(PlayerUtils.stringForTime((int) (finishTime - startTime)));
        } else {
            tvtimeMark.setVisibility(View.GONE);
        }
        tvtimeMark.setTextColor(ContextCompat.getColor(_mActivity, R.color.color_fefefe));
    }

    @Override
    public boolean onBackPressedSupport() {
        // When videoView exists, the player's own back handling gives the answer and no result
        // intent is set; the RESULT_OK path runs only when videoView is null.
        if (videoView != null) {
            return videoView.onBackPressed();
        }
        Intent i = new Intent();
        _mActivity.setResult(Activity.RESULT_OK, i);
        return super.onBackPressedSupport();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before the views are built, so onLikeClicked already has the offset;
        // newInstance is what puts this key into the arguments.
        playPosition = getArguments().getLong("feed_video_play_pos");
        AppLog.logDebug(TAG, " onCreate " + playPosition);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Frees the player when the fragment is destroyed; the avatar click also releases it
            // before navigating away.
            videoView.release();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (videoView != null) {
            // Remembers whether the video was running, so onVisible resumes only playback that
            // this method paused.
            wasPlaying = videoView.isPlaying();
            if (wasPlaying) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (videoView != null) {
            // 4: paused
            if (wasPlaying && videoView.getCurrentPlayState() == 4) {
                videoView.start();
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The player config is built from the saved mobile-network preference and set before the
        // video view is looked up and used.
        boolean playOnMobileNetwork = AppSettings.getInstance().isPlayOnMobileNetwork();
        VideoViewConfig vvc = VideoViewConfig.newBuilder()
                .setPlayerFactory(new IjkPlayerFactory())
                .setPlayOnMobileNetwork(playOnMobileNetwork)
                .build();

        VideoViewManager.setConfig(vvc);
        videoView = contentView.findViewById(R.id.video_view);
        Feed.FeedMedia feedMedia = feed.getMediaList().get(0);
        videoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // On idle the player is detached from a FrameLayout parent. After any state change
                // a running video gets qualityControl's speed, and qualityControl is assigned
                // further down in this method before the final click.
                switch (playState) {
                    case 0: // idle
                        removeFromParent(videoView);
                        break;
                }
                if (videoView.isPlaying()) {
                    videoView.setSpeed(qualityControl.getSpeed());
                }
            }
        });
        prepareView = new PrepareView(_mActivity);//准备播放界面
        // Continuing on mobile data saves that choice both in AppSettings and in the player
        // manager, and turns off the cellular tip.
        prepareView.setContinuePlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings.getInstance().setPlayOnMobileNetwork(true);
                VideoViewManager.instance().setPlayOnMobileNetwork(true);
                VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
            }
        });
        prepareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a network, the cellular tip shows only when mobile playback is allowed, the
                // type is mobile and the toast flag is still set, which it then clears; playback
                // then starts through onLikeClicked. Without a network only a snack appears.
                if (NetworkUtils.isNetworkAvailable()) {
                    boolean needToast = false;
                    if (VideoViewManager.instance().playOnMobileNetwork()) {
                        int networkType = PlayerUtils.getNetworkType(_mActivity);
                        // 4: mobile network
                        needToast = networkType == 4;
                        if (VideoViewManager.instance().isPlayOnMobileNetNeedToast() && needToast) {
                            showSnack(getString(R.string.video_play_mobile_cellular_tip));
                            VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
                        }
                    }
                    onLikeClicked();
                } else {
                    showSnack(getString(R.string.common_hint_network_unavailable));
                }
            }
        });
        controller = new StandardVideoController(_mActivity);//播放控制器界面
        ErrorView errorView = new ErrorView(_mActivity);
        controller.addControlComponent(errorView);
        CompleteView completeView = new CompleteView(_mActivity);
        controller.addControlComponent(completeView);
        TitleView titleView = new TitleView(_mActivity);
        controller.addControlComponent(titleView);
        qualityControl = new QVodControlView(_mActivity);
        // Switching quality replays with the chosen URL and codec setting, fetches RsData again
        // and saves the index, which onLikeClicked reads as the default next time.
        qualityControl.setVideoQualityListener(new QVodControlView.OnQualityChangedListener() {
            @Override
            public void onQualityChanged(int index, VideoQuality item) {
                if (videoView == null) return;
                AppLog.logDebug(TAG, "  " + index + "  " + item.toString());
                videoView.setUrl(item.videoUrl);
                videoView.setEnableMediaCodec("hevc".equals(feed.getMediaList().get(0).getCodec()));
                videoView.replay(false);
                loadRsData(videoView, feed);
                AppSettings.getInstance().setVideoQuality(index);
            }
        });
        // Speed changes from the control go straight to the player; the state listener above
        // reapplies the control's speed whenever playback is running.
        qualityControl.setVideoSpeedChangedListener(newSpeed -> {
            if (videoView != null) {
                videoView.setSpeed(newSpeed);
            }
        });
        // The starting speed comes from the feed's playback rate.
        qualityControl.setSpeed(feed.getPlaybackRate());
        controller.addControlComponent(qualityControl);
        controller.addControlComponent(new GestureView(_mActivity));

        controller.addControlComponent(prepareView);
        // The view's aspect ratio follows the source size only when both dimensions are positive,
        // e.g. 1920 by 1080 gives "1920:1080"; Locale.US keeps the digits ASCII.
        if (feedMedia != null && feedMedia.getMainHeight() != null && feedMedia.getMainHeight() > 0
                && feedMedia.getMainWidth() != null && feedMedia.getMainWidth() > 0) {
            ((ConstraintLayout.LayoutParams) videoView.getLayoutParams()).dimensionRatio = String.format(Locale.US, "%d:%d", feedMedia.getMainWidth(), feedMedia.getMainHeight());
        }

        videoView.setVideoController(controller);
        // The cover image sits inside the prepare view, and lazyInit loads the feed's cover URL
        // into it.
        coverView = prepareView.findViewById(R.id.thumb);


        // Opens the author's page with their user id and then releases the player.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("user_id", feed.getUserId());
                NavigationUtils.navigateInContextWithChannel("/app_second/feed/personal", _mActivity, bundle, true);
                videoView.release();
            }
        });
        // Placed last so the click happens after the controller, cover view and every listener
        // above are set up.
        if (prepareView.getView() != null) {
            prepareView.getView().performClick();
        }
    }

    /**
     * Stores the feed, the delete flag and the start position; onCreate reads the position back
     * under the same key.
     */
    public static FeedVideoDetailFragment newInstance(Feed feed, boolean canDelete, long playPosition) {
        Bundle args = new Bundle();
        FeedVideoDetailFragment fragment = new FeedVideoDetailFragment();
        args.putParcelable("feed", feed);
        args.putBoolean("can_delete", canDelete);
        args.putLong("feed_video_play_pos", playPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only a FrameLayout parent is handled; any other parent, or no parent, leaves the view where
     * it is.
     */
    private void removeFromParent(VideoView<IjkPlayer> videoView) {
        if (videoView == null) {
            return;
        }
        ViewParent parent = videoView.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(videoView);
        }
    }


    /**
     * Loads RsData for the first media item's rs URL, keyed by the feed id and that URL, and
     * attaches it on the main thread. A null feed or an empty URL skips loading, a null or empty
     * list changes nothing, and errors are ignored. The subscription is registered through
     * addDisposable.
     */
    public void loadRsData(VideoView<IjkPlayer> videoView, Feed feed) {
        if (feed == null || TextUtils.isEmpty(feed.getMediaList().get(0).getRsUrl())) {
            return;
        }

        String rsUrl = feed.getMediaList().get(0).getRsUrl();

        addDisposable(RsDataRepository.getInstance().load(_mActivity, new Pair<String, String>(feed.getId(), rsUrl))
                .compose(RxUtils.ioToMainThread())
                .subscribe(new Consumer<List<RsData>>() {
                    @Override
                    public void accept(List<RsData> list) throws Exception {
                        if (list != null && list.size() > 0) {
                            if (videoView != null) {
                                // The list is copied into a new ArrayList before it goes to the
                                // player, then openRs is called.
                                videoView.setRsData(new ArrayList<>(list));
                                videoView.openRs();
                            }
                        }
                    }
                }, RxUtils.ignoreErrorConsumer));

    }

}
