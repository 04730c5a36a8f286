package com.mibetro.midrive.viewer;

/**
 * What a player fragment tells the screen that hosts it, as its callers use these names.
 */
public interface VideoPlayerCallback {

    /**
     * The player switched to portrait (true) or to full screen (false).
     */
    void setLoading(boolean portrait);

    /**
     * The player could not load or play the video, retries included.
     */
    void onPlayerReady();

    /**
     * The video played to its end.
     */
    void onPlayerError();

    void onPaused();

    /**
     * Plays the next video, if the host has one; false when there is none.
     */
    boolean canPlay();

    /**
     * A text of the host's for the player to show under the given key.
     */
    String getResourceText(String key);
}
