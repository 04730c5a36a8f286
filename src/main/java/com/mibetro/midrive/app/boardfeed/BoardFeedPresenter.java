/*
 * Fetches board feeds for the fragment and routes each outcome to a view call. requestFeeds loads
 * the first page and falls back to the cache when the answer is null or empty, passing refresh
 * false, or on an error, passing true. requestMoreFeeds fetches the page after a cursor and either
 * appends it or reports a load error. Both go through the inherited request with the same feed
 * list API and differ only in the cursor.
 */
package com.mibetro.midrive.app.boardfeed;

import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.feed.FeedPresenter;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;

import java.util.List;

public class BoardFeedPresenter extends FeedPresenter<BoardFeedView> {
    @Override
    protected void onInit() {
    }

    public void requestFeeds(String streamId, int direction, final FeedBoard board, int count, final boolean refresh) {
        request(
                false,
                ApiRequests.getFeedList(streamId, direction, board.id, null, count),
                new RequestCallback<MaiCommonResult<List<Feed>>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<List<Feed>> result) {
                        // A missing or empty first page counts as no data, so the cached page is
                        // shown rather than the list being cleared.
                        if (result == null || result.resultBodyObject == null || result.resultBodyObject.size() <= 0) {
                            getView().loadLocalFeeds(board, false);
                        } else {
                            getView().showFeedStream(result.resultBodyObject, refresh);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getView().loadLocalFeeds(board, true);
                    }
                });

    }

    /**
     * cursor is the id of the last shown feed; a non-null answer is appended even when empty,
     * which is how appendFeeds learns that paging has ended.
     */
    public void requestMoreFeeds(int direction, final FeedBoard board, String cursor, String streamId, int count) {
        request(
                false,
                ApiRequests.getFeedList(streamId, direction, board.id, cursor, count),
                new RequestCallback<MaiCommonResult<List<Feed>>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<List<Feed>> result) {
                        if (result == null || result.resultBodyObject == null) {

                        } else {
                            getView().appendFeeds(result.resultBodyObject);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getView().hideCircleProgress();
                        getView().showLoadError();
                    }
                });
    }
}
