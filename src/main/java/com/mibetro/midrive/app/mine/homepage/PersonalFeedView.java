/*
 * Callbacks that PersonalFeedPresenter uses to hand first pages, further pages, the empty state,
 * like results and load status back to the personal feed screen.
 */
package com.mibetro.midrive.app.mine.homepage;

import androidx.annotation.StringRes;

import com.mibetro.midrive.app.feed.FeedView;
import com.mibetro.midrive.app.model.Feed;

import java.util.List;

public interface PersonalFeedView extends FeedView {
    void showLikeError(Feed feed, int position, @StringRes Integer errorInfo);

    void showFeeds(List<Feed> feeds);

    void unlikeFeed(Feed feed, boolean onlyMarkAsRead, int position);

    void appendFeeds(List<Feed> feeds);

    void finishRefreshing();

    void showLoadError();

    void showEmptyState();
}
