/*
 * Embeds an RTSP stream player as a child fragment of a monitor fragment and points it at a stream
 * on the local machine. attachRenderView must run first: it creates the player, switches it to TCP
 * transport, links it to the fragment and adds it to the given container. startPlayback then sets
 * the URL for the given port and loads it. Before attach, startPlayback does nothing and back
 * presses report false. Stop, pause and resume have no effect.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentTransaction;

import app.p2p.P2PManager2;

import com.mibetro.midrive.viewer.StreamPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public class CellularNetPlayerPresenter implements PlayerController {
    private StreamPlayerBase player;
    private AbstractCellularMonitorFragment fragment;

    public CellularNetPlayerPresenter(AbstractCellularMonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void attachRenderView(@IdRes int id, IRenderViewMeasureListener onRenderViewMeasureListener) {
        player = VideoPlayerFactory.createRtspPlayer();
        player.setOverTcp();
        player.setVideoPalyerActivity(fragment);
        player.setOnRenderViewMeasureListener(onRenderViewMeasureListener);
        FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
        transaction.add(id, player);
        transaction.commit();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false while no player has been attached, so the caller handles the back press
        // itself.
        return player != null && player.onBackPressed();
    }

    @Override
    public void startPlayback(P2PManager2 p2PManager, int port) {
        if (null == player) {
            return;
        }
        player.setMediaUrl("rtsp://127.0.0.1:" + port + "/livestream/12");
        player.load();
    }

    @Override
    public void stopPlayback() {
    }

    @Override
    public void pausePlayback() {
    }

    @Override
    public void resumePlayback() {
    }
}
