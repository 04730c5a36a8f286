/*
 * Builds a share card, either for one medal or for the whole medal wall, scales it to fit the
 * screen, and shares a bitmap snapshot of it to one of five social targets through ISnsManager.
 * onCreate reads the share type, user and medal data from saved state or the intent and gets the
 * SNS manager; initViews then inflates the matching card and registers a one-time layout listener
 * that shrinks the card once its size is known. Each share button maps to a numeric target code.
 * shareTo checks that the target app is installed, draws the card into a bitmap on the main
 * thread, then compresses the bitmap and hands it off on a worker thread.
 */
package com.mibetro.midrive.app.mine.medal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.callback.RequestStateListener;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

import java.util.ArrayList;

/**
 * 勋章分享
 */
@Route(path = "/app_second/medal/share", group = "app_second")
public class MedalShareActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_USER_AVATAR = "userAvatar";
    public static final String EXTRA_MEDAL = "medal";
    public static final String EXTRA_MEDAL_LIST = "medalList";

    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_WALL = 2;

    private View titleBar;
    private View titleBarReturn;
    private View wxView;
    private View wxLineView;
    private View wbView;
    private View qqView;
    private View qqZoneView;
    private View upToView;
    private NestedScrollView scrollView;
    private LinearLayout shareContentContainer;
    private View shareContent;
    private View shareContentTopPadding;

    /**
     * Any type value other than TYPE_SINGLE is treated as the wall layout in initViews.
     */
    private int shareType = TYPE_SINGLE;
    private String userName;
    private String userAvatar;

    private Medal medal;

    /**
     * Used only by the wall layout; for single-medal shares it is usually null.
     */
    private ArrayList<MedalGroup> medalGroups;

    public ISnsManager snsManager;

    /**
     * Every callback is empty, so share results are not shown to the user; only the progress
     * spinner reacts, in shareTo.
     */
    private RequestStateListener shareListener = new RequestStateListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onCancel() {

        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener is removed first because scaling changes the layout params, which
            // starts another layout pass; without the removal, scaling would run again on every
            // pass.
            shareContentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            scaleShareContent();
        }
    };

    private void scaleShareContent() {
        int containerWidth = shareContentContainer.getWidth();
        int containerHeight = shareContentContainer.getHeight();
        int contentHeight = shareContent.getHeight();
        // Leaves a 40dp gap on each side. For example, a container 1080 px wide at 3× density
        // gives (1080 − 2 × 120) / 1080 ≈ 0.778.
        float scale = (containerWidth - DensityUtils.dpToPx(getResources(), 40f) * 2) / containerWidth;
        shareContentContainer.setScaleX(scale);
        shareContentContainer.setScaleY(scale);
        // Negative margins remove the empty space left around the scaled-down content
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) shareContentContainer.getLayoutParams();
        // Scaling shrinks the view around its centre, leaving blank space above and below. For
        // example, a height of 2000 at scale 0.778 leaves (2000 − 1556) / 2 = 222 px, so both
        // margins become −222.
        layoutParams.topMargin = layoutParams.bottomMargin = -(int) ((containerHeight - containerHeight * scale) / 2);
        shareContentContainer.setLayoutParams(layoutParams);
        // The 100 ms delay lets the new margins take effect before checking whether more content
        // lies below, which decides whether the scroll-down hint is shown.
        handler.postDelayed(() -> upToView.setVisibility(scrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE), 100);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBarReturn = findViewById(R.id.title_bar_return);
        wxView = findViewById(R.id.wx);
        wxLineView = findViewById(R.id.wx_line);
        wbView = findViewById(R.id.wb);
        qqView = findViewById(R.id.qq);
        qqZoneView = findViewById(R.id.qq_zone);
        upToView = findViewById(R.id.up_to_view);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        shareContentContainer = (LinearLayout) findViewById(R.id.share_content_container);
        shareContentTopPadding = findViewById(R.id.share_content_top_padding);

        if (shareType == TYPE_SINGLE) {
            // Inflated with the container as parent to get layout params, but not attached to it.
            // The cast requires the layout's root view to be a MedalDetailShare.
            shareContent = LayoutInflater.from(this).inflate(R.layout.activity_medal_detail_share, shareContentContainer, false);
            ((MedalDetailShare) shareContent).setData(userName, userAvatar, medal);
        } else {
            shareContent = LayoutInflater.from(this).inflate(R.layout.activity_medal_wall_share, shareContentContainer, false);
            ((MedalWallShare) shareContent).setData(userName, userAvatar, medalGroups);
        }

        shareContentContainer.addView(shareContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleBarReturn.setOnClickListener(this);
        wxView.setOnClickListener(this);
        wxLineView.setOnClickListener(this);
        wbView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);
        // Sizes are only known after layout, so scaling waits for the first global layout of the
        // container.
        shareContentContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Scroll listeners on View exist only from API 23; on older versions the hint is set once,
        // after scaling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    upToView.setVisibility(scrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    /**
     * @param sdk 1 WeChat timeline, 2 WeChat friend, 3 Weibo, 4 QQ zone, 5 QQ
     */
    private void shareTo(int sdk) {
        // Codes 1 and 2 need WeChat, 4 and 5 need QQ, and 3 needs Weibo. If the needed app is
        // missing, a message is shown and nothing is drawn.
        if (sdk == 2 || sdk == 1) {
            if (!this.snsManager.isWXInstalled(this)) {
                showSnack(getString(R.string.wx_share_not_install));
                return;
            }
        }
        if (sdk == 5 || sdk == 4) {
            if (!this.snsManager.isQQInstalled(this)) {
                showSnack(getString(R.string.qq_share_not_install));
                return;
            }
        }
        if (sdk == 3 && !this.snsManager.isWBInstalled(this)) {
            showSnack(getString(R.string.wb_share_not_install));
            return;
        }

        showCircleProgress();
        // The snapshot uses the card's laid-out size, so it needs layout to be finished;
        // Bitmap.createBitmap throws on a zero width or height.
        Bitmap shareBitmap = Bitmap.createBitmap(shareContent.getWidth(), shareContent.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shareBitmap);
        shareContent.draw(canvas);
        new Thread(() -> {
            // Compression and the SNS calls run off the main thread. The compressed bytes go with
            // the bitmap into every share call.
            byte[] checkImage = AppUtils.compressBitmapToBytes(shareBitmap);
            switch (sdk) {
                case 1:
                    // Code 1 (timeline) passes 1 as the scene argument, and code 2 (friend) passes
                    // 0.
                    snsManager.shareImgByWeiXin(this,
                            1, shareBitmap, null, null, checkImage, shareListener);
                    break;
                case 2:
                    snsManager.shareImgByWeiXin(this,
                            0, shareBitmap, null, null, checkImage, shareListener);
                    break;
                case 3:
                    snsManager.shareImgByWB(this, shareBitmap, null, null, checkImage, shareListener);
                    break;
                case 5:
                    snsManager.shareImgByQQ(this, shareBitmap, null, null, checkImage, shareListener);
                    break;
                case 4:
                    snsManager.shareImgByQQZone(this, shareBitmap, null, null, checkImage, shareListener);
                    break;
            }
            // The spinner is hidden on the main thread once the share call returns, whatever the
            // outcome.
            handler.post(this::hideCircleProgress);
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            onBackPressedSupport();
        } else if (v.getId() == R.id.wx) {
            // The wx button shares to a WeChat friend (2), and wx_line shares to the WeChat
            // timeline (1).
            shareTo(2);
        } else if (v.getId() == R.id.wx_line) {
            shareTo(1);
        } else if (v.getId() == R.id.wb) {
            shareTo(3);
        } else if (v.getId() == R.id.qq) {
            shareTo(5);
        } else if (v.getId() == R.id.qq_zone) {
            shareTo(4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatus(getWindow(), true);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
        setContentView(R.layout.activity_medal_share);

        // Either medal or medalGroups may be null here, depending on which share type started the
        // screen.
        if(savedInstanceState != null) {
            shareType = savedInstanceState.getInt(EXTRA_TYPE, TYPE_SINGLE);
            userName = savedInstanceState.getString(EXTRA_USER_NAME);
            userAvatar = savedInstanceState.getString(EXTRA_USER_AVATAR);
            medal = savedInstanceState.getParcelable(EXTRA_MEDAL);
            medalGroups = savedInstanceState.getParcelableArrayList(EXTRA_MEDAL_LIST);
        } else {
            shareType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SINGLE);
            userName = getIntent().getStringExtra(EXTRA_USER_NAME);
            userAvatar = getIntent().getStringExtra(EXTRA_USER_AVATAR);
            medal = getIntent().getParcelableExtra(EXTRA_MEDAL);
            medalGroups = getIntent().getParcelableArrayListExtra(EXTRA_MEDAL_LIST);
        }

        // Must be set before any click reaches shareTo, which dereferences it.
        snsManager = MiDrive.getInstanceFrom(this).getSnsManager();
        initViews();
        ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TYPE, shareType);
        outState.putString(EXTRA_USER_NAME, userName);
        outState.putString(EXTRA_USER_AVATAR, userAvatar);
        // Only non-null values are saved, so restoring one that was never saved gives null, as on
        // a fresh start without that extra.
        if(medal != null) {
            outState.putParcelable(EXTRA_MEDAL, medal);
        }
        if(medalGroups != null) {
            outState.putParcelableArrayList(EXTRA_MEDAL_LIST, medalGroups);
        }
    }
}
