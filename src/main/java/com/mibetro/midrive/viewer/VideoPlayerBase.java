package com.mibetro.midrive.viewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.List;

import io.reactivex.functions.Action;
import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;
import tv.danmaku.ijk.media.viewer.PipedStreamDataSource;
import tv.danmaku.ijk.media.viewer.RsData;

/**
 * A player fragment for recorded (HTTP or file) videos. Its view is a RelativeLayout that
 * createView fills; options that only some players have are no-ops here.
 */
public abstract class VideoPlayerBase extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        createView(inflater, root, savedInstanceState);
        return root;
    }

    public abstract void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void setMediaUrl(String url, String thumbUrl);

    public abstract void play(String url, String thumbUrl);

    public abstract void setVideoPalyerActivity(VideoPlayerCallback callback);

    public abstract void setMediaController(IMediaController controller);

    public abstract void setOnPreparedListener(Action listener);

    public abstract void pauseVideo();

    public abstract void resumeVideo();

    public abstract void seekto(int msec);

    public abstract int getCurrentPosition();

    public abstract boolean onBackPressed();

    public abstract void enableMediacodechevc(boolean enable);

    public void enableSpeedAction(boolean enable) {
    }

    public void stop() {
    }

    public void codecLowDelay() {
    }

    public void setLiveVideo() {
    }

    public PipedStreamDataSource genPipedOutputStream(Context context) throws IOException {
        return null;
    }

    public void setAST(String ast) {
    }

    public void setVst(String vst) {
    }

    public void setMaxBufferSize(long size) {
    }

    public void setNativeLogLevel(int level) {
    }

    public void setSpeed(float speed) {
    }

    public void setRenderToSurfaceView() {
    }

    public void setRenderToTextureView() {
    }

    public void showGpsInfo(boolean show) {
    }

    public void setOnCompletionListener(Action listener) {
    }

    public void setOnStartListener(Action listener) {
    }

    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener listener) {
    }

    public void setRsData(List<RsData> rsData) {
    }

    public void openRs() {
    }

    public void stopRs() {
    }

    public void destroyRs() {
    }
}
