package org.videolan.libvlc.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mibetro.midrive.viewer.IMediaController;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.util.ArrayList;

/**
 * Plays one stream with libVLC on this surface and reports the player's events to a
 * MediaPlayerListener.
 */
public class VlcVideoViewer extends SurfaceView implements SurfaceHolder.Callback {

    public interface MediaPlayerListener {
        void onBuffer(int position);

        void onCompletion();

        void onError();

        void onPlay();

        void onSizeChange(int width, int height, int bufWidth, int bufHeight);

        void onStop();
    }

    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;
    private String mUrl;
    private int mNetCache;
    private boolean mOverTcp;
    private boolean mPaused;
    private IMediaController mMediaController;
    private MediaPlayerListener mListener;

    public VlcVideoViewer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VlcVideoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setRtspOverTcp() {
        mOverTcp = true;
    }

    public void setVideoURI(String url, int netCache) {
        mUrl = url;
        mNetCache = netCache;
    }

    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
    }

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    public void openVideo() {
        if (mUrl == null || mUrl.isEmpty()) {
            return;
        }
        releasePlayer(false);
        ArrayList<String> options = new ArrayList<>();
        if (mOverTcp) {
            options.add("--rtsp-tcp");
        }
        mLibVLC = new LibVLC(getContext(), options);
        Media media = new Media(mLibVLC, Uri.parse(mUrl));
        media.addOption(":network-caching=" + mNetCache);
        mMediaPlayer = new MediaPlayer(mLibVLC);
        mMediaPlayer.setMedia(media);
        media.release();
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            attachViews();
        }
        mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                if (mListener == null) return;
                switch (event.type) {
                    case MediaPlayer.Event.Buffering:
                        mListener.onBuffer((int) event.getBuffering());
                        break;
                    case MediaPlayer.Event.Playing:
                        mPaused = false;
                        mListener.onPlay();
                        break;
                    case MediaPlayer.Event.EndReached:
                        mListener.onCompletion();
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        mListener.onError();
                        break;
                    case MediaPlayer.Event.Stopped:
                        mListener.onStop();
                        break;
                }
            }
        });
        mPaused = false;
        mMediaPlayer.play();
    }

    /**
     * Gives libVLC this surface to draw on; before the surface exists this waits for
     * surfaceCreated.
     */
    private void attachViews() {
        IVLCVout vout = mMediaPlayer.getVLCVout();
        if (vout.areViewsAttached()) {
            return;
        }
        vout.setVideoView(this);
        vout.attachViews(new IVLCVout.OnNewVideoLayoutListener() {
            @Override
            public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
                if (mListener != null && width > 0 && height > 0) {
                    mListener.onSizeChange(visibleWidth, visibleHeight, width, height);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            attachViews();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mPaused = true;
        }
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.play();
            mPaused = false;
        }
    }

    /**
     * Stops and frees the player; the listener stays set for the next openVideo.
     */
    public void releasePlayer(boolean hideController) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setEventListener(null);
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }
        if (hideController && mMediaController != null) {
            mMediaController.hide();
        }
    }
}
