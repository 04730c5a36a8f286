/*
 * Forwards PathUploader state to the activity: it keeps the list's screen on while uploading and
 * records a successful upload in needsRefresh, which onDestroy checks.
 */
package com.mibetro.midrive.app.mine.travel.upload;

class KeepScreenListener implements PathUploader.UploadStateListener {
    final DelayUpLoadActivity activity;

    KeepScreenListener(DelayUpLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeepScreenChanged(boolean enabled) {
        activity.recyclerView.setKeepScreenOn(enabled);
    }

    @Override
    public void onUploadStateChanged(boolean done) {
        activity.needsRefresh = done;
    }
}
