/*
 * Shows the current user's camera videos of one type, grouped by day, plays the selected one in an
 * embedded player fragment, and downloads it with a progress dialog. onCreate maps the type extra
 * to a numeric index, then loadVideoList queries the list and fills the grouped adapter. Selecting
 * a video, first automatically and later from the list, schedules a delayed DEFAULT_MODE message
 * whose handler swaps in a new player. The download button asks for storage permission, then
 * startDownload opens the dialog and downloadVideo drives it through the DownloadListener
 * callbacks, registering a finished file with the application. currentVideo is the state shared by
 * the player, the download and both dialogs, and stateSaved blocks fragment commits once state is
 * saved.
 */
package com.mibetro.electricscooter.ui.activity.gallery;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadListener;
import app.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.camerasync.VideoListQuery;
import com.mibetro.electricscooter.model.ElstVideo;
import com.mibetro.electricscooter.ui.video.MediaItem;
import com.mibetro.electricscooter.ui.video.VideoListManager;
import com.mibetro.electricscooter.ui.video.VideoSelectListener;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import io.reactivex.functions.Action;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoBrowserActivity extends BaseGalleryActivity implements VideoSelectListener, VideoPlayerCallback {

    private static final String TAG = VideoBrowserActivity.class.getSimpleName();
    /**
     * Message code posted by selectVideo and handled in handleMessage to rebuild the player.
     */
    private static final int DEFAULT_MODE = 0;
    public static final String EXTRA_VIDEO_TYPE = "";
    /**
     * List type passed to VideoListQuery; it stays -1 when the type extra matches none of the
     * names checked in onCreate.
     */
    private int videoTypeIndex = -1;
    private RecyclerView videoList;
    private VideoListManager videoAdapter;

    /**
     * Produces yyyyMMdd strings that formatDayOf labels the same way as formatDisplayDate, so
     * today and yesterday are found by plain string equality.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Parses the joined date and time parts of a downloaded file name, yyyyMMdd followed by
     * HHmmss.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Video shown in the player and targeted by downloads and both dialogs; null until the first
     * list entry is selected.
     */
    private ElstVideo currentVideo;
    private DownloadManager downloader;
    private VideoPlayerBase videoPlayer;
    /**
     * Created anew for each download in startDownload; the listener in downloadVideo updates and
     * dismisses it.
     */
    HorizontalProgressDialog downloadDialog;
    /**
     * Created each time the progress dialog is closed; onPause dismisses it if it is showing.
     */
    MessageDialog cancelDialog;
    private View contentView;
    private View videoAnchor;
    private View listContainer;
    /**
     * Set in onSaveInstanceState and cleared in onResume; while set, showVideoPlayer skips
     * fragment commits, which would throw IllegalStateException after state is saved.
     */
    private boolean stateSaved;

    private String userName;
    private String videoType;

    /**
     * Shows a spinner and queries the videos of videoTypeIndex for userName; a null or empty
     * result hides the content and shows a full-screen empty state, otherwise the adapter receives
     * day groups.
     */
    private void loadVideoList() {
        showCircleProgress();
        new VideoListQuery(this, new ResponseListener<List<ElstVideo>>() {
            @Override
            public void onResponse(List<ElstVideo> videos) {
                hideCircleProgress();
                if (videos == null || videos.size() == 0) {
                    contentView.setVisibility(View.GONE);
                    showFullScreenEmptyError(getResources().getDrawable(R.mipmap.elst_ic_empty), getString(R.string.elst_device_video_empty), null, null, null);
                    return;
                }
                hideFullScreenError();
                contentView.setVisibility(View.VISIBLE);
                // Group the videos by day, labelling today and yesterday
                String lastDay = null;
                // A group opens only when the label changes from the previous video, so videos of
                // one day form a single group only if the query returns them next to each other.
                ArrayList<ElstVideo> currentDayVideos = null;
                for (ElstVideo video : videos) {
                    String videoDate = formatDisplayDate(video.getDate());
                    long now = System.currentTimeMillis();
                    if (videoDate.equals(formatDayOf(now))) {
                        videoDate = getString(R.string.today);
                    } else if (videoDate.equals(formatDayOf(now - (1000 * 60 * 60 * 24)))) {
                        videoDate = getString(R.string.yesterday);
                    }
                    if (!videoDate.equals(lastDay)) {
                        currentDayVideos = new ArrayList<>();
                        // The last argument is true only for the first group, while lastDay is
                        // still null.
                        videoAdapter.addGroup(videoDate, currentDayVideos, TextUtils.isEmpty(lastDay));
                        lastDay = videoDate;
                    }
                    currentDayVideos.add(video);
                }
                if (videos.size() > 0) {
                    // The first video is selected in the activity, which schedules the player, and
                    // in the adapter, which highlights it; the download button appears only once a
                    // video exists.
                    selectVideo(videos.get(0));
                    videoAdapter.selectVideo(videos.get(0));
                    showDownloadButton();
                }
                videoAdapter.refresh();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideCircleProgress();
                showSnack(errorMessage);
            }
        }).requestVideos(userName, videoTypeIndex);
    }

    /**
     * Builds the DownloadManager once and keeps it, so the cancel calls in the dialogs reach the
     * same instance that started the download.
     */
    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(this).
                    setNameGenerator(new FileNameGenerator() {
                        // File name is the last path segment of the URL without its query
                        @Override
                        public String generate(String url) {
                            // For a URL ending in /a_b_c.mp4?t=1, start is just after the last
                            // slash and end is at the question mark, giving a_b_c.mp4; with no
                            // question mark end is -1 and everything after the slash is used.
                            int start = url.lastIndexOf("/") + 1;
                            int end = url.lastIndexOf("?");
                            if (end > 0) {
                                return url.substring(start, end);
                            }
                            return url.substring(start);
                        }
                    }).build();
        }
    }

    private void initViews() {
        contentView = findViewById(R.id.content);
        contentView.setVisibility(View.GONE);
        videoAnchor = findViewById(R.id.video_anchor);
        listContainer = findViewById(R.id.list_container);

        videoList = findViewById(R.id.list);
        // No item animator, so adapter refreshes redraw rows without change animations.
        videoList.setItemAnimator(null);
        videoAdapter = new VideoListManager(this, videoList, this, 4);
    }

    private void showDownloadButton() {
        setMoreButton(R.drawable.ic_home_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped so one tap leads to one permission request and
                // one download.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                requestDownload();
            }
        });
    }

    private void requestDownload() {
        // startDownload runs only from the callback that follows granting the storage write
        // permission.
        requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                startDownload();
            }
        }, null, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void startDownload() {
        NetworkUtils.bindToWifiNetwork(this);
        initDownloader();
        if (currentVideo == null) {
            return;
        }

        // The screen stays on for the download; onSuccess, onNoSpace, onError and onCancel clear
        // it again.
        videoList.setKeepScreenOn(true);

        // Playback pauses during the download; onSuccess, onError and onCancel resume it.
        if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
        downloadDialog = new HorizontalProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.downloading));
        downloadDialog.setPercentAndProgress("0%", 0);

        // Cancelling the progress dialog, by back key, by onPause or by the confirm button of the
        // cancel question, stops the download of the current video's URL.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(currentVideo.getVideoUrl(userName));
            }
        });
        // Closing stops the download at once and asks for confirmation: the cancel button or
        // dismissing the question restarts downloadVideo for the same URL with the progress dialog
        // still open, while confirm cancels the progress dialog, whose cancel listener cancels the
        // download again.
        downloadDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                downloader.cancel(currentVideo.getVideoUrl(userName));
                cancelDialog = new MessageDialog(VideoBrowserActivity.this);
                cancelDialog.setMessageText(getString(R.string.download_cancel_message));
                cancelDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadVideo(currentVideo.getVideoUrl(userName));
                    }
                });
                cancelDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.cancel();
                    }
                });
                cancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadVideo(currentVideo.getVideoUrl(userName));
                    }
                });
                cancelDialog.show();
            }
        });
        downloadDialog.show();
        // The URL is built from currentVideo and userName the same way as in the cancel listeners,
        // so a cancel matches this download.
        downloadVideo(currentVideo.getVideoUrl(userName));
    }

    /**
     * Adds hide-navigation and sticky-immersive to the current system UI flags and keeps the
     * others; exitFullScreenUi clears the same two bits.
     */
    public void enterFullScreenUi() {
        int mode = getWindow().getDecorView().getSystemUiVisibility();
        mode |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(mode);
    }

    public void exitFullScreenUi() {
        int mode = getWindow().getDecorView().getSystemUiVisibility();
        mode &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().getDecorView().setSystemUiVisibility(mode);
    }

    /**
     * Reached through the delayed DEFAULT_MODE message; removes any existing player fragment and
     * replaces it with a new one for currentVideo's video and thumbnail URLs.
     */
    public void showVideoPlayer() {
        if (stateSaved || currentVideo == null) {
            return;
        }
        if (videoPlayer != null) {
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
    public void onBackPressedSupport() {
        // The player gets the back key first; if it consumes it, the activity stays open.
        if (videoPlayer != null) {
            if (videoPlayer.onBackPressed()) {
                return;
            }
        }

        super.onBackPressedSupport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elst_activity_gallery_video_browser);

        stateSaved = false;
        // A restored instance reads the type from its saved bundle, where onSaveInstanceState
        // stores it under the same key.
        if (savedInstanceState != null) {
            videoType = savedInstanceState.getString(EXTRA_VIDEO_TYPE);
        } else {
            videoType = getIntent().getStringExtra(EXTRA_VIDEO_TYPE);
        }
        // Type names map to query indices Normal 0, Event 1, Crash 2, BackNormal 3 and ParkMonitor
        // 4; any other value keeps -1 and sets no title.
        if ("Normal".equals(videoType)) {
            videoTypeIndex = 0;
            setTitle(getString(R.string.elst_device_gallery_normal_video));
        } else if ("Event".equals(videoType)) {
            videoTypeIndex = 1;
            setTitle(getString(R.string.elst_device_gallery_event_video));
        } else if ("BackNormal".equals(videoType)) {
            videoTypeIndex = 3;
            setTitle(getString(R.string.elst_device_gallery_normal_backvideo));
        } else if ("Crash".equals(videoType)) {
            videoTypeIndex = 2;
            setTitle(getString(R.string.elst_device_gallery_crash_video));
        } else if ("ParkMonitor".equals(videoType)) {
            videoTypeIndex = 4;
            setTitle(getString(R.string.elst_device_gallery_parkmonitor));
        }
        // userName must be set before loadVideoList, which passes it to the query and through
        // which every video and thumbnail URL is built.
        userName = BaseApplication.from(this).getCurrentUser().userName;
        initViews();
        loadVideoList();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DEFAULT_MODE) {
            showVideoPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Open dialogs are closed on leaving the foreground; cancelling the progress dialog also
        // cancels the running download through its cancel listener.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
        outState.putString(EXTRA_VIDEO_TYPE, videoType);
    }

    /**
     * Starts downloading url and maps each DownloadListener callback onto the progress dialog, the
     * screen-on flag, the player and a snackbar message.
     */
    private void downloadVideo(String url) {
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onSuccess(File localFile) {
                downloadDialog.setPercentAndProgress("100%", 100);
                downloadDialog.dismiss();
                videoList.setKeepScreenOn(false);
                if (videoPlayer != null) {
                    videoPlayer.resumeVideo();
                }

                // Only a non-empty file whose name parses to a timestamp is recorded with the
                // application and followed by the success notice; otherwise the dialog just
                // closes.
                if (localFile.exists() && localFile.length() > 0
                        && parseFileTimestamp(localFile.getName()) != -1L) {
                    BaseApplication.from(VideoBrowserActivity.this)
                            .onRecordDetail(
                                    localFile.getName(),
                                    localFile.getPath(),
                                    (short) 0,
                                    localFile.length(),
                                    parseFileTimestamp(localFile.getName()),
                                    getChannel(), getModule(), getType(),
                                    getDeviceID(), false, 0
                            );
                    // The success notice appears 500 ms after the progress dialog is dismissed.
                    handler.postDelayed(() -> ScooterUtils.showDownloadSuccess(VideoBrowserActivity.this, getPluginName(), (short) 0), 500);
                }
            }

            @Override
            public void onVerifying() {
            }

            @Override
            public void onExists() {
            }

            @Override
            public void onNoSpace() {
                downloadDialog.dismiss();
                videoList.setKeepScreenOn(false);
                showSnack(getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onError() {
                downloadDialog.dismiss();
                videoList.setKeepScreenOn(false);
                if (videoPlayer != null) {
                    videoPlayer.resumeVideo();
                }
                // The failure is reported as a device disconnect when
                // ScooterUtils.isHighDeviceWifi returns false, otherwise as a plain download
                // failure.
                if (!ScooterUtils.isHighDeviceWifi(VideoBrowserActivity.this, getPluginName())) {
                    showSnack(getString(R.string.elst_device_disconnect));
                } else {
                    showSnack(getString(R.string.download_fail));
                }
            }

            @Override
            public void onCancel() {
                videoList.setKeepScreenOn(false);
                if (videoPlayer != null) {
                    videoPlayer.resumeVideo();
                }
            }

            @Override
            public void onProgress(long total, long current) {
                // Multiplying before dividing keeps whole percents: 512 of 2048 bytes gives 512 *
                // 100 / 2048 = 25.
                int percent = (int) (current * 100 / total);
                downloadDialog.setPercentAndProgress(percent + "%", percent);
            }
        }, true);
    }

    /**
     * Takes a yyyyMMdd string and appends the localized year, month and day words after its first
     * four, next two and remaining characters.
     */
    private String formatDisplayDate(String date) {
        return date.substring(0, 4) + getString(R.string.year)
                + date.substring(4, 6) + getString(R.string.month)
                + date.substring(6) + getString(R.string.day);
    }

    // File names look like <prefix>_<yyyyMMdd>_<HHmmss>.<ext>; returns -1 when they don't
    private Long parseFileTimestamp(String fileName) {
        long timestamp = -1;
        if (fileName != null) {
            // The extension after the last dot is removed before splitting on underscores, so
            // exactly three parts are needed, and the last two are joined as yyyyMMddHHmmss.
            String[] parts = fileName.substring(0, fileName.lastIndexOf(".")).split("_");
            if (parts.length == 3) {
                try {
                    // timeFormat sets no time zone, so the name is read in the device's default
                    // time zone.
                    Date fileDate = timeFormat.parse(parts[parts.length - 2] + parts[parts.length - 1]);
                    timestamp = fileDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }
        return timestamp;
    }

    /**
     * Ignores null and a video with the same name as the current one; otherwise stores it and
     * restarts a 300 ms timer, so quick successive selections build one player, for the last
     * selection.
     */
    private void selectVideo(ElstVideo video) {
        NetworkUtils.bindToWifiNetwork(this);
        if (video != null
                && (currentVideo == null || !currentVideo.getName().equals(video.getName()))) {
            currentVideo = video;
            handler.removeMessages(DEFAULT_MODE);
            handler.sendEmptyMessageDelayed(DEFAULT_MODE, 300);
        }
    }

    /**
     * Labels a millisecond time the same way formatDisplayDate labels a list date, so the two
     * strings can be compared directly.
     */
    private String formatDayOf(long timestamp) {
        String date = dayFormat.format(timestamp);
        return date.substring(0, 4) + getString(R.string.year)
                + date.substring(4, 6) + getString(R.string.month)
                + date.substring(6) + getString(R.string.day);
    }

    @Override
    public void onVideoSelected(ElstVideo video) {
        selectVideo(video);
    }

    public String getResourceText(String name) {
        return null;
    }

    /**
     * true returns to portrait with the list, anchor, title bar and system bars shown; false
     * switches to landscape full screen and hides them.
     */
    @Override
    public void setLoading(boolean bool) {
        if (bool) {
            videoAnchor.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            // The changed flags take effect only once the attributes are passed back through
            // setAttributes.
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            exitFullScreenUi();
            showTitleBar();
            return;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            enterFullScreenUi();
            hideTitleBar();
            videoAnchor.setVisibility(View.GONE);
            listContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerReady() {
        // Shows a non-cancelable play-error message, then after 3 seconds dismisses it if still
        // shown and finishes the activity.
        final MessageDialog d = new MessageDialog(this);
        d.setMessageText(getString(R.string.play_error));
        d.setCancelable(false);
        d.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (d.isShowing()) {
                    d.dismiss();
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
    public boolean canPlay() {
        return false;
    }

    @Override
    public void onItemSelected(MediaItem item) {

    }
}
