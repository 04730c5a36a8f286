/*
 * Takes a HisiMenu as JSON from the launching intent, or from saved state after a recreation, and
 * parses it when it is non-empty. It then loads TurnOnOffAlertFragment into rootView unless one
 * was restored. The public hisiMenu field is the shared state: finish turns its current contents
 * back into JSON in a RESULT_OK intent for the caller.
 */
package com.mibetro.dashcam.ui.activity.menusetting.dr2200;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

public class TurnOnOffAlertActivity extends BaseDeviceActivity {

    private static final String MENU_KEY = "menu";
    /**
     * Fixed request code, so the caller always receives 1 for this screen.
     */
    private static final int REQUEST_CODE = 1;
    public HisiMenu hisiMenu;

    String menuJson;

    public static void start(Activity activity, String deviceId, String menuJson) {
        Intent intent = new Intent(activity, TurnOnOffAlertActivity.class);
        intent.putExtra(MENU_KEY, menuJson);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void returnMenuResult() {
        Intent intent = new Intent();
        // A null hisiMenu is serialised by fastjson as the string null.
        intent.putExtra(MENU_KEY, JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptz_setting);
        if (null != savedInstanceState) {
            // The empty-string default makes the TextUtils check below skip parsing.
            menuJson = savedInstanceState.getString(MENU_KEY, "");
        } else {
            menuJson = getIntent().getStringExtra(MENU_KEY);
        }

        if (!TextUtils.isEmpty(menuJson)) {
            hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
        }

        TurnOnOffAlertFragment fragment = findFragment(TurnOnOffAlertFragment.class);
        if (null == fragment) {
            fragment = TurnOnOffAlertFragment.newInstance();
            loadRootFragment(R.id.rootView, fragment);
        }
    }

    @Override
    public void finish() {
        returnMenuResult();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The result is also refreshed on destroy from whatever hisiMenu holds at that moment.
        returnMenuResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the live menu if it was parsed, or else the incoming JSON, so the next onCreate
        // restores the same state.
        outState.putString(MENU_KEY, null != hisiMenu ? JSON.toJSONString(hisiMenu) : menuJson);
    }
}
