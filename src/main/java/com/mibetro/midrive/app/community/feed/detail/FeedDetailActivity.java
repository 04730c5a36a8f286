/*
 * Shows one feed post using a comment fragment, a video detail fragment or a photo detail
 * fragment. onCreate takes the feed, its id, the video start position and the delete flag from
 * saved state or from the intent extras. A feed object is shown at once; with only an id, the feed
 * is loaded first. Showing a feed also reports a view, and on success bumps the local count and
 * posts the feed on the LiveDataBus. Load errors close the activity after a short delay via
 * FinishAfterErrorTask or FinishAfterFailureTask, and onSaveInstanceState stores the same four
 * values onCreate restores.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.community.feed.detail.presenter.FeedPhotoDetailFragment;
import com.mibetro.midrive.app.community.feed.detail.presenter.FeedVideoDetailFragment;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

import java.util.ArrayList;

/**
 * Opened through this router path; callers pass the EXTRA_ keys below as extras.
 */
@Route(path = "/app_second/feed/detail", group = "app_second")
public class FeedDetailActivity extends BaseActivity {

    public static final String EXTRA_FEED = "feed";
    public static final String EXTRA_FEED_ID = "feed_id";
    public static final String EXTRA_VIDEO_PLAY_POS = "feed_video_play_pos";
    public static final String EXTRA_VIDEO_PLAYING = "feed_video_playing";
    public static final String EXTRA_CAN_DELETE = "can_delete";
    /** Opened by a post's comment button: the post with its comments and the input to comment. */
    public static final String EXTRA_COMMENTS = "comments";

    /**
     * Read only when no feed object is available. An empty or null id makes fetchFeed return at
     * once, leaving the container empty.
     */
    public String feedId;
    //判断是否显示删除按钮
    public boolean canDelete;
    public Feed feed;
    /**
     * Start position handed to the video fragment; it is kept across recreation through saved
     * state.
     */
    public long videoPlayPos;

    public Feed getFeed() {
        return feed;
    }

    /**
     * Shows a progress indicator while loading. On success the loaded feed replaces the field and
     * is shown. On a server error, code 503001 shows the deleted-post toast and any other code
     * shows a snackbar; either way the activity closes 300 ms later. A failed request closes it
     * after 100 ms with no message.
     */
    private void fetchFeed(String feedId) {
        if (TextUtils.isEmpty(feedId)) {
            return;
        }
        showCircleProgress();
        addDisposable(ApiRequests.getFeed(feedId)
                .subscribe(sResp -> {
                    hideCircleProgress();
                    if (sResp.isSuccess()) {
                        feed = sResp.resultBodyObject;
                        showFeed(feed);
                    } else {
                        if (sResp.errorCode == 503001) {
                            showDeleteToast();
                        } else {
                            showSnackRes(sResp.getDisplayErrorStringRes());
                        }
                        handler.postDelayed(new FinishAfterErrorTask(this), 300);
                    }
                }, e -> {
                    hideCircleProgress();
                    handler.postDelayed(new FinishAfterFailureTask(this), 100);
                }));
    }

    private void showDeleteToast() {
        // Builds a custom toast view, shown centred on screen for the short duration.
        View view = LayoutInflater.from(this).inflate(R.layout.feed_delete_toast, null);
        TextView text = view.findViewById(R.id.text);
        text.setText(getString(R.string.feed_detail_delete));
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    private void showFeed(Feed feed) {
        if (feed == null) {
            return;
        }

        // Comment mode wins whenever EXTRA_COMMENTS is true. Otherwise, a feed with exactly one
        // media item of file type 1 gets the video fragment. Everything else gets the photo
        // fragment, including a feed with a null media list.
        ArrayList<Feed.FeedMedia> feedMedias = feed.getMediaList();
        if (getIntent().getBooleanExtra(EXTRA_COMMENTS, false)) {
            // The container is searched first so that a recreated activity, whose fragments are
            // restored, does not add a second copy.
            if (findFragment(FeedCommentFragment.class) == null) {
                addFragment(R.id.fl_container, FeedCommentFragment.newInstance(feed, canDelete));
            }
        } else if (feedMedias != null && feedMedias.size() == 1 && feedMedias.get(0).getFileType() != null && feedMedias.get(0).getFileType() == 1) {
            // 视频内容
            StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
            FeedVideoDetailFragment fragment = findFragment(FeedVideoDetailFragment.class);
            if (fragment == null) {
                fragment = FeedVideoDetailFragment.newInstance(feed, canDelete, videoPlayPos);
                addFragment(R.id.fl_container, fragment);
            } else {
                // An existing fragment is only shown again. commitAllowingStateLoss lets the
                // commit go through even after state has been saved.
                getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            }
        } else {
            // 图片内容
            StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
            FeedPhotoDetailFragment fragment = findFragment(FeedPhotoDetailFragment.class);
            if (fragment == null) {
                fragment = FeedPhotoDetailFragment.newInstance(feed, canDelete);
                addFragment(R.id.fl_container, fragment);
            } else {
                getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            }
        }
        // On a successful view-count call the view count is bumped locally (null becomes 1) and the feed
        // is posted on "user_feed_action_view". Errors are dropped.
        addDisposable(ApiRequests.getFeedViewCount(feed.getId())
                .subscribe(result -> {
                    if (result != null && result.isSuccess()) {
                        if (feed.getViewCount() == null) {
                            feed.setViewCount(1L);
                        } else {
                            feed.setViewCount(feed.getViewCount() + 1);
                        }
                        LiveDataBus.getInstance().with("user_feed_action_view", Feed.class)
                                .postValue(feed);
                    }
                }, RxUtils.ignoreErrorConsumer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation bar color API exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.black));
        }
        // Saved state takes priority over the intent, so a recreated activity keeps a feed it
        // already loaded instead of starting from the original extras.
        if (savedInstanceState != null) {
            feedId = savedInstanceState.getString(EXTRA_FEED_ID);
            feed = savedInstanceState.getParcelable(EXTRA_FEED);
            videoPlayPos = savedInstanceState.getLong(EXTRA_VIDEO_PLAY_POS);
            canDelete = savedInstanceState.getBoolean(EXTRA_CAN_DELETE);
        } else {
            feedId = getIntent().getStringExtra(EXTRA_FEED_ID);
            feed = getIntent().getParcelableExtra(EXTRA_FEED);
            videoPlayPos = getIntent().getLongExtra(EXTRA_VIDEO_PLAY_POS, 0);
            canDelete = getIntent().getBooleanExtra(EXTRA_CAN_DELETE, false);
        }
        setContentLayout(R.layout.activity_feed_detail);
        // A passed or restored feed is shown without a network load; only the id-only case
        // fetches.
        if (feed != null) {
            showFeed(feed);
        } else {
            fetchFeed(feedId);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the four values onCreate reads back, under the same keys as the intent extras.
        outState.putParcelable(EXTRA_FEED, feed);
        outState.putString(EXTRA_FEED_ID, feedId);
        outState.putLong(EXTRA_VIDEO_PLAY_POS, videoPlayPos);
        outState.putBoolean(EXTRA_CAN_DELETE, canDelete);
    }
}
