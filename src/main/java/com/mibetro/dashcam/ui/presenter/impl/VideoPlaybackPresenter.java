/*
 * Backs the video player's PlaybackControl calls using the one media file item given at
 * construction. stop re-initialises the player 300 ms later if the activity is still resumed.
 * getName and getPath put the item's path and name into a HisiFileNode and turn it into a file URL
 * and a play URL. start sends a DeleteFileRequest for that file and reports the outcome to the
 * activity, and isReady always returns true.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.request2.DeleteFileRequest;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.activity.VideoPlayerActivity;
import com.mibetro.dashcam.ui.contract.PlaybackControl;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class VideoPlaybackPresenter implements PlaybackControl {

    private VideoPlayerActivity activity;
    private MediaFileItem fileItem;

    public VideoPlaybackPresenter(VideoPlayerActivity activity, MediaFileItem fileItem) {
        this.activity = activity;
        this.fileItem = fileItem;
    }

    @Override
    public void stop() {
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips re-initialising the player if the activity has left the resumed state
                // during the 300 ms delay.
                if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
                activity.initPlayer();
            }
        } , 300);
    }

    @Override
    public String getName() {
        // A throwaway node with only its path and name set, built just to pass to ApiRequests.
        HisiFileNode node = new HisiFileNode();
        node.setPath(fileItem.getFilePath());
        node.setName(fileItem.getFileName());
        return ApiRequests.getFileUrl(node);
    }

    @Override
    public String getPath() {
        HisiFileNode node = new HisiFileNode();
        node.setPath(fileItem.getFilePath());
        node.setName(fileItem.getFileName());
        // Unlike getName, the URL built here also depends on the platform name.
        return ApiRequests.getPlayUrl(activity.getPlatformName(), node);
    }

    @Override
    public void start() {
        // Sends the file's path and name as a pair. Only a true reply reports success; a false
        // reply or an error both call onDeleteFail.
        new DeleteFileRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onError(int errorCode, String error) {
                activity.onDeleteFail();
            }

            @Override
            public void onResponse(Boolean ret) {
                if(ret) {
                    activity.onDeleteSuccess();
                }
                else {
                    activity.onDeleteFail();
                }
            }
        }).sendPair(fileItem.getFilePath(), fileItem.getFileName());
    }

    @Override
    public boolean isReady() {
        return true;
    }


}
