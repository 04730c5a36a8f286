/*
 * Posted by RecordStatusCallback when the status reply is null, fetching again 100 ms later with
 * the next attempt number.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

class StatusRetryRunnable implements Runnable {
    private final RecordStatusCallback callback;

    public StatusRetryRunnable(RecordStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.stateController.fetchRecordStatus(callback.attempt + 1);
    }
}
