/*
 * Abstract presenter that sends feed actions to the server and reports their outcome to a
 * FeedView. Each method builds a request with ApiRequests and hands it to BasePresenter.request
 * with an anonymous callback, which reaches the screen through getView(). A result counts as
 * success only when it is non-null and isSuccess() is true. Subclasses add their own list loading
 * on top.
 */
package com.mibetro.midrive.app.feed;

import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.BasePresenter;
import com.mibetro.midrive.base.ui.mvp.LifecycleRequestCallback;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;

public abstract class FeedPresenter<T extends FeedView> extends BasePresenter<T> {

    /**
     * Returns without sending if the view is already detached; submitFeedAction is the only method
     * here that checks this. The feed, addOrCancel flag and list position are captured so that, on
     * success, the view can update that row.
     */
    public void submitFeedAction(final Feed feed, final boolean addOrCancel, String mediaId, Long ownerId, final int position, Integer fileType) {
        if (isViewDetached()){
            return;
        }
        request(false,
                ApiRequests.pickFeed(feed.getId(), addOrCancel, mediaId, ownerId, fileType),
                new LifecycleRequestCallback<MaiCommonResult<Integer>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<Integer> result) {
                        // A null result and a result not marked successful both go to showError;
                        // for a null result the message passed is null.
                        if (null == result || (!result.isSuccess())) {
                            getView().showError(result != null ? result.errorMessage : null);
                            return;
                        }
                        getView().onFeedActionDone(feed, addOrCancel, position);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures show the exception's message, which may
                        // itself be null.
                        getView().showError(e.getMessage());
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * Only a successful result notifies the view; an unsuccessful one is dropped without any
     * message, and exceptions go to the default RequestCallback handling.
     */
    public void reportFeed(final Feed feed, String reason) {
        request(false,
                ApiRequests.reportFeed(feed.getId(), reason),
                new RequestCallback<MaiCommonResult<Boolean>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<Boolean> result) {
                        if (null == result || (!result.isSuccess())) {
                            return;
                        }
                        getView().onReportSucceeded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Sends the request built by ApiRequests.deleteFeed and reports onFeedSaved only on success;
     * unlike the other actions it passes true as the first argument to request.
     */
    public void saveFeed(final Feed feed) {
        request(true,
                ApiRequests.deleteFeed(feed.getId()),
                new RequestCallback<MaiCommonResult<Boolean>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<Boolean> result) {
                        if (null == result || (!result.isSuccess())) {
                            return;
                        }
                        getView().onFeedSaved(feed);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * The response body is ignored, so the local share count is not updated from here.
     */
    public void addShareCount(String id) {
        request(false,
                ApiRequests.shareFeed(id),
                new RequestCallback<MaiCommonResult<Integer>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<Integer> result) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    protected void onInit() {
    }
}
