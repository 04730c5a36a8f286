/*
 * Shows a user's profile page. The page loads that user's profile and received medals from the
 * API, and once the profile arrives it builds two feed tabs with counts. When a share feed id
 * arrives as an extra, it also shares that feed to a social platform. The @Autowired fields hold
 * the route's intent extras, filled by the companion ISyringe class. The login listener added in
 * onCreate is removed in onDestroy; while registered, its onSecondStep re-checks the edit entry.
 * Scrolling the app bar switches the top bar between a transparent style and a white one, while
 * pulling the refresh header scales the background image.
 */
package com.mibetro.midrive.app.mine.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.auth.FeedUtil;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.mine.PersonalPagerAdapter;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.start.callback.StepListener;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers reach this screen by this route path and pass the EXTRA_* keys below as extras.
 */
@Route(path = "/app_second/feed/personal", group = "app_second", extras = 1)
public class PersonalHomePageActivity extends BaseActivity implements View.OnClickListener, StepListener {

    private final static String TAG = PersonalHomePageActivity.class.getSimpleName();

    /**
     * Request code for the edit-user screen. A RESULT_OK reply reloads the shown names in
     * onActivityResult.
     */
    public final static int REQUEST_EDIT_USER = 1;

    /**
     * Request code for a media pick. The reply must carry a "fileNameList" string list extra for
     * anything to be published.
     */
    public static final int REQUEST_PICK_MEDIA = 2;


    public static final String EXTRA_USER_ID = "user_id";

    /**
     * Zero means no user was given, and loadUserData then replaces it with the id from the current
     * login token.
     */
    @Autowired(name = EXTRA_USER_ID)
    long userId = 0;

    public static final String EXTRA_SHARE_FEED_ID = "share_feed_id";

    public static final String EXTRA_SHARE_TEXT = "share_text";

    public static final String EXTRA_SHARE_MEDIA_TYPE = "share_media_type";

    public static final String EXTRA_SHARE_IMG_PATH = "share_img_path";

    public static final String EXTRA_SHARE_TYPE = "share_type";

    /**
     * A non-empty value makes onCreate start a share of this feed; the other share fields are read
     * only in that case.
     */
    @Autowired(name = EXTRA_SHARE_FEED_ID)
    String shareFeedId;
    @Autowired(name = EXTRA_SHARE_IMG_PATH)
    String shareImgPath;
    /**
     * True selects the video share title and a full-size decode. False selects the photo title and
     * a 4x downsampled decode.
     */
    @Autowired(name = EXTRA_SHARE_MEDIA_TYPE)
    boolean shareMediaType;
    /**
     * Passed to FeedUtil.shareFeed, and also decides which installed-app check shareFeedToPlatform
     * applies before sharing.
     */
    @Autowired(name = EXTRA_SHARE_TYPE)
    int shareType;
    @Autowired(name = EXTRA_SHARE_TEXT)
    String shareText;

    /**
     * Static, so one array is shared by all instances. loadUserData fills it before createTabView
     * or the pager adapter read it.
     */
    private static String[] tabTitles = new String[2];

    private PersonalPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Received medals shown by medalAdapter, refilled from scratch by each successful medal
     * response.
     */
    private List<Medal> medals = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView headImage;
    private TextView userNameText;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View backgroundView;
    private View topBarView;
    private TextView editMessageText;
    private View medalLayout;
    private RecyclerView medalRecyclerView;
    private LinearLayoutManager medalLayoutManager;

    /**
     * Mirror the numbers shown in the two tab views; bindUserInfo sets them and the decrement
     * methods lower them.
     */
    private int worksCount;
    private int likeCount;

    /**
     * Remembers the current top bar style so the offset callback restyles views only when the
     * threshold is crossed, not on every scroll pixel.
     */
    boolean isTopBarBlack = false;
    private DataRepository accountManager;
    /**
     * Stays null until the profile request succeeds, and openMedalPage does nothing while it is
     * null.
     */
    private Feed.FeedUserInfo feedUserInfo;
    private ISnsManager snsManager;
    private ImageView backImage;
    private CircleImageView smallLogo;
    private TextView smallUserNameText;
    private MedalAdapter medalAdapter;
    private int tabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatus(getWindow(), true);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
        NavigationUtils.initRouter(this);
        setContentView(R.layout.activity_personal_home_page);
        // Paired with removeListener in onDestroy; while registered, onSecondStep re-runs
        // updateEditVisibility.
        LoginManager.getInstance().addListener(this);
        snsManager = MiDrive.getInstanceFrom(this).getSnsManager();
        accountManager = DataRepository.getInstance(this);
        // initViews must run before loadUserData, because the request callbacks write into the
        // views and medalAdapter that initViews creates. startShareIfNeeded comes last because it
        // needs snsManager and accountManager set above.
        initViews();
        loadUserData();
        setupListeners();

        startShareIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeListener(this);
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refresh);
        backgroundView = findViewById(R.id.ivBg);
        appBarLayout = findViewById(R.id.appbarLayout);
        collapsingToolbar = findViewById(R.id.clsToolbar);
        headImage = findViewById(R.id.ivHead);
        userNameText = findViewById(R.id.tvUserName);
        topBarView = findViewById(R.id.rlTopBar);
        tabLayout = findViewById(R.id.tab);
        backImage = findViewById(R.id.iv_back);
        smallLogo = findViewById(R.id.ivSmallLogo);
        smallUserNameText = findViewById(R.id.tvSmallUserName);
        viewPager = findViewById(R.id.viewPager);
        medalRecyclerView = findViewById(R.id.rvMedal);
        editMessageText = findViewById(R.id.tvEditMessage);
        editMessageText.setOnClickListener(this);
        // reverseLayout is true, so adapter position 0 is laid out at the end of the row and later
        // positions run back toward its start.
        medalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        medalRecyclerView.setLayoutManager(medalLayoutManager);
        medalAdapter = new MedalAdapter();
        medalRecyclerView.setAdapter(medalAdapter);
        medalLayout = findViewById(R.id.llMedal);
        medalLayout.setOnClickListener(this);
        // The status bar was made translucent in onCreate, so both views are padded by its height
        // to keep their content below it.
        refreshLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        topBarView.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        updateEditVisibility();
    }

    /**
     * Binds the outer medals list directly. Tapping any medal opens the medal page for the whole
     * user, not for that medal.
     */
    private class MedalAdapter extends RecyclerView.Adapter<MedalAdapter.MedalViewHolder> {

        public class MedalViewHolder extends RecyclerView.ViewHolder {

            ImageView iconView;

            public MedalViewHolder(@NonNull View itemView) {
                super(itemView);

                iconView = (ImageView) itemView.findViewById(R.id.iv);

                itemView.setOnClickListener(v -> openMedalPage());
            }
        }

        @NonNull
        @Override
        public MedalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MedalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medal, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MedalViewHolder holder, int position) {
            ImageLoader2.displayUrl2(holder.iconView, medals.get(position).getIconUrl(), R.mipmap.ic_medal_default);
        }

        @Override
        public int getItemCount() {
            return medals != null ? medals.size() : 0;
        }
    }

    // Only the owner of this page may edit the profile
    private void updateEditVisibility() {
        UserToken userToken = LoginManager.getInstance().getUserToken();
        // In onCreate this runs from initViews, before loadUserData replaces a zero userId, so at
        // that point it compares against the userId the intent supplied. loadUserData runs it
        // again after replacing a zero userId, and so does onSecondStep.
        if (userToken == null || userToken.getUserID() == null || userToken.getUserID() != userId) {
            editMessageText.setVisibility(View.GONE);
        } else {
            editMessageText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the tab titles first, because bindUserInfo and createTabView read them later. It then
     * fires two independent requests, for the profile and for the medal groups; each is registered
     * with addDisposable, and each one's failure leaves the other unaffected.
     */
    private void loadUserData() {
        tabTitles[0] = getString(R.string.tabs_works);
        tabTitles[1] = getString(R.string.tabs_like);

        if (userId == 0) {
            UserToken userToken = LoginManager.getInstance().getUserToken();
            // Without a token there is no user to show: neither request is made, and the page
            // keeps no tabs, counts or medals.
            if (userToken == null) {
                return;
            }
            userId = userToken.userID;
            updateEditVisibility();
        }

        // A failed result or an empty body leaves the page unchanged; errors are only logged.
        addDisposable(ApiRequests.getFeedUserInfo(userId)
                .subscribe(result -> {
                    if (!result.isSuccess()) {
                        return;
                    }
                    if (result.resultBodyObject != null) {
                        bindUserInfo(result.resultBodyObject);
                    }
                }, throwable -> {
                    AppLog.logError(TAG, "loadFeedUserInfoData", throwable);
                }));

        addDisposable(ApiRequests.getMedalGroups(userId)
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        // Cleared before refilling so that a repeated response does not duplicate
                        // medals. A failed result keeps the previous list.
                        medals.clear();
                        // Collect the received medals of all groups
                        if (result.resultBodyObject != null && result.resultBodyObject.size() > 0) {
                            // Groups and their medals are both walked from last to first. With
                            // groups A [a1, a2] and B [b1], all received, the list becomes [b1,
                            // a2, a1]; the reversed layout manager then shows a1, a2, b1 from
                            // start to end of the row.
                            for (int i = result.resultBodyObject.size() - 1; i >= 0 ; i--) {
                                MedalGroup group = result.resultBodyObject.get(i);
                                if (group.getMedals() == null) {
                                    continue;
                                }
                                for (int j = group.getMedals().size() - 1; j >= 0; j--) {
                                    Medal medal = group.getMedals().get(j);
                                    if (medal.isReceiveFlag()) {
                                        medals.add(medal);
                                    }
                                }
                            }
                        }
                        // Runs even when nothing was collected, so medals from an earlier response
                        // disappear.
                        medalAdapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                    AppLog.logError(TAG, "getUserMedalList", throwable);
                }));
    }

    /**
     * Both a null and an empty shareFeedId skip sharing.
     */
    private void startShareIfNeeded() {
        if (TextUtils.isEmpty(shareFeedId)) {
            return;
        }
        shareFeedToPlatform();
    }

    private void shareFeedToPlatform() {
        // Skip sharing when the app of the target platform is not installed
        if ((shareType == 1 || shareType == 2) && !snsManager.isWXInstalled(this)) {
            return;
        }
        if ((shareType == 5 || shareType == 4) && !snsManager.isQQInstalled(this)) {
            return;
        }
        if (shareType == 3 && !snsManager.isWBInstalled(this)) {
            return;
        }

        // The file is decoded when the stream is subscribed, with scheduling set by
        // RxUtils.ioToMainThread. The share itself runs in the subscribe callback.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Bitmap> emitter) throws Exception {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4. With inSampleSize 4, a 4000x3000
                // photo decodes to 1000x750, which is a sixteenth of the pixels.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                if (!shareMediaType) {
                    options.inSampleSize = 4;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(shareImgPath, options);
                emitter.onNext(bitmap);
                emitter.onComplete();
            }
        }).compose(RxUtils.ioToMainThread())
                .subscribe(bitmap -> {
                    if (bitmap == null) {
                        return;
                    }
                    // The feed id is appended as a query parameter: feed id 123 gives the
                    // configured h5FeedPage followed by "?feedId=123".
                    String shareUrl = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + shareFeedId;
                    // The app name fills the placeholder in the chosen video or photo description.
                    String shareTitle = getString(shareMediaType ? R.string.publish_video_share_default_des : R.string.publish_photo_share_default_des, getString(R.string.app_name));
                    DBAccountUser aUser = accountManager.loadAccountUser();
                    // The name comes from the stored account user, not from the viewed profile. It
                    // falls back to userId as digits when that nickname is empty.
                    String userName = TextUtils.isEmpty(aUser.getNickName()) ? String.valueOf(userId) : aUser.getNickName();
                    FeedUtil.shareFeed(snsManager, this, shareUrl, shareTitle, userName, shareText, bitmap, shareType);
                }, throwable -> {

                });
    }

    private void setupListeners() {
        backImage.setOnClickListener(this);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the app bar is fully expanded and grows more negative
                // as it collapses, so the background moves up together with the header.
                backgroundView.setTranslationY(verticalOffset);
                // Switch the top bar style once the header has scrolled under it
                if (Math.abs(verticalOffset) >= (int) DensityUtils.dpToPx(getResources(), 40) + StatusBarUtils.getStatusBarHeight(appBarLayout.getContext())) {
                    // Example: with 40dp at density 3 (120px) and a 72px status bar, the threshold
                    // is 192, so an offset of -200 turns the bar white with the black back icon
                    // and shows the small logo and name.
                    if (!isTopBarBlack) {
                        AppLog.logDebug(TAG, " go black");
                        topBarView.setBackgroundColor(ContextCompat.getColor(backgroundView.getContext(), R.color.white));
                        backImage.setImageResource(R.mipmap.common_topbar_back_black);
                        smallLogo.setVisibility(View.VISIBLE);
                        smallUserNameText.setVisibility(View.VISIBLE);
                        isTopBarBlack = true;
                    }
                } else {
                    // Below the threshold the bar returns to transparent with the white back icon,
                    // and the small logo and name become invisible but still take their space.
                    if (isTopBarBlack) {
                        AppLog.logDebug(TAG, " go white");
                        topBarView.setBackgroundColor(ContextCompat.getColor(backgroundView.getContext(), R.color.transparent));
                        backImage.setImageResource(R.mipmap.common_topbar_back_white);
                        smallLogo.setVisibility(View.INVISIBLE);
                        smallUserNameText.setVisibility(View.INVISIBLE);
                        isTopBarBlack = false;
                    }
                }
            }
        });
        // Of these callbacks, only onHeaderMoving does any work; the others are empty.
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            // Zoom the header background while it is pulled down
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean hasNavigationBar, float minAlpha, int minHeadHeight, int navigationBarHeight, int extendHeight) {
                // The background grows by half of minAlpha; for example, minAlpha 0.5 scales it to
                // 1.25 on both axes.
                backgroundView.setScaleX(1 + minAlpha / 2);
                backgroundView.setScaleY(1 + minAlpha / 2);
            }

            @Override
            public void onHeaderStartAnimator(RefreshHeader header, int headHeight, int extendHeight) {

            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

            }

            @Override
            public void onHeaderFinish(RefreshHeader header, boolean hasNavigationBar) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onFooterMoving(RefreshFooter footer, boolean hasNavigationBar, float maxAlpha, int maxHeight, int navigationBarHeight, int extendHeight) {

            }

            @Override
            public void onFooterStartAnimator(RefreshFooter footer, int maxHeight, int extendHeight) {

            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean hasNavigationBar) {

            }

            @Override
            public void onHeaderReleased(RefreshHeader header, int headHeight, int extendHeight) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onFooterReleased(RefreshFooter footer, int maxHeight, int extendHeight) {

            }
        });
    }

    /**
     * Reads the nickname from the stored account user rather than making a new request, and
     * updates only the two name views. The avatar is left unchanged.
     */
    private void refreshUserInfo() {
        DataRepository dataRepository = DataRepository.getInstance(this);
        DBAccountUser dbAccountUser = dataRepository.loadAccountUser();
        userNameText.setText(dbAccountUser.getNickName());
        smallUserNameText.setText(dbAccountUser.getNickName());
    }

    /**
     * Requires bindUserInfo to have set the tab custom views. The shown value is clamped at 0, so
     * from likeCount 1, two calls both show 0 while the field goes down to -1.
     */
    public void decrementLikeCount() {
        TextView tvNum = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tvNum);
        if (tvNum != null) {
            tvNum.setText(String.valueOf(Math.max(0, --likeCount)));
        }
    }

    /**
     * Same as decrementLikeCount, but for the works count in tab 0.
     */
    public void decrementWorksCount() {
        TextView tvNum = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tvNum);
        if (tvNum != null) {
            tvNum.setText(String.valueOf(Math.max(0, --worksCount)));
        }
    }

    @Override
    public void onFirstStep() {

    }

    @Override
    public void onSecondStep() {
        updateEditVisibility();
    }

    @Override
    public void onThirdStep() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful edit, the shown names are refreshed and RESULT_OK is passed on to
        // this activity's own caller.
        if (requestCode == REQUEST_EDIT_USER && resultCode == RESULT_OK) {
            refreshUserInfo();
            setResult(RESULT_OK);
        } else if (requestCode == REQUEST_PICK_MEDIA && resultCode == RESULT_OK && data != null) {
            LocalMediaService service = LocalMediaService.getInstance(this);
            ArrayList<String> fileNameList = data.getStringArrayListExtra("fileNameList");
            if (fileNameList != null && fileNameList.size() > 0) {
                List<DBLocalMediaItem> itemList = new ArrayList<>();
                for (String fileName : fileNameList) {
                    DBLocalMediaItem item = service.loadLocalMediaItem(fileName);
                    if (item != null) {
                        itemList.add(item);
                    }
                }
                if (itemList.size() > 0) {
                    PublishActivity.launch(this, (DBLocalMediaItem[]) itemList.toArray(new DBLocalMediaItem[itemList.size()]));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only three views register this listener: the edit text, the back icon and the medal row.
        if (view.getId() == R.id.tvEditMessage) {
            // Uses REQUEST_EDIT_USER so the reply is matched in onActivityResult.
            NavigationUtils.navigateForResult("/app_second/edit/user", this, null, REQUEST_EDIT_USER);
        } else if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.llMedal) {
            openMedalPage();
        }
    }

    /**
     * Passes the loaded profile's id, nickname and avatar URL under the keys "userId", "userName"
     * and "userAvatar". It does nothing before a profile has been bound.
     */
    private void openMedalPage() {
        if (feedUserInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("userId", feedUserInfo.getUserId());
            bundle.putString("userName", feedUserInfo.getNickName());
            bundle.putString("userAvatar", feedUserInfo.getFaceImageUrl());
            NavigationUtils.navigateFromActivityWithBundle("/app_second/medal", this, bundle);
        }
    }

    private void loadAvatar(String url, ImageView imageView) {
        // A null or empty URL shows the default avatar resource directly.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader2.displayUrl2(imageView, url, R.mipmap.ic_avatar_default);
        } else {
            ImageLoader2.displayResource(imageView, R.mipmap.ic_avatar_default);
        }
    }

    /**
     * Order matters here. The adapter must be set before setupWithViewPager creates the tabs, and
     * the tabs must exist before their custom views are set and the counts are written into them.
     * Null counts become 0. Tab selection styling is attached only once a profile has been bound.
     */
    private void bindUserInfo(@NonNull Feed.FeedUserInfo userInfo) {
        feedUserInfo = userInfo;
        fragments.add(PersonalFeedFragment.newInstance(1, userId));
        fragments.add(PersonalFeedFragment.newInstance(2, userId));
        pagerAdapter = new PersonalPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Fixed at 2, which matches the two fragments added above and the two tabTitles entries.
        for (int i = 0; i < 2; i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(tabLayout.getTabAt(i), i));
        }

        TextView tvDywNum = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tvNum);
        worksCount = userInfo.getPublishCount() == null ? 0 : userInfo.getPublishCount();
        if (tvDywNum != null) {
            tvDywNum.setText(String.valueOf(worksCount));
        }
        TextView tvLikeNum = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tvNum);
        likeCount = userInfo.getLikeCount() == null ? 0 : userInfo.getLikeCount();
        if (tvLikeNum != null) {
            tvLikeNum.setText(String.valueOf(likeCount));
        }

        smallUserNameText.setText(getDisplayNickName(userInfo));
        userNameText.setText(userInfo.getNickName());
        loadAvatar(userInfo.getFaceImageUrl(), headImage);
        loadAvatar(userInfo.getFaceImageUrl(), smallLogo);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // Makes the collapsing toolbar scroll with the content and stay collapsed at its minimum
        // height.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setLayoutParams(params);
        // A selected tab gets 20sp bold text and an unselected tab 17sp regular text. This matches
        // the initial styles that createTabView gives tab 0 and tab 1.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tvTitle = tab.getCustomView().findViewById(R.id.tvTitle);
                TextView tvNum = tab.getCustomView().findViewById(R.id.tvNum);
                setTabTextStyle(tvNum, tvTitle, 20, Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tvTitle = tab.getCustomView().findViewById(R.id.tvTitle);
                TextView tvNum = tab.getCustomView().findViewById(R.id.tvNum);
                setTabTextStyle(tvNum, tvTitle, 17, Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Returns "" for a null or empty nickname. Only the small top-bar name uses this; the large
     * name gets the raw nickname.
     */
    public String getDisplayNickName(Feed.FeedUserInfo feedUserInfo) {
        if (TextUtils.isEmpty(feedUserInfo.getNickName())) {
            return "";
        } else {
            return feedUserInfo.getNickName();
        }
    }

    private View createTabView(TabLayout.Tab tab, int index) {
        // Inflated with the tab's view as layout parent but not attached to it; setCustomView
        // attaches it.
        View vTab = LayoutInflater.from(this).inflate(R.layout.tab_personal_home_page, tab.view, false);
        TextView tvTitle = vTab.findViewById(R.id.tvTitle);
        TextView tvNum = vTab.findViewById(R.id.tvNum);

        // Tab 0 starts in the selected style because setupWithViewPager selects the first page by
        // default.
        if (index == 0) {
            setTabTextStyle(tvTitle, tvNum, 20, Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            setTabTextStyle(tvTitle, tvNum, 17, Typeface.DEFAULT);
        }
        tvTitle.setText(tabTitles[index]);

        return vTab;
    }

    /**
     * The int size is applied in sp by TextView.setTextSize. Both views get the same size and
     * typeface.
     */
    private void setTabTextStyle(TextView tvNum, TextView tvTitle, int size, Typeface typeface) {
        tvNum.setTextSize(size);
        tvTitle.setTextSize(size);
        tvNum.setTypeface(typeface);
        tvTitle.setTypeface(typeface);
    }
}
