/*
 * Lists the recorded videos of one category fetched from the device, groups them into date
 * sections, plays the selected one in an embedded player fragment and can download the current
 * video with a progress dialog. On creation the category chooses a numeric query type and title,
 * then the list query fills the sectioned list, and a non-empty result selects and plays its first
 * video and adds the download button. List clicks go through playVideo, which records
 * mCurrentVideo and posts a delayed MSG_PLAY so that startPlay creates or reuses the player
 * fragment. Downloading runs from the title button through the storage permission to startDonwLoad
 * and downLoad, all sharing mCurrentVideo, the lazily built mDownloadServer and the progress
 * dialog. The player calls setLoading to switch between the portrait list layout and fullscreen
 * landscape.
 */
package com.mibetro.midrive.app.ui.activity.manager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.cardvrapi.ApiCardvrVideoList;
import com.mibetro.midrive.app.model.CardvrVideo;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.ui.adapter.ItemClickListener;
import com.mibetro.midrive.app.ui.adapter.Section;
import com.mibetro.midrive.app.ui.adapter.SectionedExpandableLayoutHelper;
import com.mibetro.midrive.app.utils.Utils;
import io.reactivex.functions.Action;
import com.mibetro.midrive.base.ui.ClickFilter;
import com.mibetro.midrive.base.ui.view.CustomDialog;
import com.mibetro.midrive.base.ui.view.ProgressHorizontalDialog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadServer;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardeviceVideoPlayerActivity extends BaseActivity implements ItemClickListener, VideoPlayerCallback {
    private static final int MSG_PLAY = 0;
    public static final String EXRA_VIDEO_TYPE = "type";
    public static final String VIDEO_TYPE_NORMAL = "normal";
    public static final String VIDEO_TYPE_POIN = "point";
    public static final String VIDEO_TYPE_URGENT = "urgent";
    private String mVideoType;
    /**
     * Query type sent with the list request: 0 for normal (also any unknown or missing type), 1
     * for point, 2 for urgent.
     */
    private int mType = 0;

    private View mVideoAnchor;
    private View mListContainer;
    private RecyclerView mRecyclerView;
    private SectionedExpandableLayoutHelper mSectionedExpandableLayoutHelper;
    private VideoPlayerBase mHttpPlayerFragment;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Set once state has been saved and cleared again on resume; startPlay skips fragment work
     * while it is set, because committing a fragment transaction after onSaveInstanceState throws
     * IllegalStateException.
     */
    private boolean afterSaveInstance;
    private String mUserName;
    /**
     * Video being played and the one the download button acts on; playVideo is the only place it
     * changes.
     */
    private CardvrVideo mCurrentVideo;
    private DownloadServer mDownloadServer;
    ProgressHorizontalDialog mProgressHorizontalDialog;
    CustomDialog mConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_video_player);
        // The pattern uses the same localized year, month and day suffixes as the String overload
        // of getDateGroupName, so both overloads produce identical labels and the today/yesterday
        // string comparison can match.
        mSimpleDateFormat = new SimpleDateFormat("yyyy" + getString(R.string.year) + "MM" + getString(R.string.month) + "dd" + getString(R.string.day));
        afterSaveInstance = false;

        // A recreated activity takes the type from its saved state rather than from the intent.
        if (savedInstanceState != null) {
            mVideoType = savedInstanceState.getString(EXRA_VIDEO_TYPE);
        } else {
            mVideoType = getIntent().getStringExtra(EXRA_VIDEO_TYPE);
        }

        setTitle(getString(R.string.manager_video_browser_normal));

        if (VIDEO_TYPE_POIN.equals(mVideoType)) {
            mType = 1;
            setTitle(getString(R.string.manager_video_browser_point));
        } else if (VIDEO_TYPE_URGENT.equals(mVideoType)) {
            mType = 2;
            setTitle(getString(R.string.manager_video_browser_urgent));
        }
        // Every video and thumbnail URL is built from this user name.
        mUserName = LoginManager.getInstance().getUserToken().getUserName();

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        afterSaveInstance = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        afterSaveInstance = true;
        // Lets onCreate restore the category after recreation.
        outState.putString(EXRA_VIDEO_TYPE, mVideoType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHttpPlayerFragment = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling, not dismissing, the progress dialog fires its cancel listener, which stops
        // the running download, so leaving the screen also ends the transfer.
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        if (mProgressHorizontalDialog != null && mProgressHorizontalDialog.isShowing()) {
            mProgressHorizontalDialog.cancel();
        }
    }

    /**
     * Runs only after the storage permission is granted; nothing happens when no video is current,
     * although the server is still built.
     */
    private void startDonwLoad() {
        NetworkUtils.bindToWifiNetwork(this);
        initDowloadServer();
        if (mCurrentVideo != null) {
            // The screen is kept on for the transfer; each end path in downLoad except
            // alreadyDownload and onMD5 turns this off again.
            mRecyclerView.setKeepScreenOn(true);
            if (mHttpPlayerFragment != null) {
                mHttpPlayerFragment.pauseVideo();
            }
            mProgressHorizontalDialog = new ProgressHorizontalDialog(this);
            mProgressHorizontalDialog.setMessage(getString(R.string.usercenter_urgent_video_downloading));
            mProgressHorizontalDialog.setPercent("0%", 0);
            mProgressHorizontalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mDownloadServer.stopDownload(mCurrentVideo.getVideoUrl(mUserName));
                }
            });
            // Closing stops the download first and then asks for confirmation; the left button or
            // dismissing the confirmation by cancel starts downLoad again for the same URL, while
            // the right button cancels the progress dialog, whose cancel listener calls
            // stopDownload once more.
            mProgressHorizontalDialog.setCloseListener(new ProgressHorizontalDialog.CloseListener() {
                @Override
                public void onClose() {
                    mDownloadServer.stopDownload(mCurrentVideo.getVideoUrl(mUserName));
                    mConfirmDialog = new CustomDialog(CardeviceVideoPlayerActivity.this);
                    mConfirmDialog.setMessage(CardeviceVideoPlayerActivity.this.getString(R.string.download_cancel_message));
                    mConfirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downLoad(mCurrentVideo.getVideoUrl(mUserName));
                        }
                    });
                    mConfirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgressHorizontalDialog.cancel();
                        }
                    });
                    mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            downLoad(mCurrentVideo.getVideoUrl(mUserName));
                        }
                    });
                    mConfirmDialog.show();
                }
            });
            mProgressHorizontalDialog.show();
            downLoad(mCurrentVideo.getVideoUrl(mUserName));
        }
    }

    /**
     * Both the first start and every restart from the confirmation dialog come through here,
     * reusing the same progress dialog, so it must already exist when the callbacks fire.
     */
    private void downLoad(String url) {
        mDownloadServer.startDownload(url, null, new DownloadListener() {
                    @Override
                    public void alreadyDownload() {

                    }

                    @Override
                    public void onProgress(long length, long progress) {
                        // Multiplying before dividing keeps integer precision; a length of 2000
                        // with progress 500 gives 500 * 100 / 2000 = 25.
                        int percent = (int) (progress * 100 / length);
                        mProgressHorizontalDialog.setPercent(percent + "%", percent);
                    }

                    @Override
                    public void onCancelled() {
                        mRecyclerView.setKeepScreenOn(false);
                    }

                    @Override
                    public void onComplete(File file) {
                        mProgressHorizontalDialog.setPercent("100%", 100);
                        // Plain dismiss does not fire the cancel listener, so a finished download
                        // does not call stopDownload.
                        mProgressHorizontalDialog.dismiss();
                        mRecyclerView.setKeepScreenOn(false);
                        showSnack(getString(R.string.manager_download_video_success));
                    }

                    @Override
                    public void onError() {
                        mProgressHorizontalDialog.dismiss();
                        mRecyclerView.setKeepScreenOn(false);
                        // When Utils.isCardvrWifi returns false the message reports the device as
                        // disconnected; otherwise it is a generic download failure.
                        if (!Utils.isCardvrWifi(CardeviceVideoPlayerActivity.this)) {
                            showSnack(getString(R.string.manager_disconnect));
                        } else {
                            showSnack(getString(R.string.download_fail));
                        }
                    }

                    @Override
                    public void onMD5() {

                    }

                    @Override
                    public void onStorageUnavailable() {
                        mProgressHorizontalDialog.dismiss();
                        mRecyclerView.setKeepScreenOn(false);
                        showSnack(getString(R.string.download_storage_unavailable));
                    }
                }, true);
    }

    private void initView() {
        mVideoAnchor = findViewById(R.id.video_anchor);
        mListContainer = findViewById(R.id.list_container);

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setItemAnimator(null);
        // The activity is passed both as context and as ItemClickListener, so item and section
        // clicks arrive in the itemClicked overloads.
        mSectionedExpandableLayoutHelper = new SectionedExpandableLayoutHelper(this, mRecyclerView, this, 4);
    }


    /**
     * Built on first download only and then reused, so later downloads keep the same cache
     * directory and naming rule.
     */
    private void initDowloadServer() {
        if (mDownloadServer == null) {
            mDownloadServer = new DownloadServer.Builder(this)
                    .cacheDirectory(DownloadServer.getFileRoot(this, "DCIM/" + getString(R.string.app_dcim_directory_name)))
                    .fileNameGenerator(new FileNameGenerator() {
                        @Override
                        public String generate(String imageUri) {
                            // file name is the last path segment, without the query string
                            int start = imageUri.lastIndexOf("/") + 1;
                            int end = imageUri.lastIndexOf("?");
                            if (end > 0) {
                                return imageUri.substring(start, end);
                            } else {
                                return imageUri.substring(start);
                            }
                        }
                    })
                    .build();
        }
    }

    private void showStoragePermission() {
        // The Action runs startDonwLoad once WRITE_EXTERNAL_STORAGE is available.
        requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                startDonwLoad();
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void showDownLoadAction() {
        // Added only after a non-empty list has loaded, so a current video exists when it is
        // pressed; clicks for which ClickFilter.filter() returns true are ignored.
        setMoreButton(R.drawable.ic_title_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickFilter.filter()) {
                    showStoragePermission();
                }
            }
        });
    }

    private void initData() {
        showCircleProgress();
        new ApiCardvrVideoList(this, new ResponseHandler<List<CardvrVideo>>() {
            @Override
            public void onResponse(List<CardvrVideo> response) {
                hideCircleProgress();
                if (response != null) {
                    // Videos are grouped by consecutive runs: a new section starts whenever the
                    // label differs from the previous video's, so the response order decides the
                    // sections, and a date that reappears after another date gets a second section
                    // with the same label.
                    String group = null;
                    ArrayList<CardvrVideo> videoArrayList = null;
                    for (CardvrVideo video : response) {
                        String currentGroup = getDateGroupName(video.getDate());
                        long currentTime = System.currentTimeMillis();
                        if (currentGroup.equals(getDateGroupName(currentTime))) {
                            currentGroup = getString(R.string.today);
                        } else if (currentGroup.equals(getDateGroupName(currentTime - 3600 * 24 * 1000))) {
                            currentGroup = getString(R.string.yesterday);
                        }

                        if (!currentGroup.equals(group)) {
                            videoArrayList = new ArrayList<>();
                            boolean isFirstSection = false;
                            // group is still null only for the first video, so only the first
                            // section is flagged as first.
                            if (TextUtils.isEmpty(group)) {
                                isFirstSection = true;
                            }
                            group = currentGroup;
                            mSectionedExpandableLayoutHelper.addSection(currentGroup, videoArrayList, isFirstSection);
                        }

                        // Sections share the list object with the helper, so adding here fills the
                        // section already registered.
                        videoArrayList.add(video);
                    }
                    if (response.size() > 0) {
                        playVideo(response.get(0));
                        mSectionedExpandableLayoutHelper.setSelected(response.get(0));
                        showDownLoadAction();
                    }
                    // One refresh after all sections are added; it also runs for an empty
                    // response.
                    mSectionedExpandableLayoutHelper.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(int code, String message) {
                hideCircleProgress();
                showSnack(message);
            }
        }).query(LoginManager.getInstance().getUserToken().userName, mType);
    }

    /**
     * Expects a compact date string: characters 0 to 3 are the year, 4 and 5 the month, and
     * everything from index 6 onward becomes the day, each followed by its localized suffix.
     */
    private String getDateGroupName(String deviceVideoDate) {
        return deviceVideoDate.substring(0, 4) + getString(R.string.year) + deviceVideoDate.substring(4, 6) + getString(R.string.month) + deviceVideoDate.substring(6) + getString(R.string.day);
    }

    private String getDateGroupName(long date) {
        return mSimpleDateFormat.format(new Date(date));
    }

    private void playVideo(CardvrVideo video) {
        NetworkUtils.bindToWifiNetwork(this);
        // Picking the video that is already current, compared by name, changes nothing and does
        // not restart playback.
        if (video != null && (mCurrentVideo == null || !mCurrentVideo.getName().equals(video.getName()))) {
            mCurrentVideo = video;
            // Removing any pending MSG_PLAY before posting a new one with a 300 ms delay means
            // rapid clicks play only the last pick.
            handler.removeMessages(MSG_PLAY);
            handler.sendEmptyMessageDelayed(MSG_PLAY, 300);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // MSG_PLAY, posted by playVideo, triggers startPlay.
        if (msg.what == MSG_PLAY) {
            startPlay();
        }
    }

    public void startPlay() {
        // A play request arriving while afterSaveInstance is set is dropped; onResume only clears
        // the flag and does not post it again.
        if (!afterSaveInstance && mCurrentVideo != null) {
            // The first play creates the fragment with the URLs and puts it into the video_player
            // container; later plays reuse it through play, and onDestroy drops the reference so a
            // new activity creates its own.
            if (mHttpPlayerFragment == null) {
                mHttpPlayerFragment = VideoPlayerFactory.create();
                mHttpPlayerFragment.setMediaUrl(mCurrentVideo.getVideoUrl(mUserName), mCurrentVideo.getThumbUrl(mUserName));
                mHttpPlayerFragment.setVideoPalyerActivity(this);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.video_player, mHttpPlayerFragment);
                ft.commit();
            } else {
                mHttpPlayerFragment.play(mCurrentVideo.getVideoUrl(mUserName), mCurrentVideo.getThumbUrl(mUserName));
            }
        }
    }

    @Override
    public void itemClicked(CardvrVideo item) {
        playVideo(item);
    }

    @Override
    public void itemClicked(Section section) {

    }

    @Override
    public void onBackPressed() {
        // The player fragment gets the back press first; only when it returns false does the
        // activity handle it.
        if (mHttpPlayerFragment != null && mHttpPlayerFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean canPlay() {
        return false;
    }

    @Override
    public void setLoading(boolean portrait) {
        if (portrait) {
            mVideoAnchor.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showTitleBar();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideTitleBar();
            mVideoAnchor.setVisibility(View.GONE);
            mListContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onPlayerReady() {
        showSnack(getString(R.string.player_load_error));
    }

    @Override
    public void onPlayerError() {

    }

    @Override
    public String getResourceText(String url) {
        return null;
    }
}
