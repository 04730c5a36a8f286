/*
 * A media controller that does nothing. Every overridden callback has an empty body and isShowing
 * always reports false, so a player given this controller has no on-screen controls and nothing
 * reacts to playback.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;

public class CustomRtspMediaControllerWithEmptyView extends IMediaController {

    public CustomRtspMediaControllerWithEmptyView(@NonNull Context context) {
        super(context);
    }

    public CustomRtspMediaControllerWithEmptyView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRtspMediaControllerWithEmptyView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setActivityListener(MediaController.ActivityListener activityListener) {}

    /**
     * The player is not stored, so this controller can never start, pause or seek playback.
     */
    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl mediaPlayer) {}

    @Override
    public void hide() {}

    @Override
    public void showWithTimeout(int timeout) {}

    @Override
    public void show() {}

    /**
     * Always false, even after show(), because nothing is ever displayed.
     */
    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void onMediaReady() {}

    @Override
    public void release() {}

    @Override
    public void onPlayStateChanged() {}

    @Override
    public void updatePlayPause() {}

    @Override
    public void setFullScreen(boolean fullScreen) {}

    @Override
    public void setTouchEnabled(boolean enabled) {}
}
