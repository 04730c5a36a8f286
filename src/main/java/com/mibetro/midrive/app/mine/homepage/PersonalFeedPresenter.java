/*
 * Requests personal feed pages and like changes through ApiRequests and reports the results to
 * PersonalFeedView. loadFeeds fetches the first page and shows either the feeds or the empty
 * state. loadMoreFeeds appends only non-empty pages and lets the view end its loading footer in
 * onFinish. toggleLike sends a pickFeed request and, on success, asks the view to mark the feed
 * unliked. request, isBusy and getView come from FeedPresenter.
 */
package com.mibetro.midrive.app.mine.homepage;

import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.feed.FeedPresenter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.LifecycleRequestCallback;

import java.util.List;

public class PersonalFeedPresenter extends FeedPresenter<PersonalFeedView> {

    @Override
    protected void onInit() {

    }

    /**
     * lastFeedId is null for the first page.
     */
    void loadFeeds(final long userId, int type, final String lastFeedId, int pageSize) {
        request(false, ApiRequests.getHomeFeeds(userId, type, lastFeedId, pageSize), new LifecycleRequestCallback<MaiCommonResult<List<Feed>>>() {
            @Override
            public void onSuccess(MaiCommonResult<List<Feed>> result) {
                // A null or empty result counts as no feeds, so the view shows its single
                // placeholder row.
                if (result != null && result.resultBodyObject != null && result.resultBodyObject.size() > 0) {
                    getView().showFeeds(result.resultBodyObject);
                } else {
                    getView().showEmptyState();
                }
            }


            @Override
            public void onError(Throwable t) {
                // Errors only reach showLoadError, whose fragment body does nothing.
                getView().showLoadError();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void loadMoreFeeds(final long userId, int type, final String lastFeedId, int pageSize) {
        request(false, ApiRequests.getHomeFeeds(userId, type, lastFeedId, pageSize), new LifecycleRequestCallback<MaiCommonResult<List<Feed>>>() {
            @Override
            public void onSuccess(MaiCommonResult<List<Feed>> result) {
                // An empty page appends nothing, so appendFeeds never reads the last element of an
                // empty list.
                if (result != null && result.resultBodyObject != null && result.resultBodyObject.size() > 0) {
                    getView().appendFeeds(result.resultBodyObject);
                }
            }

            @Override
            public void onFinish() {
                // Runs whether or not a page was appended, so the footer stops loading even after
                // an empty result.
                getView().finishRefreshing();
            }


            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    void toggleLike(final Feed feed, final int position) {
        // No request is sent while isBusy() returns true.
        if (!isBusy()) {
            request(false, ApiRequests.pickFeed(feed.getId(), false, null, null, null), new LifecycleRequestCallback<MaiCommonResult<Integer>>() {
                @Override
                public void onSuccess(MaiCommonResult<Integer> result) {
                    // On success the fragment lowers the like count and posts the feed on the bus.
                    // Otherwise it shows the string resource the result supplies.
                    if (result.isSuccess()) {
                        getView().unlikeFeed(feed, false, position);
                    } else {
                        getView().showLikeError(feed, position, result.getDisplayErrorStringRes());
                    }
                }

                @Override
                public void onFinish() {

                }


                @Override
                public void onError(Throwable t) {

                }

                @Override
                public void onStart() {

                }
            });
        }
    }

}
