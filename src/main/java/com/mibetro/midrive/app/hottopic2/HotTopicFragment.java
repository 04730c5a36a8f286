/*
 * Shows a banner carousel, up to two small banners and a tabbed pager of board feeds, all under a
 * pull-to-refresh layout. initViews wires the views and fills the carousel from type-2 banners
 * stored by DataRepository. lazyInit starts the carousel, triggers a refresh and asks
 * HotTopicPresenter for boards, which come back through showBoards, while banners come back
 * through showBanners. Each pull reloads banners, and every pull after the first also reloads the
 * visible BoardFeedFragment held in currentFragment. LiveDataBus messages switch tabs, refresh the
 * current feed or mark the child feeds for a reload on the next onVisible.
 */
package com.mibetro.midrive.app.hottopic2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.boardfeed.BoardFeedFragment;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.view.FeedImageView;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.mvp.BaseFragment;
import com.mibetro.midrive.base.ui.mvp.EventBusBinder;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;

public class HotTopicFragment extends BaseFragment<HotTopicView, HotTopicPresenter>
        implements HotTopicView, AppBarLayout.OnOffsetChangedListener {

    private static final String TAG = HotTopicFragment.class.getSimpleName();

    public SmartRefreshLayout refreshLayout;

    private RelativeLayout labelLayout;
    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HotTopicPagerAdapter pagerAdapter;
    private Banner banner;
    private CircleIndicator bannerIndicator;
    private View smallBannerContainer;
    private FeedImageView leftSmallBanner;
    private FeedImageView rightSmallBanner;

    /**
     * Carousel contents; splitBanners takes location 1 and 2 entries out of this list, so after a
     * split it holds only carousel pages.
     */
    private List<DBBanner> banners = new ArrayList<DBBanner>();
    /**
     * Filled by splitBanners from the location 1 and 2 entries; either may be null, and
     * openAdvertisement ignores a null one.
     */
    private DBBanner leftBanner;
    private DBBanner rightBanner;

    private MainRefreshHeader refreshHeader;

    /**
     * Set only by onOffsetChanged; lazyInit starts the carousel without touching it, and onVisible
     * and onInvisible act only when it is true.
     */
    private boolean bannerStarted;

    /**
     * Stays false until lazyInit runs, so offset and visibility callbacks never start or stop the
     * carousel before then.
     */
    private boolean lazyInited;

    /**
     * Recomputed by findResumedFragment after boards are shown and on every page selection; it is
     * null when no board feed is resumed.
     */
    private BoardFeedFragment currentFragment;

    private BannerImageAdapter<DBBanner> bannerAdapter;

    /**
     * This one instance is handed to the pager adapter and LabelFragment and survives in the saved
     * state, so showBoards refills it instead of replacing it.
     */
    private ArrayList<FeedBoard> boards = new ArrayList<>();

    private DataRepository bannerService;

    private View rootView;
    /**
     * True until the first onRefresh, which then reloads only banners.
     */
    private boolean initialRefresh = true;
    /**
     * Set by the logout message and cleared in onVisible after the child feeds are reloaded.
     */
    private boolean needReset = false;

    public static HotTopicFragment newInstance() {
        Bundle args = new Bundle();
        HotTopicFragment fragment = new HotTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the layout only once; later calls keep the existing rootView.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot_topic, parent);
        }
    }

    /**
     * Expands the app bar so the banner is in view and shows the refresh header after a 100 ms
     * delay, with 500 ms of header animation. The refresh listener then reloads the banners.
     */
    @Override
    public void lazyInit() {
        super.lazyInit();

        AppLog.logDebug(TAG, " hot topic fragment lazyInits " + this);

        banner.start();
        lazyInited = true;
        appBarLayout.setExpanded(true);

        refreshLayout.autoRefresh(100, 500, 1f, false);

        // The login state is passed as loadMyBoards; the boards arrive later through showBoards,
        // or through the cached fallback.
        presenter.loadBoards(LoginManager.getInstance().isLoggedIn());
    }

    /**
     * Restores boards from the saved state and registers three LiveDataBus observers. These are
     * tied to this fragment's lifecycle, so they stop when it is destroyed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            boards = savedInstanceState.getParcelableArrayList("boards");
        }

        bannerService = DataRepository.getInstance(_mActivity);

        LiveDataBus.getInstance().with("community_reselected", String.class).observe(this, e -> {
            AppLog.logDebug(TAG, " LiveDataBus  COMMUNITY_RESELECTED " + isVisible());
            // A reselect that arrives while the fragment is not resumed is ignored and does not
            // refresh anything.
            if (e.equals("community_reselected") && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                refreshCurrentFeed();
            }
        });

        // Posted by LabelFragment. The pager switches only when the tab at that position still
        // carries the board's name, so a pick made against an older board list is dropped. A
        // position past the last tab gives a null tab and is ignored.
        LiveDataBus.getInstance().with("label_select", FeedBoard.class).observe(this, b -> {
            TabLayout.Tab tab = tabLayout.getTabAt(b.position);
            if (tab == null) {
                return;
            }
            CharSequence text = tab.getText();
            if (text.toString().equals(b.name)) {
                viewPager.setCurrentItem(b.position);
            }
        });

        LiveDataBus.getInstance().with("user_login_out", String.class).observe(this, e -> {
            // The reset is deferred until the fragment is next visible, in onVisible.
            if (e.equals("user_login_out")) {
                needReset = true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addOnOffsetChangedListener call in initViews.
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();

        // Stops the carousel only when it was started, which also keeps this from running before
        // lazyInit.
        if (lazyInited && bannerStarted) {
            banner.stop();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("boards", boards);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onVisible() {
        super.onVisible();

        AppLog.logDebug(TAG, " hot topic fragment onVisible   " + this);
        if (lazyInited && bannerStarted) {
            banner.start();
        }

        // Runs at most once per logout because the flag is cleared right after.
        if (needReset) {
            resetChildren();
            needReset = false;
        }
    }

    /**
     * Stores the full list, then splitBanners moves the location 1 and 2 entries out before the
     * carousel gets the list. For example, five banners with locations 1, 2, null, 3, 3 give three
     * carousel pages plus one left and one right small banner.
     */
    @Override
    public void showBanners(List<DBBanner> banners) {
        bannerService.saveBanners(banners);

        this.banners = banners;

        splitBanners();

        banner.setDatas(this.banners);

        updateSmallBanners();
    }

    /**
     * Hides the label row when the list is empty. It copies the boards into the shared list,
     * builds a new adapter, binds the tabs to the pager and selects the first page.
     */
    @Override
    public void showBoards(List<FeedBoard> boards) {
        if (boards.size() > 0) {
            labelLayout.setVisibility(View.VISIBLE);
            AppLog.logDebug(TAG, "label  show  success ");
        } else {
            labelLayout.setVisibility(View.GONE);
        }

        AppLog.logDebug(TAG, "showTopicBoard in refresh  adapter " + pagerAdapter);

        this.boards.clear();
        this.boards.addAll(boards);
        for (int i = 0; i < boards.size(); i++) {
            TabLayout.Tab newTab = tabLayout.newTab();
            tabLayout.addTab(newTab);
        }

        pagerAdapter = new HotTopicPagerAdapter(getChildFragmentManager(), this.boards);

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

        // This can be null if no board feed has resumed yet; onPageSelected sets it again later.
        currentFragment = findResumedFragment();
    }

    @Override
    protected HotTopicPresenter createPresenter() {
        return new HotTopicPresenter();
    }

    @Override
    protected HotTopicView getMvpView() {
        return this;
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);

        appBarLayout = view.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);

        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewPager);

        labelLayout = view.findViewById(R.id.rlLabel);
        // Opens LabelFragment with the board list and the selected index. Nothing happens when no
        // tab is selected (index -1) or there are no boards.
        labelLayout.setOnClickListener(v -> {
            int selectedTabPosition = tabLayout.getSelectedTabPosition();
            if (selectedTabPosition < 0 || boards.size() == 0) {
                return;
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("key_param1", boards);
                bundle.putInt("key_param2", selectedTabPosition);
                AppHelper.startFragmentActivity(_mActivity, LabelFragment.class, bundle);
            }

        });

        banner = view.findViewById(R.id.banner);
        bannerIndicator = view.findViewById(R.id.banner_indicator);
        smallBannerContainer = view.findViewById(R.id.small_banner_container);
        leftSmallBanner = view.findViewById(R.id.left_small_banner);
        rightSmallBanner = view.findViewById(R.id.right_small_banner);

        // With a 0.7 drag rate the header moves less than the finger, and the rebound animation
        // takes 1000 ms.
        refreshLayout.setDragRate(0.7F);
        refreshLayout.setReboundDuration(1000);
        refreshHeader = new MainRefreshHeader(_mActivity);
        refreshLayout.setRefreshHeader((RefreshHeader) refreshHeader);

        // Every pull reloads banners and, when hosted by MainActivity, the unread message count.
        // The visible board is reloaded only after the first pull and once that board has done its
        // own first refresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                presenter.refreshBanners();
                if (_mActivity instanceof MainActivity) {
                    ((MainActivity) _mActivity).loadUnreadMessageCount();
                }

                // The first pull only reloads the banners; later pulls also reload the visible board.
                if (!initialRefresh && currentFragment != null && !currentFragment.isFirstRefresh) {
                    currentFragment.reloadFeeds(true);
                    AppLog.logDebug(TAG, " mRefreshLayout  child refresh");
                }

                initialRefresh = false;

                // The header closes after a fixed 2000 ms delay, independent of when the requests
                // finish.
                refreshLayout.finishRefresh(2000);
            }
        });

        // When nothing is stored, one placeholder DBBanner(1L) gives the carousel a page until
        // showBanners replaces it. No split runs in that case, so both small banners stay null and
        // their container is hidden.
        List<DBBanner> localBanners = bannerService.loadBannersByType(2);
        banners = new ArrayList<DBBanner>();
        if (localBanners.size() == 0) {
            DBBanner item = new DBBanner(1L);
            banners.add(item);
        } else {
            banners.addAll(localBanners);
            splitBanners();
        }
        // Loads the picture URL when there is one, and shows the default image otherwise.
        bannerAdapter = new BannerImageAdapter<DBBanner>(banners) {
            @Override
            public void onBindView(BannerImageHolder holder, DBBanner data, int position, int size) {
                String picUrl = data.getPicUrl();
                if (!TextUtils.isEmpty(picUrl)) {
                    ImageLoader2.displayUrl(holder.imageView, data.getPicUrl(), R.drawable.bg_default_image, 0);
                } else {
                    holder.imageView.setImageResource(R.drawable.bg_default_image);
                }
            }
        };
        banner.setAdapter(bannerAdapter);
        banner.setIndicator(bannerIndicator, false);

        updateSmallBanners();

        bannerAdapter.setOnBannerListener(new OnBannerListener<DBBanner>() {
            @Override
            public void OnBannerClick(DBBanner data, int position) {
                openAdvertisement((DBBanner) data);
            }
        });

        rightSmallBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdvertisement(rightBanner);
            }
        });

        leftSmallBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdvertisement(leftBanner);
            }
        });
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Returns early when ClickThrottle reports a fast click and does nothing when there is no
     * advertisement ID. Otherwise it opens WebViewActivity on the configured host plus the
     * advertisement path, followed by the token body carrying advertisementId and category 2.
     */
    private void openAdvertisement(DBBanner banner) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (banner != null && !TextUtils.isEmpty(banner.getAdvertisementId())) {
            Intent i = new Intent();
            i.setClass(_mActivity, WebViewActivity.class);
            TokenRequestBody tokenRequestBody = new TokenRequestBody(_mActivity);
            tokenRequestBody.addParam("advertisementId", banner.getAdvertisementId());
            tokenRequestBody.addParam("category", 2);
            i.putExtra("url", AppConfigManager.getInstance().getHost() + "/advertisementApi/goAdvertisementPage/" + tokenRequestBody.toString());
            _mActivity.startActivity(i);
        }
    }

    /**
     * AppBarLayout gives 0 when fully expanded and more negative values as it collapses. With a
     * 300 px banner, an offset of -300 gives 0, so the banner is fully hidden.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pause the banner while it is scrolled out of sight and resume it when it shows again.
        if (banner.getHeight() + verticalOffset <= 0) {
            // The flag checks make each stop or start happen once per crossing, and never before
            // lazyInit.
            if (bannerStarted && lazyInited) {
                AppLog.logDebug(TAG, " banner stop   verticalOffset : " + verticalOffset);
                banner.stop();
                bannerStarted = false;
            }
        } else {
            if (!bannerStarted && lazyInited) {
                AppLog.logDebug(TAG, " banner start   verticalOffset : " + verticalOffset);
                banner.start();
                bannerStarted = true;
            }
        }
    }

    @Override
    public void onEventReceived(Object message) {
        EventBusBinder.dispatch(this, message);
    }

    @Override
    public void showEmptyBoards() {

    }

    @Override
    public void showBannerError() {

    }

    /**
     * Expands the app bar, calls initDownloader on the visible board and shows the refresh header;
     * it does nothing when no board feed is current.
     */
    private void refreshCurrentFeed() {
        appBarLayout.setExpanded(true);
        if (currentFragment != null) {
            currentFragment.initDownloader();
            refreshLayout.autoRefresh(100, 500, 1f, false);
        }
    }

    /**
     * Reloads every board feed held by the child fragment manager, not just the visible one, with
     * reloadFeeds(false).
     */
    private void resetChildren() {
        appBarLayout.setExpanded(true);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BoardFeedFragment) {
                ((BoardFeedFragment) f).reloadFeeds(false);
            }
        }
    }

    /**
     * Scans from the end of the list. The adapter resumes only the current page, so the match is
     * the board on screen.
     */
    private BoardFeedFragment findResumedFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof BoardFeedFragment && f.isResumed() && !f.isHidden()) {
                return (BoardFeedFragment) f;
            }
        }
        return null;
    }

    /**
     * Rebuilds tabs and the pager from the boards already held and always shows the label row. It
     * also adds the page change listener again.
     */
    private void setupTabs() {
        appBarLayout.setExpanded(true);
        for (int i = 0; i < boards.size(); i++) {
            TabLayout.Tab newTab = tabLayout.newTab();
            tabLayout.addTab(newTab);
        }

        pagerAdapter = new HotTopicPagerAdapter(getChildFragmentManager(), boards);

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);


        labelLayout.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(pageChangeListener);

        currentFragment = findResumedFragment();
    }


    /**
     * On page change it releases the shared "feed" video player so the previous page's video
     * stops, then finds the new visible board.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            VideoView videoView = VideoViewManager.instance().get("feed");
            if (videoView != null) {
                videoView.release();
            }

            currentFragment = findResumedFragment();

            AppLog.logDebug(TAG, " onPageSelected " + currentFragment);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    // Banners at location 1 and 2 go to the small left and right banners instead of the carousel.
    private void splitBanners() {
        // Both are cleared first, so a list without location 1 or 2 entries hides the small
        // banners. Removal goes through the iterator so the list can change during the loop. When
        // several entries share a location, the last one wins.
        leftBanner = null;
        rightBanner = null;
        Iterator<DBBanner> it = banners.iterator();
        while (it.hasNext()) {
            DBBanner b = it.next();
            if (b.getLocation() != null && b.getLocation() == 1) {
                leftBanner = b;
                it.remove();
            } else if (b.getLocation() != null && b.getLocation() == 2) {
                it.remove();
                rightBanner = b;
            }
        }
    }

    /**
     * The container is hidden only when both are null; if only one exists, the other slot shows
     * the default image.
     */
    private void updateSmallBanners() {
        if (this.rightBanner == null && this.leftBanner == null) {
            smallBannerContainer.setVisibility(View.GONE);
            return;
        }

        smallBannerContainer.setVisibility(View.VISIBLE);
        if (this.leftBanner!=null&&!TextUtils.isEmpty(this.leftBanner.getPicUrl())) {
            ImageLoader2.displayUrl2(leftSmallBanner, this.leftBanner.getPicUrl(), R.drawable.bg_default_image);
        } else {
            leftSmallBanner.setImageResource(R.drawable.bg_default_image);
        }

        if (this.rightBanner != null && !TextUtils.isEmpty(this.rightBanner.getPicUrl())) {
            ImageLoader2.displayUrl2(rightSmallBanner, this.rightBanner.getPicUrl(), R.drawable.bg_default_image);
        } else {
            rightSmallBanner.setImageResource(R.drawable.bg_default_image);
        }
    }
}
