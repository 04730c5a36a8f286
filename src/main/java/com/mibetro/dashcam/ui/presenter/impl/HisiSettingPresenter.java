/*
 * Drives the device settings list for a range of camera platforms. It builds the ordered list of
 * menu items for the current platform, loads the device's current values, and turns each user
 * change into a device request. Loading is a chain started by onPrepare: loadDeviceAttr leads to
 * loadWifiInfo and then to loadMenu, and the menu step hands menu, deviceAttr and wifiKey to the
 * DialogHelper through setData. The DialogHelper calls back into onSettingChanged with the chosen
 * value and item. That method either sends a request and, on success, writes the value into the
 * shared menu object and redraws the row, or opens a sub-screen with the menu serialized as JSON.
 * Sub-screens started with REQUEST_CODE return updated menu and deviceAttr JSON through
 * onActivityResult.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.request2.SetP1nRequest;
import com.mibetro.dashcam.request2.SetVoiceControlRequest;
import com.mibetro.dashcam.request2.BooleanUploadTask;
import com.mibetro.dashcam.request2.CheckBackSensor;
import com.mibetro.dashcam.request2.DisableOptionRequest;
import com.mibetro.dashcam.request2.SetVideoCodecRequest;
import com.mibetro.dashcam.request2.GetMenu;
import com.mibetro.dashcam.request2.GetWifiInfoAlt;
import com.mibetro.dashcam.request2.HisiDeviceAttrTask;
import com.mibetro.dashcam.request2.LogFileTask;
import com.mibetro.dashcam.request2.ParkingWireRequest;
import com.mibetro.dashcam.request2.SetAudioMuteRequest;
import com.mibetro.dashcam.request2.SetCarWarningRequest;
import com.mibetro.dashcam.request2.SetBootMusicRequest;
import com.mibetro.dashcam.request2.SetDateFormatRequest;
import com.mibetro.dashcam.request2.SetEdogSwitchRequest;
import com.mibetro.dashcam.request2.SetCollisionLevelRequest;
import com.mibetro.dashcam.request2.SetScreenSleepTimeRequest;
import com.mibetro.dashcam.request2.SetVolumeRequest;
import com.mibetro.dashcam.request2.SetTimeLapseRequest;
import com.mibetro.dashcam.request2.SetLogoShowRequest;
import com.mibetro.dashcam.request2.SetParkingEnterTimeRequest;
import com.mibetro.dashcam.request2.SetPairRequest;
import com.mibetro.dashcam.request2.SetParkingThresholdRequest;
import com.mibetro.dashcam.request2.SetPowerOnWifiRequest;
import com.mibetro.dashcam.request2.SetRearviewRequest;
import com.mibetro.dashcam.request2.SetSplitTimeRequest;
import com.mibetro.dashcam.request2.SetSoundEnableRequest;
import com.mibetro.dashcam.request2.SetSpeedUnitRequest;
import com.mibetro.dashcam.request2.SetWatermarkRequest;
import com.mibetro.dashcam.request2.SetBrightnessRequest;
import com.mibetro.dashcam.request2.SetScreenSaverTimeRequest;
import com.mibetro.dashcam.request2.SetVoiceLanguageRequest;
import com.mibetro.dashcam.request2.StartRecordingRequest;
import com.mibetro.dashcam.request2.SetSystemTimeRequest;
import com.mibetro.dashcam.ui.activity.AdvancedSettingActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.DeviceSettingActivity;
import com.mibetro.dashcam.ui.activity.ElectronicDogSettingActivity;
import com.mibetro.dashcam.ui.activity.ParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.ui.activity.TimeZoneActivity;
import com.mibetro.dashcam.ui.activity.hisi.AdasSettingActivity;
import com.mibetro.dashcam.ui.activity.hisi.ParkMonitorSettingActivity;
import com.mibetro.dashcam.ui.activity.hisi.SpeedPositionWatermarkActivity;
import com.mibetro.dashcam.ui.activity.hisi.VideoSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingAdasActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingCloudElectronicDogActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingCommonHelperActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingGsensorActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingHDRActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingP1nActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingParkMonitorThresholdActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingRecordActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingSpeedPositionWatermarkActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingSyncWheelPathActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingSystemTimeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingTimeLapseActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingVideoCodeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingVoiceControlActivity;
import com.mibetro.dashcam.ui.activity.menusetting.SettingWifiActivity;
import com.mibetro.dashcam.ui.activity.menusetting.dr2200.ScreenStandbyModeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.dr2200.TurnOnOffAlertActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZSettingActivity;
import com.mibetro.dashcam.ui.adapter.DialogHelper;
import com.mibetro.dashcam.ui.contract.ActivityResultHandler;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.LogFileBean;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.HisiWifiInfo;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.PreferenceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the ActivityResultHandler for its host screen and as the listener the DialogHelper
 * notifies on each change. The activity's circle progress is the busy indicator for ordinary
 * device requests. The separate LoadingDialog is used only for SD formatting and for log download,
 * which show a message the user cannot cancel.
 */
public class HisiSettingPresenter implements ActivityResultHandler, DialogHelper.OnSettingChangeListener {
    /**
     * Request code given to every sub-screen this presenter starts with startActivityForResult;
     * onActivityResult ignores results that carry any other code.
     */
    private static final int REQUEST_CODE = 1;

    private DialogHelper view;
    /**
     * Item order built by buildMenuList or by the advanced constructor. onSettingChanged looks up
     * a changed item's index here to know which row refreshItem should redraw. indexOf returns the
     * first match, or -1 when the item was never added.
     */
    private List<SettingMenu> menus = new ArrayList<>();

    /**
     * Package-private so that ParkingWireCallback and ParkingWireAlertClickListener can reach the
     * host screen through the presenter.
     */
    BaseDeviceActivity activity;
    /**
     * Holds at most one dialog: showLoading replaces it and dismissLoading clears it back to null.
     */
    LoadingDialog loadingDialog;
    /**
     * Current device setting values. loadMenu and onActivityResult replace the whole object;
     * successful changes in onSettingChanged edit it one field at a time. Most success handlers
     * write straight into it, so it has to be loaded before a change can be applied.
     */
    private HisiMenu menu;
    /**
     * Stays null until loadDeviceAttr gets a non-null reply or a sub-screen returns one. While it
     * is null, onPrepare restarts the load chain from its first step.
     */
    private HisiDeviceAttr deviceAttr;
    /**
     * Taken from the Wi-Fi info reply. onPrepare treats a null or empty key as not loaded yet and
     * resumes the chain at loadWifiInfo.
     */
    private String wifiKey;

    /**
     * Entry point for the main settings screen. It registers itself as the change listener, then
     * builds the platform list and hands it to the view. Nothing is fetched from the device here;
     * the values arrive once onPrepare runs the load chain.
     */
    public HisiSettingPresenter(DeviceSettingActivity activity, DialogHelper view) {
        this.activity = activity;
        this.view = view;
        this.view.setOnSettingChangeListener(this);

        this.view.setMenus(buildMenuList());
    }

    /**
     * Shows the non-cancelable loading dialog, then asks the device for its log file entry. When
     * an entry arrives it goes to downloadDeviceLog, which dismisses the dialog once the download
     * ends.
     */
    private void fetchDeviceLog() {
        showLoading(activity.getString(R.string.dc_getting_device_log));
        LogFileTask logFileTask = new LogFileTask(activity, new ResponseListener<LogFileBean>() {
            @Override
            public void onResponse(LogFileBean logInfo) {
                // A null entry or an error dismisses the dialog at once, with no message to the
                // user.
                if (logInfo == null) {
                    dismissLoading();
                    return;
                }
                downloadDeviceLog(logInfo);
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoading();
            }
        });
        // The LoadingDialog stays up across this request and the following download. No other path
        // dismisses it on the success branch.
        logFileTask.requestLogFile();
    }

    /**
     * Each model check compares the activity's channel with boxed Long literals through equals, so
     * the L suffix matters. Long.equals returns false for an Integer, even one holding the same
     * number.
     */
    private boolean isModelGroup16001() {
        Long modelCode = activity.getChannel();
        // Matches channels 16001001 and 16001002. In the MAIHisiDashCam branch these two add
        // TIME_LAPSE and ELECTRONIC_DOG.
        return modelCode.equals(16001001L) || modelCode.equals(16001002L);
    }

    private boolean isModelGroup35001() {
        Long modelCode = activity.getChannel();
        // Matches channels 35001001 and 35001002, the two that get VOICE_CONTROL and
        // ELECTRONIC_DOG on MAI4KHisiDashCam.
        return modelCode.equals(35001001L) || modelCode.equals(35001002L);
    }

    private boolean isModelGroup38001() {
        Long modelCode = activity.getChannel();
        // Matches 38001003 and 38002001. On Mai1300HisDashCam these add P1N, DATEFORMAT and
        // VOICE_LANGUAGE, while voice control there depends on 38001001 alone.
        return modelCode.equals(38001003L) || modelCode.equals(38002001L);
    }

    /**
     * The platform checks put the string constant first in equals, so a null platform name gives
     * false instead of throwing.
     */
    private boolean isMai1500Hisi() {
        return "Mai1500HisiDashCam".equals(activity.getPlatformName());
    }

    /**
     * This check and isGroup40001Front each match four codes, and the two sets do not overlap. The
     * shared Mai2400/Mai2401 branch uses them to add different items for each set.
     */
    private boolean isGroup40001Rear() {
        Long modelCode = activity.getChannel();
        return modelCode.equals(40001003L) || modelCode.equals(40001004L)
                || modelCode.equals(49001003L) || modelCode.equals(49001004L);
    }

    private boolean isGroup40001Front() {
        Long modelCode = activity.getChannel();
        return modelCode.equals(40001001L) || modelCode.equals(40001002L)
                || modelCode.equals(49001001L) || modelCode.equals(49001002L);
    }

    private boolean isMai2500Hisi() {
        return "Mai2500HisiDashCam".equals(activity.getPlatformName());
    }

    private boolean isMai2500Inland() {
        return "Mai2500HisiDashCamInland".equals(activity.getPlatformName());
    }

    /**
     * Rebuilds menus and returns DashCamUtils.filterMenuSettings applied to it. The platform name
     * selects exactly one branch, and the order of add calls is the display order. Entries such as
     * BG_LINE, GROUP_DIVIDER and the GROUP_ items sit between the settings. Within a branch,
     * channel checks add or drop single items. A platform name no branch matches leaves only the
     * leading BG_LINE before filtering.
     */
    private List<SettingMenu> buildMenuList() {
        // Clearing first stops a second call from appending a duplicate set of items to the shared
        // list.
        menus.clear();

        menus.add(SettingMenu.BG_LINE);

        // Read from preferences with a default of 0. Only a positive value lets addWheelPathMenu
        // add its entry, so a missing preference never shows it.
        int wheelPathValue = (int) PreferenceUtils.getPreference(activity, "com.mibetro.dashcam.wheelPath.upgrade", 0);

        if ("MAI4KHisiDashCam".equals(activity.getPlatformName())) {
            //4K Dash!!!
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menus.add(SettingMenu.SYSTEMTIME);

            // BG_LINE entries split this branch into groups; the comments beside the adds name
            // each group.
            menus.add(SettingMenu.BG_LINE);
            // 设备
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.VOLUME);
            // 视频设置
            menus.add(SettingMenu.VIDEO_SETTING);
            menus.add(SettingMenu.RECORD_TIME);
            menus.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            menus.add(SettingMenu.LOGO_WATER_MARK);
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            // Channels in the 35001 group get VOICE_CONTROL here and ELECTRONIC_DOG in the next
            // group; other channels on this platform get neither.
            if (isModelGroup35001()) {
                menus.add(SettingMenu.VOICE_CONTROL);
            }
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);

            menus.add(SettingMenu.BG_LINE);
            // 智能护航
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menus.add(SettingMenu.ADAS);
            if(isModelGroup35001()) {
                menus.add(SettingMenu.ELECTRONIC_DOG);
            }

            // This branch ends without calling addWheelPathMenu, so this platform never lists
            // WHEELPATH_ENTRANCE.
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        } else if ("Mai16HisDashCam".equals(activity.getPlatformName())) {
            //16 Dash!!!
            //个性设置
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menus.add(SettingMenu.SYSTEMTIME);
            // On this platform only channels 37001001 and 37001002 list voice control.
            if (activity.getChannel().equals(37001001L) || activity.getChannel().equals(37001002L)) {
                menus.add(SettingMenu.VOICE_CONTROL);
            }
            menus.add(SettingMenu.VOICE_LANGUAGE);

            menus.add(SettingMenu.BG_LINE);
            // 设备
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.VOLUME);
            // 视频设置
            menus.add(SettingMenu.VIDEO_SETTING);
            menus.add(SettingMenu.RECORD_TIME);
            menus.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);

            menus.add(SettingMenu.BG_LINE);
            // 智能护航
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            // This branch adds TIME_LAPSE, which the MAI4KHisiDashCam branch above does not.
            menus.add(SettingMenu.TIME_LAPSE);
            menus.add(SettingMenu.ADAS);
            menus.add(SettingMenu.ELECTRONIC_DOG);

            menus.add(SettingMenu.BG_LINE);
            // The entry is added only when all three conditions in addWheelPathMenu hold.
            // Otherwise this group starts directly with SD_FORMAT.
            addWheelPathMenu(wheelPathValue);
            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        } else if (isMai2500Hisi() || isMai2500Inland()) {
            // 个性化设置
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menus.add(SettingMenu.SYSTEMTIME);
            if (isMai2500Hisi()) {
                menus.add(SettingMenu.DATEFORMAT);
            }
            menus.add(SettingMenu.VOICE_LANGUAGE);


            menus.add(SettingMenu.BG_LINE);
            //设备
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.VOLUME);
            //视频设置
            menus.add(SettingMenu.VIDEO_SETTING);
            menus.add(SettingMenu.RECORD_TIME);
            // The route item opens a sub-screen; the plain SPEED_WATERMARK item sends its value
            // straight from this list through SetWatermarkRequest.
            if (isMai2500Hisi()) {
                menus.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            } else {
                menus.add(SettingMenu.SPEED_WATERMARK);
            }
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            if (isMai2500Inland()) {
                menus.add(SettingMenu.VOICE_CONTROL);
            }
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);

            if (isMai2500Hisi()) {
                menus.add(SettingMenu.LOGO_WATER_MARK);
            }


            menus.add(SettingMenu.BG_LINE);
             //驾驶护航
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menus.add(SettingMenu.TIME_LAPSE);
            menus.add(SettingMenu.ADAS);
            if (isMai2500Inland()) {
                menus.add(SettingMenu.ELECTRONIC_DOG);
            }

            //其他
            menus.add(SettingMenu.BG_LINE);
            addWheelPathMenu(wheelPathValue);
            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        } else if ("MAIStreamMediaDashCam".equals(activity.getPlatformName())) {
            //流媒体
            menus.add(SettingMenu.GROUP_VIDEO);
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menus.add(SettingMenu.TIME_LAPSE);
            menus.add(SettingMenu.RECORD_TIME);


            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.GROUP_SYSTEM);
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.SCREEN_SAVER);
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            // On this platform only channels 30001001 and 30001002 list voice control.
            if (activity.getChannel().equals(30001001L) || activity.getChannel().equals(30001002L)) {
                menus.add(SettingMenu.VOICE_CONTROL);
            }
            menus.add(SettingMenu.VOLUME);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menus.add(SettingMenu.SYSTEMTIME);
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            menus.add(SettingMenu.VOICE_LANGUAGE);
            menus.add(SettingMenu.P1N);

            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        } else if ("MAIHisiDashCam2".equals(activity.getPlatformName())) {
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.VOLUME);
            menus.add(SettingMenu.RECORD_TIME);
            menus.add(SettingMenu.SYSTEMTIME);
            menus.add(SettingMenu.ADVANCED_SETTING);
            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.VOICE_LANGUAGE);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        } else if ("Mai2400HisiDashCam".equals(activity.getPlatformName())
                || "Mai2401HisiDashCam".equals(activity.getPlatformName())) {
            //个性化设置
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menus.add(SettingMenu.SYSTEMTIME);
            if (isGroup40001Rear()) {
                menus.add(SettingMenu.DATEFORMAT);
                menus.add(SettingMenu.VOICE_LANGUAGE);
            }

            menus.add(SettingMenu.BG_LINE);
            //设备
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.VOLUME);
            //视频设置
            menus.add(SettingMenu.VIDEO_SETTING);
            menus.add(SettingMenu.RECORD_TIME);
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            if (isGroup40001Front()) {
                menus.add(SettingMenu.SPEED_WATERMARK);
                menus.add(SettingMenu.VOICE_CONTROL);
            }
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);

            //驾驶护航
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            if (isGroup40001Front()) {
                menus.add(SettingMenu.TIME_LAPSE);
                menus.add(SettingMenu.ADAS);
                menus.add(SettingMenu.ELECTRONIC_DOG);
            }

            //其他
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        } else if ("Mai1300HisDashCam".equals(activity.getPlatformName())) {
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menus.add(SettingMenu.TIME_LAPSE);
            menus.add(SettingMenu.RECORD_TIME);
            menus.add(SettingMenu.VIDEO_CODE);
            menus.add(SettingMenu.VIDEO_RESOLUTION);
            // Channels 38001003 and 38002001 get P1N here, and DATEFORMAT and VOICE_LANGUAGE
            // further down.
            if (isModelGroup38001()) {
                menus.add(SettingMenu.P1N);
            }

            menus.add(SettingMenu.BG_LINE);

            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.BOOT_MUSIC);
            menus.add(SettingMenu.AUDIO);
            // Only channel 38001001 lists voice control; it is not part of the isModelGroup38001
            // pair.
            if (activity.getChannel().equals(38001001L)) {
                //语音控制
                menus.add(SettingMenu.VOICE_CONTROL);
            }
            menus.add(SettingMenu.VOLUME);

            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            menus.add(SettingMenu.SYSTEMTIME);
            if (isModelGroup38001()) {
                menus.add(SettingMenu.DATEFORMAT);
                menus.add(SettingMenu.VOICE_LANGUAGE);
            }


            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        } else if ("Mai1500HisiDashCam".equals(activity.getPlatformName())
                || "Mai1500HisiDashCamIntl".equals(activity.getPlatformName())) {
            // Both names share this branch, and isMai1500Hisi decides the rest. Only
            // Mai1500HisiDashCam gets GROUP_INTERCONNECTION, AR_NAVIGATION and ELECTRONIC_DOG.
            // Only Mai1500HisiDashCamIntl gets LOGO_WATER_MARK, P1N_ROUTE, SOUNDENABLE,
            // DATEFORMAT, SPEEDUNIT and VOICE_LANGUAGE.
            if (isMai1500Hisi()) {
                menus.add(SettingMenu.GROUP_INTERCONNECTION);
                menus.add(SettingMenu.AR_NAVIGATION);
            }

            menus.add(SettingMenu.GROUP_VIDEO);
            // Most settings in this branch are _ROUTE items. They open their own screens instead
            // of sending a value from this list.
            menus.add(SettingMenu.VIDEO_CODE_ROUTE);
            menus.add(SettingMenu.VIDEO_RESOLUTION);
            menus.add(SettingMenu.RECORD_TIME);


            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);
            menus.add(SettingMenu.GSENSOR_ROUTE);
            menus.add(SettingMenu.TIME_LAPSE_ROUTE);
            menus.add(SettingMenu.WDR_ROUTE);
            if (!isMai1500Hisi()) {
                menus.add(SettingMenu.LOGO_WATER_MARK);
            }
            menus.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            if (!isMai1500Hisi()) {
                menus.add(SettingMenu.P1N_ROUTE);
            }

            // GROUP_DIVIDER and GROUP_SYSTEM mark a new group; this layout uses them where older
            // branches use BG_LINE.
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_SYSTEM);
            menus.add(SettingMenu.VOICE_CONTROL_ROUTE);
            menus.add(SettingMenu.AUDIO_ROUTE);
            if (isMai1500Hisi()) {
                menus.add(SettingMenu.ELECTRONIC_DOG);
            }
            menus.add(SettingMenu.ADAS);

            menus.add(SettingMenu.VOLUME);

            if (!isMai1500Hisi()) {
                menus.add(SettingMenu.SOUNDENABLE);
            }
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);

            menus.add(SettingMenu.SYSTEMTIME_ROUTE);
             menus.add(SettingMenu.WIFI_SETTING_ROUTE);
            if (!isMai1500Hisi()) {
                menus.add(SettingMenu.DATEFORMAT);
                menus.add(SettingMenu.SPEEDUNIT);
                menus.add(SettingMenu.VOICE_LANGUAGE);
            }

            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_OTHER);
            addWheelPathMenu(wheelPathValue);
            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
            // GET_LOG appears only in this branch and the Mai2200HisiDashCam branch. It is one of
            // the items for which onSettingChanged does not show the circle progress.
            menus.add(SettingMenu.GET_LOG);

            // Six BG_LINE entries close this list after GET_LOG; the Mai2200HisiDashCam branch
            // ends the same way.
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
        } else if ("Mai2200HisiDashCam".equals(activity.getPlatformName())) {
            menus.add(SettingMenu.GROUP_VIDEO);
            menus.add(SettingMenu.VIDEO_CODE_ROUTE);
            menus.add(SettingMenu.VIDEO_RESOLUTION);
            menus.add(SettingMenu.RECORD_TIME);


            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);
            menus.add(SettingMenu.GSENSOR_ROUTE);
            menus.add(SettingMenu.TIME_LAPSE_ROUTE);
            menus.add(SettingMenu.WDR_ROUTE);
            menus.add(SettingMenu.SPEED_WATERMARK_ROUTE);

            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_SYSTEM);
            menus.add(SettingMenu.VOICE_CONTROL_ROUTE);
            menus.add(SettingMenu.AUDIO_ROUTE);
            menus.add(SettingMenu.ELECTRONIC_DOG);
            menus.add(SettingMenu.ADAS);


            menus.add(SettingMenu.PTZ);
            menus.add(SettingMenu.SCREEN_STANDBY_MODE);

            menus.add(SettingMenu.VOLUME);

            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);

            menus.add(SettingMenu.SYSTEMTIME_ROUTE);
            menus.add(SettingMenu.WIFI_SETTING_ROUTE);

            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_CUSTOMIZATION);
            menus.add(SettingMenu.TURN_ON_OFF_ALERT);

            // Unlike GROUP_CUSTOMIZATION above, GROUP_OTHER is not preceded by its own
            // GROUP_DIVIDER.
            menus.add(SettingMenu.GROUP_OTHER);
            addWheelPathMenu(wheelPathValue);
            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
            menus.add(SettingMenu.GET_LOG);

            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
        } else if ("MAIHisiDashCam".equals(activity.getPlatformName())) {
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.BOOT_MUSIC);
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menus.add(SettingMenu.SYSTEMTIME);
            menus.add(SettingMenu.VOICE_CONTROL);

            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.VOLUME);

            menus.add(SettingMenu.VIDEO_SETTING);
            menus.add(SettingMenu.RECORD_TIME);
            menus.add(SettingMenu.LOGO_WATER_MARK);
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            menus.add(SettingMenu.P1N);

            menus.add(SettingMenu.PARK_MONITORING);
            // TIME_LAPSE and, further down, ELECTRONIC_DOG are listed only for channels in the
            // 16001 group.
            if (isModelGroup16001()) {
                menus.add(SettingMenu.TIME_LAPSE);
            }
            menus.add(SettingMenu.ADAS);


            menus.add(SettingMenu.VOICE_LANGUAGE);

            if (isModelGroup16001()) {
                menus.add(SettingMenu.ELECTRONIC_DOG);
            }
            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        } else if ("MAIHisiMirrorDashCam".equals(activity.getPlatformName())) {
            //后视镜
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.BOOT_MUSIC);
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menus.add(SettingMenu.SYSTEMTIME);
            menus.add(SettingMenu.VOICE_CONTROL);

            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.VOLUME);

            menus.add(SettingMenu.VIDEO_SETTING);
            menus.add(SettingMenu.RECORD_TIME);
            menus.add(SettingMenu.LOGO_WATER_MARK);
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            menus.add(SettingMenu.P1N);
            menus.add(SettingMenu.PARK_MONITORING);
            menus.add(SettingMenu.TIME_LAPSE);
            menus.add(SettingMenu.ADAS);
            menus.add(SettingMenu.ELECTRONIC_DOG);

            menus.add(SettingMenu.BACKSENSORREC);
            menus.add(SettingMenu.REARVIEW);

            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        }
        // filterMenuSettings receives the activity as well as the list, and its result, not menus
        // itself, is what the view is given.
        return DashCamUtils.filterMenuSettings(activity, menus);
    }

    /**
     * Adds WHEELPATH_ENTRANCE only when three conditions hold: the app reports the wheel-path
     * feature as supported, the connected device supports offline wheel path, and the stored
     * preference is above zero. For example, a stored 1 with both checks true adds the entry,
     * while a stored 0 never does. The checks short-circuit from left to right.
     */
    private void addWheelPathMenu(int wheelPathValue) {
        if (BaseApplication.from(activity).isSupported("wheel-path")
                && activity.getDashCam().supportOfflineWheelPath() && wheelPathValue > 0) {
            menus.add(SettingMenu.WHEELPATH_ENTRANCE);
        }
    }

    @Override
    public void onPrepare() {
        if (deviceAttr == null) {
            activity.showCircleProgress();
            // Each fetch is posted 400 ms later on the activity's handler, with the circle
            // progress already showing. It is hidden again by loadMenu's callbacks.
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDeviceAttr();
                }
            }, 400l);
        } else if (TextUtils.isEmpty(wifiKey)) {
            // Reached when deviceAttr is loaded but the key is null or empty. A failed earlier run
            // that left deviceAttr null takes the branch above instead.
            activity.showCircleProgress();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWifiInfo();
                }
            }, 400l);
        } else if (menu == null) {
            // Reached only when both deviceAttr and wifiKey are present, so only the menu is
            // fetched again.
            activity.showCircleProgress();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMenu();
                }
            }, 400l);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only REQUEST_CODE with RESULT_OK and a non-null Intent. A cancelled sub-screen
        // leaves all state unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String menustring = data.getStringExtra("menu");
            String deviceAttrString = data.getStringExtra("deviceAttr");
            if (!TextUtils.isEmpty(menustring)) {
                // Each extra replaces its field only when it is non-empty, so a sub-screen can
                // return only the menu and leave deviceAttr as it was. fastjson parses each string
                // into its model class.
                menu = JSON.parseObject(menustring, HisiMenu.class);
            }
            if (!TextUtils.isEmpty(deviceAttrString)) {
                deviceAttr = JSON.parseObject(deviceAttrString, HisiDeviceAttr.class);
            }
            // Pushes all three values even when only one changed, so the view redraws from the
            // merged state.
            view.setData(menu, deviceAttr, wifiKey);

        }
    }

    /**
     * Last link of the load chain. It is also called after VOICE_LANGUAGE and VIDEO_CODE changes
     * to read every value from the device again. It does not show the progress itself.
     */
    public void loadMenu() {
        GetMenu request = new GetMenu(activity, new ResponseListener<HisiMenu>() {
            @Override
            public void onResponse(HisiMenu menu) {
                // Hidden on both paths, so the loading indicator that onPrepare started always
                // ends here.
                activity.hideCircleProgress();
                if (menu != null) {
                    HisiSettingPresenter.this.menu = menu;
                    // The callback parameter hides the field of the same name, so the field is
                    // reached through HisiSettingPresenter.this.
                    view.setData(HisiSettingPresenter.this.menu, deviceAttr, wifiKey);
                } else {
                    // A null reply keeps the previous menu, which is still null on a first load,
                    // and reports a connection error.
                    activity.showSnack(activity.getString(R.string.dc_connect_device_error));
                }
            }

            @Override
            public void onError(int code, String msg) {
                activity.hideCircleProgress();
                activity.showSnack(activity.getString(R.string.dc_connect_device_error));
            }
        });
        request.fetch();
    }

    /**
     * Middle step of the chain. An error still moves on to loadMenu, so the list can show without
     * a key. A null response, or one whose getWifikey() is null, ends the chain without loading
     * the menu.
     */
    public void loadWifiInfo() {
        GetWifiInfoAlt request = new GetWifiInfoAlt(activity, new ResponseListener<HisiWifiInfo>() {
            @Override
            public void onResponse(HisiWifiInfo wifiInfo) {

                if (wifiInfo != null && wifiInfo.getWifikey() != null) {
                    wifiKey = wifiInfo.getWifikey();
                    loadMenu();
                }
            }

            @Override
            public void onError(int code, String msg) {
                loadMenu();
            }
        });
        request.fetch();
    }

    /**
     * Does nothing when no dialog is held. It nulls the field after dismissing, so repeated calls
     * dismiss only once.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * First step of the chain. An error or a null response moves on to loadWifiInfo with
     * deviceAttr still null.
     */
    public void loadDeviceAttr() {

        HisiDeviceAttrTask request = new HisiDeviceAttrTask(activity, new ResponseListener<HisiDeviceAttr>() {
            @Override
            public void onResponse(HisiDeviceAttr dAttr) {
                // A null reply keeps whatever deviceAttr already held, which may come from an
                // earlier run or from onActivityResult.
                if (dAttr != null) {
                    deviceAttr = dAttr;
                }
                loadWifiInfo();
            }

            @Override
            public void onError(int code, String msg) {
                loadWifiInfo();
            }
        });
        request.requestDeviceAttr();

    }

    /**
     * Sends the time-lapse value without checking the parking wire. It is reached only from
     * ParkingWireAlertClickListener, after the user taps the open-wire dialog. A true reply writes
     * lapserec_on into the loaded menu, redraws the row at position and reports success. A false
     * reply or an error reports failure and leaves menu unchanged.
     */
    final void saveLapseRecord(final String value, final int position) {
        SetTimeLapseRequest request = new SetTimeLapseRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.hideCircleProgress();
                if (result) {
                    menu.setLapserec_on(value);
                    view.refreshItem(position);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }

            @Override
            public void onError(int code, String msg) {
                activity.hideCircleProgress();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }
        });
        // ParkingWireAlertClickListener shows the circle progress before this call, and both
        // callbacks here hide it.
        request.send(value);
    }

    /**
     * Entry point for the advanced settings screen. It takes menu and the Wi-Fi key from that
     * activity instead of running the load chain, and deviceAttr stays null. Only the
     * MAIHisiDashCam2 platform gets items; any other name gives the view an empty list before
     * filtering.
     */
    public HisiSettingPresenter(AdvancedSettingActivity activity, DialogHelper view) {
        this.activity = activity;
        // A null menu from the activity leaves most success handlers here without a menu to write
        // into.
        this.menu = activity.getHisiMenu();
        this.wifiKey = activity.getWifi();
        this.view = view;
        this.view.setOnSettingChangeListener(this);

        // menus is not cleared first, but each presenter starts with a new empty list, so the
        // items appear once.
        if ("MAIHisiDashCam2".equals(activity.getPlatformName())) {
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.BOOT_MUSIC);

            // 视频设置
            menus.add(SettingMenu.VIDEO_SETTING);
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menus.add(SettingMenu.TIME_LAPSE);
            menus.add(SettingMenu.WDR);
            menus.add(SettingMenu.P1N);
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            // 驾驶护航
            menus.add(SettingMenu.FATIGUE_DRIVING);
        }
        // The menus list keeps the unfiltered items, and onSettingChanged looks positions up
        // there.
        this.view.setMenus(DashCamUtils.filterMenuSettings(activity, menus));
    }

    @Override
    public void onSettingChanged(final String value, final SettingMenu menu) {
        // These four start no device request here. SD_FORMAT and GET_LOG use the LoadingDialog
        // instead, and the other two only open screens.
        if (menu != SettingMenu.SD_FORMAT
                && menu != SettingMenu.ADVANCED_SETTING
                && menu != SettingMenu.GET_LOG && menu != SettingMenu.AR_NAVIGATION) {
            // Each request case below hides this progress in both of its callbacks.
            activity.showCircleProgress();
        }

        // First matching index in this presenter's menus, given to refreshItem. It is -1 when the
        // item was not added there.
        final int position = menus.indexOf(menu);

        switch (menu) {
            case WIFI_SETTING:
                // Pattern for the direct cases below. The anonymous listener captures value as a
                // final variable, so the reply writes exactly what was sent, even if the user has
                // picked something else since.
                SetPowerOnWifiRequest request = new SetPowerOnWifiRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the sent value as wifibootenable. A false reply
                            // falls to the failure snack below without touching menu.
                            HisiSettingPresenter.this.menu.setWifibootenable(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                request.send(value);
                break;
            // Route items hide the progress at once because opening a screen does not wait on the
            // device. The screen gets a JSON string of menu built at this moment.
            case WIFI_SETTING_ROUTE:
                activity.hideCircleProgress();
                SettingWifiActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            case BOOT_MUSIC:
                SetBootMusicRequest bootMusicRequest = new SetBootMusicRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // Stored as bootmusic; BOOT_MUSIC appears only in the Mai1300,
                            // MAIHisiDashCam, mirror and advanced lists.
                            HisiSettingPresenter.this.menu.setBootmusic(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                bootMusicRequest.sendValue(value);
                break;
            case AUDIO:
                SetAudioMuteRequest openAudio = new SetAudioMuteRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the value as audioin_mute.
                            HisiSettingPresenter.this.menu.setAudioin_mute(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                openAudio.send(value);
                break;
            // Platforms that list AUDIO_ROUTE open SettingRecordActivity instead of sending
            // SetAudioMuteRequest from here.
            case AUDIO_ROUTE:
                activity.hideCircleProgress();
                SettingRecordActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            case SCREEN_POWER_DOWN_TIME:
                SetScreenSleepTimeRequest itemValueRequest = new SetScreenSleepTimeRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the value as screenautosleep_time.
                            HisiSettingPresenter.this.menu.setScreenautosleep_time(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                itemValueRequest.sendValue(value);
                break;
            // Syncs the device clock. On success it stores the phone's current local time as
            // deviceAttr's timestamp in yyyyMMddHHmmss form; for example, 14:05:09 ends the string
            // in "140509". The timestamp is not stored when deviceAttr was never loaded.
            case SYSTEMTIME:
                SetSystemTimeRequest checkTimeReqeust = new SetSystemTimeRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // The timestamp is formatted again here, after the reply arrives.
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
                            String curTimeStamp = timeFormatter.format(cal.getTime());
                            if (deviceAttr != null) {
                                deviceAttr.setDevts(curTimeStamp);
                            }
                            // The row is redrawn even when deviceAttr is null and nothing was
                            // stored.
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                // The time sent is formatted when the request goes out. The stored devts above is
                // formatted when the reply comes back, so the two can differ by the round-trip
                // time.
                checkTimeReqeust.send(new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()));
                break;
            case SYSTEMTIME_ROUTE:
                activity.hideCircleProgress();
                // This route also passes deviceAttr as JSON, so the screen sees the device
                // attributes that were last loaded.
                SettingSystemTimeActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu), JSON.toJSONString(deviceAttr));
                break;
            case GSENSOR:
                SetCollisionLevelRequest setFlagRequest = new SetCollisionLevelRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            HisiSettingPresenter.this.menu.setCollision_level(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                // setFlag carries the value; a true reply stores it as collision_level.
                setFlagRequest.setFlag(value);
                break;
            case GSENSOR_ROUTE:
                activity.hideCircleProgress();
                SettingGsensorActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            case VOLUME:
                SetVolumeRequest volume = new SetVolumeRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the value as volume.
                            HisiSettingPresenter.this.menu.setVolume(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                volume.send(value);
                break;
            // Nothing is written yet. The parking-wire state is fetched first, and
            // ParkingWireCallback hides the progress and shows a dialog. saveLapseRecord sends the
            // value only if the wire reports open and the user taps the dialog's button. A closed
            // wire ends with an information dialog and no request.
            case TIME_LAPSE:
                ParkingWireRequest pw = new ParkingWireRequest(activity, new ParkingWireCallback(this, value, position));
                pw.fetchParkingWire();
                break;
            case TIME_LAPSE_ROUTE:
                activity.hideCircleProgress();
                SettingTimeLapseActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            case SD_FORMAT:
                activity.hideCircleProgress();
                // The circle progress is never shown for SD_FORMAT, so the hide above only clears
                // any earlier one before the LoadingDialog appears.
                showLoading(activity.getString(R.string.dc_sd_formating));
                // The screen is kept on for the whole operation, and both callbacks turn the flag
                // off again.
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                StartRecordingRequest stopRecordingRequest = new StartRecordingRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        // The reply's Boolean is not read, so any reply counts as a completed
                        // format. Only an error shows the failure dialog.
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_sd_format_success));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);

                        // Failure is shown in a dialog the user must acknowledge rather than in a
                        // snack.
                        MessageDialog messageDialog = new MessageDialog(activity);
                        messageDialog.setMessageText((CharSequence) activity.getString(R.string.dc_sd_format_fail));
                        messageDialog.setRightButton(activity.getString(R.string.know), null);
                        messageDialog.show();
                    }
                });
                stopRecordingRequest.query();
                break;
            case RESET:
                // RESET is not in the exclusion list, so the circle progress is already showing
                // and the callbacks hide it.
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                BooleanUploadTask resetTask = new BooleanUploadTask(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_set_factory_reset_success));
                        activity.finish();
                        // The exit action goes out through LocalBroadcastManager, which delivers
                        // only to receivers registered in this app's process.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action.exit.devcice"));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_set_factory_reset_error));
                    }
                });
                resetTask.requestStatus();
                break;
            case VIDEO_SETTING:
                activity.hideCircleProgress();
                // Screens started with REQUEST_CODE report back through onActivityResult, which
                // merges their menu extra.
                Intent i = activity.newIntent(VideoSettingActivity.class);
                i.putExtra("menu", JSON.toJSONString(HisiSettingPresenter.this.menu));
                activity.startActivityForResult(i, REQUEST_CODE);
                break;
            case PARK_MONITORING:
                activity.hideCircleProgress();
                // PARK_MONITORING appears only in the MAIHisiDashCam and mirror lists; its screen
                // returns changes the same way.
                Intent pm = activity.newIntent(ParkMonitorSettingActivity.class);
                pm.putExtra("menu", JSON.toJSONString(HisiSettingPresenter.this.menu));
                activity.startActivityForResult(pm, REQUEST_CODE);

                break;
            case ADAS:
                activity.hideCircleProgress();
                // The 1500 pair and Mai2200HisiDashCam use SettingAdasActivity.start. Every other
                // platform opens AdasSettingActivity for a result, so its returned menu is merged.
                if ("Mai1500HisiDashCam".equals(activity.getPlatformName()) || "Mai1500HisiDashCamIntl".equals(activity.getPlatformName())||"Mai2200HisiDashCam".equals(activity.getPlatformName())) {
                    SettingAdasActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                } else {
                    Intent adas = activity.newIntent(AdasSettingActivity.class);
                    adas.putExtra("menu", JSON.toJSONString(HisiSettingPresenter.this.menu));
                    activity.startActivityForResult(adas, REQUEST_CODE);
                }
                break;
            case ELECTRONIC_DOG:
                activity.hideCircleProgress();
                // Same platform split as ADAS. The newer screen also receives deviceAttr as JSON,
                // while the older one gets only the menu.
                if ("Mai1500HisiDashCam".equals(activity.getPlatformName()) || "Mai1500HisiDashCamIntl".equals(activity.getPlatformName())||"Mai2200HisiDashCam".equals(activity.getPlatformName())) {
                    SettingCloudElectronicDogActivity.launch(activity, activity.getDeviceID(),JSON.toJSONString(HisiSettingPresenter.this.menu), JSON.toJSONString(deviceAttr));
                } else {
                    Intent electronicdog = activity.newIntent(ElectronicDogSettingActivity.class);
                    electronicdog.putExtra("menu", JSON.toJSONString(HisiSettingPresenter.this.menu));
                    activity.startActivityForResult(electronicdog, REQUEST_CODE);
                }
                break;
            case VOICE_CONTROL:
                SetVoiceControlRequest enableRequest = new SetVoiceControlRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the value as voicecontrolenable.
                            HisiSettingPresenter.this.menu.setVoicecontrolenable(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                enableRequest.sendValue(value);
                break;
            case P1N:
                SetP1nRequest boot = new SetP1nRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the value as P1N0enable.
                            HisiSettingPresenter.this.menu.setP1N0enable(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                boot.sendValue(value);
                break;
            case P1N_ROUTE:
                activity.hideCircleProgress();
                SettingP1nActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            case VOICE_CONTROL_ROUTE:
                activity.hideCircleProgress();
                // Platforms listing VOICE_CONTROL_ROUTE change voice control on that screen; the
                // plain VOICE_CONTROL case sends the value directly.
                SettingVoiceControlActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            case VOICE_LANGUAGE:
                // The progress is hidden before sending, so the request and the reload after it
                // run without an indicator.
                activity.hideCircleProgress();
                SetVoiceLanguageRequest voice = new SetVoiceLanguageRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        // The reply's Boolean is not read: any reply calls loadMenu to refresh
                        // every value from the device instead of writing one field. Only an error
                        // shows the failure snack.
                        loadMenu();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                voice.sendValue(value);
                break;
            case BACKSENSORREC:
                // A value of "0" sends the change directly. Any other value first asks
                // CheckBackSensor, and the change is sent only on a true answer.
                if ("0".equals(value)) {
                    DisableOptionRequest sensorRequest = new DisableOptionRequest(activity, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            // The reply's Boolean is not read, so any reply from
                            // DisableOptionRequest stores the value as backsensorrec.
                            activity.hideCircleProgress();
                            HisiSettingPresenter.this.menu.setBacksensorrec(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }

                        @Override
                        public void onError(int code, String msg) {
                            activity.hideCircleProgress();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    });
                    sensorRequest.send(value);
                } else {
                    CheckBackSensor sensor = new CheckBackSensor(activity, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            if (result) {
                                DisableOptionRequest backSensor = new DisableOptionRequest(activity, new ResponseListener<Boolean>() {
                                    @Override
                                    public void onResponse(Boolean result) {
                                        activity.hideCircleProgress();
                                        HisiSettingPresenter.this.menu.setBacksensorrec(value);
                                        view.refreshItem(position);
                                        activity.showSnack(activity.getString(R.string.modify_success));
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        activity.hideCircleProgress();
                                        activity.showSnack(activity.getString(R.string.modify_fail));
                                    }
                                });
                                backSensor.send(value);
                            } else {
                                // A false sensor answer sends nothing and shows the back-sensor
                                // dialog in place of a snack.
                                activity.hideCircleProgress();
                                MessageDialog messageDialog = new MessageDialog(activity);
                                messageDialog.setMessageText((CharSequence) activity.getString(R.string.dc_backsensor_fail));
                                messageDialog.setRightButton(activity.getString(R.string.know), null);
                                messageDialog.show();
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            activity.hideCircleProgress();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    });
                    sensor.fetch();
                }
                break;
            case REARVIEW:
                // Uses the same gate as BACKSENSORREC with SetRearviewRequest: "0" skips the
                // sensor check, and any other value needs CheckBackSensor to answer true.
                if ("0".equals(value)) {
                    SetRearviewRequest rearView = new SetRearviewRequest(activity, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            // As with BACKSENSORREC, any reply stores the value as rearview,
                            // without reading the Boolean.
                            activity.hideCircleProgress();
                            HisiSettingPresenter.this.menu.setRearview(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }

                        @Override
                        public void onError(int code, String msg) {
                            activity.hideCircleProgress();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    });
                    rearView.sendValue(value);
                } else {
                    CheckBackSensor rearSensor = new CheckBackSensor(activity, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            if (result) {
                                SetRearviewRequest rearView = new SetRearviewRequest(activity, new ResponseListener<Boolean>() {
                                    @Override
                                    public void onResponse(Boolean result) {
                                        activity.hideCircleProgress();
                                        HisiSettingPresenter.this.menu.setRearview(value);
                                        view.refreshItem(position);
                                        activity.showSnack(activity.getString(R.string.modify_success));
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        activity.hideCircleProgress();
                                        activity.showSnack(activity.getString(R.string.modify_fail));
                                    }
                                });
                                rearView.sendValue(value);
                            } else {
                                // A false sensor answer shows the rearview dialog and leaves menu
                                // unchanged.
                                activity.hideCircleProgress();
                                MessageDialog messageDialog = new MessageDialog(activity);
                                messageDialog.setMessageText((CharSequence) activity.getString(R.string.dc_rearview_fail));
                                messageDialog.setRightButton(activity.getString(R.string.know), null);
                                messageDialog.show();
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            activity.hideCircleProgress();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    });
                    rearSensor.fetch();
                }
                break;
            case ADVANCED_SETTING:
                activity.hideCircleProgress();
                // The advanced screen gets the menu under hisi_menu and the Wi-Fi key under wifi.
                // Its result returns through onActivityResult like the other REQUEST_CODE screens.
                Intent intent = activity.newIntent(AdvancedSettingActivity.class);
                intent.putExtra("hisi_menu", JSON.toJSONString(HisiSettingPresenter.this.menu));
                intent.putExtra("wifi", wifiKey);
                activity.startActivityForResult(intent, REQUEST_CODE);
                break;
            case RECORD_TIME:

                SetSplitTimeRequest addRecord = new SetSplitTimeRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the value as splittime.
                            HisiSettingPresenter.this.menu.setSplittime(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                addRecord.sendValue(value);
                break;
            case PARK_MONITOR_THRESHOLD:
                // On the seven listed platforms a non-zero threshold needs the parking wire to
                // report open first. A closed wire shows the park-monitor dialog and nothing is
                // saved. For example, "2" on Mai1300HisDashCam triggers the wire check, while "0"
                // on it, or any value on another platform, goes straight to saveParkingThreshold.
                if ("MAIStreamMediaDashCam".equals(activity.getPlatformName())
                        || "MAI4KHisiDashCam".equals(activity.getPlatformName())
                        || "Mai2500HisiDashCam".equals(activity.getPlatformName())
                        || "Mai2500HisiDashCamInland".equals(activity.getPlatformName())
                        || "Mai2400HisiDashCam".equals(activity.getPlatformName())
                        || "Mai2401HisiDashCam".equals(activity.getPlatformName())
                        || "Mai1300HisDashCam".equals(activity.getPlatformName())) {
                    if (!"0".equals(value)) {
                        ParkingWireRequest Requestpw = new ParkingWireRequest(activity, new ResponseListener<Boolean>() {
                            @Override
                            public void onResponse(Boolean open) {
                                if (open) {
                                    saveParkingThreshold(value, position);
                                } else {
                                    // The progress is hidden only on this path;
                                    // saveParkingThreshold hides it itself on the open path.
                                    activity.hideCircleProgress();
                                    MessageDialog messageDialog = new MessageDialog(activity);
                                    messageDialog.setMessageText((CharSequence) activity.getString(R.string.dc_park_monitor_fail));
                                    messageDialog.setRightButton(activity.getString(R.string.know), null);
                                    messageDialog.show();
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                activity.hideCircleProgress();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        });
                        Requestpw.fetchParkingWire();
                    } else {
                        // Turning the threshold off with "0" needs no wire check.
                        saveParkingThreshold(value, position);
                    }
                } else {
                    saveParkingThreshold(value, position);
                }
                break;
            case PARK_MONITOR_THRESHOLD_ROUTE:
                activity.hideCircleProgress();
                // The threshold screen gets only the device ID and menu JSON; no wire check
                // happens in this presenter for that path.
                SettingParkMonitorThresholdActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            case PARK_MONITOR_ENTERTIME:
                SetParkingEnterTimeRequest add = new SetParkingEnterTimeRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the value as parking_entertime.
                            HisiSettingPresenter.this.menu.setParking_entertime(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                add.send(value);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE:
                activity.hideCircleProgress();
                // The seven listed platforms open ParkMonitorEnterTimeActivity for a result. The
                // others use SettingParkMonitorEnterTimeActivity.start.
                if ("Mai16HisDashCam".equals(activity.getPlatformName()) || "MAI4KHisiDashCam".equals(activity.getPlatformName())
                        || "Mai2500HisiDashCam".equals(activity.getPlatformName()) || "Mai2500HisiDashCamInland".equals(activity.getPlatformName())
                        || "Mai2400HisiDashCam".equals(activity.getPlatformName()) || "Mai2401HisiDashCam".equals(activity.getPlatformName()) || "Mai1300HisDashCam".equals(activity.getPlatformName())) {
                    Intent entertime = activity.newIntent(ParkMonitorEnterTimeActivity.class);
                    entertime.putExtra("menu", JSON.toJSONString(HisiSettingPresenter.this.menu));
                    activity.startActivityForResult(entertime, REQUEST_CODE);
                } else {
                    SettingParkMonitorEnterTimeActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                }
                break;
            case WDR:
                SetEdogSwitchRequest wdr = new SetEdogSwitchRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply from SetEdogSwitchRequest stores the value as
                            // wdr_enable.
                            HisiSettingPresenter.this.menu.setWdr_enable(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                wdr.send(value);
                break;
            case WDR_ROUTE:
                activity.hideCircleProgress();
                SettingHDRActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            // Only the advanced constructor lists this item. A true reply stores the value as
            // car_warning.
            case FATIGUE_DRIVING:
                SetCarWarningRequest fatigueRequest = new SetCarWarningRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            HisiSettingPresenter.this.menu.setCar_warning(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                fatigueRequest.sendValue(value);
                break;
            case SCREEN_BRIGHTLNESS:
                SetBrightnessRequest brightlnessRequest = new SetBrightnessRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // setStatus carries the value; a true reply stores it as
                            // lcdbrightness.
                            HisiSettingPresenter.this.menu.setLcdbrightness(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                brightlnessRequest.setStatus(value);
                break;
            case SCREEN_SAVER:
                SetScreenSaverTimeRequest screenRequest = new SetScreenSaverTimeRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the value as screensaver_time.
                            HisiSettingPresenter.this.menu.setScreensaver_time(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                screenRequest.sendValue(value);
                break;
            case LOGO_WATER_MARK:
                SetLogoShowRequest modeRequest = new SetLogoShowRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the value as logoshowenable.
                            HisiSettingPresenter.this.menu.setLogoshowenable(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                modeRequest.sendValue(value);
                break;
            case TIME_ZONE:
                activity.hideCircleProgress();
                // Opened for a result, so a changed menu returns through onActivityResult.
                Intent timeZone = activity.newIntent(TimeZoneActivity.class);
                timeZone.putExtra("menu", JSON.toJSONString(HisiSettingPresenter.this.menu));
                activity.startActivityForResult(timeZone, REQUEST_CODE);
                break;
            case SPEED_WATERMARK:
                SetWatermarkRequest setWaterRequest = new SetWatermarkRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the value as watermark_on.
                            HisiSettingPresenter.this.menu.setWatermark_on(value);
                            view.refreshItem(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                setWaterRequest.sendValue(value);
                break;
            case SPEED_WATERMARK_ROUTE:
                // Two separate checks choose the screen. The 1500 pair and Mai2200HisiDashCam get
                // SettingSpeedPositionWatermarkActivity. MAI4KHisiDashCam, Mai16HisDashCam and
                // Mai2500HisiDashCam get SpeedPositionWatermarkActivity. The two name sets do not
                // overlap, so at most one screen opens, and the progress is hidden only inside a
                // matching check.
                if ("Mai1500HisiDashCam".equals(activity.getPlatformName()) || "Mai1500HisiDashCamIntl".equals(activity.getPlatformName())||"Mai2200HisiDashCam".equals(activity.getPlatformName())) {
                    activity.hideCircleProgress();
                    SettingSpeedPositionWatermarkActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                }


                if ("MAI4KHisiDashCam".equals(activity.getPlatformName()) || "Mai16HisDashCam".equals(activity.getPlatformName()) || "Mai2500HisiDashCam".equals(activity.getPlatformName())) {
                    activity.hideCircleProgress();
                    // This call passes the activity's deviceId field where the other route calls
                    // pass getDeviceID().
                    SpeedPositionWatermarkActivity.start(activity, activity.deviceId, JSON.toJSONString(HisiSettingPresenter.this.menu));
                }
                break;
            case DATEFORMAT:
                SetDateFormatRequest dateFormatRequest = new SetDateFormatRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            HisiSettingPresenter.this.menu.setDateformat(value);
                            // After a true reply every row is redrawn with refreshAll instead of
                            // one. VIDEO_RESOLUTION, SPEEDUNIT and SOUNDENABLE do the same.
                            view.refreshAll();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                dateFormatRequest.sendValue(value);
                break;
            case VIDEO_CODE:
                SetVideoCodecRequest videoCodecRequest = new SetVideoCodecRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply reads the whole menu again with loadMenu instead of
                            // writing one field. The success snack shows right away, before the
                            // reload finishes.
                            loadMenu();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                videoCodecRequest.sendValue(value);
                break;
            case VIDEO_CODE_ROUTE:
                activity.hideCircleProgress();
                SettingVideoCodeActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            case VIDEO_RESOLUTION:
                SetPairRequest setPairRequest = new SetPairRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            HisiSettingPresenter.this.menu.setResolution(value);
                            view.refreshAll();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                // sendPair sends the menu's current videoencode together with the new resolution,
                // so menu must already be loaded. Only the resolution is written back after a true
                // reply.
                setPairRequest.sendPair(HisiSettingPresenter.this.menu.getVideoencode(), value);
                break;
            case WHEELPATH_ENTRANCE:
                activity.hideCircleProgress();
                SettingSyncWheelPathActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            case PTZ:
                activity.hideCircleProgress();
                PTZSettingActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            case SCREEN_STANDBY_MODE:
                activity.hideCircleProgress();
                ScreenStandbyModeActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            case TURN_ON_OFF_ALERT:
                activity.hideCircleProgress();
                TurnOnOffAlertActivity.start(activity, activity.getDeviceID(), JSON.toJSONString(HisiSettingPresenter.this.menu));
                break;
            case SPEEDUNIT:

                SetSpeedUnitRequest speedset = new SetSpeedUnitRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the value as speed_unit and redraws every row.
                            HisiSettingPresenter.this.menu.setSpeed_unit(value);
                            view.refreshAll();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                speedset.sendValue(value);
                break;
            case SOUNDENABLE:

                SetSoundEnableRequest set = new SetSoundEnableRequest(activity, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        activity.hideCircleProgress();
                        if (result) {
                            // A true reply stores the value as soundenable and redraws every row.
                            HisiSettingPresenter.this.menu.setSoundenable(value);
                            view.refreshAll();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        activity.hideCircleProgress();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                });
                set.sendValue(value);
                break;
            case GET_LOG:
                // fetchDeviceLog writes the log into local storage, so it is run through
                // runWithPermissions with WRITE_EXTERNAL_STORAGE requested.
                activity.runWithPermissions(() -> {
                    fetchDeviceLog();
                }, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                break;
            case AR_NAVIGATION:
                // No circle progress was shown for AR_NAVIGATION, so nothing is hidden before the
                // helper screen opens.
                SettingCommonHelperActivity.start(activity, activity.getDeviceID(), 1);
                break;
        }
    }


    /**
     * Downloads the log archive into a folder named after deviceId under FileUtil's log directory.
     * The manager saves the file under a name from SignatureGenerator, and onSuccess then renames
     * it. The loading dialog from fetchDeviceLog is dismissed on success, error, cancel and
     * no-space.
     */
    private void downloadDeviceLog(LogFileBean logfile) {
        File parent = new File(FileUtil.getLogDir() + File.separator + activity.deviceId);
        // mkdirs also creates any missing parent folders; its boolean result is not read.
        if (!parent.exists()) {
            parent.mkdirs();
        }

        // SignatureGenerator picks the temporary file name inside parent; the final name comes
        // from the rename in onSuccess.
        DownloadManager manager = new DownloadManager.Builder(activity)
                .setDirectory(parent)
                .setNameGenerator(new SignatureGenerator())
                .build();
        String connectId = activity.getConnectId();
        // Takes the characters at length-5 and length-4, skips the one at length-3, and adds the
        // last two. For connectId "ABCDEFGH" (length 8), substring(3,5) gives "DE" and
        // substring(6) gives "GH", so the result is "DEGH". The ID needs at least five characters,
        // or substring throws StringIndexOutOfBoundsException.
        String connectIdShort = connectId.substring(connectId.length() - 5, connectId.length() - 3) +
                connectId.substring(connectId.length() - 2);
        // Built before the download starts so onSuccess can rename to it. For example, a platform
        // prefix P with "DEGH" gives PDEGH.zip in the same folder.
        File target = new File(parent, DashCamUtils.getWifiPrefix(activity.getPlatformName()) +
                connectIdShort + ".zip");

        manager.download("http://" + ApiRequests.getBaseUrl() + logfile.getFile(),
                null, new DownloadListener() {
                    @Override
                    public void onVerifying() {

                    }

                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // target sits in the same parent folder the manager downloads into, so the
                        // rename stays within one directory.
                        file.renameTo(target);
                        dismissLoading();
                        MessageDialog messageDialog = new MessageDialog(activity);
                        messageDialog.setMessageText((CharSequence) activity.getString(R.string.dc_get_device_log_success));
                        messageDialog.setRightButton(
                                activity.getString(R.string.confirm),
                                null
                        );
                        messageDialog.show();
                    }

                    @Override
                    public void onError() {
                        dismissLoading();
                        // Only a debug log line records the failure; the user sees the dialog
                        // close with no message.
                        AppLog.logDebug("sss", "===> : onError");
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and no-space also only close the dialog, without a message to the
                        // user.
                        dismissLoading();
                    }

                    @Override
                    public void onExists() {
                    }

                    @Override
                    public void onNoSpace() {
                        dismissLoading();
                    }
                }, true);
    }

    /**
     * Replaces any dialog already showing, so at most one LoadingDialog exists at a time.
     */
    public void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(activity);
        // Back presses cannot close it, so each path that shows it has to end in dismissLoading.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * Final step for PARK_MONITOR_THRESHOLD, reached either directly or after the parking-wire
     * check. Both callbacks hide the circle progress.
     */
    private void saveParkingThreshold(final String value, final int position) {
        SetParkingThresholdRequest threshold = new SetParkingThresholdRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.hideCircleProgress();
                if (result) {
                    // A true reply stores the value as parking_threshold and redraws its row.
                    HisiSettingPresenter.this.menu.setParking_threshold(value);
                    view.refreshItem(position);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }

            @Override
            public void onError(int code, String msg) {
                activity.hideCircleProgress();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }
        });
        threshold.send(value);
    }
}
