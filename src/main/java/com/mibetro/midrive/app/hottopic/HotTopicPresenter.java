/*
 * Sends the hot topic network requests and routes their results to HotTopicView. Refresh results
 * go to showFeeds when non-empty and to showEmptyState otherwise or on error. Load-more results go
 * to appendFeeds, with finishLoadMore for a missing body or an error. Banner results reach
 * showBanners only when the list is non-empty.
 */
package com.mibetro.midrive.app.hottopic;

import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.feed.FeedPresenter;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.LifecycleRequestCallback;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;
import com.google.gson.Gson;

import java.util.List;

public class HotTopicPresenter extends FeedPresenter<HotTopicView> {

    Gson gson;

    @Override
    protected void onInit() {
        gson = new Gson();
    }

    public void refreshFeeds(String orderId, int category, int feedType, int pageSize) {
        // A refresh sends no last id, unlike loadMoreFeeds, so it asks for the start of the
        // stream.
        request(false, ApiRequests.getFeedList(orderId, category, feedType, null, pageSize), new RequestCallback<MaiCommonResult<List<Feed>>>() {

            @Override
            public void onSuccess(MaiCommonResult<List<Feed>> result) {
                if (result != null && result.resultBodyObject != null && result.resultBodyObject.size() > 0) {
                    ((HotTopicView) getView()).showFeeds(result.resultBodyObject);
                } else {
                    getView().showEmptyState();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                getView().showEmptyState();
            }

        });
    }

    void requestBanners() {
        request(false, ApiRequests.getBanners(2), new LifecycleRequestCallback<MaiCommonResult<List<DBBanner>>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(MaiCommonResult<List<DBBanner>> result) {
                // Each banner is tagged type 2, the type the fragment's cache lookup uses. An
                // empty or failed response is ignored, leaving the cached or placeholder banners
                // on screen.
                if (result != null && result.resultBodyObject != null && result.resultBodyObject.size() > 0) {
                    for (DBBanner b : result.resultBodyObject) {
                        b.setType(2);
                    }
                    getView().showBanners(result.resultBodyObject);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    public void loadMoreFeeds(int category, int feedType, String lastId, String streamId, int pageSize) {
        // The stream id goes in the first argument slot and the last id in the fourth. A present
        // but empty list still goes to appendFeeds, which then marks no more data.
        request(false, ApiRequests.getFeedList(streamId, category, feedType, lastId, pageSize), new RequestCallback<MaiCommonResult<List<Feed>>>() {
            @Override
            public void onSuccess(MaiCommonResult<List<Feed>> result) {
                if (result == null || result.resultBodyObject == null) {
                    getView().finishLoadMore();
                } else {
                    ((HotTopicView) getView()).appendFeeds(result.resultBodyObject);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // An error also hides the progress indicator before the footer is closed as
                // failed.
                getView().hideCircleProgress();
                getView().finishLoadMore();
            }
        });
    }


}
