/*
 * Playback contract that the monitor fragment drives through its lifecycle: attach a render view
 * once, start with a P2P manager and an index, then pause, resume and stop, and get the first
 * chance at back presses.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import androidx.annotation.IdRes;

import app.p2p.P2PManager2;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public interface PlayerController {
    void attachRenderView(@IdRes int renderViewId, IRenderViewMeasureListener listener);
    void startPlayback(P2PManager2 p2PManager2, int type);
    void stopPlayback();
    void pausePlayback();
    void resumePlayback();
    boolean onBackPressed();
}
