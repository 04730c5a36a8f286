/*
 * Hosts a WebView page and bridges it to the app. onCreate reads the device id, URL, IMSI, SIM
 * type and title from the saved state or the launching intent, and configureWebView stores the
 * view and registers two script objects. Page calls arrive on the WebView's script thread, so most
 * only queue a MSG_ code and payload on handler, and handleMessage does the work: title, closing,
 * Wi-Fi settings, HTTP proxying, WeChat or Alipay payment, status bar style, real-name auth and
 * upgrade. Results reach the page through javascript: URLs or callJavascript, and a local
 * broadcast receiver relays WeChat pay outcomes between onCreate and onDestroy.
 */
package com.mibetro.electricscooter.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.pay.PayResult;
import com.mibetro.electricscooter.model.pay.PaymentToMidrive;
import com.mibetro.electricscooter.model.pay.WechatPayRequestInfo;
import com.mibetro.electricscooter.service.pay.AlipayOrderService;
import com.mibetro.electricscooter.service.pay.WechatPayOrderService;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.ProxyRequest;
import com.mibetro.midrive.base.model.ProxyResponse;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.service.proxy.ProxyRequestSender;
import com.mibetro.midrive.base.ui.BaseWebViewActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.UrlUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内嵌web页面，用于加载本应用的内部功能页
 * ATTENTION:用于加载外部页面需要在普通浏览器中打开
 */
public class WebViewActivity extends BaseWebViewActivity {

    /**
     * Keys shared by the launching intent and the saved state; onCreate reads these five keys from
     * whichever source exists, and both onSaveInstanceState overloads write them back.
     */
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_URL = "url";
    public static final String KEY_PAGE_INITIAL_TITLE = "page_initial_title";
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_IMSI_TYPE = "imsi_type";

    /**
     * Message codes the script bridges and the Alipay callback put on handler; handleMessage
     * branches on each.
     */
    private static final int MSG_SET_TITLE = 1;
    private static final int MSG_CLOSE = 2;
    private static final int MSG_SELECT_IMAGE_FILE = 3;
    private static final int MSG_JUMP_WIFI_SETTING = 4;
    private static final int MSG_RESERVED = 5;
    private static final int MSG_REFRESH_PAGE = 7;
    private static final int MSG_PAY_RESULT = 8;
    private static final int MSG_SELECT_IMAGE_REQUEST = 9;
    private static final int MSG_HTTP_PROXY_REQUEST = 10;
    private static final int MSG_PAY_TO_MIDRIVE = 11;
    private static final int MSG_SET_TITLE_BAR_LIGHT_MODE = 12;
    private static final int MSG_SELECT_AUTH_LIVE_VIDEO = 13;
    private static final int MSG_LOGIN_EXPIRED = 14;
    private static final int MSG_JUMP_REALNAME_AUTH = 15;
    private static final int MSG_JUMP_APP_VERSION = 16;

    public static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Assigned only in configureWebView; the pay receiver, the pay success step, state saving and
     * callJavascript all read it.
     */
    private WebView webView;
    /**
     * Given to the page unchanged through getImsi and getSimType; imsiType is -1 when the intent
     * carries no value.
     */
    private String imsi;
    private int imsiType;
    private ISnsManager snsManager;
    private ProxyRequestSender proxyClient;
    private String url;

    private String imageFileTarget;
    private String imageRequestCode;

    /**
     * True when the page passed 1 as lightMode to setTitleBarLightMode; handed to
     * setStatusBarStyle with the parsed color.
     */
    private boolean titleBarLightMode;

    private String deviceId;
    private String pageInitialTitle;

    /**
     * Relays WeChat pay outcomes sent through LocalBroadcastManager: success calls the page's
     * BridgeApi.paySuccess, while cancel and failure only show a localized snackbar and tell the
     * page nothing.
     */
    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.success")) {
                webView.loadUrl("javascript:window.BridgeApi.paySuccess()");
            } else if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.cancel")) {
                showSnack(getString(R.string.wx_pay_cancel));
            } else if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.fail")) {
                showSnack(getString(R.string.wx_pay_fail));
            }
        }
    };

    /**
     * Called from configureWebView once webView is set; page script then sees the two objects as
     * window.MiDriveAppJs and window.android_callback.
     */
    private void initViews() {
        webView.addJavascriptInterface(new MiDriveAppJs(), "MiDriveAppJs");
        webView.addJavascriptInterface(new AndroidCallback(), "android_callback");
    }

    @Override
    public String getUserAgentSuffix() {
        // Builds the suffix appended to the user agent, e.g. " pkg/1.0 (miot_support_alipay;
        // miot_support_weixin)" with WeChat installed, or without the second flag otherwise;
        // Alipay is always listed. snsManager is set only after super.onCreate, so a call before
        // then omits the WeChat flag instead of failing, and a failed package lookup yields an
        // empty suffix.
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            return " " +
                    packageInfo.packageName + "/" + packageInfo.versionName +
                    " (" +
                    "miot_support_alipay" +
                    ((snsManager != null && snsManager.isWXInstalled(this)) ? "; miot_support_weixin" : "") +
                    ")";
        } catch (Exception e) {
            AppLog.logDebug(TAG, "UA --Exception");
        }
        return "";
    }

    @Override
    public String getBaseUrl() {
        // Holds the intent's url on first start, or after recreation the address the WebView last
        // showed.
        return url;
    }

    @Override
    public String getPageTitle() {
        return pageInitialTitle;
    }

    @Override
    public void loadLocalizedUrl() {
        // Loads the stored url, not the page currently shown; MSG_REFRESH_PAGE relies on this.
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are filled before super.onCreate so the overridden getters already have values if
        // the base class calls them during its own setup.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(KEY_DEVICE_ID);
            url = savedInstanceState.getString(KEY_URL);
            imsi = savedInstanceState.getString(KEY_IMSI);
            pageInitialTitle = savedInstanceState.getString(KEY_PAGE_INITIAL_TITLE);
            imsiType = savedInstanceState.getInt(KEY_IMSI_TYPE);
        } else {
            deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
            url = getIntent().getStringExtra(KEY_URL);
            imsi = getIntent().getStringExtra(KEY_IMSI);
            pageInitialTitle = getIntent().getStringExtra(KEY_PAGE_INITIAL_TITLE);
            // -1 marks a missing SIM type.
            imsiType = getIntent().getIntExtra(KEY_IMSI_TYPE, -1);
        }
        super.onCreate(savedInstanceState);

        snsManager = BaseApplication.from(this).getSnsManager();
        proxyClient = new ProxyRequestSender(this);

        // Listens for the three WeChat pay outcome actions; the matching unregister is in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mibetro.midrive.share.wx.pay.success");
        intentFilter.addAction("com.mibetro.midrive.share.wx.pay.fail");
        intentFilter.addAction("com.mibetro.midrive.share.wx.pay.cancel");
        LocalBroadcastManager.getInstance(this).registerReceiver(wxPayReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_DEVICE_ID, deviceId);
        // Saves the page currently shown rather than the start url, so a recreated activity
        // reopens where the user was.
        outState.putString(KEY_URL, webView.getUrl());
        outState.putString(KEY_PAGE_INITIAL_TITLE, pageInitialTitle);
        outState.putString(KEY_IMSI, imsi);
        outState.putInt(KEY_IMSI_TYPE, imsiType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Same keys as the single-bundle overload; only outState is filled, the persistable bundle
        // gets nothing from this class.
        super.onSaveInstanceState(outState, outPersistentState);

        outState.putString(KEY_DEVICE_ID, deviceId);
        outState.putString(KEY_URL, webView.getUrl());
        outState.putString(KEY_PAGE_INITIAL_TITLE, pageInitialTitle);
        outState.putString(KEY_IMSI, imsi);
        outState.putInt(KEY_IMSI_TYPE, imsiType);
    }

    @Override
    public void handleMessage(Message msg) {
        // Base handling runs first, then at most one branch per what code; codes with no branch
        // are ignored.
        super.handleMessage(msg);
        if (msg.what == MSG_SET_TITLE) {
            setTitle((String) msg.obj);

        } else if (msg.what == MSG_CLOSE) {
            finish();

        } else if (msg.what == MSG_JUMP_WIFI_SETTING) {
            AppHelper.openWifiSettings(this);
            // The activity closes right after opening the settings screen.
            finish();

        }else if (msg.what == MSG_SELECT_IMAGE_FILE) {
            imageFileTarget = (String) msg.obj;
            AppLog.logDebug("WebViewActivity.SELECT_IMAGE_FILE --- " + imageFileTarget);

        } else if (msg.what == MSG_REFRESH_PAGE) {
            loadLocalizedUrl();

        } else if (msg.what == MSG_SELECT_IMAGE_REQUEST) {
            imageRequestCode = (String) msg.obj;
            AppLog.logDebug("WebViewActivity.SELECT_IMAGE_FILE --- " + imageRequestCode);

        }else if (msg.what == MSG_HTTP_PROXY_REQUEST) {
            AppLog.logDebug("WebviewHttpProxy");
            try {

                AppLog.logDebug("WebviewHttpProxy", "request::" + msg.obj);
                // msg.obj is the raw JSON text from performHttpRequest; a parse error or a null
                // request falls into the catch and the page never gets a callback.
                final ProxyRequest request = JSON.parseObject((String) msg.obj, ProxyRequest.class);
                proxyClient.sendRequest(request.url, request.requestBody, request.headers, new ProxyRequestSender.ProxyCallback() {
                    @Override
                    public void onProxyResponse(ProxyResponse response) {
                        AppLog.logDebug("WebviewHttpProxy", "requestCode:" + request.requestCode + " response::" + JSON.toJSONString(response));
                        // Replies as HttpProxyCallback(requestCode, headJson, body), each argument
                        // quoted as a script string; requestCode lets the page match the reply to
                        // its request.
                        callJavascript("window.BridgeApi.HttpProxyCallback", request.requestCode, JSON.toJSONString(response.getHead()), response.getResponseBody());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (msg.what == MSG_PAY_TO_MIDRIVE) {
            PaymentToMidrive paymentToMidrive = (PaymentToMidrive) msg.obj;
            AppLog.logDebug("WebViewActivity.MESSAGE_PAY_TO_MIDRIVE --- " + paymentToMidrive.toString());
            // Without snsManager neither pay route can run, so the request is dropped silently.
            if (null == snsManager) return;
            // 2: WeChat pay, 1: Alipay
            if (paymentToMidrive.getPaymentType() == 2) {
                // WeChat pay needs the WeChat app; otherwise a one-button dialog says so and no
                // order is submitted.
                if (!snsManager.isWXInstalled(this)) {
                    MessageDialog payTipsDialog = new MessageDialog(this);
                    payTipsDialog.setMessageText(getString(R.string.wx_pay_not_install));
                    payTipsDialog.setSingleButton(getString(R.string.know), null);
                    payTipsDialog.show();
                } else {
                    String orderId = paymentToMidrive.getOrderId();
                    showCircleProgress();
                    // The order service returns the signed pay parameters, passed to payToWeiXin
                    // with the fixed value "Sign=WXPay"; this listener never reports the outcome
                    // to the page, which wxPayReceiver does on its success broadcast.
                    new WechatPayOrderService(this, new ResponseListener<WechatPayRequestInfo>() {

                        @Override
                        public void onResponse(WechatPayRequestInfo data) {
                            // The spinner shown before the request is hidden on both response and
                            // error, and an error message is shown as a snackbar.
                            hideCircleProgress();
                            if (data != null) {
                                AppLog.logDebug("ApigetOrderWeChatPay", data.toString());
                                snsManager.payToWeiXin(WebViewActivity.this, data.getPartnerId(), data.getPrepayId(), data.getNonceStr(), data.getTimeStamp(), "Sign=WXPay", data.getSign());
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            hideCircleProgress();
                            showSnack(msg);
                        }
                    }).submitWechatPayOrder(orderId);
                }

            } else if (paymentToMidrive.getPaymentType() == 1) {
                String orderId = paymentToMidrive.getOrderId();
                showCircleProgress();
                new AlipayOrderService(this, new ResponseListener<String>() {

                    @Override
                    public void onResponse(String data) {
                        hideCircleProgress();
                        if (data != null) {
                            // payToAlipay gets handler and MSG_PAY_RESULT, so the Alipay result
                            // returns to this method as a MSG_PAY_RESULT message carrying a map.
                            snsManager.payToAlipay(WebViewActivity.this, handler, MSG_PAY_RESULT, data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideCircleProgress();
                        showSnack(msg);
                    }
                }).submitAlipayOrder(orderId);
            }
        } else if (msg.what == MSG_PAY_RESULT) {

            // Any status other than "9000" ends here without telling the page.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResult();

            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals("9000", resultStatus)) { // 判断resultStatus 为9000则代表支付成功
                // Success reaches the page through BridgeApi.paySuccess after a 500 ms delay on
                // handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:window.BridgeApi.paySuccess()");
                    }
                }, 500);
            }
        } else if (msg.what == MSG_SET_TITLE_BAR_LIGHT_MODE) {
            // arg1 equal to 1 selects light mode and any other value dark; arg2 is the color
            // parsed in setTitleBarLightMode.
            titleBarLightMode = msg.arg1 == 1;
            setStatusBarStyle(titleBarLightMode, msg.arg2);

        } else if (msg.what == MSG_LOGIN_EXPIRED) {

            // Sent when the page reports an expired login; the application's onPrepare handles the
            // rest.
            BaseApplication.from(this).onPrepare();
        } else if (msg.what == MSG_SELECT_AUTH_LIVE_VIDEO) {
            // live video authentication is not handled here
        } else if (msg.what == MSG_JUMP_REALNAME_AUTH) {
            // Real-name auth opens a WeChat mini program at the path the page sent; without WeChat
            // a one-button dialog explains why instead.
            if (!snsManager.isWXInstalled(this)) {
                MessageDialog dialog = new MessageDialog(this);
                dialog.setMessageText(getString(R.string.elst_wx_not_install_simauth));
                dialog.setSingleButton(getString(R.string.know), null);
                dialog.show();
            } else {
                snsManager.goWXMiniProgram(this, 0, (String)msg.obj);
            }
        }else if (msg.what == MSG_JUMP_APP_VERSION) {
            try {
                // Starts whatever activity handles the upgrade action; if none does, the exception
                // is swallowed and nothing visible happens.
                this.startActivity(new Intent("android.intent.action.app.upgrade"));
            }catch (Exception e){

            }
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Urls that UrlUtils.isExternalUrl accepts go to the system ACTION_VIEW handler and the
        // load is always consumed with true, even when no app can open them; all others follow the
        // base class rules.
        if (UrlUtils.isExternalUrl(url)) {
            try {
                Uri ur = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(ur);
                WebViewActivity.this.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.shouldOverrideUrl(view, url);
    }

    @Override
    public void configureWebView(WebView webView) {
        // The base class hands over its WebView here; this is the only place webView is set and
        // the script objects are added.
        this.webView = webView;
        initViews();
    }

    /**
     * Methods exposed to page script as window.MiDriveAppJs. WebView calls them off the main
     * thread, so activity and UI work is queued on handler instead of being done directly.
     */
    public class MiDriveAppJs {

        /**
         * 该方法提供给 JS 调用
         *
         * @return　返回终端类型，表明本应用为 MiDrive 应用
         */
        @JavascriptInterface
        public String getAppType() {
            // Returns the application's channel type, group and id as a JSON string; on a
            // JSONException the partly filled object is still returned.
            JSONObject retJson = new JSONObject();
            try {
                retJson.put("type", BaseApplication.from(WebViewActivity.this).getChannelType());
                retJson.put("module", BaseApplication.from(WebViewActivity.this).getChannelGroup());
                retJson.put("channel", BaseApplication.from(WebViewActivity.this).getChannelId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return retJson.toString();
        }

        /**
         * 该方法提供给 JS 调用
         *
         * @return　deviceId
         */
        @JavascriptInterface
        public String getDeviceId() {
            return deviceId;
        }

        /**
         * 该方法提供给 JS 调用
         *
         * @return　device type
         */
        @JavascriptInterface
        public String getDeviceType() {
            // Returns the stored device's type, module and channel as JSON, or an empty string
            // when deviceId is empty or the database has no such device.
            if (!TextUtils.isEmpty(deviceId)) {
                DBDevice device = DbManager.getInstance(WebViewActivity.this).getDevice(deviceId);
                if (device != null) {
                    JSONObject deviceTypeJson = new JSONObject();
                    try {
                        deviceTypeJson.put("type", device.getType());
                        deviceTypeJson.put("module", device.getModule());
                        deviceTypeJson.put("channel", device.getChannel());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return deviceTypeJson.toString();
                }
            }
            return "";
        }

        /**
         * 该方法提供给 JS 调用
         *
         * @return　返回SIM卡IMSI号
         */
        @JavascriptInterface
        public String getImsi() {
            return WebViewActivity.this.imsi;
        }

        /**
         * 该方法提供给 JS 调用，跳转wifi设置
         */
        @JavascriptInterface
        public void jumpWifiSetting() {
            // Opening settings also closes this activity; see the MSG_JUMP_WIFI_SETTING branch.
            WebViewActivity.this.handler.sendEmptyMessage(MSG_JUMP_WIFI_SETTING);
        }

        /**
         * 该方法提供给 JS 调用，获取SIM卡类型
         *
         * @return　SIM卡类型
         */
        @JavascriptInterface
        public int getSimType() {
            AppLog.logDebug("getSimType " + WebViewActivity.this.imsiType);
            return WebViewActivity.this.imsiType;
        }

        /**
         * 该方法提供给 JS 调用
         *
         * @return　用户token
         */
        @JavascriptInterface
        public String getUserToken() {
            // the user's token goes to the app's own pages only
            if (!isOwnPage()) {
                return null;
            }
            return BaseApplication.from(WebViewActivity.this).getCurrentUser().getToken();
        }

        /**
         * 该方法提供给 JS 调用
         * 作用：跳出webview页面
         */
        @JavascriptInterface
        public void goBack() {
            WebViewActivity.this.handler.sendEmptyMessage(MSG_CLOSE);
        }

        @JavascriptInterface
        public int selectImageFile(String requestCode) {
            AppLog.logDebug(" selectImageFile requestCode = " + requestCode);
            // Always returns 1; the request code is only queued and recorded by handleMessage.
            WebViewActivity.this.handler.sendMessage(Message.obtain(WebViewActivity.this.handler, MSG_SELECT_IMAGE_REQUEST, requestCode));
            return 1;
        }

        @JavascriptInterface
        public int selectAuthLiveVideo(String action) {
            AppLog.logDebug(" selectAuthLiveVideo requestCode = " + action);
            // Returns 1 after queueing; handleMessage has an empty branch for this code.
            WebViewActivity.this.handler.sendMessage(Message.obtain(WebViewActivity.this.handler, MSG_SELECT_AUTH_LIVE_VIDEO, action));
            return 1;
        }

        /**
         * http请求代理
         *
         * @return 1, or 0 for a page of another host, whose requests the app does not send
         */
        @JavascriptInterface
        public int performHttpRequest(String requestParam) {
            if (!isOwnPage()) {
                return 0;
            }
            // requestParam is queued unparsed; parsing and the network call happen in
            // handleMessage.
            WebViewActivity.this.handler.sendMessage(Message.obtain(WebViewActivity.this.handler, MSG_HTTP_PROXY_REQUEST, requestParam));
            return 1;
        }

        @JavascriptInterface
        public void paymentToMidrive(String requestParam) {
            AppLog.logDebug(" paymentToMidrive = " + requestParam);
            // Parsed on the script thread, so a malformed string throws back into the page's call
            // and nothing is queued.
            PaymentToMidrive paymentToMidrive = JSON.parseObject(requestParam, PaymentToMidrive.class);
            WebViewActivity.this.handler.sendMessage(Message.obtain(WebViewActivity.this.handler, MSG_PAY_TO_MIDRIVE, paymentToMidrive));
        }

        @JavascriptInterface
        public int setLayerType(final int layerType) {
            // Posted to handler so the layer change runs there; the 1 is returned before the
            // change is applied.
            WebViewActivity.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.setLayerType(layerType, null);
                    }
                }
            });
            return 1;
        }

        @JavascriptInterface
        public int setTitleBarLightMode(int lightMode, String colorString) {
            // Returns 0 for an empty or unparsable color such as "bluish", and 1 once a parsed
            // color like "#FFFFFF" is queued with lightMode.
            if (!TextUtils.isEmpty(colorString)) {
                try {
                    int color = Color.parseColor(colorString);
                    WebViewActivity.this.handler.sendMessage(Message.obtain(WebViewActivity.this.handler, MSG_SET_TITLE_BAR_LIGHT_MODE, lightMode, color));
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        @JavascriptInterface
        public void loginExpired(){
            WebViewActivity.this.handler.sendEmptyMessage(MSG_LOGIN_EXPIRED);
        }

        @JavascriptInterface
        public void setTitleJS(String title) {
            // The title is carried in obj; both arg values are unused 0.
            handler.sendMessage(handler.obtainMessage(MSG_SET_TITLE, 0, 0, title));
        }

        /**
         * 该方法提供给 JS 调用 实名认证
         */
        @JavascriptInterface
        public void jumpToRealnameAuth(String path){
            // The path goes unchanged to goWXMiniProgram in the MSG_JUMP_REALNAME_AUTH branch.
            WebViewActivity.this.handler.sendMessage(Message.obtain(WebViewActivity.this.handler, MSG_JUMP_REALNAME_AUTH, path));
        }

        /**
         * 跳转版本更新
         */
        @JavascriptInterface
        public void jumpAppVersion(){
            WebViewActivity.this.handler.sendEmptyMessage(MSG_JUMP_APP_VERSION);
        }

    }

    /**
     * Second script object, window.android_callback, offering window closing and an image-file
     * request that only records its target.
     */
    private class AndroidCallback {
        @JavascriptInterface
        public void closeWindow(){
            WebViewActivity.this.handler.sendEmptyMessage(MSG_CLOSE);
        }

        @JavascriptInterface
        public void selectImageFile(String requestCode) {
            AppLog.logDebug(" selectImageFile target = " + requestCode);
            WebViewActivity.this.handler.sendMessage(Message.obtain(WebViewActivity.this.handler, MSG_SELECT_IMAGE_FILE, requestCode));
        }
    }

    /**
     * js 回调
     */
    public void callJavascript(String action, String... args) {
        // Builds action("a","b") with each argument JSON-quoted so quotes or newlines in values
        // cannot break the call; e.g. args 7 and a"b give action("7","a\"b"), and a null or empty
        // args array gives action().
        StringBuilder sb = new StringBuilder();
        sb.append(action).append("(");
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(JSONObject.quote(args[i]));
            }
        }
        sb.append(")");
        // The null callback discards whatever the script returns.
        webView.evaluateJavascript(sb.toString(), null);
    }
}
