package com.mibetro.midrive.viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

/**
 * A live (RTSP) player fragment. Its view is a RelativeLayout that createView fills; options
 * that only some players have are no-ops here.
 */
public abstract class StreamPlayerBase extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        createView(inflater, root, savedInstanceState);
        return root;
    }

    public abstract void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void setMediaUrl(String mediaUrl);

    public abstract void setMediaController(IMediaController controller);

    public abstract void setVideoPalyerActivity(VideoPlayerCallback callback);

    public abstract void setOnRenderViewMeasureListener(IRenderViewMeasureListener listener);

    public abstract void setOverTcp();

    public abstract void setDefaultRatio(double ratio);

    public abstract void load();

    public abstract void reLoad();

    public abstract void stop();

    public abstract void pauseVideo();

    public abstract void resumeVideo();

    public abstract void showController(boolean show);

    public abstract void showDefaultPreview();

    public abstract void showLoading(boolean show);

    public abstract void disableLoading();

    public abstract boolean onBackPressed();

    public abstract boolean onBackPressedSupport();

    public void codecLowDelay() {
    }

    public void setNativeLogLevel(int level) {
    }

    public void setNetCache(int netCache) {
    }
}
