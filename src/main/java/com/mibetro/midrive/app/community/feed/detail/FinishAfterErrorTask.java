/*
 * Runnable that closes the given FeedDetailActivity; the activity posts it with a delay after the
 * server rejects a feed load.
 */
package com.mibetro.midrive.app.community.feed.detail;

class FinishAfterErrorTask implements Runnable {
    final FeedDetailActivity activity;

    FinishAfterErrorTask(FeedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
