/*
 * Shows locally stored photos and videos in two swipeable tabs, each backed by a
 * LocalMediaFragment, and keeps the media database in step with the files on disk. onCreate builds
 * both fragments, wires the pager and tab indicator through MediaPagerAdapter, then starts a
 * background load. That load reads database rows, deletes those whose file is gone, streams the
 * rest to the matching fragment, and finally asks both fragments to reload. The selected page
 * decides which fragment controls the title-bar edit button, and edit mode locks both the tabs and
 * swiping.
 */
package com.mibetro.midrive.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.db.LocalMediaDatabase;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.fragment.LocalMediaFragment;
import com.mibetro.midrive.base.ui.view.NoScrollViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.List;

public class LocalGalleryActivity extends BaseActivity implements LocalMediaFragment.LocalMediaFragmentListener {
    private LocalMediaFragment photoFragment;
    private LocalMediaFragment videoFragment;
    TabPageIndicator tabIndicator;
    NoScrollViewPager pager;
    MediaPagerAdapter pagerAdapter;
    private LocalMediaDatabase mediaDatabase;
    /**
     * Index of the page last selected in the pager; updateActionButton reads it to ask the
     * matching fragment whether it can be edited.
     */
    private int currentPage;

    /**
     * Changed only through setEditMode; while true, onActionClick returns at once and the pager
     * and tabs stay locked.
     */
    private boolean editMode;
    /**
     * Per-page flag, keyed 0 and 1, telling instantiateItem whether the fragment handed back by
     * the FragmentManager must be replaced by this activity's own instance.
     */
    private SparseArray<Boolean> pendingRecreate = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_gallery);
        View customView = setCustomTitle(R.layout.browser_custom_title);
        tabIndicator = (TabPageIndicator) customView.findViewById(R.id.indicator);

        pager = (NoScrollViewPager) findViewById(R.id.pager);
        // The saved "recreate" flag applies to both pages. On a fresh start both entries are still
        // filled with false, because instantiateItem unboxes the stored value.
        if (savedInstanceState != null) {
            boolean recreate = savedInstanceState.getBoolean("recreate", false);
            pendingRecreate.put(0, recreate);
            pendingRecreate.put(1, recreate);
        } else {
            pendingRecreate.put(0, false);
            pendingRecreate.put(1, false);
        }
        // The fragment fields are null on every new activity instance, so both fragments are built
        // here; the short "type" argument 0 or 1 matches the type passed to getItemsByType in
        // loadLocalMedia.
        if (photoFragment == null) {
            photoFragment = new LocalMediaFragment();
            Bundle args = new Bundle();
            args.putShort("type", (short) 0);
            photoFragment.setArguments(args);
            photoFragment.setListener(this);
        }
        if (videoFragment == null) {
            videoFragment = new LocalMediaFragment();
            Bundle args = new Bundle();
            args.putShort("type", (short) 1);
            videoFragment.setArguments(args);
            videoFragment.setListener(this);
        }
        mediaDatabase = LocalMediaDatabase.getInstance(this);

        // Start on page 0 and pass the same index to the indicator, so the tab and the pager agree
        // before the first onPageSelected.
        currentPage = 0;
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(pager, currentPage);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateActionButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        loadLocalMedia();
    }

    @Override
    public void updateActionButton() {
        // getItem returns a stored fragment rather than creating one, so this asks the live
        // fragment for the current page.
        if (((LocalMediaFragment) pagerAdapter.getItem(currentPage)).isEditable()) {
            showTitleRightButton(R.drawable.ic_home_edit, editClickListener);
        } else {
            hideTitleRightButton();
        }
    }

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionClick();
        }
    };

    public void onActionClick() {
        if (editMode) {
            return;
        }
        // Page 0 holds videoFragment and page 1 holds photoFragment, as in getItem, so the action
        // goes to the fragment being shown.
        if (pager.getCurrentItem() == 0) {
            videoFragment.performAction();
        } else {
            photoFragment.performAction();
        }
    }

    private void loadLocalMedia() {
        // doInBackground touches only the database and the file system. Each surviving row goes
        // through publishProgress, so addMediaItem runs on the main thread, and onPostExecute
        // reloads both fragments after every row is delivered.
        new AsyncTask<String, DBLocalMediaItem, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                // Videos (type 1) are read first, then photos (type 0); a null or empty list skips
                // that pass.
                List<DBLocalMediaItem> videoList = mediaDatabase.getItemsByType((short) 1);
                if (videoList != null && videoList.size() > 0) {
                    for (DBLocalMediaItem item : videoList) {
                        // Drop database entries whose file no longer exists
                        if (!new File(item.getPath()).exists()) {
                            mediaDatabase.deleteItem(item);
                            continue;
                        }
                        publishProgress(item);
                    }
                }

                List<DBLocalMediaItem> photoList = mediaDatabase.getItemsByType((short) 0);
                if (photoList != null && photoList.size() > 0) {
                    for (DBLocalMediaItem item : photoList) {
                        if (!new File(item.getPath()).exists()) {
                            mediaDatabase.deleteItem(item);
                            continue;
                        }
                        publishProgress(item);
                    }
                }

                // The result is always true, and onLoadFinished ignores it.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                onLoadFinished(aBoolean);
            }

            protected void onLoadFinished(Boolean loadResult) {
                refreshFragments();
            }

            @Override
            protected void onProgressUpdate(DBLocalMediaItem... newData) {
                onItemLoaded(newData);
            }

            protected void onItemLoaded(DBLocalMediaItem... data) {
                // publishProgress is always called with a single item, so only the first element
                // is read.
                addMediaItem(data[0]);
            }
        }.execute();
    }


    private void refreshFragments() {
        photoFragment.reload();
        videoFragment.reload();
    }

    private void addMediaItem(DBLocalMediaItem mediaItem) {
        // Type 0 goes to the photo fragment; any other type value lands in the video fragment.
        if (mediaItem.getType().shortValue() == 0) {
            photoFragment.addMediaItem(mediaItem);
        } else {
            videoFragment.addMediaItem(mediaItem);
        }
    }

    public void setEditMode(boolean edit) {
        if (edit) {
            enterEditMode();
        } else {
            exitEditMode();
        }
        // The flag is stored after the enter or exit call, so those methods still see the previous
        // mode.
        editMode = edit;
        tabIndicator.setEnabled(!edit);
        pager.setNoScroll(edit);
    }

    /**
     * Toggles only swiping; unlike setEditMode, it leaves the tab indicator and editMode
     * unchanged.
     */
    public void setScrollEnabled(boolean enable) {
        pager.setNoScroll(!enable);
    }

    public class MediaPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation, super.instantiateItem may return a fragment restored by the
            // FragmentManager rather than the instance held in the field.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // After recreation, swap the restored fragment for the current instance under the same tag
            if (pendingRecreate.get(position)) {
                String tag = fragment.getTag();
                // The restored fragment is removed and the field instance is added in one
                // transaction under the restored tag, so later lookups by that tag find the
                // fragment the activity calls into. Clearing the flag limits this to once per
                // page.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragment);
                fragment = getItem(position);
                ft.add(container.getId(), fragment, tag);
                ft.attach(fragment);
                ft.commit();
                pendingRecreate.put(position, false);
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int i) {
            // Always returns one of the two existing instances, so the adapter never creates
            // fragments of its own.
            if (i == 0) {
                return videoFragment;
            }
            return photoFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.my_picture);
            }
            return getString(R.string.my_video);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two keys filled in pendingRecreate.
            return 2;
        }
    }
}
