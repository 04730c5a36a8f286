/*
 * Runs the first step of the device guide. It loads stored device info, picks a welcome presenter
 * by the plugin's codec, and then on Next stores the device info through that presenter before
 * offering a voice-language choice. Once the language step is passed, completeGuide routes by
 * plugin to the install-way, camera-angle or power-button screen. A Jump button ends the guide at
 * once through finishUserGuide.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiConstants;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.ui.activity.bind.guide.dr2200.SelectInstallWayActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor.GeneralWelcomePresenter;
import com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor.HisiWelcomePresenter;
import com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor.WelcomePresenter;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.SelectListDialog;

import io.reactivex.functions.Consumer;

import java.util.Arrays;

public class DeviceGuideWelcomeActivity extends DeviceGuideBaseActivity {
    /**
     * Chosen near the end of onCreate, but only used from click handlers and selectLanguage, which
     * run after it is set.
     */
    private WelcomePresenter presenter;
    private DeviceDbService deviceDbService;

    /**
     * Starts live view through the presenter first, then offers the device's language list. With
     * no info or an empty list it goes straight to completeGuide.
     */
    private void selectLanguage() {
        presenter.startLiveView();
        DBDeviceInfo deviceInfo = getDeviceInfo();
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getApkLanguageList())) {
            final String[] languages = DashCamUtils.splitByDash(deviceInfo.getApkLanguageList());
            // When the current language is not in the list, selectedIndex is -1, so every pick
            // differs from it and calls setLanguage.
            final int selectedIndex = indexOfLanguage(languages, deviceInfo.getApkLanguage());
            SelectListDialog languageDialog = new SelectListDialog(this);
            languageDialog.setDialogTitle(getString(R.string.dc_voice_language_title));
            languageDialog.setItems(Arrays.asList(languages));
            languageDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    // Picking the current language again skips the change and moves on
                    if (position != selectedIndex) {
                        presenter.setLanguage(languages[position]);
                    } else {
                        completeGuide();
                    }
                }
            });
            languageDialog.show();
        } else {
            completeGuide();
        }
    }

    public void completeGuide() {
        if ("Mai2200HisiDashCam".equals(getPlugin())) {
            startActivity(createIntent(SelectInstallWayActivity.class));
        } else if (DashCamUtils.isMai1500Model(getPlugin())) {
            startActivity(createIntent(DeviceCameraAngleCheckActivity.class));
        } else {
            startActivity(createIntent(DeviceGuidePowerButtonActivity.class));
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back navigation is disabled on this screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_70mai_device_guide_welcome);
        setTitle(getString(R.string.dc_70mai_device_guide_welcome_title, DashCamUtils.getPluginName(this, getPlugin())));

        // Runs before any click can read getDeviceInfo, so stored info is used in preference to
        // creating a new record.
        loadDeviceInfo();
        deviceDbService = DeviceDbService.getInstance(this);

        setNextButton(getString(R.string.jump), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button skips the rest of the guide, passing true to finishUserGuide.
                finishUserGuide(deviceDbService, true);
            }
        });

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                showCircleProgress();
                // With a device but no stored info, a new record is built with the device id. The
                // BSSID is the Wi-Fi MAC for plugins that report BLE support and the device id
                // otherwise.
                if (getDeviceInfo() == null && getDevice() != null) {
                    final DBDeviceInfo deviceInfo = new DBDeviceInfo();
                    if (DashCamManager.getInstance(DeviceGuideWelcomeActivity.this).getDashCamByPlugin(getPlugin()).supportBLE())
                        deviceInfo.setBssid(getDevice().getWifiMac());
                    else deviceInfo.setBssid(getDevice().getDeviceId());
                    deviceInfo.setDeviceId(getDevice().getDeviceId());
                    addDisposable(
                            presenter.applyDeviceInfo(deviceInfo)
                                    .subscribe(
                                            (Consumer<Boolean>) deviceInfoDBResult -> {
                                                hideCircleProgress();
                                                setDeviceInfo(deviceInfo);
                                                selectLanguage();
                                            },
                                            (Consumer<Throwable>) throwable -> {
                                                hideCircleProgress();
                                                setDeviceInfo(deviceInfo);
                                                selectLanguage();
                                            })
                    );
                } else {
                    addDisposable(
                            presenter.applyDeviceInfo(getDeviceInfo())
                                    .subscribe(
                                            (Consumer<Boolean>) deviceInfoDBResult -> {
                                                hideCircleProgress();
                                                selectLanguage();
                                            },
                                            (Consumer<Throwable>) throwable -> {
                                                hideCircleProgress();
                                                selectLanguage();
                                            })
                    );
                }
            }
        });

        ImageView iconView = (ImageView) findViewById(R.id.icon);
        TextView welcomeInfo = (TextView) findViewById(R.id.text1);

        setGuideViewLayout((RelativeLayout.LayoutParams) iconView.getLayoutParams(), iconView);
        // Plugins whose codec equals the configured media source type get GeneralWelcomePresenter;
        // all others get HisiWelcomePresenter.
        if (ApiConstants.mediaSourceType == DashCamUtils.getModelCodec(getPlugin())) {
            presenter = new GeneralWelcomePresenter(this);
        } else {
            presenter = new HisiWelcomePresenter(this);
        }
        iconView.setImageResource(DashCamManager.getInstance(this).getDashCamByPlugin(getPlugin()).getPluginIllustration());
        welcomeInfo.setText(presenter.getWelcomeInfo());
    }

    /**
     * A device that came without its info gets the info stored for it, if any.
     */
    private void loadDeviceInfo() {
        if (getDevice() != null && getDeviceInfo() == null) {
            setDeviceInfo(DeviceDbService.getInstance(this).findDeviceInfo(getDevice().getDeviceId()));
        }
    }

    /**
     * Compares with equals on list entries, so the first exact, case-sensitive match wins. For
     * list {a, b, b} and language b, the result is 1.
     */
    public int indexOfLanguage(String[] languages, String language) {
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(language)) {
                return i;
            }
        }
        // No match, including a null language, yields -1.
        return -1;
    }

    /**
     * Serializes the device to JSON under "device" and the plugin name resolved for it under
     * "plugin"; "deviceinfo" is added only for non-null info.
     */
    public static void start(Context context, DBDevice device, DBDeviceInfo deviceInfo) {
        Intent intent = new Intent(context, DeviceGuideWelcomeActivity.class);
        intent.putExtra("plugin", DashCamUtils.getPluginForDevice(context, device).getPlugin());
        intent.putExtra("device", JSON.toJSONString(device));
        if (deviceInfo != null)
            intent.putExtra("deviceinfo", JSON.toJSONString(deviceInfo));

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as a service.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startWithPlugin (Context context, String plugin, Bundle extras) {
        Intent intent = new Intent(context, DeviceGuideWelcomeActivity.class);
        intent.putExtra("plugin", plugin);
        // Extras are merged after the plugin is set, so a "plugin" key in extras replaces the
        // plugin argument.
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
