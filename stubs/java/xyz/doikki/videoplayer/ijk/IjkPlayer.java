/*
 * Stand-in for DKPlayer's ijk module (xyz.doikki.android.dkplayer:player-ijk, which no registry
 * serves): the AbstractPlayer that the app's VideoViews are built with, handing on to ijkplayer's
 * IjkMediaPlayer (itself the stand-in of stubs/java/tv/danmaku/ijk/media/player, which decodes no
 * frames: there is no surface to draw on).
 */
package xyz.doikki.videoplayer.ijk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import xyz.doikki.videoplayer.player.AbstractPlayer;

public class IjkPlayer extends AbstractPlayer {

    protected IjkMediaPlayer mMediaPlayer;
    private boolean looping;
    private boolean mediaCodec;

    public IjkPlayer(Context context) {
    }

    @Override
    public void initPlayer() {
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mediaCodec ? 1 : 0);
        mMediaPlayer.setOnPreparedListener(mp -> mPlayerEventListener.onPrepared());
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (looping) {
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
            } else {
                mPlayerEventListener.onCompletion();
            }
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mPlayerEventListener.onError();
            return true;
        });
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            mPlayerEventListener.onInfo(what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START ? MEDIA_INFO_RENDERING_START : what, extra);
            return true;
        });
    }

    /** Set before initPlayer (the VideoView's init options come first), which applies it. */
    public void setEnableMediaCodec(boolean enable) {
        mediaCodec = enable;
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(AssetFileDescriptor fd) {
        mPlayerEventListener.onError();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
    }

    @Override
    public void prepareAsync() {
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        mMediaPlayer.seekTo(time);
    }

    @Override
    public void release() {
        mMediaPlayer.release();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getBufferedPercentage() {
        return 0;
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setLooping(boolean isLooping) {
        looping = isLooping;
    }

    @Override
    public void setOptions() {
    }

    @Override
    public void setSpeed(float speed) {
        mMediaPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return mMediaPlayer.getSpeed(1f);
    }

    @Override
    public long getTcpSpeed() {
        return 0;
    }
}
