/*
 * Acts on the text of a scanned QR code inside the hosting screen. handleQrCode reads an "action"
 * number and a "content" object from the JSON. Depending on the action, it binds a device through
 * BindDeviceService, checks a SIM with a network request before opening a web page, or opens a web
 * page or a plugin's H5 helper straight away. Successful paths finish the activity after any page
 * is started. Failed requests and build/environment mismatches instead show showRetryDialog, whose
 * retry and cancel both run the caller's Action. All page URLs come from the config model read at
 * construction.
 */
package com.mibetro.smartmirror.ui.sim;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.SmartMirror;
import com.mibetro.smartmirror.network.service.BindDeviceService;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.SimRealNameInfo;
import com.mibetro.smartmirror.model.config.SmartMirrorConfigModel;
import com.mibetro.smartmirror.sim.SimRealNameRequest;
import com.mibetro.smartmirror.sim.SimTrafficRequest;
import com.mibetro.smartmirror.ui.activity.WebViewActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import io.reactivex.functions.Action;

import org.json.JSONObject;

public class QrCodeBinder {

    private static final String TAG = QrCodeBinder.class.getSimpleName();
    private BaseProjectActivity activity;
    /**
     * Source of every H5 URL opened below.
     */
    private SmartMirrorConfigModel configModel;

    /**
     * Values of the "action" field in the scanned JSON. Actions 0 to 2 make a server request
     * first; actions 3 to 5 open their page or helper without one.
     */
    public static final int ACTION_BIND_DEVICE = 0;
    public static final int ACTION_TRAFFIC_SCAN = 1;
    public static final int ACTION_SIM_AUTH = 2;
    public static final int ACTION_START_PLUGIN_HELPER = 3;

    public static final int ACTION_TRAFFIC_SCAN_PLUGIN = 4;
    public static final int ACTION_SIM_AUTH_PLUGIN = 5;

    /**
     * The Context must be a BaseProjectActivity or this cast throws ClassCastException; its
     * progress, snack, startActivity and finish methods are used by every flow.
     */
    public QrCodeBinder(Context context){
        this.activity = (BaseProjectActivity) context;
        configModel = SmartMirror.getSmartMirrorConfigModel();
    }

    /**
     * 打开流量扫码消费页面
     */
    private void openTrafficScanPage(String pluginId, String deviceId, String imsi, int simType) {
        // Unlike verifyTrafficScan, no server check is made here: the page is always the standard
        // mobile-data URL, and the SIM type from the code is passed on as the "imsi_type" extra.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("imsi", imsi);
        intent.putExtra("imsi_type", simType);
        intent.putExtra("page_initial_title", activity.getString(R.string.sm_h5_qr_traffic_scan_title));
        intent.putExtra("url", configModel.h5MobileData);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Returns true when the code was recognised and acted on, including when an error dialog is
     * shown. Returns false for a null plugin, malformed JSON, a missing or unknown action (optInt
     * falls back to -1), or a missing content object. callBack is only run from the retry dialog.
     */
    public boolean handleQrCode(IPlatformPlugin plugin, String result, Action callBack) {
        if (plugin == null) {
            return false;
        }

        try {
            JSONObject jobj = new JSONObject(result);
            int action = jobj.optInt("action", -1);
            if (action == ACTION_BIND_DEVICE) {

                // getJSONObject throws JSONException when "content" is absent or not an object,
                // and the catch below then turns that into false.
                JSONObject content = jobj.getJSONObject("content");
                if (content == null)
                    return false;
                // optString gives an empty string for a missing field, so a code without "env" is
                // handled like any non-"user" code.
                String env = content.optString("env");
                String deviceId = content.optString("deviceid");
                AppLog.logDebug("QRCode bind: " + deviceId + " " + env);
                // Codes marked env "user" are accepted only by non-release builds, and all other
                // codes only by release builds. For example, env "user" scanned on a release build
                // shows the sm_add_device_env_produce message and returns true without binding.
                if ("user".equals(env)) {
                    if (BaseApplication.from(activity).isReleaseBuild()) {
                        // show error
                        showRetryDialog(activity.getString(R.string.sm_add_device_env_produce, MirrorHelper.getProductForm(plugin.getPlugin(), activity)), callBack);
                        return true;
                    }
                } else {
                    if (!BaseApplication.from(activity).isReleaseBuild()) {
                        // show error
                        showRetryDialog(activity.getString(R.string.sm_add_device_env_debug, MirrorHelper.getProductForm(plugin.getPlugin(), activity)), callBack);
                        return true;
                    }
                }
                bindDevice(deviceId, callBack);
                return true;
            } else if (action == ACTION_TRAFFIC_SCAN) {
                JSONObject content = jobj.getJSONObject("content");
                if (content == null) {
                    return false;
                }
                String deviceId = content.optString("deviceid");
                String imsi = content.optString("imsi");
                verifyTrafficScan(deviceId, imsi, callBack);
                return true;
            } else if (action == ACTION_SIM_AUTH) {
                JSONObject content = jobj.getJSONObject("content");
                if (content == null) {
                    return false;
                }
                String deviceId = content.optString("deviceid");
                String imsi = content.optString("imsi");
                verifySimAuth(deviceId, imsi, callBack);
                return true;
            } else if (action == ACTION_START_PLUGIN_HELPER) {
                startPluginHelper(plugin);
                return true;
            } else if (action == ACTION_TRAFFIC_SCAN_PLUGIN) {
                JSONObject content = jobj.getJSONObject("content");
                if (content == null) {
                    return false;
                }
                String deviceId = content.optString("deviceid");
                String imsi = content.optString("imsi");
                // optInt returns 0 when simType is absent.
                int simType = content.optInt("simType");
                openTrafficScanPage(plugin.getPlugin(), deviceId, imsi, simType);
                return true;
            } else if (action == ACTION_SIM_AUTH_PLUGIN) {
                JSONObject content = jobj.getJSONObject("content");
                if (content == null) {
                    return false;
                }
                String deviceId = content.optString("deviceid");
                String imsi = content.optString("imsi");
                int simType = content.optInt("simType");
                openSimAuthPage(plugin.getPlugin(), deviceId, imsi, simType);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Shows a progress circle until the bind request answers. On success it always shows a snack,
     * posts an auto refresh and finishes the activity. With a non-null detail it also stores the
     * detail; when a plugin matches the device type and the app supports "car", it announces the
     * new device through onDeviceToggle.
     */
    private void bindDevice(final String deviceId, final Action callBack) {
        activity.showCircleProgress();
        new BindDeviceService(activity, new ResponseListener<DBDeviceDetail>() {
            @Override
            public void onResponse(DBDeviceDetail response) {
                activity.hideCircleProgress();
                activity.showSnack(activity.getString(R.string.add_device_success));
                MirrorHelper.postAutoRefresh(activity);
                if (response != null) {
                    DeviceRepository.getInstance(activity).saveDeviceDetail(response);
                    DeviceType deviceType = new DeviceType();
                    // A null type or module from the server becomes 0 before the plugin lookup.
                    deviceType.setType(response.getType() != null ? response.getType() : 0);
                    deviceType.setModule(response.getModule() != null ? response.getModule() : 0);
                    IPlatformPlugin plugin = MirrorHelper.getPluginForType(activity, deviceType);
                    if (plugin != null && BaseApplication.from(activity).isSupported("car")) {
                        PlatformDevice dev = new PlatformDevice();
                        dev.setDeviceId(response.getDeviceID());
                        if (!TextUtils.isEmpty(response.getDeviceNickName())) {
                            dev.setName(response.getDeviceNickName());
                        } else {
                            // 没有昵称时，以(插件名)-开头并加上设备ID后四位
                            String suffix = response.getDeviceID().substring(response.getDeviceID().length() - 4);
                            dev.setName(plugin.getPluginName() + "-" + suffix);
                        }
                        dev.setAccountCarId(response.getAccountCarId());
                        dev.setPlugin(plugin.getPlugin());
                        dev.setBindTime(response.getBindTime());
                        dev.setBindAblity(response.getBindAblity());
                        dev.setBindAblityName(response.getBindAblityName());
                        dev.setBindType(response.getBindType());
                        BaseApplication.from(activity).onDeviceToggle(dev, true);
                    }
                }
                activity.finish();
            }

            @Override
            public void onError(int errno, String msg) {
                // A failed bind shows the server's message with a retry option and leaves the
                // screen open.
                activity.hideCircleProgress();
                showRetryDialog(msg, callBack);
            }
        }).bindDevice(deviceId);
    }

    /**
     * The intent gets its title, IMSI and device ID up front, and the URL is chosen only when the
     * traffic request answers. Success opens the standard mobile-data page. errno 501602, 501603
     * and 501605 each open a configured page, with 501605 using the same one as success. Any other
     * error shows the retry dialog instead of leaving.
     */
    private void verifyTrafficScan(final String deviceId, final String imsi, final Action callBack) {
        final Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("page_initial_title", activity.getString(R.string.sm_h5_qr_traffic_scan_title));
        intent.putExtra("imsi", imsi);
        intent.putExtra("deviceId", deviceId);
        activity.showCircleProgress();
        SimTrafficRequest approfileRequest = new SimTrafficRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.hideCircleProgress();
                intent.putExtra("url", configModel.h5MobileData);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onError(int errno, String msg) {
                activity.hideCircleProgress();
                if (errno == 501602) {
                    intent.putExtra("url", configModel.h5MobileDataNonOfficial);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (errno == 501603) {
                    intent.putExtra("url", configModel.h5MobileDataNonActive);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (errno == 501605) {
                    intent.putExtra("url", configModel.h5MobileData);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    showRetryDialog(msg, callBack);
                }
            }
        });
        approfileRequest.requestTraffic(deviceId, imsi);
    }

    /**
     * 打开实名认证页面
     */
    private void openSimAuthPage(String pluginId, String deviceId, String imsi, int simType) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("imsi", imsi);
        intent.putExtra("imsi_type", simType);

        intent.putExtra("page_initial_title", activity.getString(R.string.sm_h5_qr_auth_title));
        intent.putExtra("url", configModel.h5SimRealnameAuth);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 启动插件的 h5 helper
     */
    private void startPluginHelper(IPlatformPlugin platformPlugin) {
        // The plugin's own startH5Helper decides what opens; this screen finishes right after the
        // call.
        platformPlugin.startH5Helper(activity);
        activity.finish();
    }

    /**
     * Works like verifyTrafficScan but requests real-name info. A response with SIM type 2 opens
     * the configured real-name page. Other types open the URL the server returned; if that URL is
     * empty, no page is opened. The activity finishes after any response, including a null one.
     */
    private void verifySimAuth(final String deviceId, final String imsi, final Action callBack) {
        final Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("page_initial_title", activity.getString(R.string.sm_h5_qr_auth_title));
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("imsi", imsi);
        activity.showCircleProgress();
        SimRealNameRequest request = new SimRealNameRequest(activity, new ResponseListener<SimRealNameInfo>() {
            @Override
            public void onResponse(SimRealNameInfo response) {
                activity.hideCircleProgress();
                AppLog.logDebug(TAG, "ApiSimAuthRequest" + response);
                if (response != null) {
                    if (response.getSimType() == 2) {
                        intent.putExtra("url", configModel.h5SimRealnameAuth);
                        activity.startActivity(intent);
                    } else {
                        String url = response.getRequestUrl();
                        if (!TextUtils.isEmpty(url)) {
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                        }
                    }
                }
                activity.finish();
            }

            @Override
            public void onError(int errno, String msg) {
                activity.hideCircleProgress();
                // errno 501602 and 501603 map to the auth pages from config; other errors keep the
                // screen open and offer retry.
                if (errno == 501602) {
                    intent.putExtra("url", configModel.h5MobileAuthNonOffical);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (errno == 501603) {
                    intent.putExtra("url", configModel.h5MobileAuthNonActive);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    showRetryDialog(msg, callBack);
                }
            }
        });
        request.requestRealName(deviceId, imsi, "1");
    }

    /**
     * Going back finishes the activity. Retry and cancelling the dialog (for example with the back
     * key) both run the callback, and any exception it throws is only printed.
     */
    public void showRetryDialog(String msg, final Action callback) {
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setMessageText(msg);
        messageDialog.setLeftButton(activity.getString(R.string.goback), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        messageDialog.setRightButton(activity.getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    callback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    callback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        messageDialog.show();
    }

}
