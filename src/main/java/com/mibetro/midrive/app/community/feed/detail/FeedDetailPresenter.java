/*
 * Sends the network requests behind a feed detail screen (liking, paging replies, reporting,
 * replying, deleting and counting shares) through BasePresenter.request, and turns each response
 * into a call on the attached FeedDetailView. The handlers that read a MaiCommonResult check it
 * for null before reading it, and most also require isSuccess. Failures are shown, ignored or
 * passed to the base callback, depending on the method. Replies come from getFeedReplies:
 * loadReplies asks for index 0 and either shows the list or a state code, while loadMoreReplies
 * passes a page from the caller and appends only non-empty results.
 */
package com.mibetro.midrive.app.community.feed.detail;

import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.model.FeedReplyList;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.BasePresenter;
import com.mibetro.midrive.base.ui.mvp.LifecycleRequestCallback;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;
import com.mibetro.midrive.base.util.NetworkUtils;

public class FeedDetailPresenter extends BasePresenter<FeedDetailView> {

    public FeedDetailPresenter() {
    }

    @Override
    protected void onDetach() {
    }

    /**
     * This is the only method that checks isViewDetached before sending. The feed and like flag
     * are captured so the view is later told the same values it asked to change.
     */
    public void likeFeed(final Feed feed, final boolean like, String mediaId, Long ownerId, Integer fileType) {
        if(isViewDetached()) {
            return;
        }
        request(false,ApiRequests.pickFeed(feed.getId(), like, mediaId, ownerId, fileType), new LifecycleRequestCallback<MaiCommonResult<Integer>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(MaiCommonResult<Integer> result) {
                // A null result produces no view call at all. A non-null unsuccessful result shows
                // its errorMessage. Success reports the requested like state, not any value from
                // the body.
                if (result != null && result.isSuccess()) {
                    getView().onLikeChanged(feed, like);
                } else if(result != null){
                    getView().showError(result.errorMessage);
                }
            }

            @Override
            public void onError(Throwable error) {
                // Throwable.getMessage may return null, and that null is passed to showError as
                // is.
                getView().showError(error.getMessage());
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public void loadReplies(Feed feed) {
        // Asks for the first page: loadMoreReplies puts its page number in this same second
        // argument, and both methods pass 20 as the third.
        request(false,ApiRequests.getFeedReplies(feed.getId(), 0, 20), new LifecycleRequestCallback<MaiCommonResult<FeedReplyList>>() {
            @Override
            public void onSuccess(MaiCommonResult<FeedReplyList> response) {
                // State 1 covers a null response, a missing body, a null list and an empty list
                // alike, so the view cannot tell these apart. A list with one or more replies goes
                // to showReplies whole.
                if (response==null||response.resultBodyObject == null || response.resultBodyObject.getReplyList() == null || response.resultBodyObject.getReplyList().size() <= 0) {
                    getView().showReplyState(1);
                } else {
                    getView().showReplies(response.resultBodyObject);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable error) {
                // State 2 is shown only while the network is reachable; with no connection, the
                // failure leaves the view unchanged here.
                if (NetworkUtils.isNetworkAvailable()) {
                    getView().showReplyState(2);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void reportFeed(Feed feed, String reason) {
        // Uses the plain RequestCallback rather than the lifecycle variant. A null or unsuccessful
        // result triggers no view call.
        request(false,ApiRequests.reportFeed(feed.getId(), reason), new RequestCallback<MaiCommonResult<Boolean>>() {
            @Override
            public void onSuccess(MaiCommonResult<Boolean> result) {
                if (result != null && result.isSuccess()) {
                    getView().onFeedReported();
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
            }
        });

    }

    /**
     * reportsUserId and parentId go straight to postFeedReply. On success the view gets the
     * original reply object together with the String body of the result.
     */
    public void replyToReply(FeedReply reply, Integer reportsUserId, long parentId) {
        request(false,ApiRequests.postFeedReply(reply, reportsUserId, parentId), new RequestCallback<MaiCommonResult<String>>() {
            @Override
            public void onSuccess(MaiCommonResult<String> result) {
                if (result != null && result.isSuccess()) {
                    getView().showSubReplySent(reply, result.resultBodyObject);
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
            }
        });
    }


    public void loadMoreReplies(Feed feed, int nextPage) {
        // An error, a null body or an empty page is dropped without any view call. The page number
        // is not tracked here, so the caller supplies nextPage each time.
        request(false,ApiRequests.getFeedReplies(feed.getId(), nextPage, 20), new LifecycleRequestCallback<MaiCommonResult<FeedReplyList>>() {
            @Override
            public void onSuccess(MaiCommonResult<FeedReplyList> response) {
                if (response!=null && response.resultBodyObject != null && response.resultBodyObject.getReplyList() != null && response.resultBodyObject.getReplyList().size() > 0) {
                    getView().appendReplies(response.resultBodyObject.getReplyList());
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void deleteFeed(final Feed feed) {
        // This is the only request here that passes true as the first argument to request.
        request(true,ApiRequests.deleteFeed(feed.getId()), new LifecycleRequestCallback<MaiCommonResult<Boolean>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(MaiCommonResult<Boolean> objectMaiCommonResult) {
                // The view is handed the Feed that was passed in, not anything from the response
                // body.
                if (objectMaiCommonResult != null && objectMaiCommonResult.isSuccess()) {
                    getView().onFeedDeleted(feed);
                }
            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void addShareCount(String feedId) {
        // With a null callback, the response is not observed and no view method runs.
        request(false,ApiRequests.shareFeed(feedId),null);
    }
}
