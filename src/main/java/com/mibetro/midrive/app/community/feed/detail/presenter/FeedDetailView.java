/*
 * Callbacks the feed detail presenter makes after delete, like and report requests, plus a hook
 * for showing messages.
 */
package com.mibetro.midrive.app.community.feed.detail.presenter;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.ui.mvp.BaseView;

public interface FeedDetailView extends BaseView {
    void onFeedDeleted(Feed feed);

    void onLikeChanged(Feed feed, boolean liked);

    void showMessage(String msg);

    void onReportSuccess();
}
