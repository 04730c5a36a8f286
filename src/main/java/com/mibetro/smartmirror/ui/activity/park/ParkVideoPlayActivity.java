/*
 * Plays one parking video in a fragment created by VideoPlayerFactory, using a URL and a local
 * name from the intent or from saved state. The title is the file name taken from the local name,
 * or from the URL if the local name is empty. Tapping the player area flips between a normal
 * window with a top bar and an immersive fullscreen window. setLoading, called by the player,
 * forces portrait or landscape, applies the matching window flags, and decides whether tapping may
 * toggle. Back presses go to the player first, and the activity closes itself when the player
 * reports a pause.
 */
package com.mibetro.smartmirror.ui.activity.park;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.ui.BaseActivity;

/**
 * 停车视频播放
 */
@Route(path = "/smartmirror/park_play")
public class ParkVideoPlayActivity extends BaseActivity implements View.OnClickListener, VideoPlayerCallback {
    public static final String URL_KEY = "url";
    private static final String TAG = ParkVideoPlayActivity.class.getSimpleName();
    public static final String LOCAL_NAME_KEY = "local_name";

    /**
     * Tracks only the state set by toggleFullscreen. setLoading changes the window without
     * updating this flag.
     */
    private boolean isFullscreen;

    private View playerRoot;
    private TextView titleView;
    private View returnButton;
    private View topContainer;
    private View placeholderView;
    private View foregroundFrame;
    private View videoPlayer;
    private VideoPlayerBase player;
    private String videoUrl;
    private View abovePadding;
    private View belowPadding;
    private String localName;
    /**
     * Written by setLoading, which sets it equal to the loading argument. toggleFullscreen does
     * nothing while it is false.
     */
    private boolean canToggleFullscreen = true;

    private void setImmersiveFlags() {
        // Reads the current system UI flags and ORs in hide-navigation and sticky immersive,
        // leaving other bits as they were.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void hideTopContainer() {
        topContainer.setVisibility(View.GONE);
    }

    private void clearImmersiveFlags() {
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        // Masks out only the two bits that setImmersiveFlags adds.
        flags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void showTopContainer() {
        topContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLoading(boolean loading) {
        // A true argument returns to portrait with the normal window and allows toggling. A false
        // argument switches to landscape with the fullscreen window and blocks toggling.
        canToggleFullscreen = loading;
        if (loading) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Window flags change only when the user has not toggled fullscreen. In user
            // fullscreen, only the orientation changes.
            if (!isFullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                clearImmersiveFlags();
                showTopContainer();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (!isFullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                setImmersiveFlags();
                hideTopContainer();
            }
        }
    }

    @Override
    public void onPlayerReady() {
        // Shows a dialog that can't be cancelled, then after 3000 ms dismisses it if still shown
        // and closes the activity.
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText(getString(R.string.player_load_error));
        dialog.setCancelable(false);
        dialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                finish();
            }
        }, 3000);
    }

    public void initViews() {
        playerRoot = findViewById(R.id.player_root);
        playerRoot.setOnClickListener(this);
        foregroundFrame = findViewById(R.id.foreground_frame);
        videoPlayer = findViewById(R.id.video_player);
        abovePadding = findViewById(R.id.above_padding);
        belowPadding = findViewById(R.id.below_padding);
        titleView = findViewById(R.id.page_title);
        returnButton = findViewById(R.id.page_return);
        topContainer = findViewById(R.id.top_container);
        // Adds the status bar height as top padding so the title bar sits below the status bar.
        topContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this),0, 0);

        returnButton.setOnClickListener(this);
    }

    /**
     * Needs videoUrl, so it must run after onCreate has read it. The player is hosted in the
     * R.id.video_player container, in place of one restored with a recreated activity.
     */
    public void initPlayer() {
        player = VideoPlayerFactory.create();
        player.setRenderToTextureView();
        player.setMediaUrl(videoUrl, null);
        player.setVideoPalyerActivity(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_player, player);

        transaction.commit();
    }

    public void toggleFullscreen() {
        // While setLoading has blocked toggling, taps on the player root are ignored.
        if (!canToggleFullscreen) {
            return;
        }
        isFullscreen = !isFullscreen;
        if (isFullscreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setImmersiveFlags();
            hideTopContainer();
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            clearImmersiveFlags();
            showTopContainer();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // The player gets the first chance to consume Back. The activity handles Back itself only
        // when there is no player or the player declines.
        if (player == null || !player.onBackPressed()) {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.player_root) {
            toggleFullscreen();
        } else if (v.getId() == R.id.page_return) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);

        setContentLayout(R.layout.sm_activity_park_video_play);

        initViews();
        // Saved state takes priority over the intent, so a recreated activity keeps the values
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            videoUrl = savedInstanceState.getString(URL_KEY);
            localName = savedInstanceState.getString(LOCAL_NAME_KEY);
        } else {
            videoUrl = getIntent().getStringExtra(URL_KEY);
            localName = getIntent().getStringExtra(LOCAL_NAME_KEY);
        }
        String name = "";
        if (!TextUtils.isEmpty(localName)) {
            // The name is the text between the last slash and the last dot, so
            // "/videos/clip_01.mp4" gives "clip_01".
            name = localName.substring(localName.lastIndexOf("/") + 1, localName.lastIndexOf("."));
        } else if (!TextUtils.isEmpty(videoUrl)) {
            name = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.lastIndexOf("."));
        }
        titleView.setText(name);
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes onBackPressedSupport fall back to the default Back
        // behavior.
        player = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(URL_KEY, videoUrl);
        outState.putString(LOCAL_NAME_KEY, localName);
    }

    @Override
    public void onPlayerError() {

    }

    @Override
    public void onPaused() {
        // The activity closes as soon as the player reports a pause.
        finish();
    }

    @Override
    public boolean canPlay() {
        return false;
    }

    @Override
    public String getResourceText(String key) {
        return getTitle().toString();
    }
}
