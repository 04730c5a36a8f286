/*
 * Shows three guide pages in a ViewPager2, with a circle indicator that follows paging and a
 * button that opens /app/main. onCreate reads schema_uri, sets the layout and fills the page map,
 * then wires the views. initViews needs both the layout and the filled map, because it looks views
 * up and passes the map size to the adapter and the indicator. The button forwards schema_uri,
 * finishes this screen and records the guide as shown.
 */
package com.mibetro.midrive.app.start.guide;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppSettings;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.NavigationUtils;

@Route(path = "/app/guide")
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager2 pager;
    private CircleIndicator indicator;
    /**
     * Position-to-page map shared by reference with the adapter; keys must run 0..n-1 so every
     * adapter position finds a page.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Incoming URI extra, null when absent, passed unchanged to the main screen.
     */
    private Uri schemaUri;

    private View userNowView;

    private GuidePagerAdapter pagerAdapter;

    /**
     * Serves the pre-built fragments from the shared map rather than creating new ones; the count
     * is the map size, or 0 if the map is null.
     */
    public static class GuidePagerAdapter extends FragmentStateAdapter {

        private final SparseArray<Fragment> fragments;

        public GuidePagerAdapter(@NonNull FragmentActivity fragmentActivity, SparseArray<Fragment> fragments) {
            super(fragmentActivity);
            this.fragments = fragments;
        }

        @Override
        public int getItemCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }
    }

    private void initFragments() {
        fragments.put(0, InterestingGuideFragment.newInstance());
        fragments.put(1, ConvenientGuideFragment.newInstance());
        fragments.put(2, VarietyGuideFragment.newInstance());
    }

    private void initIndicator() {
        IndicatorConfig config = indicator.getIndicatorConfig();
        //配置信息
        config.setAttachToBanner(false);
        config.setIndicatorSpace((int) DensityUtils.dpToPx(getResources(), 8));
        // Normal and selected dots are both 6 dp wide, so only the color marks the current page.
        config.setNormalWidth((int) DensityUtils.dpToPx(getResources(), 6));
        config.setSelectedWidth((int) DensityUtils.dpToPx(getResources(), 6));
        config.setNormalColor(getResources().getColor(R.color.bg_e5e5e5));
        config.setSelectedColor(getResources().getColor(R.color.lightseagreen));
    }

    private void initViews() {
        pager = (ViewPager2) findViewById(R.id.pager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        userNowView = findViewById(R.id.user_now);

        pagerAdapter = new GuidePagerAdapter(this, fragments);
        pager.setAdapter(pagerAdapter);
        initIndicator();
        // Relays every paging event to the indicator so the dots follow swipes and scroll offsets.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                indicator.onPageScrollStateChanged(state);
            }
        });
        // Seeds the indicator with the page count (3) and current page 0 before any page event
        // arrives.
        indicator.onPageChanged(fragments.size(), 0);

        userNowView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps so the main screen is not opened twice.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.user_now) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("schema_uri", schemaUri);
            NavigationUtils.navigateWithBundleAndFinish("/app/main", this, bundle);
            AppSettings.getInstance().setGuideShown(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null-safe for a missing intent; a missing extra also leaves schemaUri null.
        schemaUri = getIntent() != null ? (Uri) getIntent().getParcelableExtra("schema_uri") : null;
        setContentView(R.layout.activity_app_guide);
        initWindow();
        initFragments();
        initViews();
    }
}
