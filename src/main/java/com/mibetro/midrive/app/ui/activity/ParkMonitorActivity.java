/*
 * Shows the parking-monitor screen from its layout, with a title and a help button in the title
 * bar, and reads the app-wide configs into appConfigs; the help button's listener holds this
 * activity.
 */
package com.mibetro.midrive.app.ui.activity;

import android.content.Context;
import android.os.Bundle;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AccountService;
import com.mibetro.midrive.app.ui.BaseActivity;

public class ParkMonitorActivity extends BaseActivity {

    // app 全局配置
    AppConfigs appConfigs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_monitor);
        setTitle(R.string.park_monitor);
        setTitleRightText(getString(R.string.helper), new ParkMonitorHelpClickListener(this));

        appConfigs = AccountService.getInstance((Context) this).getAppConfigs();
    }
}
