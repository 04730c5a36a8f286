/*
 * Hosts two fixed pages in a pager: a download-manager fragment at index 0 and a province-list
 * fragment at index 1, with tabs in the custom title bar bound to that pager. onCreate has to fill
 * the fragments list before it attaches the adapter, because the adapter reads that list for both
 * its count and its items. Page selections are recorded in currentPage. createIntent builds the
 * launching intent with the bssid stored as an extra.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.fragment.EdogDataDownloadManagerFragment;
import com.mibetro.dashcam.ui.fragment.EdogProvinceListFragment;
import com.mibetro.midrive.base.ui.view.NoScrollViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ElectronicDogDataActivity extends BaseActivity {
    /**
     * Extra key under which createIntent stores the bssid string.
     */
    public static final String EXTRA_BSSID = "bssid";
    private NoScrollViewPager pager;
    private TabLayout tabLayout;
    private int currentPage = 0;
    /**
     * Backing list for DataPagerAdapter. Its order fixes the page positions, so index 0 is the
     * download manager and index 1 is the province list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private EdogDataDownloadManagerFragment edogDownloadFragment;

    public class DataPagerAdapter extends FragmentPagerAdapter {
        public DataPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // Assumes exactly two pages. Position 0 gets the download-manage title and every other
            // position gets the provinces title, which matches the order set in initFragments.
            if (position == 0) {
                return getString(R.string.electronic_dog_download_manage);
            } else {
                return getString(R.string.electronic_dog_provinces);
            }
        }
    }


    /**
     * Both fragments are created with argument 0. The download fragment is also kept in
     * edogDownloadFragment.
     */
    private void initFragments() {
        edogDownloadFragment = EdogDataDownloadManagerFragment.newInstance(0);
        fragments.add(edogDownloadFragment);
        fragments.add(EdogProvinceListFragment.newInstance(0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_edog_data);
        // Must run before the adapter is set; otherwise getCount would return 0 and the pager
        // would show no pages.
        initFragments();
        pager = findViewById(R.id.pager);

        pager.setAdapter(new DataPagerAdapter(getSupportFragmentManager()));
        pager.setNoScroll(true);

        pager.setCurrentItem(0);
        View titleView = inflateTitleBarContent(R.layout.dc_browser_custom_title);
        tabLayout = titleView.findViewById(R.id.topTabLayout);
        // setupWithViewPager on the next line rebuilds the tabs from the adapter's getPageTitle,
        // so the titles shown come from there. Both sources use the same two strings in the same
        // order.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.electronic_dog_download_manage)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.electronic_dog_provinces)));
        tabLayout.setupWithViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public static Intent createIntent(Context context, String bssid) {
        Intent intent = new Intent(context, ElectronicDogDataActivity.class);
        intent.putExtra(EXTRA_BSSID, bssid);
        return intent;
    }
}
