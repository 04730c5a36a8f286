/*
 * Shows two Wi-Fi rows for the dash cam: a switch for the device's Wi-Fi boot setting and an entry
 * for changing the Wi-Fi password. onCreate restores a HisiMenu from saved state or from the
 * launch intent's JSON, builds the header from the device's SSID, and fills menuItems with the two
 * rows. Tapping the switch row flips the menu's wifibootenable between "1" and "0" through
 * SetEdogSwitchRequest. On success the updated menu JSON is returned to the caller with RESULT_OK.
 * Tapping the password row opens ChangePwdActivity with the device ID. The menu and the
 * resultReturned flag are saved across recreation.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.SetEdogSwitchRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置 - wifi
 */
public class SettingWifiActivity extends BaseDeviceActivity {
    /**
     * Key for the menu JSON in the launch intent, the saved bundle and the result intent.
     */
    public static final String EXTRA_MENU = "menu";
    /**
     * Request code used by start; the video-encoding and voice-control screens use the same value
     * 1.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Parsed device settings. When no JSON was supplied it stays null, and bind then attaches no
     * click listener to either row.
     */
    private HisiMenu menu;
    /**
     * True once returnResult has run; it is saved so a recreated instance sets the result again.
     */
    private boolean resultReturned;

    private RecyclerView recyclerView;
    private SettingWifiAdapter adapter;

    /**
     * Row order is the boot switch first and the password entry last; the last row draws no
     * divider.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();


    /**
     * Clears first so a repeated call cannot duplicate the two rows.
     */
    private void initData() {
        menuItems.clear();
        menuItems.add(SettingMenu.WIFI_SETTING);
        menuItems.add(SettingMenu.SET_WIFI_PASSPORT);
    }

    private void initView() {
        ImageView iv = (ImageView) findViewById(R.id.setting_top_iv); // 设置头部
        iv.setImageResource(R.mipmap.ic_setting_wifi);

        TextView tv = (TextView) findViewById(R.id.setting_top_tv); // 设置头部
        // The device's SSID is formatted into the header string.
        tv.setText(getString(R.string.dc_setting_wifi_name, getDevice().getSsid()));

        TextView desc = (TextView) findViewById(R.id.setting_desc);
        // This screen has no description line, so that view is hidden.
        desc.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new SettingWifiAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Packs the current menu as the RESULT_OK payload; a later call replaces the earlier result.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(menu));
        setResult(Activity.RESULT_OK, intent);
        resultReturned = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_new_wifi_setting);

        String menuContent;

        // Saved state is preferred, so a switch change made before recreation is not lost.
        if (savedInstanceState != null) {
            menuContent = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            menuContent = getIntent().getStringExtra(EXTRA_MENU);
        }

        if (!TextUtils.isEmpty(menuContent)) {
            menu = JSON.parseObject(menuContent, HisiMenu.class);
        }

        // Sets the earlier result again on the new instance, using the restored menu.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")) {
            returnResult();
        }

        // The adapter is attached before menuItems is filled; the rows are read when the list
        // binds them.
        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_MENU, JSON.toJSONString(menu));
        outState.putBoolean("resultReturned", resultReturned);
    }

    /**
     * Starts this screen for a result, with the menu JSON and the device ID as extras.
     */
    public static void start(Activity activity, String deviceId, String menuContent) {
        Intent intent = new Intent(activity, SettingWifiActivity.class);
        intent.putExtra(EXTRA_MENU, menuContent);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public class SettingWifiAdapter extends RecyclerView.Adapter<SettingWifiAdapter.SettingWifiViewHolder> {

        public class SettingWifiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            TextView valueView;
            TextView explainView;
            View arrowView;
            ImageView switchView;
            View dividerView;
            /**
             * Clickable area of the row; bind makes the holder its listener only when it finds
             * usable menu data.
             */
            LinearLayout settingLayout;

            public SettingWifiViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.name);
                valueView = (TextView) view.findViewById(R.id.value);
                explainView = (TextView) view.findViewById(R.id.setting_explain);
                arrowView = view.findViewById(R.id.list_arrow);
                switchView = (ImageView) view.findViewById(R.id.btn_switch);
                dividerView = view.findViewById(R.id.divide);
                settingLayout = (LinearLayout) view.findViewById(R.id.setting_ll);
            }

            /**
             * Each case sets the switch and arrow visibility, the texts and the listener, because
             * holders are recycled between rows.
             */
            public void bind(int position) {
                final SettingMenu menuItem = menuItems.get(position);
                explainView.setVisibility(View.VISIBLE);

                switch (menuItem) {
                    case WIFI_SETTING:
                        nameView.setText(R.string.dc_setting_wifi_open_auto);
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);

                        explainView.setText(R.string.dc_setting_wifi_explain1);
                        valueView.setText("");

                        // With no menu or an empty value, the switch is drawn off and cannot be
                        // tapped; otherwise "1" draws it on and any other value draws it off.
                        if (menu == null || TextUtils.isEmpty(menu.getWifibootenable())) {
                            switchView.setImageResource(R.mipmap.dc_ic_switch_close);
                            settingLayout.setOnClickListener(null);
                        } else {
                            switchView.setImageResource("1".equals(menu.getWifibootenable()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                            settingLayout.setOnClickListener(this);
                        }
                        break;
                    case SET_WIFI_PASSPORT:
                        nameView.setText(R.string.dc_setting_update_wifi_pwd);
                        switchView.setVisibility(View.GONE);
                        arrowView.setVisibility(View.VISIBLE);

                        explainView.setText(R.string.dc_setting_wifi_explain2);
                        valueView.setText("");

                        // The password row is clickable only when a menu was parsed.
                        if (menu == null) {
                            settingLayout.setOnClickListener(null);
                        } else {
                            settingLayout.setOnClickListener(this);
                        }
                        break;
                    default:
                        break;
                }
                // Only the last row hides its divider; with two rows, position 1 hides it and
                // position 0 shows it.
                if (position >= menuItems.size() - 1) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClick(View view) {
                // The holder's current adapter position, not a stored index, picks the row.
                final SettingMenu menuItem = menuItems.get(getAdapterPosition());
                switch (menuItem) {
                    case WIFI_SETTING: {
                        showCircleProgress();
                        if (menu == null || TextUtils.isEmpty(menu.getWifibootenable())) {
                            return;
                        }
                        // Toggle: "1" becomes "0", and any other value, such as "0", becomes "1".
                        final String value = "1".equals(menu.getWifibootenable()) ? "0" : "1";

                        new SetEdogSwitchRequest(SettingWifiActivity.this, new ResponseListener<Boolean>() {

                            @Override
                            public void onResponse(Boolean result) {
                                hideCircleProgress();
                                if (result) {
                                    // The local value and the icon change only on success; the
                                    // icon is updated on this holder directly rather than by
                                    // rebinding the list.
                                    menu.setWifibootenable(value);
                                    switchView.setImageResource("1".equals(value) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                                    returnResult();
                                    showSnack(getString(R.string.modify_success));
                                } else {
                                    showSnack(getString(R.string.modify_fail));
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                hideCircleProgress();
                                showSnack(getString(R.string.modify_fail));
                            }
                        }).send(value);
                    }
                    break;
                    case SET_WIFI_PASSPORT: {
                        // Opens the password screen for this device.
                        ChangePwdActivity.start(SettingWifiActivity.this, getDeviceID());
                    }
                    break;
                }
            }
        }


        @Override
        public void onBindViewHolder(SettingWifiViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public SettingWifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingWifiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return menuItems == null ? 0 : menuItems.size();
        }
    }
}
