/*
 * Callback that receives a MediaItem together with its new checked state whenever that state
 * changes.
 */
package com.mibetro.electricscooter.ui.video;

public interface ItemCheckListener {
    void onItemCheckedChanged(MediaItem item, boolean checked);
}
