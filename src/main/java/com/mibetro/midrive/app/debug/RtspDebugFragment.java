/*
 * Plays a stream on a debug screen. It creates the default player from VideoPlayerFactory, calls
 * setOverTcp, passes this screen as its callback, and adds the player as a fragment into
 * camera_preview. After 500 ms it sets the URL, taken from the url argument or a fixed fallback,
 * and calls load. The VideoPlayerCallback methods below are this screen's side of that contract.
 */
package com.mibetro.midrive.app.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.viewer.StreamPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

@Route(path = "/app_second/app/debug/rtsp")
public class RtspDebugFragment extends AbstractAppActivity implements VideoPlayerCallback {
    /**
     * Argument key for the stream URL; a missing or empty value falls back to the default set in
     * createView.
     */
    public static final String URL_KEY = "url";
    private String url;
    private StreamPlayerBase player;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.debug_player, container);

        player = VideoPlayerFactory.createDefaultPlayer();
        player.setOverTcp();
        player.setVideoPalyerActivity(this);
        // commit schedules the transaction rather than running it at once, so the player fragment
        // is not yet attached when createView continues.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.camera_preview, player);
        transaction.commit();

        if (getArguments() != null) {
            url = getArguments().getString(URL_KEY);
        }

        if (TextUtils.isEmpty(url)) {
            url = "rtsp://192.168.0.1:554/livestream/12";
        }

        // The delayed post on mSafeHandler defers setMediaUrl and load by 500 ms, after the add
        // transaction has been committed.
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.setMediaUrl(url);
                player.load();
            }
        }, 500);

    }

    @Override
    public String getResourceText(String key) {
        // Returns null for every key.
        return null;
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void showSnack(String message) {
        // Shows the message as a toast through ToastHelper using the application context.
        ToastHelper.getInstance().showMessage(BaseApplication.getAppContext(), message);
    }

    @Override
    public boolean canPlay() {
        // Reports false.
        return false;
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onPlayerReady() {
        if (player != null) {
            // Calls onBackPressed on the player first, then shows the message.
            player.onBackPressed();
        }
        showSnack("fail");
    }

    @Override
    public void onPlayerError() {
        if (player != null) {
            player.onBackPressed();
        }
        showSnack("complete");
    }
}
