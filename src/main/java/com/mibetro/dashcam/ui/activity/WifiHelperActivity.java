/*
 * Shows a Wi-Fi connection help screen and swaps three of its images for device-specific pictures,
 * chosen by matching getPluginName() against a fixed set of plugin names. When no name matches,
 * the layout's own images are left in place.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.bind.GuideBaseActivity;

public class WifiHelperActivity extends GuideBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_wifi_helper);
        setTitle(R.string.dc_wifi_helper_title);
        // These lookups must come after setContentView because findViewById searches the inflated
        // layout. Views 1, 2 and 4 are the only images this screen changes.
        ImageView iv1 = (ImageView) findViewById(R.id.device_wifi_1);
        ImageView iv2 = (ImageView) findViewById(R.id.device_wifi_2);
        ImageView iv4 = (ImageView) findViewById(R.id.device_wifi_4);
        // The constant sits on the left of equals, so a null plugin name matches no branch and
        // causes no exception.
        if ("MJMirrorDashCam".equals(getPluginName())) {
            iv1.setImageResource(R.mipmap.dc_ic_mj_mirror_device_wifi_1);
            iv2.setImageResource(R.mipmap.dc_ic_mj_mirror_device_wifi_2);
            iv4.setImageResource(R.mipmap.dc_ic_mj_mirror_device_wifi_4);
        } else if ("MJDashCam1s".equals(getPluginName())) {
            iv1.setImageResource(R.mipmap.dc_ic_midrv2_device_wifi_1);
            iv2.setImageResource(R.mipmap.dc_ic_midrv2_device_wifi_2);
            iv4.setImageResource(R.mipmap.dc_ic_midrv2_device_wifi_4);
        } else if ("MAIHisiDashCam".equals(getPluginName()) || "Mai16HisDashCam".equals(getPluginName())) {
            iv1.setImageResource(R.mipmap.dc_ic_hisi_device_wifi_1);
            iv2.setImageResource(R.mipmap.dc_ic_hisi_device_wifi_2);
            iv4.setImageResource(R.mipmap.dc_ic_hisi_device_wifi_4);
        } else if ("MAIHisiMirrorDashCam".equals(getPluginName())) {
            iv1.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_wifi_1);
            iv2.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_wifi_2);
            iv4.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_wifi_4);
        } else if ("MaiDashCamLowCostDown".equals(getPluginName())) {
            iv1.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_1);
            iv2.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_2);
            iv4.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_4);
        } else if ("MAI4KHisiDashCam".equals(getPluginName())) {
            iv1.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_1);
            iv2.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_2);
            iv4.setImageResource(R.mipmap.dc_ic_mailowcost_device_wifi_4);
        }
    }
}
