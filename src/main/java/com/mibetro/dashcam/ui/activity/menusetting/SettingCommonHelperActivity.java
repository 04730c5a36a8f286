/*
 * Hosts one guide fragment in fl_container, chosen by the int "guide" extra. GUIDE_ADAS_EXPLAIN
 * shows AdasGuideFragment with the ADAS explanation text. Any other value except -1 shows
 * ArNavFragment.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

public class SettingCommonHelperActivity extends BaseDeviceActivity {

    public static final String GUIDE_KEY = "guide";

    public static final int GUIDE_ADAS_EXPLAIN = 0;

    public static final int GUIDE_MAP = 1;

    private int guide;

    public static void start(Activity activity, String deviceId, int guide) {
        Intent starter = new Intent(activity, SettingCommonHelperActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra(GUIDE_KEY, guide);
        activity.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_adas_helper);

        if (getIntent() != null) {
            // A missing extra gives -1, which skips the transaction and leaves the container
            // empty.
            guide = getIntent().getIntExtra(GUIDE_KEY, -1);
        }
        if(guide != -1){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Only 0 picks the ADAS guide, so GUIDE_MAP and any other non-negative value fall to
            // the navigation fragment. replace runs on each onCreate, so a re-created activity
            // swaps in a new fragment instead of stacking a second one.
            if(guide == GUIDE_ADAS_EXPLAIN) {
                transaction.replace(R.id.fl_container, AdasGuideFragment.newInstance(getString(R.string.dc_setting_adas_explain3))).commit();
            }else{
                transaction.replace(R.id.fl_container, ArNavFragment.newInstance(getString(R.string.dc_AMAP))).commit();
            }
        }
    }
}
