/*
 * Shows the user's own feed list in a pull-to-refresh RecyclerView and, when started with a share
 * request, shares the published item to a social platform. onCreate styles the status bar, builds
 * the views and starts the first FeedListRequest. Later pages load from loadPendingFeed when the
 * user scrolls down at the end of the list, and a pull on the header runs refreshList. The fields
 * hasMore, refreshing and pendingFeedId gate and seed those loads; being package-private, other
 * classes in the same package can reach them.
 */
package com.mibetro.midrive.app.ui.activity.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.PublishObject;
import com.mibetro.midrive.app.request.feed.FeedListRequest;
import com.mibetro.midrive.app.service.AccountService;
import com.mibetro.midrive.app.ui.adapter.MyZoneFeedAdapter;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.PtrCustomHeader;
import com.mibetro.midrive.base.ui.widget.CustomRootView;
import com.mibetro.midrive.base.utils.FileUtils;
import com.mibetro.midrive.base.utils.WindowStyleUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MyZoneActivity extends BaseProjectActivity {

    /**
     * Intent extra key that onActivityResult reads to get the id of a newly published feed.
     */
    public static final String EXTRA_FEED_ID = "feedId";
    /**
     * Only a result with this request code and RESULT_OK makes onActivityResult insert a feed.
     */
    public static final int REQUEST_PUBLISH = 1;
    PtrClassicFrameLayout ptrFrame;
    MyZoneFeedAdapter adapter;
    ISnsManager snsManager;
    /**
     * Nullable on purpose: the first load and refresh pass null to FeedListRequest, while
     * loadPendingFeed passes this value as-is.
     */
    Long pendingFeedId;
    /**
     * refreshList drops any pull within 3000 ms of this time; onNewIntent sets it to 0 to force a
     * refresh.
     */
    long lastRefreshTime;
    /**
     * Starts false, so canLoadMore returns false until something sets it to true.
     */
    boolean hasMore = false;
    boolean refreshing;
    private PtrCustomHeader header;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private boolean showGuide;
    private CustomRootView rootView;

    /**
     * Returns showGuide, which onCreate sets to true when the "saved.myzone.guide" preference is
     * false or absent.
     */
    @Override
    public boolean isGuideNeeded() {
        if (showGuide) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * All four must hold: more pages exist, no refresh is running, the adapter is not already
     * loading, and the list cannot scroll further down. This keeps a page load from starting while
     * a refresh or another load is in progress.
     */
    final boolean canLoadMore() {
        return hasMore && !refreshing && !adapter.isLoading() && isListAtBottom();
    }

    private void loadMyZoneFeeds() {
        // The first page is requested with a null id, the same as a refresh but with its own
        // callback.
        showLoading();
        new FeedListRequest(this, new FeedsLoadCallback(this)).request((Long) null);
    }

    /**
     * From M upward only setStatusBarStyle applies. On Lollipop and Lollipop MR1 it also tries the
     * dark-mode helpers and sets the status bar color directly. On KitKat the status bar is made
     * translucent and the window background gets the same color, so the color shows through. All
     * three KitKat branches set the same background, whichever helper succeeds.
     */
    private void initStatusBar() {
        rootView = (CustomRootView) findViewById(R.id.root);
        int color = ContextCompat.getColor(this, R.color.my_zone);
        setStatusBarStyle(false, color);
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.M) {
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                if (!WindowStyleUtils.trySetStatusBarDarkMode(getWindow(), false)) {
                    WindowStyleUtils.trySetStatusBarDarkModeCompat(getWindow(), false);
                }
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.my_zone));
            } else if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (WindowStyleUtils.trySetStatusBarDarkMode(getWindow(), false)) {
                    getWindow().setBackgroundDrawable(
                            new ColorDrawable(ContextCompat.getColor(this, R.color.my_zone)));
                } else if (WindowStyleUtils.trySetStatusBarDarkModeCompat(getWindow(), false)) {
                    getWindow().setBackgroundDrawable(
                            new ColorDrawable(ContextCompat.getColor(this, R.color.my_zone)));
                } else {
                    getWindow().setBackgroundDrawable(
                            new ColorDrawable(ContextCompat.getColor(this, R.color.my_zone)));
                }
                rootView.setBackgroundColor(ContextCompat.getColor(this, R.color.my_zone));
            }
        }
    }

    private void initViews() {
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_frame);
        header = new PtrCustomHeader(this);
        header.setLightMode(true);
        header.setLastUpdateTimeRelateObject(this);
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        // A pull starts a refresh only through refreshList, so its 3-second throttle applies to
        // every pull.
        ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshList();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return !recyclerView.canScrollVertically(-1);
            }
        });

        // Pull tuning: resistance 1.5, a refresh once the pull reaches 1.1 times the header
        // height, 200 ms and 1000 ms close durations. With pullToRefresh false the refresh waits
        // for release, and the header stays visible while refreshing.
        ptrFrame.setResistance(1.5f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.1f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
        ptrFrame.setKeepHeaderWhenRefresh(true);

        layoutManager = new LinearLayoutManager(this);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        // No item animator, so insertions and refreshes redraw without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy <= 0 || !canLoadMore()) {
                    return;
                }
                loadPendingFeed();
            }
        });

        adapter = new MyZoneFeedAdapter(this);
        // The adapter is attached to the RecyclerView before setAdapter installs it.
        adapter.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);


    }

    /**
     * canScrollVertically(1) is false once the list cannot move further down; this is also true
     * when the content is shorter than the view.
     */
    private boolean isListAtBottom() {
        return !recyclerView.canScrollVertically(1);
    }

    final void loadPendingFeed() {
        // Uses pendingFeedId as the request argument and a separate callback from the first load.
        new FeedListRequest(this, new MoreFeedsLoadCallback(this)).request(pendingFeedId);
    }

    /**
     * Throttle example: if lastRefreshTime is 10000 and the pull happens at 12500, the gap is
     * 2500, which is not above 3000. The header then closes at once and no request is sent. This
     * method does not update lastRefreshTime itself.
     */
    final void refreshList() {
        if (System.currentTimeMillis() - lastRefreshTime <= 3000) {
            refreshing = false;
            ptrFrame.refreshComplete();
            return;
        }
        new FeedListRequest(this, new FeedsRefreshCallback(this)).request((Long) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_PUBLISH == requestCode && Activity.RESULT_OK == resultCode) {
            // A missing result intent or an empty feed id is ignored.
            if (null != data) {
                String feedId = data.getStringExtra(EXTRA_FEED_ID);
                if (!TextUtils.isEmpty(feedId)) {
                    adapter.insertFeed(feedId, new FeedInsertCallback(this));
                }
            }
        }
    }

    /**
     * Order matters: snsManager must be set before the delayed shareFeed runs, and initViews must
     * create ptrFrame and adapter before any load or refresh touches them. A ShareType of 0 (the
     * default) or a missing or empty PublishObject means nothing is shared.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setTitle(getString(R.string.my_zone));
        setContentView(R.layout.activity_myzone);
        snsManager = BaseApplication.getInstance(this).getSnsManager();
        initViews();
        loadMyZoneFeeds();
        final int shareType = getIntent().getIntExtra("ShareType", 0);
        final PublishObject publishObject;
        String publishobject = getIntent().getStringExtra("PublishObject");
        if (!TextUtils.isEmpty(publishobject)) {
            // PublishObject arrives as a JSON string and is parsed with fastjson.
            publishObject = JSON.parseObject(publishobject, PublishObject.class);
        } else {
            publishObject = null;
        }
        if (shareType != 0 && publishObject != null) {
            // The share runs 1000 ms later on the handler, after the first feed load has started.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareFeed(shareType, publishObject);
                }
            }, 1000);
        }
        // The preference defaults to false, so the guide is shown until "saved.myzone.guide" is
        // stored as true.
        showGuide = !(Boolean) FileUtils.getPreference(this, "saved.myzone.guide", false);
    }

    /**
     * Handles a share request the same way as onCreate, then forces a refresh. With
     * lastRefreshTime at 0 the gap is the current epoch time, far above 3000 ms, so the throttle
     * cannot skip it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final int shareType = intent.getIntExtra("ShareType", 0);
        final PublishObject publishObject;
        String publishobject = intent.getStringExtra("PublishObject");
        if (!TextUtils.isEmpty(publishobject)) {
            publishObject = JSON.parseObject(publishobject, PublishObject.class);
        } else {
            publishObject = null;
        }
        if (shareType != 0 && publishObject != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareFeed(shareType, publishObject);
                }
            }, 1000);
        }
        lastRefreshTime = 0;
        refreshList();
    }

    /**
     * After 100 ms, either smooth-scrolls to the first item or nudges the list 50 px down.
     */
    public void scheduleScroll(final boolean top) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (top) {
                    recyclerView.smoothScrollToPosition(0);
                } else {
                    recyclerView.smoothScrollBy(0, 50);
                }
            }
        }, 100);
    }

    /**
     * Calls refreshComplete only when the value changes, so repeated calls with the same value do
     * nothing.
     */
    public void setRefreshing(final boolean refreshing) {
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            ptrFrame.refreshComplete();
        }
    }

    /**
     * Returns without sharing if snsManager is null, shareType is outside 1..3, or the chosen
     * platform's web share is not supported.
     */
    private void shareFeed(final int shareType, final PublishObject publishObject) {
        if (null == snsManager) {
            return;
        }
        // 1 and 2 share to WeChat, 3 shares to Weibo
        if (shareType < 1 || shareType > 3) {
            return;
        } else if ((shareType == 1 || shareType == 2) && !snsManager.supportShareWebByWeiXin(this)) {
            return;
        } else if (shareType == 3 && !snsManager.supportShareWebByWB(this)) {
            return;
        }
        BindCallback shareCallback = new BindCallback(this);
        // The share link is the configured h5feedpage URL plus "?feedId=" and the published feed's
        // id.
        String shareUrl = AccountService.getInstance((Context) this).getAppConfig().appParamList.h5feedpage + "?feedId=" + publishObject.getFeed().getId();
        String title;
        // Type 1 is treated as video and any other type as photo. An empty text falls back to a
        // default title that includes the app name.
        if (TextUtils.isEmpty(publishObject.getText())) {
            title = getString(publishObject.getType() == 1 ? R.string.publish_video_share_default_title : R.string.publish_photo_share_default_title, getString(R.string.app_name));
        } else {
            title = publishObject.getText();
        }
        String des = getString(publishObject.getType() == 1 ? R.string.publish_video_share_default_des : R.string.publish_photo_share_default_des, getString(R.string.app_name));
        // The image path is the video thumbnail for type 1, or otherwise the first picture's path,
        // so a photo share needs a non-empty picture list.
        new OfflineLocalCallback(this, shareType, shareUrl, title, des, shareCallback)
                .execute(publishObject.getType() == 1 ? publishObject.getVideo().getThumbPath() : publishObject.getPictures().get(0).getPath());
    }

}
