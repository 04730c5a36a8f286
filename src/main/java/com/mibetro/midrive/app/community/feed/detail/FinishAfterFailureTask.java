/*
 * Runnable that closes the given FeedDetailActivity; the activity posts it with a short delay when
 * the feed request itself fails.
 */
package com.mibetro.midrive.app.community.feed.detail;

class FinishAfterFailureTask implements Runnable {
    final FeedDetailActivity activity;

    FinishAfterFailureTask(FeedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
