/*
 * Runs the second step of the Wi-Fi setup guide: it shows how to join the mirror's Wi-Fi and opens
 * the system Wi-Fi settings. When the user comes back, it waits 3 seconds behind a loading dialog
 * that cannot be cancelled and then checks the connection. Connected sends the
 * back-to-gallery-main broadcast, which closes every screen except the gallery. Not connected
 * sends exit-Wi-Fi-guide, which closes both guide steps. The delay runs through the base class's
 * handler and handleMessage.
 */
package com.mibetro.smartmirror.ui.activity.gallery;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.SmartMirror;
import com.mibetro.smartmirror.model.config.ConfigModel;
import com.mibetro.smartmirror.ui.activity.WebViewActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

public class GuideStepTwoActivity extends BaseDeviceActivity {

    private static final int WHAT_CHECK_WIFI = 1;
    /**
     * Set when the Wi-Fi settings are opened and never cleared, so every later resume of this
     * screen runs the delayed check again.
     */
    private boolean waitingForWifi;
    LoadingDialog loadingDialog;
    private TextView helperTextView;

    /**
     * Supplies the app's visible label for the Wi-Fi tip text.
     */
    private String getAppLabel() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    private void showWifiTips() {
        final ImageView icon = findViewById(R.id.icon);
        // 70maiSmartMirror gets its own settings illustration; the other listed ids share the
        // Mijia one, and an unknown id keeps the layout's image.
        if (getPlugin().equals("70maiSmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mai_wifi_setting);
        else if (getPlugin().equals("MJSmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mj_wifi_setting);
        else if (getPlugin().equals("70mai2SmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mj_wifi_setting);
        else if (getPlugin().equals("70mai3SmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mj_wifi_setting);
        else if (getPlugin().equals("70mai4SmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mj_wifi_setting);
        else if (getPlugin().equals("70mai5SmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mj_wifi_setting);
        else if (getPlugin().equals("70mai6SmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mj_wifi_setting);
        else if (getPlugin().equals("FordSmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mj_wifi_setting);
        TextView textView = (TextView) findViewById(R.id.wifi_tips);
        String appName = getAppLabel();
        textView.setText(getString(R.string.sm_guide_step_two_info_1, MirrorHelper.getProductForm(getPlugin(), this), appName));
    }

    @Override
    public void hideCircleProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Any dialog already showing is dismissed first, so at most one loading dialog is held.
     * Clearing the field in hideCircleProgress makes a repeated hide do nothing.
     */
    @Override
    public void showCircleProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_guide_step_two);
        setTitle(R.string.sm_guide_step_two_title);
        showWifiTips();
        findViewById(R.id.goto_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingForWifi = true;
                AppHelper.openWifiSettings(GuideStepTwoActivity.this);
            }
        });
        helperTextView = findViewById(R.id.helper);
        helperTextView.setText(getString(R.string.sm_guide_step_two_info_2, MirrorHelper.getProductForm(getPlugin(), this)));
        helperTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IPlatformPlugin plugin = BaseApplication.from(getApplicationContext()).getPlatformPlugins().get(getPlugin());
                if (plugin instanceof SmartMirror) {
                    ConfigModel configModel = ((SmartMirror) plugin).getConfigModel();
                    if (configModel != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", configModel.wifiPWDHelpPage);
                        AppHelper.startActivity(GuideStepTwoActivity.this, WebViewActivity.class, bundle);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (waitingForWifi) {
            showCircleProgress();
            // Removing any queued check first means repeated resumes leave only one pending check,
            // which fires 3000 ms after the latest resume.
            handler.removeMessages(WHAT_CHECK_WIFI);
            handler.sendEmptyMessageDelayed(WHAT_CHECK_WIFI, 3000);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // For example, if the user joined the mirror's Wi-Fi, the check after 3 s finishes this
        // step, step one and every other non-gallery screen. Otherwise only the two guide steps
        // close.
        if (msg.what == WHAT_CHECK_WIFI) {
            hideCircleProgress();
            if (MirrorHelper.isConnectedToMirror(this,getPlugin())) {
                sendBackToGalleryMain();
            } else {
                sendExitWifiGuide();
            }
        }
    }
}
