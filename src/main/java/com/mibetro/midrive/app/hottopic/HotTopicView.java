/*
 * Callbacks HotTopicPresenter uses to hand feed pages, banners and failures to the screen;
 * HotTopicFragment implements them.
 */
package com.mibetro.midrive.app.hottopic;

import com.mibetro.midrive.app.feed.FeedView;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.Feed;

import java.util.List;

public interface HotTopicView extends FeedView {
    void showFeeds(List<Feed> feeds);
    void appendFeeds(List<Feed> feeds);
    void showBanners(List<DBBanner> banners);
    void loadCachedBanners();
    void finishLoadMore();
    void showEmptyState();
}
