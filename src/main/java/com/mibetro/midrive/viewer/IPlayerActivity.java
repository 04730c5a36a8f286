/*
 * Host-side callbacks a player uses for titles, snack messages, exiting and advancing playback.
 */
package com.mibetro.midrive.viewer;

public interface IPlayerActivity {

    String getTitle(String defaultTitle);

    void showSnack(String message);

    void exitPlayerView();

    boolean playNext();

    void switchPlayScreen(boolean isPlay);
}
