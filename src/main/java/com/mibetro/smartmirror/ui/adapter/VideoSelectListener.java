package com.mibetro.smartmirror.ui.adapter;

import com.mibetro.smartmirror.model.CardvrVideo;

/**
 * Callback for when a video (or a group of videos) has been selected.
 */
public interface VideoSelectListener {
    /**
     * Called when a video is selected.
     */
    void onVideoSelected(CardvrVideo video);

    /**
     * Called when a group of videos is selected.
     */
    void onGroupSelected(VideoGroup group);

}
