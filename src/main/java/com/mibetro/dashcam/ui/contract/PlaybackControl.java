package com.mibetro.dashcam.ui.contract;

/**
 * Declares a readiness check, start and stop, plus the media path and name.
 */
public interface PlaybackControl {

    boolean isReady();

    void start();

    void stop();

    String getPath();

    String getName();
}
