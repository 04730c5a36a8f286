/*
 * Connects smart-mirror devices to the host app's plugin contract, with subclasses supplying only
 * a category number. Device data comes from the local DeviceRepository and is mapped into
 * PlatformDevice objects named by nickname or by the last four ID characters. Deleting, unbinding,
 * binding and OTA checks go through network services and report back through RxJava callbacks. The
 * shared smart-mirror config and the category profiles are held statically, so every subclass
 * instance sees the same copies, while each instance keeps its own per-plugin ConfigModel.
 */
package com.mibetro.smartmirror;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.map.model.RouteRecord;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.DBDeviceOtaInfo;
import com.mibetro.smartmirror.model.config.ConfigModel;
import com.mibetro.smartmirror.model.config.SmartMirrorConfigModel;
import com.mibetro.smartmirror.carbinding.BindCarAccountService;
import com.mibetro.smartmirror.carbinding.UnbindCarAccountService;
import com.mibetro.smartmirror.network.service.DebindDeviceService;
import com.mibetro.smartmirror.ota.OtaCheckService;
import com.mibetro.smartmirror.ui.View.SmartMirrorSnapshotview;
import com.mibetro.smartmirror.ui.activity.AddDeviceActivity;
import com.mibetro.smartmirror.ui.activity.SmartMirrorUpgradeActivity;
import com.mibetro.smartmirror.ui.activity.WebViewActivity;
import com.mibetro.smartmirror.ui.fragment.DeviceDetailFragment;
import com.mibetro.smartmirror.ui.sim.NotifyMessageParser;
import com.mibetro.smartmirror.ui.sim.QrCodeBinder;
import com.mibetro.smartmirror.ui.sim.SimTrafficFetcher;
import com.mibetro.smartmirror.util.MirrorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

public abstract class SmartMirror extends IPlatformPlugin {

    private static final String TAG = SmartMirror.class.getSimpleName();

    /**
     * Per-plugin config for this instance. It is replaced only when parseConfigJson finds a
     * non-empty value under getConfigKey() that parses to a non-null model.
     */
    private ConfigModel mConfigModel;

    /**
     * Shared by every subclass instance and filled at most once, from the first config JSON with a
     * non-empty "smartmirror" entry. startTripDetailsActivity reads its trip page URL from here.
     */
    private static SmartMirrorConfigModel sSmartMirrorConfigModel;

    /**
     * Context used for every repository lookup, network helper and service in this class. Methods
     * that use it need it to be non-null.
     */
    Context mContext;

    public static SmartMirrorConfigModel getSmartMirrorConfigModel() {
        return sSmartMirrorConfigModel;
    }

    public ConfigModel getConfigModel() {
        return mConfigModel;
    }

    /**
     * The category number returned here keys the shared profile cache in getPlatformPluginCategory
     * and selects the icon and name from MirrorHelper.
     */
    public abstract int getSmartMirrorCategory();

    @Override
    public boolean handleQRCode(Context context, String message, Action callback) {
        // Passes this plugin along, so the binder can work with this plugin's device handling
        // while it processes the scanned text.
        return new QrCodeBinder(context).handleQrCode(this, message, callback);
    }

    @Override
    public String getWifiSSIDPrefix() {
        // Same prefix that disconnectDeviceIfneed looks for in the current SSID.
        return "MAIOS-";
    }

    @Override
    public void disconnectDeviceIfneed() {
        boolean connectSoloDevice = false;
        if (NetworkUtils.isWifiConnected(mContext)) {
            WifiInfo connectInfo = NetworkUtils.getConnectionInfo(mContext);
            // Uses contains rather than an exact or prefix match because Android may return the
            // SSID wrapped in double quotes. A null WifiInfo or empty SSID leaves
            // connectSoloDevice false.
            String ssid = connectInfo != null ? connectInfo.getSSID() : null;
            if (!TextUtils.isEmpty(ssid)) {
                connectSoloDevice = ssid.contains("MAIOS-");
            }
        }
        if (connectSoloDevice) {
            // Releases the process network binding first, then drops every Wi-Fi network whose
            // name matches the prefix pattern.
            NetworkUtils.unbindProcessNetwork(mContext);
            NetworkUtils.disconnectWifiByPattern(mContext, false, Pattern.compile(".*MAIOS-.*"));
        }
    }

    @Override
    public void parseConfigJson(JSONObject configJson) {
        // Lets the base class read its own keys before the smart-mirror sections are parsed.
        super.parseConfigJson(configJson);

        // Once the static model is set, later config JSON never replaces it. This holds even when
        // a later JSON carries a different "smartmirror" value.
        if (sSmartMirrorConfigModel == null) {
            String strConfig = configJson.optString("smartmirror");
            if (!TextUtils.isEmpty(strConfig)) {
                sSmartMirrorConfigModel = JSON.parseObject(strConfig, SmartMirrorConfigModel.class);
            }
        }

        // An empty config key ends parsing early and keeps any earlier mConfigModel.
        if (TextUtils.isEmpty(getConfigKey())) {
            return;
        }
        // optString returns an empty string for a missing key, so a missing section counts as
        // empty and leaves mConfigModel unchanged.
        String strConfig = configJson.optString(getConfigKey());
        ConfigModel configModel = null;
        if (!TextUtils.isEmpty(strConfig)) {
            configModel = JSON.parseObject(strConfig, ConfigModel.class);
        }
        if (configModel != null) {
            AppLog.logDebug(getPlugin(), String.format("parsePluginConfigJson  %s", configModel.toString()));
            mConfigModel = configModel;
        }
    }

    @Override
    public String getDeviceNameById(Long channel, String deviceId) {
        // An empty ID falls back to the bare plugin name, for example "Mirror".
        if (TextUtils.isEmpty(deviceId)) {
            return getPluginName();
        }
        DBDeviceDetail dbDeviceDetail = DeviceRepository.getInstance(mContext).getDeviceDetail(deviceId);
        if (dbDeviceDetail != null && !TextUtils.isEmpty(dbDeviceDetail.getDeviceNickName())) {
            return dbDeviceDetail.getDeviceNickName();
        }
        // Takes the last four characters of the ID, so the ID must be at least four characters
        // long. For example, with ID "AB12CD34" and plugin name "Mirror", the result is
        // "Mirror-CD34".
        String shortId = deviceId.substring(deviceId.length() - 4);
        String platformName = getPluginName();
        return platformName + "-" + shortId;
    }

    /**
     * Null in gives null out. The generated name follows the same nickname-or-suffix rule as
     * getDeviceNameById, but it uses the record's own ID.
     */
    public PlatformDevice convertDevice(DBDeviceDetail d) {
        if (d == null) return null;
        PlatformDevice device = new PlatformDevice();
        device.setDeviceId(d.getDeviceID());
        if (!TextUtils.isEmpty(d.getDeviceNickName())) {
            device.setName(d.getDeviceNickName());
        } else {
            String shortId = d.getDeviceID().substring(d.getDeviceID().length() - 4);
            String platformName = getPluginName();
            device.setName(platformName + "-" + shortId);
        }
        device.setAccountCarId(d.getAccountCarId());

        // Tags the device with this plugin, so later calls on the device can be sent back here.
        device.setPlugin(getPlugin());
        device.setBindTime(d.getBindTime());
        device.setBindAblity(d.getBindAblity());
        device.setBindAblityName(d.getBindAblityName());
        device.setBindType(d.getBindType());

        return device;
    }

    @Override
    public boolean hasDeviceOta(PlatformDevice device) {
        DeviceRepository deviceRepository = DeviceRepository.getInstance(mContext);
        DBDeviceOtaInfo deviceOtaInfo = deviceRepository.getDeviceOtaInfo(device.getDeviceId());
        // Reads only the locally stored OTA record and makes no network request. A device with no
        // record counts as having no update.
        return deviceOtaInfo != null ? deviceOtaInfo.getNewVersion() : false;
    }

    @Override
    public String getDeviceSubVersion(PlatformDevice d) {
        DeviceRepository deviceRepository = DeviceRepository.getInstance(mContext);
        // Returns null when the device has no stored detail. The same holds for the version, type,
        // module and channel getters below.
        DBDeviceDetail dbDeviceDetail = deviceRepository.getDeviceDetail(d.getDeviceId());
        return dbDeviceDetail != null ? dbDeviceDetail.getSoftwareSubVersion() : null;
    }

    @Override
    public String getDeviceVersion(PlatformDevice d) {
        DeviceRepository deviceRepository = DeviceRepository.getInstance(mContext);
        DBDeviceDetail dbDeviceDetail = deviceRepository.getDeviceDetail(d.getDeviceId());
        return dbDeviceDetail != null ? dbDeviceDetail.getSoftwareVersionNumber() : null;
    }

    @Override
    public void startH5Helper(Context context) {

    }

    @Override
    public void startTripDetailsActivity(Context activity, RouteRecord routeRecord) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The route record's category is used as the device ID and its route name as the trip ID.
        // The same category string also keys the GPS preference read below.
        intent.putExtra("deviceId", routeRecord.getCategory());
        intent.putExtra("tripId", routeRecord.getRouteName());
        intent.putExtra("plugin", getPlugin());
        // Needs parseConfigJson to have filled the static smart-mirror config first, because the
        // URL is read from it.
        intent.putExtra("url", getSmartMirrorConfigModel().h5Trip);
        intent.putExtra("page_initial_title", activity.getString(R.string.sm_h5_device_trip_title));

        // A boolean preference stored under the device ID. When it is true, the page is told to
        // show its GPS-closed state.
        if ((Boolean) PreferenceUtils.getPreference(activity, routeRecord.getCategory(), false)) {
            intent.putExtra("showGpsClose", true);
        }
        activity.startActivity(intent);
    }

    @Override
    public Integer getDeviceType(PlatformDevice d) {
        DeviceRepository deviceRepository = DeviceRepository.getInstance(mContext);
        DBDeviceDetail dbDeviceDetail = deviceRepository.getDeviceDetail(d.getDeviceId());
        return dbDeviceDetail != null ? dbDeviceDetail.getType() : null;
    }

    @Override
    public Integer getDeviceModule(PlatformDevice d) {
        DeviceRepository deviceRepository = DeviceRepository.getInstance(mContext);
        DBDeviceDetail dbDeviceDetail = deviceRepository.getDeviceDetail(d.getDeviceId());
        return dbDeviceDetail != null ? dbDeviceDetail.getModule() : null;
    }

    @Override
    public Long getDeviceChannel(PlatformDevice d) {
        DeviceRepository deviceRepository = DeviceRepository.getInstance(mContext);
        DBDeviceDetail dbDeviceDetail = deviceRepository.getDeviceDetail(d.getDeviceId());
        return dbDeviceDetail != null ? dbDeviceDetail.getChannel() : null;
    }

    @Override
    public void clearCache(Context context) {
        MirrorHelper.clearMirrorData(context);
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        Fragment fragment = new DeviceDetailFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the device as a Parcelable under the "device" key.
        bundle.putParcelable("device", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public NotifyMsgHandler convertNotifyMessage(Context context, NotifyMsg msg) {
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(msg.getDeviceModule());
        deviceType.setType(msg.getDeviceType());
        // Builds a DeviceType from the message and checks it against supportList(). contains
        // compares with equals, so a match depends on DeviceType's equality. A null return means
        // this plugin does not handle the message.
        if (!supportList().contains(deviceType)) {
            return null;
        }
        return NotifyMessageParser.parseMsg(msg, getPlugin());
    }

    @Override
    public void toDeviceUpgradeActivity(Context context, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("baseDeviceId", deviceId);
        AppHelper.startActivity(context, SmartMirrorUpgradeActivity.class, bundle);
    }

    /**
     * Saves the parsed detail as a new or replaced record and converts the stored result. JSON
     * that parses to null returns null and stores nothing.
     */
    @Override
    public PlatformDevice updateDevice(String json) {
        DBDeviceDetail detail = JSON.parseObject(json, DBDeviceDetail.class);
        return detail != null ? convertDevice(DeviceRepository.getInstance(mContext).saveDeviceDetail(detail)) : null;
    }

    @Override
    public PlatformDevice updateDevice(String json, PlatformDevice device) {
        DBDeviceDetail detail = JSON.parseObject(json, DBDeviceDetail.class);
        return detail != null ? convertDevice(DeviceRepository.getInstance(mContext).syncDeviceDetail(detail, device)) : null;
    }

    @Override
    public PlatformDevice getDevice(String deviceID) {
        PlatformDevice platformDevice = convertDevice(DeviceRepository.getInstance(mContext).getDeviceDetail(deviceID));
        return platformDevice;
    }

    @Override
    public List<PlatformDevice> getDevices() {
        // Loads only the records whose type and module appear in supportList(), so devices stored
        // by other plugins are left out.
        DeviceType[] deviceTypes = supportList().toArray(new DeviceType[]{});
        List<DBDeviceDetail> devices = DeviceRepository.getInstance(mContext).getDeviceDetails(deviceTypes);
        List<PlatformDevice> platformDevices = new ArrayList<>();
        for (DBDeviceDetail d : devices) {
            AppLog.logDebug(TAG, "getDevices " + d.getDeviceID());
            platformDevices.add(convertDevice(d));
        }
        return platformDevices;
    }

    @Override
    public void addDevice(Context context) {
        Intent intent = new Intent(context, AddDeviceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void checkDeviceOta(Consumer<Boolean> callback) {
        List<DeviceType> deviceTypes = supportList();
        DeviceRepository deviceRepository = DeviceRepository.getInstance(mContext);
        List<DBDeviceDetail> devices = deviceRepository.getDeviceDetails(deviceTypes.toArray(new DeviceType[]{}));
        // Starts the sequential check at index 0. An empty device list calls the callback with
        // true at once.
        checkDeviceOta(devices, 0, callback);
    }

    // Checks the devices one after another; the first failed request ends the chain with false.
    private void checkDeviceOta(List<DBDeviceDetail> devices, int index, final Consumer<Boolean> callback) {
        // Past the last index means every request succeeded. An exception thrown by the callback
        // is printed, not passed on.
        if (index >= devices.size()) {
            try {
                callback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final DBDeviceDetail device = devices.get(index);
        new OtaCheckService(mContext, new ResponseListener<DBDeviceOtaInfo>() {
            @Override
            public void onResponse(DBDeviceOtaInfo response) {
                // Moves to the next device only after this response arrives, so at most one OTA
                // request is running at a time. The response itself is not read here.
                checkDeviceOta(devices, index + 1, callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).checkNewRom(device.getChannel(), device.getType(), device.getModule(), device.getDeviceID(),
                device.getSoftwareVersionNumber(), device.getSoftwareSubVersion());
    }

    @Override
    public ManagedObservable getDeviceSnapshotObservable(Context context, TaskScheduler taskScheduler, PlatformDevice device) {
        return new SimTrafficFetcher(context, taskScheduler, device);
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater) {
        return new SmartMirrorSnapshotview(context, inflater);
    }

    @Override
    public void deleteDevices() {
        // Removes only local records of the supported types and makes no network call.
        DeviceRepository deviceRepository = DeviceRepository.getInstance(mContext);
        List<DeviceType> deviceTypes = supportList();
        List<DBDeviceDetail> devices = deviceRepository.getDeviceDetails(deviceTypes.toArray(new DeviceType[]{}));
        for (DBDeviceDetail d : devices) {
            deviceRepository.removeDeviceDetail(d);
        }
    }

    @Override
    public void deleteDevice(PlatformDevice device, final BiConsumer<Boolean, String> callback) {
        DeviceRepository deviceRepository = DeviceRepository.getInstance(mContext);
        DBDeviceDetail dbDeviceDetail = deviceRepository.getDeviceDetail(device.getDeviceId());
        // A device with no local record is reported as deleted successfully and gets no server
        // request.
        if (dbDeviceDetail == null) {
            try {
                callback.accept(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        DebindDeviceService service = new DebindDeviceService(mContext, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                try {
                    // The server's Boolean becomes the success flag. Any result other than TRUE,
                    // including null, gets the localized delete-failure message.
                    callback.accept(response, Boolean.TRUE.equals(response) ? null : mContext.getString(R.string.delete_fail));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                try {
                    callback.accept(false, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The request carries the device's stored security code along with its ID.
        service.debindDevice(dbDeviceDetail.getDeviceID(), dbDeviceDetail.getSecurityCode());
    }

    @Override
    public void debindDeviceAccountCar(long accountCarId, PlatformDevice device, final BiConsumer<Boolean, String> callback) {
        DeviceRepository deviceRepository = DeviceRepository.getInstance(mContext);
        DBDeviceDetail dbDeviceDetail = deviceRepository.getDeviceDetail(device.getDeviceId());
        // A device with no local record fails with a null message and gets no server request.
        if (dbDeviceDetail == null) {
            try {
                callback.accept(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        UnbindCarAccountService service = new UnbindCarAccountService(mContext, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                try {
                    // Any server response counts as success, whatever Boolean value it carries.
                    // Only onError reports failure.
                    callback.accept(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                try {
                    callback.accept(false, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        service.unbindDevice(accountCarId, dbDeviceDetail.getDeviceID());
    }

    @Override
    public boolean deviceBindVehicle(long accountCarId, PlatformDevice device, int accountShareType, final BiConsumer<Boolean, String> callback) {
        DeviceRepository deviceRepository = DeviceRepository.getInstance(mContext);
        DBDeviceDetail dbDeviceDetail = deviceRepository.getDeviceDetail(device.getDeviceId());
        if (dbDeviceDetail == null) {
            try {
                callback.accept(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        BindCarAccountService service = new BindCarAccountService(mContext, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                try {
                    callback.accept(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                try {
                    callback.accept(false, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The share type is passed to the service unchanged, together with the car ID and the
        // stored device ID.
        service.bindDevice(accountCarId, accountShareType, dbDeviceDetail.getDeviceID());
        return true;
    }

    @Override
    public DeviceProfile getPlatformPluginCategory() {

        // Checks the shared static cache first, so all instances with the same category number get
        // one profile object. That object is built by the first instance that asks for it.
        DeviceProfile category = sPlatformPluginCategory.get(getSmartMirrorCategory());
        if (category != null) {
            return category;
        }

        category = new DeviceProfile() {

            @Override
            public int getIconRes() {
                // Looks up the icon and name each time they are asked for, using the context of
                // the instance that built the profile.
                return MirrorHelper.getCategoryIcon(mContext, getSmartMirrorCategory());
            }

            @Override
            public String getDisplayName() {
                return MirrorHelper.getCategoryName(mContext, getSmartMirrorCategory());
            }

            @Override
            public int getCategory() {
                return getSmartMirrorCategory();
            }

            @Override
            public void initialize(Context context) {
                // Opens the same add-device screen as addDevice.
                Intent intent = new Intent(context, AddDeviceActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void configure(DeviceType deviceType) {

            }
        };
        sPlatformPluginCategory.put(getSmartMirrorCategory(), category);
        return category;
    }

    /**
     * Shared by every instance and subclass, keyed by getSmartMirrorCategory(). Entries are added
     * and never removed.
     */
    private static Map<Integer, DeviceProfile> sPlatformPluginCategory = new HashMap<>();
}
