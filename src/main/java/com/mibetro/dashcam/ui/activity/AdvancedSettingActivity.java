/*
 * Shows an editable list of advanced settings built from one of two JSON menu forms passed in as
 * extras, the HisiMenu form or the MenuSettings form. Both are parsed with fastjson, and initList
 * picks an adapter and presenter pair for whichever model exists, preferring HisiMenu. The
 * presenter receives activity results, and on back the current model is serialized under
 * MENU_EXTRA and returned with RESULT_OK. Saved state re-serializes the live models, so their
 * current values, not the JSON first received, survive recreation.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.adapter.DialogHelper;
import com.mibetro.dashcam.ui.adapter.SettingAdapter;
import com.mibetro.dashcam.ui.contract.ActivityResultHandler;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenter;
import com.mibetro.dashcam.ui.presenter.impl.HisiSettingPresenter;

public class AdvancedSettingActivity extends BaseDeviceActivity {

    /**
     * Keys for intent extras and for the saved bundle; MENU_EXTRA is also the key of the result
     * returned on back.
     */
    public static final String WIFI_EXTRA = "wifi";
    public static final String MENU_EXTRA = "menu";
    public static final String HISI_MENU_EXTRA = "hisi_menu";

    private String wifi;
    private String menuJson;
    private String hisiMenuJson;

    private HisiMenu hisiMenu;
    private MenuSettings menuSettings;

    public RecyclerView recyclerView;
    private DialogHelper hisiAdapter;
    private SettingAdapter menuAdapter;
    /**
     * Created once and filled only in onBackPressedSupport.
     */
    private Intent resultIntent = new Intent();
    /**
     * Stays null when neither model could be built, so activity results are then not forwarded.
     */
    private ActivityResultHandler presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_advanced_setting_title));
        if (null != savedInstanceState) {
            wifi = savedInstanceState.getString(WIFI_EXTRA);
            hisiMenuJson = savedInstanceState.getString(HISI_MENU_EXTRA);
            menuJson = savedInstanceState.getString(MENU_EXTRA);
        } else {
            wifi = getIntent().getStringExtra(WIFI_EXTRA);
            hisiMenuJson = getIntent().getStringExtra(HISI_MENU_EXTRA);
            menuJson = getIntent().getStringExtra(MENU_EXTRA);
        }
        // With both JSON strings empty, no list or presenter is set up; back still returns
        // RESULT_OK, just without a menu extra.
        if (TextUtils.isEmpty(menuJson) && TextUtils.isEmpty(hisiMenuJson)) {
            return;
        }
        // Both strings are parsed even when only one form was passed; initList then uses whichever
        // model is non-null.
        hisiMenu = JSON.parseObject(hisiMenuJson, HisiMenu.class);
        menuSettings = JSON.parseObject(menuJson, MenuSettings.class);
        initList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initList() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // HisiMenu wins when both models exist, so MenuSettings is shown only when there is no
        // HisiMenu.
        if (hisiMenu != null) {
            hisiAdapter = new DialogHelper(this);
            presenter = new HisiSettingPresenter(this, hisiAdapter);
            recyclerView.setAdapter(hisiAdapter);
            hisiAdapter.setData(hisiMenu, wifi);
        } else if (menuSettings != null) {
            menuAdapter = new SettingAdapter(this);
            presenter = new DeviceSettingPresenter(this, menuAdapter);
            recyclerView.setAdapter(menuAdapter);
            menuAdapter.updateSettings(menuSettings, wifi);
        }
    }

    public HisiMenu getHisiMenu() {
        return hisiMenu;
    }

    public MenuSettings getMenuSettings() {
        return menuSettings;
    }

    public String getWifi() {
        return wifi;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(WIFI_EXTRA, wifi);
        // Serializing the live model saves its current state; the raw JSON is the fallback when no
        // model was built from it.
        outState.putString(HISI_MENU_EXTRA, hisiMenu != null ? JSON.toJSONString(hisiMenu) : hisiMenuJson);
        outState.putString(MENU_EXTRA, menuSettings != null ? JSON.toJSONString(menuSettings) : menuJson);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the presenter initList created, which matches the adapter in use.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressedSupport() {
        if (hisiMenu != null) {
            // Both menu forms go under the same MENU_EXTRA key, so the caller has to know which
            // form it will receive.
            resultIntent.putExtra(MENU_EXTRA, JSON.toJSONString(hisiMenu));
        } else if (menuSettings != null) {
            resultIntent.putExtra(MENU_EXTRA, JSON.toJSONString(menuSettings));
        }
        // RESULT_OK is set on every back press, whether or not a menu was attached.
        setResult(RESULT_OK, resultIntent);
        super.onBackPressedSupport();
    }
}
