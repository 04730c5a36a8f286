package com.mibetro.midrive.app.community.feed.detail.presenter;

import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.BasePresenter;
import com.mibetro.midrive.base.ui.mvp.LifecycleRequestCallback;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;

public class FeedDetailPresenter extends BasePresenter<FeedDetailView> {

    /**
     * Likes or unlikes the post. Ignored while isBusy() is true. On success the view gets back the
     * same feed and like flag. A failed result shows the server's errorMessage. A null result or a
     * thrown error is dropped without telling the view.
     */
    public void likeFeed(Feed feed, boolean like, String mediaId, Long ownerId, Integer fileType) {
        if (isBusy()) return;
        request(false, ApiRequests.pickFeed(feed.getId(), like, mediaId, ownerId, fileType), new LifecycleRequestCallback<MaiCommonResult<Integer>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(MaiCommonResult<Integer> result) {
                if (result != null && result.isSuccess()) {
                    getView().onLikeChanged(feed, like);
                } else {
                    if (result != null) {
                        getView().showMessage(result.errorMessage);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Reports the post with a reason. Has no isBusy() guard. Only a successful result reaches the
     * view; errors fall through to RequestCallback's own onError.
     */
    public void reportFeed(Feed feed, String reason) {
        request(false, ApiRequests.reportFeed(feed.getId(), reason), new RequestCallback<MaiCommonResult<Boolean>>() {
            @Override
            public void onSuccess(MaiCommonResult<Boolean> result) {
                if (result != null && result.isSuccess()) {
                    getView().onReportSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

        });
    }
    /**
     * Deletes the post. Passes true as request()'s first argument where the other calls pass
     * false. A null or failed result, or an error, leaves the view unchanged.
     */
    public void deleteFeed(Feed feed) {
        request(true, ApiRequests.deleteFeed(feed.getId()), new LifecycleRequestCallback<MaiCommonResult<Boolean>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(MaiCommonResult<Boolean> result) {
                if (result != null && result.isSuccess()) {
                    getView().onFeedDeleted(feed);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Counts a share of the post. No callback is given, so nothing here reacts to the outcome.
     */
    public void addShareCount(String feedId) {
        request(false, ApiRequests.shareFeed(feedId), null);
    }

    @Override
    protected void onDetach() {

    }
}
