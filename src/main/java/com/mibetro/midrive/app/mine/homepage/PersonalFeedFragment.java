/*
 * Shows one user's feeds on the profile page: either their works (type 1) or the feeds they liked
 * (type 2). Pages are fetched through PersonalFeedPresenter and drawn with PersonalFeedAdapter.
 * onCreate reads the type and owner from the arguments and subscribes to LiveDataBus feed events.
 * lazyInit configures the adapter and asks for a first page of 20, and the presenter answers
 * through showFeeds, appendFeeds, showEmptyState, unlikeFeed or the error callbacks. The last
 * loaded feed id is the cursor that the load-more listener sends for the next page. Bus events for
 * delete, like, share and view keep the shared feedItems list and the adapter in step with changes
 * made elsewhere.
 */
package com.mibetro.midrive.app.mine.homepage;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.feed.FeedAdapter;
import com.mibetro.midrive.app.feed.FeedStreamFragment;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.util.List;

public class PersonalFeedFragment extends FeedStreamFragment<PersonalFeedView, PersonalFeedPresenter> implements PersonalFeedView {

    /**
     * Keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_OWNER_ID = "ownerId";

    private static final String TAG = PersonalFeedFragment.class.getSimpleName();

    // 1：作品列表，2：点赞列表
    private int feedType;

    /**
     * Compared with the logged-in user's id to decide whether owner-only controls appear.
     */
    private long ownerId;

    // The last feed of the loaded pages: the cursor of the next page
    private String lastFeedId;
    /**
     * Taken from the last feed of each page along with lastFeedId, but the load-more request here
     * sends only lastFeedId.
     */
    private String lastStreamId;

    @Override
    public void lazyInit() {
        // Delete controls and the empty-state action button are enabled only for the works list of
        // the logged-in owner. The casts rely on createAdapter returning a PersonalFeedAdapter.
        super.lazyInit();
        ((PersonalFeedAdapter) adapter).setEditMode(feedType == 1 && isCurrentUser(ownerId));
        ((PersonalFeedAdapter) adapter).setActionButton(feedType == 1 && isCurrentUser(ownerId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the local gallery in pick mode, limited to 9 photos, with request code 2.
                bundle.putBoolean("pick", true);
                bundle.putInt("pickPhotoLimit", 9);
                // Only a PersonalHomePageActivity host runs the navigation, behind a storage-write
                // permission request; in any other host the click does nothing.
                if (_mActivity instanceof PersonalHomePageActivity) {
                    ((PersonalHomePageActivity) _mActivity).runWithPermissions(() -> NavigationUtils.navigateForResult("/app_second/localgallery", _mActivity, bundle, 2), null, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" });
                }
            }
        });
        // First page: a null cursor and a page size of 20. showFeeds uses the same 20 to decide
        // whether more pages exist.
        presenter.loadFeeds(ownerId, feedType, null, 20);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is used without a null check, so the fragment must be built through
        // newInstance.
        feedType = getArguments().getInt(ARG_TYPE);
        ownerId = getArguments().getLong(ARG_OWNER_ID);

        // The fragment is passed as lifecycle owner, so the bus observers follow its lifecycle.
        observeFeedActions();
    }

    private void observeFeedActions() {
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (feed == null) {
                    return;
                }
                // A negative index means the feed is not in this list, and the event is then
                // ignored.
                int position = indexOfFeed(feed);
                AppLog.logDebug(TAG, "feed delete action " + feed.getId() + " " + position);
                // Delete events change only the works list (type 1).
                if (canDelete() & feedType == 1) {
                    if (position >= 0) {
                        feedItems.remove(position);
                        // When the last row goes, the adapter switches to its placeholder. The
                        // count stays at 1 (one feed becomes one placeholder), so a range removal
                        // would not match; a full refresh is used instead.
                        if (feedItems.size() == 0) {
                            ((PersonalFeedAdapter) adapter).showEmpty();
                        } else {
                            adapter.notifyItemRangeRemoved(position, 1);
                        }
                        // The host's works counter is lowered to match the removed row; instanceof
                        // already rejects null.
                        if (_mActivity != null && _mActivity instanceof PersonalHomePageActivity) {
                            ((PersonalHomePageActivity) _mActivity).decrementWorksCount();
                        }
                    }
                }
            }
        });
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (feed == null) {
                    return;
                }
                int position = indexOfFeed(feed);
                AppLog.logDebug(TAG, "like action " + feed.getId() + " " + position);
                if (position >= 0) {
                    FeedStreamFragment.FeedItem feedItem = feedItems.get(position);
                    // In the owner's own liked list, a like event, which unlikeFeed posts after an
                    // unlike, removes the row. In every other case the row takes the posted feed
                    // object.
                    if (feedType == 2 && isCurrentUser(ownerId)) {
                        feedItems.remove(feedItem);
                        if (feedItems.size() == 0) {
                            ((PersonalFeedAdapter) adapter).showEmpty();
                        } else {
                            adapter.notifyItemRangeRemoved(position, 1);
                        }
                        if (_mActivity != null && _mActivity instanceof PersonalHomePageActivity) {
                            ((PersonalHomePageActivity) _mActivity).decrementLikeCount();
                        }
                    } else {
                        // The row's feed is replaced by the posted object and that one row is
                        // rebound.
                        feedItem.feed = feed;
                        adapter.notifyItemRangeChanged(position, 1);
                    }
                }
            }
        });
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (feed == null) {
                    return;
                }
                int position = indexOfFeed(feed);
                AppLog.logDebug(TAG, "feed share action " + feed.getId() + " " + position);
                if (position >= 0) {
                    FeedStreamFragment.FeedItem feedItem = feedItems.get(position);
                    // A null share count leaves the row unchanged.
                    if (feed.getShareCount() != null) {
                        feedItem.feed.setShareCount(feed.getShareCount());
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        });
        LiveDataBus.getInstance().with("user_feed_action_view", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (feed == null) {
                    return;
                }
                int position = indexOfFeed(feed);
                AppLog.logDebug(TAG, "personal feed view action " + feed.getId() + " " + position);
                if (position >= 0) {
                    FeedStreamFragment.FeedItem feedItem = feedItems.get(position);
                    if (feed.getViewCount() != null) {
                        feedItem.feed.setViewCount(feed.getViewCount());
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        });
    }

    @Override
    public void unlikeFeed(Feed feed, boolean onlyMarkAsRead, int position) {
        // Example: a like count of 5 becomes 4, 0 stays 0 because of max, and null becomes 0.
        long likeCount = 0;
        if (feed.getLikeCount() != null) {
            likeCount = Math.max(feed.getLikeCount() - 1, 0);
        }
        feed.setLiked(false);
        feed.setLikeCount(likeCount);

        // The row is not updated here: the change is posted on the bus, and the like observer in
        // onCreate then removes or refreshes the row.
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).postValue(feed);
    }

    @Override
    public void appendFeeds(List<Feed> feeds) {
        for (Feed feed : feeds) {
            feedItems.add(new FeedStreamFragment.FeedItem(feed));
        }
        // Reads the last element without a size check; the presenter calls this only with a
        // non-empty page.
        lastFeedId = feeds.get(feeds.size() - 1).getId();
        lastStreamId = feeds.get(feeds.size() - 1).getStreamId();
        // A page shorter than 20 marks no more data. Example: 12 feeds ends paging.
        refreshLayout.finishLoadMore(100, true, feeds.size() < 20);
        // The insert starts at the old size. Example: 20 existing plus 12 new inserts 12 rows at
        // position 20.
        adapter.notifyItemRangeInserted(feedItems.size() - feeds.size(), feeds.size());
    }

    public void onLikeClick(final View v, final Feed feed, int position) {
        // feedPosition is recorded before the request is sent.
        feedPosition = position;
        presenter.toggleLike(feed, position);
    }

    @Override
    public void finishRefreshing() {
        // Called when a load-more request finishes; it ends the footer's loading state with
        // success false and does not mark no more data.
        refreshLayout.finishLoadMore(100, false, false);
    }

    @Override
    public void showEmptyState() {
        ((PersonalFeedAdapter)adapter).showEmpty();
    }

    @Override
    public boolean canDelete() {
        // Only the works list allows deletion.
        return feedType == 1;
    }

    @Override
    public void onPlayStarted() {
        // The reported value depends only on whether this is the works list.
        Analytics.reportPlay(feedType == 1 ? "2" : "3");
    }

    @Override
    public void onShareStarted() {
        Analytics.reportShare(feedType == 1 ? "3" : "4");
    }

    @Override
    protected PersonalFeedPresenter createPresenter() {
        return new PersonalFeedPresenter();
    }

    @Override
    protected FeedAdapter createAdapter() {
        // Clicks on the delete text of status-1 rows go to toggleLike, the same request used by
        // onLikeClick.
        return new PersonalFeedAdapter(_mActivity, this, new FeedActionListener() {
            @Override
            public void onFeedActionClick(View v, Feed feed, int position) {
                feedPosition = position;
                Feed object = feed;
                presenter.toggleLike(object, position);
            }
        }, feedItems, screenWidth, screenHeight);
    }

    /**
     * The only path shown that sets the arguments onCreate reads.
     */
    public static PersonalFeedFragment newInstance(int type, long ownerId) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putLong(ARG_OWNER_ID, ownerId);
        PersonalFeedFragment fragment = new PersonalFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isCurrentUser(long ownerId) {
        UserToken userToken = LoginManager.getInstance().getUserToken();
        // Null-safe. The Long id is unboxed when compared with the long owner id, so the ids are
        // compared by value.
        return userToken != null && userToken.getUserID() != null && userToken.getUserID() == ownerId;
    }

    public interface FeedActionListener {
        void onFeedActionClick(View v, Feed feed, int position);
    }

    @Override
    public void showFeeds(List<Feed> feeds) {
        AppLog.logDebug(TAG, "personal showFeedStream  " );
        // Replaces the whole list. showFeeds is called only with a non-empty list, so reading its
        // last element is safe.
        feedItems.clear();
        for (Feed feed : feeds) {
            feedItems.add(new FeedStreamFragment.FeedItem(feed));
        }
        lastFeedId = feeds.get(feeds.size() - 1).getId();
        lastStreamId = feeds.get(feeds.size() - 1).getStreamId();
        // Loading more is enabled only if the first page was full, that is, at least 20 feeds.
        refreshLayout.setEnableLoadMore(feeds.size() >= 20);
        ((PersonalFeedAdapter)adapter).hideEmpty();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLikeError(Feed feed, int position, @StringRes Integer errorInfo) {
        // errorInfo is unboxed, so a null value would throw.
        showSnack(errorInfo.intValue());
    }

    @Override
    public void showLoadError() {

    }

    @Override
    public void setupData() {
        // Only loading at the bottom is used; pull-to-refresh is off.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollBounce(false);
        MainRefreshFooter refreshFooter = new MainRefreshFooter(_mActivity);
        refreshFooter.setNoMoreText(getString(R.string.feed_no_more_data));
        refreshLayout.setRefreshFooter((RefreshFooter) refreshFooter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the page after lastFeedId, with a page size of 20 to match the
                // full-page check.
                presenter.loadMoreFeeds(ownerId, feedType, lastFeedId, 20);
            }
        });
    }

    @Override
    protected PersonalFeedView getMvpView() {
        return this;
    }
}
