/*
 * Posted by RecordStatusCallback.onError to fetch the recording status again 100 ms later with the
 * next attempt number.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

class StatusErrorRetryRunnable implements Runnable {
    private final RecordStatusCallback callback;

    public StatusErrorRetryRunnable(RecordStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.stateController.fetchRecordStatus(callback.attempt + 1);
    }
}
