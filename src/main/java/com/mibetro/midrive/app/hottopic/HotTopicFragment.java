/*
 * Shows the hot topic feed: a pull-to-refresh list whose first row is the banner header from
 * HotBannerAdapter. lazyInit shows cached banners, then starts a feed refresh and a banner request
 * through HotTopicPresenter, which calls back into showFeeds, appendFeeds, showBanners,
 * showEmptyState or finishLoadMore. Feeds are paged 20 at a time with lastQuery and pendingKey as
 * the cursor, and each successful refresh is cached under the key "3-1" for use when a later
 * refresh fails or comes back empty. LiveDataBus events update like, share and view counts in
 * place and let a tab reselect start a refresh.
 */
package com.mibetro.midrive.app.hottopic;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.feed.FeedAdapter;
import com.mibetro.midrive.app.feed.FeedStreamFragment;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.mibetro.midrive.base.util.AppLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotTopicFragment extends FeedStreamFragment<HotTopicView, HotTopicPresenter> implements HotTopicView {
    private static final String TAG18 = HotTopicFragment.class.getSimpleName();

    private MainRefreshHeader refreshHeader;
    private MainRefreshFooter refreshFooter;

    private boolean lazyLoaded;

    /**
     * Carousel list shared by reference with the adapter; sortBanners removes the side slot
     * entries from it in place.
     */
    private List<DBBanner> banners = new ArrayList<>();
    /**
     * Side slot banners chosen by sortBanners; null when no banner has that location.
     */
    private DBBanner topBanner;
    private DBBanner bottomBanner;

    // Banners at location 1 and 2 go to the small side slots instead of the carousel.
    private void sortBanners() {
        // Both slots are cleared first so a list without location 1 or 2 hides the old side
        // images. When several banners share a location the last one wins, but all of them are
        // removed from the carousel.
        topBanner = null;
        bottomBanner = null;
        Iterator<DBBanner> iterator = banners.iterator();
        while (iterator.hasNext()) {
            DBBanner next = iterator.next();
            if (next.getLocation() != null && next.getLocation() == 1) {
                topBanner = next;
                iterator.remove();
            } else if (next.getLocation() != null && next.getLocation() == 2) {
                iterator.remove();
                bottomBanner = next;
            }
        }
    }

    /**
     * Each handler finds the feed with indexOfFeed, copies only the count the event carries and
     * redraws that one row; a null count or an unknown feed changes nothing. Observers are bound
     * to this fragment's lifecycle.
     */
    private void observeFeedActions() {
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed event) {
                if (event == null) {
                    return;
                }
                int index = indexOfFeed(event);
                AppLog.logDebug(TAG18, " feed like action " + event.getId() + "  " + index);
                if (index >= 0) {
                    FeedItem item = feedItems.get(index);
                    if (event.getLiked() != null) {
                        item.feed.setLiked(event.getLiked());
                        item.feed.setLikeCount(event.getLikeCount());
                        // The adapter row is feed index + 1 because position 0 is the banner
                        // header; e.g. feed 4 is redrawn at position 5.
                        adapter.notifyItemChanged(index + 1);
                    }
                }
            }
        });
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed event) {
                if (event == null) {
                    return;
                }
                int index = indexOfFeed(event);
                AppLog.logDebug(TAG18, " feed share action " + event.getId());
                if (index >= 0) {
                    FeedItem item = feedItems.get(index);
                    if (event.getShareCount() != null) {
                        item.feed.setShareCount(event.getShareCount());
                        adapter.notifyItemChanged(index + 1);
                    }
                }
            }
        });
        LiveDataBus.getInstance().with("user_feed_action_view", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed event) {
                if (event == null) {
                    return;
                }
                int index = indexOfFeed(event);
                AppLog.logDebug(TAG18, " feed view action " + event.getId() + "  " + index);
                if (index >= 0) {
                    FeedItem item = feedItems.get(index);
                    if (event.getViewCount() != null) {
                        item.feed.setViewCount(event.getViewCount());
                        adapter.notifyItemChanged(index + 1);
                    }
                }
            }
        });


    }

    /**
     * Does nothing while a refresh or load-more is running. Otherwise it clears the no-more-data
     * flag so paging works again, scrolls to the top so the header is visible, and starts a
     * refresh that reaches presenter.refreshFeeds through the refresh listener.
     */
    private void refreshIfIdle() {
        if (refreshLayout.getState() == RefreshState.Refreshing || refreshLayout.getState() == RefreshState.Loading) {
            return;
        }
        refreshLayout.resetNoMoreData();
        refreshLayout.closeHeaderOrFooter();
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }


    public static HotTopicFragment newInstance() {
        Bundle args = new Bundle();
        HotTopicFragment fragment = new HotTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void lazyInit() {
        // Cached banners are applied before the network request so the header has content at once;
        // showBanners replaces them if the server returns any.
        super.lazyInit();
        lazyLoaded = true;

        loadCachedBanners();
        refreshLayout.autoRefresh();
        presenter.requestBanners();
        AppLog.logDebug(TAG18, " hot topic fragment lazyInits " + this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reselecting the tab refreshes only while this fragment is resumed, so an instance that
        // is not in front ignores the event.
        LiveDataBus.getInstance().with("community_reselected", String.class).observe(this, s -> {
            AppLog.logDebug(TAG18, " LiveDataBus  COMMUNITY_RESELECTED " +
                    isVisible());
            if (s.equals("community_reselected") &&
                    getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                refreshIfIdle();
            }
        });

        observeFeedActions();
    }

    @Override
    public void onPlayStarted() {
        Analytics.trackStart("0");
    }

    @Override
    public void onShareStarted() {
        Analytics.trackEnd("0");
    }

    @Override
    protected FeedAdapter createAdapter() {
        // The adapter shares feedItems by reference, so the in-place list changes below are what
        // it draws.
        return new HotBannerAdapter(_mActivity, this, feedItems, screenWidth, screenHeight);
    }

    /**
     * Category 3, feed type 1 and pages of 20 are used for both refresh and load-more; they match
     * the "3-1" cache key and the 20-item checks in showFeeds and appendFeeds.
     */
    @Override
    public void setupData() {

        refreshHeader = new MainRefreshHeader(_mActivity);

        refreshLayout.setRefreshHeader(refreshHeader);
        refreshFooter = new MainRefreshFooter(_mActivity);
        refreshFooter.setNoMoreText(getString(R.string.feed_no_more_data));
        refreshLayout.setRefreshFooter(refreshFooter);

        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setHeaderTriggerRate(0.7f);
        refreshLayout.setHeaderMaxDragRate(1.5f);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull refresh also reloads the unread message count when hosted in
                // MainActivity.
                if (_mActivity instanceof MainActivity) {
                    ((MainActivity) _mActivity).loadUnreadMessageCount();
                }
                presenter.refreshFeeds(null, 3, 1, 20);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more continues from the id and stream id of the last loaded feed.
                presenter.loadMoreFeeds(3, 1, lastQuery, pendingKey, 20);
            }
        });

    }

    @Override
    protected void initViews(View rootView) {


        super.initViews(rootView);

    }

    @Override
    public void appendFeeds(List<Feed> feeds) {
        // A page shorter than 20 means the server has no more; e.g. 12 feeds are added and the
        // footer shows the no-more text. An empty page still finishes loading but changes nothing.
        refreshFooter.setMore(feeds.size() >= 20);
        refreshLayout.finishLoadMore(100, true, feeds.size() < 20);  // Finish loading more; no more data when the page isn't full.
        if (feeds.size() > 0) {
            for (Feed entity : feeds) {
                feedItems.add(new FeedItem(entity));
            }
            lastQuery = feeds.get(feeds.size() - 1).getId();
            pendingKey = feedItems.get(feedItems.size() - 1).feed.getStreamId();
            // The insert range starts after the old feeds plus the header row; with 20 old and 20
            // new feeds the size is 40, so rows 21 to 40 are inserted.
            adapter.notifyItemRangeInserted(feedItems.size() - feeds.size() + 1, feeds.size());
        }
    }

    @Override
    public void showBanners(List<DBBanner> newBanners) {
        // The full list is cached before sortBanners strips the side banners out of it, so the
        // cache keeps all of them.
        feedCacheService.saveBanners(newBanners);
        banners = newBanners;
        sortBanners();
       ((HotBannerAdapter) adapter).updateBanners(banners, topBanner, bottomBanner);
    }

    @Override
    public void loadCachedBanners() {
        // The presenter tags fetched banners as type 2, which is the type this lookup selects.
        List<DBBanner> cachedBanners = feedCacheService.loadBannersByType(2);
        if (cachedBanners.size() == 0) {
            // Placeholder so the carousel shows the default image
            DBBanner newB = new DBBanner(1L);
            banners.add(newB);

        } else {
            // Cached entries are appended to whatever the list already holds.
            banners.addAll(cachedBanners);
            sortBanners();
        }

        ((HotBannerAdapter) adapter).updateBanners(banners, topBanner, bottomBanner);
    }

    @Override
    public void showEmptyState() {
        // The refresh is finished as failed first; feeds already on screen stay, and only an empty
        // list falls back to the page last saved by showFeeds.
        refreshLayout.finishRefresh(false);
        if (feedItems.size() > 0) {
            return;
        }

        DBFeeds dbFeeds = getCachedFeeds("3-1");
        if (dbFeeds != null) {
            Type feedsType = new TypeToken<List<Feed>>() {
            }.getType();
            List<Feed> feeds = new Gson().fromJson(dbFeeds.getContent(), feedsType);
            feedItems.clear();
            for (Feed entity : feeds) {
                feedItems.add(new FeedItem(entity));
            }
            // The paging cursor is restored from the last cached feed so load-more continues after
            // it.
            lastQuery = feedItems.get(feedItems.size() - 1).feed.getId();
            pendingKey = feedItems.get(feedItems.size() - 1).feed.getStreamId();
            ((HotBannerAdapter) adapter).setFeeds(feedItems);
        }
    }

    @Override
    protected HotTopicPresenter createPresenter() {
        return new HotTopicPresenter();
    }

    @Override
    public void showFeeds(List<Feed> result) {
        AppLog.logDebug(TAG18, "command showFeedStream   start" + result.size());

        // The presenter calls this only with a non-empty list, which the last-item cursor reads
        // below rely on.
        feedItems.clear();
        for (Feed entity : result) {
            feedItems.add(new FeedItem(entity));
        }
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefresh(100, true, result.size() < 20);  // Finish refreshing; no more data when the page isn't full.
        refreshFooter.setMore(result.size() >= 20);
        refreshFooter.onFinish(refreshLayout, true);
        lastQuery = result.get(result.size() - 1).getId();
        pendingKey = result.get(result.size() - 1).getStreamId();

        AppLog.logDebug(TAG18, " save hot  feeds  start");
        // The raw page is stored as JSON under "3-1", which showEmptyState reads back when a
        // refresh fails or is empty.
        DBFeeds feeds = new DBFeeds("3-1");
        feeds.setContent(new Gson().toJson(result));
        feedCacheService.saveFeed(feeds);
    }

    @Override
    public void finishLoadMore() {
        refreshLayout.finishLoadMore(100, false, false); // Finish loading more as failed.
    }

    @Override
    protected HotTopicView getMvpView() {
        return this;
    }

    @Override
    public boolean canDelete() {
        return false;
    }
}
