/*
 * Callbacks for one sync run: start, progress with a speed value, completion and error.
 */
package com.mibetro.dashcam.download.sync;

public interface SyncListener {
    void onStart();
    void onProgressUpdate(int progress, long speed);
    void onComplete();
    void onError();
}
