/*
 * Shows one user's medals in a swipeable pager with a large centre page and smaller neighbours on
 * each side, and lists the selected medal's name, description, award date and share button below
 * it. onCreate takes the medal id and user details from saved state or the launch intent, builds
 * the views, and requests the medals for that user and medal. When the request succeeds,
 * showMedals fills the shared medals list, which the adapter, the page-change listener and the
 * share click all index into, and jumps to the requested medal. Each page selection redraws the
 * text through showMedal and passes the event to the indicator, which is not attached to a banner
 * and must be fed by hand. The share button passes the current medal, user name and avatar to the
 * share route.
 */
package com.mibetro.midrive.app.mine.medal;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.service.LoginManager;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 勋章详情
 */
@Route(path = "/app_second/medal/detail", group = "app_second")
public class MedalDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These keys serve as both the launch intent extra names and the saved-state keys, so the two
     * paths in onCreate read the same names.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_USER_AVATAR = "userAvatar";

    private static final String TAG = MedalDetailActivity.class.getSimpleName();

    private View titleBar;
    private View titleBarReturn;

    private TextView nameView;
    private TextView descView;
    private TextView timeView;
    private View shareView;
    private CircleIndicator indicator;
    private LinearLayout viewPagerContainer;
    private ViewPager viewPager;
    private MedalPagerAdapter pagerAdapter;

    private long userId;
    private String userName;
    private String userAvatar;
    private long medalId;
    private List<Medal> medals = new ArrayList<>();
    /**
     * Position of the medal whose id equals medalId; it stays 0 on the first load when no medal
     * matches, and it is not reset between loads.
     */
    int currentIndex = 0;

    /**
     * Formats award times as yyyy.MM.dd between a leading and a trailing dash.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Because the indicator is detached from a banner, it only moves when the pager listener
     * forwards events to it; dot spacing (8dp) and dot widths (6dp) are converted to pixels for
     * the current density.
     */
    private void initIndicator(){
        IndicatorConfig config = indicator.getIndicatorConfig();
        config.setAttachToBanner(false);
        config.setIndicatorSpace((int) DensityUtils.dpToPx(getResources(),8.0f));
        config.setNormalWidth((int) DensityUtils.dpToPx(getResources(),6.0f));
        //设置圆形指示器颜色
        config.setSelectedColor(getResources().getColor(R.color.lightseagreen));
        //设置未选中的圆形指示器颜色
        config.setNormalColor(getResources().getColor(R.color.white_40_transparent));
        config.setSelectedWidth((int) DensityUtils.dpToPx(getResources(),6.0f));
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBarReturn = findViewById(R.id.title_bar_return);

        nameView = (TextView) findViewById(R.id.name);
        descView = (TextView) findViewById(R.id.desc);
        timeView = (TextView) findViewById(R.id.time);
        shareView = findViewById(R.id.share);
        viewPagerContainer = (LinearLayout) findViewById(R.id.viewPager_container);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);

        titleBarReturn.setOnClickListener(this);
        shareView.setOnClickListener(this);

        // The adapter is created here but is attached to the pager only in showMedals, once data
        // exists.
        setupViewPager();
        initIndicator();
    }

    private void setupViewPager() {
        pagerAdapter = new MedalPagerAdapter();
        // Keeps three pages on each side of the current one alive so the neighbours that overlap
        // the centre page stay drawn.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // A negative margin of 100 px makes pages overlap, so part of each neighbouring medal
        // shows beside the current one.
        viewPager.setPageMargin(-100);
        // Forward touches on the container so the neighbouring pages can be swiped too
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Whatever the pager returns is reported as consumed or not, so touches on the
                // container outside the pager still drive swipes.
                return viewPager.dispatchTouchEvent(event);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                AppLog.logError(TAG, "onPageSelected: =====>" + position);
                // Position maps straight into medals, which is the same list the adapter counts,
                // so position is always in range here.
                showMedal(medals.get(position));
                indicator.onPageSelected(position);
            }
        });
    }

    private class MedalPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page's key object is the ImageView that instantiateItem returns.
            return view == o;
        }

        @Override
        public int getCount() {
            // The field starts as an empty list, so the count is 0 until showMedals adds medals.
            return medals == null ? 0 : medals.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            ImageLoader2.displayUrl2(imageView, medals.get(position).getIconUrl(), R.mipmap.ic_medal_default);
            container.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }
    }

    /**
     * Scales pages by distance from the centre. Position 0 gives 1.0, ±0.5 gives 0.5 × 0.417 +
     * 0.583 ≈ 0.79, and 1 gives the minimum 0.583. Pages further away stay at the minimum.
     */
    private class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.583f;
        private static final float MAX_SCALE = 1.0f;

        @Override
        public void transformPage(@NonNull View view, float position) {
            // Pages within one page-width of the centre are scaled linearly; the threshold reuses
            // MAX_SCALE as that width of 1.
            if (Math.abs(position) <= MAX_SCALE) {
                float scale = MAX_SCALE - Math.abs(position);
                scale = scale * (MAX_SCALE - MIN_SCALE) + MIN_SCALE;
                view.setScaleX(scale);
                if (position> 0) {
                    // Moves a side page 2 × scale pixels toward the centre, for example about 1.58
                    // px at position 0.5 where scale is about 0.79.
                    view.setTranslationX(-scale * 2);
                } else if (position< 0) {
                    view.setTranslationX(scale * 2);
                }
                view.setScaleY(scale);
            } else {
                // Pages further than one width away only get the minimum scale; their translation
                // stays at whatever value it last had.
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }

    /**
     * True when nobody is logged in, or when the logged-in user's id does not equal the userId
     * this screen was opened with.
     */
    private boolean isViewingOthersMedal() {
        return !LoginManager.getInstance().isLoggedIn()
                || !LoginManager.getInstance().getUserToken().userID.equals(userId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            onBackPressedSupport();
        } else if (v.getId() == R.id.share) {
            // Uses the pager's current item as the index into medals, the same list the adapter
            // shows.
            Medal medal = medals.get(viewPager.getCurrentItem());
            // Medals the user has not received cannot be shared, even though showMedal already
            // hides the button for them.
            if (medal == null || !medal.isReceiveFlag()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt(MedalShareActivity.EXTRA_TYPE, MedalShareActivity.TYPE_SINGLE);
            bundle.putString(MedalShareActivity.EXTRA_USER_NAME, userName);
            bundle.putString(MedalShareActivity.EXTRA_USER_AVATAR, userAvatar);
            bundle.putParcelable(MedalShareActivity.EXTRA_MEDAL, medal);
            NavigationUtils.navigateFromActivityWithBundle("/app_second/medal/share", MedalDetailActivity.this, bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatus(getWindow(), true);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
        setContentView(R.layout.activity_medal_detail);

        // After the activity is recreated, saved state is used instead of the intent; on a fresh
        // start, missing extras default to medalId 0 and userId -1.
        if (savedInstanceState != null) {
            medalId = savedInstanceState.getLong(EXTRA_ID);
            userId = savedInstanceState.getLong(EXTRA_USER_ID);
            userName = savedInstanceState.getString(EXTRA_USER_NAME);
            userAvatar = savedInstanceState.getString(EXTRA_USER_AVATAR);
        } else {
            medalId = getIntent().getLongExtra(EXTRA_ID, 0);
            userId = getIntent().getLongExtra(EXTRA_USER_ID, -1);
            userName = getIntent().getStringExtra(EXTRA_USER_NAME);
            userAvatar = getIntent().getStringExtra(EXTRA_USER_AVATAR);
        }

        dateFormat = new SimpleDateFormat("- yyyy.MM.dd -");

        initViews();
        ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(this);

        // The progress spinner is hidden in both callbacks; an unsuccessful result shows no
        // message and leaves the pager empty.
        showCircleProgress();
        addDisposable(ApiRequests.getMedals(userId, medalId)
                .subscribe(result -> {
                    hideCircleProgress();
                    if (result.isSuccess()) {
                        showMedals(result.resultBodyObject);
                    }
                }, e -> {
                    e.printStackTrace();
                    hideCircleProgress();
                    showSnackRes(R.string.net_error);
                }));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_ID, medalId);
        outState.putLong(EXTRA_USER_ID, userId);
        outState.putString(EXTRA_USER_NAME, userName);
        outState.putString(EXTRA_USER_AVATAR, userAvatar);
    }

    /**
     * Finds the requested medal's position and then shows that medal. For example, with medal ids
     * 5, 8 and 9 and medalId 8, currentIndex becomes 1 and both the pager and the text show the
     * second medal. With null or empty input, the list is cleared and nothing else changes.
     */
    private void showMedals(List<Medal> medals) {
        this.medals.clear();
        if (medals!=null && medals.size() > 0) {
            for(Medal medal : medals) {
                if(medal.getId()==medalId) {
                    currentIndex = medals.indexOf(medal);
                }
            }
            this.medals.addAll(medals);
            // The adapter is set on the first load; later loads only notify it, because it is
            // already attached.
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            viewPager.setCurrentItem(currentIndex);
            showMedal(this.medals.get(currentIndex));

            // The indicator is given a page count only when there are at least two medals.
            if(medals.size() > 1) {
                indicator.onPageChanged(medals.size(), currentIndex);
            }
        }
    }

    private void showMedal(Medal medal) {
        nameView.setText(medal.getTitle());
        descView.setText(medal.getDesc());
        // The date stays blank for medals not yet received and for medals without a timestamp.
        if (!medal.isReceiveFlag() || medal.getCreateTimestamp() == null) {
            timeView.setText("");
        } else {
            timeView.setText(dateFormat.format(new Date(medal.getCreateTimestamp())));
        }
        // The share button shows only for the viewer's own medals that have been received.
        shareView.setVisibility(isViewingOthersMedal() || !medal.isReceiveFlag() ? View.GONE : View.VISIBLE);
    }
}
