/*
 * Loads a board's first page and later pages from the server and passes them to FeedBoardView. It
 * inherits the feed actions of FeedPresenter. The first page falls back to the local cache when
 * the result is empty or the request fails. Load-more ends loading on a null result or an error.
 */
package com.mibetro.midrive.app.feed.board;

import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.feed.FeedPresenter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;

import java.util.List;

public class FeedBoardPresenter extends FeedPresenter<FeedBoardView> {

    /**
     * A null or empty first page shows the cache with false. A failed request shows it with true
     * after the default error handling.
     */
    public void loadBoardFeeds(String timeStamp, int sortType, final FeedBoard board, int limit) {
        request(false,
                ApiRequests.getFeedList(timeStamp, sortType, board.getId(), null, limit),
                new RequestCallback<MaiCommonResult<List<Feed>>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<List<Feed>> result) {
                        if (null == result || null == result.resultBodyObject || result.resultBodyObject.size() <= 0) {
                            getView().showCachedFeeds(board, false);
                            return;
                        }
                        getView().showNewestFeeds(result.resultBodyObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getView().showCachedFeeds(board, true);
                    }
                });
    }

    public void loadMoreBoardFeeds(int sortType, final FeedBoard board, String timestamp, String last_id, int limit) {
        // The arguments are placed in a different order from loadBoardFeeds: last_id goes in the
        // first slot and timestamp in the fourth. From FeedBoardFragment the call becomes
        // getFeedList(pendingKey, sortType, board.id, lastQuery, limit).
        request(false,
                ApiRequests.getFeedList(last_id, sortType, board.id, timestamp, limit),
                new RequestCallback<MaiCommonResult<List<Feed>>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<List<Feed>> result) {
                        // An empty list is not caught here; appendFeeds treats it as the end of
                        // the data.
                        if (null == result || null == result.resultBodyObject) {
                            getView().showLoadEnd();
                            return;
                        }
                        getView().appendFeeds(result.resultBodyObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isViewDetached();
                        getView().showLoadEnd();
                    }
                });
    }

    @Override
    protected void onInit() {
    }

}
