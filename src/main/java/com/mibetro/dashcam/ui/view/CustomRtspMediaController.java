/*
 * Extends the RTSP media controller so that a picture button supplied from outside follows the
 * controller's visibility, except in full screen, where the button stays gone.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.viewer.IjkRtspMediaController;

public class CustomRtspMediaController extends IjkRtspMediaController {

    private View pictureButton;

    /**
     * Starts true, so the button stays gone until setFullScreen(false) is called, whatever the
     * controller's visibility.
     */
    private boolean hidden = true;

    public CustomRtspMediaController(@NonNull Context context) {
        super(context);
    }

    public CustomRtspMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRtspMediaController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        super.setFullScreen(fullScreen);
        this.hidden = fullScreen;
        if (null != pictureButton) {
            this.pictureButton.setVisibility(fullScreen ? GONE : VISIBLE);
        }
    }

    public void setPictureBtn(View pictureButton) {
        this.pictureButton = pictureButton;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (null != pictureButton) {
            // When the button is not hidden it copies the controller's visibility value, whether
            // that is visible, invisible or gone.
            this.pictureButton.setVisibility(hidden ? GONE : visibility);
        }
    }

}
