/*
 * Hosts the park monitor screen: it sets the layout and title and adds a helper button that opens
 * a web page whose URL comes from the app configs. FragmentParkMonitor casts its host to this
 * class and uses it for touch interception and snackbars.
 */
package com.mibetro.midrive.app.mine.prakmonitor;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.util.AppHelper;

/**
 * Registered with ARouter under this path and group.
 */
@Route(path = "/app_second/park/monitor", group = "app_second", extras = 1)
public class ParkMonitorActivity extends BaseActivity {

    /**
     * Read at the end of onCreate; the helper button reads its URL only when clicked, so the value
     * is already set.
     */
    private AppConfigs appConfigs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_monitor);
        setTitle(R.string.park_monitor);
        setNextButton(getString(R.string.helper), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("url", appConfigs.appParamList.h5ParkMonitorHelper);
                b.putString("page_initial_title", getString(R.string.park_monitor_event_helper_title));
                AppHelper.startActivity(ParkMonitorActivity.this, WebViewActivity.class, b);
            }
        });
        appConfigs = AppConfigManager.getInstance().getAppConfigs();
    }

}
