package com.mibetro.midrive.app.ui.activity;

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
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.fragment.NotifyFragment;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 消息中心页面
 */
public class NotifyMsgActivity extends BaseActivity {

    private static final String TAG = "NotifyMsgActivity";

    /**
     * 插件设备id
     */
    public final static String PLUG_DEVICE_ID = "plug_deviceId";

    private String deviceId;

    // 标签相关参数
    // tab的标签
    private int[] titleResIds = new int[] {R.string.notify_all_msg_fragmen_name, R.string.notify_unread_msg_fragmen_name,
            R.string.notify_read_msg_fragmen_name};

    private SparseArray<Boolean> recreateFlags = new SparseArray<Boolean>();

    private ViewPager viewPager;

    private NotifyFragment allFragment;
    private NotifyFragment unreadFragment;
    private NotifyFragment readFragment;

    private TabPageIndicator tabIndicator;
    private TabPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state wins over the intent extra for the device id.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(PLUG_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(PLUG_DEVICE_ID);
        }
        setContentView(R.layout.activity_notify_msg);
        initFragments(savedInstanceState, titleResIds);
        initViews();
    }

    private void initFragments(Bundle savedInstanceState, int[] titleResIds) {
        if (savedInstanceState != null) {
            // All three pages share one flag read from "recreate", which defaults to false.
            boolean isFragmentPageRecreated = savedInstanceState.getBoolean("recreate", false);
            recreateFlags.put(0, isFragmentPageRecreated);
            recreateFlags.put(1, isFragmentPageRecreated);
            recreateFlags.put(2, isFragmentPageRecreated);
        } else {
            recreateFlags.put(0, false);
            recreateFlags.put(1, false);
            recreateFlags.put(2, false);
        }

        // Every page carries the device id. The "all" page has no status type; unread uses 1 and
        // read uses 2.
        if (allFragment == null) {
            allFragment = new NotifyFragment();
            Bundle mBundle = new Bundle();
            mBundle.putString("notify_plugin_device_id", deviceId);
            allFragment.setArguments(mBundle);
        }
        if (unreadFragment == null) {
            unreadFragment = new NotifyFragment();
            Bundle mBundle = new Bundle();
            mBundle.putInt("notify_status_type", 1);
            mBundle.putString("notify_plugin_device_id", deviceId);
            unreadFragment.setArguments(mBundle);

        }

        if (readFragment == null) {
            readFragment = new NotifyFragment();
            Bundle mBundle = new Bundle();
            mBundle.putInt("notify_status_type", 2);
            mBundle.putString("notify_plugin_device_id", deviceId);
            readFragment.setArguments(mBundle);
        }
    }

    private void initViews() {
        View actionBarView =
                setCustomTitleView(R.layout.browser_custom_title);
        tabIndicator = (TabPageIndicator) actionBarView.findViewById(R.id.indicator);
        tabIndicator.setEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager, 0);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public int getCount() {
            return titleResIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is all and 1 is unread; any other position falls to read.
            return position == 0 ? allFragment : (position == 1? unreadFragment : readFragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside titleResIds for any position.
            return getString(titleResIds[position % titleResIds.length]);
        }

        /**
         * Left empty, so pages are never removed when they scroll out of range; all three stay
         * with the fragment manager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * For a flagged page, the fragment returned by the manager is replaced by this activity's
         * own instance under the same tag. The flag is then cleared, so each page is swapped only
         * once.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (recreateFlags.get(position)) {
                String tag = fragment.getTag();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragment);
                fragment = getItem(position);
                ft.add(container.getId(), fragment, tag);
                ft.attach(fragment);
                ft.commit();
                recreateFlags.put(position, false);
            }
            return fragment;
        }
    }
}
