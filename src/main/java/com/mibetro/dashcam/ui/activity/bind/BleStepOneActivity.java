/*
 * First screen of the Bluetooth guide. It shows a power illustration for certain plugins and
 * pulses an overlay for one of them. The next button hands off to AppHelper's Bluetooth check,
 * which decides whether this screen finishes or BleScanActivity opens. start opens the screen
 * through the route path and passes the plugin name as the plugin extra.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.bind.ble.BleScanActivity;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.NavigationUtils;

import io.reactivex.functions.Action;

@Route(path = "/dashcam/ble/step/one")
public class BleStepOneActivity extends GuideBaseActivity {
    private ImageView iconView;
    private View infoText;
    private ImageView iconAnimView;

    /**
     * The first action finishes this screen and the second opens the scan screen; AppHelper
     * decides which outcome of its check runs each one.
     */
    private void onNextClicked() {
        AppHelper.checkBluetoothEnvironment(this,
                new Action() {
                    @Override
                    public void run() throws Exception {
                        finish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        startActivity(createIntent(BleScanActivity.class));
                    }
                });
    }

    private void initViews() {
        iconView = findViewById(R.id.icon);
        iconAnimView = findViewById(R.id.icon_anim);
        infoText = findViewById(R.id.text3);

        if ("Mai1500HisiDashCam".equals(getPluginName())
                || "Mai1500HisiDashCamIntl".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_1500_wifi_power);
        } else if ("Mai2200HisiDashCam".equals(getPluginName())) {
            iconView.setImageResource(R.mipmap.dc_ic_2200_wifi_power);
            // This plugin hides the third info text and pulses an overlay image over the static
            // icon.
            infoText.setVisibility(View.GONE);
            startIconAnimation(R.mipmap.dc_ic_2200_wifi_power_anim);
        }

        findViewById(R.id.next).setOnClickListener(v -> onNextClicked());
    }

    /**
     * Fades the overlay from invisible to opaque over one second and back again, repeating
     * forever, which makes a two-second pulse.
     */
    private void startIconAnimation(@DrawableRes int id) {
        iconAnimView.setImageResource(id);
        AlphaAnimation a = new AlphaAnimation(0f, 1f);
        a.setDuration(1000);
        a.setRepeatMode(Animation.REVERSE);
        a.setRepeatCount(Animation.INFINITE);
        iconAnimView.startAnimation(a);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_ble_no_screen_guide_step_one_title);

        setContentView(R.layout.dc_activity_70mai_guide_ble_step_one);
        initViews();
    }

    public static void start(Context context, IPlatformPlugin plugin) {
        Bundle bundle = new Bundle();
        bundle.putString("plugin", plugin.getPlugin());
        NavigationUtils.navigateInContext("/dashcam/ble/step/one", context, bundle);
    }

}
