/*
 * Callbacks for the board screen, added to FeedView: restore the cache, replace the list with the
 * first page, append a page, and end load-more.
 */
package com.mibetro.midrive.app.feed.board;

import com.mibetro.midrive.app.feed.FeedView;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;

import java.util.List;

public interface FeedBoardView extends FeedView {
    void showCachedFeeds(FeedBoard feedBoard, boolean hasError);

    void showNewestFeeds(List<Feed> feeds);

    void appendFeeds(List<Feed> feeds);

    void showLoadEnd();
}
