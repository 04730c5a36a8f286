/*
 * Second step of the wifi guide. It tells the user to join the device wifi in system settings and,
 * on return, decides where to go next. Tapping goto_connect sets jumpedToWifiSettings and opens
 * the wifi settings; each resume after that shows a loading dialog that cannot be cancelled and
 * schedules CHECK_WIFI_MESSAGE 3 seconds later. handleMessage then checks the device wifi. If
 * connected, it sends back-to-gallery, which finishes every gallery screen except GalleryActivity;
 * otherwise it sends the wifi-guide exit, which closes both guide steps.
 */
package com.mibetro.electricscooter.ui.activity.gallery;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mibetro.electricscooter.ElectricScooter;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.model.config.ConfigModel;
import com.mibetro.electricscooter.ui.activity.WebViewActivity;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.util.AppHelper;

public class GuideStepTwoActivity extends BaseGalleryActivity {
    private static final int CHECK_WIFI_MESSAGE = 1;
    /**
     * Never cleared once set, so every resume after the first trip to the settings repeats the
     * check.
     */
    private boolean jumpedToWifiSettings;
    private TextView helperView;
    LoadingDialog loadingDialog;

    /**
     * Reads the app's label from the package manager so it can be put into the tip text.
     */
    private String getAppName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    private void showWifiTips() {
        TextView wifiTips = findViewById(R.id.wifi_tips);
        String appName = getAppName();
        wifiTips.setText(getString(R.string.elst_gallery_guide_step_two_info_1, appName));
    }

    /**
     * Replaces the base progress indicator with a LoadingDialog held in loadingDialog. A null
     * value means no dialog is showing.
     */
    @Override
    public void hideCircleProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showCircleProgress() {
        // Dismisses a dialog that is still open, so repeated resumes do not stack two dialogs.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        // Not cancelable, so the user waits for the 3 second check instead of dismissing it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elst_activity_gallery_guide_2);
        setTitle(R.string.elst_gallery_guide_step_two_title);
        showWifiTips();

        findViewById(R.id.goto_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpedToWifiSettings = true;
                AppHelper.openWifiSettings(GuideStepTwoActivity.this);
            }
        });
        helperView = findViewById(R.id.helper);
        helperView.setText(getString(R.string.elst_gallery_guide_step_two_info_2));
        helperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                IPlatformPlugin plugin = (IPlatformPlugin) BaseApplication.from(getApplicationContext())
                        .getPlatformPlugins().get(getPluginName());
                if (!(plugin instanceof ElectricScooter)) return;
                ConfigModel configModel = ((ElectricScooter) plugin).getConfigModel();
                if (configModel == null) return;
                // Same lookup as the step-one help link, but it opens the page for the wifi
                // password.
                bundle.putString("url", configModel.wifiPWDHelpPage);
                AppHelper.startActivity(GuideStepTwoActivity.this, WebViewActivity.class, bundle);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (jumpedToWifiSettings) {
            showCircleProgress();
            // Cancels a check still pending from an earlier resume, so only one check fires, 3000
            // ms after the latest resume.
            handler.removeMessages(CHECK_WIFI_MESSAGE);
            handler.sendEmptyMessageDelayed(CHECK_WIFI_MESSAGE, 3000);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == CHECK_WIFI_MESSAGE) {
            // The dialog is dismissed before either broadcast, because both broadcasts finish this
            // activity through the base exitReceiver.
            hideCircleProgress();
            if (ScooterUtils.isHighDeviceWifi(this, getPluginName())) {
                sendBackToGalleryBroadcast();
            } else {
                sendExitWifiGuideBroadcast();
            }
        }
    }
}
