/*
 * Shows the media sources passed in the intent as pages of a ViewPager, one BrowserFragment per
 * source, with a matching custom tab in the title bar. The source list comes from the intent
 * extra, or from saved state after recreation, under MEDIA_SOURCES_KEY. onCreate builds every
 * fragment up front and keeps them in a map keyed by source node. The pager adapter, the edit and
 * filter handlers and onDataReset all look fragments up in that map by page index. Each page
 * change stores the new index and rebuilds the edit and filter title-bar buttons for the fragment
 * now shown.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.model.MeidaSourcesNode;
import com.mibetro.dashcam.ui.contract.Refreshable;
import com.mibetro.dashcam.ui.fragment.BrowserFragment;
import com.mibetro.dashcam.ui.presenter.impl.BrowserPresenter;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.view.NoScrollViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BrowserActivity extends BaseDeviceActivity implements BrowserFragment.EmptyStateListener {

    public final static String MEDIA_SOURCES_KEY = "meidia_sources";
    /**
     * Ordered source nodes; a node's index is both its page index and its tab index. onCreate
     * replaces this list as a whole.
     */
    private ArrayList<MeidaSourcesNode> mediaSources = new ArrayList<>();
    /**
     * HashMap lookup relies on the nodes' equals and hashCode. If two nodes are equal, the later
     * put replaces the earlier fragment, so both pages resolve to one fragment.
     */
    private Map<MeidaSourcesNode, BrowserFragment> fragmentsByNode = new HashMap<>();
    /**
     * Index of the selected page, read by onDataReset. It is written only in onCreate and
     * onPageSelected; the edit and filter handlers ask the pager directly instead.
     */
    private int currentPosition;
    private TabLayout tabLayout;
    private TextView filterTitleView;
    private NoScrollViewPager viewPager;

    /**
     * Per-page flags marking fragments that have to be recreated when the pager instantiates them
     * after the activity state was restored.
     */
    private SparseArray<Boolean> recreateFlags = new SparseArray<>();
    private Refreshable presenter;

    private DashCam dashCam2;
    /**
     * Set through setInteractionLocked; while true, onEditClicked and onFilterClicked return
     * without doing anything.
     */
    private boolean actionBlocked;

    /**
     * One listener instance, passed again each time onDataReset re-installs the edit button.
     */
    private View.OnClickListener editClickListener = v -> onEditClicked();


    /**
     * Mirror models label by camera: "Picture" becomes photo, camera id 0 becomes front video, or
     * time-lapse when a second DashCamUtils model check passes and the directory is "TimeLaspe",
     * and any other id becomes rear video. Other models map the directory name, and an unmatched
     * name falls back to photo. For example, "Event" gets the event label and an unlisted name
     * gets the photo label.
     */
    private View createTabView(int index) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.common_tab_layout, null);
        TextView tab_item_tv = (TextView) tabView.findViewById(R.id.tab_item_tv);
        MeidaSourcesNode sourceNode = mediaSources.get(index);
        tab_item_tv.setText(DashCamUtils.isMirrorModel(getPlatformName()) ?
                ("Picture".equals(sourceNode.mDirectory) ? getString(R.string.photo) :
                        (sourceNode.mCameraId == 0 ?
                                ((DashCamUtils.isNovatekModel(getPlatformName()) && "TimeLaspe".equals(sourceNode.mDirectory)) ? getString(R.string.dc_time_lapse_video) :
                                        getString(R.string.dc_browser_front_video))
                                : getString(R.string.dc_browser_rear_video))) :
                "Normal".equals(sourceNode.mDirectory) ? getString(R.string.dc_normal_video)
                        : "Event".equals(sourceNode.mDirectory) ? getString(R.string.dc_event_video)
                        : "Monitor".equals(sourceNode.mDirectory) ? getString(R.string.dc_park_video)
                        : "TimeLaspe".equals(sourceNode.mDirectory) ? getString(R.string.dc_time_lapse_video)
                        : "All".equals(sourceNode.mDirectory) ? getString(R.string.dc_all_video)
                        : getString(R.string.photo));
        return tabView;
    }

    public void showFilterTitle(String title) {
        filterTitleView.setVisibility(View.VISIBLE);
        filterTitleView.setText(title);
    }

    /**
     * Has no effect with one source or none; onCreate already locked swiping in that case.
     */
    public void setScrollEnabled(boolean enable) {
        if (mediaSources.size() > 1) {
            viewPager.setNoScroll(!enable);
        }
    }

    /**
     * The flag is always stored, but tabs and swiping change only when there is more than one
     * source. The tab strip is taken to be the TabLayout's first child, and each tab view is
     * disabled so taps cannot switch pages.
     */
    public void setInteractionLocked(boolean locked) {
        this.actionBlocked = locked;
        if (mediaSources.size() > 1) {
            tabLayout.setEnabled(!locked);
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setEnabled(!locked);
            }
            viewPager.setNoScroll(locked);
        }
    }

    public void hideFilterTitle() {
        filterTitleView.setVisibility(View.GONE);
    }

    /**
     * Resolves the fragment on the pager's current page through its source node and puts it into
     * select mode.
     */
    public void onEditClicked() {
        if (actionBlocked) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        MeidaSourcesNode sourcesNode = mediaSources.get(currentItem);
        BrowserFragment fragment = fragmentsByNode.get(sourcesNode);
        fragment.enterSelectMode();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Steps run in this order: load sources, build fragments, attach the adapter, link the
        // tabs, then style each tab. Each step reads what the step before it produced.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_browser);
        if (savedInstanceState != null) {
            if (mediaSources != null) {
                mediaSources.clear();
            }
            mediaSources = savedInstanceState.getParcelableArrayList(MEDIA_SOURCES_KEY);
            // Reads true after an onSaveInstanceState, so every page is flagged for the fragment
            // swap in instantiateItem.
            boolean recreate = savedInstanceState.getBoolean("recreate", false);
            for (int i = 0; i < mediaSources.size(); i++) {
                recreateFlags.put(i, recreate);
            }
        } else {
            if (mediaSources != null) {
                mediaSources.clear();
            }
            mediaSources = getIntent().getParcelableArrayListExtra(MEDIA_SOURCES_KEY);
            for (int i = 0; i < mediaSources.size(); i++) {
                recreateFlags.put(i, false);
            }
        }

        // New fragments are built even after restoration, and each is given this activity as its
        // listener. The restored instances held by the fragment manager are swapped for these in
        // instantiateItem.
        for (MeidaSourcesNode node : mediaSources) {
            BrowserFragment fragment = new BrowserFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("sources", node);
            bundle.putString("plugin", getPlatformName());
            fragment.setArguments(bundle);
            fragment.setListener(this);
            fragmentsByNode.put(node, fragment);
        }
        // The device object for this platform; onDataReset asks it whether album filtering is
        // supported.
        dashCam2 = DashCamManager.getInstance(this).getDashCamByPlugin(getPlatformName());


        BrowserPagerAdapter adapter = new BrowserPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        currentPosition = 0;


        View titleView = inflateTitleBarContent(R.layout.dc_browser_custom_title);
        filterTitleView = titleView.findViewById(R.id.tv_filter_title);
        tabLayout = titleView.findViewById(R.id.topTabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // With a single page, swiping is switched off and the selection indicator is hidden.
        if (mediaSources.size() <= 1) {
            viewPager.setNoScroll(true);
            tabLayout.setSelectedTabIndicator(null);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        // setupWithViewPager has already created one tab per adapter page, so getTabAt returns a
        // tab for each index here.
        for (int i = 0; i < mediaSources.size(); i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(i));
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                onDataReset();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A presenter is created for every model tier except tier 1.
        if (DashCamUtils.getModelTier(getPlatformName()) != 1) {
            presenter = new BrowserPresenter(this, mediaSources);
        }

        // Keeps the screen on for the life of the activity; onDestroy clears it.
        viewPager.setKeepScreenOn(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.setKeepScreenOn(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Marks the next onCreate as a restore, which makes the pager replace each restored
        // fragment once.
        outState.putBoolean("recreate", true);
        outState.putParcelableArrayList(MEDIA_SOURCES_KEY, mediaSources);

    }

    private void onFilterClicked(View v) {
        if (actionBlocked) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        MeidaSourcesNode sourcesNode = mediaSources.get(currentItem);
        BrowserFragment fragment = fragmentsByNode.get(sourcesNode);
        fragment.onFilterClick(v);
    }

    @Override
    public void onDataReset() {
        // Called on every page change, and also through the listener set on each fragment. When
        // the fragment has items, the edit button is shown, plus the filter button if the device
        // supports filtering. When it has none, both buttons are hidden.
        BrowserFragment fragment = fragmentsByNode.get(mediaSources.get(currentPosition));
        if (fragment.hasItems()) {
            if (dashCam2.supportFilterModeInDeviceAlbum()) {
                setMore1Button(R.drawable.dc_ic_filter, v -> onFilterClicked(v));
                setMoreButton(R.drawable.ic_home_edit, editClickListener);
            } else {
                setMoreButton(R.drawable.ic_home_edit, editClickListener);

            }
        } else {
            hideMoreButton();
            hideMore1Button();
        }
    }

    public BrowserFragment getFragmentFor(MeidaSourcesNode node) {
        // Returns null for a node that was not in the source list.
        return fragmentsByNode.get(node);
    }

    public class BrowserPagerAdapter extends FragmentPagerAdapter {
        /**
         * Kept so instantiateItem can run its own replacement transaction.
         */
        private FragmentManager fragmentManager;

        public BrowserPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in onCreate instead of a new one. FragmentPagerAdapter
            // calls this only when the manager holds no fragment under the page's tag.
            MeidaSourcesNode node = mediaSources.get(position);
            return fragmentsByNode.get(node);
        }

        @Override
        public int getCount() {
            return mediaSources.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, super returns the instance found by tag in the fragment manager,
            // not the one in the map. That instance was never given this activity as its listener.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            // Force recreation of the fragment if necessary.
            if (recreateFlags.get(position)) {
                // The map's fragment is added under the old tag, so later tag lookups by the
                // adapter find it.
                String tag = fragment.getTag();

                FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.remove(fragment);
                fragment = getItem(position);
                trans.add(container.getId(), fragment, tag);
                trans.attach(fragment);
                trans.commit();

                // Cleared so the swap happens once per page; later instantiations keep the
                // fragment.
                recreateFlags.put(position, false);
            }

            return fragment;
        }
    }
}
