/*
 * Lists the recordings of one type from a connected mirror, grouped by day, and plays and
 * downloads the selected one. onCreate maps the requested type to a numeric code and a title, then
 * loadVideoList fills the VideoListController and selects the first entry. A selection goes
 * through selectVideo, which stores currentVideo and posts a delayed message; handleMessage turns
 * that message into preparePlayer, which swaps in a fresh player fragment. The download button
 * asks for storage permission. startDownload then pauses playback, shows a progress dialog and
 * runs downloadVideo, whose listener resumes playback and registers finished files with the
 * application. The paused flag is set when state is saved and cleared on resume, and it keeps
 * preparePlayer from committing fragment transactions in between.
 */
package com.mibetro.smartmirror.ui.activity.gallery;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadListener;
import app.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.cardvr.VideoListRequest;
import com.mibetro.smartmirror.model.CardvrVideo;
import com.mibetro.smartmirror.ui.adapter.VideoGroup;
import com.mibetro.smartmirror.ui.adapter.VideoListController;
import com.mibetro.smartmirror.ui.adapter.VideoSelectListener;
import com.mibetro.smartmirror.util.MirrorHelper;

import io.reactivex.functions.Action;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SmartMirrorVideoBrowserActivity extends BaseDeviceActivity implements VideoPlayerCallback, VideoSelectListener {

    private static final String TAG = SmartMirrorVideoBrowserActivity.class.getSimpleName();

    /**
     * Key for the type name in both the launching intent's extras and the saved instance state, so
     * a recreated activity reloads the same list.
     */
    public static final String KEY_VIDEO_TYPE = "";

    // DATA
    private int videoTypeCode = -1;
    private String videoType;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private String userName;
    /**
     * True from onSaveInstanceState until the next onResume; preparePlayer does nothing while it
     * is set, because fragment transactions committed after state is saved throw.
     */
    private boolean paused;

    private VideoPlayerBase videoPlayer;
    /**
     * Video loaded in the player and the target of the download button; selectVideo compares its
     * name to skip reselecting the same video.
     */
    private CardvrVideo currentVideo;

    // VIEW
    private View contentView;
    private View videoAnchor;
    private View listContainer;
    private RecyclerView recyclerView;

    // ADAPTER
    private VideoListController adapter;
    private DownloadManager downloader;
    /**
     * Replaced on each startDownload; downloadVideo's listener and onPause act on whichever dialog
     * is stored here.
     */
    HorizontalProgressDialog progressDialog;
    /**
     * Asks whether to abandon a download after the progress dialog is closed; onPause dismisses
     * it.
     */
    MessageDialog confirmDialog;

    /**
     * Value of Message.what that handleMessage maps to preparePlayer.
     */
    private static final int MSG_PREPARE_PLAYER = 0;

    /**
     * Shows a spinner and requests the list for userName and videoTypeCode. A null or empty result
     * hides the content and shows a full-screen empty state instead of building groups.
     */
    private void loadVideoList() {
        showCircleProgress();
        new VideoListRequest(this, new ResponseListener<List<CardvrVideo>>() {
            @Override
            public void onResponse(List<CardvrVideo> videos) {
                hideCircleProgress();
                if (videos == null || videos.size() == 0) {
                    contentView.setVisibility(View.GONE);
                    showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_sm_media_empty), getString(R.string.sm_device_video_empty), null, null, null);
                    return;
                }
                hideFullScreenError();
                contentView.setVisibility(View.VISIBLE);
                ArrayList<CardvrVideo> videoArrayList = null;
                String lastGroupTitle = null;
                // Groups are consecutive runs: a new group starts whenever a video's title differs
                // from the previous one, so videos of one day must arrive next to each other or
                // that day appears as several groups. The first video always opens a group because
                // lastGroupTitle starts null, which also makes videoArrayList non-null before add.
                for (CardvrVideo video : videos) {
                    // 按日期分组，显示组名
                    String groupTitle = formatDisplayDate(video.getDate());
                    // Today and yesterday are found by formatting the current time, and the time
                    // one day earlier, with the same year/month/day pattern as formatDisplayDate
                    // and comparing the strings; now is sampled again for each video.
                    long now = System.currentTimeMillis();
                    if (groupTitle.equals(formatTimestamp(now))) {
                        groupTitle = getString(R.string.today);
                    } else if (groupTitle.equals(formatTimestamp(now - DateUtils.DAY_IN_MILLIS))) {
                        groupTitle = getString(R.string.yesterday);
                    }

                    if (!groupTitle.equals(lastGroupTitle)) { // 切换了组
                        videoArrayList = new ArrayList<>();
                        // The third argument is true only for the first group, while
                        // lastGroupTitle is still null.
                        adapter.addGroup(groupTitle, videoArrayList, TextUtils.isEmpty(lastGroupTitle));
                        lastGroupTitle = groupTitle;
                    }
                    videoArrayList.add(video);
                }

                // 默认载入第一条记录，并选中第一项。
                if (videos.size() > 0) {
                    // The first video is both loaded in the player and highlighted in the list,
                    // and the download button appears only once the list has content.
                    selectVideo(videos.get(0));
                    adapter.selectVideo(videos.get(0));
                    addDownloadAction();
                }
                adapter.refresh();
            }

            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                // A failed request shows only the message; contentView stays as it was, which on
                // the first load is hidden by initViews.
                showSnack(message);
            }
        }).requestVideos(userName, videoTypeCode);
    }

    /**
     * Builds the DownloadManager once, on the first download, so later downloads and the cancel
     * calls in startDownload use the same instance.
     */
    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(this)
                    .setNameGenerator(new FileNameGenerator() {
                        // file name: last path segment without the query part
                        @Override
                        public String generate(String s) {
                            // Example: for .../clip.mp4?sig=1, start lands just after the last
                            // slash and end at the question mark, giving clip.mp4; without a
                            // query, end is -1 and everything after the slash is used.
                            int start = s.lastIndexOf("/") + 1;
                            int end = s.lastIndexOf("?");
                            if (end > 0) {
                                return s.substring(start, end);
                            } else {
                                return s.substring(start);
                            }
                        }
                    })
                    .build();
        }
    }

    private void initViews() {
        contentView = findViewById(R.id.content);
        contentView.setVisibility(View.GONE);
        videoAnchor = findViewById(R.id.video_anchor);
        listContainer = findViewById(R.id.list_container);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setItemAnimator(null);
        adapter = new VideoListController(this, recyclerView, this, 4);

    }

    private void addDownloadAction() {
        setMoreButton(R.drawable.ic_home_download, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps that ClickThrottle reports as too fast are ignored, so a double tap does
                // not start two permission requests.
                if (ClickThrottle.isFastClick()) {
                    return;
                }

                requestDownloadPermission();
            }
        });
    }

    private void requestDownloadPermission() {
        // startDownload runs only after WRITE_EXTERNAL_STORAGE is granted.
        runWithPermissions(new Action() {
            @Override
            public void run() throws Exception {
                startDownload();
            }
        }, null, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void startDownload() {

        // Binds traffic to Wi-Fi before the transfer, as selectVideo does before playback.
        NetworkUtils.bindToWifiNetwork(this);
        initDownloader();

        if (currentVideo == null) {
            return;
        }

        // The screen stays on and playback is paused for the transfer; onCancel, onNoSpace,
        // onError and onSuccess each switch keep-screen-on off again.
        recyclerView.setKeepScreenOn(true);
        if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }

        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.setPercentAndProgress("0%", 0);
        // Cancelling the dialog, whether by the user, by onPause or by the confirm dialog's right
        // button, cancels the transfer for the current video's URL.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(currentVideo.getVideoUrl(userName));
            }
        });
        // Closing first cancels the transfer and then asks for confirmation. The left button and
        // dismissing the confirm dialog both start the same URL again, while the right button
        // cancels the progress dialog and so ends the download.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloader.cancel(currentVideo.getVideoUrl(userName));
                confirmDialog = new MessageDialog(SmartMirrorVideoBrowserActivity.this);
                confirmDialog.setMessageText(getString(R.string.download_cancel_message));
                confirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadVideo(currentVideo.getVideoUrl(userName));
                    }
                });
                confirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.cancel();
                    }
                });
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadVideo(currentVideo.getVideoUrl(userName));
                    }
                });
                confirmDialog.show();
            }
        });
        progressDialog.show();
        downloadVideo(currentVideo.getVideoUrl(userName));

    }

    public void hideSystemUi() {
        // The navigation-hiding and immersive-sticky flags are ORed into the current visibility,
        // so flags already set stay; showSystemUi clears exactly these two.
        int flags = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public void showSystemUi() {
        int flags = getWindow().getDecorView().getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public void preparePlayer() {
        if (paused || currentVideo == null) {
            return;
        }

        // Any previous player fragment is removed before a new one from VideoPlayerFactory is
        // placed in the video_player container with the current video's stream and thumbnail URLs.
        if (videoPlayer != null) { //还有个旧的？ 将其移除
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(videoPlayer);
            ft.commit();
        }

        videoPlayer = VideoPlayerFactory.create();
        videoPlayer.setMediaUrl(currentVideo.getVideoUrl(userName), currentVideo.getThumbUrl(userName));
        videoPlayer.setVideoPalyerActivity(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.video_player, videoPlayer);
        ft.commit();
    }

    @Override
    public void handleMessage(Message msg) {
        // Handles the delayed message posted by selectVideo.
        if (msg.what == MSG_PREPARE_PLAYER) {
            preparePlayer();
        }
    }

    @Override
    public boolean canPlay() {
        return false;
    }

    @Override
    public void onPlayerReady() {

        // Shows a non-cancelable message with the play_error text; after 3000 ms it dismisses the
        // message if it is still showing and finishes the activity.
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText(getString(R.string.play_error));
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

    @Override
    public void onPlayerError() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onBackPressedSupport() {
        // The player gets the back press first; when it returns true the activity stays open.
        if (videoPlayer != null && videoPlayer.onBackPressed()) {
            //不执行Back
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_video_browser);
        // Formatters for the day titles in the list (yyyyMMdd) and for file-name times in
        // parseTimeFromName (yyyyMMddHHmmss); both use the default locale and time zone.
        dateFormat = new SimpleDateFormat("yyyyMMdd");
        timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        paused = false;
        // Saved state takes priority over the intent, so a recreated activity keeps its type.
        if (savedInstanceState != null) {
            videoType = savedInstanceState.getString(KEY_VIDEO_TYPE);
        } else {
            videoType = getIntent().getStringExtra(KEY_VIDEO_TYPE);
        }
        // Type names map to the codes sent with the list request: Normal 0, Event 1, Crash 2,
        // BackNormal 3, ParkMonitor 4; any other value keeps -1 and sets no title.
        if ("Normal".equals(videoType)) {
            videoTypeCode = 0;
            setTitle(getString(R.string.ms_device_gallery_normal_video));
        } else if ("Event".equals(videoType)) {
            videoTypeCode = 1;
            setTitle(getString(R.string.ms_device_gallery_event_video));
        } else if ("BackNormal".equals(videoType)) {
            videoTypeCode = 3;
            setTitle(getString(R.string.ms_device_gallery_normal_backvideo));
        } else if ("Crash".equals(videoType)) {
            videoTypeCode = 2;
            setTitle(getString(R.string.ms_device_gallery_crash_video));
        } else if ("ParkMonitor".equals(videoType)) {
            videoTypeCode = 4;
            setTitle(getString(R.string.ms_device_gallery_parkmonitor));
        }
        userName = BaseApplication.from(this).getCurrentUser().userName;
        initViews();
        loadVideoList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Open dialogs close when the activity pauses; cancelling the progress dialog fires its
        // cancel listener, so a running transfer is stopped as well.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is set here rather than in onPause, so a merely paused activity can still
        // prepare a player but one whose state has been saved cannot.
        paused = true;
        outState.putString(KEY_VIDEO_TYPE, videoType);
    }

    private void downloadVideo(String urlString) {
        downloader.download(urlString, null, new DownloadListener() {
            @Override
            public void onVerifying() {

            }

            @Override
            public void onExists() {

            }

            @Override
            public void onCancel() {
                // On cancel the dialog is left alone; only keep-screen-on and playback are
                // restored.
                recyclerView.setKeepScreenOn(false);
                if (videoPlayer != null) {
                    videoPlayer.resumeVideo();
                }
            }

            @Override
            public void onNoSpace() {
                // Unlike onError and onSuccess, running out of space does not resume the paused
                // player.
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                showSnack(getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                if (videoPlayer != null) {
                    videoPlayer.resumeVideo();
                }

                // The message depends on whether the mirror link is still up: a lost connection
                // names the product form, otherwise a generic failure is shown.
                if (!MirrorHelper.isConnectedToMirror(SmartMirrorVideoBrowserActivity.this, getPlugin())) {
                    showSnack(getString(R.string.sm_device_disconnect, MirrorHelper.getProductForm(getPlugin(), SmartMirrorVideoBrowserActivity.this)));
                } else {
                    showSnack(getString(R.string.download_fail));
                }
            }

            @Override
            public void onProgress(long dstLen, long offset) {
                // The percentage is computed in long arithmetic before the cast, so large sizes do
                // not overflow: offset 512 of 2048 gives 51200 / 2048 = 25, shown as 25%.
                int intOffset = (int) (offset * 100 / dstLen);
                progressDialog.setPercentAndProgress(intOffset + "%", intOffset);
            }

            @Override
            public void onSuccess(File file) {
                progressDialog.setPercentAndProgress("100%", 100);
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                if (videoPlayer != null) {
                    videoPlayer.resumeVideo();
                }
                // The file is recorded only if it exists, is non-empty and its name yields a time;
                // that time becomes the record's timestamp, and the notification follows 500 ms
                // later.
                if (file.exists() && file.length() > 0 && parseTimeFromName(file.getName()) != -1) {
                    BaseApplication.from(SmartMirrorVideoBrowserActivity.this).onRecordDetail(file.getName(), file.getPath(), (short) 0, file.length(), parseTimeFromName(file.getName()), getChannel(), getModule(), getType(), getDeviceID(), false, 0);

                    handler.postDelayed(() -> MirrorHelper.showDownloadNotification(SmartMirrorVideoBrowserActivity.this, getPlugin(), (short) 0), 500);
                }
            }
        }, true);

    }

    /**
     * Expects a string that starts yyyyMMdd: characters 0-3 are the year, 4-5 the month and
     * everything from 6 on the day, each followed by its localized unit; any extra trailing
     * characters stay in the day part.
     */
    private String formatDisplayDate(String timestamp) {
        return timestamp.substring(0, 4) +
                getString(R.string.year) +
                timestamp.substring(4, 6) +
                getString(R.string.month) +
                timestamp.substring(6) +
                getString(R.string.day);
    }

    private Long parseTimeFromName(String name) {
        long timeValue = -1;
        if (name != null) {
            // The name must have the shape A_B_C.ext, three fields split on '_' after dropping the
            // extension. B and C are joined and parsed with timeFormat (yyyyMMddHHmmss). Any other
            // shape, or a parse failure, gives -1.
            String[] fields = name.substring(0, name.lastIndexOf(".")).split("_");
            if (fields.length == 3) {
                try {
                    timeValue = timeFormat.parse(fields[fields.length - 2] + fields[fields.length - 1]).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    timeValue = -1;
                }
            }
        }
        return timeValue;
    }

    /**
     * Null is ignored, and so is a video whose name matches currentVideo, so tapping the playing
     * item does not restart it.
     */
    private void selectVideo(CardvrVideo video) {
        NetworkUtils.bindToWifiNetwork(this);
        if (video != null) {
            if (currentVideo != null && currentVideo.getName().equals(video.getName())) {
                // video is currently playing.
                return;
            }
            currentVideo = video;
            // Removing the pending message first means that rapid selections within 300 ms prepare
            // only the last one.
            handler.removeMessages(MSG_PREPARE_PLAYER);
            handler.sendEmptyMessageDelayed(MSG_PREPARE_PLAYER, 300);
        }
    }

    /**
     * Produces the same shape as formatDisplayDate from epoch milliseconds, so the two strings can
     * be compared for equality.
     */
    private String formatTimestamp(long timestamp) {
        String date = dateFormat.format(timestamp);
        return date.substring(0, 4) + getString(R.string.year) + date.substring(4, 6) + getString(R.string.month) + date.substring(6) + getString(R.string.day);
    }

    @Override
    public void onVideoSelected(CardvrVideo video) {
        selectVideo(video);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            videoAnchor.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            // FLAG_FULLSCREEN is changed through the window attributes and FLAG_LAYOUT_NO_LIMITS
            // through clearFlags/addFlags; each branch undoes the other's changes.
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showSystemUi();
            showTitleBar();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideSystemUi();
            hideTitleBar();
            videoAnchor.setVisibility(View.GONE);
            listContainer.setVisibility(View.GONE);

        }
    }

    @Override
    public void onGroupSelected(VideoGroup group) {
    }

    @Override
    public String getResourceText(String resource) {
        return null;
    }
}
