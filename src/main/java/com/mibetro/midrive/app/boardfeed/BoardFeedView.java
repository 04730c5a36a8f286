/*
 * Callbacks the board presenter uses to return results to the board feed screen, on top of the
 * shared feed view.
 */
package com.mibetro.midrive.app.boardfeed;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.feed.FeedView;

import java.util.List;

public interface BoardFeedView extends FeedView {

    void loadLocalFeeds(FeedBoard feedBoard, boolean refresh);

    void showFeedStream(List<Feed> data, boolean showRefreshToast);

    void appendFeeds(List<Feed> appendedFeeds);

    void showLoadError();
}
