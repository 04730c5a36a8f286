/*
 * Shows one shared video post and lets the viewer play, download or share it. The post arrives as
 * JSON, from the intent or from saved state. onCreate parses it into feed, then loadVideoInfo
 * requests the video details and the poster's user info. refreshView fills the header, device
 * label, comment and location, and mounts a player fragment. isOriginalQuality decides whether the
 * compressed or the original URL plays, and it drives both the controller label and the quality
 * popup. Fullscreen changes switch orientation and hide or show the page chrome and system bars.
 */
package com.mibetro.midrive.app.ui.activity.gallery;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.api.feed.FeedInfoRequest;
import com.mibetro.midrive.app.api.feed.FeedVideoRequest;
import com.mibetro.midrive.app.api.feed.PlayCountRequest;
import com.mibetro.midrive.app.api.feed.UserInfoRequest;
import com.mibetro.midrive.app.util.AppUtils;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedUserInfo;
import com.mibetro.midrive.app.model.FeedVideo;
import com.mibetro.midrive.app.service.AccountService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.view.QualityPopup;
import com.mibetro.midrive.app.ui.view.ZoneMediaController;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.ImageLoader;
import com.mibetro.midrive.base.service.ImageLoaderFactory;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.viewer.PlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import java.util.Date;

public class MyZoneVideoActivity extends BaseActivity implements View.OnClickListener, PlayerCallback, ZoneMediaController.ZoneMediaListener, QualityPopup.QualityPopupListener {

    /**
     * One key serves as both the intent extra and the saved-state key, so a recreated activity
     * reads back the same JSON string it was started with.
     */
    public static final String FEED_KEY = "feed";

    private static final String TAG = "MyZoneVideoActivity";

    private LinearLayout contentView;
    private View paddingView;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView deviceView;
    private TextView timeView;
    private TextView commentView;
    private RelativeLayout playContentView;
    private LinearLayout locationContentView;
    private TextView locationView;
    private TextView forwardView;
    LinearLayout topContentView;

    /**
     * Parsed from feedJson in onCreate before any request is sent, because loadVideoInfo reads the
     * video id and user id from it.
     */
    Feed feed;

    FeedVideo feedVideo;

    /**
     * When true, refreshView skips building the page and only shows page state 0, guarded by
     * playerShown.
     */
    boolean inPlayerMode;

    private String feedJson;

    private ImageLoader avatarLoader;

    /**
     * False means the compressed URL is playing. refreshView forces it to true when the video has
     * no compressed URL, and onQualitySelected sets it from the popup choice.
     */
    private boolean isOriginalQuality = false;

    f.b.a.b.n downloader;

    private boolean playerShown;

    ISnsManager snsManager;

    FeedUserInfo feedUserInfo;

    VideoPlayer videoPlayer;

    /**
     * Keeps reportPlayCount to at most one request for each activity instance.
     */
    private boolean playCountReported;

    ProgressDialog downloadDialog;

    ConfirmDialog alertDialog;

    ZoneMediaController mediaController;

    private View.OnClickListener moreClickListener = new MoreClickListener(this);

    /**
     * Only hides the loading indicator; shareTo calls it when the chosen share route is not
     * supported.
     */
    final void reloadData() {
        hideLoading();
    }

    /**
     * Shows loading, then requests feed info keyed by the feed id.
     */
    final void loadFeedUserInfo(){
        showLoading();
        new FeedInfoRequest(this, new FeedUserInfoCallback(this)).request(feed.getId());
    }

    /**
     * Sends two independent requests, for the video by video id and for the poster by user id,
     * behind a single loading indicator that refreshView hides.
     */
    private void loadVideoInfo() {
        showLoading();
        new FeedVideoRequest(this, new FeedVideoCallback(this)).request(feed.getVideoId());
        new UserInfoRequest(this, new UserInfoCallback(this)).send(feed.getUserId());
    }

    /**
     * The object is built only on the first call and reused afterwards. It is configured with the
     * application's download path and a DownloaderCallback.
     */
    private void initDownloader() {
        if (downloader == null) {
            downloader = new f.b.a.b.n.a_2(this)
                    .a(f.b.a.b.n.a(this, BaseApplication.getInstance(this).getDownloadPath()))
                    .a(new DownloaderCallback(this))
                    .a();
        }
    }

    private void initViews() {
        contentView = (LinearLayout) findViewById(R.id.content);
        paddingView = findViewById(R.id.padding1);
        topContentView = (LinearLayout) findViewById(R.id.top_content);
        avatarView = (CircleImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        deviceView = (TextView) findViewById(R.id.device);
        timeView = (TextView) findViewById(R.id.time);
        commentView = (TextView) findViewById(R.id.comment);
        playContentView = (RelativeLayout) findViewById(R.id.paly_content);
        locationContentView = (LinearLayout) findViewById(R.id.location_content);
        locationView = (TextView) findViewById(R.id.location);
        forwardView = (TextView) findViewById(R.id.forward);

        forwardView.setOnClickListener(new ForwardClickListener(this));
    }

    /**
     * Skips when a report was already made, when no video is loaded, or when the video id is
     * empty. The flag is set before sending, so a failed request is never retried.
     */
    final void reportPlayCount() {
        if (!playCountReported && feedVideo != null && !TextUtils.isEmpty(feedVideo.getId())) {
            playCountReported = true;
            new PlayCountRequest(this, new PlayCountCallback(this)).send(feedVideo.getId(), 0);
        }
    }

    final void checkStoragePermission() {
        requestPermission(new StoragePermissionCallback(this), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Needs feedVideo to be loaded. Playback is paused first, then a progress dialog opens at "0%"
     * with cancel and progress listeners. The original URL is fetched, not the compressed one,
     * whatever quality is playing.
     */
    final void startDownload(){
        initDownloader();
        if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.downloading));
        downloadDialog.setProgress("0%", 0);
        downloadDialog.setOnCancelListener(new DownloadCancelListener(this));
        downloadDialog.setListener(new DownloadProgressListener(this));
        downloadDialog.show();

        downloadVideo(feedVideo.getVideoUrl());
    }

    private void updateVideoQuality() {
        // A height of null falls back to 1080, so the original label reads with 1080; a video
        // reporting 720 gets a label formatted with 720.
        int height = feedVideo.getHeight() != null ? feedVideo.getHeight() : 1080;
        mediaController.setVideoQuality(isOriginalQuality ? getString(R.string.my_zone_video_quality_riginal, height)
                : getString(R.string.my_zone_video_quality_high));
    }

    /**
     * Picks one of three outcomes. Player mode shows page state 0 once. Missing data shows the
     * empty page only when both video and user are absent. Otherwise the full detail view is
     * built.
     */
    final void refreshView() {
        hideLoading();
        if (inPlayerMode) {
            if (!playerShown) {
                showPageState(0);
                playerShown = true;
            }
        } else if (feedVideo == null || feedUserInfo == null) {
            // Only show the empty page when neither the video nor the user could be loaded
            if (feedVideo == null && feedUserInfo == null) {
                showEmptyView(ContextCompat.getDrawable(this, R.mipmap.ic_myzone_detail_empty),
                        getString(R.string.my_zone_detail_empty));
            }
        } else {
            // The more button is installed only once both the video and the user info are present.
            setRightIcon(R.drawable.ic_home_more, moreClickListener);
            contentView.setVisibility(View.VISIBLE);
            topContentView.setVisibility(View.VISIBLE);
            nameView.setText(TextUtils.isEmpty(feedUserInfo.getDisplayName()) ? "" : feedUserInfo.getDisplayName());
            if (!TextUtils.isEmpty(feedUserInfo.getUserAvatarUrl()))
                avatarLoader.displayImage(feedUserInfo.getUserAvatarUrl(), avatarView);
            timeView.setText(AppUtils.formatTime(new Date(feed.getCreateTime()), null, this));
            deviceView.setVisibility(View.VISIBLE);
            // The device label falls back to the generic share device text when the module or type
            // is missing, or when no plugin matches them.
            if (feedVideo.getDeviceModule() == null || feedVideo.getDeviceType() == null) {
                deviceView.setText(getString(R.string.my_zone_detail_from_device, getString(R.string.my_zone_share_device)));
            } else {
                DeviceType deviceType = new DeviceType();
                deviceType.setModule(feedVideo.getDeviceModule());
                deviceType.setType(feedVideo.getDeviceType());
                IPlatformPlugin plugin = AppUtils.getPlugin(this, deviceType);
                if (plugin != null) {
                    deviceView.setText(getString(R.string.my_zone_detail_from_device, plugin.getPluginName()));
                } else {
                    deviceView.setText(getString(R.string.my_zone_detail_from_device, getString(R.string.my_zone_share_device)));
                }
            }
            // Empty post text hides the comment row entirely instead of showing a blank line.
            commentView.setVisibility(TextUtils.isEmpty(feed.getText()) ? View.GONE : View.VISIBLE);
            commentView.setText(TextUtils.isEmpty(feed.getText()) ? "" : feed.getText());

            playContentView.setVisibility(View.VISIBLE);
            // Without a compressed version only the original video can be played
            if (TextUtils.isEmpty(feedVideo.getCompressVideoUrl())) {
                isOriginalQuality = true;
                initPlayer(feedVideo.getVideoUrl());
            } else {
                initPlayer(feedVideo.getCompressVideoUrl());
            }

            // The point of interest row appears only when the video carries a non-empty poi.
            if (!TextUtils.isEmpty(feedVideo.getPoi())) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(feedVideo.getPoi());
            } else {
                locationView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If the player reports that it consumed the back press, the activity stays open.
        if (videoPlayer != null && videoPlayer.onBackPressed()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the intent, so a restore uses the JSON written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            feedJson = savedInstanceState.getString(FEED_KEY);
        } else {
            feedJson = getIntent().getStringExtra(FEED_KEY);
        }
        feed = JSON.parseObject(feedJson, Feed.class);
        setTitle(getString(R.string.my_zone_detail_video));
        setContentView(R.layout.activity_my_zone_video_detail);

        avatarLoader = ImageLoaderFactory.getImageLoader(this);

        snsManager = BaseApplication.getInstance(this).getSnsManager();

        initViews();
        loadVideoInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the player reference after the activity is torn down.
        videoPlayer = null;

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDownloadClick(View v) {
        // The back press goes to the player first, and only then is storage permission requested.
        if (videoPlayer != null) {
            videoPlayer.onBackPressed();
        }
        checkStoragePermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing closes any open alert. Cancelling the download dialog also fires its
        // OnCancelListener, which is DownloadCancelListener.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.cancel();
        }
    }

    @Override
    public void onQualityClick(View v) {
        // Without a compressed URL there is nothing to switch between, so no popup is shown.
        if (TextUtils.isEmpty(feedVideo.getCompressVideoUrl())){
            return;
        }

        mediaController.formatVideoCount(3600 * 1000);
        int height = 1080;
        height = feedVideo.getHeight() != null ? feedVideo.getHeight() : height;

        // The first option is the compressed "high" quality and the second is the original,
        // labelled with the height. The current isOriginalQuality is passed so the popup knows
        // which option is selected.
        QualityPopup qualityPopup = new QualityPopup(this, getString(R.string.my_zone_video_quality_high),
                getString(R.string.my_zone_video_quality_riginal, height), isOriginalQuality, this);
        qualityPopup.setOnDismissListener(new QualityDismissListener(this));
        qualityPopup.show(v);
        // Hands the popup to the controller.
        mediaController.setPopWindow(qualityPopup);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the raw JSON string rather than the parsed Feed, matching what onCreate reads
        // back.
        outState.putString(FEED_KEY, feedJson);
    }

    public void hideSystemBars() {
        // ORs the two flags into the existing visibility, so other flags stay as they were;
        // showSystemBars clears only these same two bits.
        int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | uiFlags);
    }

    public void showSystemBars() {
        int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~uiFlags);
    }

    @Override
    public void onQualitySelected(boolean originalQuality) {
        // The label is updated before playback restarts. The original choice plays getVideoUrl and
        // the other plays getCompressVideoUrl.
        isOriginalQuality = originalQuality;

        updateVideoQuality();
        videoPlayer.play(originalQuality ? feedVideo.getVideoUrl() : feedVideo.getCompressVideoUrl(), null);
    }

    final void downloadVideo(String url) {
        downloader.a(url, null, new DownloadFileCallback(this), true);
    }

    /**
     * Codes 0 and 1 take the WeChat checks and 2 takes the Weibo checks. Any other value skips all
     * checks and goes straight to sharing. An unsupported route only hides loading and stops. A
     * missing app shows an acknowledgement dialog and stops.
     */
    public void shareTo(int location) {
        // 0 and 1 share through WeChat, 2 through Weibo
        switch (location) {
            case 0:
            case 1:
                if (!snsManager.supportShareWebByWeiXin(this)) {
                    reloadData();
                    return;
                }
                if (!snsManager.isWXInstalled(this)) {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setContent(getString(R.string.wx_share_not_install));
                    dialog.setPositiveButton(getString(R.string.know), new WxInstallAckListener(this));
                    dialog.show();
                    return;
                }
                break;
            case 2:
                // The Weibo support check and dialog run only when Weibo is reported as not
                // installed; an installed Weibo goes straight to sharing.
                if (!snsManager.isWBInstalled(this)) {
                    if (!snsManager.supportShareWebByWB(this)) {
                        reloadData();
                        return;
                    }
                    if (!snsManager.isWBInstalled(this)) {
                        ConfirmDialog dialog = new ConfirmDialog(this);
                        dialog.setContent(getString(R.string.wb_share_not_install));
                        dialog.setPositiveButton(getString(R.string.know), new WbInstallAckListener(this));
                        dialog.show();
                        return;
                    }
                }
                break;
        }
        String coverUrl = feedVideo.getCoverUrl();
        // The share link is the configured feed page plus the query, so feed id 42 gives
        // "<h5feedpage>?feedId=42".
        String shareUrl = AccountService.getInstance((Context) this).getConfig().appParamList.h5feedpage + "?feedId=" + feed.getId();
        // Uses the post text as the title, or a default title built from the app name when the
        // text is empty.
        String shareTitle = TextUtils.isEmpty(feed.getText()) ? getString(R.string.publish_video_share_default_title, getString(R.string.app_name)) : feed.getText();
        String shareDesc = getString(R.string.publish_video_share_default_des, getString(R.string.app_name));
        ShareHandler shareHandler = new ShareHandler(this);
        // The cover image loads asynchronously, and the share happens in ShareCallback with the
        // prepared URL, title, description and handler.
        avatarLoader.loadImage(coverUrl, new ShareCallback(this, location, shareUrl, shareTitle, shareDesc, shareHandler));
    }

    /**
     * Wires the controller to this activity and shows the play count and quality label. It then
     * creates a player whose HEVC mediacodec flag is on only when the codec is exactly "H265",
     * with case mattering. The player is added as a fragment into the video_player container.
     */
    public void initPlayer(String videoUrl) {
        mediaController = (ZoneMediaController) findViewById(R.id.zone_controller);
        mediaController.setZoneMediaListener(this);
        mediaController.setVideoCount(feedVideo.getPlayCount());
        updateVideoQuality();
        videoPlayer = VideoPlayerFactory.create();
        videoPlayer.setMediaController(mediaController);
        videoPlayer.enableMediacodechevc("H265".equals(feedVideo.getCodec()));
        videoPlayer.setMediaUrl(videoUrl, null);
        videoPlayer.setVideoPalyerActivity(this);
        videoPlayer.setOnPreparedListener(new PlayerPreparedListener(this));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.video_player, videoPlayer);
        transaction.commit();
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // A true flag restores the portrait page: chrome visible, fullscreen and no-limits flags
        // cleared, bars and title shown. A false flag does the reverse in landscape.
        if (isFullscreen) {
            paddingView.setVisibility(View.VISIBLE);
            topContentView.setVisibility(View.VISIBLE);
            commentView.setVisibility(TextUtils.isEmpty(feed.getText()) ? View.GONE : View.VISIBLE);
            locationContentView.setVisibility(View.VISIBLE);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Clears only the fullscreen bit in the existing attributes, so other window flags are
            // kept.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            showSystemBars();
            showTitleBar();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

            // Lets the window lay out past the screen insets so the landscape video can cover the
            // area the bars would use.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            hideSystemBars();
            hideTitleBar();

            paddingView.setVisibility(View.GONE);
            topContentView.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
            locationContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    public void onPlayError() {
        // The dialog cannot be dismissed by the user. PlayErrorDelayRunnable is posted three
        // seconds later on the inherited handler.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent(getString(R.string.player_load_error));
        dialog.setCancelable(false);
        dialog.show();
        handler.postDelayed(new PlayErrorDelayRunnable(this), 3 * 1000);
    }

    @Override
    public boolean isSeekable() {
        // Always reports the player as not seekable.
        return false;
    }

    @Override
    public String getLabel(String name) {
        return null;
    }
}
