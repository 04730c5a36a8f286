/*
 * Drives pairing with a dash cam in three network phases and then stores the result. prepare()
 * sends a bind request carrying the current user id, keeps the returned token as the connect key,
 * and confirms the bind with a check request on the returned timestamp. connect() reads the device
 * attributes (channel, firmware, clock, guide flag) and then the menu settings into the shared
 * device and deviceInfo objects, ending in STATE_SUCCESS. Progress and failure are reported only
 * by posting state messages to the activity's handler. reset() fills in owner, defaults and bind
 * time, saves both records and moves on to the main screen or the guide.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.text.TextUtils;
import android.view.View;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.request2.BindDevice;
import com.mibetro.dashcam.request2.GetMenu;
import com.mibetro.dashcam.request2.HisiDeviceAttrTask;
import com.mibetro.dashcam.request2.ResultCheckRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.hisi.HisiBindResult;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.bind.BindActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideWelcomeActivity;
import com.mibetro.dashcam.ui.contract.DeviceConnector;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BindPresenter implements DeviceConnector {

    /**
     * Owning screen: the context for every request, the source of the plugin name and Wi-Fi
     * preparation, and the target of all state messages through its handler.
     */
    private BindActivity activity;

    /**
     * Device record built up across the phases: the bind token first, then type, module and
     * channel from the attributes, then owner and bind time in reset(). getDevice() returns this
     * same object, so callers see later changes.
     */
    private DBDevice device = new DBDevice();
    /**
     * Details filled by the attribute and menu phases; stored once after the menu loads and again
     * by reset() unless guide mode applies.
     */
    private DBDeviceInfo deviceInfo = new DBDeviceInfo();

    /**
     * Stays null until a bind reply with both token and timestamp arrives.
     */
    private ResultCheckRequest bindTask;

    private DeviceDbService settings;

    /**
     * Set by cancel() and never cleared, so every later call to the three request methods returns
     * at once; reset() does not check it.
     */
    private boolean cancelled;
    /**
     * True when the attribute reply carries guide mode "1" (any case) for one of the plugin names
     * listed in checkDeviceAttr(); reset() then skips saving, and the enter button opens the
     * guide.
     */
    private boolean guideMode;

    public BindPresenter(BindActivity activity) {
        this.activity = activity;
        settings = DeviceDbService.getInstance(this.activity);
    }

    @Override
    public void cancel() {
        // Only the confirmation request is cancelled here; replies to attribute, menu or bind
        // requests already sent still arrive, though an attribute reply will no longer go on to
        // load the menu.
        cancelled = true;
        if (bindTask != null) {
            bindTask.cancel();
        }
    }

    @Override
    public void connect() {
        // The menu load is chained from the attribute reply, so calling loadMenuSettings()
        // directly would skip the channel, firmware, clock and guide-mode data.
        checkDeviceAttr();
    }

    @Override
    public DBDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public DBDevice getDevice() {
        return device;
    }

    @Override
    public void reset() {
        // The owner is the same user id that prepare() sent in the bind request.
        device.setUserId(BaseApplication.from(activity).getCurrentUser().getUserID());
        // No channel means no attribute reply supplied one; fall back to the plugin's first
        // supported type and its default channel, which needs a non-empty support list.
        if (device.getChannel() == null) {
            IPlatformPlugin plugin = DashCamManager.getInstance(activity).getDashCamByPlugin(activity.getPluginName());
            DeviceType type = plugin.supportList().get(0);
            device.setType(type.getType());
            device.setModule(type.getModule());
            device.setChannel(plugin.getDefaultChannel());
        }
        // Bind time is the clock minus the configured offset, cut to whole seconds: 1234567 ms
        // becomes 1234000.
        long currTime = System.currentTimeMillis() - TimeConstants.timeOffset;
        long currTime0 = currTime / 1000 * 1000;
        device.setBindTime(currTime0);
        device.setLocalData(true);

        // These four plugin names wait for the user to press enter; any other plugin saves and
        // goes to the main screen at once. A fifth name that sets guideMode in checkDeviceAttr()
        // is not listed here, so it takes the immediate branch.
        if ("MAIHisiDashCam2".equals(activity.getPluginName()) ||
                "Mai1300HisDashCam".equals(activity.getPluginName()) ||
                "Mai1500HisiDashCam".equals(activity.getPluginName()) ||
                "Mai1500HisiDashCamIntl".equals(activity.getPluginName())) {

            // In guide mode nothing is stored here; the unsaved device and deviceInfo objects are
            // handed to the guide screen instead.
            if (!guideMode) {
                settings.saveDevice(device);
                settings.saveDeviceInfo(deviceInfo);
                DashCamUtils.postAutoRefresh(activity);
            }
            activity.setEnterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!guideMode) {
                        DashCamUtils.startMainWithDevice(activity, device.getDeviceId());
                    } else {
                        DeviceGuideWelcomeActivity.start(activity, device, deviceInfo);
                    }
                    // Both click paths start the next screen first, then close the bind screen.
                    activity.exitGuide(false);
                }
            });

        } else {

            // Saved before navigating, since the main screen is opened with only the device id.
            settings.saveDevice(device);
            settings.saveDeviceInfo(deviceInfo);
            DashCamUtils.postAutoRefresh(activity);
            DashCamUtils.startMainWithDevice(activity, device.getDeviceId());
            activity.exitGuide(false);
        }
    }

    public void loadMenuSettings() {
        // Same guard as in the other request methods: a cancelled presenter or a failed Wi-Fi
        // preparation returns without posting any state message.
        if (cancelled) {
            return;
        }

        if(!activity.prepareDeviceFromWifi()) {
            return;
        }

        new GetMenu(activity, new ResponseListener<HisiMenu>() {
            @Override
            public void onResponse(HisiMenu menu) {
                if (menu != null) {
                    // Menu values are saved into deviceInfo before STATE_SUCCESS is sent.
                    deviceInfo.setLCDPower(menu.getScreenautosleep_time());
                    deviceInfo.setApkPwrOnWifi(menu.getWifibootenable());
                    deviceInfo.setGSensor(menu.getCollision_level());
                    deviceInfo.setApkParkMonitor(menu.getParking_threshold());
                    deviceInfo.setApkGetSpeechSens(menu.getVoicecontrolenable());
                    deviceInfo.setApkLanguage(menu.getLanguage_default());
                    // The supported-language list is stored as one dash-joined string.
                    deviceInfo.setApkLanguageList(DashCamUtils.joinWithDash(menu.getLanguage_support()));
                    // Stored here whatever guideMode is, unlike the saves in reset().
                    settings.saveDeviceInfo(deviceInfo);
                    activity.handler.sendEmptyMessage(BindActivity.STATE_SUCCESS);
                } else {
                    // Any failure removes a pending STATE_CONNECTING and sends STATE_CONNECT_FAILED.
                    activity.handler.removeMessages(BindActivity.STATE_CONNECTING);
                    activity.handler.sendEmptyMessage(BindActivity.STATE_CONNECT_FAILED);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                activity.handler.removeMessages(BindActivity.STATE_CONNECTING);
                activity.handler.sendEmptyMessage(BindActivity.STATE_CONNECT_FAILED);
            }
        }).fetch();
    }

    public void checkDeviceAttr() {
        if (cancelled) {
            return;
        }

        if(!activity.prepareDeviceFromWifi()) {
            return;
        }

        new HisiDeviceAttrTask(activity, new ResponseListener<HisiDeviceAttr>() {
            @Override
            public void onResponse(HisiDeviceAttr deviceAttr) {
                if (deviceAttr != null) {
                    if (deviceAttr.getDevchannel() != null) {
                        // An unsupported channel ends the flow with STATE_CHANNEL_ERROR and loads no menu.
                        if (!DashCamUtils.isDeviceSupported(deviceAttr.getDevchannel(), BaseApplication.from(activity).getPlatformPlugins().get(activity.getPluginName()))) {
                            activity.handler.removeMessages(BindActivity.STATE_CONNECTING);
                            activity.handler.sendEmptyMessage(BindActivity.STATE_CHANNEL_ERROR);
                            return;
                        }
                        // Type and module are leading digits of the channel number: channel
                        // 1002003 gives type 1 and module 1002.
                        device.setType((int) (deviceAttr.getDevchannel()/1000000));
                        device.setModule((int) (deviceAttr.getDevchannel()/1000));
                        device.setChannel(deviceAttr.getDevchannel());
                    }
                    // Empty version or clock strings leave the earlier values in deviceInfo
                    // untouched.
                    if (!TextUtils.isEmpty(deviceAttr.getSoftversion())) {
                        deviceInfo.setFWversion(deviceAttr.getSoftversion());
                    }
                    if (!TextUtils.isEmpty(deviceAttr.getDevts())) {
                        Date timestamp = null;
                        try {
                            // Expects 14 digits, year through seconds, read in the default time
                            // zone; a parse error is only logged and the previous timestamp stays.
                            timestamp = new SimpleDateFormat("yyyyMMddHHmmss").parse(deviceAttr.getDevts());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (timestamp != null) {
                            deviceInfo.setTimestamp(timestamp.getTime());
                        }
                    }
                    if ("MAIHisiDashCam2".equals(activity.getPluginName()) ||
                            "Mai1300HisDashCam".equals(activity.getPluginName()) ||
                            "Mai1500HisiDashCam".equals(activity.getPluginName()) ||
                            "Mai1500HisiDashCamIntl".equals(activity.getPluginName()) ||
                            "Mai2200HisiDashCam".equals(activity.getPluginName())) {
                        // Any value other than "1" turns guide mode off; for plugin names not
                        // listed the flag keeps its previous value.
                        guideMode = "1".equalsIgnoreCase(deviceAttr.getGuidemode());
                    }
                    // Only a non-null attribute reply with a supported or absent channel goes on
                    // to the menu phase.
                    loadMenuSettings();
                } else {
                    activity.handler.removeMessages(BindActivity.STATE_CONNECTING);
                    activity.handler.sendEmptyMessage(BindActivity.STATE_CONNECT_FAILED);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                activity.handler.removeMessages(BindActivity.STATE_CONNECTING);
                activity.handler.sendEmptyMessage(BindActivity.STATE_CONNECT_FAILED);
            }
        }).requestDeviceAttr();
    }

    @Override
    public void prepare() {
        if (cancelled) {
            return;
        }

        if(!activity.prepareDeviceFromWifi()) {
            return;
        }

        new BindDevice(activity, new ResponseListener<HisiBindResult>() {

            @Override
            public void onResponse(HisiBindResult bindResult) {
                // A missing token or timestamp counts as failure, and STATE_AUTH_TIMEOUT is sent.
                if (bindResult == null || TextUtils.isEmpty(bindResult.getToken()) || TextUtils.isEmpty(bindResult.getTimestamp())) {
                    activity.handler.removeMessages(BindActivity.STATE_PROGRESS);
                    activity.handler.sendEmptyMessage(BindActivity.STATE_AUTH_TIMEOUT);
                } else {
                    // The token becomes the connect key both on the device record and in
                    // MainActivity's static field, and the static wifiPublicKey and
                    // ApiRequests.cachedKey are cleared along with it.
                    device.setConnectKey(bindResult.getToken());
                    MainActivity.connectKey = bindResult.getToken();
                    MainActivity.wifiPublicKey = null;
                    ApiRequests.cachedKey = null;
                    // Kept in a field so cancel() can stop it. STATE_PROGRESS is removed on every
                    // outcome, then STATE_CONNECTING is sent for true and STATE_AUTH_DENIED for false.
                    bindTask = new ResultCheckRequest(activity, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            activity.handler.removeMessages(BindActivity.STATE_PROGRESS);
                            if (result) {
                                activity.handler.sendEmptyMessage(BindActivity.STATE_CONNECTING);
                            } else {
                                activity.handler.sendEmptyMessage(BindActivity.STATE_AUTH_DENIED);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            activity.handler.removeMessages(BindActivity.STATE_PROGRESS);
                            activity.handler.sendEmptyMessage(BindActivity.STATE_AUTH_TIMEOUT);
                        }
                    });
                    // The confirmation is sent with the timestamp from the bind reply.
                    bindTask.load(bindResult.getTimestamp());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A transport error on the bind request is reported the same way as a reply
                // lacking token or timestamp.
                activity.handler.removeMessages(BindActivity.STATE_PROGRESS);
                activity.handler.sendEmptyMessage(BindActivity.STATE_AUTH_TIMEOUT);
            }
        }).sendBind(String.valueOf(BaseApplication.from(activity).getCurrentUser().getUserID()));
    }
}
