/*
 * An activity that shows a swipeable pager of photos whose URLs, start index and display names
 * come from the launching intent. The title shows the current photo's name without its path or
 * extension. Tapping a photo toggles a fullscreen mode that recolours the status bar and slides
 * the top and bottom bars off screen. The download button first passes a click throttle and a
 * storage permission request, then downloads the photo on the current page. When the saved file's
 * name parses as a timestamp, the file is registered with the application and a success message
 * follows. Shared state includes the current position, the fullscreen flag and a flag set once any
 * page scroll happens.
 */
package com.mibetro.electricscooter.ui.activity.gallery;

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

import androidx.annotation.ColorInt;
import androidx.viewpager.widget.ViewPager;

import app.download.DownloadListener;
import app.download.DownloadManager;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.ui.video.PhotoPagerAdapter;
import com.mibetro.electricscooter.ui.view.ELSTPhotoViewPager;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.StatusBarUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 相片查看
 *
 */
public class PhotoViewerActivity extends BaseGalleryActivity {
    /**
     * Start index. initViews resets it to 0 when it is negative or past the end of the URL list.
     */
    public static final String EXTRA_PHOTO_POS = "photo_pos";
    /**
     * One pager page per URL in this list.
     */
    public static final String EXTRA_PHOTO_URL_LIST = "photo_url_list";
    /**
     * Display names that run parallel to the URL list. The title is read at the same index as the
     * page, so this list needs an entry for every page index.
     */
    private static final String EXTRA_PHOTO_NAME_LIST = "photo_name_list";

    /**
     * Built lazily by initDownloader on the first download, then reused.
     */
    private DownloadManager downloader;

    private RelativeLayout rootLayout;
    private TextView titleView;
    private View topContainer;
    private View titleBar;
    private View returnButton;
    private View bottomContainer;
    private View downloadButton;

    private ArrayList<String> photoUrls;
    private int currentPosition;
    private ELSTPhotoViewPager photoPager;
    private PhotoPagerAdapter adapter;

    private ArrayList<String> photoNames;
    /**
     * Set by the first scroll callback and never cleared in this class. It keeps the first/last
     * snacks from appearing before the user has swiped.
     */
    private boolean pageScrolled;
    /**
     * Expects 14 digits, date then time. It is used only by parseTimeFromName.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Drops everything up to the last '/', then the last extension. A dot at index 0 is kept. For
     * example, "dir/IMG_20200101_120000.jpg" gives "IMG_20200101_120000", and ".hidden" stays
     * ".hidden". A name with no '/' is used whole, because -1 + 1 is 0.
     */
    private String getNameWithoutExtension(String name) {
        String nameHasExt = name.substring(name.lastIndexOf("/") + 1);
        return (nameHasExt.lastIndexOf(".") > 0) ? nameHasExt.substring(0, nameHasExt.lastIndexOf(".")) : nameHasExt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initViews runs, because initViews builds the adapter and title
        // from them.
        currentPosition = getIntent().getIntExtra(EXTRA_PHOTO_POS, 0);
        photoUrls = getIntent().getStringArrayListExtra(EXTRA_PHOTO_URL_LIST);
        photoNames = getIntent().getStringArrayListExtra(EXTRA_PHOTO_NAME_LIST);
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        rootLayout = findViewById(com.mibetro.midrive.base.R.id.root);
        initWindow();
        setContentView(R.layout.elst_activity_gallery_photo_viewer);
        initViews();
    }

    private void initDownloader() {
        if (downloader == null) {
            // Local file name is the last path segment of the URL without its query
            downloader = new DownloadManager.Builder(this).setNameGenerator(url -> {
                final int start = url.lastIndexOf("/") + 1;
                final int end = url.lastIndexOf("?");
                if (end > 0) {
                    return url.substring(start, end);
                } else {
                    return url.substring(start);
                }
            }).build();

        }
    }

    private void initViews() {
        titleView = findViewById(R.id.device_page_title);
        topContainer = findViewById(R.id.device_top_container);
        titleBar = topContainer.findViewById(R.id.device_page_title_bar);
        returnButton = findViewById(R.id.device_page_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bottomContainer = findViewById(R.id.device_bottom_container);
        downloadButton = bottomContainer.findViewById(R.id.device_page_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored, so a burst of taps starts at most one download.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                downloadWithPermission();
            }
        });
        photoPager = (ELSTPhotoViewPager) findViewById(R.id.photo_pager);
        adapter = new PhotoPagerAdapter(this, photoUrls);
        adapter.setOnPhotoClickListener(toggleClickListener);
        photoPager.setAdapter(adapter);
        // Any out-of-range start index falls back to the first page, whether it is too large or
        // negative.
        if (currentPosition >= photoUrls.size()) {
            currentPosition = 0;
        } else if (currentPosition < 0) {
            currentPosition = 0;
        }
        photoPager.setCurrentItem(currentPosition);
        // The page listener is only added below, so the first page never reaches onPageSelected.
        // Its title has to be set here.
        titleView.setText(getNameWithoutExtension(photoNames.get(currentPosition)));
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageScrolled = true;
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                titleView.setText(getNameWithoutExtension(photoNames.get(position)));
                // This needs more than one photo and an earlier scroll. With 5 photos, landing on
                // index 0 shows the "first" snack, and landing on index 4 shows the "last" snack.
                if (pageScrolled && photoNames.size() > 1) {
                    if (position == 0) {
                        showSnack(getString(R.string.is_the_first_one));
                    } else if (position == photoNames.size() - 1) {
                        showSnack(getString(R.string.is_the_last_one));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void downloadWithPermission() {
        // The storage write permission goes through the base class request, with startDownload as
        // the callback and null as the second argument.
        requestPermissions(() -> {
            startDownload();
        }, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * The downloader is built if needed and a progress indicator is shown. The page read here is
     * the pager's current item. The progress indicator is hidden again in onSuccess, onNoSpace and
     * onError.
     */
    private void startDownload() {
        initDownloader();
        showCircleProgress();
        String url = photoUrls.get(photoPager.getCurrentItem());
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(File file) {
                hideCircleProgress();
                // A record is made only for a non-empty existing file whose name yields a
                // timestamp. The same parsed time is passed along with the file's name, path and
                // length.
                if (file.exists() && file.length() > 0 && parseTimeFromName(file.getName()) != -1) {
                    BaseApplication.from(PhotoViewerActivity.this).onRecordDetail(file.getName(), file.getPath(), (short) 1, file.length(), parseTimeFromName(file.getName()), getChannel(), getModule(), getType(), getDeviceID(), false, 0);
                    // The success message is posted 500 ms after the record is made, through the
                    // base class handler.
                    handler.postDelayed(() -> {
                        ScooterUtils.showDownloadSuccess(PhotoViewerActivity.this, getPluginName(), (short) 1);
                    }, 500);
                }
            }

            @Override
            public void onNoSpace() {
                hideCircleProgress();
                // When ScooterUtils.isHighDeviceWifi returns true, the storage message is shown.
                // Otherwise the disconnect message is shown. onError below uses the same split.
                if (ScooterUtils.isHighDeviceWifi(PhotoViewerActivity.this, getPluginName())) {
                    showSnack(getString(R.string.download_storage_unavailable));
                } else {
                    showSnack(getString(R.string.elst_device_disconnect));
                }
            }

            @Override
            public void onError() {
                hideCircleProgress();
                if (ScooterUtils.isHighDeviceWifi(PhotoViewerActivity.this, getPluginName())) {
                    showSnack(getString(R.string.download_fail));
                } else {
                    showSnack(getString(R.string.elst_device_disconnect));
                }
            }

            @Override
            public void onExists() {
            }

            @Override
            public void onVerifying() {
            }
        }, true);
    }

    /**
     * Given to the adapter, so a tap on any photo flips fullscreen.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFullscreen();
        }
    };

    /**
     * Starts false. Only toggleFullscreen changes it, and both photo taps and back presses go
     * through toggleFullscreen.
     */
    private boolean fullscreen;

    private void toggleFullscreen() {
        // The flag is flipped first, so the branch below runs the mode that was just entered.
        fullscreen = !fullscreen;
        if (fullscreen) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    /**
     * Recolours the status bar black for each API level, then hides the title bar and download
     * button and slides both containers off screen over 300 ms.
     */
    public void enterFullscreen() {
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
            TypedValue typedValue = new TypedValue();//获取当前theme的windowBackground
            getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
            @ColorInt int rootLayoutColor =  getResources().getColor(typedValue.resourceId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            } else if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }
            rootLayout.setBackgroundColor(rootLayoutColor);
        }
        // When the containers were never found, only the window changes above take effect.
        if (topContainer == null) {
            return;
        }
        titleBar.setVisibility(View.INVISIBLE);
        topContainer.setBackgroundColor(getResources().getColor(R.color.black));
        downloadButton.setVisibility(View.INVISIBLE);
        bottomContainer.setBackgroundColor(getResources().getColor(R.color.black));
        // The top bar moves up by its bottom edge, which is its distance from the parent's top, so
        // it leaves the screen completely. The bottom bar moves down by its own height.
        int height = topContainer.getBottom();
        topContainer.clearAnimation();
        ObjectAnimator anim = ObjectAnimator.ofFloat(topContainer, "translationY", 0.f, -height);
        anim.setDuration(300);
        anim.start();
        int height1 = bottomContainer.getHeight();
        bottomContainer.clearAnimation();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0.f, height1);
        anim1.setDuration(300);
        anim1.start();
        photoPager.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * Reverses enterFullscreen. Colours go back to colorPrimary, the pager background becomes
     * transparent, and the bars animate from off screen back to 0.
     */
    public void exitFullscreen() {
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
            TypedValue typedValue = new TypedValue();//获取当前theme的windowBackground
            getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
            @ColorInt int backgroundColor= getResources().getColor(typedValue.resourceId);
            @ColorInt int rootLayoutColor = getResources().getColor(typedValue.resourceId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), true)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
            } else if (StatusBarUtils.setStatusBarDarkMode(getWindow(), true)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb((int)255,207,207,207)));
            }
            rootLayout.setBackgroundColor(rootLayoutColor);
        }
        if (topContainer == null) {
            return;
        }
        titleBar.setVisibility(View.VISIBLE);
        topContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        downloadButton.setVisibility(View.VISIBLE);
        bottomContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // getBottom and getHeight are layout values that translationY does not change. The same
        // distances are therefore computed here while the bars are slid out.
        int height = topContainer.getBottom();
        topContainer.clearAnimation();
        ObjectAnimator anim = ObjectAnimator.ofFloat(topContainer, "translationY", -height, 0.f);
        anim.setDuration(300);
        anim.start();
        int height1 = bottomContainer.getHeight();
        bottomContainer.clearAnimation();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(bottomContainer, "translationY", height1, 0.f);
        anim1.setDuration(300);
        anim1.start();
        photoPager.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void onBackPressedSupport() {
        // While fullscreen, back leaves fullscreen instead of closing the activity.
        if (fullscreen) {
            toggleFullscreen();
        } else {
            super.onBackPressedSupport();
        }
    }

    /*
     * 获取时间
     */
    private Long parseTimeFromName(String photoName) {
        // Returns -1 unless the name without its extension splits on '_' into exactly three parts.
        // The second and third parts are joined and parsed with dateFormat. For example,
        // "IMG_20200101_120000.jpg" parses "20200101120000". A ParseException leaves the result at
        // -1.
        long time = -1;
        if (null != photoName) {
            String name = photoName.substring(0, photoName.lastIndexOf("."));
            String[] entries = name.split("_");
            if (entries.length == 3) {
                try {
                    Date parse = dateFormat.parse(entries[entries.length - 2] + entries[entries.length - 1]);
                    time = parse.getTime();
                    AppLog.logDebug("xxx", time + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return time;
    }
}
