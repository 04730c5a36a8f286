/*
 * Full-screen player for one video from the publish flow, with a title bar whose delete button
 * asks for confirmation, then broadcasts the file's url locally and closes. The url, HEVC flag and
 * playback rate come from the launching intent on first start and from saved state after
 * recreation, and onSaveInstanceState writes them back. onCreate styles the status bar per API
 * level, builds the title bar and a player fragment from VideoPlayerFactory, then hands data that
 * RsData.parseRsData parses for the url to that player. The player calls back through
 * VideoPlayerCallback to switch between portrait with system bars and landscape fullscreen, and to
 * close the screen.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import tv.danmaku.ijk.media.viewer.RsData;

public class PublishVideoViewerActivity extends BaseActivity
        implements View.OnClickListener, VideoPlayerCallback {

    /**
     * Keys shared by the intent extras and the saved instance state.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_HEVC = "hevc";
    public static final String EXTRA_PLAYBACK_RATE = "playback_rate";
    private static final String TAG = PublishVideoViewerActivity.class.getSimpleName();

    private String url;
    private boolean hevc;
    private float playbackRate;

    private VideoPlayerBase player;
    private TextView titleView;
    private View returnView;
    private View deleteView;
    private RelativeLayout rootLayout;

    /**
     * Sends the url under "file" with this action through LocalBroadcastManager, so only receivers
     * registered with it in this process get it; the activity finishes without waiting for any
     * receiver.
     */
    private void deleteVideo() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("com.mibetro.midrive.app.gallery.publish.PublishActivity.delete.file");
        intent.putExtra("file", url);
        localBroadcastManager.sendBroadcast(intent);
        finish();
    }

    public void hideSystemUi() {
        // ORs the hide-navigation and sticky-immersive flags into the current visibility flags,
        // leaving the others as they are.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void initTitleBar() {
        titleView = (TextView) findViewById(R.id.page_title);
        returnView = findViewById(R.id.page_return);
        returnView.setOnClickListener(this);
        deleteView = findViewById(R.id.page_del);
        deleteView.setOnClickListener(this);
        // Only one video is shown, so the position label is fixed at 1/1.
        titleView.setText("1/1");
    }

    public void showSystemUi() {
        // Clears just those two flags, undoing hideSystemUi and keeping the rest.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility() &
                ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void initPlayer() {
        AppLog.logDebug2(TAG, url);
        // The player is a fragment placed in R.id.video_player; codec, url, callback activity and
        // speed are set before the transaction commits.
        player = VideoPlayerFactory.create();
        player.enableMediacodechevc(hevc);
        player.setMediaUrl(url, null);
        player.setVideoPalyerActivity(this);
        player.setSpeed(playbackRate);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_player, player);
        transaction.commit();
    }

    @Override
    public void onBackPressedSupport() {
        // Lets the player consume back first; default handling runs only when there is no player
        // or it returns false.
        if (null != player) {
            if (player.onBackPressed()) {
                return;
            }
        }
        super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_del ) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getString(R.string.publish_delete_video_alert));
            // Cancel has no listener; only confirm leads to deleteVideo.
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteVideo();
                }
            });
            dialog.show();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_video_player);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(EXTRA_URL);
            hevc = savedInstanceState.getBoolean(EXTRA_HEVC);
            // Falls back to 1.0x when no rate was saved.
            playbackRate = savedInstanceState.getFloat(EXTRA_PLAYBACK_RATE, 1.f);
        } else {
            url = getIntent().getStringExtra(EXTRA_URL);
            hevc = getIntent().getBooleanExtra(EXTRA_HEVC, false);
            playbackRate = getIntent().getFloatExtra(EXTRA_PLAYBACK_RATE, 1.f);
        }
        rootLayout = (RelativeLayout) findViewById(R.id.root);

        // API 23 and up get a black status bar with dark mode and dark icons; 21 and 22 try dark
        // mode and use dark icons only when that returns false; 19 and 20 make the status bar
        // translucent, set a black window background whichever helper succeeds, and paint the root
        // with the theme's windowBackground color.
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 23) {
            StatusBarUtils.setTranslucentStatus(getWindow(), false);
            StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            StatusBarUtils.setStatusBarDarkIcon(getWindow(), true);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if (apiLevel >= 21) {
            if (!StatusBarUtils.setStatusBarDarkMode(getWindow(), true)) {
                StatusBarUtils.setStatusBarDarkIcon(getWindow(), true);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if (apiLevel >= 19) {
            TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, tv, true);
            int color = getResources().getColor(tv.resourceId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
            } else if (StatusBarUtils.setStatusBarDarkIcon(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
            }
            rootLayout.setBackgroundColor(color);
        }
        initWindow();
        initTitleBar();
        // Runs before parseRsData so player is set when the parse callback uses it.
        initPlayer();

        RsData.parseRsData(url, videoStreamModelRsDataItem -> {
            // Gives the parsed item to the player before openRs.
            player.setRsData(videoStreamModelRsDataItem);
            player.openRs();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the player fragment when the activity is destroyed.
        player = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same three values that onCreate reads back when savedInstanceState is
        // present.
        outState.putString(EXTRA_URL, url);
        outState.putBoolean(EXTRA_HEVC, hevc);
        outState.putFloat(EXTRA_PLAYBACK_RATE, playbackRate);
    }


    @Override
    public void onPaused() {
        // Pausing closes the screen.
        finish();
    }

    @Override
    public boolean canPlay() {
        // Reports false to the player for every call.
        return false;
    }

    @Override
    public void setLoading(boolean loading) {
        // true means portrait with FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS cleared and
        // navigation shown; false forces landscape, sets both flags and hides navigation in sticky
        // immersive mode.
        if (loading) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showSystemUi();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideSystemUi();
        }
    }

    @Override
    public void onPlayerError() {

    }

    @Override
    public void onPlayerReady() {
        // Shows a non-cancelable message with the player_load_error text, then finishes the
        // activity 3000 ms later via handler.
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessageText(getString(R.string.player_load_error));
        messageDialog.setCancelable(false);
        messageDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    public String getResourceText(String key) {
        // Returns "1/1" for every key, matching the fixed title.
        return "1/1";
    }

}
