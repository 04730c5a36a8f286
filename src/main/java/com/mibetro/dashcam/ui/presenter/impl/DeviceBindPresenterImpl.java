/*
 * Drives the binding of a dash cam reached over Wi-Fi, and reports each stage to the BindActivity
 * only by posting state messages to its handler. prepare() sends the signed-in user's id in a
 * version request and, depending on the reply, starts either a local retrying send or a remote
 * retrying request that carries a connect key. connect() then fetches the camera timestamp and,
 * whether or not that works, the menu settings. Both replies fill the shared device and deviceInfo
 * objects. reset() stamps the user, the bind time and fallback defaults onto the device, saves it
 * and its info, and sets up the navigation that follows. The cancelled flag stops new requests
 * once cancel() has run.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.text.TextUtils;
import android.view.View;

import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.CarDVTimestamp;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.request.CarDVTimestampRequest;
import com.mibetro.dashcam.request.MenuSettingsRequest;
import com.mibetro.dashcam.request.ReadVersionRequest;
import com.mibetro.dashcam.request.RetryingOkRequest;
import com.mibetro.dashcam.request.RetryingSendRequest;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.bind.BindActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideWelcomeActivity;
import com.mibetro.dashcam.ui.contract.DeviceConnector;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class DeviceBindPresenterImpl implements DeviceConnector {

    private BindActivity activity;
    /**
     * Each prepare() call sets at most one of these: localConnect when the reply is exactly "703",
     * remoteConnect for any other non-empty reply.
     */
    private RetryingSendRequest localConnect;
    private RetryingOkRequest remoteConnect;
    /**
     * Both objects are created empty and filled in place by the response callbacks. getDevice()
     * and getDeviceInfo() return these same instances, and reset() saves them.
     */
    private DBDevice device = new DBDevice();
    private DBDeviceInfo deviceInfo = new DBDeviceInfo();
    private DeviceDbService deviceDatabase;
    /**
     * Set by cancel() and never cleared. Once it is set, prepare, fetchTimestamp and
     * fetchMenuSettings return early, and so does a version reply that arrives later.
     */
    private boolean cancelled;
    /**
     * Holds the timestamp from fetchTimestamp until fetchMenuSettings copies its date into
     * deviceInfo. It stays null when the timestamp request failed or returned null.
     */
    private CarDVTimestamp timestamp;
    /**
     * Only changed by the menu-settings reply, and only for two plugin names. While it is false,
     * reset() saves at once and the enter button opens the main screen.
     */
    private boolean firstRun;

    /**
     * The activity supplies the handler, the Wi-Fi preparation check and the plugin name. The
     * database service is looked up once here.
     */
    public DeviceBindPresenterImpl(BindActivity activity) {
        this.activity = activity;
        deviceDatabase = DeviceDbService.getInstance(activity);
    }

    @Override
    public void cancel() {
        // Set before cancelling so that callbacks and fetches that run afterwards stop at their
        // cancelled checks.
        cancelled = true;
        // Only one request is cancelled, and localConnect is checked first.
        if (localConnect != null) {
            localConnect.cancel();
        } else if (remoteConnect != null) {
            remoteConnect.cancel();
        }
    }

    @Override
    public void connect() {
        // The timestamp fetch chains into fetchMenuSettings, which posts the final success or
        // failure state.
        fetchTimestamp();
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
        // Every call overwrites the user id with that of the current user.
        device.setUserId(BaseApplication.from(activity).getCurrentUser().getUserID());
        // The channel is null when no branch id was applied to the device. The fallback takes the
        // first entry of the plugin's support list for type and module, plus the plugin's default
        // channel.
        if (device.getChannel() == null) {
            IPlatformPlugin plugin = DashCamManager.getInstance(activity).getDashCamByPlugin(activity.getPluginName());
            DeviceType type = plugin.supportList().get(0);
            device.setType(type.getType());
            device.setModule(type.getModule());
            device.setChannel(plugin.getDefaultChannel());
        }
        // Subtracts the configured offset, then drops the milliseconds by integer division. For
        // example, 5678901 with an offset of 0 becomes 5678 and then 5678000.
        long bindTime = (System.currentTimeMillis() - TimeConstants.timeOffset) / 1000 * 1000;
        device.setBindTime(bindTime);
        device.setLocalData(true);
        // For these three plugin names the device and its info are saved and the main screen opens
        // at once, with no enter-button step.
        if ("MJMirrorDashCam".equals(activity.getPluginName()) || "MJDashCam1s".equals(activity.getPluginName()) || "Mai2800HisiDashCam".equals(activity.getPluginName())) {
            deviceDatabase.saveDevice(device);
            deviceDatabase.saveDeviceInfo(deviceInfo);
            DashCamUtils.postAutoRefresh(activity);
            DashCamUtils.startMainWithDevice(activity, device.getDeviceId());
            activity.exitGuide(false);
        } else {
            // On a first run nothing is saved here; instead the guide screen is handed the device
            // and deviceInfo.
            if (!firstRun) {
                deviceDatabase.saveDevice(device);
                deviceDatabase.saveDeviceInfo(deviceInfo);
                DashCamUtils.postAutoRefresh(activity);
            }
            // Navigation waits for the user's tap. firstRun is read when the tap happens, not when
            // the listener is set.
            activity.setEnterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!firstRun) {
                        DashCamUtils.startMainWithDevice(activity, device.getDeviceId());
                    } else {
                        DeviceGuideWelcomeActivity.start(activity, device, deviceInfo);
                    }
                    activity.exitGuide(false);
                }
            });
        }
    }

    /**
     * The second request of connect() and its final step. It posts STATE_SUCCESS,
     * STATE_CHANNEL_ERROR or STATE_CONNECT_FAILED, and each failure first removes the pending
     * STATE_CONNECTING message.
     */
    public void fetchMenuSettings() {
        if (cancelled) {
            return;
        }
        // When the activity reports that the Wi-Fi device is not ready, this returns without
        // posting any state.
        if (!activity.prepareDeviceFromWifi()) {
            return;
        }

        MenuSettingsRequest request = new MenuSettingsRequest(activity, new ResponseListener<MenuSettings>() {

            @Override
            public void onResponse(MenuSettings response) {
                if (response != null) {
                    if (response.getApkBranchId() != null) {
                        // An unsupported branch id aborts before device or deviceInfo are changed,
                        // and it is reported as a channel error rather than a connect failure.
                        if (!DashCamUtils.isDeviceSupported(response.getApkBranchId(),
                            BaseApplication.from(activity).getPlatformPlugins().get(activity.getPluginName()))) {
                            activity.handler.removeMessages(BindActivity.STATE_CONNECTING);
                            activity.handler.sendEmptyMessage(BindActivity.STATE_CHANNEL_ERROR);
                            return;
                        }
                        // Type and module are leading digits of the branch id, taken by integer
                        // division. For example, 12345678 gives type 12 and module 12345, and the
                        // whole value becomes the channel.
                        device.setType((int) (response.getApkBranchId() / 1000000));
                        device.setModule((int) (response.getApkBranchId() / 1000));
                        device.setChannel(response.getApkBranchId());
                    }
                    // These optional fields overwrite deviceInfo only when present, so earlier
                    // values survive a partial reply. The language, speech and park fields below
                    // are copied even when empty or null.
                    if (!TextUtils.isEmpty(response.getLCDPower())) {
                        deviceInfo.setLCDPower(response.getLCDPower());
                    }
                    if (!TextUtils.isEmpty(response.getGSensor())) {
                        deviceInfo.setGSensor(response.getGSensor());
                    }
                    if (!TextUtils.isEmpty(response.getFWversion())) {
                        deviceInfo.setFWversion(response.getFWversion());
                    }
                    if (response.getFWversionDate() != null) {
                        deviceInfo.setFWversionDate(response.getFWversionDate());
                    }
                    if (!TextUtils.isEmpty(response.getApkPwrOnWifi())) {
                        deviceInfo.setApkPwrOnWifi(response.getApkPwrOnWifi());
                    }
                    if (!TextUtils.isEmpty(response.getApkTFStatus())) {
                        deviceInfo.setApkTFStatus(response.getApkTFStatus());
                    }
                    if (!TextUtils.isEmpty(response.getApkEventStorageAvailable())) {
                        deviceInfo.setApkEventStorageAvailable(response.getApkEventStorageAvailable());
                    }
                    if (!TextUtils.isEmpty(response.getApkNormalStorageAvailable())) {
                        deviceInfo.setApkNormalStorageAvailable(response.getApkNormalStorageAvailable());
                    }
                    // This date comes from fetchTimestamp, which is why that request has to finish
                    // before this one is made.
                    if (timestamp != null) {
                        deviceInfo.setTimestamp(timestamp.getDate());
                    }
                    deviceInfo.setApkLanguage(response.getApkLanguage());
                    deviceInfo.setApkLanguageList(DashCamUtils.joinWithDash(response.getApkLanguageList()));
                    deviceInfo.setApkGetSpeechSens(response.getApkGetSpeechSens());
                    deviceInfo.setApkParkMonitor(response.getParkMonitoring());
                    // For any other plugin name firstRun keeps its previous value, which is false
                    // by default.
                    if ("MAIDashCam".equals(activity.getPluginName()) || "MAIDashCam1s".equals(activity.getPluginName())) {
                        firstRun = "TRUE".equalsIgnoreCase(response.getApkGetFirstRunFlag());
                    }
                    activity.handler.sendEmptyMessage(BindActivity.STATE_SUCCESS);
                } else {
                    // A null reply is handled the same way as a request error.
                    activity.handler.removeMessages(BindActivity.STATE_CONNECTING);
                    activity.handler.sendEmptyMessage(BindActivity.STATE_CONNECT_FAILED);
                }

            }

            @Override
            public void onError(int code, String msg) {
                activity.handler.removeMessages(BindActivity.STATE_CONNECTING);
                activity.handler.sendEmptyMessage(BindActivity.STATE_CONNECT_FAILED);
            }
        });
        request.fetch();
    }

    /**
     * Runs first in connect(). The timestamp is optional, so success and error both continue into
     * fetchMenuSettings. A null response leaves any earlier timestamp in place.
     */
    public void fetchTimestamp() {
        if (cancelled) {
            return;
        }
        if (!activity.prepareDeviceFromWifi()) {
            return;
        }

        CarDVTimestampRequest request = new CarDVTimestampRequest(activity, new ResponseListener<CarDVTimestamp>() {

            @Override
            public void onResponse(CarDVTimestamp response) {
                if (response != null) {
                    timestamp = response;
                }

                fetchMenuSettings();
            }

            @Override
            public void onError(int code, String msg) {
                fetchMenuSettings();
            }
        });
        request.fetch();
    }

    @Override
    public void prepare() {
        if (cancelled) {
            return;
        }
        if (!activity.prepareDeviceFromWifi()) {
            return;
        }
        // The results reach the activity as STATE_CONNECTING, STATE_AUTH_DENIED or
        // STATE_AUTH_TIMEOUT. Each is posted after the pending STATE_PROGRESS message is removed.
        ReadVersionRequest request = new ReadVersionRequest(activity, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    // Checked again here because cancel() may have run while the version request
                    // was in flight.
                    if (cancelled) {
                        return;
                    }
                    // The exact reply "703" selects the local path and clears MainActivity's
                    // static connect key. Any other reply is treated as two parts joined by '+'.
                    if ("703".equals(response)) {
                        MainActivity.connectKey = null;
                        localConnect =
                                new RetryingSendRequest(activity, new ResponseListener<Boolean>() {

                                    @Override
                                    public void onResponse(Boolean connected) {
                                        activity.handler.removeMessages(BindActivity.STATE_PROGRESS);
                                        // A true result moves the activity to STATE_CONNECTING. A
                                        // false result means the device refused and is posted as
                                        // STATE_AUTH_DENIED.
                                        if (connected) {
                                            activity.handler.sendEmptyMessage(BindActivity.STATE_CONNECTING);
                                        } else {
                                            activity.handler.sendEmptyMessage(BindActivity.STATE_AUTH_DENIED);
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        activity.handler.removeMessages(BindActivity.STATE_PROGRESS);
                                        activity.handler.sendEmptyMessage(BindActivity.STATE_AUTH_TIMEOUT);
                                    }
                                });
                        localConnect.start();
                    } else {
                        // The plus is escaped because split takes a regular expression. For
                        // example, "v2+abc" gives v "v2", which goes to the remote request, and
                        // key "abc", which is stored on the device and in MainActivity.
                        String[] split = response.split("\\+");
                        String v = split[0];
                        String connectKey = split[1];
                        device.setConnectKey(connectKey);
                        MainActivity.connectKey = connectKey;
                        remoteConnect =
                                new RetryingOkRequest(activity, new ResponseListener<Boolean>() {

                                    @Override
                                    public void onResponse(Boolean connected) {
                                        activity.handler.removeMessages(BindActivity.STATE_PROGRESS);
                                        if (connected) {
                                            activity.handler.sendEmptyMessage(BindActivity.STATE_CONNECTING);
                                        } else {
                                            activity.handler.sendEmptyMessage(BindActivity.STATE_AUTH_DENIED);
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        activity.handler.removeMessages(BindActivity.STATE_PROGRESS);
                                        activity.handler.sendEmptyMessage(BindActivity.STATE_AUTH_TIMEOUT);
                                    }
                                });
                        remoteConnect.start(v);
                    }
                } else {
                    // An empty reply is reported as a timeout, whereas a failed version request
                    // (onError below) is reported as a denial.
                    activity.handler.removeMessages(BindActivity.STATE_PROGRESS);
                    activity.handler.sendEmptyMessage(BindActivity.STATE_AUTH_TIMEOUT);
                }

            }

            @Override
            public void onError(int code, String msg) {
                activity.handler.removeMessages(BindActivity.STATE_PROGRESS);
                activity.handler.sendEmptyMessage(BindActivity.STATE_AUTH_DENIED);
            }
        });
        // The current user's numeric id is sent as decimal text.
        request.sendRequest(String.valueOf(BaseApplication.from(activity).getCurrentUser().getUserID()));
    }
}
