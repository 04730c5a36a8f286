package com.mibetro.midrive.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A player's control overlay. The players drive it through these calls; a controller overrides
 * those it acts on.
 */
public abstract class IMediaController extends FrameLayout {
    protected static final int DEFAULT_SHOW_TIMEOUT = 3000;
    protected MediaController.ActivityListener activityListener;

    public IMediaController(Context context) {
        super(context);
    }

    public IMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract boolean isShowing();

    public abstract void hide();

    public abstract void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Shows the controller, hiding it again after timeout ms; 0 keeps it shown.
     */
    public void show(int timeout) {
    }

    public void show() {
        show(DEFAULT_SHOW_TIMEOUT);
    }

    public void showWithTimeout(int timeout) {
        show(timeout);
    }

    public void showDefault() {
        show();
    }

    public void setActivityListener(MediaController.ActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    /**
     * Lays the controls out for portrait (true) or for full screen (false).
     */
    public void setFullScreen(boolean portrait) {
    }

    /**
     * Offers the playback speed choice when enabled.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void updatePlayPause() {
    }

    /**
     * The player started, paused, or failed.
     */
    public void onPlayStateChanged() {
    }

    /**
     * The player reached the end of the video.
     */
    public void onMediaReady() {
    }

    /**
     * The player is prepared and its duration known.
     */
    public void release() {
    }

    public void onAttach() {
    }

    public void onDetach() {
    }
}
