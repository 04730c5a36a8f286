/*
 * Fragment that shows one board's feed list with pull-to-refresh, load-more and a local JSON
 * cache, driven by FeedBoardPresenter. A refresh calls loadBoardFeeds, which answers with
 * showNewestFeeds (replace the list and save it to the cache) or showCachedFeeds (restore the
 * cache when the list is empty). Load-more calls loadMoreBoardFeeds with the cursor held in
 * lastQuery and pendingKey, answered by appendFeeds or showLoadEnd. Like, share and view events
 * from LiveDataBus patch counts on items already in the list, and a reselect event starts a
 * refresh while the fragment is resumed.
 */
package com.mibetro.midrive.app.feed.board;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.feed.FeedAdapter;
import com.mibetro.midrive.app.feed.FeedStreamFragment;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.mibetro.midrive.base.util.AppLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class FeedBoardFragment extends FeedStreamFragment<FeedBoardView, FeedBoardPresenter> implements FeedBoardView {
    private static final String TAG = FeedBoardFragment.class.getSimpleName();

    /**
     * Created in onCreate; its id is both the board sent with every request and part of the cache
     * key.
     */
    private FeedBoard board;
    private MainRefreshFooter footer;

    private static final String BOARD_KEY = "board";

    public static FeedBoardFragment newInstance() {
        Bundle args = new Bundle();
        FeedBoardFragment fragment = new FeedBoardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void trackPageStart() {
        Analytics.pageStart("1");
    }

    @Override
    public void trackPageEnd() {
        Analytics.pageEnd("1");
    }

    /**
     * Suppresses the refresh toast for the first showNewestFeeds after lazyInit; showNewestFeeds
     * clears it, so later refreshes show the toast.
     */
    private boolean firstLoad;

    @Override
    public void lazyInit() {
        super.lazyInit();
        AppLog.logDebug(TAG, this.board + "  onLazyInitView ");
        refreshFeeds();
        firstLoad = true;
    }

    /**
     * Registers three observers bound to this fragment's lifecycle. Each finds the incoming feed
     * with indexOfFeed, ignores it when the index is negative (the feed is not in this list),
     * copies one count into the stored item only when the incoming value is non-null, and then
     * passes that index to the adapter.
     */
    private void releasePlayer() {
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (null == feed) {
                    return;
                }
                int index = indexOfFeed(feed);
                AppLog.logDebug(TAG, " feed like action " + feed.getId() + " " + index);
                if (index >= 0) {
                    FeedItem item = feedItems.get(index);
                    // The like count is copied together with the liked flag, and only the flag is
                    // checked for null.
                    if (feed.getLiked() != null) {
                        item.feed.setLiked(feed.getLiked());
                        item.feed.setLikeCount(feed.getLikeCount());
                        adapter.c(index);
                    }
                }
            }
        });

        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (null == feed) {
                    return;
                }
                int index = indexOfFeed(feed);
                AppLog.logDebug(TAG, " feed share action " + feed.getId() + "  " + index);
                if (index >= 0) {
                    FeedItem item = feedItems.get(index);
                    if (feed.getShareCount() != null) {
                        item.feed.setShareCount(feed.getShareCount());
                        adapter.c(index);
                    }
                }
            }
        });

        LiveDataBus.getInstance().with("user_feed_action_view", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (null == feed) {
                    return;
                }
                int index = indexOfFeed(feed);
                AppLog.logDebug(TAG, "feed view action " + feed.getId() + "  " + index);
                if (index >= 0) {
                    FeedItem item = feedItems.get(index);
                    if (feed.getViewCount() != null) {
                        item.feed.setViewCount(feed.getViewCount());
                        adapter.c(index);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before lazyInit and setupData, which both read board.
        this.board = new FeedBoard("", 1);
        LiveDataBus.getInstance().with("community_reselected", String.class)
                .observe(this,
                        (Observer<String>) s -> {AppLog.logDebug(TAG, " LiveDataBus  COMMUNITY_RESELECTED " + isVisible());
                            // Only a resumed fragment refreshes on reselect, so a paused one does
                            // not start a request.
                            if (s.equals("community_reselected") && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                                refreshFeeds();
                            }
                        });
        releasePlayer();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.d(TAG, this.board + " onInvisible");
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.d(TAG, this.board + " onVisible");
        // needsRefresh causes one refresh on the next time the fragment becomes visible and is
        // then cleared.
        if (needsRefresh){
            refreshFeeds();
            needsRefresh = false;
        }
    }

    private void refreshFeeds() {
        // A refresh starts only when neither a refresh nor a load-more is running, so two list
        // requests never overlap from here. The list is scrolled to the top first whenever it can
        // still scroll upward.
        if (refreshLayout.getState() != RefreshState.Refreshing && refreshLayout.getState() != RefreshState.Loading) {
            refreshLayout.f();
            refreshLayout.c();
            if (recyclerView.canScrollVertically(-1)) {
                recyclerView.m(0);
            }
            refreshLayout.b(100, 500, 1.0f,false );
        }
    }

    @Override
    protected FeedAdapter createAdapter() {
        return new FeedAdapter(_mActivity, feedItems,screenWidth,screenHeight,this);
    }

    @Override
    public void setupData() {
        RefreshHeader refreshHeader = new MainRefreshHeader(_mActivity);
        refreshLayout.a(refreshHeader);
        footer = new MainRefreshFooter(_mActivity);
        footer.setNoMoreText(getString(R.string.feed_no_more_data));
        refreshLayout.a(footer);
        refreshLayout.q(true);
        refreshLayout.a(new OnRefreshListener() {
            @Override
            public void a(@NonNull RefreshLayout refreshLayout) {
                // The first page is requested with a null timestamp, sort type 2 and a page size
                // of 20.
                presenter.loadBoardFeeds(null, 2, board, 20);
            }
        });
        refreshLayout.a(new OnLoadMoreListener() {
            @Override
            public void b(@NonNull RefreshLayout refreshLayout) {
                // The cursor comes from the last item of the previous page: lastQuery is that
                // feed's id and pendingKey is its streamId.
                presenter.loadMoreBoardFeeds(2, board, lastQuery, pendingKey, 20);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isUserStream() {
        return false;
    }

    @Override
    public void showNewestFeeds(final List<Feed> feeds) {
        // Assumes a non-empty list, which loadBoardFeeds ensures. The toast is passed true when
        // the newest id matches the current top item and false otherwise. For example, if the list
        // starts with id A and the reply also starts with A, showRefreshToast(true) is called, but
        // not on the first load.
        if (feedItems.size() > 0 && feeds.get(0).getId().equals(feedItems.get(0).feed.getId())) {
            refreshLayout.e(true);
            if (!firstLoad) {
                this.showRefreshToast(true);
            }
        } else {
            if (!firstLoad) {
                this.showRefreshToast(false);
            }
        }
        firstLoad = false;
        feedItems.clear();
        for (Feed feed : feeds) {
            feedItems.add(new FeedItem(feed));
        }
        // The list is replaced before the cursor is reset, so load-more continues after this page
        // rather than after an older one.
        lastQuery = feeds.get(feeds.size() - 1).getId();
        pendingKey = feeds.get(feeds.size() - 1).getStreamId();
        // A page shorter than 20 marks the end. For example, 12 feeds means no more data, while
        // exactly 20 leaves load-more enabled.
        refreshLayout.a(100, true, Boolean.valueOf(feeds.size() < 20));
        footer.setMore(feeds.size() >= 20);
        footer.a(refreshLayout,true);
        adapter.g();

        AppLog.logDebug(TAG, " save newest feeds  start");
        // The key "2-" plus the board id matches the key showCachedFeeds reads. The server list is
        // stored as JSON exactly as received.
        DBFeeds dup = new DBFeeds("2-" + board.id);
        dup.setContent(new Gson().toJson(feeds));
        saveFeedsToCache(dup);
        AppLog.logDebug(TAG, " save newest feeds end " + (TextUtils.isEmpty(dup.getContent()) ? "0" : dup.getContent().length()));
    }

    @Override
    public void appendFeeds(List<Feed> feeds) {
        // An empty page marks the end and leaves the list and the cursor unchanged.
        if (feeds.size() == 0) {
            footer.setMore(false);
            refreshLayout.a(100, true, true);
            return;
        }
        for (Feed feed : feeds) {
            feedItems.add(new FeedItem(feed));
        }
        int size = feeds.size();
        lastQuery = feeds.get(feeds.size() - 1).getId();
        pendingKey = feeds.get(feeds.size() - 1).getStreamId();
        footer.setMore(feeds.size() >= 20);
        refreshLayout.a(100, true, feeds.size() < 20);
        // The adapter receives the start index and the size of the new block. For example, with 20
        // existing items and 8 appended, it gets start 20 and count 8.
        adapter.c(feedItems.size() - size, size);
    }

    @Override
    public void showLoadEnd() {
        // Reached when the load-more result is null or the request failed; the footer stops
        // offering more data.
        footer.setMore(false);
        refreshLayout.i(false);
    }

    @Override
    protected FeedBoardPresenter createPresenter() {
        return new FeedBoardPresenter();
    }

    // Falls back to the locally cached feeds while the list is still empty.
    @Override
    public void showCachedFeeds(FeedBoard feedBoard, boolean showToast) {
        refreshLayout.e(false);
        if (feedItems.size() > 0) {
            return;
        }
        AppLog.logDebug(TAG, " get newest local feeds  start ");
        // Reads the cache under this fragment's own board, not the feedBoard argument. Nothing is
        // shown when there is no entry.
        DBFeeds cache = getCachedFeeds("2-" + board.id);
        if (cache != null) {
            // Gson needs a TypeToken to rebuild the generic List<Feed> from the stored JSON.
            Type typeToken = new TypeToken<List<Feed>>() {
            }.getType();
            List<Feed> feeds = new Gson().fromJson(cache.getContent(), typeToken);
            feedItems.clear();
            for (Feed feed : feeds) {
                feedItems.add(new FeedItem(feed));
            }
            // The cursor is restored from the last cached feed so that load-more can continue
            // after the cached page.
            lastQuery = feedItems.get(feedItems.size() - 1).feed.getId();
            pendingKey = feedItems.get(feedItems.size() - 1).feed.getStreamId();
            adapter.g();
        }
        AppLog.logDebug(TAG, " get newest local feeds end " + (cache != null && !TextUtils.isEmpty(cache.getContent()) ? cache.getContent().length() : 0));

    }

    @Override
    protected FeedBoardView getViewSelf() {
        return this;
    }
}
