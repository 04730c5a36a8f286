package com.mibetro.midrive.viewer;

import org.videolan.libvlc.media.VlcRtspStreamPlayerFragment;

import tv.danmaku.ijk.media.viewer.IjkHttpStreamPlayerFragment;
import tv.danmaku.ijk.media.viewer.IjkRtspStreamPlayerFragment;

/**
 * The players the app uses: ijkplayer for recorded videos, libVLC for live RTSP by default, and
 * ijkplayer for live RTSP where a camera needs it.
 */
public class VideoPlayerFactory {

    public static VideoPlayerBase create() {
        return IjkHttpStreamPlayerFragment.newInstance();
    }

    public static StreamPlayerBase createDefaultPlayer() {
        return VlcRtspStreamPlayerFragment.newInstance();
    }

    public static StreamPlayerBase createRtspPlayer() {
        return IjkRtspStreamPlayerFragment.newInstance();
    }
}
