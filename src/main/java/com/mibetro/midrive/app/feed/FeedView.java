/*
 * Callbacks a feed screen implements so FeedPresenter can report errors and the results of pick,
 * save and report requests.
 */
package com.mibetro.midrive.app.feed;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.ui.mvp.BaseView;

public interface FeedView extends BaseView {
    void showError(String message);
    void onFeedActionDone(Feed feed, boolean addOrCancel, int position);

    void onFeedSaved(Feed feed);

    void onReportSucceeded();

}
