/*
 * Device playback screen with two tabs in a ViewPager: a timeline fragment and a by-type gallery
 * fragment, each shown with a custom tab view. The DeviceAlbumFilePresenter is created after the
 * tabs exist and receives this activity's lifecycle calls. It reports back through showFiles,
 * setRefreshMode and showEmptyState. The timeline fragment is kept in a field and shared by
 * several paths: it gets file nodes, slide progress, first refusal of back presses, and show or
 * hide calls from setLoading. For errors and empty results, a pull-to-refresh layout takes the
 * pager's place, and pulling it runs the presenter's onCreate again.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.TabInfo;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.contract.LifecycleListener;
import com.mibetro.dashcam.ui.fragment.DeviceGalleryFragment;
import com.mibetro.dashcam.ui.fragment.TimeLineAlbumFragment;
import com.mibetro.dashcam.ui.presenter.impl.DeviceAlbumFilePresenter;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备回放页面
 */
public class DeviceAlbumActivity extends BaseDeviceActivity implements VideoPlayerCallback {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<TabInfo> tabs;
    private SmartRefreshLayout refreshLayout;
    /**
     * Assigned in onCreate after initTabs; the refresh listener reads it only when a refresh
     * fires, by which time it is set.
     */
    private LifecycleListener presenter;


    /**
     * The same instance the first tab shows; null only before initTabs.
     */
    private TimeLineAlbumFragment timelineFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceAlbumActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the first tab starts bold, since it is selected on open; later tabs are start-aligned.
     * After this, the tab-selected listener manages bold text.
     */
    private View createTabView(int position) {
        View tabView = getLayoutInflater().inflate(R.layout.dc_tab_title_layout, null, false);
        TextView title = tabView.findViewById(R.id.dc_tv_title);

        if (position == 0) {
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            title.setGravity(Gravity.START);
        }

        title.setText(tabs.get(position).getTitle());
        return tabView;
    }

    /**
     * Passes the slide progress to the timeline; does nothing before initTabs.
     */
    public void onSlide(float progress) {
        if (timelineFragment != null) {
            timelineFragment.onAspectChanged(progress);
        }
    }

    /**
     * The pager becomes INVISIBLE, keeping its layout space, while the refresh layout is shown
     * with a full-screen error. Turning refresh mode off shows the pager and sets the refresh
     * layout to GONE.
     */
    public void setRefreshMode(boolean refresh) {
        viewPager.setVisibility(refresh ? View.INVISIBLE : View.VISIBLE);
        refreshLayout.setVisibility(refresh ? View.VISIBLE : View.GONE);
        if (refresh) {
            showFullScreenError(0);
        }
    }

    @Override
    public String getResourceText(String primaryText) {
        // Returns null for any primary text.
        return null;
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onPlayerError() {

    }

    @Override
    public void onPaused() {

    }

    /**
     * After recreation the fragment manager already holds a restored timeline. Reusing it keeps
     * this field pointing at the instance the pager displays. Returns the first match, or null on
     * a fresh start.
     */
    private TimeLineAlbumFragment findRestoredTimeline() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TimeLineAlbumFragment) {
                return (TimeLineAlbumFragment) fragment;
            }
        }
        return null;
    }

    void initTabs() {
        tabs = new ArrayList<>();
        timelineFragment = findRestoredTimeline();
        if (timelineFragment == null) {
            timelineFragment = TimeLineAlbumFragment.newInstance();
        }
        tabs.add(new TabInfo(getString(R.string.dc_album_timeline), timelineFragment));
        tabs.add(new TabInfo(getString(R.string.dc_album_check_by_type), DeviceGalleryFragment.newInstance()));

        // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so only the
        // visible tab reaches the resumed state.
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(getSupportFragmentManager(), 1, tabs);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabs.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabAt can return null, so tabs without a tab object are skipped.
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }

        // onTabSelected sets the title bold and onTabUnselected resets it to the default weight.
        // This keeps the selected tab bold after the initial styling.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView titleView = tab.getCustomView().findViewById(R.id.dc_tv_title);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView titleView = tab.getCustomView().findViewById(R.id.dc_tv_title);
                titleView.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        findViewById(R.id.title_bar_return).setOnClickListener(v -> onBackPressed());
        refreshLayout = findViewById(R.id.srl_error);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setRefreshHeader((RefreshHeader) new CommonRefreshHeader(this));
        // Re-runs the presenter's onCreate to reload. The refresh animation finishes at once,
        // without waiting for the result.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshlayout -> {
            presenter.onCreate(this);
            refreshLayout.finishRefresh();
        });
    }

    /**
     * Swaps the pager out just as refresh mode does, but shows the empty-media image and a no-data
     * message; the last three arguments are null.
     */
    public void showEmptyState() {
        viewPager.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        showFullScreenEmptyError(
                androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.mipmap.dc_ic_media_empty, null),
                getString(R.string.dc_timeline_no_more_data),
                null, null, null
        );
    }

    @Override
    public void onBackPressedSupport() {
        // The timeline handles back first. If it returns true, the activity stays open.
        if (null != timelineFragment && timelineFragment.onBackPressedSupport()) {
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.dc_activity_device_ablum);
        setStatusBarStyle(true, 0);
        // These views must be found before initTabs, which uses both of them.
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab);
        initTabs();

        // Created after initTabs, so data it delivers finds timelineFragment already set.
        presenter = new DeviceAlbumFilePresenter(this);
        presenter.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume(this);
    }


    public void showFiles(ArrayMap<String, HisiFileNode> data) {
        // An empty map shows the empty state; otherwise the nodes go to the timeline.
        if (data.isEmpty()) {
            showEmptyState();
        } else {
            if (timelineFragment != null) {
                timelineFragment.setNodes(data);
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // True restores portrait with the status bar, title bar, timeline and tabs. False switches
        // to landscape fullscreen and hides the title bar, the tabs and the timeline's panel. Both
        // branches call timelineFragment without a null check.
        if (loading) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            // 显示状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showTitleBar();
            timelineFragment.showTimeline();
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            // 隐藏状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideTitleBar();
            timelineFragment.hideRsPanel();
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean canPlay() {
        // Always allows playback.
        return true;
    }

    /**
     * Pages come straight from the shared tab list; the count and each fragment are read from it
     * on every call.
     */
    static class AlbumPagerAdapter extends FragmentPagerAdapter {
        List<TabInfo> tabs;

        public AlbumPagerAdapter(@NonNull FragmentManager fm, int behavior, List<TabInfo> tabs) {
            super(fm, behavior);
            this.tabs = tabs;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }
}
