/*
 * Shows the power-button step of the device setup guide and moves on to the
 * camera-light-brightness step. onCreate picks the info texts and the icon by comparing
 * getPlugin() with fixed plugin strings. Pressing next first calls completeGuide, which sends
 * ConfirmRequest or SendCommand depending on the plugin, and then opens the next step at once.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.ConfirmRequest;
import com.mibetro.dashcam.request2.SendCommand;
import com.mibetro.midrive.base.service.callback.ResponseListener;

/**
 * Power-button guide step. Texts and icon depend on getPlugin(), and any plugin not named here
 * keeps the layout's defaults.
 */
public class DeviceGuidePowerButtonActivity extends DeviceGuideBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_power_button);
        setTitle(R.string.dc_70mai_device_guide_power_button_title);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is only fired here. startActivity runs straight after it without
                // waiting for a reply, and both listeners are empty, so the next step opens
                // whether the request succeeds, fails or never answers.
                completeGuide();
                startActivity(createIntent(DeviceGuideCamLightBrightActivity.class));
            }
        });
        TextView info2 = (TextView) findViewById(R.id.info_2);
        TextView info3 = (TextView) findViewById(R.id.info_3);
        TextView info4 = (TextView) findViewById(R.id.info_4);
        View text6 = findViewById(R.id.text6);
        ImageView icon = (ImageView) findViewById(R.id.icon);
        // The cast assumes the icon's parent is a RelativeLayout. setGuideViewLayout receives the
        // icon's live params together with the view.
        setGuideViewLayout((RelativeLayout.LayoutParams) icon.getLayoutParams(), icon);

        // "Mai1300HisDashCam" gets the same texts and icon as the two MAIDashCam plugins. It is
        // not listed in completeGuide, though, so pressing next sends nothing for it.
        if ("MAIDashCam".equals(getPlugin()) || "MAIDashCam1s".equals(getPlugin())
                || "Mai1300HisDashCam".equals(getPlugin())) {
            info2.setText(R.string.dc_70mai_device_guide_power_button_info_2);
            info3.setText(R.string.dc_70mai_device_guide_power_button_info_3);
            icon.setImageResource(R.mipmap.dc_ic_70mai_device_wifi_power);
        } else if ("MAIHisiDashCam2".equals(getPlugin())) {
            info2.setText(R.string.dc_70mai_device_guide_power_button_info_2_dr0007);
            info3.setText(R.string.dc_70mai_device_guide_power_button_info_3_dr0007);
            // text6 is hidden only for MAIHisiDashCam2. Every other plugin keeps it visible.
            text6.setVisibility(View.GONE);
            icon.setImageResource(R.mipmap.dc_ic_hisi2_device_power);
        }
        // This is a separate if, not an else-if. The 1500 names match none of the earlier
        // branches, so at most one branch applies. It is the only branch that shows the operate
        // title and sets info4.
        if ("Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
            findViewById(R.id.guide_welcome_button_operate_title).setVisibility(View.VISIBLE);
            info2.setText(R.string.dc_70mai_device1500_guide_power_button_info_2);
            info3.setText(R.string.dc_70mai_device_guide_power_button_info_3);
            info4.setText(R.string.dc_70mai_device1500_guide_power_button_info_4);
            icon.setImageResource(R.mipmap.dc_ic_70mai_device1500_wifi_power);
        }
    }

    /**
     * Plugins missing from both lists send no request. The reply is ignored in every case.
     */
    private void completeGuide() {
        if ("MAIDashCam".equals(getPlugin()) || "MAIDashCam1s".equals(getPlugin())) {
            new ConfirmRequest(this, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {

                }

                @Override
                public void onError(int errCode, String message) {

                }
            }).sendConfirm();
        } else if ("MAIHisiDashCam2".equals(getPlugin())
                || "Mai1500HisiDashCam".equals(getPlugin())
                || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
            // SendCommand is shared by MAIHisiDashCam2 and both 1500 variants, and it is started
            // with fetch() instead of sendConfirm().
            new SendCommand(this, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {

                }

                @Override
                public void onError(int errCode, String message) {

                }
            }).fetch();
        }
    }

}
