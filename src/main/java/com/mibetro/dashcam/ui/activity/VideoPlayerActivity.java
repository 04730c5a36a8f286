/*
 * Plays one dash-cam video and offers download, delete, file details and an RS overlay toggle. The
 * video is either a local file given as a path or a device file described by a JSON MediaFileItem.
 * onCreate restores both inputs from saved state or the intent and builds the views. It then
 * either adds a player fragment for the local path straight away, or creates a presenter chosen by
 * the device's model tier. Fullscreen state is shared by toggleFullscreen, setLoading and back
 * handling, and is entered only while the screen is portrait. Download fetches nothing here: it
 * returns the file JSON and the presenter's path to the caller as the activity result.
 */
package com.mibetro.dashcam.ui.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.download.DownloadManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.contract.PlaybackControl;
import com.mibetro.dashcam.ui.presenter.impl.VideoPlaybackPresenter;
import com.mibetro.dashcam.ui.presenter.impl.VideoPlayerPresenter;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.util.DateUtil;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;
import com.selnelor.camplayer.HiCamHttpStreamPlayerFragment;

import io.reactivex.Observable;

import okhttp3.Request;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import tv.danmaku.ijk.media.viewer.RsData;

public class VideoPlayerActivity extends BaseDeviceActivity implements View.OnClickListener, VideoPlayerCallback {

    /**
     * Keys shared by the launching intent and the saved-state bundle; EXTRA_MEDIA_FILE and
     * EXTRA_DOWNLOAD_URL also key the download result handed back to the caller.
     */
    public static final String EXTRA_MEDIA_FILE = "media_file";
    public static final String EXTRA_LOCAL_FILE = "local_file";
    public static final String EXTRA_DOWNLOAD_URL = "download_url";

    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    private View moreButton;
    private View returnButton;
    private TextView titleView;
    private PlaybackControl presenter;
    private View backgroundFrame;
    private View foregroundFrame;
    private View btnContainer;
    private View downloadButton;
    private View deleteButton;
    private View topContainer;
    private View qualityTipView;
    private View rsButton;

    private String localFilePath;
    /**
     * portrait starts true and is set only by setLoading; toggleFullscreen does nothing while it
     * is false. fullscreen records the state toggleFullscreen last applied.
     */
    private boolean portrait = true;
    private boolean fullscreen;
    private VideoPlayerBase videoPlayer;
    private DownloadManager playerHelper;

    private int pendingCount;
    private MediaFileItem mediaFile;
    private List<RsData> rsDataList;
    private View rsPaddingView;

    /**
     * Deletes the file at localFilePath on a new thread, then closes the page after the attempt.
     * Without a local path, the work is handed to presenter.start() instead.
     */
    private void deleteLocalFile() {
        showCircleProgress();
        if (!TextUtils.isEmpty(localFilePath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(localFilePath);
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The spinner and finish are posted through handler rather than run on the
                    // worker thread that did the delete.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideCircleProgress();
                            closePage();
                        }
                    });
                }
            }).start();
        } else {
            presenter.start();
        }
    }

    @Override
    public boolean canPlay() {
        return false;
    }


    public void onDeleteFail() {
        hideCircleProgress();
        showSnack(getString(R.string.delete_fail));
    }

    /**
     * Completes a device-side delete: shows a snack and sends a local broadcast whose "file" extra
     * holds the media file as JSON. DashCamUtils records the deletion on the same broadcast
     * manager, then the page closes.
     */
    public void onDeleteSuccess() {
        hideCircleProgress();
        showSnack(getString(R.string.delete_success));
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("action.delete.devcie.file");
        intent.putExtra("file", JSON.toJSONString(mediaFile));
        DashCamUtils.recordDeleteFileBroadcast(mediaFile, localBroadcastManager);
        localBroadcastManager.sendBroadcast(intent);
        closePage();
    }

    /**
     * Takes the title from the local path if set, otherwise from mediaFile's name, keeping only
     * the part after the last slash and before the last dot. Example: "/sdcard/DCIM/NORM0001.MP4"
     * gives "NORM0001". A dot at index 0 is kept, so ".mp4" stays ".mp4". One of the two sources
     * must be present, since the fallback reads mediaFile directly.
     */
    public String getDisplayName() {
        String displayName;
        if (!TextUtils.isEmpty(localFilePath)) {
            displayName = localFilePath;
        } else {
            displayName = mediaFile.getFileName();
        }
        int start = displayName.lastIndexOf("/");
        if (start >= 0) {
            displayName = displayName.substring(start + 1);
        }
        if (displayName.lastIndexOf(".") > 0) {
            displayName = displayName.substring(0, displayName.lastIndexOf("."));
        }
        return displayName;
    }


    public void hideControls() {
        topContainer.setVisibility(View.GONE);
        btnContainer.setVisibility(View.GONE);
        qualityTipView.setVisibility(View.GONE);
    }

    /**
     * Binds the views and wires click handling. It must run after localFilePath and mediaFile are
     * set, because the title and the RS button visibility read them.
     */
    public void initViews() {
        titleView = findViewById(R.id.page_title);
        returnButton = findViewById(R.id.page_return);
        moreButton = findViewById(R.id.page_more);
        topContainer = findViewById(R.id.top_container);
        qualityTipView = findViewById(R.id.video_quality_tip);
        foregroundFrame = findViewById(R.id.video_player);
        btnContainer = findViewById(R.id.btn_container);
        downloadButton = findViewById(R.id.download);
        deleteButton = findViewById(R.id.delete);
        rsButton = findViewById(R.id.rs);
        rsPaddingView = findViewById(R.id.rs_padding);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        qualityTipView.setOnClickListener(this);
        titleView.setText(getDisplayName());
        returnButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        rsButton.setOnClickListener(this);

        // The RS button and its padding show only when mediaFile reports getHasRS() as true; a
        // null file or a null flag hides both.
        if (mediaFile == null || mediaFile.getHasRS() == null || !mediaFile.getHasRS()) {
            rsButton.setVisibility(View.GONE);
            rsPaddingView.setVisibility(View.GONE);
        } else {
            rsButton.setVisibility(View.VISIBLE);
            rsPaddingView.setVisibility(View.VISIBLE);
        }

        // foregroundFrame is reassigned here, so the fullscreen click listener below goes on
        // foreground_frame rather than on the video_player container.
        foregroundFrame = findViewById(R.id.foreground_frame);
        backgroundFrame = findViewById(R.id.background_frame);
        // Top padding equal to the status bar height keeps the title bar below the status bar.
        topContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        // Consuming every touch keeps taps on the button bar from reaching the frames behind it,
        // so they do not toggle fullscreen.
        btnContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // For local files the bar is hidden but keeps its layout space.
        if (!TextUtils.isEmpty(localFilePath)) {
            btnContainer.setVisibility(View.INVISIBLE);
        }
        // The fullscreen toggle is attached only after 500 ms, so taps in the first half second
        // after setup do nothing.
        backgroundFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                foregroundFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFullscreen();
                    }
                });
            }
        }, 500);
    }

    @Override
    public void onBackPressedSupport() {
        // Back goes to the player first; if the player does not consume it, fullscreen is left
        // before the page itself is allowed to close.
        if (videoPlayer == null || !videoPlayer.onBackPressed()) {
            if (fullscreen) {
                toggleFullscreen();
            } else {
                super.onBackPressedSupport();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Pauses playback and asks for storage write permission. On grant, it returns the media
        // file JSON and presenter.getPath() as RESULT_OK so the caller can run the download.
        if (v.getId() == R.id.download) {
            if (videoPlayer != null) {
                videoPlayer.pauseVideo();
            }
            runWithPermissions(() -> {
                Intent data = new Intent();
                data.putExtra(EXTRA_MEDIA_FILE, JSON.toJSONString(mediaFile));
                data.putExtra(EXTRA_DOWNLOAD_URL, presenter.getPath());
                setResult(RESULT_OK, data);
                finish();
            }, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else if (v.getId() == R.id.delete) {
            if (videoPlayer != null) {
                videoPlayer.pauseVideo();
            }
            // The delete runs only from the confirm button; the cancel button just closes the
            // dialog.
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getString(R.string.dc_delete_video_confirm));
            dialog.setLeftButton(getString(R.string.dc_delete_cancel), null);
            dialog.setRightButton(getString(R.string.dc_delete_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteLocalFile();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.video_quality_tip) {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle(R.string.dc_picture_quality_description);
            dialog.setMessageText(getString(R.string.dc_picture_quality_description_detail));
            dialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.rs) {
            toggleRs(v);
        } else if (v.getId() == R.id.page_more) {
            showFileDetail();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
        setContentLayout(R.layout.dc_activity_video_player);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        String json;
        // Saved state wins over the intent so that a recreated activity plays the same file.
        if (savedInstanceState != null) {
            json = savedInstanceState.getString(EXTRA_MEDIA_FILE);
            localFilePath = savedInstanceState.getString(EXTRA_LOCAL_FILE);
        } else {
            json = getIntent().getStringExtra(EXTRA_MEDIA_FILE);
            localFilePath = getIntent().getStringExtra(EXTRA_LOCAL_FILE);
        }
        if (!TextUtils.isEmpty(json)) {
            mediaFile = JSON.parseObject(json, MediaFileItem.class);
        }

        initViews();
        // A local path plays at once; otherwise a presenter drives the device file,
        // VideoPlaybackPresenter for model tier 1 and VideoPlayerPresenter for every other tier.
        if (!TextUtils.isEmpty(localFilePath)) {
            initPlayer();
        } else {
            if (DashCamUtils.getModelTier(getPlatformName()) == 1) {
                presenter = new VideoPlaybackPresenter(this, mediaFile);
                if ("MAIStreamMediaDashCam".equals(getPlatformName()) ||
                        "MAI4KHisiDashCam".equals(getPlatformName())) {
                } else if ("Mai16HisDashCam".equals(getPlatformName())) {
                }
            } else {
                presenter = new VideoPlayerPresenter(this, mediaFile);
            }
            presenter.stop();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same two keys onCreate reads back, with mediaFile serialised again as JSON.
        outState.putString(EXTRA_MEDIA_FILE, JSON.toJSONString(mediaFile));
        outState.putString(EXTRA_LOCAL_FILE, localFilePath);
    }

    public void closePage() {
        finish();
    }

    @Override
    public void onPaused() {
    }

    /**
     * On entering fullscreen, hides the button bar and fades the background frame from transparent
     * to opaque over 200 ms.
     */
    public void fadeInBackground() {
        btnContainer.setVisibility(View.GONE);
        backgroundFrame.setAlpha(1);
        backgroundFrame.clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(200);
        backgroundFrame.startAnimation(alphaAnimation);
    }

    /**
     * On leaving fullscreen, restores the button bar (invisible for local files, visible
     * otherwise) and fades the background out over 200 ms.
     */
    public void fadeOutBackground() {
        if (!TextUtils.isEmpty(localFilePath)) {
            btnContainer.setVisibility(View.INVISIBLE);
        } else {
            btnContainer.setVisibility(View.VISIBLE);
        }
        backgroundFrame.setAlpha(0);
        backgroundFrame.clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(200);
        backgroundFrame.startAnimation(alphaAnimation);
    }


    public void showControls() {
        topContainer.setVisibility(View.VISIBLE);
        btnContainer.setVisibility(View.VISIBLE);
        qualityTipView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the player fragment, points it at the local path or at the presenter's name, and
     * adds it to the video_player container. MAIHisiMirrorDashCam gets
     * HiCamHttpStreamPlayerFragment and every other platform the factory default.
     * Mai2800HisiDashCam also has its GPS info turned off.
     */
    public void initPlayer() {
        String url;
        if (!TextUtils.isEmpty(localFilePath)) {
            url = localFilePath;
        } else {
            url = presenter.getName();
        }
        AppLog.logDebug(TAG, url);

        // get player fragment
        if ("MAIHisiMirrorDashCam".equals(getPlatformName())) {
            videoPlayer = HiCamHttpStreamPlayerFragment.newInstance();
        } else {
            videoPlayer = VideoPlayerFactory.create();
        }
        videoPlayer.setMediaUrl(url, null);
        videoPlayer.setVideoPalyerActivity(this);
        if ("Mai2800HisiDashCam".equals(getPlatformName())) {
            videoPlayer.showGpsInfo(false);
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragment = supportFragmentManager.beginTransaction();
        int containerId = R.id.video_player;
        fragment.add(containerId, videoPlayer);
        fragment.commit();
    }

    /**
     * Switches between fullscreen and the normal layout. Fullscreen sets the window flags
     * FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, hides the controls and system UI, and fades the
     * background in; the normal layout reverses each step. The call is ignored while landscape,
     * where setLoading governs the window flags.
     */
    public void toggleFullscreen() {
        if (!portrait) {
            return;
        }
        fullscreen = !fullscreen;
        if (fullscreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideControls();
            hideSystemUi();
            fadeInBackground();
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showControls();
            showSystemUi();
            fadeOutBackground();
        }
    }

    /**
     * Locks the screen to portrait when the argument is true and to landscape otherwise, and
     * stores the value in portrait. Outside fullscreen the window follows: portrait clears the
     * fullscreen flags and shows the controls, while landscape sets them and hides the controls.
     * In fullscreen the flags are left as they are.
     */
    @Override
    public void setLoading(boolean portrait) {
        this.portrait = portrait;
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (!fullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                showControls();
                showSystemUi();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (!fullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                hideControls();
                hideSystemUi();
            }
        }
    }

    /**
     * Shows a non-cancelable load-error dialog. 3000 ms later it dismisses the dialog, if it is
     * still showing and the activity is not already finishing, and then finishes the page.
     */
    @Override
    public void onPlayerReady() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText(getString(R.string.dc_player_load_error));
        dialog.setCancelable(false);
        dialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
                finish();
            }
        }, 3000);
    }

    @Override
    public void onPlayerError() {
    }

    /**
     * Returns the activity title; the argument is not used.
     */
    @Override
    public String getResourceText(String str) {
        return getTitle().toString();
    }


    /**
     * Toggles the RS overlay based on the button's selected state, and ClickThrottle drops rapid
     * repeat taps. Turning it on builds a HisiFileNode from mediaFile. On the io scheduler it
     * fetches and parses the RS data over HTTP unless rsDataList is already set, then on the main
     * thread hands the list to the player and opens the overlay. The button's selected state flips
     * at once, before the fetch finishes.
     */
    void toggleRs(final View v) {
        if (ClickThrottle.isFastClick()) return;
        if (v.isSelected()) {
            videoPlayer.stopRs();
        } else {
            if (mediaFile != null) {

                HisiFileNode fileNode = new HisiFileNode();
                fileNode.setPath(mediaFile.getFilePath());
                fileNode.setName(mediaFile.getFileName());

                Observable.just(fileNode)
                        .flatMap(hisiFileNode -> {
                            if (rsDataList == null) {
                                Pair<Request, OkHttpClient> p = DashCamUtils.buildHttpPair(hisiFileNode);
                                // execute() blocks, which is why this runs on Schedulers.io(); an
                                // IOException thrown here ends the stream in onError.
                                Response res = p.second.newCall(p.first).execute();
                                if (res.isSuccessful() && res.body() != null) {
                                    try {
                                        // An IOException from reading or parsing the body is only
                                        // logged, and the flow falls through to emitting
                                        // rsDataList.
                                        return Observable.just(RsData.parse(res.body().bytes()));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return Observable.just(rsDataList);
                        })
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<List<RsData>>() {
                            @Override
                            public void onNext(@NonNull List<RsData> rsData) {
                                videoPlayer.setRsData(rsData);
                                videoPlayer.openRs();
                            }

                            @Override
                            public void onError(@NonNull Throwable throwable) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
        v.setSelected(!v.isSelected());
    }

    /**
     * Builds a multi-line details dialog. The name and size lines always appear, with a null size
     * counted as 0. Time, resolution, fps and duration appear only when present and, for the
     * numbers, positive.
     */
    private void showFileDetail() {
        if (mediaFile == null) return;
        StringBuilder message = new StringBuilder();
        message.append(getString(R.string.dc_media_file_name, mediaFile.getFileName()));
        if (mediaFile.getFileTime() != null) {
            message.append("\n");
            message.append(getString(R.string.dc_media_file_data_time, DateUtil.formatDateTime(new Date(mediaFile.getFileTime()))));
        }
        message.append("\n");
        message.append(getString(R.string.dc_media_file_size, FileUtil.formatFileSize(mediaFile.getFileSize() != null ? mediaFile.getFileSize() : 0, "B", 0)));
        if (mediaFile.getWidth() != null && mediaFile.getWidth() > 0 && mediaFile.getHeight() != null && mediaFile.getHeight() > 0) {
            message.append("\n");
            message.append(getString(R.string.dc_media_file_resolution, String.valueOf(mediaFile.getWidth()), String.valueOf(mediaFile.getHeight())));
        }
        if (mediaFile.getFps() != null && mediaFile.getFps() > 0) {
            message.append("\n");
            message.append(getString(R.string.dc_media_file_fps, String.valueOf(mediaFile.getFps())));

        }
        if (mediaFile.getDuration() != null && mediaFile.getDuration() > 0) {
            // Duration is in milliseconds: 125400 gives 2 minutes and a remainder of 5400, which
            // rounds to 5 seconds and is shown as "02:05".
            long minutes = mediaFile.getDuration() / (60 * 1000);
            long seconds = Math.round((mediaFile.getDuration() % (60 * 1000)) / 1000.0f);
            message.append("\n");
            message.append(getString(R.string.dc_media_file_duration, String.format("%02d:%02d", minutes, seconds)));
        }
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitleText(getString(R.string.dc_media_file_detail));
        dialog.setMessageGravity(message.toString(), Gravity.START);
        dialog.setSingleButton(getString(R.string.know), null);
        dialog.show();
    }
}
