/*
 * Plays a single video in a player fragment, with a fixed 1/1 title, a return button and a
 * confirmed delete. The URL and hevc flag come from the intent or, after recreation, from the
 * saved bundle. initPlayer must run after setContentView, because it places the player into the
 * video_player container. The player calls back through PlayerCallback: exit and load errors close
 * the screen, and orientation changes switch between portrait with system bars and landscape
 * fullscreen with the navigation bar hidden.
 */
package com.mibetro.midrive.app.ui.activity.gallery;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.utils.DebugLog;
import com.mibetro.midrive.base.utils.WindowStyleUtils;
import com.mibetro.midrive.viewer.PlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

public class PublishVideoViewerActivity extends BaseActivity implements View.OnClickListener, PlayerCallback {
    /**
     * Keys used by both the launching intent and the saved-instance bundle.
     */
    public static final String URL_KEY = "url";
    public static final String HEVC_KEY = "hevc";
    private static final String TAG = "PublishVideoViewerActivity";
    private RelativeLayout rootLayout;
    private TextView titleView;
    private View returnView;
    private View deleteView;
    private String url;
    private boolean hevc;
    /**
     * Set in initPlayer and cleared in onDestroy, which is why onBackPressed checks it for null.
     */
    private VideoPlayer player;

    /**
     * Sends the same local delete action the photo viewer uses, with the URL as the file extra. It
     * then closes, since the only video is gone.
     */
    final void deleteVideo() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent publishIntent = new Intent("com.mibetro.midrive.app.ui.activity.gallery.PublishActivity.delete.file");
        publishIntent.putExtra("file", url);
        localBroadcastManager.sendBroadcast(publishIntent);
        finish();
    }

    /**
     * Reads the current flags and clears only the two that hideSystemUi sets, so other visibility
     * bits survive. Called when returning to portrait.
     */
    public void showSystemUi() {
        Window myWindow = getWindow();
        View decorView = myWindow.getDecorView();
        int systemUiIndex = decorView.getSystemUiVisibility();
        // 显示导航栏并退出粘性沉浸模式
        systemUiIndex &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setSystemUiVisibility(systemUiIndex);
    }

    /**
     * Configures the player before adding it: hevc goes to enableMediacodechevc, the URL becomes
     * the media source, and this activity is registered as its host.
     */
    public void initPlayer() {
        DebugLog.log(TAG, url);
        player = VideoPlayerFactory.create();
        player.enableMediacodechevc(hevc);
        player.setMediaUrl(url, null);
        player.setVideoPalyerActivity(this);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes any fragment already in the container before adding the player.
        transaction.replace(R.id.video_player, player);
        transaction.commit();
    }

    @Override
    public void onPlayerExit() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The player sees the back press first. If it consumes the press, the activity stays open;
        // otherwise it closes normally. The return button also comes through here.
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.page_return) {
            onBackPressed();
        }
        else if (view.getId() == R.id.page_del) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getString(R.string.publish_delete_video_alert));
            dialog.setNegativeButton(getString(R.string.cancel), null);
            dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    deleteVideo();
                }
            });
            dialog.show();
        }
    }

    /**
     * Saved state takes priority over the intent. A missing hevc value means false in either
     * source.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_video_player);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(URL_KEY);
            hevc = savedInstanceState.getBoolean(HEVC_KEY);
        }
        else {
            url = getIntent().getStringExtra(URL_KEY);
            hevc = getIntent().getBooleanExtra(HEVC_KEY, false);
        }
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        // Uses the same per-API-level status-bar handling as the photo viewer: black on 21+, and
        // translucent with a black window on 19–20.
        if (Build.VERSION.SDK_INT >= 23) {
            WindowStyleUtils.setDefaultStatusBarMode(getWindow(), false);
            WindowStyleUtils.setPrimaryStatusBarMode(getWindow(), true);
            WindowStyleUtils.setSecondaryStatusBarMode(getWindow(), true);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if(Build.VERSION.SDK_INT >= 21) {
            boolean set = WindowStyleUtils.setPrimaryStatusBarMode(getWindow(), true);
            if (!set) {
                WindowStyleUtils.setSecondaryStatusBarMode(getWindow(), true);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if (Build.VERSION.SDK_INT >= 19) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
            int color = getResources().getColor(typedValue.resourceId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (WindowStyleUtils.setPrimaryStatusBarMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.BLACK));
            } else if (WindowStyleUtils.setSecondaryStatusBarMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.BLACK));
            } else {
                getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.BLACK));
            }
            rootLayout.setBackgroundColor(color);
        }
        hideTitleBar();
        initViews();
        // Runs last, once url and hevc are known and the container exists.
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the player reference after the base class has torn down.
        player = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(URL_KEY, url);
        outState.putBoolean(HEVC_KEY, hevc);
    }

    /**
     * ORs in the two flags and leaves other visibility bits unchanged. Used when switching to
     * landscape.
     */
    public void hideSystemUi() {
        Window myWindow = getWindow();
        View decorView = myWindow.getDecorView();
        int systemUiIndex = decorView.getSystemUiVisibility();
        // 隐藏导航栏并进入粘性沉浸模式，滑动屏幕可临时显示系统栏，稍后会自动隐藏
        systemUiIndex |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(systemUiIndex);
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.page_title);
        returnView = findViewById(R.id.page_return);
        returnView.setOnClickListener(this);
        deleteView = findViewById(R.id.page_del);
        deleteView.setOnClickListener(this);
        // There is only one video, so the counter is fixed.
        titleView.setText("1/1");
    }

    @Override
    public void onOrientationChanged(boolean isPortrait) {
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showSystemUi();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideSystemUi();
        }
    }

    @Override
    public void onLoadError() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(getString(R.string.player_load_error));
        dialog.setCancelable(false);
        dialog.show();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                finish();
            }
        }, 3000L);
    }

    @Override
    public String getPageTitle(String exclude) {
        return "1/1";
    }

    @Override
    public void playNext() {

    }

    @Override
    public boolean hasNext() {
        return false;
    }
}
