/*
 * Shows trip statistics for one chosen device category on two swipeable pages with custom tabs,
 * plus a drop-down overlay menu for switching the category. onCreate runs initData, initViews and
 * bindListeners in that order: initData builds the menu list, the selected index and the fragments
 * that initViews hands to the adapters, and bindListeners needs the views initViews looked up. The
 * selected menu position is read from AppSettings at start and written back on each pick. A pick
 * also posts the new device type on the LiveDataBus key "wheel_path_deviceType", while the two
 * fragments stay the ones built at start. The overlay opens from the title and closes on a touch
 * on the container, a pick or back.
 */
package com.mibetro.midrive.app.mine.travel;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppSettings;
import com.mibetro.midrive.app.mine.PersonalPagerAdapter;
import com.mibetro.midrive.app.model.MenuData;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app_second/wheelPath", extras = 1, group = "app_second")
public class WheelPathActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The two pages in tab order: index 0 is built with newInstance(1, ...) and index 1 with
     * newInstance(2, ...).
     */
    private List<Fragment> mFragments;

    private RecyclerView menuRecycler;
    private MenuAdapter menuAdapter;
    private List<MenuData> menuList;
    private PersonalPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private TextView titleView;
    private TextView menuTitleView;
    private ImageView backView, filterView;
    private ViewPager viewPager;
    private FrameLayout menuContainer;
    private LinearLayout menuLayout;
    private String[] tabTitles;
    private int currentPage = 0;
    /**
     * Index into menuList, not a device type; it is clamped in initData so it never passes the
     * last menu entry.
     */
    private int selectedIndex;

    /**
     * Clearing both animations first cancels a show that is still running, so the fade-out starts
     * from the current state instead of stacking on it.
     */
    private void hideMenu() {
        menuContainer.clearAnimation();
        menuLayout.clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        menuContainer.startAnimation(alphaAnimation);
        // Moves the menu only vertically, from its place up by half its own height, while the
        // container fades out over the same system short duration.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.5f);
        translateAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        menuLayout.startAnimation(translateAnimation);
        menuContainer.setVisibility(View.GONE);
    }

    private void initData() {
        // Titles are in the same order as mFragments, so tab 0 labels the type-1 page and tab 1
        // the type-2 page.
        tabTitles = new String[]{getString(R.string.wheel_path_total_data), getString(R.string.wheel_path_lastest_days)};
        menuList = new ArrayList<>();
        // With the feature the list holds device types 1, 2 and 3; without it only 2 and 3, so a
        // list position is not always the device type minus one.
        if (AppUtils.isFeatureSupported(this, "wheel-path")) {
            menuList.add(new MenuData(getString(R.string.automobile_data_recorder), false, 1));
            menuList.add(new MenuData(getString(R.string.smart_electrocar), false, 2));
            menuList.add(new MenuData(getString(R.string.smart_vehicle_mounted), false, 3));
        } else {
            menuList.add(new MenuData(getString(R.string.smart_electrocar), false, 2));
            menuList.add(new MenuData(getString(R.string.smart_vehicle_mounted), false, 3));
        }
        // A stored position can outgrow a shorter list, for example a saved 2 from the three-item
        // list becomes 1 when only two items are offered.
        selectedIndex = AppSettings.getInstance().getTravelPos();
        if (selectedIndex > menuList.size() - 1)
            selectedIndex = menuList.size() - 1;
        menuList.get(selectedIndex).setSelect(true);

        mFragments = new ArrayList<>();
        // Both pages start with the same device type taken from the selected entry.
        mFragments.add(WheelPathFragment.newInstance(1, menuList.get(selectedIndex).getDeviceType()));
        mFragments.add(WheelPathFragment.newInstance(2, menuList.get(selectedIndex).getDeviceType()));
    }

    private void bindListeners() {
        titleView.setOnClickListener(this);
        backView.setOnClickListener(this);
        filterView.setOnClickListener(this);
        // The selected tab gets white text and the others the grey used by createTabView, so the
        // colours stay in step as the pager moves.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                ((TextView) tabView.findViewById(R.id.tab_item_tv)).setTextColor(Color.WHITE);
                // Only moving to the second tab reports the analytics event.
                if (tab.getPosition() == 1) {
                    Analytics.reportEvent("0");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView().findViewById(R.id.tab_item_tv)).setTextColor(Color.parseColor("#A9ADB2"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

        // ACTION_DOWN on the overlay container closes the menu and consumes the event; any other
        // action returns false and is not consumed here.
        menuContainer.setOnTouchListener((v, event) -> {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                hideMenu();
                return true;
            }

            return false;
        });

        // The position comes from the adapter and indexes menuList, so in the two-item list
        // position 0 posts device type 2, not 1.
        menuAdapter.setOnMenuItemClickListener((title, position) -> {
            menuTitleView.setText(title);
            titleView.setText(title);
            hideMenu();

            LiveDataBus.getInstance().with("wheel_path_deviceType", Integer.class).postValue(menuList.get(position).getDeviceType());
            // Saving the list position is what lets initData restore this selection on the next
            // launch.
            AppSettings.getInstance().setTravelPos(position);
        });
    }

    /**
     * Relies on initData having filled menuList, selectedIndex, mFragments and tabTitles; calling
     * it earlier would fail on null lists.
     */
    private void initViews() {
        RelativeLayout topBar = findViewById(R.id.topBar);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        titleView = findViewById(R.id.tvTitle);
        backView = findViewById(R.id.ivBack);
        filterView = findViewById(R.id.ivFilter);
        menuContainer = findViewById(R.id.menuContainer);
        menuLayout = findViewById(R.id.menu);
        menuTitleView = findViewById(R.id.menuTitle);
        menuRecycler = findViewById(R.id.menuRecycler);
        // Menu items are laid out three per row.
        menuRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        menuAdapter = new MenuAdapter(menuList);
        menuRecycler.setAdapter(menuAdapter);

        titleView.setText(menuList.get(selectedIndex).getPluginName());
        menuTitleView.setText(menuList.get(selectedIndex).getPluginName());

        pagerAdapter = new PersonalPagerAdapter(getSupportFragmentManager(), mFragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the pager adapter, so getTabAt(0) and
        // getTabAt(1) exist only after this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setCustomView(createTabView(0));
        tabLayout.getTabAt(1).setCustomView(createTabView(1));

        // The top bar is pushed down and the menu padded by the status bar height so both sit
        // below the status bar.
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
        param.topMargin = StatusBarUtils.getStatusBarHeight(this);
        menuLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
    }

    /**
     * The container is made visible before animating, so the fade-in runs on a view that is drawn.
     */
    private void showMenu() {
        menuContainer.setVisibility(View.VISIBLE);
        menuContainer.setFocusable(true);
        menuContainer.clearAnimation();
        menuLayout.clearAnimation();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(menuContainer, "alpha", 0f, 1.0f);
        objectAnimator.setDuration(200);
        objectAnimator.start();
        // Slides the menu down from half its height above into place, the reverse of hideMenu,
        // over 200 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(200);
        menuLayout.startAnimation(translateAnimation);
    }

    /**
     * Tab 0 starts white because the pager opens on page 0; every other tab starts grey until the
     * tab listener recolours it.
     */
    private View createTabView(int currentItem) {
        /** 自定义TabLayout的item样式 */
        View customTabView = LayoutInflater.from(this).inflate(R.layout.community_tab_indicator, null);
        TextView textView = customTabView.findViewById(R.id.tab_item_tv);
        textView.setTextSize(17);
        if (currentItem == 0) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(Color.parseColor("#A9ADB2"));
        }
        textView.setText(tabTitles[currentItem]);
        return customTabView;
    }

    /**
     * With the menu open, back only closes it; otherwise normal back handling runs.
     */
    @Override
    public void onBackPressedSupport() {
        if (menuContainer.getVisibility() == View.VISIBLE)
            hideMenu();
        else
            super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        // ClickThrottle drops rapid repeat clicks for all three clickable views at once.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivFilter:
                startActivity(WheelPathSearchActivity.newIntent(this));
                break;
            case R.id.tvTitle:
                showMenu();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
        setContentLayout(R.layout.activity_wheel_path_redesign);
        hideTitleBar();
        initData();
        initViews();
        bindListeners();
    }
}
