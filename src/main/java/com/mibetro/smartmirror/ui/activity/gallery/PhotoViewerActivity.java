/*
 * Shows a swipeable viewer for photos whose URLs, names and starting index come from the launching
 * Intent. The title follows the selected page, and a tap on a photo toggles a full-screen mode
 * that slides the top and bottom bars off screen. The download button asks for storage write
 * permission and then downloads the photo on the current page. On success, the file is recorded
 * with the application using a capture time parsed from its name, and a notification follows. The
 * fields currentPosition, fullScreen and pageScrolled are the state shared between the pager
 * callbacks, the tap listener and back handling.
 */
package com.mibetro.smartmirror.ui.activity.gallery;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.download.DownloadListener;
import app.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.ui.View.PhotoViewPager;
import com.mibetro.smartmirror.ui.adapter.PhotoPagerAdapter;
import com.mibetro.smartmirror.util.MirrorHelper;

import io.reactivex.functions.Action;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PhotoViewerActivity extends BaseDeviceActivity {
    /**
     * Public Intent keys for callers: the list of photo URLs, and the index of the photo to show
     * first.
     */
    public static final String EXTRA_PHOTO_URL_LIST = "photo_url_list";
    public static final String EXTRA_PHOTO_POS = "photo_pos";
    private static final String EXTRA_PHOTO_NAME_LIST = "photo_name_list";
    private ArrayList<String> photoUrls;
    private ArrayList<String> photoNames;
    private PhotoViewPager photoPager;

    private PhotoPagerAdapter photoAdapter;

    /**
     * Index of the shown page: read from the Intent, clamped into range in initViews, then kept in
     * step by onPageSelected.
     */
    private int currentPosition;

    private View topContainer;

    private View bottomContainer;

    private TextView titleText;

    private View titleBar;
    private View returnButton;

    private View downloadButton;

    /**
     * Becomes true on the first scroll callback, so the first/last snackbars appear only for
     * selections made after the pager has scrolled.
     */
    private boolean pageScrolled;

    /**
     * Flipped only by toggleFullScreen; back handling reads it to decide whether back leaves full
     * screen or leaves the screen.
     */
    private boolean fullScreen;

    /**
     * Built lazily by initDownloader on the first download and reused for later ones.
     */
    private DownloadManager downloader;
    /**
     * Parses the 14 digits formed by joining the date and time parts of a file name in
     * parseTimestamp; it uses the default locale and time zone.
     */
    private SimpleDateFormat dateFormat;
    private RelativeLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent; out-of-range values are reset in initViews.
        currentPosition = getIntent().getIntExtra(EXTRA_PHOTO_POS, 0);
        photoUrls = getIntent().getStringArrayListExtra(EXTRA_PHOTO_URL_LIST);
        photoNames = getIntent().getStringArrayListExtra(EXTRA_PHOTO_NAME_LIST);
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        rootLayout = findViewById(com.mibetro.midrive.base.R.id.root);
        // Window setup runs before setContentView, and initViews runs after it because it looks up
        // views in the inflated layout.
        initWindow();
        setContentView(R.layout.sm_activity_photo_viewer);
        initViews();
    }

    /**
     * Takes the text after the last '/' and drops everything from the last '.' onward, so
     * "dir/pic.jpg" gives "pic". A name with no '/' is used whole, and a leading-dot name such as
     * ".pic" keeps its dot because the '.' index must be above 0.
     */
    private String getNameWithoutExtension(String name) {
        String withExtension = name.substring(name.lastIndexOf("/") + 1);
        if (withExtension.lastIndexOf(".") > 0) withExtension = withExtension.substring(0, withExtension.lastIndexOf("."));
        return withExtension;
    }


    /**
     * Reused across downloads; the name generator decides the local file name, which
     * parseTimestamp later reads for the capture time.
     */
    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(this).setNameGenerator(new FileNameGenerator() {
                // Uses the last path segment of the URL, without the query, as file name.
                @Override
                public String generate(String url) {
                    int start = url.lastIndexOf("/") + 1;
                    // For "dir/pic.jpg?t=1", start is 4 and end is 7, giving "pic.jpg". Without a
                    // '?' (end is -1), the whole tail after the last '/' is used.
                    int end = url.lastIndexOf("?");
                    if (end > 0)
                        return url.substring(start, end);
                    else
                        return url.substring(start);
                }
            }).build();
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.device_page_title);

        topContainer = findViewById(R.id.device_top_container);
        titleBar = topContainer.findViewById(R.id.device_page_title_bar);
        returnButton = findViewById(R.id.device_page_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoViewerActivity.this.onBackPressed();
            }
        });

        bottomContainer = findViewById(R.id.device_bottom_container);
        downloadButton = bottomContainer.findViewById(R.id.device_page_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped, so one press starts at most one permission
                // request and download.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                requestStoragePermissionAndDownload();
            }
        });

        photoPager = (PhotoViewPager) findViewById(R.id.photo_pager);

        // The adapter loads the URL list, and a tap on a photo calls toggleListener. That field is
        // set by its initializer when the activity is constructed, so it is non-null here.
        photoAdapter = new PhotoPagerAdapter(PhotoViewerActivity.this, photoUrls);
        photoAdapter.setTapListener(toggleListener);
        photoPager.setAdapter(photoAdapter);
        // Any starting index outside 0..size-1 falls back to 0, for example 7 with five photos.
        // photoNames is indexed with the same value, so it must be at least as long as photoUrls.
        if (currentPosition >= photoUrls.size()) {
            currentPosition = 0;
        } else if (currentPosition < 0) {
            currentPosition = 0;
        }
        // The page is set before the change listener is added, so the title for the first page is
        // set directly on the next line rather than by onPageSelected.
        photoPager.setCurrentItem(currentPosition);
        titleText.setText(getNameWithoutExtension(photoNames.get(currentPosition)));
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageScrolled = true;
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                titleText.setText(getNameWithoutExtension(photoNames.get(position)));
                // Boundary hints show only with two or more photos. With five photos, landing on
                // index 0 shows "first one" and landing on index 4 shows "last one".
                if (pageScrolled && photoNames.size() > 1) {
                    if (position == 0) {
                        showSnack(getString(R.string.is_the_first_one));
                    } else if (position == photoNames.size() - 1) {
                        showSnack(getString(R.string.is_the_last_one));
                    }
                }
            }
        });
    }

    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleFullScreen();
        }
    };

    /**
     * doDownload runs from the permission callback, so it starts only after the write permission
     * is handled by requestPermissions.
     */
    private void requestStoragePermissionAndDownload() {
        requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                doDownload();
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void doDownload() {
        initDownloader();
        showCircleProgress();
        // The URL comes from the pager's current item at the moment of the tap, not from
        // currentPosition.
        String url = photoUrls.get(photoPager.getCurrentItem());
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onSuccess(File file) {
                hideCircleProgress();
                // The file is not recorded when it is missing, empty, or its name yields no
                // timestamp (-1); the progress indicator is hidden in every case.
                if (!file.exists() || file.length() <= 0 || parseTimestamp(file.getName()) == -1) {
                    return;
                }
                // The file is registered with the application together with its size, parsed
                // capture time and this device's channel, module, type and ID.
                BaseApplication.from(PhotoViewerActivity.this).onRecordDetail(file.getName(), file.getPath(), (short) 1,
                        file.length(), parseTimestamp(file.getName()), getChannel(), getModule(), getType(), getDeviceID(), false, 0);
                // The download notification is posted through the handler half a second after the
                // record is added.
                handler.postDelayed(() -> MirrorHelper.showDownloadNotification(PhotoViewerActivity.this, getPlugin(), (short) 1), 500);
            }

            @Override
            public void onExists() {
            }

            @Override
            public void onNoSpace() {
                hideCircleProgress();
                // On no space, a disconnected mirror produces the disconnect message naming the
                // product form; otherwise the storage-unavailable message is shown.
                if (!MirrorHelper.isConnectedToMirror(PhotoViewerActivity.this, getPlugin())) {
                    showSnack(getString(R.string.sm_device_disconnect, MirrorHelper.getProductForm(getPlugin(), PhotoViewerActivity.this)));
                } else {
                    showSnack(getString(R.string.download_storage_unavailable));
                }
            }

            @Override
            public void onError() {
                hideCircleProgress();
                // On failure, the same connection check separates a lost mirror connection from a
                // plain download failure.
                if (!MirrorHelper.isConnectedToMirror(PhotoViewerActivity.this, getPlugin())) {
                    showSnack(getString(R.string.sm_device_disconnect, MirrorHelper.getProductForm(getPlugin(), PhotoViewerActivity.this)));
                } else {
                    showSnack(getString(R.string.download_fail));
                }
            }

            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onVerifying() {

            }

            @Override
            public void onCancel() {

            }
        }, true);
    }

    /**
     * The flag is flipped before the branch, so each call alternates between entering and leaving
     * full screen.
     */
    private void toggleFullScreen() {
        fullScreen = !fullScreen;
        if (fullScreen) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
    }

    /**
     * The status bar is handled by API level: on M and above, and on Lollipop, its colour is set
     * to black. On KitKat, a translucent status bar and a black window background are used, and
     * the root layout takes the theme's window background colour.
     */
    public void enterFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!StatusBarUtils.setStatusBarDarkMode(getWindow(), true)) {
                StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, tv, true);
            int defaultBackground = getResources().getColor(tv.resourceId);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            } else if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }

            rootLayout.setBackgroundColor(defaultBackground);
        }
        // When the bars were never found, only the window styling above is applied.
        if (topContainer == null) return;
        titleBar.setVisibility(View.INVISIBLE);
        topContainer.setBackgroundColor(getResources().getColor(R.color.black));
        downloadButton.setVisibility(View.INVISIBLE);
        bottomContainer.setBackgroundColor(getResources().getColor(R.color.black));
        // Uses the bottom edge rather than the height so the bar clears the top even when it sits
        // below an offset. A bar at top 24 with height 56 has bottom 80 and moves by -80.
        int height = topContainer.getBottom();
        topContainer.clearAnimation();
        ObjectAnimator topHideAnim = ObjectAnimator.ofFloat(topContainer, "translationY", 0, -height);
        topHideAnim.setDuration(300);
        topHideAnim.start();
        int height2 = bottomContainer.getHeight();
        bottomContainer.clearAnimation();
        // The bottom bar slides down by its own height over the same 300 ms as the top bar.
        ObjectAnimator bottomHideAnim = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0, height2);
        bottomHideAnim.setDuration(300);
        bottomHideAnim.start();
        photoPager.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * Undoes enterFullScreen: the status bar goes back to colorPrimary, both bars slide from their
     * off-screen offsets back to 0, and the pager background turns transparent.
     */
    public void exitFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, tv, true);
            int defaultBackground = getResources().getColor(tv.resourceId);
            int defaultBackground2 = getResources().getColor(tv.resourceId);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // On KitKat, the theme's window background is restored when either dark-mode attempt
            // succeeds; otherwise a fixed opaque grey is used.
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), true)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(defaultBackground));
            } else if (StatusBarUtils.setStatusBarDarkMode(getWindow(), true)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(defaultBackground));
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 207, 207, 207)));
            }

            rootLayout.setBackgroundColor(defaultBackground2);
        }
        if (topContainer == null) return;
        titleBar.setVisibility(View.VISIBLE);
        topContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        downloadButton.setVisibility(View.VISIBLE);
        bottomContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        int height = topContainer.getBottom();
        topContainer.clearAnimation();
        ObjectAnimator topHideAnim = ObjectAnimator.ofFloat(topContainer, "translationY", -height, 0);
        topHideAnim.setDuration(300);
        topHideAnim.start();
        int height2 = bottomContainer.getHeight();
        bottomContainer.clearAnimation();
        ObjectAnimator bottomHideAnim = ObjectAnimator.ofFloat(bottomContainer, "translationY", height2, 0);
        bottomHideAnim.setDuration(300);
        bottomHideAnim.start();
        photoPager.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void onBackPressedSupport() {
        // In full screen, back only restores the bars; a second back then reaches the normal
        // handling.
        if (fullScreen) {
            toggleFullScreen();
            return;
        }
        super.onBackPressedSupport();
    }

    // Names of the form prefix_date_time carry the capture time; -1 when it can't be read.
    private Long parseTimestamp(String name) {
        // A null name yields -1. The extension after the last '.' is removed before splitting on
        // '_'.
        if (name == null) {
            return -1L;
        }
        name = name.substring(0, name.lastIndexOf("."));
        String[] split = name.split("_");

        // Exactly three parts are needed, so "a_b_c_d" or "a_b" gives -1. The last two parts are
        // joined into the 14-character form dateFormat expects, and the result is epoch
        // milliseconds.
        if (split.length == 3) {
            try {
                Long time = dateFormat.parse(split[split.length - 2] + split[split.length - 1]).getTime();
                AppLog.logDebug("xxx", "" + time);
                return time;
            } catch (ParseException e) {
                // A parse failure falls through to -1, which doDownload treats as a file not to
                // record.
                e.printStackTrace();
            }
        }

        return -1L;
    }
}
