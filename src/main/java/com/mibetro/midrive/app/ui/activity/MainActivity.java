/*
 * Home screen: a drawer, a collapsing app bar with a weather header and a banner carousel, a
 * user-center list, and a pull-to-refresh area whose single content child is swapped between the
 * home-stream list and a network-error view. onCreate binds push and queues the startup tip only
 * when flagged, builds the views, shows cached stream tips, and registers a local broadcast
 * receiver that onDestroy unregisters. loadData runs one typed step per call (adverts, update
 * check, notification list, push-token upload) and moves from TYPE_0 straight to TYPE_1 when
 * banners need no load. Flags such as loading, refreshing, needRefresh and backgroundTime are
 * package-private, so the helper listeners and runnables built with this activity can reach them.
 */
package com.mibetro.midrive.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.net.api.AdvertRequest;
import com.mibetro.midrive.app.net.request.DeleteTipRequest;
import com.mibetro.midrive.app.net.request.NotifyListRequest;
import com.mibetro.midrive.app.net.request.PushTokenRequest;
import com.mibetro.midrive.app.net.request.StreamRequest;
import com.mibetro.midrive.app.service.AccountManager;
import com.mibetro.midrive.app.service.AccountService;
import com.mibetro.midrive.app.service.PushService;
import com.mibetro.midrive.app.ui.adapter.BannerAdapter;
import com.mibetro.midrive.app.ui.adapter.HomeStreamAdapter;
import com.mibetro.midrive.app.ui.adapter.UserCenterAdapter;
import com.mibetro.midrive.app.ui.view.HomeWeatherHeader;
import com.mibetro.midrive.app.ui.widget.viewflow.CircleFlowIndicator;
import com.mibetro.midrive.app.ui.widget.viewflow.ViewFlow;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.PtrCustomHeader;
import com.mibetro.midrive.base.utils.ActivityTracker;
import com.mibetro.midrive.base.utils.ReflectUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MainActivity extends CustomActivity {
    private static final String TAG = "MainActivity";

    /**
     * Collapse states of the app bar, held in appBarState.
     */
    public enum AppBarState {EXPANDED, COLLAPSED, INTERNEDIATE}

    /**
     * Step codes for loadData: 0 adverts, 1 update check, 2 notification list, 3 push-token
     * upload; loadData ignores any value above TYPE_3.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;

    Map<String, IPlatformPlugin> platformPlugins;
    AccountManager homeStreamService;
    HomeStreamAdapter homeStreamAdapter;
    UserCenterAdapter userCenterAdapter;
    BannerAdapter bannerAdapter;

    /**
     * Must be true, with refreshing false, for canLoadMore to allow another page.
     */
    boolean loading = false;
    boolean refreshing;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Listens for the three actions registered in onCreate and is unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver(this);
    /**
     * refreshData ignores requests made within 3 seconds of this time.
     */
    long lastRefreshTime;
    /**
     * Time the app went to the background; 0 means unset. onResume forces a refresh when it is
     * more than an hour old.
     */
    long backgroundTime;
    boolean needRefresh = false;

    /**
     * Back presses closer together than backPressInterval (2000 ms) leave the screen; see
     * onKeyDown.
     */
    private long lastBackPressTime = 0;
    private long backPressInterval = 2000;

    private AppConfigs appConfigs;

    private int screenWidth;
    private int screenHeight;

    DrawerLayout drawerLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    HomeWeatherHeader weatherHeader;
    ViewFlow viewFlow;
    View viewFlowIndicatorContainer;

    private View titleBar;
    private View titleBarUser;
    private View titleBarScan;
    AppBarState appBarState;

    RecyclerView homeStreamView;
    PtrClassicFrameLayout refreshLayout;
    LinearLayoutManager linearLayoutManager;
    private PtrCustomHeader refreshHeader;

    private RecyclerView userCenterList;

    private View netErrView;
    private NestedScrollView netErrContainer;
    /**
     * One MATCH_PARENT params object shared by both content views the refresh layout can hold.
     */
    private ViewGroup.LayoutParams defaultLayoutParams;

    /**
     * Id of the last cached tip, set in loadHomeStream and sent by dismissTip.
     */
    Long lastTipId;

    private void initViews() {
        // Screen size in pixels; the width sizes the collapsing header and the home-stream
        // adapter.
        Point screenSize = new Point();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        drawerLayout = (DrawerLayout) findViewById(R.id.id_drawer_layout);
        drawerLayout.addDrawerListener(new DrawerListener(this));

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        weatherHeader = (HomeWeatherHeader) findViewById(R.id.header_weather);
        if (weatherHeader != null) {
            weatherHeader.setOnDoubleClickListener(new DoubleClickListener(this));
        }
        viewFlow = (ViewFlow) findViewById(R.id.header_viewflow);
        viewFlowIndicatorContainer = findViewById(R.id.viewflowindic_container);
        titleBar = findViewById(R.id.title_bar);
        titleBarUser = findViewById(R.id.title_bar_user);
        titleBarScan = findViewById(R.id.title_bar_scan);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_frame);
        userCenterList = (RecyclerView) findViewById(R.id.user_center_list);

        if (weatherHeader != null) {
            weatherHeader.setActivity(this);
        }
        if (viewFlow != null) {
            bannerAdapter = new BannerAdapter(this, viewFlow,
                    (CircleFlowIndicator) findViewById(R.id.viewflowindic));
            bannerAdapter.setListener(new BannerListener(this));
            viewFlow.setAdapter(bannerAdapter);
        }

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
        ViewGroup.LayoutParams params = collapsingToolbar.getLayoutParams();
        // Header height keeps a 375:190 ratio to the screen width, e.g. a width of 1080 gives
        // 1080*190/375 = 547 after integer division.
        Integer expandedHeight = screenWidth * 190 / 375;
        params.height = expandedHeight;
        collapsingToolbar.setLayoutParams(params);

        appBarLayout.addOnOffsetChangedListener(new OffsetChangedListener(this));

        titleBarUser.setOnClickListener(new TitleUserClickListener(this));
        if (titleBarScan != null) {
            titleBarScan.setOnClickListener(new TitleScanClickListener(this));
        }

        userCenterList.setLayoutManager(new LinearLayoutManager(this));
        // No item animator, so list updates are not animated.
        userCenterList.setItemAnimator(null);
        userCenterList.setHasFixedSize(true);
        userCenterAdapter = new UserCenterAdapter(this);
        userCenterList.setAdapter(userCenterAdapter);

        // Must run here, because it creates linearLayoutManager and homeStreamAdapter, which
        // loadHomeStream uses right after initViews.
        initRefresh();
    }

    private boolean isAtBottom() {
        // True when the list cannot scroll further down, i.e. its last content is on screen.
        return !homeStreamView.canScrollVertically(1);
    }

    /**
     * Shows cached tips at once and remembers the last tip id. The adapter is attached only the
     * first time, so later calls just replace the tips. Expects a non-null list from the account
     * manager.
     */
    private void loadHomeStream() {
        List<DBAccountHomeStreamTip> tips = homeStreamService.getHomeStreamTips();
        if (tips.size() > 0) {
            lastTipId = tips.get(tips.size() - 1).getTipId();
            addHomeStreamView(refreshLayout);
            if (homeStreamView.getAdapter() == null) {
                homeStreamAdapter.setRecyclerView(homeStreamView);
                homeStreamView.setAdapter(this.homeStreamAdapter);
            }

            homeStreamAdapter.setTips(tips, true);
        }
        // Posted 50 ms later even when no cached tips exist.
        handler.postDelayed(new DelayLoadRunnable(this), 50);
    }

    final void openQRCode() {
        startActivity(new Intent(this, QRCodeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The flag is cleared right after binding, so push is bound once and not on every launch.
        if (MiDrive.get(this).shouldBindPush()) {
            PushService.getInstance(this).bind(MiDrive.PUSH_TAG, this);
            MiDrive.get(this).setBindPush(false);
        }

        // The startup tip is queued with a one-second delay, and its flag is cleared so it appears
        // once.
        if (MiDrive.get(this).shouldShowStartupTip()) {
            handler.postDelayed(new DelayedTipRunnable(this), 1000);
            MiDrive.get(this).setShowStartupTip(false);
        }

        platformPlugins = BaseApplication.getInstance(this).getPlatformPlugins();
        appConfigs = AccountService.getInstance(this).getAppConfigs();
        homeStreamService = AccountManager.getInstance(this);

        // initViews has to come first: it creates refreshLayout and the adapter that
        // loadHomeStream uses.
        initViews();

        loadHomeStream();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mibetro.midrive.finish.activity");
        intentFilter.addAction("com.mibetro.midrive.refresh.waterfall");
        intentFilter.addAction("com.mibetro.midrive.activity.allbackground");
        // Registered only after the views exist; it stays registered until onDestroy.
        localBroadcastManager.registerReceiver(finishReceiver,
                intentFilter);

        // Uses the application context, so the account service does not hold this activity.
        AccountService.getInstance(getApplicationContext()).refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent event) {
        // The first back press shows a toast and consumes the key; a second within 2000 ms goes to
        // the default handling. E.g. presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms
        // show the toast again and reset the timer to 2500.
        if (i == KeyEvent.KEYCODE_BACK) {
            long now = new Date().getTime();
            if (now - lastBackPressTime < backPressInterval) {
                return super.onKeyDown(i, event);
            } else {
                lastBackPressTime = now;
                Toast.makeText(getApplicationContext(), getString(R.string.app_exit_toast), Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return super.onKeyDown(i, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
        if (weatherHeader != null) {
            weatherHeader.refreshWeather();
        }

        // Over an hour in the background (3600*1000 ms) forces a refresh, and backgroundTime is
        // reset so this fires only once.
        if (backgroundTime > 0 && System.currentTimeMillis() - backgroundTime > 3600 * 1000) {
            needRefresh = true;
            backgroundTime = 0;
        }
        if (needRefresh) {
            if (homeStreamView != null && linearLayoutManager != null) {
                // If the list is scrolled down, it jumps to the first item before the automatic
                // refresh; both branches start the refresh.
                if (homeStreamView.canScrollVertically(-1)) {
                    linearLayoutManager.scrollToPositionWithOffset(0, 0);
                    refreshLayout.autoRefresh();
                } else {
                    refreshLayout.autoRefresh();
                }
            }
            // Cleared even when the stream view or layout manager is missing, so the pending
            // refresh is dropped in that case.
            needRefresh = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The banner carousel moves only while the activity is started; onStop halts it.
        if (bannerAdapter != null) {
            bannerAdapter.startFlow();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bannerAdapter != null) {
            bannerAdapter.stopFlow();
        }
    }

    /**
     * With no items loaded, the error view replaces the list; otherwise the list stays and only
     * the message is shown. The refresh state always ends.
     */
    final void onLoadFailed(String message) {
        homeStreamAdapter.hideLoadingMore();
        if (homeStreamAdapter.getDataCount() == 0) {
            showNetErrorView(refreshLayout);
        } else {
            showError(message);
        }
        setRefreshing(false);
    }

    final boolean canLoadMore() {
        // More pages load only while loading is set, no refresh or page load is running, and the
        // list is at its bottom.
        return loading && !refreshing && !homeStreamAdapter.isLoadingMore() && isAtBottom();
    }

    /**
     * Setting pull-to-refresh to false makes the refresh start on release once the pull passes 1.1
     * times the header height. Resistance 1.5 slows the pull relative to the finger.
     */
    private void initRefresh() {
        refreshHeader = new PtrCustomHeader(this);
        refreshHeader.setLastUpdateTimeRelateObject(this);
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.addPtrUIHandler(refreshHeader);
        refreshLayout.setPtrHandler(new RefreshHandler(this));
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setResistance(1.5f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.1f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);

        // Created here but attached to the list only in addHomeStreamView and loadHomeStream.
        linearLayoutManager = new ScrollLinearLayoutManager(this, this, LinearLayoutManager.VERTICAL, false);
        homeStreamAdapter = new HomeStreamAdapter(this, screenWidth);
    }

    public void setRefreshing(boolean refreshing) {
        // Acts only on a change, so calling setRefreshing(false) twice calls refreshComplete once.
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            if (!refreshing) {
                refreshLayout.refreshComplete();
            }
        }
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void scrollToTop() {
        handler.postDelayed(new ScrollToTopRunnable(this), 100);
    }

    public void dismissTip() {
        new DeleteTipRequest(this, new DeleteTipCallback(this)).delete(lastTipId);
    }

    public void refreshData() {
        // Throttles refreshes to one per 3 seconds: a request 2 s after lastRefreshTime just ends
        // the spinner. This method does not update lastRefreshTime.
        if (System.currentTimeMillis() - lastRefreshTime <= 3 * 1000) {
            setRefreshing(false);
            return;
        }

        loadData(TYPE_0);
    }

    public void setTitleBarVisible(boolean standard) {
        if (standard) {
            // Both branches run 100 ms later on the activity handler.
            handler.postDelayed(new ShowTitleBarRunnable(this), 100);
        } else {
            handler.postDelayed(new HideTitleBarRunnable(this), 100);
        }
    }

    /**
     * Index 0 of the refresh layout holds the refresh header and index 1 the content. If the list
     * is already there, nothing changes; otherwise the current content (the error view) is removed
     * first, so there are never two content children.
     */
    private void addHomeStreamView(PtrClassicFrameLayout refreshLayout) {
        if (refreshLayout.getChildCount() == 2) {
            if (refreshLayout.getChildAt(1) instanceof RecyclerView) {
                return;
            } else {
                refreshLayout.removeViewsInLayout(1, 1);
            }

        }

        // The list is built once and reused each time it is swapped back in, keeping its scroll
        // listener and layout manager.
        if (homeStreamView == null) {
            homeStreamView = new RecyclerView(this);
            homeStreamView.setLayoutManager(linearLayoutManager);
            homeStreamView.setItemAnimator(new DefaultItemAnimator());
            homeStreamView.setHasFixedSize(true);
            homeStreamView.addOnScrollListener(new HomeScrollListener(this));

        }
        if (defaultLayoutParams == null) {
            defaultLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        refreshLayout.addView(homeStreamView, defaultLayoutParams);
        // PtrFrameLayout keeps its content view in a private field
        ReflectUtils.setFieldValue("in.srain.cube.views.ptr.PtrFrameLayout", this.refreshLayout, "mContent", this.homeStreamView);
    }

    public void showToast(final String message) {
        handler.postDelayed(new ShowToastRunnable(this, message), 100);
    }

    /**
     * Handles one step per call. TYPE_0 hands over to TYPE_1 directly when there is no banner or
     * it is already loaded.
     */
    private void loadData(int type) {
        if (type > TYPE_3) {
            return;
        }
        if (type == TYPE_0) {
            if (bannerAdapter == null || bannerAdapter.isLoaded()) {
                loadData(TYPE_1);
                return;
            }
            // The current adverts go to the callback together with the new request's result.
            final List currentAdverts = homeStreamService.getAdverts();
            AdvertCallback advertsCallback = new AdvertCallback(this, currentAdverts);
            // With "api-advert-v1" enabled the advert endpoint is used, otherwise the stream
            // request; both report to the same callback.
            if (AppUtils.isApiEnabled(this, "api-advert-v1")) {
                new AdvertRequest(this, advertsCallback).send();
            } else {
                new StreamRequest(MainActivity.this, advertsCallback).send();
            }
        } else if (type == TYPE_1) {
            AppUtils.checkUpdate(this, new UpdateCheckCallback(this));
        } else if (type == TYPE_2) {
            new NotifyListRequest(this, new NotifyListCallback(this)).send();
        } else if (type == TYPE_3) {
            IPusher pusher = MiDrive.get(MainActivity.this).getPusher();
            // The token is uploaded only when a pusher exists and its token is non-empty;
            // otherwise this step sends nothing.
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                PushTokenRequest request = new PushTokenRequest(MainActivity.this, new PushTokenCallback(this));
                request.upload(pusher.getDeviceToken());
            }
        }
    }

    /**
     * Mirror of addHomeStreamView for the error view: if the error container is already the
     * content it returns, otherwise it removes the list and puts the container in its place. Both
     * views are built once and reused.
     */
    private void showNetErrorView(PtrClassicFrameLayout refreshLayout) {
        if (refreshLayout.getChildCount() == 2) {
            if (refreshLayout.getChildAt(1) instanceof NestedScrollView) {
                return;
            } else {
                refreshLayout.removeViewsInLayout(1, 1);
            }

        }

        if (netErrView == null) {
            netErrView = getLayoutInflater().inflate(R.layout.activity_main_home_stream_neterr, null);
        }

        if (netErrContainer == null) {
            netErrContainer = new NestedScrollView(this);
            // Fill-viewport stretches the error layout to the full height while it stays
            // scrollable, so a pull can still start a refresh.
            netErrContainer.setFillViewport(true);
        }
        // A NestedScrollView takes only one child, so the error layout is added on the first call
        // only.
        if (netErrContainer.getChildCount() == 0) {
            netErrContainer.addView(netErrView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (defaultLayoutParams == null) {
            defaultLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        refreshLayout.addView(netErrContainer, defaultLayoutParams);
        ReflectUtils.setFieldValue("in.srain.cube.views.ptr.PtrFrameLayout", this.refreshLayout, "mContent", this.netErrContainer);

    }

    /**
     * Starts this screen from any context with a plain intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

}
