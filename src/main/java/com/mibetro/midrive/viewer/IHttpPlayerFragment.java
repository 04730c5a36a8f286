/*
 * Abstract base fragment that subclasses fill in to play HTTP media by URL and title, to handle
 * pause, resume and aspect ratio, and to talk to a linked IPlayerActivity.
 */
package com.mibetro.midrive.viewer;

import com.mibetro.midrive.base.ui.BaseProjectFragment;

/**
 * This is used for HTTP MultiMedia content. for example, http://xxx.mp4
 *
 */
public abstract class IHttpPlayerFragment extends BaseProjectFragment {

    public abstract void play(String url, String title);

    public abstract void setMediaUrl(String url, String title);

    public abstract void pauseVideo();

    public abstract void resumeVideo();

    public abstract void setVideoRatio(int width, int height);

    public abstract void setVideoPalyerActivity(IPlayerActivity activity);

    public abstract boolean onBackPressed();
}
