/*
 * Callback that receives either a chosen ElstVideo through onVideoSelected or a chosen MediaItem
 * through onItemSelected.
 */
package com.mibetro.electricscooter.ui.video;

import com.mibetro.electricscooter.model.ElstVideo;

public interface VideoSelectListener {
    void onVideoSelected(ElstVideo item);
    void onItemSelected(MediaItem item);
}
