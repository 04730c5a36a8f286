/*
 * Plays one video, given either as a local media item serialized to JSON or as a plain URL, inside
 * a player fragment, and manages the window around it. onCreate reads both values from saved state
 * or the intent, derives the title, then initViews builds the buttons and background and
 * initPlayer adds the fragment. The PlayerHost overrides report orientation changes, load errors
 * and closing. Fullscreen and orientation handling share the portrait and fullscreen flags and the
 * margins that hidePaddings measures once. Deleting and publishing act on the local item only, so
 * the button row stays invisible when there is none.
 */
package com.mibetro.midrive.app.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.gallery.PublishActivity;
import com.mibetro.midrive.base.ui.view.CommonDialog;
import com.mibetro.midrive.base.utils.LogUtil;
import com.mibetro.midrive.viewer.PlayerHost;

import java.io.File;

public class VideoPlayerActivity extends BaseActivity
        implements View.OnClickListener, PlayerHost {

    private static final String TAG = "VideoPlayerActivity";

    private String mediaUrl;
    private com.mibetro.midrive.app.service.LocalMediaService fileService;

    View backgroundView;

    private View buttonContainer, buttonDivider, publishButton, deleteButton;

    private View topPadding, abovePadding, belowPadding;

    private com.mibetro.midrive.base.ui.view.CommonDialog dialog;

    /**
     * Starts true because the activity is assumed to open in portrait. toggleFullscreen does
     * nothing once this is false.
     */
    private boolean portrait = true;
    private boolean fullscreen;
    /**
     * Screen y of topPadding and height of abovePadding, as measured by hidePaddings. A value of 0
     * means not measured yet.
     */
    private int topMargin;
    private int aboveMargin;

    private com.mibetro.midrive.viewer.PlayerFragment player;

    public static final String KEY_MEDIA_ITEM="loacl_mediaItem";
    public static final String KEY_URL="url";
    DBLocalMediaItem mediaItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_video_player);
        String mediaItemStr = null;
        // Saved state takes priority over the intent, so a recreated activity keeps its item, URL
        // and measured margins. A margin that was never saved reads back as 0.
        if(savedInstanceState != null){
            topMargin = savedInstanceState.getInt("TopMargin", 0);
            aboveMargin = savedInstanceState.getInt("AboveMargin", 0);
            mediaItemStr = savedInstanceState.getString(KEY_MEDIA_ITEM);
            mediaUrl = savedInstanceState.getString(KEY_URL);
        }
        else {
            mediaItemStr = getIntent().getStringExtra(KEY_MEDIA_ITEM);
            mediaUrl = getIntent().getStringExtra(KEY_URL);
        }
        if (mediaItemStr != null) {
            mediaItem = JSON.parseObject(mediaItemStr, DBLocalMediaItem.class);
            // The extension is dropped only when a dot appears after the first character. For
            // example, 'clip.mp4' becomes 'clip', while '.clip' stays whole.
            if(mediaItem != null)
                setTitle(mediaItem.getName().lastIndexOf(".") > 0 ? mediaItem.getName().substring(0,mediaItem.getName().lastIndexOf(".")) : mediaItem.getName());
        }
        fileService = com.mibetro.midrive.app.service.LocalMediaService.getInstance(this);

        // A URL overrides any item title with the text after the last slash, up to the last dot.
        // For example, '/v/trip.mp4' gives 'trip'. In 'a.b/trip' the dot lies before the slash, so
        // end < start and the whole tail 'trip' is used.
        if (mediaUrl != null) {
            int start = mediaUrl.lastIndexOf("/") + 1;
            int end = mediaUrl.lastIndexOf(".");
            setTitle(mediaUrl.substring(start, end >= start ? end : mediaUrl.length()));
        }

        initViews();
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes onBackPressed and onClick skip the player.
        player = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_MEDIA_ITEM, JSON.toJSONString(mediaItem));
        outState.putString(KEY_URL, mediaUrl);

        // Only measured margins are stored. Leaving them out makes them read back as 0, so
        // hidePaddings measures again after recreation.
        if (topMargin > 0) {
            outState.putInt("TopMargin", topMargin);
        }
        if (aboveMargin > 0) {
            outState.putInt("AboveMargin", aboveMargin);
        }
    }

    /**
     * The URL wins when it is non-empty. Otherwise the item's path is used, or "" when the path is
     * empty. This dereferences mediaItem, so it needs either a URL or an item.
     */
    public String getMediaUrl() {
        if(TextUtils.isEmpty(mediaUrl)) {
            return TextUtils.isEmpty(mediaItem.getPath()) ? "" : mediaItem.getPath();
        }else {
            return mediaUrl;
        }
    }

    /**
     * The record is removed through fileService on this thread, while DeleteFileRunnable runs on a
     * new thread that is not awaited. The file name is broadcast locally, then the activity toasts
     * and finishes at once.
     */
    final void deleteFile() {
        if (mediaItem != null) {
            fileService.deleteMediaItem(mediaItem);
            Thread trd = new Thread(new DeleteFileRunnable(this));
            trd.start();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(VideoPlayerActivity.this);
            Intent intent = new Intent("com.mibetro.midrive.app.ui.fragment.FragmentLocalGallery.delete.file");

            intent.putExtra("fileName", mediaItem.getName());
            broadcastManager.sendBroadcast(intent);

            showToast(getString(R.string.delete_success));
            VideoPlayerActivity.this.finish();
        }
    }

    /**
     * Measures only while aboveMargin is not positive. The measurement happens before abovePadding
     * is hidden, so its laid-out height is still available.
     */
    private void hidePaddings() {
        if (aboveMargin <= 0) {
            int[] location = new int[2];
            topPadding.getLocationOnScreen(location);
            topMargin = location[1];
            aboveMargin = abovePadding.getHeight();
        }
        abovePadding.setVisibility(View.GONE);
        belowPadding.setVisibility(View.GONE);
    }

    public void initViews() {
        topPadding = findViewById(R.id.top_padding);
        abovePadding = findViewById(R.id.above_padding);
        belowPadding = findViewById(R.id.below_padding);

        buttonContainer = findViewById(R.id.btn_container);
        buttonDivider = findViewById(R.id.btn_divide);
        publishButton = findViewById(R.id.publish);
        deleteButton = findViewById(R.id.delete);

        publishButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // The publish button and its divider stay only if publishing or media sharing is enabled.
        // onClick checks the same two conditions in the same order.
        if (!com.mibetro.midrive.app.utils.AppUtils.canPublish(this) && !com.mibetro.midrive.app.utils.AppUtils.isFeatureEnabled(this, "intl-media-share")) {
            buttonDivider.setVisibility(View.GONE);
            publishButton.setVisibility(View.GONE);
        }

        buttonContainer.setOnTouchListener(new ControlTouchListener(this));
        if(mediaItem == null){//网络视频时，没有本地数据，因此无法删除和分享，所有按钮隐藏
            buttonContainer.setVisibility(View.INVISIBLE);
        }

        backgroundView = findViewById(R.id.video_player_background);
        // The background starts transparent and is faded in by FadeInRunnable 500 ms later.
        backgroundView.setAlpha(0);
        backgroundView.postDelayed(new FadeInRunnable(this), 500);
    }

    /**
     * Used for fullscreen and landscape. It hides the button row and fades the background in over
     * 200 ms. setAlpha(1) sets the end state, because an AlphaAnimation does not change the view's
     * alpha property.
     */
    public void showControls() {
        buttonContainer.setVisibility(View.GONE);

        backgroundView.setAlpha(1);
        backgroundView.clearAnimation();
        final AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        backgroundView.startAnimation(animation);
    }

    /**
     * Mirrors showControls. The row comes back visible only for a local item, and stays INVISIBLE
     * otherwise so it keeps its space.
     */
    public void hideControls() {
        if(mediaItem == null)
            buttonContainer.setVisibility(View.INVISIBLE);
        else
            buttonContainer.setVisibility(View.VISIBLE);

        backgroundView.setAlpha(0);
        backgroundView.clearAnimation();
        final AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        backgroundView.startAnimation(animation);
    }

    public void hideSystemBars() {
        // The flags are OR-ed into the current value so that unrelated UI flags are kept.
        int uiFlags = getWindow().getDecorView().getSystemUiVisibility();
        uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    public void showSystemBars() {
        int uiFlags = getWindow().getDecorView().getSystemUiVisibility();
        uiFlags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        uiFlags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * The HEVC decoding switch is set only for local items, and before the URL is given to the
     * player. The fragment then replaces whatever is in the video_player container.
     */
    public void initPlayer() {
        LogUtil.info(TAG, getMediaUrl());
        player = com.mibetro.midrive.viewer.PlayerFactory.create();
        if (mediaItem != null) {
            player.enableMediacodechevc(mediaItem.getHevc());
        }
        player.setMediaUrl(getMediaUrl(), null);
        player.setVideoPalyerActivity(this);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.video_player, player);
        fragmentTransaction.commit();
    }

    /**
     * Works only in portrait; in landscape onOrientationChanged manages the window. The margins
     * are measured first, before any flag change moves the layout. In fullscreen topPadding grows
     * by topMargin: with topMargin 72 and aboveMargin 300 it is 372, and it returns to 300 when
     * leaving.
     */
    public void toggleFullscreen() {
        if (!portrait) return;

        hidePaddings();

        fullscreen = !fullscreen;

        if (fullscreen) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideSystemBars();
            hideTitleBar();
            showControls();
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showSystemBars();
            showTitleBar();
            hideControls();
        }

        ViewGroup.LayoutParams layoutParams = topPadding.getLayoutParams();
        if (fullscreen) {
            layoutParams.height = topMargin + aboveMargin;
        } else {
            layoutParams.height = aboveMargin;
        }
        topPadding.setLayoutParams(layoutParams);
    }

    @Override
    public void closePlayer() {
        finish();
    }

    /**
     * The player may consume back first. After that, back leaves fullscreen instead of closing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (player != null) {
            if (player.onBackPressed()) {
                return;
            }
        }

        if (fullscreen) {
            toggleFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.publish) {
            if (com.mibetro.midrive.app.utils.AppUtils.canPublish(this)) {
                // On SDK levels below 18 publishing is refused with a toast.
                if (Build.VERSION.SDK_INT < 18) {
                    showToast(getString(R.string.cant_open));
                } else {
                    if (player != null) {
                        player.pauseVideo();
                    }
                    PublishActivity.startWithVideo(VideoPlayerActivity.this, mediaItem);
                }
            } else if (com.mibetro.midrive.app.utils.AppUtils.isFeatureEnabled(this, "intl-media-share")) {
                if (player != null) {
                    player.pauseVideo();
                }
                // mediaItem is non-null here, because without it the button row is never made
                // visible.
                com.mibetro.midrive.app.utils.AppUtils.shareFile(VideoPlayerActivity.this,new File(mediaItem.getPath()),"video/*");
            }
        } else if (v.getId() == R.id.delete) {
            dialog = new com.mibetro.midrive.base.ui.view.CommonDialog(VideoPlayerActivity.this);
            dialog.setMessageText(getString(R.string.dc_video_delete_confirm));
            dialog.setNegativeButton(getString(R.string.cancel), null);
            dialog.setPositiveButton(getString(R.string.confirm), new DeleteConfirmListener(this));
            dialog.show();
        }
    }


    @Override
    public boolean isLiveMode() {
        return false;
    }

    @Override
    public void onLoadError() {
        // The dialog cannot be cancelled by the user. A DismissDialogRunnable is posted on the
        // inherited handler 3000 ms later.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessageText(getString(R.string.player_load_error));
        dialog.setCancelable(false);
        dialog.show();
        handler.postDelayed(new DismissDialogRunnable(this, dialog), 3000);
    }

    /**
     * The argument is ignored. The title set in onCreate is returned.
     */
    @Override
    public String getVideoTitle(String loadMore) {
        return getTitle().toString();
    }

    /**
     * The fullscreen flag is never changed here. Landscape applies the fullscreen window and
     * controls unless fullscreen is already on, then swaps topPadding for the above and below
     * paddings. Portrait restores the normal window only when fullscreen is off, and sizes
     * topPadding by the same rule as toggleFullscreen.
     */
    @Override
    public void onOrientationChanged(boolean portrait) {
        hidePaddings();

        this.portrait = portrait;
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (!fullscreen) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(lp);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                showSystemBars();
                showTitleBar();
                hideControls();
            }

            ViewGroup.LayoutParams layoutParams = topPadding.getLayoutParams();
            if (fullscreen) {
                layoutParams.height = topMargin + aboveMargin;
            } else {
                layoutParams.height = aboveMargin;
            }
            topPadding.setVisibility(View.VISIBLE);
            abovePadding.setVisibility(View.GONE);
            belowPadding.setVisibility(View.GONE);
            topPadding.setLayoutParams(layoutParams);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            if (!fullscreen) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(lp);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                hideSystemBars();
                hideTitleBar();
                showControls();
            }

            topPadding.setVisibility(View.GONE);
            abovePadding.setVisibility(View.VISIBLE);
            belowPadding.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No player events are handled.
     */
    @Override
    public void onPlayerEvent() {

    }
}
