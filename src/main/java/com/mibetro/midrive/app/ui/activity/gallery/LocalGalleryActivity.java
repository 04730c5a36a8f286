/*
 * Hosts a local photo and video picker or browser made of two LocalMediaFragment pages in a
 * NoScrollViewPager with a tab indicator. Mode flags come from the launching intent, or from saved
 * state after recreation. They decide which fragments are built, how many pages the adapter
 * reports, and where returnPickedItems sends a selection: to PublishActivity, or back to the
 * caller as a result. Loading starts through LoadLocalMediaTask, and dispatchItem routes each item
 * to the photo or video fragment by its type. While editing, confirm and reset are ignored and
 * tabs and swiping are disabled.
 */
package com.mibetro.midrive.app.ui.activity.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.fragment.LocalMediaFragment;
import com.mibetro.midrive.base.ui.view.NoScrollViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class LocalGalleryActivity extends BaseActivity implements LocalMediaFragment.LocalMediaFragmentListener {

    /**
     * Intent extra keys, also reused as keys in the saved state.
     */
    public static final String EXTRA_PICK_PHOTO = "pickPhoto";
    public static final String EXTRA_PICK_PHOTO_LIMIT = "pickPhotoLimit";
    public static final String EXTRA_PICK_SELECTED = "pickSelected";
    public static final String EXTRA_PICK_VIDEO = "pickVideo";
    /**
     * Trim mode comes from the intent action on first launch, so this key appears only in saved
     * state.
     */
    private static final String EXTRA_PICK_TRIM_VIDEO = "pickTrimVideo";
    public static final String EXTRA_PICK_FILTER = "pickFilter";
    public static final String EXTRA_MYZONE_PICK_PHOTO = "myzone_pickPhoto";
    public static final String EXTRA_MYZONE_PICK_VIDEO = "myzone_pickVideo";
    private GalleryPagerAdapter pagerAdapter;
    private LocalMediaFragment publishFragment;
    private LocalMediaFragment galleryFragment;
    private NoScrollViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private View.OnClickListener editClickListener = new EditClickListener(this);
    boolean pickPhoto;
    boolean pickTrimVideo;
    boolean pickVideo;
    ArrayList<String> pickFilter;
    private ArrayList<String> pickSelected;
    private int pickPhotoLimit;
    private boolean pickMultiple;

    private boolean editing;
    private boolean myzonePickPhoto;
    private boolean myzonePickVideo;
    /**
     * Marks, for each pager position, whether instantiateItem must replace the fragment the
     * FragmentManager restored with this activity's new instance.
     */
    private SparseArray<Boolean> recreateFlags = new SparseArray<>();
    LocalMediaService localMediaService;
    int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_gallery);
        View indicatorLayout = setCustomTitleView(R.layout.browser_custom_title);
        tabIndicator = (TabPageIndicator) indicatorLayout.findViewById(R.id.indicator);
        viewPager = (NoScrollViewPager) findViewById(R.id.pager);

        // After recreation the flags come from saved state, which keeps whatever mode the first
        // launch chose, trim mode included.
        if (savedInstanceState != null) {
            pickPhoto = savedInstanceState.getBoolean(EXTRA_PICK_PHOTO);
            pickFilter = savedInstanceState.getStringArrayList(EXTRA_PICK_FILTER);
            pickSelected = savedInstanceState.getStringArrayList(LocalGalleryActivity.EXTRA_PICK_SELECTED);
            // The photo limit defaults to 9 when absent.
            pickPhotoLimit = savedInstanceState.getInt(LocalGalleryActivity.EXTRA_PICK_PHOTO_LIMIT, 9);
            pickVideo = savedInstanceState.getBoolean(EXTRA_PICK_VIDEO);
            pickTrimVideo = savedInstanceState.getBoolean(EXTRA_PICK_TRIM_VIDEO);
            myzonePickPhoto = savedInstanceState.getBoolean(EXTRA_MYZONE_PICK_PHOTO);
            myzonePickVideo = savedInstanceState.getBoolean(EXTRA_MYZONE_PICK_VIDEO);
            // onSaveInstanceState always stores true here, so after recreation both pages get
            // replaced on their first instantiation.
            boolean recreate = savedInstanceState.getBoolean("recreate", false);
            recreateFlags.put(0, recreate);
            recreateFlags.put(1, recreate);
        } else {
            // Trim mode reads only the filter; the other pick flags stay false.
            if ("com.mibetro.midrive.action.video.trim.pick".equals(getIntent().getAction())) {
                pickTrimVideo = true;
                pickFilter = getIntent().getStringArrayListExtra(EXTRA_PICK_FILTER);
            } else {
                pickPhoto = getIntent().getBooleanExtra(EXTRA_PICK_PHOTO, false);
                pickFilter = getIntent().getStringArrayListExtra(EXTRA_PICK_FILTER);
                pickSelected = getIntent().getStringArrayListExtra(LocalGalleryActivity.EXTRA_PICK_SELECTED);
                pickPhotoLimit = getIntent().getIntExtra(LocalGalleryActivity.EXTRA_PICK_PHOTO_LIMIT, 9);
                pickVideo = getIntent().getBooleanExtra(EXTRA_PICK_VIDEO, false);
                myzonePickPhoto = getIntent().getBooleanExtra(EXTRA_MYZONE_PICK_PHOTO, false);
                myzonePickVideo = getIntent().getBooleanExtra(EXTRA_MYZONE_PICK_VIDEO, false);
            }
            recreateFlags.put(0, false);
            recreateFlags.put(1, false);
        }


        // The photo fragment (type 1) exists in the photo-pick modes and in browse mode. Because
        // the last clause only checks myzonePickPhoto, it is also built in myzone video mode; in
        // pickVideo or trim mode it stays null.
        if (pickPhoto || myzonePickPhoto || (!myzonePickPhoto && !pickPhoto && !pickVideo && !pickTrimVideo)) {
            if (publishFragment == null) {
                publishFragment = new LocalMediaFragment();
                Bundle arguments = new Bundle();
                arguments.putShort("type", (short) 1);
                arguments.putInt("maxPublishPictureCount", pickPhotoLimit);
                publishFragment.setArguments(arguments);
                publishFragment.setListener(this);
            }
        }

        // The video fragment (type 0) exists in the video-pick, trim and browse modes. By the same
        // clause it is also built in myzone photo mode; in pickPhoto mode it stays null.
        if (pickVideo || myzonePickVideo || pickTrimVideo || (!myzonePickVideo && !pickPhoto && !pickVideo && !pickTrimVideo)) {
            if (galleryFragment == null) {
                galleryFragment = new LocalMediaFragment();
                Bundle arguments = new Bundle();
                arguments.putShort("type", (short) 0);
                galleryFragment.setArguments(arguments);
                galleryFragment.setListener(this);
            }
        }

        localMediaService = LocalMediaService.getInstance(this);

        // The pager always opens on the first tab; onItemsChanged and publish read currentPage.
        currentPage = 0;
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager, currentPage);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));

        // Loading starts only after the fragments and the adapter exist.
        loadMediaAsync();
    }

    private void loadMediaAsync() {
        new LoadLocalMediaTask(this).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the next onCreate flag both pages for fragment replacement.
        outState.putBoolean("recreate", true);
        outState.putBoolean(EXTRA_PICK_PHOTO, pickPhoto);
        outState.putStringArrayList(EXTRA_PICK_FILTER, pickFilter);
        outState.putStringArrayList(LocalGalleryActivity.EXTRA_PICK_SELECTED, pickSelected);
        outState.putInt(LocalGalleryActivity.EXTRA_PICK_PHOTO_LIMIT, pickPhotoLimit);
        outState.putBoolean(EXTRA_PICK_VIDEO, pickVideo);
        outState.putBoolean(EXTRA_PICK_TRIM_VIDEO, pickTrimVideo);
        outState.putBoolean(EXTRA_MYZONE_PICK_VIDEO, myzonePickVideo);
        outState.putBoolean(EXTRA_MYZONE_PICK_PHOTO, myzonePickPhoto);
    }

    /**
     * In a pick mode the mode chooses the fragment. In browse mode the visible page does: page 0
     * confirms photos and page 1 confirms videos. Ignored while editing.
     */
    public void confirmSelection() {

        if (this.editing) {
            return;
        }

        if (pickPhoto || myzonePickPhoto) {
            publishFragment.confirmPhotoSelection();
        } else if (pickVideo || myzonePickVideo || pickTrimVideo) {
            galleryFragment.confirmVideoSelection();
        } else {
            if (viewPager.getCurrentItem() == 0) {
                publishFragment.confirmPhotoSelection();
            } else {
                galleryFragment.confirmVideoSelection();
            }
        }
    }

    /**
     * Resets the fragment on the visible page; ignored while editing.
     */
    public void resetSelection() {
        if (this.editing) {
            return;
        }

        ((LocalMediaFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).resetSelection();
    }

    @Override
    public void onFinishRequested() {
        if (pickPhoto || pickVideo || pickTrimVideo || myzonePickVideo || myzonePickPhoto) {
            finish();
        }
    }

    @Override
    public void onItemsChanged() {
        if (((LocalMediaFragment) pagerAdapter.getItem(currentPage)).hasItems()) {
            setTitleRightButton(R.drawable.ic_home_edit, editClickListener);
        } else {
            hideTitleRightButton();
        }
    }

    /**
     * getItem hands back the fragments built in onCreate instead of new ones, so in a pick mode
     * every position maps to that mode's single fragment.
     */
    public class GalleryPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public int getCount() {
            // One page in any pick mode, two (photos, then videos) when browsing.
            return pickPhoto || pickVideo || pickTrimVideo || myzonePickVideo || myzonePickPhoto ? 1 : 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (pickPhoto || myzonePickPhoto) {
                return publishFragment;
            }
            if (pickVideo || pickTrimVideo || myzonePickVideo) {
                return galleryFragment;
            }
            return position == 0 ? publishFragment : galleryFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (pickPhoto || myzonePickPhoto) {
                return getString(R.string.my_picture);
            }
            if (pickVideo || pickTrimVideo || myzonePickVideo) {
                return getString(R.string.my_video);
            }
            return position == 0 ? getString(R.string.my_picture) : getString(R.string.my_video);
        }

        /**
         * The base class reuses a fragment already attached under its tag, which after recreation
         * is the restored copy rather than publishFragment or galleryFragment. For a flagged
         * position that copy is removed, and the activity's instance is added to the same
         * container under the same tag so later tag lookups find it. The flag is then cleared, so
         * this happens once per position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment ret = (Fragment) super.instantiateItem(container, position);

            if (recreateFlags.get(position)) {
                String currentFragmentTag = ret.getTag();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(ret);
                ret = getItem(position);
                transaction.add(container.getId(), ret, currentFragmentTag);
                transaction.attach(ret);
                transaction.commit();

                recreateFlags.put(position, false);
            }
            return ret;
        }
    }

    /**
     * enterEditMode or exitEditMode runs before editing is updated. While editing, tabs are
     * disabled, swiping is blocked, and confirm and reset are ignored.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (selectionMode) {
            enterEditMode();
        } else {
            exitEditMode();
        }
        this.editing = selectionMode;
        tabIndicator.setEnabled(!selectionMode);
        viewPager.setNoScroll(selectionMode);
    }

    /**
     * Type 0 goes to the video fragment and any other type to the photo fragment. An item is
     * marked selected only in pickPhoto mode, when its path equals one of the preselected paths.
     */
    private void dispatchItem(DBLocalMediaItem item) {
        if (item.getType().shortValue() != 0) {
            boolean selected = false;
            if (pickPhoto && pickSelected != null) {
                for (String f : pickSelected) {
                    if (f.equals(item.getPath())) {
                        selected = true;
                        break;
                    }
                }
            }
            publishFragment.addPhotoItem(item, selected);
        } else {
            galleryFragment.addVideoItem(item);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        // enabled is inverted into the pager's no-scroll flag.
        this.viewPager.setNoScroll(!enabled);
    }

    public void returnPickedItems(short type, DBLocalMediaItem... items) {
        // Null or empty input does nothing. Modes are checked in this order: myzone photo, myzone
        // video, trim, then pickPhoto or pickVideo; plain browse mode returns without acting.
        if (items == null || items.length <= 0) {
            return;
        }
        if (myzonePickPhoto) {
            // Myzone photo mode passes all items to PublishActivity and leaves this activity open.
            PublishActivity.startWithPhotos(this, items);
            return;
        }
        if (myzonePickVideo) {
            // Below API level 18, myzone video mode only shows a toast; otherwise the first item
            // goes to PublishActivity.
            if (Build.VERSION.SDK_INT < 18) {
                showToast(getString(R.string.cant_open));
            } else {
                PublishActivity.startWithVideo(this, items[0]);
            }
            return;
        }
        // Trim mode returns the first item's path, start time and hevc flag, then finishes.
        if (pickTrimVideo) {
            Intent intent = new Intent();
            intent.putExtra("file", items[0].getPath());
            // Falls back to the current time when the item has no creation timestamp.
            intent.putExtra("videoStart", items[0].getCreateTimeStamp() != null ? items[0].getCreateTimeStamp() : System.currentTimeMillis());
            intent.putExtra("hevc", items[0].getHevc());
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        if (!pickPhoto && !pickVideo) {
            return;
        }

        // pickPhoto and pickVideo return every item's name, in input order, under fileNameList.
        ArrayList<String> pickedItems = new ArrayList<>();
        if (items != null) {
            for (DBLocalMediaItem item : items) {
                pickedItems.add(item.getName());
            }
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("fileNameList", pickedItems);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Cancels editing on both fragments first. In any pick mode it then confirms when the current
     * page has items and otherwise shows the publish_empty toast; browse mode stops after
     * cancelling.
     */
    final void publish() {
        if (galleryFragment != null) {
            galleryFragment.cancelEdit();
        }
        if (publishFragment != null) {
            publishFragment.cancelEdit();
        }
        if (!pickPhoto && !pickVideo && !pickTrimVideo && !myzonePickVideo && !myzonePickPhoto) {
            return;
        }

        if (((LocalMediaFragment) pagerAdapter.getItem(currentPage)).hasItems()) {
            confirmSelection();
        } else {
            showToast(getString(R.string.publish_empty));
        }
    }
}
