/*
 * Shows locally stored pictures and videos on two tabbed GalleryFragment pages and also works as a
 * picker for returning or publishing chosen items. Mode flags, filter, preselected paths and pick
 * limit come from intent extras on first creation and from saved state after recreation. Once both
 * pages are instantiated, loadMedia reads each media type from LocalMediaService, deletes records
 * whose files no longer exist, routes every item to its page, then refreshes both pages' empty
 * states. The more button becomes an edit button only when the current page has items outside pick
 * mode, and edit mode locks tabs and swiping. finishWithItems sends the choice either to
 * PublishActivity or back to the caller as file names.
 */
package com.mibetro.midrive.app.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.base.ui.view.NoScrollViewPager;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.RxUtils;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Route(group = "app_second", path = "/app_second/localgallery")
public class LocalGalleryActivity extends BaseActivity implements GalleryFragment.SelectionListener {

    /**
     * These keys are read from intent extras on first creation and from the saved Bundle on
     * recreation.
     */
    public static final String PICK_KEY = "pick";
    public static final String PICK_FOR_PUBLISH_KEY = "pickforpublish";
    public static final String PICK_FILTER_KEY = "pickFilter";
    public static final String PICK_LIMIT_KEY = "pickPhotoLimit";
    public static final String PICK_SELECTED_KEY = "pickSelected";
    public static final String FIRST_PAGE_TYPE_KEY = "firstPageType";


    /**
     * Position 1 is the video page (type 0); it is the start page whenever firstPageType is 0.
     */
    public static final int DEFAULT_PAGE_INDEX = 1;
    private static final String TAG = LocalGalleryActivity.class.getSimpleName();
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private GalleryPagerAdapter pagerAdapter;
    /**
     * Updated by onPageSelected; onDataChanged and createTabView use it to pick the active page.
     */
    private int currentPage;
    private boolean editMode;
    private boolean pickMode;
    private boolean publishMode;
    private ArrayList<String> selectedFilter;
    private ArrayList<String> preselectedPaths;
    private int pickLimit;
    private LocalMediaService mediaDao;
    /**
     * Guards loadMedia so media is loaded once per activity instance even if instantiateItem posts
     * the load more than once.
     */
    private boolean dataLoaded;
    /**
     * Per-page flag for positions 0 and 1, true only when the activity was rebuilt from a Bundle
     * carrying "recreate".
     */
    private SparseBooleanArray restoredPages = new SparseBooleanArray();

    /**
     * Either page may not exist yet, so each is checked before telling it to update its empty
     * state.
     */
    private void refreshFragments() {
        if (pagerAdapter.getPictureFragment() != null)
            pagerAdapter.getPictureFragment().updateEmptyState();
        if (pagerAdapter.getVideoFragment() != null)
            pagerAdapter.getVideoFragment().updateEmptyState();
    }

    private void loadMedia() {
        if (dataLoaded)
            return;
        // Set before subscribing so a second posted call returns at once.
        dataLoaded = true;
        final LocalGalleryActivity activity = this;
        // pictures (type 1) first, then videos (type 0)
        addDisposable(Observable.fromArray(new Short[]{
                        (short) 1, (short) 0})
                        .concatMap(new Function<Short, ObservableSource<DBLocalMediaItem>>() {
                            @Override
                            public ObservableSource<DBLocalMediaItem> apply(Short type) throws Exception {
                                return loadMediaItems(type);
                            }
                        })
                        .subscribe((Consumer<DBLocalMediaItem>) mediaItem -> {
                                    activity.addItemToFragment(mediaItem);
                                },
                                (Consumer<Throwable>) throwable -> {
                                    AppLog.logError(TAG, "initData", throwable);
                                    refreshFragments();
                                },
                                () -> {
                                    activity.refreshFragments();
                                })
        );
    }


    /**
     * Does nothing while already editing; page 0 is pictures, any other page videos.
     */
    public void performEdit() {
        if (editMode)
            return;
        if (viewPager.getCurrentItem() == 0) {
            if (pagerAdapter.getPictureFragment() != null)
                pagerAdapter.getPictureFragment().enterSelectMode();
        } else {
            if (pagerAdapter.getVideoFragment() != null)
                pagerAdapter.getVideoFragment().enterSelectMode();
        }
    }

    public void setVideoSelectable(boolean selectable) {
        // The flag is inverted: not selectable means the video page's interaction is locked.
        if (pagerAdapter.getVideoFragment() != null)
            pagerAdapter.getVideoFragment().setInteractionLocked(!selectable);
    }

    public void setPagerScrollable(boolean scrollable) {
        viewPager.setNoScroll(!scrollable);
    }

    /**
     * Entering edit mode hides the edit button; leaving recomputes it through onDataChanged. Tabs
     * and swiping stay disabled while editing.
     */
    public void setEditMode(boolean editMode) {
        if (editMode)
            hideMoreButton();
        else
            onDataChanged();
        this.editMode = editMode;
        tabLayout.setEnabled(!editMode);
        viewPager.setNoScroll(editMode);
    }

    /**
     * Offers the edit button only if the current page's fragment exists, holds items and the
     * screen is not picking; otherwise the button is hidden.
     */
    @Override
    public void onDataChanged() {
        GalleryFragment fragment;
        if (currentPage == 0) {
            fragment = pagerAdapter.getPictureFragment();
        } else {
            fragment = pagerAdapter.getVideoFragment();
        }
        if (fragment != null && fragment.hasItems() && !pickMode) {
            setMoreButton(R.drawable.ic_home_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performEdit();
                }
            });
        } else
            hideMoreButton();
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is passed on, and only to the picture page.
        if (requestCode == 1) {
            if (pagerAdapter.getPictureFragment() != null)
                pagerAdapter.getPictureFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationUtils.initRouter(this);
        setContentView(R.layout.activity_local_gallery);
        View root = inflateTitleBarContent(R.layout.browser_custom_title);
        tabLayout = (TabLayout) root.findViewById(R.id.table);
        viewPager = (NoScrollViewPager) findViewById(R.id.pager);
        short firstPageType;
        if (savedInstanceState != null) {
            pickMode = savedInstanceState.getBoolean(PICK_KEY);
            publishMode = savedInstanceState.getBoolean(PICK_FOR_PUBLISH_KEY);
            // Publishing always implies picking, so publishMode forces pickMode on; the pick limit
            // defaults to 9.
            if (publishMode)
                pickMode = true;
            selectedFilter = savedInstanceState.getStringArrayList(PICK_FILTER_KEY);
            preselectedPaths = savedInstanceState.getStringArrayList(PICK_SELECTED_KEY);
            pickLimit = savedInstanceState.getInt(PICK_LIMIT_KEY, 9);
            firstPageType = savedInstanceState.getShort(FIRST_PAGE_TYPE_KEY, (short) 0);

            // onSaveInstanceState always writes true here, so both pages are flagged when the
            // activity is recreated.
            boolean recreate = savedInstanceState.getBoolean("recreate", false);
            restoredPages.put(0, recreate);
            restoredPages.put(1, recreate);
        } else {
            pickMode = getIntent().getBooleanExtra(PICK_KEY, false);
            publishMode = getIntent().getBooleanExtra(PICK_FOR_PUBLISH_KEY, false);
            if (publishMode)
                pickMode = true;
            selectedFilter = getIntent().getStringArrayListExtra(PICK_FILTER_KEY);
            preselectedPaths = getIntent().getStringArrayListExtra(PICK_SELECTED_KEY);
            pickLimit = getIntent().getIntExtra(PICK_LIMIT_KEY, 9);
            firstPageType = getIntent().getShortExtra(FIRST_PAGE_TYPE_KEY, (short) 0);

            restoredPages.put(0, false);
            restoredPages.put(1, false);
        }

        if (pickMode) {
            // In pick mode the return button shows a cancel icon and acts like back.
            setReturnButton(R.drawable.ic_selmode_cancel, v -> onBackPressed());
        }

        mediaDao = LocalMediaService.getInstance(this);
        // Any non-zero firstPageType starts on pictures (page 0); 0 starts on videos (page 1).
        // Example: firstPageType 1 gives currentPage 0.
        currentPage = firstPageType != 0 ? 0 : DEFAULT_PAGE_INDEX;
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // The start page is set before the listener is added, so onPageSelected does not fire for
        // it; currentPage already holds the value.
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                onDataChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // setupWithViewPager builds tabs from getPageTitle, so the custom views must be set after
        // it or they would be replaced.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // requireNonNull throws if a tab is missing; getCount always returns 2, so tabs 0 and
            // 1 exist.
            Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(createTabView(this, i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab's label turns bold and the deselected one returns to the
                // default face.
                TextView textView = Objects.requireNonNull(tab.getCustomView()).findViewById(R.id.tab_item_tv);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = Objects.requireNonNull(tab.getCustomView()).findViewById(R.id.tab_item_tv);
                textView.setTypeface(Typeface.DEFAULT);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the Bundle so onCreate can tell a recreation from a fresh start.
        outState.putBoolean("recreate", true);
        outState.putBoolean(PICK_KEY, pickMode);
        outState.putBoolean(PICK_FOR_PUBLISH_KEY, publishMode);
        outState.putStringArrayList(PICK_FILTER_KEY, selectedFilter);
        outState.putStringArrayList(PICK_SELECTED_KEY, preselectedPaths);
        outState.putInt(PICK_LIMIT_KEY, pickLimit);
    }

    private View createTabView(Context context, int position) {

        // Inflated without a parent, so the tab view's own root layout parameters are not applied;
        // TabLayout sizes it.
        View view = LayoutInflater.from(context).inflate(R.layout.community_tab_indicator, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_item_tv);
        if (position == 0) {
            tv.setText(getString(R.string.my_picture));
            tv.setTypeface(currentPage == 0 ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.DEFAULT);
        } else {
            // The video tab starts bold when videos are the starting page.
            tv.setTypeface(currentPage != 0 ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.DEFAULT);
            tv.setText(getString(R.string.my_video));
        }
        tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_222));
        tv.setTextSize(18);
        return view;
    }

    /**
     * The database read runs each time the returned Observable is subscribed; its threads are set
     * by RxUtils.ioToMainThread().
     */
    private Observable<DBLocalMediaItem> loadMediaItems(final short type) {
        return Observable.create(new ObservableOnSubscribe<DBLocalMediaItem>() {
            @Override
            public void subscribe(ObservableEmitter<DBLocalMediaItem> emitter) throws Exception {
                List<DBLocalMediaItem> mediaItemList = mediaDao.loadLocalMediaItemsByType(type);
                if (mediaItemList != null && mediaItemList.size() > 0) {
                    for (DBLocalMediaItem item : mediaItemList) {
                        File file = new File(item.getPath());
                        // A record whose file is gone is deleted from the store and not emitted.
                        if (!file.exists()) {
                            mediaDao.deleteLocalMediaItem(item);
                            continue;
                        }
                        if (selectedFilter != null) {
                            // the comparison result is not used; no item is filtered out
                            for (String f : selectedFilter) {
                                f.equals(item.getPath());
                            }
                        }
                        emitter.onNext(item);
                    }
                }
                // Completes even for a null or empty list, so concatMap moves on to the next type
                // and the final completion handler still runs.
                emitter.onComplete();
            }
        }).compose(RxUtils.ioToMainThread());
    }

    private void addItemToFragment(DBLocalMediaItem item) {
        // Type 0 goes to the video page; every other type goes to the picture page. An item is
        // dropped if its page does not exist.
        if (item.getType().shortValue() == 0) {
            if (pagerAdapter.getVideoFragment() != null)
                pagerAdapter.getVideoFragment().addMediaItem(item);
        } else {
            boolean selected = false;
            // Preselection applies only in pick mode. Example: preselectedPaths ["/a.jpg"] and an
            // item at "/a.jpg" gives selected true.
            if (pickMode && preselectedPaths != null)
                for (String path : preselectedPaths) {
                    if (path.equals(item.getPath())) {
                        selected = true;
                        break;
                    }
                }
            if (pagerAdapter.getPictureFragment() != null)
                pagerAdapter.getPictureFragment().addMediaItem(item, selected);
        }
    }

    /**
     * Ignores null or empty input; publish mode is checked first, and with neither mode set
     * nothing happens.
     */
    public void finishWithItems(DBLocalMediaItem... items) {
        if (items == null || items.length <= 0)
            return;
        if (publishMode) {
            PublishActivity.launch(this, items);
        } else if (pickMode) {
            // File names, not full paths, are returned under "fileNameList".
            ArrayList<String> list = new ArrayList<>();
            for (DBLocalMediaItem i : items)
                list.add(i.getName());
            Intent i = new Intent();
            i.putStringArrayListExtra("fileNameList", list);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * Stores fragment tags rather than references, so lookups through the FragmentManager find
     * whatever instance it currently holds, including one restored after recreation.
     */
    public class GalleryPagerAdapter extends FragmentPagerAdapter {

        private String picturesTag;
        private String videoTag;
        private FragmentManager fragmentManager;

        public GalleryPagerAdapter(FragmentManager fm) {
            // Behaviour 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the visible page is
            // resumed.
            super(fm, 1);
            fragmentManager = fm;
        }

        /**
         * Returns null until the video page has been instantiated.
         */
        private GalleryFragment getVideoFragment() {
            if (videoTag != null)
                return (GalleryFragment) fragmentManager.findFragmentByTag(videoTag);
            else
                return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return getString(R.string.my_picture);
            else
                return getString(R.string.my_video);
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem reuses a fragment already in the FragmentManager or creates
            // one via getItem; either way it gets this activity as its listener.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof GalleryFragment)
                ((GalleryFragment) fragment).setListener(LocalGalleryActivity.this);
            if (position == 0)
                picturesTag = fragment.getTag();
            else
                videoTag = fragment.getTag();
            // both pages are attached: start loading the media
            if (picturesTag != null && videoTag != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted instead of called directly, so loading starts after
                        // instantiateItem returns.
                        loadMedia();
                    }
                });
            return fragment;
        }

        private GalleryFragment getPictureFragment() {
            if (picturesTag != null)
                return (GalleryFragment) fragmentManager.findFragmentByTag(picturesTag);
            else
                return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Bundle b = new Bundle();
            if (position == 0) {
                b.putShort("type", (short) 1);
                b.putBoolean(PICK_KEY, pickMode);
                b.putInt("maxPublishPictureCount", pickLimit);
                return GalleryFragment.newInstance(b);
            } else {
                b.putShort("type", (short) 0);
                b.putBoolean(PICK_KEY, pickMode);
                return GalleryFragment.newInstance(b);
            }
        }
    }
}
