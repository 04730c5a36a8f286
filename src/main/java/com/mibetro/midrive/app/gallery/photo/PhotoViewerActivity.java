/*
 * Shows local photos, named in a file-name list, one page each in a swipeable pager. The app bar
 * can collapse to reveal a map of the current photo's location. onCreate reads the list, start
 * position, optional selection list and selection cap from saved state or the intent, then
 * initViews builds the pager and listeners; loadMediaInfo runs only when no selection list is
 * given. filePos is the shared cursor: page changes update it, and the title, map, checkbox,
 * delete, details and publish actions all read the file at filePos. A non-null selectedFiles
 * switches to pick mode, where the chosen page indices are returned as the activity result.
 */
package com.mibetro.midrive.app.gallery.photo;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.view.MapScrollView;
import com.mibetro.midrive.app.view.PhotoViewPager;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.google.android.material.appbar.AppBarLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Opened through the router path below; callers supply the extras named by the constants that
 * follow.
 */
@Route(group = "app_second", path = "/app_second/photoviewer")
public class PhotoViewerActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = PhotoViewerActivity.class.getSimpleName();

    /**
     * These keys serve both as intent extras and as saved-state keys; missing values default to -1
     * for FILE_POS (clamped to 0 in initViews) and 9 for SELECT_MAX_FILES.
     */
    public static final String FILE_LIST = "file_list";
    public static final String FILE_POS = "file_pos";
    /**
     * Also the key of the result intent built by returnSelection.
     */
    public static final String SELECTED_FILES = "selected_files";
    public static final String SELECT_MAX_FILES = "select_max_files";

    /**
     * File names used as lookup keys for LocalMediaService; deleteCurrent removes entries from it.
     */
    private ArrayList<String> fileList;
    /**
     * Index into fileList of the page on screen, kept inside the list's range after initViews and
     * after each delete.
     */
    private int filePos;
    /**
     * Null means browse mode; otherwise it holds page indices, not file names, in the order they
     * were checked.
     */
    private ArrayList<Integer> selectedFiles;
    /**
     * Selection cap; once it is reached, the checkbox is hidden on pages that are not already
     * selected.
     */
    private int selectMaxFiles;
    private View rootView;
    private AppBarLayout appBarLayout;
    private LinearLayout foregroundFrame;
    private MapScrollView mapScrollView;
    private PhotoPagerAdapter photoAdapter;
    private PhotoViewPager photoViewPager;

    private TextView titleView;
    private View topContainer;

    private View pageTitleBar;
    private View bottomContainer;
    private View bottomContent;
    private View bottomDivide;
    private View pageReturn;
    private View pageMore;
    private View pageDelete;
    private View pagePublish;
    private CheckBox selectorCheckBox;
    private View selectorContainer;
    private TextView selectedCountView;
    private View nextButton;

    /**
     * Set by toggleBars; read on back press and when the app bar moves.
     */
    private boolean barsHidden;
    /**
     * Turns true on the first scroll callback and is never reset, so the first/last hints in
     * onPageSelected need at least one scroll to have happened.
     */
    private boolean pageScrolled;
    /**
     * True for any nonzero app bar offset, so a partly collapsed bar also counts as collapsed.
     */
    private boolean appBarCollapsed;

    private LocalMediaService mediaService;

    /**
     * A tap on a photo first re-expands a collapsed app bar; only when expanded and in browse mode
     * does it toggle the bars, so in pick mode an expanded tap does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(appBarCollapsed) {
                appBarLayout.setExpanded(true);
            } else if(selectedFiles == null) {
                toggleBars();
            }
        }
    };

    /**
     * Removes the database record, deletes the file, tells the gallery list by local broadcast,
     * then drops the name and repositions. With no record the name is still dropped from the list,
     * but no file is touched and no broadcast goes out. Example: three files at filePos 2; after
     * delete the size is 2, so filePos clamps to 1. With one file left the list empties and the
     * activity finishes.
     */
    private void deleteCurrent() {
        String fileName = fileList.get(filePos);
        final DBLocalMediaItem mediaItem = mediaService.loadLocalMediaItem(fileName);
        if (mediaItem != null) {
            mediaService.deleteLocalMediaItem(mediaItem);
            // The file is deleted on a new thread, off the main thread, and only after its
            // database record is gone.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    final File toDelete = new File(mediaItem.getPath());
                    if (toDelete.exists()) {
                        try {
                            toDelete.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            t.start();

            // Receivers listening for this action in the same process get the deleted name in the
            // "fileName" extra.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent("com.mibetro.midrive.app.gallery.FragmentLocalGallery.delete.file");
            intent.putExtra("fileName", fileName);
            localBroadcastManager.sendBroadcast(intent);
        }
        // remove(Object) drops the first entry equal to this name.
        fileList.remove(fileName);
        showSnack(getString(R.string.delete_success));
        if(fileList.size() <= 0) {
            finish();
        } else {
            // The pager is refreshed before filePos is clamped; the title and map then follow the
            // clamped value.
            photoAdapter.notifyDataSetChanged();
            if (filePos >= fileList.size()) {
                filePos = fileList.size() - 1;
            }
            if (filePos < 0) {
                filePos = 0;
            }
            titleView.setText(getFileTitle(fileList.get(filePos)));
            updateMapLocation();
        }
    }

    /**
     * Used when a photo has no location: the app bar is expanded first so the map is covered, then
     * scroll flags 0 pin the foreground so it cannot be scrolled away.
     */
    private void resetForegroundScroll() {
        appBarLayout.setExpanded(true);
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        lp.setScrollFlags(0);
        foregroundFrame.setLayoutParams(lp);
    }

    /**
     * Used when a location exists, letting the foreground scroll up to uncover the map beneath.
     */
    private void enableForegroundScroll() {
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        // scroll | exitUntilCollapsed | enterAlwaysCollapsed | snap
        lp.setScrollFlags(27);
        foregroundFrame.setLayoutParams(lp);
    }

    /**
     * Needs fileList, filePos and mediaService set by onCreate, and fileList must hold at least
     * one name, since fileList.get(filePos) runs after the clamp below.
     */
    private void initViews() {
        {
            rootView = findViewById(R.id.photo_root);
            appBarLayout = findViewById(R.id.photo_appbar);
            foregroundFrame = findViewById(R.id.foreground_frame);
            mapScrollView = findViewById(R.id.media_location);
            photoViewPager = findViewById(R.id.photo_page);
        }
        // Keeps two pages on each side of the current one alive.
        photoViewPager.setOffscreenPageLimit(2);

        {
            titleView = findViewById(R.id.page_title);
            topContainer = findViewById(R.id.top_container);
            // Padding by the status bar height keeps the title bar below the status bar.
            topContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
            pageTitleBar = topContainer.findViewById(R.id.page_title_bar);
        }

        {
            bottomContainer = findViewById(R.id.bottom_container);
            bottomContent = bottomContainer.findViewById(R.id.bottom_content);
            bottomDivide = bottomContainer.findViewById(R.id.bottom_divide);

            pageDelete = findViewById(R.id.page_delete);
            pagePublish = findViewById(R.id.page_publish);
            pageReturn = findViewById(R.id.page_return);
            pageMore = findViewById(R.id.page_more);
            selectorCheckBox = findViewById(R.id.selector);
            selectorContainer = findViewById(R.id.selector_container);
            selectedCountView = findViewById(R.id.selected_count);
            nextButton = findViewById(R.id.next);
        }

        pageDelete.setOnClickListener(this);
        pagePublish.setOnClickListener(this);
        pageReturn.setOnClickListener(this);
        pageMore.setOnClickListener(this);

        // Out-of-range or default positions fall back to the first page, e.g. 5 with three files
        // gives 0, and -1 gives 0.
        if(filePos >= fileList.size()) {
            filePos = 0;
        } else if (filePos < 0) {
            filePos = 0;
        }

        // The root height is known only after layout; the listener removes itself so the
        // foreground height is set once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateForegroundHeight(rootView.getHeight());
            }
        });
        titleView.setText(getFileTitle(fileList.get(filePos)));

        photoAdapter = new PhotoPagerAdapter(this, getSupportFragmentManager(), fileList);
        photoAdapter.setClickListener(itemClickListener);
        photoViewPager.setAdapter(photoAdapter);
        // The page is set before the change listener is added, so onPageSelected does not fire for
        // the start page; the title set above covers it.
        photoViewPager.setCurrentItem(filePos);

        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageScrolled = true;
            }

            @Override
            public void onPageSelected(int position) {
                // filePos is updated first because the title, map and selection updates below all
                // read it.
                filePos = position;
                String fileName = fileList.get(position);
                titleView.setText(getFileTitle(fileName));
                // Edge hints appear only with more than one file and after a scroll has occurred.
                if (pageScrolled && fileList.size() > 1) {
                    if (position == 0) {
                        showSnack(getString(R.string.is_the_first_one));
                    } else if (position == fileList.size() - 1) {
                        showSnack(getString(R.string.is_the_last_one));
                    }
                }
                updateMapLocation();
                // Zoom on the newly primary page is reset; there may be no primary fragment yet.
                if(photoAdapter.getPrimaryFragment() != null) {
                    photoAdapter.getPrimaryFragment().resetScale();
                }
                updateSelectionState();
                AppLog.logDebug("onPageSelected");
            }
        });

        // verticalOffset is 0 when fully expanded and negative while collapsing. Any nonzero
        // offset disables paging, shifts the photo by the offset, makes it click-only, and brings
        // hidden bars back.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            appBarCollapsed = Math.abs(verticalOffset) > 0;
            photoViewPager.setDisableTouchEvent(appBarCollapsed);
            PhotoViewFragment fragment = photoAdapter.getPrimaryFragment();
            if(fragment != null) {
                fragment.translateVertically(verticalOffset);
                fragment.setClickOnly(appBarCollapsed);
            }
            if (Math.abs(verticalOffset) > 0) {
                if (barsHidden) {
                    toggleBars();
                }
            }
        });

        // Pick mode: the title, details button and bottom actions are hidden, the checkbox drives
        // selection and the next button returns it.
        if(selectedFiles != null) {
            titleView.setVisibility(View.GONE);
            pageMore.setVisibility(View.GONE);
            bottomContent.setVisibility(View.GONE);
            selectorCheckBox.setVisibility(View.VISIBLE);
            selectorCheckBox.setOnCheckedChangeListener(this);
            nextButton.setOnClickListener(v -> returnSelection());
            updateSelectionState();
        }
    }

    /**
     * Loads or extracts extra media info for every file on an IO thread, the current file and
     * those before it first, walking backward, then the later ones. Example: filePos 2 of five
     * files gives the order 2, 1, 0, 3, 4. Records that already have extra info pass straight
     * through; the rest go through AppUtils.extractMediaInfo. Null names are skipped. The
     * subscription is handed to addDisposable.
     */
    private void loadMediaInfo() {
        addDisposable(
            Observable.create((ObservableOnSubscribe<List<String>>) emitter -> {
                // Current item and the ones before it first, then the rest
                List<String> initList = new ArrayList<>();
                List<String> remainList = new ArrayList<>();
                for (int i = filePos; i >= 0; i --) {
                    String fileName = fileList.get(i);
                    if (fileName != null) {
                        initList.add(fileName);
                    }
                }
                emitter.onNext(initList);

                for (int i = filePos + 1; i < fileList.size(); i ++) {
                    String fileName = fileList.get(i);
                    if (fileName != null) {
                        remainList.add(fileName);
                    }
                }
                emitter.onNext(remainList);
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).concatMap(new Function<List<String>, ObservableSource<String>>() {
                @Override
                public ObservableSource<String> apply(List<String> fileList) throws Exception {
                    return Observable.fromIterable(fileList);
                }
            }).concatMap(new Function<String, ObservableSource<DBLocalMediaItem>>() {
                @Override
                public ObservableSource<DBLocalMediaItem> apply(String name) throws Exception {
                    DBLocalMediaItem mediaItem = mediaService.loadLocalMediaItem(name);
                    if (mediaItem.getHasExtInfo() != null && mediaItem.getHasExtInfo()) {
                        return Observable.just(mediaItem);
                    } else {
                        return AppUtils.extractMediaInfo(mediaItem);
                    }
                }
            }).compose(RxUtils.ioToMainThread()).subscribe((Consumer<DBLocalMediaItem>) mediaItem -> {
                if (mediaItem.getHasExtInfo() != null && mediaItem.getHasExtInfo()) {
                    AppLog.logDebug(TAG, "LoadMediaInfo success!");
                    if (fileList.contains(mediaItem.getName()) && fileList.indexOf(mediaItem.getName()) == filePos) {
                        updateMapLocation();
                    }
                } else {
                    AppLog.logDebug(TAG, "LoadMediaInfo fail!");
                }
            }, (Consumer<Throwable>) error -> {
                AppLog.logDebug(TAG, "LoadMediaInfo fail!", error);
            })
        );
    }


    /**
     * Returns the selected page indices under SELECTED_FILES with RESULT_OK.
     */
    private void returnSelection() {
        Intent data = new Intent();
        data.putIntegerArrayListExtra(SELECTED_FILES, selectedFiles);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The flag flips before the branch, so it already holds the new state when hideBars or
     * showBars runs.
     */
    private void toggleBars() {
        barsHidden = !barsHidden;
        if (barsHidden) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * Coordinates default to 0 and are parsed only when the record has extra info; a failed parse
     * leaves that one at 0. The map is shown unless both are 0. Example: latitude "31.2" with an
     * unparsable longitude gives (31.2, 0.0), which still shows the map.
     */
    private void updateMapLocation() {
        String fileName = fileList.get(filePos);
        DBLocalMediaItem mediaItem = mediaService.loadLocalMediaItem(fileName);
        double lat = 0.0;
        double lng = 0.0;
        if (mediaItem.getHasExtInfo() != null && mediaItem.getHasExtInfo()) {
            try {
                lat = Double.parseDouble(mediaItem.getLatitude());
            } catch (Exception e) {

            }
            try {
                lng = Double.parseDouble(mediaItem.getLongitude());
            } catch (Exception e) {

            }
        }
        if (lat == 0.0 && lng == 0.0) {
            resetForegroundScroll();
        } else {
            mapScrollView.showLocation(getSupportFragmentManager(), lat, lng);
            enableForegroundScroll();
        }

    }

    /**
     * The count label shows only with at least one selection. Example with a cap of 9 and nine
     * selected: an unselected page hides the checkbox, a selected page shows it checked.
     * setChecked is called only when the state differs; the resulting onCheckedChanged calls back
     * here and then finds nothing left to change.
     */
    private void updateSelectionState() {
        if(selectedFiles == null) {
            return;
        }
        int selectCount = selectedFiles.size();
        if(selectCount > 0) {
            selectorContainer.setVisibility(View.VISIBLE);
            selectedCountView.setText(getString(R.string.gallery_selected_count, selectCount, selectMaxFiles));
        } else {
            selectorContainer.setVisibility(View.GONE);
        }

        if(selectedFiles.contains(filePos)) {
            selectorCheckBox.setVisibility(View.VISIBLE);
            if(!selectorCheckBox.isChecked()) {
                selectorCheckBox.setChecked(true);
            }
        } else {
            if(selectCount >= selectMaxFiles) {
                selectorCheckBox.setVisibility(View.GONE);
            } else {
                selectorCheckBox.setVisibility(View.VISIBLE);
                if(selectorCheckBox.isChecked()) {
                    selectorCheckBox.setChecked(false);
                }
            }
        }
    }

    /**
     * The null check guards calls made before initViews. The title bar and bottom content turn
     * invisible, then the top container slides up by its bottom edge and the bottom container
     * slides down by its height, each over 200 ms.
     */
    public void hideBars() {
        if (bottomContainer != null && topContainer != null) {
            pageTitleBar.setVisibility(View.INVISIBLE);
            bottomContent.setVisibility(View.INVISIBLE);
            int topHeight = topContainer.getBottom();

            topContainer.clearAnimation();
            ObjectAnimator objanimatorTop = ObjectAnimator.ofFloat(topContainer, "translationY", 0, -topHeight);
            objanimatorTop.setDuration(200);
            objanimatorTop.start();

            int bottomHeight = bottomContainer.getHeight();
            bottomContainer.clearAnimation();
            ObjectAnimator objanimatorBottom = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0, bottomHeight);
            objanimatorBottom.setDuration(200);
            objanimatorBottom.start();
        }
    }


    /**
     * Mirrors hideBars: the same distances animated back to zero over 200 ms, with the contents
     * made visible again.
     */
    public void showBars() {
        if (bottomContainer != null && topContainer != null) {
            pageTitleBar.setVisibility(View.VISIBLE);
            bottomContent.setVisibility(View.VISIBLE);
            int topHeight = topContainer.getBottom();
            topContainer.clearAnimation();
            ObjectAnimator objanimatorTop = ObjectAnimator.ofFloat(topContainer, "translationY", -topHeight, 0);
            objanimatorTop.setDuration(200);
            objanimatorTop.start();

            int bottomHeight = bottomContainer.getHeight();
            bottomContainer.clearAnimation();
            ObjectAnimator objanimatorBottom = ObjectAnimator.ofFloat(bottomContainer, "translationY", bottomHeight, 0);
            objanimatorBottom.setDuration(200);
            objanimatorBottom.start();

        }
    }


    /**
     * Plays photo_browser_out on exit with no enter animation for the screen beneath.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.photo_browser_out);
    }

    /**
     * When bars are hidden, back shows them; a second back leaves normally.
     */
    @Override
    public void onBackPressedSupport() {
        if(barsHidden) {
            toggleBars();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * Adds or removes the current page index, then refreshes the checkbox and count.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            if(!selectedFiles.contains(filePos)) {
                selectedFiles.add(filePos);
            }
        } else {
            if(selectedFiles.contains(filePos)) {
                // Integer.valueOf makes this remove by value; remove(int) would remove by
                // position.
                selectedFiles.remove(Integer.valueOf(filePos));
            }
        }
        updateSelectionState();
    }

    /**
     * The details button opens a dialog that appears only when the record has extra info; delete
     * asks for confirmation first; publish shares the file when the "intl-media-share" feature is
     * supported and otherwise opens PublishActivity with that one record.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.page_return) {
            onBackPressed();
        } else if (view.getId() == R.id.page_more) {
            String fileName = fileList.get(filePos);
            showMediaDetail(mediaService.loadLocalMediaItem(fileName));
        } else if (view.getId() == R.id.page_delete) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessageText(getString(R.string.publish_delete_photo_alert));
            messageDialog.setLeftButton(getString(R.string.cancel), null);
            messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrent();
                }
            });
            messageDialog.show();
        } else if (view.getId() == R.id.page_publish) {
            String fileName = fileList.get(filePos);
            DBLocalMediaItem media = mediaService.loadLocalMediaItem(fileName);
            if(AppUtils.isFeatureSupported(this, "intl-media-share")) {
                AppUtils.shareFile(this, new File(media.getPath()), "image/*");
            } else {
                PublishActivity.launch(this, new DBLocalMediaItem[] {media});
            }
        }
    }

    /**
     * Saved state takes precedence over the intent. mediaService must be set before initViews,
     * whose title lookup uses it; media info is loaded only in browse mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
        if (savedInstanceState != null) {
            fileList = savedInstanceState.getStringArrayList(FILE_LIST);
            filePos = savedInstanceState.getInt(FILE_POS, -1);
            selectedFiles = savedInstanceState.getIntegerArrayList(SELECTED_FILES);
            selectMaxFiles = savedInstanceState.getInt(SELECT_MAX_FILES, 9);
        } else {
            fileList = getIntent().getStringArrayListExtra(FILE_LIST);
            filePos = getIntent().getIntExtra(FILE_POS, -1);
            selectedFiles = getIntent().getIntegerArrayListExtra(SELECTED_FILES);
            selectMaxFiles = getIntent().getIntExtra(SELECT_MAX_FILES, 9);
        }
        mediaService = LocalMediaService.getInstance(this);
        setContentLayout(R.layout.activity_photo_viewer);
        initViews();
        if(selectedFiles == null) {
            loadMediaInfo();
        }

        // Navigation bar color can only be set from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(
                    ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * All four values are saved so a recreated activity restores the same list, page, selection
     * and cap.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(FILE_LIST, fileList);
        outState.putInt(FILE_POS, filePos);
        outState.putIntegerArrayList(SELECTED_FILES, selectedFiles);
        outState.putInt(SELECT_MAX_FILES, selectMaxFiles);
    }

    /**
     * The foreground's minimum height is the root height less the map height, e.g. a 2000 px root
     * and 600 px map give 1400 px.
     */
    private void updateForegroundHeight(int rootHeight) {
        int mapHeight = (int) getResources().getDimension(R.dimen.media_location_height);
        foregroundFrame.setMinimumHeight(rootHeight - mapHeight);
    }

    /**
     * Uses the record's stored name, not the passed string: drops everything up to the last '/',
     * then the extension when the last dot is past the first character. Example:
     * "DCIM/clip_01.jpg" gives "clip_01", while ".hidden" stays ".hidden".
     */
    public String getFileTitle(String fileName){
        DBLocalMediaItem localMediaItem = mediaService.loadLocalMediaItem(fileName);
        String nameWithoutSuffix = localMediaItem.getName().substring(localMediaItem.getName().lastIndexOf("/") + 1);
        return (nameWithoutSuffix.lastIndexOf(".") > 0) ? nameWithoutSuffix.substring(0, nameWithoutSuffix.lastIndexOf(".")) : nameWithoutSuffix;
    }


    /**
     * Shows nothing unless the record has extra info. Lines: name, time when the timestamp is
     * nonzero, size, and resolution when width or height is non-empty; the time uses the default
     * locale.
     */
    private void showMediaDetail(DBLocalMediaItem mediaItem) {
        if (mediaItem.getHasExtInfo() != null && mediaItem.getHasExtInfo()) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.media_file_name, mediaItem.getName()));
            if (mediaItem.getCreateTimeStamp() != null && mediaItem.getCreateTimeStamp() != 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                sb.append("\n");
                sb.append(getString(R.string.media_file_data_time, format.format(mediaItem.getCreateTimeStamp())));
            }
            sb.append("\n");
            sb.append(getString(R.string.media_file_size, FileUtil.formatFileSize(mediaItem.getSize(), "B", 0)));
            if (!TextUtils.isEmpty(mediaItem.getWidth()) || !TextUtils.isEmpty(mediaItem.getHeight())) {
                sb.append("\n");
                sb.append(getString(R.string.media_file_resolution, mediaItem.getWidth(), mediaItem.getHeight()));
            }
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setTitleText(getString(R.string.media_file_detail));
            messageDialog.setMessageGravity(sb.toString(), Gravity.START);
            messageDialog.setSingleButton(getString(R.string.know), null);
            messageDialog.show();
        }
    }
}
