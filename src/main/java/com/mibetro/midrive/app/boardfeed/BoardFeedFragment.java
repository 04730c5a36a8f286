/*
 * Shows the feed list of one board as a list that only pages downward, backed by a local cache.
 * newInstance stores the board in the arguments and onCreate reads it back. lazyInit then asks the
 * presenter for the first page, and the presenter answers through showFeedStream, or through
 * loadLocalFeeds when the server sends nothing or fails. Scrolling to the end calls
 * requestMoreFeeds with lastQuery, the id of the last shown feed, as cursor, and the answer
 * arrives in appendFeeds. feedItems, adapter, refreshLayout and lastQuery are inherited, and every
 * one of these steps reads or writes them.
 */
package com.mibetro.midrive.app.boardfeed;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.constants.BusKeys;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.feed.FeedAdapter;
import com.mibetro.midrive.app.feed.FeedStreamFragment;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.mibetro.midrive.base.util.AppLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BoardFeedFragment extends FeedStreamFragment<BoardFeedView, BoardFeedPresenter> implements BoardFeedView {
    private static final String TAG = BoardFeedFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the board parcelable and onCreate reads it back,
     * so both sides must use this constant.
     */
    public static final String BOARD_ARG_KEY = "board";

    private View contentView;

    /**
     * Board whose feeds are shown, read from the arguments in onCreate; its id feeds both the
     * server request and the cache key.
     */
    private FeedBoard board;

    /**
     * Kept so appendFeeds can switch the footer's more-data state; it is created in setupData, so
     * appendFeeds depends on setupData having run first.
     */
    private MainRefreshFooter footer;

    /**
     * Starts true and becomes false once a remote or cached result is handled, or when the
     * fragment is recreated from saved state; within this class it is read only for logging.
     */
    public boolean isFirstRefresh = true;

    // Resets the refresh state and scrolls the list back to the top
    public void initDownloader() {
        // resetNoMoreData clears an earlier no-more-data state so load-more fires again for the
        // fresh first page; without it a board that once reached its end would stay stuck there.
        refreshLayout.resetNoMoreData();
        refreshLayout.closeHeaderOrFooter();
        // canScrollVertically(-1) is true only when the list is not already at the top, so the
        // scroll is skipped when it would do nothing.
        if (recyclerView.canScrollVertically(-1)) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Called by the presenter when a load-more request fails; finishLoadMore(100, false, false)
     * closes the footer after 100 ms, marks the load as failed and keeps more data allowed, so
     * paging can be retried.
     */
    @Override
    public void showLoadError() {
        refreshLayout.finishLoadMore(100, false, false);
    }

    /**
     * Loads the first page after resetting the list state: 20 feeds, no stream id, direction 1, no
     * cursor, and false so this first load shows no refresh toast.
     */
    @Override
    public void lazyInit() {
        super.lazyInit();
        AppLog.logDebug(TAG, " lazyInit  isFirstRefresh " + isFirstRefresh);
        initDownloader();
        presenter.requestFeeds(null, 1, board, 20, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the fragment is being recreated, so this is not treated as
        // a first refresh.
        if (savedInstanceState != null) {
            isFirstRefresh = false;
            AppLog.logDebug(TAG, "onCreate save " + savedInstanceState.toString());
        }
        // If the arguments are missing, board stays null.
        board = getArguments() != null ? (FeedBoard) getArguments().getParcelable(BOARD_ARG_KEY) : null;
        userSession = LoginManager.getInstance();
        // Subscribes to like events carrying a Feed, with this fragment as lifecycle owner; each
        // feed, possibly null, goes to updateFeedCounts so the shown counts can follow the like.
        LiveDataBus.getInstance().with(BusKeys.FEED_ACTION_LIKE_EVENT, Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(@Nullable Feed feed) {
                AppLog.logDebug("topic child feed ", " feed like action " + (feed != null ? feed.getId() : " null") + "   " + feedPosition + " " + BoardFeedFragment.this);
                updateFeedCounts(feed);
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sets the list up for paging only: pull-to-refresh is off, load-more fires automatically near
     * the end, and the footer stays visible after the last page to show the no-more-data text.
     * Each load-more asks for 20 feeds after lastQuery, which showFeedStream, loadLocalFeeds and
     * appendFeeds keep set to the last shown id.
     */
    @Override
    public void setupData() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        footer = new MainRefreshFooter(_mActivity);
        footer.setNoMoreText(getString(R.string.feed_no_more_data));
        refreshLayout.setRefreshFooter((RefreshFooter) footer);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                presenter.requestMoreFeeds(1, board, lastQuery, null, 20);
            }
        });
    }


    @Override
    public void appendFeeds(List<Feed> appendedFeeds) {
        final int addedCount = appendedFeeds.size();
        // An empty page marks the end: the footer switches to no-more, finishLoadMore(100, true,
        // true) reports success with no more data, and nothing is inserted.
        if (addedCount == 0) {
            footer.setMore(false);
            refreshLayout.finishLoadMore(100, true, true);
            return;
        }
        for (Feed feed : appendedFeeds) {
            feedItems.add(new FeedItem(feed));
        }
        // The cursor moves to the last new feed. A full page of 20 keeps paging open, while a
        // short one ends it; for example, 7 new feeds give setMore(false) and noMoreData true.
        lastQuery = appendedFeeds.get(appendedFeeds.size() - 1).getId();
        footer.setMore(appendedFeeds.size() >= 20);
        refreshLayout.finishLoadMore(100, true, (appendedFeeds.size() < 20));
        // The inserted range starts at the old size: with 40 items before and 7 appended, the list
        // holds 47 and positions 40 to 46 are announced.
        adapter.notifyItemRangeInserted(feedItems.size() - appendedFeeds.size(), appendedFeeds.size());
    }

    /**
     * Resets the list like lazyInit, but lets the caller choose whether a refresh toast may be
     * shown.
     */
    public void reloadFeeds(boolean showRefreshToast) {
        initDownloader();
        presenter.requestFeeds(null, 1, board, 20, showRefreshToast);
    }

    @Override
    protected BoardFeedPresenter createPresenter() {
        return new BoardFeedPresenter();
    }

    @Override
    protected BoardFeedView getMvpView() {
        return this;
    }

    /**
     * Puts the board into the arguments so it is there again when the fragment is recreated and
     * onCreate reads it.
     */
    public static BoardFeedFragment newInstance(FeedBoard board) {
        final Bundle args = new Bundle();
        BoardFeedFragment fragment = new BoardFeedFragment();
        args.putParcelable(BOARD_ARG_KEY, board);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Replaces the list with a fresh first page from the server. An empty list only closes the
     * refresh and keeps what is already shown. When a toast is requested and items exist,
     * showRefreshToast receives true if the first feed id is unchanged. The whole page is then
     * serialized with Gson and cached for loadLocalFeeds.
     */
    @Override
    public void showFeedStream(List<Feed> dataList, boolean showRefreshToast) {
        isFirstRefresh = false;
        AppLog.logDebug(TAG, " showFeedStream   ");
        refreshLayout.finishRefresh();
        if (dataList.isEmpty()) {
            return;
        }
        if (feedItems.size() >= 1 && showRefreshToast) {
            showRefreshToast(feedItems.get(0).feed.getId().equals(dataList.get(0).getId()));
        }
        feedItems.clear();
        for (Feed feed : dataList) {
            feedItems.add(new FeedItem(feed));
        }
        lastQuery = dataList.get(dataList.size() - 1).getId();
        adapter.notifyDataSetChanged();
        AppLog.logDebug(TAG, " save topic child  feeds  start");
        // This key must match the one built in loadLocalFeeds, or the cached page would never be
        // found.
        DBFeeds cacheFeeds = new DBFeeds("1-" + board.id);
        cacheFeeds.setContent(new Gson().toJson(dataList));
        saveFeedsToCache(cacheFeeds);
        AppLog.logDebug(TAG, " save topic child  feeds end " + cacheFeeds.getContent().length());
    }

    /**
     * Fallback when the server returns nothing or fails. If the list already has items it keeps
     * them; otherwise it restores the cached page for this fragment's own board field, using
     * neither argument. Fewer than 20 cached items mark no more data, matching the page size.
     */
    @Override
    public void loadLocalFeeds(FeedBoard board, boolean refresh) {
        isFirstRefresh = false;
        if (feedItems.size() > 0)
            return;
        String cacheId = "1-" + this.board.id;
        AppLog.logDebug(TAG, " get topic child local feeds  start ");
        DBFeeds cacheData = getCachedFeeds(cacheId);
        if (cacheData != null) {
            // The TypeToken carries the generic List<Feed> type, so Gson rebuilds Feed objects
            // rather than plain maps.
            Type type = new TypeToken<List<Feed>>() {
            }.getType();
            List<Feed> dataList = new Gson().fromJson(cacheData.getContent(), type);
            feedItems.clear();
            for (Feed feed : dataList) {
                feedItems.add(new FeedItem(feed));
            }
            lastQuery = feedItems.get(feedItems.size() - 1).feed.getId();
            refreshLayout.setNoMoreData(feedItems.size() < 20);
            adapter.notifyDataSetChanged();
        }
        AppLog.logDebug(TAG, " get topic child local feeds end " + (cacheData != null ? cacheData.getContent().length() : 0));
    }

    @Override
    protected FeedAdapter createAdapter() {
        return new FeedAdapter(_mActivity, feedItems, screenWidth, screenHeight, this);
    }


    /**
     * The adapter is given this fragment, and this board list answers false here.
     */
    @Override
    public boolean canDelete() {
        return false;
    }
}
