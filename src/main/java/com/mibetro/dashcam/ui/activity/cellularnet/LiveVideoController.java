/*
 * Bridges a P2P stream channel to an embedded live video player fragment. attachRenderView stores
 * the container id and measure listener and places a player. startPlayback opens the channel
 * unless it is already ready, places a fresh player and unpauses. The channel callback writes each
 * video frame into the player's piped stream. streamReady is driven by the callback's connect and
 * disconnect events; paused is set by stopPlayback and checked for every frame. attachRenderView
 * is expected to run before startPlayback, since attachPlayer reads the stored container id and
 * listener.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentTransaction;

import app.p2p.P2PCallback;
import app.p2p.P2PManager2;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.ReflectUtils;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.viewer.PipedStreamDataSource;
import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;
import tv.danmaku.ijk.media.viewer.IjkVideoView;

public class LiveVideoController implements PlayerController {

    /**
     * Container view into which the player fragment is added or replaced; set by attachRenderView.
     */
    @IdRes
    private int containerId;
    private IRenderViewMeasureListener measureListener;

    /**
     * Manager passed to the most recent startPlayback call.
     */
    private P2PManager2 p2pConnection;

    private AbstractCellularMonitorFragment parentFragment;
    /**
     * Current player; null until the first attachPlayer, and attachPlayer uses that null to choose
     * between add and replace.
     */
    private VideoPlayerBase playerFragment;
    /**
     * Write end of the pipe the current player reads from; replaced on each successful
     * attachPlayer.
     */
    private PipedStreamDataSource pipeStream;

    /**
     * True between onConnectSuccess and onDisconnect; while true, startPlayback does not call
     * connectChannel again.
     */
    private boolean streamReady;
    /**
     * When true, onVideoData drops incoming frames instead of writing them.
     */
    private boolean paused;

    private Integer cachedValue;

    private int pendingIndex = 0;

    public LiveVideoController(AbstractCellularMonitorFragment fragment) {
        this.parentFragment = fragment;
    }

    /**
     * Builds a live player with an empty URL, opens its piped stream, wires the parent fragment
     * and measure listener, then commits it into the container. playerFragment is updated only
     * after the transaction is built, so the add/replace check sees the previous player.
     */
    private void attachPlayer() {
        VideoPlayerBase player = VideoPlayerFactory.create();
        player.setMediaUrl("", null);
        player.setLiveVideo();
        try {
            // If this throws, the exception is only printed and pipeStream keeps its previous
            // value, or stays null on the first call, in which case frames are dropped.
            pipeStream = player.genPipedOutputStream(parentFragment.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        player.setVideoPalyerActivity(parentFragment);
        player.setOnRenderViewMeasureListener(measureListener);

        FragmentTransaction transaction = parentFragment.getChildFragmentManager().beginTransaction();
        // The first call adds the player; later calls replace the old one, so the container holds
        // one player at a time.
        if (playerFragment != null) {
            transaction.replace(containerId, player);
        } else {
            transaction.add(containerId, player);
        }
        transaction.commit();
        playerFragment = player;
    }

    /**
     * Reaches the native player by reading two private fields reflectively, mVideoView and then
     * mMediaPlayer. Returns 0 when there is no player, when either field is null, or when
     * reflection throws.
     */
    public long getCachedPacketCount() {
        if (playerFragment != null) {
            try {
                IjkVideoView videoView = (IjkVideoView) ReflectUtils.getFieldValue("tv.danmaku.ijk.media.viewer.IjkHttpStreamPlayerFragment", playerFragment, "mVideoView");
                if (videoView != null) {
                    IjkMediaPlayer mediaPlayer = (IjkMediaPlayer) ReflectUtils.getFieldValue("tv.danmaku.ijk.media.viewer.IjkVideoView", videoView, "mMediaPlayer");
                    if (mediaPlayer != null) {
                        return mediaPlayer.getVideoCachedPackets();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    /**
     * Uses the same reflective path without null checks; a null view or player ends in the catch
     * block, which only prints the exception.
     */
    public void logPlayerStats() {
        if (playerFragment != null) {
            try {
                IjkVideoView videoView = (IjkVideoView) ReflectUtils.getFieldValue("tv.danmaku.ijk.media.viewer.IjkHttpStreamPlayerFragment", playerFragment, "mVideoView");
                IjkMediaPlayer mediaPlayer = (IjkMediaPlayer) ReflectUtils.getFieldValue("tv.danmaku.ijk.media.viewer.IjkVideoView", videoView, "mMediaPlayer");
                AppLog.logDebug("xxxxxxxxxxx", "getVideoOutputFramesPerSecond:" + mediaPlayer.getVideoOutputFramesPerSecond());
                AppLog.logDebug("xxxxxxxxxxx", "getVideoDecodeFramesPerSecond:" + mediaPlayer.getVideoDecodeFramesPerSecond());
                AppLog.logDebug("xxxxxxxxxxx", "getVideoCachedDuration:" + mediaPlayer.getVideoCachedDuration());
                AppLog.logDebug("xxxxxxxxxxx", "getVideoCachedBytes:" + mediaPlayer.getVideoCachedBytes());
                AppLog.logDebug("xxxxxxxxxxx", "getVideoCachedPackets:" + mediaPlayer.getVideoCachedPackets());
                AppLog.logDebug("xxxxxxxxxxx", "getSpeed:" + mediaPlayer.getSpeed(0.0f));
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (playerFragment != null) {
            return playerFragment.onBackPressed();
        }
        return false;
    }

    @Override
    public void attachRenderView(@IdRes int containerId, IRenderViewMeasureListener measureListener) {
        this.containerId = containerId;
        this.measureListener = measureListener;
        attachPlayer();
    }

    @Override
    public void startPlayback(P2PManager2 p2PManager, int progress) {
        p2pConnection = p2PManager;
        // the stream channel is opened only once
        if (!streamReady) {
            p2PManager.connectChannel("demo_user", "YOUR_CHANNEL_PASSWORD", streamCallback);
        }
        attachPlayer();
        paused = false;
    }

    @Override
    public void stopPlayback() {
        // Only sets the flag: the channel stays open and frames keep arriving, but onVideoData
        // discards them.
        paused = true;
    }

    @Override
    public void pausePlayback() {

    }

    @Override
    public void resumePlayback() {

    }

    /**
     * Listener handed to connectChannel. It shares streamReady, paused and pipeStream with the
     * controller.
     */
    private P2PCallback streamCallback = new P2PCallback() {

        @Override
        public void onDisconnect() {
            streamReady = false;
        }

        @Override
        public void onVideoEnd() {
            // Closes the write end of the current pipe when the device reports the end of the
            // video.
            if (pipeStream != null) {
                try {
                    pipeStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAudioEnd() {

        }

        @Override
        public void onConnectSuccess() {
            streamReady = true;
        }

        @Override
        public void onVideoData(boolean keyFrame, int timeStamp, byte[] data, int offset, int length) {
            AppLog.logDebug("zhangsan", "writeVideo isIFrame:" + keyFrame + " timestam:" + timeStamp);
            // Frames received while paused are discarded, not buffered, so playback continues from
            // whatever frame arrives after the next startPlayback.
            if (paused) {
                return;
            }
            if (pipeStream != null) {
                try {
                    // Writes the slice of length bytes starting at offset; on IOException the
                    // frame is lost and the exception is printed.
                    pipeStream.write(data, offset, length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAudioData(int timeStamp, byte[] data, int offset, int length) {

        }
    };

}
