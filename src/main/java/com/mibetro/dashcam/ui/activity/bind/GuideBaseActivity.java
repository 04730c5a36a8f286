/*
 * Base for the device-binding guide screens: it carries the category, plugin name and
 * WifiConnectParam from screen to screen, decides what Back does for each screen type, and closes
 * the whole guide at once. In onCreate the values come from the saved state or the launching
 * intent, and they go on through createIntent and onSaveInstanceState. Each instance registers for
 * a local exit broadcast in onCreate and finishes when it arrives, so exitGuide from any screen
 * closes all guide screens still alive.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.BackgroundChecker;
import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.NetworkUtils;

public class GuideBaseActivity extends BaseActivity {

    public static final String KEY_CATEGORY = "category";
    public static final String KEY_PLUGIN = "plugin";
    public static final String KEY_WIFI_CONNECT_PARAM = "wifi_connect_param";
    private static final String TAG = GuideBaseActivity.class.getSimpleName();

    /**
     * -1 means no category was chosen; onCreate rejects a start that has neither a category nor a
     * plugin name.
     */
    private int category = -1;
    private String pluginName;
    private WifiConnectParam wifiConnectParam;

    public int getCategory() {
        return category;
    }

    public String getPluginName() {
        return pluginName;
    }

    public WifiConnectParam getWifiConnectParam() {
        return wifiConnectParam;
    }

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Sizes the device image for three plugin names. MAIHisiDashCam2 gets 300 by 180 dp with a 30
     * dp bottom margin, and MAIDashCam and MAIDashCam1s get 201 by 128 dp with 40 dp. For any
     * other plugin the params are left as they are and not applied.
     */
    public void applyModelLayout(RelativeLayout.LayoutParams layoutParams, View imageView) {
        if ("MAIHisiDashCam2".equals(getPluginName())) {
            layoutParams.width = (int) DensityUtils.dpToPx(getResources(), 300);
            layoutParams.height = (int) DensityUtils.dpToPx(getResources(), 180);
            layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 30);
            imageView.setLayoutParams(layoutParams);
        } else if ("MAIDashCam".equals(getPluginName()) || "MAIDashCam1s".equals(getPluginName())) {
            layoutParams.width = (int) DensityUtils.dpToPx(getResources(), 201);
            layoutParams.height = (int) DensityUtils.dpToPx(getResources(), 128);
            layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 40);
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Forwards all three guide values so that the next screen's onCreate reads the same category,
     * plugin and WifiConnectParam from its intent.
     */
    public Intent createIntent(Class cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(KEY_CATEGORY, category);
        intent.putExtra(KEY_PLUGIN, pluginName);
        intent.putExtra(KEY_WIFI_CONNECT_PARAM, wifiConnectParam);

        return intent;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    /**
     * needClear also unregisters the BackgroundChecker listener and unbinds the process network.
     * Either way, the exit broadcast reaches every guide screen registered in onCreate, the caller
     * included.
     */
    public void exitGuide(boolean needClear) {
        if (needClear) {
            BackgroundChecker.getInstance(this).unregisterListener();
            NetworkUtils.unbindProcessNetwork(this);
            DashCamUtils.getAppName(getApplicationContext());
        }
        localBroadcastManager.sendBroadcast(new Intent("com.midr.cardvr.exit.guide"));

    }

    @Override
    public void onBackPressedSupport() {
        if (this instanceof StepOneActivity ||
                this instanceof CategoryGuideAcivity ||
                this instanceof BleStepOneActivity) {
            super.onBackPressedSupport();
        } else if (this instanceof ConectErrorActivity) {
            exitGuide(true);
        } else if (this instanceof BindActivity) {
            BindActivity bindActivity = (BindActivity) this;
            // Progress state is checked first, so it decides the message when both states are
            // true.
            if (bindActivity.isProgressState() || bindActivity.isConnectingState()) {
                showExitConfirm(
                        bindActivity.isProgressState() ? getString(R.string.dc_guide_exit_auth) : getString(R.string.dc_guide_exit_connect));
            } else {
                exitGuide(true);
            }
        } else if (this instanceof BleBindActivity) {
            BleBindActivity activity = (BleBindActivity) this;
            if (activity.isConnecting() || activity.isUploading()) {
                showExitConfirm(
                        activity.isConnecting() ? getString(R.string.dc_guide_exit_auth) : getString(R.string.dc_guide_exit_connect));
            } else {
                exitGuide(false);
            }
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent, so a recreated screen keeps a plugin name set later
        // through setPluginName.
        if (null != savedInstanceState) {
            category = savedInstanceState.getInt(KEY_CATEGORY, -1);
            pluginName = savedInstanceState.getString(KEY_PLUGIN);
            wifiConnectParam = savedInstanceState.getParcelable(KEY_WIFI_CONNECT_PARAM);
        } else {
            category = getIntent().getIntExtra(KEY_CATEGORY, -1);
            pluginName = getIntent().getStringExtra(KEY_PLUGIN);
            wifiConnectParam = getIntent().getParcelableExtra(KEY_WIFI_CONNECT_PARAM);
        }

        // Throws when both the plugin name and the category are missing, so later code can rely on
        // at least one; for example, a category of -1 implies a non-empty plugin name.
        if (TextUtils.isEmpty(pluginName) && category < 0) {
            AppLog.logDebug(pluginName + " is not an available plugin!");
            throw new IllegalArgumentException(pluginName + " is not an available device!");
        }

        // exitGuide and onDestroy both use this manager, so it must be set here before either can
        // run.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.midr.cardvr.exit.guide");
        localBroadcastManager.registerReceiver(exitReceiver, intentFilter);
    }

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收到exit.GuideActivity广播后结束自身的activity
            if ("com.midr.cardvr.exit.guide".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(exitReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CATEGORY, category);
        outState.putString(KEY_PLUGIN, pluginName);
        outState.putParcelable(KEY_WIFI_CONNECT_PARAM, wifiConnectParam);
    }

    /**
     * Cancel has no listener. Confirm first stops the running bind (BindActivity) or marks the BLE
     * flow finished (BleBindActivity), then exits the guide with cleanup.
     */
    public void showExitConfirm(String str) {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessageText(str);
        messageDialog.setLeftButton(getString(R.string.cancel), null);
        messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GuideBaseActivity.this instanceof BindActivity) {
                    ((BindActivity) GuideBaseActivity.this).stopBinding();
                } else if (GuideBaseActivity.this instanceof BleBindActivity) {
                    ((BleBindActivity) GuideBaseActivity.this).markFinished();
                }
                exitGuide(true);
            }
        });
        messageDialog.show();
    }
}
