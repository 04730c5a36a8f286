/*
 * Shows and changes a dashcam's electronic-dog settings, starting from a menu object passed in as
 * JSON and sending each change back to the caller as JSON in the activity result. A RecyclerView
 * joins a fixed banner row with a settings list whose rows depend on whether the main switch is
 * on. Tapping a switch flips its "0"/"1" value and sends it to the device; only a true reply
 * updates the local menu and the result. Turning the main switch on first needs a 4G check and an
 * accepted agreement screen. The join state is read from the server on start and re-read after the
 * agreement screen returns.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.Get4gStatus;
import com.mibetro.dashcam.request2.GetAuthData;
import com.mibetro.dashcam.request2.SetEnabledRequest;
import com.mibetro.dashcam.request2.SetFourOptions;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.Status4g;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress, snack, device-ID and title helpers come from BaseDeviceActivity; this class only
 * decides when to call them.
 */
public class SettingCloudElectronicDogActivity extends BaseDeviceActivity {

    //状态数据传递
    public static final String EXTRA_MENU = "menu";
    /**
     * This key and EXTRA_ADAS_ATTR_ALT hold the same string, so launch() writes the extra under
     * the key that onCreate() reads.
     */
    public static final String EXTRA_ADAS_ATTR = "adasAttr";
    public static final String EXTRA_ADAS_ATTR_ALT = "adasAttr";
    /**
     * Request code used by launch() for this screen, and checked in onActivityResult() for the
     * ADAS result block.
     */
    private static final int REQUEST_CODE = 1;

    private List<SettingMenu> menuItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView privacyTv;
    private TextView privacyTv2;
    private SettingItemAdapter settingAdapter;
    private ConcatAdapter wrapperAdapter;
    private HisiMenu hisiMenu;
    /**
     * Set once a result has been placed with setResult(), and saved across recreation so the
     * result can be placed again on the new instance.
     */
    private boolean resultReturned;
    private HisiDeviceAttr hisiDeviceAttr;
    /**
     * Lets the inner adapter and view holder classes pass the enclosing activity as a Context.
     */
    private Activity activity=this;
    /**
     * Holds the value picked by the last tap; it must outlive the tap, because turning the dog on
     * sends it only later, after the agreement screen returns with request code 10.
     */
    String switchValue ="";
    /**
     * 用户判断用户是否同意协议
     */
    private boolean isJoin =false;


    /**
     * Request code 10 marks the path where the user is turning the dog on; onActivityResult() then
     * sends the switch value as well.
     */
    private void openAgreementForElectronicDog(){
        startElectronicDogAgreement(10);
    }

    /**
     * Turning the dog on first checks 4G; the agreement screen opens only if that check passes.
     */
    private void tryOpenElectronicDog(){
        queryStatusData4g();
    }

    /**
     * Passes the current join flag so the agreement screen can show it; the caller's request code
     * tells onActivityResult() which path to take.
     */
    private void startElectronicDogAgreement(int requestCode){
        SettingCloudElectronicDogAgreementActivity.start(activity,getDeviceID(),isJoin, requestCode);
        overridePendingTransition(R.anim.second_activity_in, R.anim.first_activity_out);
    }
    private void queryStatusData4g(){
        new Get4gStatus(this, new ResponseListener<Status4g>() {
            @Override
            public void onResponse(Status4g data) {
                hideCircleProgress();
                // Only a status of exactly "1" counts as 4G ready; null data or any other value
                // shows the explanation dialog, and a request error closes the progress silently.
                if (data!=null&&"1".equals(data.getStatus4G())) {
                    openAgreementForElectronicDog();
                }else {
                    showWhy();
                }
            }
            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
            }
        }).fetch();
    }

    /**
     * 查询用户是否同意电子狗协议
     */
    private void queryFourOptions() {
        showCircleProgress();
        // A reply of "1" means the user has joined; null or any other string sets isJoin to false.
        new GetAuthData(this, new ResponseListener<String>() {
            @Override
            public void onResponse(String data) {
                hideCircleProgress();
                isJoin = "1".equals(data);
                //根据是否同意刷新顶部状态
                updateText();
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
            }
        }).fetch();
    }
    /**
     * 刷新数据
     */
    private void updateText(){
        //同意参加电子狗活动状态
        if (isJoin) {
            privacyTv.setText(R.string.dc_setting_cloud_electronic_dog_had_joined_status);
        }else {
            //不同意参加电子狗状态
            privacyTv.setText(R.string.dc_setting_cloud_electronic_dog_not_join_status);
        }
    }

    /**
     * Rebuilds the row list from hisiMenu and hides or shows both privacy texts. The main switch
     * row is always present.
     */
    private void refreshMenuItems() {
        menuItems.clear();

        menuItems.add(SettingMenu.ELECTRONIC_DOG);

        setPrivacyVisible(false);
        // Example: edog_on "1" gives five rows (switch, group title, photo, road condition, rate
        // limit) and shows the privacy texts; null menu, "" or "0" gives one row and hides them.
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on()) && "1".equals(hisiMenu.getEdog_on())) {

            menuItems.add(SettingMenu.GROUP_TITLE);
            menuItems.add(SettingMenu.ELECTRONIC_DOG_PHOTO);
            menuItems.add(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION);
            menuItems.add(SettingMenu.ELECTRONIC_DOG_RATELIMIT);

            setPrivacyVisible(true);
        }

        // A full refresh is needed because the number of rows can change between one and five.
        settingAdapter.notifyDataSetChanged();
    }

    /**
     * Both texts always share the same visibility.
     */
    private void setPrivacyVisible(boolean visible) {
        privacyTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        privacyTv2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run before refreshMenuItems(), which uses privacyTv, privacyTv2 and settingAdapter.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recycleView);
        privacyTv = findViewById(R.id.privacy_tv);
        privacyTv2 = findViewById(R.id.privacy_tv2);
        privacyTv2.setText(R.string.dc_setting_cloud_electronic_dog_agreement);

        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        settingAdapter = new SettingItemAdapter();
        // The banner adapter comes first, so it takes the first row and the settings rows follow
        // it.
        wrapperAdapter = new ConcatAdapter(new TopBannerAdapter(), settingAdapter);
        recyclerView.setAdapter(wrapperAdapter);

        //查询是否已经参加了电子狗活动
        queryFourOptions();


        //跳转到协议页
        privacyTv2.setOnClickListener(v -> {
            //活动隐私协议
            startElectronicDogAgreement(20);
        });
    }



    /**
     * 修改用户是否同意参加活动状态
     */
    public void changeJoin(String enable) {
        // Sends the join value to the server and, on a true reply, also refreshes the status text.
        showCircleProgress();
        new SetEnabledRequest(activity, new ResponseListener<Boolean>() {

            @Override
            public void onResponse(Boolean data) {
                hideCircleProgress();
                // The join state and text are updated only when the response is true.
                if (data) {
                    isJoin = "1".equals(enable);
                    updateText();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
            }
        }).setEnabled(enable);
    }

    /**
     * 修改用户是否同意参加活动状态，成功后只更新本地状态
     */
    public void setJoinStatus(String enable) {
        // Same request as changeJoin(), but a true reply only updates isJoin and leaves the status
        // text as it is.
        showCircleProgress();
        new SetEnabledRequest(activity, new ResponseListener<Boolean>() {

            @Override
            public void onResponse(Boolean data) {
                hideCircleProgress();
                if (!data) {
                    return;
                }
                isJoin = "1".equals(enable);
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
            }
        }).setEnabled(enable);
    }
    /**
     * 设置选项
     */
    private void setOpti(final String value, final SettingMenu sendType) {
        // Each menu type maps to its own SetFourOptions call: sendValue, sendValueTwo,
        // sendValueThree and sendValueFour. Every branch closes the progress on reply or error. A
        // false reply or an error shows the failure snack and leaves hisiMenu unchanged.
        showCircleProgress();
        switch (sendType) {
            case ELECTRONIC_DOG:
                new SetFourOptions(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean data) {
                        hideCircleProgress();
                        // Switching the dog off also sends a join value of "0". The switch state
                        // and the list are updated only when the device answers true. False
                        // keeps the old value and reports failure.
                        if (!data) {
                            showSnack(getString(R.string.modify_fail));
                            return;
                        }
                        // The join request runs as its own call with its own progress, and the
                        // menu update below does not wait for it.
                        if ("0".equals(value)) {
                             setJoinStatus("0");
                        }
                        // Changing edog_on changes the row count, so the list is rebuilt rather
                        // than just redrawn.
                        hisiMenu.setEdog_on(value);
                        refreshMenuItems();
                        showSnack(getString(R.string.modify_success));
                        // The result is refreshed after every successful change so the caller gets
                        // the latest menu even if more changes follow.
                        returnUpdatedMenu();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendValue(value);
                break;
            case ELECTRONIC_DOG_PHOTO:
                new SetFourOptions(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean data) {
                        hideCircleProgress();
                        if (data) {
                            // Sub-switches do not change the row count, so redrawing the existing
                            // rows is enough.
                            hisiMenu.setEdog_photo_enable(value);
                            settingAdapter.notifyDataSetChanged();
                            showSnack(getString(R.string.modify_success));
                            returnUpdatedMenu();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendValueTwo(value);
                break;
            case ELECTRONIC_DOG_RATELIMIT:
                new SetFourOptions(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean data) {
                        hideCircleProgress();
                        if (data) {
                            hisiMenu.setEdog_ratelimit_enable(value);
                            settingAdapter.notifyDataSetChanged();
                            showSnack(getString(R.string.modify_success));
                            returnUpdatedMenu();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendValueThree(value);
                break;
            case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                new SetFourOptions(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean data) {
                        hideCircleProgress();
                        if (data) {
                            hisiMenu.setEdog_roadconditions_enable(value);
                            settingAdapter.notifyDataSetChanged();
                            showSnack(getString(R.string.modify_success));
                            returnUpdatedMenu();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendValueFour(value);
                break;
        }
    }


    /**
     * Serializes the whole current menu with fastjson into the result Intent under EXTRA_MENU.
     * Each call overwrites the previous result.
     */
    private void returnUpdatedMenu() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, intent);
        resultReturned = true;
    }
    /**
     * 显示电子狗必要前提
     */
    private void showWhy(){
        // Shown when the 4G check does not return "1"; the single button has no action and only
        // closes the dialog.
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTitleText(getString(R.string.dc_setting_cloud_electronic_4g_dialog_title));
        messageDialog.setMessageText(getString(R.string.dc_setting_cloud_electronic_dog_4g_dialog_content));
        messageDialog.setSingleButton(getString(R.string.dc_p2pMonitor_streamlicensed_i_know), null);
        messageDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs the request code of this screen, an OK result and data. If the ADAS string is
        // empty nothing is copied. The six ADAS fields are copied into hisiMenu, which must not be
        // null here, and the caller's result is updated.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String adasAttrStr = data.getStringExtra(EXTRA_ADAS_ATTR_ALT);
            if (!TextUtils.isEmpty(adasAttrStr)) {
                HisiAdasAttr hisiAdasAttr = JSON.parseObject(adasAttrStr, HisiAdasAttr.class);
                hisiMenu.setAdas_on(hisiAdasAttr.getAdas_on());
                hisiMenu.setAdas_environment_lable(hisiAdasAttr.getAdas_environment_lable());
                hisiMenu.setAdas_lane_departure(hisiAdasAttr.getAdas_lane_departure());
                hisiMenu.setAdas_limber_crash(hisiAdasAttr.getAdas_limber_crash());
                hisiMenu.setAdas_limber_launch(hisiAdasAttr.getAdas_limber_launch());
                hisiMenu.setAdas_people_crash(hisiAdasAttr.getAdas_people_crash());
                returnUpdatedMenu();
            }
        }
        //回调状态-是否同意了电子狗
        if(requestCode==10&&resultCode==-1){
            // Agreement accepted on the turn-on path: the join state is re-read and the stored
            // switchValue, "1" from the tap, is sent as the new edog_on. The two requests run at
            // the same time.
            queryFourOptions();
            setOpti(switchValue,SettingMenu.ELECTRONIC_DOG);
        }
        //回调状态-未开启电子狗：是否同意了电子狗
        if(requestCode==20&&resultCode==-1){
            // Agreement opened from the privacy link: only the join state is re-read; no switch is
            // changed.
            queryFourOptions();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_recyclerview_with_privacy_agreement);
        setTitle(getString(R.string.dc_setting_cloud_electronic_dog_title));

        // Saved state wins over the launch Intent when both exist, so changes made before
        // recreation are not lost.
        String menuStr = "";
        String hisiAdasAttrStr = "";
        if (savedInstanceState != null) {
            // Only the menu and the result flag are written on save, so on restore the ADAS string
            // gets the empty default and hisiDeviceAttr is not parsed.
            menuStr = savedInstanceState.getString(EXTRA_MENU, "");
            hisiAdasAttrStr = savedInstanceState.getString(EXTRA_ADAS_ATTR, "");
        } else {
            menuStr = getIntent().getStringExtra(EXTRA_MENU);
            hisiAdasAttrStr = getIntent().getStringExtra(EXTRA_ADAS_ATTR);
        }

        if (!TextUtils.isEmpty(menuStr)) {
            hisiMenu = JSON.parseObject(menuStr, HisiMenu.class);
        }
        // setResult() is called again on the new instance so a caller still receives the changed
        // menu after recreation.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")) {
            returnUpdatedMenu();
        }
        if (!TextUtils.isEmpty(hisiAdasAttrStr)) {
            hisiDeviceAttr = JSON.parseObject(hisiAdasAttrStr, HisiDeviceAttr.class);
        }

        // An empty or missing menu string leaves hisiMenu null, which the rows show as closed
        // switches with no click handler.
        initViews();
        refreshMenuItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // fastjson writes the current hisiMenu, including changes from successful requests, so
        // onCreate() restores the changed menu.
        outState.putString(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        outState.putBoolean("resultReturned", resultReturned);
    }

    /**
     * Started for a result with REQUEST_CODE; the caller reads the updated menu JSON from
     * EXTRA_MENU in the returned Intent.
     */
    public static void launch(Activity activity, String deviceId, String hisiMenuStr, String hisiAdasAttrStr) {
        Intent intent = new Intent(activity, SettingCloudElectronicDogActivity.class);
        intent.putExtra(EXTRA_MENU, hisiMenuStr);
        intent.putExtra(EXTRA_ADAS_ATTR_ALT, hisiAdasAttrStr);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * Fixed header of exactly one row with the explanation text and icon; it holds no state.
     */
    public class TopBannerAdapter extends RecyclerView.Adapter<TopBannerAdapter.TopBannerViewHolder> {

        public class TopBannerViewHolder extends RecyclerView.ViewHolder {

            TextView topTv;

            ImageView topIv;

            public TopBannerViewHolder(View itemView) {
                super(itemView);
                topTv = itemView.findViewById(R.id.setting_top_tv);
                topIv = itemView.findViewById(R.id.setting_top_iv);
            }

            public void bind(int position) {
                topTv.setText(R.string.dc_setting_cloud_electronic_dog_explain);
                topIv.setImageResource(R.mipmap.ic_electronic_dog);
            }
        }

        @Override
        public TopBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TopBannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.include_setting_top, parent, false));
        }

        @Override
        public void onBindViewHolder(TopBannerViewHolder holder, int position) {
            // The position is passed on but not used, because the single row always looks the
            // same.
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    public class SettingItemAdapter extends RecyclerView.Adapter<SettingItemViewHolder> {

        @Override
        public SettingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(SettingItemViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The count follows menuItems, which refreshMenuItems() rebuilds with one or five
            // entries.
            return menuItems != null ? menuItems.size() : 0;
        }
    }

    /**
     * Binds one SettingMenu row. The views are reused between rows, so bind() sets visibility and
     * listeners in each branch.
     */
    public class SettingItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameTv;
        TextView valueTv;
        View arrowView;
        ImageView switchIv;
        View divideView;

        TextView explainTv;
        LinearLayout settingLl;

        public SettingItemViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name);
            valueTv = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchIv = itemView.findViewById(R.id.btn_switch);
            divideView = itemView.findViewById(R.id.divide);
            explainTv = itemView.findViewById(R.id.setting_explain);
            settingLl = itemView.findViewById(R.id.setting_ll);
        }

        public void bind(int position) {
            // Arrow and value text are reset each time, since no row type in this list uses them.
            SettingMenu settingMenu = menuItems.get(position);
            arrowView.setVisibility(View.GONE);
            valueTv.setText("");

            switch (settingMenu) {
                case GROUP_TITLE:
                    nameTv.setText(R.string.dc_setting_cloud_electronic_dog_broadcast_title);
                    // The group title is styled as a small heading and has no switch, divider or
                    // click action.
                    nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    nameTv.setTextColor(ContextCompat.getColor(activity, R.color.dc_text_color_222));
                    explainTv.setVisibility(View.GONE);
                    divideView.setVisibility(View.GONE);
                    switchIv.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                case ELECTRONIC_DOG:
                    nameTv.setText(R.string.dc_setting_cloud_electronic_dog_open);
                    explainTv.setVisibility(View.VISIBLE);
                    explainTv.setText(R.string.dc_setting_cloud_electronic_dog_open_explain);
                    divideView.setVisibility(View.VISIBLE);
                    switchIv.setVisibility(View.VISIBLE);
                    // A null menu or an empty value shows the switch closed and removes the click,
                    // so onClick() never reads a null menu. Only exactly "1" shows it open.
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getEdog_on())) {
                        switchIv.setImageResource(R.mipmap.dc_ic_switch_close);
                        settingLl.setOnClickListener(null);
                    } else {
                        switchIv.setImageResource("1".equals(hisiMenu.getEdog_on()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        settingLl.setOnClickListener(this);
                    }
                    break;
                case ELECTRONIC_DOG_RATELIMIT:
                    nameTv.setText(R.string.dc_eclouddog_road_facility);
                    explainTv.setVisibility(View.VISIBLE);
                    explainTv.setText(R.string.dc_setting_cloud_electronic_dog_broadcast_explain);
                    divideView.setVisibility(View.GONE);
                    switchIv.setVisibility(View.VISIBLE);
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getEdog_ratelimit_enable())) {
                        switchIv.setImageResource(R.mipmap.dc_ic_switch_close);
                        settingLl.setOnClickListener(null);
                    } else {
                        switchIv.setImageResource("1".equals(hisiMenu.getEdog_ratelimit_enable()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        settingLl.setOnClickListener(this);
                    }
                    break;
                case ELECTRONIC_DOG_PHOTO:
                    nameTv.setText(R.string.dc_eclouddog_electronic_eye);
                    explainTv.setVisibility(View.GONE);
                    divideView.setVisibility(View.GONE);
                    switchIv.setVisibility(View.VISIBLE);
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getEdog_photo_enable())) {
                        switchIv.setImageResource(R.mipmap.dc_ic_switch_close);
                        settingLl.setOnClickListener(null);
                    } else {
                        switchIv.setImageResource("1".equals(hisiMenu.getEdog_photo_enable()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        settingLl.setOnClickListener(this);
                    }
                    break;
                case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                    nameTv.setText(R.string.dc_eclouddog_road_condition);
                    explainTv.setVisibility(View.GONE);
                    divideView.setVisibility(View.GONE);
                    switchIv.setVisibility(View.VISIBLE);
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getEdog_roadconditions_enable())) {
                        switchIv.setImageResource(R.mipmap.dc_ic_switch_close);
                        settingLl.setOnClickListener(null);
                    } else {
                        switchIv.setImageResource("1".equals(hisiMenu.getEdog_roadconditions_enable()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        settingLl.setOnClickListener(this);
                    }
                    break;
            }

            // Hides the divider on the last settings row. Example: with five rows, position 4
            // loses it; with only the main switch, position 0 does.
            if (position >= menuItems.size() - 1) {
                divideView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // A row that was just removed or is not yet laid out has no position and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The position is used as an index into menuItems, so it must be the row's place in
            // the settings adapter and not include the banner row.
            SettingMenu menu = menuItems.get(getAdapterPosition());
            switch (menu) {
                case ELECTRONIC_DOG:
                    // Example: edog_on "1" gives "0" and is sent right away; "0" or anything else
                    // gives "1", which goes through the 4G check and the agreement screen first.
                    switchValue = "1".equals(hisiMenu.getEdog_on())?"0":"1";
                    if("1".equals(switchValue)){
                        //是否开启电子狗
                        tryOpenElectronicDog();
                    }else {
                        setOpti(switchValue,menu);
                    }
                    break;
                case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                    // Sub-switches flip the same way, "1" to "0" and anything else to "1", and are
                    // sent without checks.
                    switchValue = "1".equals(hisiMenu.getEdog_roadconditions_enable())?"0":"1";
                    setOpti(switchValue,menu);
                    break;
                case ELECTRONIC_DOG_PHOTO:
                    switchValue = "1".equals(hisiMenu.getEdog_photo_enable())?"0":"1";
                    setOpti(switchValue,menu);
                    break;
                case ELECTRONIC_DOG_RATELIMIT:
                    switchValue = "1".equals(hisiMenu.getEdog_ratelimit_enable())?"0":"1";
                    setOpti(switchValue,menu);
                    break;
                // The group title row and any other entry do nothing on click.
                default:
                    break;
            }
        }
    }
}
