package com.mibetro.midrive.app.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.AllUserInfoRequest;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.model.NotifyMedalBody;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.service.NotifyDispatcher;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the profile header and the menu list. Events that arrive while the page is not resumed are
 * recorded in pending flags and replayed in onVisible.
 */
public class MineFragment extends AbstractAppActivity implements View.OnClickListener {

    private static final String TAG = MineFragment.class.getSimpleName();
    public static final int REQUEST_CODE = 1;
    private LinearLayout homePageLayout;
    private RecyclerView recyclerView;
    private List<String> menuItems;
    private SmartRefreshLayout refreshLayout;
    private ImageView messageIcon;
    private TextView messageCountView;
    private TextView userNameView;
    private ImageView avatarView;
    private View levelView;
    private TextView levelText;
    private View levelIcon;
    private View homePageText;
    private View homePageArrow;
    private View experienceMoreView;
    private boolean pendingRefresh;
    private boolean pendingMessageUpdate;
    private boolean pendingMedalRefresh;
    private int messageCount = 0;

    public MineFragment() {
    }

    /**
     * The arguments bundle is empty.
     */
    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Entries must match PersonalCenterAdapter's keys. A fresh ArrayList is needed because setData
     * may append DEBUG to it.
     */
    private void loadMenuItems() {
        menuItems = new ArrayList<>();
        String[] strings = _mActivity.getResources().getStringArray(R.array.user_center_list);
        for (String item : strings) {
            menuItems.add(item);
        }
    }

    private void bindClickListeners() {
        homePageLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        messageIcon.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        levelView.setOnClickListener(this);
    }

    /**
     * Both an unsuccessful result and an error show 0 rather than keeping the previous count.
     */
    private void loadMedalCount() {
        addDisposable(ApiRequests.getMedalCountByUser(null).subscribe(
                (Consumer<MaiCommonResult<Integer>>) result -> {
                    if (result.isSuccess()) {
                        levelText.setText(getString(R.string.personal_medal_count, result.resultBodyObject));
                    } else {
                        levelText.setText(getString(R.string.personal_medal_count, 0));
                    }

                },
                (Consumer<Throwable>) error -> {
                    levelText.setText(getString(R.string.personal_medal_count, 0));
                }));
    }

    /**
     * Does nothing when logged out. Callers pair it with refreshUserView to reset the header.
     */
    private void loadUserInfo() {

        if (LoginManager.getInstance().isLoggedIn()) {
            new AllUserInfoRequest(
                    _mActivity, new ResponseListener<AllUserInfo>() {
                @Override
                public void onResponse(AllUserInfo response) {
                    if (response != null) {
                        // The header is redrawn from DataRepository, not from the response object.
                        // A null response leaves the header as it was.
                        refreshUserView();
                    }
                }

                @Override
                public void onError(int code, String message) {

                }
            }
            ).requestAllUserInfo();

            // The medal count is requested alongside the user info and does not wait for its
            // result.
            loadMedalCount();
        }
    }

    /**
     * Reads only cached data and makes no network call.
     */
    private void refreshUserView() {

        if (LoginManager.getInstance().isLoggedIn()) {
            DataRepository dataRepository = DataRepository.getInstance(getContext());
            String avatar = dataRepository.loadAccountUserInfo() != null ? dataRepository.loadAccountUserInfo().getFaceImageUrl() : null;
            String nickName = dataRepository.loadAccountUser() != null ? dataRepository.loadAccountUser().getNickName() : null;
            String userName = dataRepository.loadAccountUser() != null ? dataRepository.loadAccountUser().getUserName() : null;
            // An empty avatar URL leaves the current image in place.
            if (!TextUtils.isEmpty(avatar)) {
                AppLog.logDebug("Fregmentuser", "avatarUrl = " + avatar);
                ImageLoader2.displayUrl2(avatarView, avatar, R.mipmap.ic_avatar_default);
            }

            // Nickname wins over user name. Setting "" clears a name left over from an earlier
            // account.
            if (!TextUtils.isEmpty(nickName)) {
                userNameView.setText(nickName);
            } else if (!TextUtils.isEmpty(userName)) {
                userNameView.setText(userName);
            } else {
                userNameView.setText("");
            }

            levelText.setVisibility(View.VISIBLE);
            levelIcon.setVisibility(View.VISIBLE);
            experienceMoreView.setVisibility(View.GONE);
            homePageText.setVisibility(View.VISIBLE);
            homePageArrow.setVisibility(View.VISIBLE);
        } else {
            userNameView.setText(R.string.click_to_login);
            ImageLoader2.displayResource(avatarView, R.mipmap.ic_avatar_default);
            levelText.setVisibility(View.GONE);
            levelIcon.setVisibility(View.GONE);
            experienceMoreView.setVisibility(View.VISIBLE);
            homePageText.setVisibility(View.GONE);
            homePageArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, inflate attaches the layout and returns the container, so the
        // lookups in initViews search it.
        View contentView = inflater.inflate(R.layout.fragment_mine, container);
        initViews(contentView);
        bindClickListeners();
    }

    @Override
    public void lazyInit() {
        super.lazyInit();

        // initViews has already drawn the cached header; this fetches fresh data.
        loadUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE is shared by the personal page and the profile editor. Either one returning
        // RESULT_OK redraws from cache; other results leave the header unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshUserView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_home_page) {
            Bundle bundle = new Bundle();
            UserToken userToken = LoginManager.getInstance().getUserToken();
            if (userToken != null) {
                // user_id is added only when a token exists; otherwise the bundle stays empty.
                bundle.putLong("user_id", userToken.getUserID());
            }
            NavigationUtils.navigateForResult("/app_second/feed/personal", _mActivity, bundle, REQUEST_CODE);
        } else if (v.getId() == R.id.ivMessage) {
            Bundle bundle = new Bundle();
            // Passes the last count received from notify_msg_count_update.
            bundle.putInt("MessageActivity_msg_count", messageCount);
            NavigationUtils.navigateFromActivityWithBundle("/app_second/message", _mActivity, bundle);
        } else if (v.getId() == R.id.ivAvatar || v.getId() == R.id.tvUserName) {
            NavigationUtils.navigateForResult("/app_second/edit/user", _mActivity, null, REQUEST_CODE);
        } else if (v.getId() == R.id.rl_Level) {
            if (LoginManager.getInstance().isLoggedIn()) {
                Bundle bundle = new Bundle();
                DataRepository dataRepository = DataRepository.getInstance(getContext());
                String avatar = dataRepository.loadAccountUserInfo() != null ? dataRepository.loadAccountUserInfo().getFaceImageUrl() : null;
                String nickName = dataRepository.loadAccountUser() != null ? dataRepository.loadAccountUser().getNickName() : null;
                String userName = dataRepository.loadAccountUser() != null ? dataRepository.loadAccountUser().getUserName() : null;

                // Relies on getUserToken being non-null whenever isLogin is true; a null token
                // throws here.
                bundle.putLong("userId", LoginManager.getInstance().getUserToken().userID);
                // Same precedence as the header but without the empty fallback, so this can be
                // null.
                bundle.putString("userName", TextUtils.isEmpty(nickName) ? userName : nickName);
                bundle.putString("userAvatar", avatar);
                NavigationUtils.navigateFromActivityWithBundle("/app_second/medal", _mActivity, bundle);
            } else {
                NavigationUtils.navigateFromActivity("/app/login", _mActivity);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers are tied to this lifecycle. Events arriving while not RESUMED only set flags,
        // which onVisible replays.
        LiveDataBus.getInstance().with("user_login_in", String.class).observe(this, type -> {
            // equals is called on the payload, so posting null throws.
            if (type.equals("user_login_in")) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    refreshUserView();
                    loadUserInfo();
                } else {
                    // Login marks only the header; the message badge is not flagged.
                    pendingRefresh = true;
                }
            }
        });
        LiveDataBus.getInstance().with("user_login_out", String.class).observe(this, type -> {
            if (type.equals("user_login_out")) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    refreshUserView();
                    loadUserInfo();
                    refreshMessageCount();
                } else {
                    // Logout also flags the message badge so it gets hidden on return.
                    pendingMessageUpdate = true;
                    pendingRefresh = true;
                }
            }
        });

        LiveDataBus.getInstance().<Integer>with("notify_msg_count_update", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                AppLog.logDebug(TAG, " NOTIFY_MSG_COUNT_UPDATE " + integer + "  " + (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED));
                // The count is stored before the lifecycle check, so a deferred refresh shows the
                // latest value. A null Integer throws on unboxing.
                messageCount = integer;
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    refreshMessageCount();
                } else {
                    pendingMessageUpdate = true;
                }
            }
        });
        LiveDataBus.getInstance().with("notify_msg_count_increased", CloudNotification.class).observe(this, new Observer<CloudNotification>() {
            @Override
            public void onChanged(CloudNotification notification) {
                AppLog.logDebug(TAG, " NOTIFY_MSG_COUNT_INCREASEDD " + notification);
                if (notification == null || TextUtils.isEmpty(notification.getContent())) {
                    return;
                }
                NotifyMsg notifyMsg = null;
                // Malformed content is logged and the event is dropped.
                try {
                    notifyMsg = JSON.parseObject(notification.getContent(), NotifyMsg.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (notifyMsg == null) {
                    return;
                }
                Object body = NotifyDispatcher.getInstance(_mActivity).convertNotifyMsg(notifyMsg);
                // Only medal notifications reload the count; other body types are ignored here.
                if (body instanceof NotifyMedalBody) {
                    if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        loadMedalCount();
                    } else {
                        pendingMedalRefresh = true;
                    }
                }

            }
        });

    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Apply the updates that arrived while the page was not resumed
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshUserView();
            loadUserInfo();
        }
        if (pendingMessageUpdate) {
            refreshMessageCount();
            pendingMessageUpdate = false;
        }

        if (pendingMedalRefresh) {
            loadMedalCount();
            pendingMedalRefresh = false;
        }
    }

    /**
     * The badge shows only when logged in and the count is above 0. For example, 3 shows "3",
     * while 0 or a negative count hides it.
     */
    public void refreshMessageCount() {
        if (LoginManager.getInstance().isLoggedIn()) {
            if (messageCount > 0) {
                messageCountView.setVisibility(View.VISIBLE);
                messageCountView.setText(String.valueOf(messageCount));
            } else {
                messageCountView.setVisibility(View.GONE);
            }
        } else {
            messageCountView.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        // menuItems must exist before adapter.setData below.
        loadMenuItems();
        recyclerView = view.findViewById(R.id.rv);
        homePageLayout = view.findViewById(R.id.ll_home_page);
        refreshLayout = view.findViewById(R.id.refresh);
        messageIcon = view.findViewById(R.id.ivMessage);
        messageCountView = view.findViewById(R.id.tvMessageCount);
        userNameView = view.findViewById(R.id.tvUserName);
        avatarView = view.findViewById(R.id.ivAvatar);
        homePageText = view.findViewById(R.id.tv_home_page);
        homePageArrow = view.findViewById(R.id.home_page_arrow);
        experienceMoreView = view.findViewById(R.id.tv_experience_more_feature);
        levelText = view.findViewById(R.id.tv_personal_level);
        levelIcon = view.findViewById(R.id.iv_personal_level);
        levelView = view.findViewById(R.id.rl_Level);
        PersonalCenterAdapter adapter = new PersonalCenterAdapter(_mActivity);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.setAdapter(adapter);
        adapter.setData(menuItems);

        View appbarLayout = view.findViewById(R.id.appbar_layout);
        // Pads the app bar by the status bar height so its content sits below the status bar.
        appbarLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
        ConstraintLayout.LayoutParams lp
                = (ConstraintLayout.LayoutParams) messageIcon.getLayoutParams();
        // For example, a 72px status bar at density 3 gives 72 + 30 = 102px. The float from dp2px
        // is truncated by the int cast.
        lp.topMargin = StatusBarUtils.getStatusBarHeight(getContext())
                + (int) DensityUtils.dpToPx(getResources(), 10.0F);
        // First draw uses cached data, before any network result arrives.
        refreshUserView();
    }
}
