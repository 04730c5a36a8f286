/*
 * Builds the settings screen as a RecyclerView whose rows are driven by itemTypes, a list of
 * integer row codes filled once in onCreate. SettingsAdapter maps each code to a view type and
 * holder: a plain spacer, an auto-play switch, or a titled row whose text and click target are
 * chosen from the code. Clicks on titled rows open another route, open the agreement page with a
 * URL from AppConfigManager, or confirm and run cache clearing. The exit button confirms and then
 * logs out. itemTypes must be filled before initViews sets the adapter, and every row position is
 * an index into that list.
 */
package com.mibetro.midrive.app.mine.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.auth.CacheSizeCalculator;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.account.request.LogoutRequest;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@Route(path = "/app_second/app/setting", group = "app_second")
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row codes stored in itemTypes. VIEW_TYPE_SPACE and VIEW_TYPE_ITEM also serve as adapter view
     * types, and VIEW_TYPE_ITEM (2) is the code of the feedback row too.
     */
    public static final int ITEM_CLEAR_DATA = 0;
    public static final int VIEW_TYPE_SPACE = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    public static final int ITEM_ABOUT = 3;
    public static final int ITEM_USER_PROTOCOL = 4;
    public static final int ITEM_USER_POLICY = 5;
    public static final int ITEM_USER_RIGHT = 6;

    public static final int ITEM_NOTIFY = 8;

    public static final int ITEM_SPACE = 9;

    public static final int ITEM_SWITCH = 10;

    private RecyclerView recyclerView;
    private SettingsAdapter adapter;
    private String otaText;
    /**
     * Ordered row codes: entry n is row n of the RecyclerView, and both bind and onClick read
     * their code from here by position.
     */
    private List<Integer> itemTypes;

    private AppOtaInfo otaInfo;

    private View exitButton;

    public SettingsActivity() {
        itemTypes = new ArrayList<>();
    }

    /**
     * The auto_refresh event is posted on LiveDataBus before clearing starts. When AppUtils calls
     * back, hiding the progress, the snack and the row update are posted through handler.
     * Rebinding the row at indexOf(ITEM_CLEAR_DATA), which is index 2 with the list from onCreate,
     * makes bind compute the cache size text again.
     */
    private void clearCache() {
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
        showCircleProgress(getString(R.string.setting_clear_cache_progress_msg));
        AppUtils.clearCacheAndData(SettingsActivity.this, false, new Callable() {
            @Override
            public Object call() throws Exception {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideCircleProgress();
                        showSnack(getString(R.string.setting_clear_cache_success));
                        adapter.notifyItemChanged(itemTypes.indexOf(ITEM_CLEAR_DATA));
                    }
                });
                return null;
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SettingsAdapter();
        recyclerView.setAdapter(adapter);

        exitButton = findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        // Shown only for a logged-in user. The login state is read once here and is not checked
        // again while the screen is open.
        exitButton.setVisibility(LoginManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the logout call and moves to login only after the server answers. On error the user
     * stays here and sees the message.
     */
    private void logout() {
        showCircleProgress();
        new LogoutRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                hideCircleProgress();
                LoginManager.getInstance().redirectToLogin();
            }

            @Override
            public void onError(int ret, String message) {
                hideCircleProgress();
                showSnack(message);
            }
        }).logout();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exit) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getString(R.string.usercenter_logout_confirm));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), v1 -> {
                // When the application supports the UUID-token feature, the server is told first
                // through logout. Otherwise the app goes straight to login without any request.
                if (BaseApplication.from(this).isSupported("UUID-token")) {
                    logout();
                } else {
                    LoginManager.getInstance().redirectToLogin();
                }
            });
            dialog.show();
        }
    }

    class SpaceViewHolder extends RecyclerView.ViewHolder {

        public SpaceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * autoPlay is read once from the setting_is_auto_play preference when the holder is created,
     * defaulting to true. After that, the holder's own copy is the value that gets toggled and
     * saved.
     */
    class SwitchViewHolder extends RecyclerView.ViewHolder {

        ImageView switchImage;
        boolean autoPlay;

        public SwitchViewHolder(@NonNull View itemView) {
            super(itemView);
            switchImage = itemView.findViewById(R.id.ivVideoSwitch);
            autoPlay = (boolean) PreferenceUtils.getPreference(SettingsActivity.this, "setting_is_auto_play", true);
        }

        public void bind(final int position) {
            if (autoPlay) {
                switchImage.setImageResource(R.mipmap.ic_switch_open);
            } else {
                switchImage.setImageResource(R.mipmap.ic_switch_close);
            }
            // Each tap flips autoPlay, swaps the icon and writes the new value back to the
            // preference, so the stored setting matches the icon this holder shows.
            switchImage.setOnClickListener(view -> {
                if (autoPlay) {
                    autoPlay = false;
                    switchImage.setImageResource(R.mipmap.ic_switch_close);
                } else {
                    autoPlay = true;
                    switchImage.setImageResource(R.mipmap.ic_switch_open);
                }
                PreferenceUtils.putPreference(SettingsActivity.this, "setting_is_auto_play", autoPlay);
            });
        }
    }

    class SettingItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        TextView detailText;
        ImageView arrowIcon;
        ImageView notifyIcon;
        View divider;
        View spaceView;

        public SettingItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            arrowIcon = (ImageView) itemView.findViewById(R.id.list_arrow);
            divider = itemView.findViewById(R.id.divide);
            notifyIcon = (ImageView) itemView.findViewById(R.id.notify);
            detailText = (TextView) itemView.findViewById(R.id.detail);
            spaceView = itemView.findViewById(R.id.vSpace);

            itemView.setOnClickListener(this);
        }

        /**
         * Sets the title, and which of the arrow, notify icon and detail text are visible, from
         * the row code. Codes with no case here, such as ITEM_SPACE, leave the views as they were.
         */
        public void bind(SettingsAdapter adapter, int position) {
            int type = itemTypes.get(position);
            switch (type) {
                case ITEM_CLEAR_DATA:
                    titleText.setText(R.string.setting_clear_data);
                    arrowIcon.setVisibility(View.GONE);
                    notifyIcon.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    detailText.setVisibility(View.VISIBLE);
                    // Computed again on each bind, so rebinding this row refreshes the shown size.
                    String cacheSize = CacheSizeCalculator.getCacheSize(SettingsActivity.this);
                    detailText.setText(cacheSize);
                    break;
                case VIEW_TYPE_ITEM:
                    // feedback
                    titleText.setText(R.string.setting_feedback);
                    arrowIcon.setVisibility(View.VISIBLE);
                    notifyIcon.setVisibility(View.GONE);
                    detailText.setVisibility(View.GONE);
                    break;
                case ITEM_ABOUT:
                    titleText.setText(R.string.about);
                    arrowIcon.setVisibility(View.VISIBLE);
                    notifyIcon.setVisibility(View.GONE);
                    detailText.setVisibility(View.GONE);
                    break;
                case ITEM_USER_PROTOCOL:
                    titleText.setText(R.string.privacy_user_protocol);
                    arrowIcon.setVisibility(View.VISIBLE);
                    notifyIcon.setVisibility(View.GONE);
                    detailText.setVisibility(View.GONE);
                    break;
                case ITEM_USER_POLICY:
                    titleText.setText(R.string.privacy_user_policy);
                    arrowIcon.setVisibility(View.VISIBLE);
                    notifyIcon.setVisibility(View.GONE);
                    detailText.setVisibility(View.GONE);
                    break;
                case ITEM_USER_RIGHT:
                    titleText.setText(R.string.user_right_center);
                    arrowIcon.setVisibility(View.VISIBLE);
                    notifyIcon.setVisibility(View.GONE);
                    detailText.setVisibility(View.GONE);
                    break;
                case ITEM_NOTIFY:
                    titleText.setText(R.string.notify_setting);
                    arrowIcon.setVisibility(View.VISIBLE);
                    notifyIcon.setVisibility(View.GONE);
                    detailText.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            int itemType = itemTypes.get(position);
            switch (itemType) {
                case ITEM_ABOUT:
                    //进入关于页面
                    NavigationUtils.navigateFromActivity("/app_third/about", SettingsActivity.this);
                    break;
                case ITEM_CLEAR_DATA://说明一下清空缓存单独一个流程
                    MessageDialog dialog = new MessageDialog(SettingsActivity.this);
                    dialog.setMessageText(getString(R.string.setting_clear_cache_alert));
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearCache();
                        }
                    });
                    dialog.show();
                    break;
                case VIEW_TYPE_ITEM:
                    // feedback
                    NavigationUtils.navigateFromActivity("/app_third/feedback", SettingsActivity.this);
                    break;
                case ITEM_USER_PROTOCOL:
                case ITEM_USER_POLICY:
                    // Both legal pages share one route. Only the URL taken from the app configs
                    // and the initial title differ, and itemType picks them.
                    AppConfigs configs = AppConfigManager.getInstance().getAppConfigs();
                    Bundle b = new Bundle();
                    if (itemType == ITEM_USER_PROTOCOL) {
                        b.putString("url", configs.appParamList.h5protocol);
                        b.putString("page_initial_title", getString(R.string.privacy_user_protocol));
                    } else {
                        b.putString("url", configs.appParamList.h5policy);
                        b.putString("page_initial_title", getString(R.string.privacy_user_policy));
                    }
                    NavigationUtils.navigateFromActivityWithBundle("/app_third/agreement", SettingsActivity.this, b);
                    break;
                case ITEM_USER_RIGHT:
                    //进入用户权利中心
                    NavigationUtils.navigateFromActivity("/app_third/user_right", SettingsActivity.this);
                    break;
                case ITEM_NOTIFY:
                    //通知设置
                    NavigationUtils.navigateFromActivity("/app_third/msg_setting", SettingsActivity.this);
                    break;
                // Spacer and switch codes do nothing on a row click. The switch handles its own
                // taps in SwitchViewHolder.
                case ITEM_SPACE:
                    break;
                case ITEM_SWITCH:
                    break;
                default:
                    break;
            }
        }
    }

    public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holder view types. Their values equal ITEM_CLEAR_DATA (0), VIEW_TYPE_SPACE (1) and
         * VIEW_TYPE_ITEM (2), so comparing against either name gives the same result.
         */
        public static final int TYPE_SWITCH = 0;
        public static final int TYPE_SPACE = 1;
        public static final int TYPE_ITEM = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            // getItemViewType returns only 1, 0 or 2, so one of these branches matches each row.
            if (VIEW_TYPE_SPACE == viewType) {
                vh = new SpaceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_personal_space, parent, false));
            } else if (TYPE_ITEM == viewType) {
                vh = new SettingItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false));
            } else if (TYPE_SWITCH == viewType) {
                vh = new SwitchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch, parent, false));
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The view type is worked out again from itemTypes. The casts rely on
            // onCreateViewHolder having built the matching holder for that same type.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_SPACE:

                    break;
                case TYPE_ITEM:
                    ((SettingItemViewHolder) holder).bind(this, position);
                    break;
                case TYPE_SWITCH:
                    ((SwitchViewHolder) holder).bind(position);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Example: code ITEM_SPACE (9) gives view type 1, and ITEM_SWITCH (10) gives 0. Every
            // other code, including ITEM_CLEAR_DATA (0), gives 2 and gets a SettingItemViewHolder.
            int type = itemTypes.get(position);
            if (type == ITEM_SPACE) {
                return VIEW_TYPE_SPACE;
            } else if (type == ITEM_SWITCH) {
                return TYPE_SWITCH;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            return itemTypes.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.app_setting);
        // A saved OTA info JSON string is parsed into otaInfo only when it is non-empty. The empty
        // default leaves otaInfo null.
        String otaInfoJson = (String) PreferenceUtils.getPreference(this, "saved.ota.info", "");
        if (!TextUtils.isEmpty(otaInfoJson)) {
            otaInfo = JSON.parseObject(otaInfoJson, AppOtaInfo.class);
        }

        // Rows appear in this order: notify, spacer, clear data, feedback, user protocol, user
        // policy, then the user right center when the user-right-center feature is supported, and
        // finally about. That gives seven or eight rows.
        itemTypes.add(ITEM_NOTIFY);
        itemTypes.add(ITEM_SPACE);
        itemTypes.add(ITEM_CLEAR_DATA);
        itemTypes.add(VIEW_TYPE_ITEM);
        itemTypes.add(ITEM_USER_PROTOCOL);
        itemTypes.add(ITEM_USER_POLICY);
        if (AppUtils.isFeatureSupported(this, "user-right-center")) {
            itemTypes.add(ITEM_USER_RIGHT);
        }
        itemTypes.add(ITEM_ABOUT);
        // Runs after the list is complete, so the adapter sees every row when it is attached and
        // no notify call is needed.
        initViews();
    }

}
