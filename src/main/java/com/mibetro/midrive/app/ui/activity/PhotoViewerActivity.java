/*
 * Shows a swipeable pager over a list of image file paths passed by intent or saved state,
 * starting at a given position. onCreate loads the list and position, hides the title bar, sets
 * the layout and calls initViews. initViews clamps the position, builds the PhotoPagerAdapter and
 * keeps filePos and the title in step with the visible page. Tapping a photo toggles barsHidden,
 * sliding the top and bottom bars out on black or back in on the primary color, and styling the
 * status bar per API level. Delete removes the media record, the file and the list entry, while
 * publish opens PublishActivity or shares the file.
 */
package com.mibetro.midrive.app.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.gallery.PublishActivity;
import com.mibetro.midrive.app.ui.adapter.PhotoPagerAdapter;
import com.mibetro.midrive.app.ui.view.PhotoViewPager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.utils.WindowStyleUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoViewerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PhotoViewerActivity";

    /**
     * Keys shared by the launching intent and saved state; the list holds file paths and the
     * position is an index into it.
     */
    public static final String EXTRA_FILE_LIST = "file_list";
    public static final String EXTRA_FILE_POS = "file_pos";

    private PhotoPagerAdapter pagerAdapter;
    ArrayList<String> fileList;
    /**
     * Index of the visible page; -1 when absent, clamped to 0 in initViews and kept in range after
     * deletions.
     */
    int filePos;
    private PhotoViewPager photoViewPager;

    private View topContainer;
    private View bottomContainer;

    private View pageTitleBar;
    private View bottomContent;
    private View bottomLine;
    private View bottomDivide;

    private View returnButton;
    private View deleteButton;

    private View publishButton;


    private RelativeLayout rootLayout;


    TextView titleText;

    /**
     * False at start, so bars are shown; toggleSystemUi flips it, and back press restores the bars
     * while it is true.
     */
    private boolean barsHidden;

    private LocalMediaService localMediaManager;

    private ConfirmDialog deleteDialog;

    boolean pendingFlag;

    /**
     * Deletes the photo at filePos: the media record and file only when LocalMediaService knows
     * the path, but the list entry is removed either way.
     */
    final void deleteCurrentPhoto() {
        String filePath = fileList.get(filePos);
        DBLocalMediaItem mediaItem = localMediaManager.getMediaItem(filePath);
        if (mediaItem != null) {
            localMediaManager.deleteMediaItem(mediaItem);
            // The file is deleted on a background thread, while the record removal and broadcast
            // happen at once on the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(mediaItem.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }).start();
            // Local broadcast carrying the deleted path under fileName, so in-app receivers
            // registered for this action can update.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent("com.mibetro.midrive.app.ui.fragment.FragmentLocalGallery.delete.file");
            intent.putExtra("fileName", filePath);
            localBroadcastManager.sendBroadcast(intent);
        }
        // remove(Object) drops the first entry equal to the path, so with duplicate paths that can
        // be an earlier index than filePos.
        fileList.remove(filePath);
        showToast(getString(R.string.delete_success));
        // Deleting the last remaining photo closes the viewer instead of leaving an empty pager.
        if (fileList.size() <= 0) {
            finish();
            return;
        }

        pagerAdapter.notifyDataSetChanged();
        // Keeps the index valid after shrinking, e.g. deleting the last of 3 at index 2 leaves
        // size 2 and filePos becomes 1; deleting a middle one keeps the index, which now points at
        // the next photo.
        if (filePos >= fileList.size()) {
            filePos = fileList.size() -1;
        }
        if (filePos < 0) {
            filePos = 0;
        }
        titleText.setText(getFileTitle(fileList.get(filePos)));
    }

    private void initViews() {
        photoViewPager = (PhotoViewPager) findViewById(R.id.photo_page);
        // Two pages on each side of the current one stay loaded.
        photoViewPager.setOffscreenPageLimit(2);

        titleText = (TextView) findViewById(R.id.page_title);

        topContainer = findViewById(R.id.top_container);
        pageTitleBar = topContainer.findViewById(R.id.page_title_bar);

        bottomContainer = findViewById(R.id.bottom_container);
        bottomContent = bottomContainer.findViewById(R.id.bottom_content);
        bottomLine = bottomContainer.findViewById(R.id.bottom_line);
        bottomDivide = bottomContainer.findViewById(R.id.bottom_divide);
        deleteButton = findViewById(R.id.page_delete);

        publishButton = findViewById(R.id.page_publish);

        deleteButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        returnButton = findViewById(R.id.page_return);
        returnButton.setOnClickListener(this);

        // Publish and its divider are hidden only when neither publishing nor the intl-media-share
        // feature is available, the two actions onClick can take.
        if (!AppUtils.isPublishSupported(PhotoViewerActivity.this) && !AppUtils.isFeatureEnabled(this, "intl-media-share")) {
            bottomDivide.setVisibility(View.GONE);
            publishButton.setVisibility(View.GONE);
        }

        // A missing position (-1) or an out-of-range one both start at the first photo.
        if (filePos >= fileList.size()) {
            filePos = 0;
        } else if (filePos < 0) {
            filePos = 0;
        }
        titleText.setText(getFileTitle(fileList.get(filePos)));
        pagerAdapter = new PhotoPagerAdapter(this, fileList);
        // Tapping a photo goes through clickListener to toggleSystemUi.
        pagerAdapter.setOnPhotoClickListener(clickListener);
        photoViewPager.setAdapter(pagerAdapter);
        photoViewPager.setCurrentItem(filePos);
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps filePos in step with swipes so delete and publish act on the visible
                // photo.
                filePos = position;
                titleText.setText(getFileTitle(fileList.get(position)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Adds FLAG_FULLSCREEN with bitwise OR, keeping the other window flags, then hides the bars;
     * disableFullscreenFlag clears just that bit.
     */
    private void enableFullscreenFlag() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        hideBars();
    }

    private void disableFullscreenFlag() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    final void toggleSystemUi() {
        barsHidden = !barsHidden;
        if (barsHidden) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * Reveals the bars: styles the status bar per API level, shows the bar contents on the primary
     * color and animates both containers back to their resting position over 300 ms.
     */
    public void showBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowStyleUtils.setStatusBarStyle(getWindow(), true);
            WindowStyleUtils.trySetStatusBarStyle(getWindow(), true);
            WindowStyleUtils.trySetStatusBarStyleFallback(getWindow(), true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowStyleUtils.trySetStatusBarStyle(getWindow(), true);
            WindowStyleUtils.trySetStatusBarStyleFallback(getWindow(), true);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat the window background color is resolved from the theme; fromColor and
            // toColor both read that same resource.
            TypedValue a = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, a, true);
            int fromColor = getResources().getColor(a.resourceId);
            int toColor = getResources().getColor(a.resourceId);
            // A translucent status bar lets the window background show through; it stays the theme
            // color if either style call succeeds, otherwise a fixed grey is used.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (WindowStyleUtils.trySetStatusBarStyle(getWindow(), true)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(fromColor));
            } else {
                if (WindowStyleUtils.trySetStatusBarStyleFallback(getWindow(), true)) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(fromColor));
                } else {
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(255 , 207, 207, 207)));
                }
            }
            rootLayout.setBackgroundColor(toColor);
        }

        // Skipped when the containers have not been looked up by initViews.
        if (bottomContainer != null && topContainer != null) {

            pageTitleBar.setVisibility(View.VISIBLE);

            topContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            bottomContent.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);

            bottomContainer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            // getBottom is the top bar's bottom edge in its parent, so starting at -h brings it in
            // from fully above, e.g. a 120 px bar at the top starts at -120.
            int h = topContainer.getBottom();
            topContainer.clearAnimation();
            ObjectAnimator animator = ObjectAnimator.ofFloat(topContainer, "translationY", -h, 0);
            animator.setDuration(300);
            animator.start();

            // The bottom bar starts its own height below its place and rises to 0.
            int h1 = bottomContainer.getHeight();
            bottomContainer.clearAnimation();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(bottomContainer, "translationY", h1, 0);
            animator1.setDuration(300);
            animator1.start();

            photoViewPager.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Clears only the hide-navigation and sticky-immersive bits, keeping any other system UI
     * flags.
     */
    public void clearImmersiveFlags() {
        int vis = getWindow().getDecorView().getSystemUiVisibility();
        vis = vis & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().getDecorView().setSystemUiVisibility(vis);
    }


    public void setImmersiveFlags() {
        int vis = getWindow().getDecorView().getSystemUiVisibility();
        vis |= (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().getDecorView().setSystemUiVisibility(vis);
    }

    /**
     * Reverse of showBars: turns the status bar black, makes the bar contents INVISIBLE and slides
     * both containers off screen over 300 ms.
     */
    public void hideBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowStyleUtils.setStatusBarStyle(getWindow(), true);
            WindowStyleUtils.trySetStatusBarStyle(getWindow(), true);
            WindowStyleUtils.trySetStatusBarStyleFallback(getWindow(), true);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The fallback style is tried only when the first attempt reports failure.
            if (!WindowStyleUtils.trySetStatusBarStyle(getWindow(), true)) {
                WindowStyleUtils.trySetStatusBarStyleFallback(getWindow(), true);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedValue a = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, a, true);
            int fromColor = getResources().getColor(a.resourceId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Every outcome here sets a black window background; only which style call succeeds
            // differs.
            if (WindowStyleUtils.trySetStatusBarStyle(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            } else {
                if (WindowStyleUtils.trySetStatusBarStyleFallback(getWindow(), false)) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                } else {
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                }
            }
            rootLayout.setBackgroundColor(fromColor);
        }

        if (bottomContainer != null && topContainer != null) {

            pageTitleBar.setVisibility(View.INVISIBLE);

            topContainer.setBackgroundColor(getResources().getColor(R.color.black));
            bottomContent.setVisibility(View.INVISIBLE);
            bottomLine.setVisibility(View.INVISIBLE);
            bottomContainer.setBackgroundColor(getResources().getColor(R.color.black));

            // Slides the top bar up by its bottom edge and the bottom bar down by its height, the
            // reverse of the distances used in showBars.
            int h = topContainer.getBottom();
            topContainer.clearAnimation();
            ObjectAnimator animator = ObjectAnimator.ofFloat(topContainer, "translationY", 0, -h);
            animator.setDuration(300);
            animator.start();

            int h1 = bottomContainer.getHeight();
            bottomContainer.clearAnimation();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0, h1);
            animator1.setDuration(300);
            animator1.start();

            // A black pager background goes with the hidden-bar look.
            photoViewPager.setBackgroundColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Uses the media item's name when known, otherwise the path, cut after the last slash and
     * before the last dot, e.g. /DCIM/a.b.jpg gives a.b, while .hidden keeps its dot because that
     * index is 0.
     */
    public String getFileTitle(String filePath) {
        DBLocalMediaItem pholoItem = localMediaManager.getMediaItem(filePath);
        String fullName = pholoItem != null ? pholoItem.getName() : filePath;
        String name = fullName.substring(fullName.lastIndexOf("/") + 1);
        if (name.lastIndexOf(".") > 0) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        return name;
    }

    @Override
    public void onBackPressed() {
        // Back first restores hidden bars; only a press while they are shown leaves the activity.
        if (barsHidden) {
            toggleSystemUi();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_delete) {
            // A new dialog is built on each press; confirmation is handled by
            // PhotoDeleteConfirmListener.
            deleteDialog = new ConfirmDialog(this);
            deleteDialog.setMessage(getString(R.string.dc_photo_delete_confirm));
            deleteDialog.setNegativeButton(getString(R.string.cancel), null);
            deleteDialog.setPositiveButton(getString(R.string.confirm), new PhotoDeleteConfirmListener(this));
            deleteDialog.show();
        } else if (v.getId() == R.id.page_publish) {

            String filePath = fileList.get(filePos);
            DBLocalMediaItem mediaItem = localMediaManager.getMediaItem(filePath);
            // PublishActivity takes priority; sharing is used only when publishing is unsupported
            // and the feature is enabled, and it falls back to the raw path when no media record
            // exists.
            if (AppUtils.isPublishSupported(PhotoViewerActivity.this)) {
                PublishActivity.startWithPictures(PhotoViewerActivity.this, new DBLocalMediaItem[]{mediaItem});
            } else if (AppUtils.isFeatureEnabled(this, "intl-media-share")) {
                AppUtils.shareFile(this, new File(mediaItem != null ? mediaItem.getPath() : filePath), "image/*");
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleSystemUi();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored state wins over the intent; the position defaults to -1 either way.
        if (savedInstanceState != null) {
            fileList = savedInstanceState.getStringArrayList(EXTRA_FILE_LIST);
            filePos = savedInstanceState.getInt(EXTRA_FILE_POS, -1);
        } else {
            fileList = getIntent().getStringArrayListExtra(EXTRA_FILE_LIST);
            filePos = getIntent().getIntExtra(EXTRA_FILE_POS, -1);
        }


        localMediaManager = LocalMediaService.getInstance(this);

        hideTitleBar();
        setContentView(R.layout.activity_photo_viewer);
        // rootLayout must be set before any showBars or hideBars call, since their KitKat branch
        // colors it.
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list as changed by deletions, so a recreated viewer does not show deleted
        // photos.
        outState.putStringArrayList(EXTRA_FILE_LIST, fileList);
        outState.putInt(EXTRA_FILE_POS, filePos);
    }
}
