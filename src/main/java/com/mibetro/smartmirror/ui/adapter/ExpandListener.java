package com.mibetro.smartmirror.ui.adapter;

/**
 * Callback for when group expanded/collapsed state changes.
 */
public interface ExpandListener {

    /**
     * Called when group is expanded/collapsed, with the new state.
     */
    void onExpandChanged(VideoGroup group, boolean expanded);
}
