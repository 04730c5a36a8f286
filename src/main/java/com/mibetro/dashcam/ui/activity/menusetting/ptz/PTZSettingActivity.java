/*
 * Hosts the PTZ settings screens and holds the device menu that they read. The menu arrives as
 * JSON in the launch intent and is parsed into hisiMenu. A returned result carrying a new menu
 * replaces it and is passed on as this activity's own result. menuJson and the resultReturned flag
 * are saved across recreation so that the result can be set again. PTZPositionSettingFragment is
 * loaded as the root fragment.
 */
package com.mibetro.dashcam.ui.activity.menusetting.ptz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

public class PTZSettingActivity extends BaseDeviceActivity {

    private static final int REQUEST_CODE_MENU = 1;

    public String menuJson;
    public HisiMenu hisiMenu;
    private boolean resultReturned;

    private static final String KEY_MENU = "menu";



    /**
     * The caller gets its result under request code 1; the menu JSON travels in the "menu" extra
     * and the device ID in "deviceId".
     */
    public static void start(Activity activity, String deviceId,String menuJson){
        Intent intent = new Intent(activity, PTZSettingActivity.class);
        intent.putExtra(KEY_MENU, menuJson);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent,REQUEST_CODE_MENU);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing or empty menu is ignored, which leaves the current menu and result unchanged.
        if (requestCode == REQUEST_CODE_MENU && resultCode == RESULT_OK) {
            if (data != null) {
                String menu = data.getStringExtra(KEY_MENU);
                if(!TextUtils.isEmpty(menu)){
                    menuJson = menu;
                    hisiMenu = JSON.parseObject(menu, HisiMenu.class);
                    setResult(RESULT_OK,data);
                    resultReturned = true;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptz_setting);
        // After recreation the saved menu takes precedence over the intent extra, and an empty
        // menu string leaves hisiMenu null.
        if (savedInstanceState != null) {
            menuJson = savedInstanceState.getString(KEY_MENU, "");
        } else {
            menuJson = getIntent().getStringExtra(KEY_MENU);
        }

        if(!TextUtils.isEmpty(menuJson)) {
            hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
        }
        // The new instance starts without the result that the old one set, so the result is set
        // again from the restored menu JSON.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")) {
            setResult(RESULT_OK, new Intent().putExtra(KEY_MENU, menuJson));
        }
        // Looking up the fragment first keeps a recreation from loading a second root fragment.
        PTZPositionSettingFragment fragment = findFragment(PTZPositionSettingFragment.class);
        if (fragment == null) {
            fragment = PTZPositionSettingFragment.newInstance();
            loadRootFragment(R.id.rootView, fragment);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_MENU, menuJson);
        outState.putBoolean("resultReturned", resultReturned);
    }



}
