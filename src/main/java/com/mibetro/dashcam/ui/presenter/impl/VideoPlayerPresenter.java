/*
 * Supplies the video player screen with stream urls built from the camera host and the media
 * item's file name, and wraps two device actions. stop pings DeviceKeepAlive without a callback,
 * then 300 ms later reinitialises the player only if the activity is still resumed. start sends
 * CheckStatusTrackingRequest for the file and reports the answer through the activity's
 * onDeleteSuccess and onDeleteFail. isReady always reports false.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.download.DeviceKeepAlive;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.request.CheckStatusTrackingRequest;
import com.mibetro.dashcam.ui.activity.VideoPlayerActivity;
import com.mibetro.dashcam.ui.contract.PlaybackControl;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class VideoPlayerPresenter implements PlaybackControl {
    private VideoPlayerActivity activity;
    private MediaFileItem mediaItem;

    public VideoPlayerPresenter(VideoPlayerActivity activity, MediaFileItem mediaItem) {
        this.activity = activity;
        this.mediaItem = mediaItem;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void stop() {
        DeviceKeepAlive.getInstance(activity).queryStatus(null, DashCamUtils.isLowCostModel(activity.getPlatformName()));
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task can run after the user has left the screen. Checking for
                // RESUMED keeps initPlayer from running on a paused or stopped activity.
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    return;
                }
                activity.initPlayer();
            }
        }, 300);
    }

    @Override
    public String getName() {
        String result;
        String fileName = mediaItem.getFileName();
        // On one platform, names containing "Back" are used whole. Other names drop the text from
        // the first '.' up to and including the first '_', so "x.y_z" becomes "xz". With no '_',
        // indexOf gives -1 and the whole name follows the part before '.'. Every other platform
        // uses the name unchanged, as getPath does.
        if ("Mai2800HisiDashCam".equals(activity.getPlatformName())) {
            if (fileName.contains("Back")) {
                result = "http://" + CameraUrls.getHost(activity) + fileName;
            } else {
                result = "http://" + CameraUrls.getHost(activity) + fileName.substring(0, fileName.indexOf(".")) + fileName.substring(fileName.indexOf("_") + 1);
            }
        } else {
            result = "http://" + CameraUrls.getHost(activity) + fileName;
        }
        return result;
    }

    @Override
    public String getPath() {
        return "http://" + CameraUrls.getHost(activity) + mediaItem.getFileName();
    }

    @Override
    public void start() {
        // The file name is the request argument. A true answer calls onDeleteSuccess; false, or
        // any error, calls onDeleteFail.
        new CheckStatusTrackingRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean value) {
                if (value) {
                    activity.onDeleteSuccess();
                } else {
                    activity.onDeleteFail();
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                activity.onDeleteFail();
            }
        }).sendRequest(mediaItem.getFileName());
    }

}
