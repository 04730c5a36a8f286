/*
 * Callbacks FeedDetailPresenter drives: reply lists and state codes, like, delete and report
 * outcomes, sent replies and error text.
 */
package com.mibetro.midrive.app.community.feed.detail;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.model.FeedReplyList;
import com.mibetro.midrive.base.ui.mvp.BaseView;

import java.util.List;

public interface FeedDetailView extends BaseView {
    /**
     * Gets 1 for an empty or unusable reply response, and 2 for a failed request while the network
     * is available.
     */
    void showReplyState(int state);

    void onFeedDeleted(Feed feed);

    void onLikeChanged(Feed feed, boolean liked);

    void showSubReplySent(FeedReply reply, String data);

    void showReplies(FeedReplyList result);

    void showError(String errorMessage);

    void onFeedReported();

    void appendReplies(List<FeedReply> replies);
}
