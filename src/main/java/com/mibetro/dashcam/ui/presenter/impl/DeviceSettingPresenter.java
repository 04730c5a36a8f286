/*
 * Drives the dash-cam settings list: it picks which setting rows to show from the connected
 * camera's platform name and firmware, loads the camera's current values, and sends each change
 * the user makes back to the camera. Loading is a chain started by onPrepare that goes timestamp,
 * then Wi-Fi password, then menu settings, and each step moves on even when its own request fails.
 * The last step stores the values in the local device record and hands them to the SettingAdapter.
 * Changes arrive through onSettingChanged, which sends one request per row type and, on success,
 * writes the new value into the shared MenuSettings object and redraws the row. Some rows open
 * other screens whose results return through onActivityResult, and SD formatting hands off to
 * SdFormatRetryTask and SdStatusCallback for timed status polling.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.request.CarDVTimestampRequest;
import com.mibetro.dashcam.request.ConfirmRequest;
import com.mibetro.dashcam.request.MenuSettingsRequest;
import com.mibetro.dashcam.request.FactoryResetRequest;
import com.mibetro.dashcam.request.SetGSensorRequest;
import com.mibetro.dashcam.request.SetLcdPowerRequest;
import com.mibetro.dashcam.request.SetTimeStampRequest;
import com.mibetro.dashcam.request.SetMicRequest;
import com.mibetro.dashcam.request.SetP1nRequest;
import com.mibetro.dashcam.request.FormatSdRequest;
import com.mibetro.dashcam.request.SetBootMusicRequest;
import com.mibetro.dashcam.request.SetParkMonitoringRequest;
import com.mibetro.dashcam.request.SetWdrRequest;
import com.mibetro.dashcam.request.SetVideoQualityRequest;
import com.mibetro.dashcam.request.SetVoiceControlRequest;
import com.mibetro.dashcam.request.SetPowerOffDelayRequest;
import com.mibetro.dashcam.request.SetPowerOnWifiRequest;
import com.mibetro.dashcam.request.SetSpeakerVolumeRequest;
import com.mibetro.dashcam.request.SetVoiceLanguageRequest;
import com.mibetro.dashcam.request.SetLoopingVideoRequest;
import com.mibetro.dashcam.request.SetDateTimeFormatRequest;
import com.mibetro.dashcam.request.ParkingWireQueryRequest;
import com.mibetro.dashcam.request.WifiPasswordRequest;
import com.mibetro.dashcam.request.SetTimelapseRequest;
import com.mibetro.dashcam.model.CarDVTimestamp;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.AdvancedSettingActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.DeviceSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingSyncWheelPathActivity;
import com.mibetro.dashcam.ui.activity.mstar.MstarAdasSettingActivity;
import com.mibetro.dashcam.ui.activity.mstar.MstarParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.ui.activity.mstar.MstarSpeedPositionWatermarkActivity;
import com.mibetro.dashcam.ui.activity.mstar.MstarVideoSettingActivity;
import com.mibetro.dashcam.ui.adapter.SettingAdapter;
import com.mibetro.dashcam.ui.contract.ActivityResultHandler;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.base.util.VersionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves two screens through its two constructors: the main settings list, and the advanced
 * sub-list that the main list's ADVANCED_SETTING row opens. Both share the same change handling
 * and result handling.
 */
public class DeviceSettingPresenter implements ActivityResultHandler, SettingAdapter.SettingChangeListener {

    /**
     * Request code shared by every screen this presenter starts for a result: advanced settings,
     * park-monitor entry time, video settings and ADAS. onActivityResult therefore treats a
     * returned "menu" extra from any of them the same way.
     */
    private static final int REQUEST_ADVANCED_SETTING = 1;
    /**
     * Adapter that renders the rows; it receives this presenter through setPresenter, and the
     * presenter also implements its SettingChangeListener.
     */
    private SettingAdapter view;
    /**
     * Rows in display order as built here, before filtering. BG_LINE entries are separators.
     * indexOf on this list supplies the row position passed to notifyItemChanged, so for an entry
     * that appears more than once the first match wins.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();
    /**
     * Camera's current setting values. Null until fetchMenuSettings succeeds, or until the
     * advanced constructor or onActivityResult sets it. After that it is edited in place after
     * each successful change, so rows show the new value without a refetch.
     */
    private MenuSettings settings;
    /**
     * Camera clock read at load time. It stays null if that request fails or returns null; then a
     * successful SYSTEMTIME change only redraws the row, and the device record keeps its old
     * timestamp.
     */
    private CarDVTimestamp timestamp;
    /**
     * Camera Wi-Fi password; a null or empty value makes onPrepare restart loading from the
     * password step.
     */
    private String wifiPassword;
    /**
     * Package-private so SdFormatRetryTask and SdStatusCallback can reach it to send requests and
     * show snacks.
     */
    BaseDeviceActivity activity;
    /**
     * Blocking dialog used only while an SD format request is in flight; null whenever no dialog
     * is showing.
     */
    LoadingDialog progressDialog;

    /**
     * Builds the main settings list. BG_LINE always comes first, then the platform name picks a
     * fixed row set. Some rows also depend on the firmware version stored for this device; that
     * record is looked up before the branch and is null for a device never saved.
     */
    public DeviceSettingPresenter(DeviceSettingActivity activity, SettingAdapter view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
        DBDeviceInfo deviceInfo = DeviceDbService.getInstance(activity).findDeviceInfo(activity.getDeviceID());
        menuItems.add(SettingMenu.BG_LINE);
        // Wheel-path flag from preferences, default 0; the stored value must be an Integer or the
        // cast throws. Only the Mai2800HisiDashCam branch uses it, through addWheelPathMenu.
        int wheelPathUpgradeFlag = (Integer) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.wheelPath.upgrade", 0);
        if ("MJDashCam".equals(activity.getPlatformName())) {
            menuItems.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuItems.add(SettingMenu.GSENSOR);
            // Wi-Fi row only when a saved record exists and VersionUtils.isNewerVersion returns
            // false for its firmware against 1.0.11. With no saved record the row is left out.
            if (deviceInfo != null && !VersionUtils.isNewerVersion(deviceInfo.getFWversion(), "1.0.11")) {
                menuItems.add(SettingMenu.WIFI_SETTING);
            }
            menuItems.add(SettingMenu.SYSTEMTIME);
        } else if ("MJMirrorDashCam".equals(activity.getPlatformName())) {
            menuItems.add(SettingMenu.WIFI_SETTING);
            menuItems.add(SettingMenu.SET_WIFI_PASSPORT);
            menuItems.add(SettingMenu.GSENSOR);
            menuItems.add(SettingMenu.AUDIO);
            menuItems.add(SettingMenu.VOLUME);
            menuItems.add(SettingMenu.VOICE_CONTROL);
            menuItems.add(SettingMenu.VIDEO_QUALITY);
            menuItems.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.ABOUT);
        } else if ("MJDashCam1s".equals(activity.getPlatformName())) {
            menuItems.add(SettingMenu.BOOT_MUSIC);
            menuItems.add(SettingMenu.AUDIO);
            menuItems.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.GSENSOR);
            menuItems.add(SettingMenu.VOLUME);
            menuItems.add(SettingMenu.VOICE_CONTROL);
            menuItems.add(SettingMenu.VIDEO_QUALITY);
            menuItems.add(SettingMenu.SET_WIFI_PASSPORT);
            menuItems.add(SettingMenu.PARK_MONITORING);
            menuItems.add(SettingMenu.SD_STATUS);
            menuItems.add(SettingMenu.RESET);
            menuItems.add(SettingMenu.ABOUT);
        } else if ("MAIDashCam1s".equals(activity.getPlatformName())) {
            menuItems.add(SettingMenu.AUDIO);
            menuItems.add(SettingMenu.VOICE_CONTROL);
            menuItems.add(SettingMenu.VOLUME);
            menuItems.add(SettingMenu.RECORD_TIME);
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.ADVANCED_SETTING);
            menuItems.add(SettingMenu.SD_STATUS);
            menuItems.add(SettingMenu.RESET);
            menuItems.add(SettingMenu.VOICE_LANGUAGE);
            menuItems.add(SettingMenu.ABOUT);
        } else if ("MaiDashCamLowCostDown".equals(activity.getPlatformName())) {
            menuItems.add(SettingMenu.WIFI_SETTING);
            menuItems.add(SettingMenu.BOOT_MUSIC);
            menuItems.add(SettingMenu.VOICE_CONTROL);
            menuItems.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuItems.add(SettingMenu.VOLUME);
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.RECORD_TIME);
            menuItems.add(SettingMenu.GSENSOR);
            menuItems.add(SettingMenu.PARK_MONITORING);
            menuItems.add(SettingMenu.TIME_LAPSE);
            menuItems.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menuItems.add(SettingMenu.WDR);
            menuItems.add(SettingMenu.P1N);
            menuItems.add(SettingMenu.VOICE_LANGUAGE);
            menuItems.add(SettingMenu.SD_FORMAT);
            menuItems.add(SettingMenu.RESET);
            menuItems.add(SettingMenu.ABOUT);
        } else if ("Mai2800HisiDashCam".equals(activity.getPlatformName())) {
            menuItems.add(SettingMenu.WIFI_SETTING);
            menuItems.add(SettingMenu.AUDIO);
            menuItems.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.DATEFORMAT);
            menuItems.add(SettingMenu.VOICE_LANGUAGE);
            menuItems.add(SettingMenu.BG_LINE);
            menuItems.add(SettingMenu.GSENSOR);
            menuItems.add(SettingMenu.VOLUME);
            menuItems.add(SettingMenu.VIDEO_SETTING);
            menuItems.add(SettingMenu.RECORD_TIME);
            menuItems.add(SettingMenu.SPEED_WATERMARK);
            menuItems.add(SettingMenu.SET_WIFI_PASSPORT);
            menuItems.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menuItems.add(SettingMenu.BG_LINE);
            menuItems.add(SettingMenu.PARK_MONITORING_ACC);
            menuItems.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menuItems.add(SettingMenu.TIME_LAPSE);
            menuItems.add(SettingMenu.ADAS);
            menuItems.add(SettingMenu.ELECTRONIC_DOG);
            menuItems.add(SettingMenu.BG_LINE);
            // The wheel-path entry, when present, sits between the third separator and SD format;
            // see addWheelPathMenu for when it is added.
            addWheelPathMenu(wheelPathUpgradeFlag);
            menuItems.add(SettingMenu.SD_FORMAT);
            menuItems.add(SettingMenu.RESET);
            menuItems.add(SettingMenu.ABOUT);
        } else {
            menuItems.add(SettingMenu.WIFI_SETTING);
            menuItems.add(SettingMenu.SET_WIFI_PASSPORT);
            menuItems.add(SettingMenu.GSENSOR);
            menuItems.add(SettingMenu.AUDIO);
            menuItems.add(SettingMenu.VOLUME);
            // Voice control and video quality each need a saved record whose firmware passes the
            // matching DashCamUtils check. A device with no record gets neither row until a later
            // presenter is built after fetchMenuSettings has saved one.
            if (deviceInfo != null && DashCamUtils.isVersionAtLeast100(deviceInfo.getFWversion())) {
                menuItems.add(SettingMenu.VOICE_CONTROL);
            }
            if (deviceInfo != null && DashCamUtils.isVersionAtLeast0033(deviceInfo.getFWversion())) {
                menuItems.add(SettingMenu.VIDEO_QUALITY);
            }
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.CAMERA_CALIBRATE);
            menuItems.add(SettingMenu.SD_STATUS);
            menuItems.add(SettingMenu.RESET);
            menuItems.add(SettingMenu.ABOUT);
        }
        // The adapter shows the list returned by DashCamUtils.filterMenuSettings, not menuItems
        // directly.
        view.setMenuList(DashCamUtils.filterMenuSettings(activity, menuItems));
    }

    /**
     * Ends the UI state of a long operation: hides the circle progress and lets the screen turn
     * off again. Package-private so the SD-format polling classes can call it when polling ends.
     */
    final void releaseScreenLock() {
        activity.hideCircleProgress();
        activity.getWindow().getDecorView().setKeepScreenOn(false);
    }

    /**
     * Builds the advanced sub-list. Settings and Wi-Fi password come from the
     * AdvancedSettingActivity instead of requests, while timestamp stays null. onPrepare on this
     * presenter therefore starts its chain at the timestamp fetch.
     */
    public DeviceSettingPresenter(AdvancedSettingActivity activity, SettingAdapter view) {
        this.activity = activity;
        settings = activity.getMenuSettings();
        wifiPassword = activity.getWifi();
        this.view = view;
        view.setPresenter(this);
        // Only MAIDashCam1s has rows here; for any other platform menuItems is empty when it is
        // filtered and handed to the adapter.
        if ("MAIDashCam1s".equals(this.activity.getPlatformName())) { //针对MAIDashCam1s定制
            menuItems.add(SettingMenu.BG_LINE);
            menuItems.add(SettingMenu.WIFI_SETTING);
            menuItems.add(SettingMenu.BOOT_MUSIC);
            menuItems.add(SettingMenu.VIDEO_QUALITY);
            menuItems.add(SettingMenu.GSENSOR);
            menuItems.add(SettingMenu.PARK_MONITORING_ACC);
            menuItems.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menuItems.add(SettingMenu.TIME_LAPSE);
            menuItems.add(SettingMenu.WDR);
            menuItems.add(SettingMenu.LOGO_WATER_MARK);
            menuItems.add(SettingMenu.P1N);
            menuItems.add(SettingMenu.SET_WIFI_PASSPORT);
        }
        view.setMenuList(DashCamUtils.filterMenuSettings(activity, menuItems));
    }

    /**
     * First step of the load chain: stores the camera clock, then calls fetchWifiPassword after a
     * reply and after an error alike, so one failed step never stops the chain.
     */
    public void fetchTimestamp() {
        new CarDVTimestampRequest(activity, new ResponseListener<CarDVTimestamp>() {
            @Override
            public void onResponse(CarDVTimestamp result) {
                // A null reply keeps whatever timestamp was already held.
                if (result != null) {
                    timestamp = result;
                }
                fetchWifiPassword();
            }

            @Override
            public void onError(int errorCode, String msg) {
                fetchWifiPassword();
            }
        }).fetch();
    }

    /**
     * Second step: stores the reply as it comes, so a null reply overwrites an earlier password,
     * then continues to fetchMenuSettings even on error.
     */
    public void fetchWifiPassword() {
        new WifiPasswordRequest(activity, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                wifiPassword = result;
                fetchMenuSettings();
            }

            @Override
            public void onError(int errorCode, String msg) {
                fetchMenuSettings();
            }
        }).fetch();
    }

    /**
     * Closes the SD-format dialog; the null check makes extra calls harmless.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Last step of the load chain, and the one that hides the circle progress on every outcome. A
     * non-null reply replaces settings, is merged into the stored device record, and is pushed to
     * the adapter with timestamp and wifiPassword. A null reply or an error only shows the
     * connection-error snack and leaves settings as it was.
     */
    public void fetchMenuSettings() {
        new MenuSettingsRequest(activity, new ResponseListener<MenuSettings>() {
            @Override
            public void onResponse(MenuSettings result) {
                activity.hideCircleProgress();
                if (result != null) {
                    settings = result;
                    // The record is re-read on each fetch, so values saved by earlier connections
                    // survive unless the new reply carries a replacement.
                    DBDeviceInfo dbDeviceInfo = DeviceDbService.getInstance(activity).findDeviceInfo(activity.getDeviceID());
                    // No record yet for this device: start one keyed by the connection id, stored
                    // as BSSID, and the device id.
                    if (dbDeviceInfo == null) {
                        dbDeviceInfo = new DBDeviceInfo();
                        dbDeviceInfo.setBssid(activity.getConnectId());
                        dbDeviceInfo.setDeviceId(activity.getDeviceID());
                    }
                    // Each field is copied only when the camera sent a non-empty value, so fields
                    // the camera leaves out keep their saved values. The firmware date below is
                    // checked against null instead of emptiness.
                    if (!TextUtils.isEmpty(settings.getLCDPower())) {
                        dbDeviceInfo.setLCDPower(settings.getLCDPower());
                    }
                    if (!TextUtils.isEmpty(settings.getGSensor())) {
                        dbDeviceInfo.setGSensor(settings.getGSensor());
                    }
                    if (!TextUtils.isEmpty(settings.getFWversion())) {
                        // The saved firmware version is what the main constructor reads to choose
                        // its version-gated rows the next time the list is built.
                        dbDeviceInfo.setFWversion(settings.getFWversion());
                    }
                    if (settings.getFWversionDate() != null) {
                        dbDeviceInfo.setFWversionDate(settings.getFWversionDate());
                    }
                    if (!TextUtils.isEmpty(settings.getApkPwrOnWifi())) {
                        dbDeviceInfo.setApkPwrOnWifi(settings.getApkPwrOnWifi());
                    }
                    if (!TextUtils.isEmpty(settings.getApkLanguage())) {
                        dbDeviceInfo.setApkLanguage(settings.getApkLanguage());
                    }
                    if (!TextUtils.isEmpty(settings.getApkTFStatus())) {
                        dbDeviceInfo.setApkTFStatus(settings.getApkTFStatus());
                    }
                    if (!TextUtils.isEmpty(settings.getApkEventStorageAvailable())) {
                        dbDeviceInfo.setApkEventStorageAvailable(settings.getApkEventStorageAvailable());
                    }
                    if (!TextUtils.isEmpty(settings.getApkNormalStorageAvailable())) {
                        dbDeviceInfo.setApkNormalStorageAvailable(settings.getApkNormalStorageAvailable());
                    }
                    // Uses the timestamp from the chain's first step; if that step failed, the
                    // saved timestamp is left unchanged.
                    if (timestamp != null) {
                        dbDeviceInfo.setTimestamp(timestamp.getDate());
                    }
                    DeviceDbService.getInstance(activity).saveDeviceInfo(dbDeviceInfo);
                    view.updateSettingsWithTimestamp(settings, timestamp, wifiPassword);
                } else {
                    activity.showSnack(activity.getString(R.string.dc_connect_device_error));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.hideCircleProgress();
                activity.showSnack(activity.getString(R.string.dc_connect_device_error));
            }
        }).fetch();
    }

    // 格式化后轮询SD卡状态，超过5次重试视为失败
    final void retrySdFormat(int i) {
        // i counts status polls already scheduled. Format success calls with 0 and each non-READY
        // reply adds 1, so polls run for i = 0 through 5, six checks each 2 seconds after the
        // previous reply. The call with i = 6 reports failure.
        if (i > 5) {
            releaseScreenLock();
            activity.showSnack(activity.getString(R.string.dc_sd_format_fail));
            return;
        }
        // The task carries i, so its callback can pass i + 1 back here.
        activity.handler.postDelayed(new SdFormatRetryTask(this, i), 2000);
    }

    @Override
    public void onPrepare() {
        // Resumes the load chain at the first missing piece. No timestamp starts from the top, a
        // missing password starts at the password step, and missing settings only refetch
        // settings. When all three are present nothing is fetched and no progress is shown. Each
        // start is posted 400 ms later on the activity handler.
        if (timestamp == null) {
            activity.showCircleProgress();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchTimestamp();
                }
            }, 400);
        } else if (TextUtils.isEmpty(wifiPassword)) {
            activity.showCircleProgress();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchWifiPassword();
                }
            }, 400);
        } else if (settings == null) {
            activity.showCircleProgress();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchMenuSettings();
                }
            }, 400);
        }
    }

    /**
     * Sends the time-lapse value and, on success, stores it and redraws the row at index.
     * TIME_LAPSE calls it directly for any value other than ON, and after a YES from the
     * parking-wire check for ON.
     */
    public void updateTimelapse(final String value, final int index) {
        new SetTimelapseRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.hideCircleProgress();
                if (result) {
                    settings.setTimelapse(value);
                    view.notifyItemChanged(index);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.hideCircleProgress();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }
        }).applyValue(value);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the shared request code count, and only with RESULT_OK and a non-empty
        // "menu" extra. The JSON replaces the whole settings object rather than merging into it,
        // and the timestamp is not passed to the adapter on this path.
        if (requestCode == REQUEST_ADVANCED_SETTING) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String menuString = data.getStringExtra("menu");
                if (!TextUtils.isEmpty(menuString)) {
                    settings = JSON.parseObject(menuString, MenuSettings.class);
                    view.updateSettings(settings, wifiPassword);
                }
            }
        }
    }


    @Override
    public void onSettingChanged(final String value, final SettingMenu menu) {
        // ADVANCED_SETTING only opens a screen, so it skips the progress. The other screen-opening
        // rows show it and then hide it again at once in their cases.
        if (menu != SettingMenu.ADVANCED_SETTING) {
            activity.showCircleProgress();
        }

        // Row position for notifyItemChanged, looked up in menuItems; List.indexOf gives -1 when
        // the menu is not in the list.
        final int index = menuItems.indexOf(menu);
        // Menus with no case here, such as SD_STATUS or ABOUT, pass through the switch without
        // sending any request.
        switch (menu) {
            // Most cases follow this pattern: send the value, and on a true reply write it into
            // settings and redraw just that row. A false reply or an error leaves settings
            // untouched and only shows the failure snack. Every callback hides the circle progress
            // shown above.
            case SCREEN_POWER_DOWN_TIME:
                new SetLcdPowerRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setLCDPower(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(value);
                break;
            case GSENSOR:
                new SetGSensorRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setGSensor(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(value);
                break;
            // This row's value is stored as the power-on Wi-Fi field.
            case WIFI_SETTING:
                new SetPowerOnWifiRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setApkPwrOnWifi(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(value);
                break;
            // Stored as the recording-quality field.
            case VIDEO_QUALITY:
                new SetVideoQualityRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setApkRecQuality(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(value);
                break;
            // Stored as the microphone field.
            case AUDIO:
                new SetMicRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setApkGetMic(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(value);
                break;
            // Stored as the speaker-volume field.
            case VOLUME:
                new SetSpeakerVolumeRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setApkGetVol(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(value);
                break;
            // Stored as the speech-sensitivity field; VOICE_LANGUAGE later overwrites that same
            // field with the camera's value.
            case VOICE_CONTROL:
                new SetVoiceControlRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setApkGetSpeechSens(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(value);
                break;
            // Sends a confirm request without a value; a true reply updates the shown time
            // locally.
            case SYSTEMTIME:
                new ConfirmRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // The new time is taken from the phone, not read back from the camera.
                            // Every field of the pattern is zero-padded, so month 7 becomes "07".
                            // The pattern has five dashes, so the split yields exactly six parts.
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                            String dateTime1 = sdf.format(calendar.getTime());
                            String[] parts = dateTime1.split("-");
                            // With no timestamp loaded only the row redraw happens.
                            if (timestamp != null) {
                                timestamp.setYear(parts[0]);
                                timestamp.setMonth(parts[1]);
                                timestamp.setDay(parts[2]);
                                timestamp.setHour(parts[3]);
                                timestamp.setMinute(parts[4]);
                                timestamp.setSecond(parts[5]);
                            }
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        // This case shows its own time-setting error text instead of the generic
                        // failure.
                        activity.showSnack(activity.getString(R.string.dc_set_timeStamp_error));
                    }
                }).sendConfirm();
                break;
            case RESET:
                // The screen is kept on while the reset request runs; both callbacks turn it off
                // again.
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new FactoryResetRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        if (result) {
                            // Exact match on "MAIDashCam", so MAIDashCam1s takes the snack branch.
                            // The dialog appears 2 seconds after the reply and offers a single
                            // confirm button.
                            if ("MAIDashCam".equals(activity.getPlatformName())) {
                                activity.handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageDialog messageDialog = new MessageDialog(activity);
                                        messageDialog.setTitleText(activity.getString(R.string.dc_set_factory_reset_success_alert_title));
                                        messageDialog.setMessageText(activity.getString(R.string.dc_set_factory_reset_success_alert));
                                        messageDialog.setSingleButton(activity.getString(R.string.confirm), null);
                                        messageDialog.show();
                                    }
                                }, 2000);
                            } else {
                                activity.showSnack(activity.getString(R.string.dc_set_factory_reset_success));
                            }
                        } else {
                            activity.showSnack(activity.getString(R.string.dc_set_factory_reset_error));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_set_factory_reset_error));
                    }
                }).sendRequest();
                break;
            case BOOT_MUSIC:
                new SetBootMusicRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setBootMusic(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(value);
                break;
            case PARK_MONITORING:
                new SetParkMonitoringRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setParkMonitoring(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(value);
                break;
            // Opens the advanced screen with the current settings as JSON under "menu" and the
            // password under "wifi"; its result comes back through onActivityResult.
            case ADVANCED_SETTING:
                Intent intent = activity.newIntent(AdvancedSettingActivity.class);
                intent.putExtra("menu", JSON.toJSONString(settings));
                intent.putExtra("wifi", wifiPassword);
                activity.startActivityForResult(intent, REQUEST_ADVANCED_SETTING);
                break;
            case PARK_MONITOR_ENTERTIME:
                // On Mai2800HisiDashCam this row opens a separate screen instead of sending value.
                // Elsewhere value is sent and stored as the power-off delay.
                if ("Mai2800HisiDashCam".equals(activity.getPlatformName())) {
                    activity.hideCircleProgress();
                    Intent intentMstar = activity.newIntent(MstarParkMonitorEnterTimeActivity.class);
                    intentMstar.putExtra("menu", JSON.toJSONString(settings));
                    activity.startActivityForResult(intentMstar, REQUEST_ADVANCED_SETTING);
                } else {
                    new SetPowerOffDelayRequest(activity, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            activity.hideCircleProgress();
                            if (result) {
                                settings.setPowerOffDelay(value);
                                view.notifyItemChanged(index);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            activity.hideCircleProgress();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }).send(value);
                }
                break;
            case WDR:
                new SetWdrRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setWDR(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(value);
                break;
            case TIME_LAPSE:
                // Only turning time-lapse ON first checks the parking wire. The query must answer
                // exactly "YES" to continue; any other answer, including null, hides the progress
                // and shows an explanatory dialog instead of sending.
                if ("ON".equals(value)) {
                    new ParkingWireQueryRequest(activity, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String result) {
                            if ("YES".equals(result)) {
                                updateTimelapse(value, index);
                            } else {
                                activity.hideCircleProgress();
                                MessageDialog messageDialog = new MessageDialog(activity);
                                messageDialog.setMessageText(activity.getString(R.string.dc_time_lapse_fail));
                                messageDialog.setSingleButton(activity.getString(R.string.know), null);
                                messageDialog.show();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            activity.hideCircleProgress();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }).queryValue();
                } else {
                    // Values other than ON skip the wire check.
                    updateTimelapse(value, index);
                }
                break;
            case RECORD_TIME:
                new SetLoopingVideoRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setLoopingVideo(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(value);
                break;
            case VOICE_LANGUAGE:
                // A successful language change is followed by a full settings fetch, and the
                // progress stays up until that fetch ends. The outer reply only hides it on
                // failure.
                new SetVoiceLanguageRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        if (result) {
                            new MenuSettingsRequest(activity, new ResponseListener<MenuSettings>() {
                                @Override
                                public void onResponse(MenuSettings result) {
                                    activity.hideCircleProgress();
                                    if (result != null) {
                                        // Language comes from value and speech sensitivity from
                                        // the fetched reply; the other fields in settings keep
                                        // their local values.
                                        settings.setApkLanguage(value);
                                        settings.setApkGetSpeechSens(result.getApkGetSpeechSens());
                                        activity.showSnack(activity.getString(R.string.modify_success));
                                        // refreshMenu saves the whole fetched reply, and
                                        // notifyDataSetChanged then redraws every row.
                                        refreshMenu(result);
                                        view.notifyDataSetChanged();
                                    } else {
                                        activity.showSnack(activity.getString(R.string.modify_fail));
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String msg) {
                                    activity.hideCircleProgress();
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }).fetch();
                        } else {
                            activity.hideCircleProgress();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(value);
                break;
            case PARK_MONITORING_ACC:
                // Unlike TIME_LAPSE, any value other than OFF triggers the parking-wire check
                // here, and OFF goes straight to updateParkMonitoring. The if and else have no
                // braces; each governs the single statement after it.
                if (!"OFF".equals(value))
                    new ParkingWireQueryRequest(activity, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String result) {
                            if ("YES".equals(result)) {
                                updateParkMonitoring(value, index);
                            } else {
                                activity.hideCircleProgress();
                                MessageDialog messageDialog = new MessageDialog(activity);
                                messageDialog.setMessageText(activity.getString(R.string.dc_park_monitor_fail));
                                messageDialog.setSingleButton(activity.getString(R.string.know), null);
                                messageDialog.show();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            activity.hideCircleProgress();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }).queryValue();
                else
                    updateParkMonitoring(value, index);
                break;
            case P1N:
                new SetP1nRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setP1N(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(value);
                break;
            case SD_FORMAT:
                // SD format swaps the circle progress for a blocking LoadingDialog and keeps the
                // screen on while the request runs.
                activity.hideCircleProgress();
                showProgress(activity.getString(R.string.dc_sd_formating));
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new FormatSdRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        // The dialog and keep-screen-on end when the request replies. Any polling
                        // that follows runs without them and finishes through releaseScreenLock.
                        dismissProgress();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        if (result) {
                            // A true reply does not confirm completion; polling through
                            // retrySdFormat, starting at count 0, waits for a READY status.
                            retrySdFormat(0);

                        } else {
                            releaseScreenLock();
                            activity.showSnack(activity.getString(R.string.dc_sd_format_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        dismissProgress();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        releaseScreenLock();
                        activity.showSnack(activity.getString(R.string.dc_sd_format_fail));
                    }
                }).sendDefaultRequest();
                break;
            case LOGO_WATER_MARK:
                new SetTimeStampRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        // Stored as the timestamp-enable field.
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setApkTimeStampEn(value);
                            view.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(value);
                break;
            case VIDEO_SETTING:

                // Opened for a result under the shared request code, so a returned "menu" replaces
                // settings.
                activity.hideCircleProgress();
                Intent videoSettingIntent = activity.newIntent(MstarVideoSettingActivity.class);
                videoSettingIntent.putExtra("menu", JSON.toJSONString(settings));
                activity.startActivityForResult(videoSettingIntent, REQUEST_ADVANCED_SETTING);
                break;
            case SPEED_WATERMARK:
                activity.hideCircleProgress();
                // Opened through the target's own start helper with the device id and settings
                // JSON, not through startActivityForResult here.
                MstarSpeedPositionWatermarkActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(settings));
                break;
            case DATEFORMAT:
                new SetDateTimeFormatRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            settings.setDateTimeFormat(value);
                            // Redraws every row rather than only this one.
                            view.notifyDataSetChanged();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(value);
                break;
            case ADAS:
                activity.hideCircleProgress();
                // Opened for a result under the shared request code, like VIDEO_SETTING.
                Intent ADASIntent = activity.newIntent(MstarAdasSettingActivity.class);
                ADASIntent.putExtra("menu", JSON.toJSONString(settings));
                activity.startActivityForResult(ADASIntent, REQUEST_ADVANCED_SETTING);
                break;
            case WHEELPATH_ENTRANCE:
                activity.hideCircleProgress();
                // Opened through the target's start helper with the device id and settings JSON;
                // the row exists only when addWheelPathMenu added it.
                SettingSyncWheelPathActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(settings));
                break;
        }
    }

    /**
     * Replaces any dialog already showing, then shows one with setCancelable(false), so it stays
     * up until dismissProgress closes it.
     */
    public void showProgress(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Saves the freshly fetched settings for the activity's channel. For MAIDashCam1s it also
     * rebuilds menuItems with the same rows as the main constructor's MAIDashCam1s branch and
     * stores the filtered result back in menuItems for later row lookups. Other platforms keep
     * their list.
     */
    private void refreshMenu(MenuSettings result) {
        DashCamUtils.saveMenuSettings(activity, activity.getChannel(), result);
        if ("MAIDashCam1s".equals(activity.getPlatformName())) {
            menuItems.clear();
            menuItems.add(SettingMenu.BG_LINE);
            menuItems.add(SettingMenu.AUDIO);
            menuItems.add(SettingMenu.VOICE_CONTROL);
            menuItems.add(SettingMenu.VOLUME);
            menuItems.add(SettingMenu.RECORD_TIME);
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.ADVANCED_SETTING);
            menuItems.add(SettingMenu.SD_STATUS);
            menuItems.add(SettingMenu.RESET);
            menuItems.add(SettingMenu.VOICE_LANGUAGE);
            menuItems.add(SettingMenu.ABOUT);
            menuItems = DashCamUtils.filterMenuSettings(activity, menuItems);
        }
    }

    /**
     * Sends the park-monitoring value and on success stores it and redraws the row at index.
     * PARK_MONITORING_ACC reaches it after a YES wire check, or directly for OFF.
     */
    public void updateParkMonitoring(final String value, final int index) {
        new SetParkMonitoringRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.hideCircleProgress();
                if (result) {
                    settings.setParkMonitoring(value);
                    view.notifyItemChanged(index);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.hideCircleProgress();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }
        }).send(value);
    }

    /**
     * Adds the wheel-path entry only when the application reports the "wheel-path" feature as
     * supported and the stored upgrade flag is above 0.
     */
    private void addWheelPathMenu(int wheelPathUpgradeFlag) {
        if (BaseApplication.from(activity).isSupported("wheel-path")) {
            if (wheelPathUpgradeFlag > 0) {
                menuItems.add(SettingMenu.WHEELPATH_ENTRANCE);
            }
        }
    }
}
