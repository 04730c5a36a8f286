/*
 * Hosts a web page and bridges it to the native app. handleUrl first resolves the start address,
 * which may mean a SIM lookup, an advertisement redirect or a web token turned into a cookie, and
 * the pendingRedirect flag holds back loadLocalizedUrl until that is done. Two objects registered
 * on the WebView take calls from page JavaScript and turn most of them into messages, which
 * handleMessage carries out. Results go back to the page through callJs or direct javascript:
 * loads; this covers image picking, proxied HTTP requests, sharing and payments. Sharing needs
 * showShareDialog to set snsManager and imageLoader first, and every share path ends by hiding the
 * progress shown when a target is picked.
 */
package com.mibetro.midrive.app.browser;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.AdvertisementPageRequest;
import com.mibetro.midrive.app.account.request.WebAccessTokenRequest;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.WebAccessToken;
import com.mibetro.midrive.app.model.WebViewCookie;
import com.mibetro.midrive.app.model.WebViewShareData;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.view.ShareDialog;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.ProxyRequest;
import com.mibetro.midrive.base.model.ProxyResponse;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.RequestStateListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.service.proxy.ProxyRequestSender;
import com.mibetro.midrive.base.ui.BaseWebViewActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectListDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.BitmapUtil;
import com.mibetro.midrive.base.util.DataUriUtil;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.MediaScanUtil;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.UrlUtils;
import com.mibetro.electricscooter.model.pay.PayResult;
import com.mibetro.electricscooter.model.pay.PaymentToMidrive;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseWebViewActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Fixed name of the cache copy that each photographed or picked image is copied to before
     * compression. Because the name is reused, a new pick deletes any earlier copy first, and
     * ImageCompressTask deletes the copy when it finishes.
     */
    public static final String SHARE_IMG_FILE = "auth_verify_tmp.jpg";
    /**
     * Key for the start URL, both as an intent extra and in saved state. The saved value is the
     * WebView's current URL, which can differ from the one first passed in.
     */
    public static final String SHARE_URL = "url";
    public static final String PAGE_INITIAL_TITLE = "page_initial_title";
    /**
     * A non-empty SIM device id sends handleUrl down the mobile-data branch. A known IMSI lets
     * that branch skip the SIM list request.
     */
    public static final String TRAFFIC_QUERY_SIM_DEVICEID = "traffic_query_sim_deviceid";
    public static final String TRAFFIC_QUERY_IMSI = "traffic_query_imsi";
    public static final String DEVICE = "device";

    public static final String COOKIE_LIST = "cookie_list";

    public static final String ACCESS_TOKEN_FOR_WEB_COOKIE = "access_token_for_web_cookie";

    /**
     * Activity request codes for startActivityForResult. They share values with the message codes
     * below, but the two sets are only compared in different places, onActivityResult and
     * handleMessage, so equal values such as CAMERA and CLOSE_WINDOW do not collide.
     */
    private static final int SELECT_IMAGE_FILE = 1;

    private static final int CAMERA = 2;
    /**
     * Codes for msg.what. Each bridge method sends one of these, and the switch in handleMessage
     * dispatches on it.
     */
    private static final int CLOSE_WINDOW = 2;
    private static final int SET_TITLE = 1;
    private static final int OPEN_WIFI_SETTING = 4;
    private static final int SELECT_IMAGE_FOR_KEY = 3;

    private static final int SELECT_IMAGE_FOR_URL = 5;
    private static final int WEBVIEW_HTTP_PROXY = 6;

    private static final int SET_TITLEBAR = 7;
    private static final int SHOW_SHARE = 8;
    private static final int HIDE_SHARE = 9;

    private static final int SHARE = 10;
    private static final int LOGIN_EXPIRED = 11;

    private static final int JUMP_APP_VERSION = 12;

    private static final int PAYMENT_TO_MIDRIVE = 13;
    private static final int MESSAGE_ALIPAY = 14;

    private static final int JUMP_TO_REALNAME_COMPONENT = 15;

    private static final int NET_DIAGNOSIS = 16;

    private String pageInitialTitle;
    private String url;
    private File cameraImageFile;
    private File compressedImageFile;
    private String trafficSimDeviceId;
    private String imsi;

    /**
     * True while handleUrl waits on a network call for the real address. loadLocalizedUrl loads
     * nothing until it is false again.
     */
    private boolean pendingRedirect;
    /**
     * Comes from the intent or from restored state. Only NET_DIAGNOSIS reads it, to find the
     * matching platform plugin.
     */
    private PlatformDevice platformDevice;
    /**
     * Set in configureWebView. The bridge callbacks and callJs all load into it, so they rely on
     * the WebView having been configured first.
     */
    private WebView webView5;
    /**
     * Says where the next compressed image goes. A key means calling setAuditImgBase64Val; a URL
     * means calling window.BridgeApi.setAuditImgBase64Val. When both are set, the key wins.
     */
    private String pendingAuditImageKey, pendingAuditImageUrl;

    /**
     * Assigned only in showShareDialog, so shareWeb and the methods it calls depend on that call
     * having run first.
     */
    private ISnsManager snsManager;
    private ImageDisplayer imageLoader;

    /**
     * Set by SET_TITLEBAR and read when SHOW_SHARE picks the share icon, so the page should set
     * the mode before showing the share button.
     */
    private boolean titleBarLightMode = true;

    /**
     * Decides how to reach the page for url, setting this.url and pendingRedirect along the way.
     * The branches are checked in order: a SIM device id wins over anything in the URL, then the
     * advertisement path, then an ExchangeWebToken parameter, then plain loading. Branches that
     * wait on a request keep pendingRedirect true and call loadLocalizedUrl themselves once the
     * address is known. A failed request finishes the activity.
     */
    private void handleUrl(final String url) {
        // An empty address, including one returned by the advertisement lookup, only clears the
        // flag; no load is started from here.
        if (TextUtils.isEmpty(url)) {
            pendingRedirect = false;
            return;
        }
        this.url = url;
        pendingRedirect = true;
        if (!TextUtils.isEmpty(trafficSimDeviceId)) {
            // Without an IMSI the SIM list is fetched first. The first card's IMSI is kept for
            // getImsi, and the page switches to the configured h5MobileData address.
            if (TextUtils.isEmpty(imsi)) {
                addDisposable(ApiRequests.getSimCardList(trafficSimDeviceId)
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        if (result.resultBodyObject != null && result.resultBodyObject.size() > 0) {
                            imsi = result.resultBodyObject.get(0).getImsi();
                            pendingRedirect = false;
                            WebViewActivity.this.url = AppConfigManager.getInstance().getAppConfigs().appParamList.h5MobileData;
                            loadLocalizedUrl();
                        } else {
                            MessageDialog dialog = new MessageDialog(this);
                            dialog.setTitleText(getString(R.string.no_official_sim_alert_title));
                            dialog.setMessageText(getString(R.string.no_official_sim_alert_msg));
                            dialog.setLeftButton(getString(R.string.cancel), v -> { finish(); });
                            dialog.setRightButton(getString(R.string.goto_realname), v -> {
                                MiDrive.loadPlatformPlugins().onReset();
                                finish();
                            });
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } else {
                        showSnackRes(result.getDisplayErrorStringRes());
                        finish();
                    }
                }, error -> {
                    showSnack(getString(R.string.net_error));
                    finish();
                }));
            } else {
                // The IMSI is already known, so the mobile-data page is loaded directly. It is
                // posted 100 ms later so that it runs after onCreate has returned; onCreate calls
                // handleUrl before super.onCreate.
                pendingRedirect = false;
                this.url = AppConfigManager.getInstance().getAppConfigs().appParamList.h5MobileData;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadLocalizedUrl();
                    }
                }, 100);
            }
        } else if (url.contains("/advertisementApi/goAdvertisementPage")) {
            // The advertisement request returns the real page address. That address goes through
            // handleUrl again and may take any branch.
            new AdvertisementPageRequest(this, new ResponseListener<String>() {
                @Override
                public void onResponse(String o) {
                    handleUrl(o);
                }

                @Override
                public void onError(int code, String message) {
                    pendingRedirect = false;
                    // The two listed codes show the adv_web_url_expired message. Other errors show
                    // a message only when there is no network. The activity closes in every case.
                    if (502601 == code || 502602 == code) {
                        showSnack(getString(R.string.adv_web_url_expired));
                    } else {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            showSnack(getString(R.string.common_hint_network_unavailable));
                        }
                    }
                    finish();
                }
            }).fetchAdvertisementPage(url);
        } else if (url.contains("ExchangeWebToken=")) {
            // For example, after decoding, a URL ending in
            // ?ExchangeWebToken={"domain":"d","path":"/"}&x=1 gives subStr
            // {"domain":"d","path":"/"}. The first & after the marker ends the value, so the JSON
            // cannot contain one.
            String temp = null;
            try {
                temp = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String[] split = temp.split("ExchangeWebToken=");
            String subStr = "";
            if (split.length >= 2) {
                subStr = split[1];
                int index = subStr.indexOf("&");
                if (index >= 0) {
                    subStr = subStr.substring(0, subStr.indexOf("&"));
                }
            }
            // The cookie targets the undecoded url. If subStr is not valid JSON, domain and path
            // stay unset and setWebCookie leaves them out.
            final WebViewCookie ck = new WebViewCookie();
            ck.setUrl(url);
            ck.setName("access_token");
            try {
                JSONObject jsonEntity = new JSONObject(subStr);
                ck.setDomain(jsonEntity.optString("domain"));
                ck.setPath(jsonEntity.optString("path"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The token response is serialized to JSON as the cookie value. The cookie is written
            // before loadLocalizedUrl so that the first page request can carry it.
            new WebAccessTokenRequest(this, new ResponseListener<WebAccessToken>() {
                @Override
                public void onResponse(WebAccessToken o) {
                    ck.setValue(JSON.toJSONString(o));
                    setWebCookie(ck);
                    pendingRedirect = false;
                    loadLocalizedUrl();
                }

                @Override
                public void onError(int code, String message) {
                    showSnack(message);
                    finish();
                }
            }).fetchWebAccessToken();
        } else {
            // Plain address: nothing to resolve, so the flag clears at once and the load is posted
            // for after onCreate, as in the IMSI branch.
            pendingRedirect = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadLocalizedUrl();
                }
            }, 100);
        }
    }

    /**
     * Registers the two objects that page JavaScript sees as MiDriveAppJs and android_callback. It
     * is called from configureWebView, as soon as the WebView is handed over.
     */
    private void registerJsInterfaces() {
        webView5.addJavascriptInterface(new MiDriveAppJsBridge(), "MiDriveAppJs");
        webView5.addJavascriptInterface(new AndroidCallbackBridge(), "android_callback");
    }

    /**
     * Smaller bridge, exposed as android_callback. Bridge methods are called on the WebView's
     * JavaScript thread rather than the UI thread, so these only send messages.
     */
    private class AndroidCallbackBridge {
        @JavascriptInterface
        public void closeWindow() {
            handler.sendEmptyMessage(CLOSE_WINDOW);
        }

        @JavascriptInterface
        public void selectImageFile(String target) {
            AppLog.logDebug(" selectImageFile target = " + target);
            Message msg = handler.obtainMessage();
            msg.what = SELECT_IMAGE_FOR_KEY;
            msg.obj = target;
            handler.sendMessage(msg);
        }

    }

    /**
     * Main bridge, exposed as MiDriveAppJs. Methods that touch views, dialogs or activities send a
     * message rather than acting on the JavaScript thread. Methods that only read data return
     * their answer directly.
     */
    public class MiDriveAppJsBridge {

        @JavascriptInterface
        public String getAppType() {
            JSONObject temp = new JSONObject();
            try {
                temp.put("type", BaseApplication.from(WebViewActivity.this).getChannelType());
                temp.put("module", BaseApplication.from(WebViewActivity.this).getChannelGroup());
                temp.put("channel", BaseApplication.from(WebViewActivity.this).getChannelId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return temp.toString();
        }

        @JavascriptInterface
        public void goBack() {
            handler.sendEmptyMessage(CLOSE_WINDOW);
        }

        @JavascriptInterface
        public int selectImageFile(String requestCode) {
            AppLog.logDebug(" selectImageFile requestCode = " + requestCode);
            Message msg = handler.obtainMessage();
            msg.what = SELECT_IMAGE_FOR_URL;
            msg.obj = requestCode;
            handler.sendMessage(msg);
            return 1;
        }

        @JavascriptInterface
        public void setTitleJS(String title) {
            handler.sendMessage(handler.obtainMessage(SET_TITLE, 0, 0, title));
        }

        @JavascriptInterface
        public void jumpWifiSetting() {
            handler.sendEmptyMessage(OPEN_WIFI_SETTING);
        }

        @JavascriptInterface
        public void isEnableChoiceSim(int result) {
            AppLog.logDebug(" isEnableChoiceSim = " + result);
        }

        @JavascriptInterface
        public void shareStroke(String href) {
            startFileChooser(href);
        }

        @JavascriptInterface
        public void share(String shareJson) {
            handler.sendMessage(handler.obtainMessage(SHARE, shareJson));
        }

        @JavascriptInterface
        public int performHttpRequest(String obj) {
            // 0: the app does not send requests for a page of another host
            if (!isOwnPage()) {
                return 0;
            }
            Message msg = handler.obtainMessage();
            msg.what = WEBVIEW_HTTP_PROXY;
            msg.obj = obj;
            handler.sendMessage(msg);
            return 1;
        }

        @JavascriptInterface
        public void loginExpired() {
            handler.sendEmptyMessage(LOGIN_EXPIRED);
        }

        @JavascriptInterface
        public String getUserToken() {
            // the user's token goes to the app's own pages only
            if (!isOwnPage()) {
                return null;
            }
            // Read directly on the JavaScript thread with no message hop, like getAppType and
            // getImsi.
            return BaseApplication.from(WebViewActivity.this).getCurrentUser().getToken();
        }

        @JavascriptInterface
        public int setTitleBarLightMode(int mode, String bgcolor) {
            if (!TextUtils.isEmpty(bgcolor)) {
                try {
                    int color = Color.parseColor(bgcolor);
                    Message message = handler.obtainMessage();
                    message.what = SET_TITLEBAR;
                    message.arg1 = mode;
                    message.arg2 = color;
                    handler.sendMessage(message);
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        @JavascriptInterface
        public void showShareButton(String shareurl) {
            handler.sendMessage(handler.obtainMessage(SHOW_SHARE, shareurl));
        }

        @JavascriptInterface
        public void showShareButtonV2(String shareurl) {
            handler.sendMessage(handler.obtainMessage(SHOW_SHARE, shareurl));
        }

        @JavascriptInterface
        public void hideShareButton() {
            handler.sendEmptyMessage(HIDE_SHARE);
        }

        @JavascriptInterface
        public int setLayerType(int flag) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView5 != null) {
                        webView5.setLayerType(flag, null);
                    }
                }
            });
            return 1;
        }

        @JavascriptInterface
        public void jumpAppVersion() {
            handler.sendEmptyMessage(JUMP_APP_VERSION);
        }

        @JavascriptInterface
        public void paymentToMidrive(String body) {
            AppLog.logDebug(" paymentToMidrive = " + body);
            PaymentToMidrive data = JSON.parseObject(body, PaymentToMidrive.class);
            Message msg = handler.obtainMessage();
            msg.what = PAYMENT_TO_MIDRIVE;
            msg.obj = data;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void jumpToRealnameAuth(String miuid) {
            Message msg = handler.obtainMessage();
            msg.what = JUMP_TO_REALNAME_COMPONENT;
            msg.obj = miuid;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void netDiagnosis() {
            Message msg = handler.obtainMessage();
            msg.what = NET_DIAGNOSIS;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public String getImsi() {
            return imsi;
        }
    }

    public void startFileChooser(String type) {
    }

    /**
     * Turns the image file at imagePath into a data URI in the background and hands it to the
     * page. The MIME type for the data URI prefix is read once, from the file, in the constructor.
     * The bitmap is first downsampled by decodeSampledBitmap, then JPEG-compressed by
     * compressBitmap.
     */
    private class ImageCompressTask extends AsyncTask<String, Void, ByteArrayOutputStream> {
        private String imagePath;
        private String mimeType = "image/*";

        public ImageCompressTask(String imagePath) {
            this.imagePath = imagePath;
            if (!TextUtils.isEmpty(imagePath)) {
                mimeType = AppHelper.getMimeType(new File(imagePath), "image/*");
            }
        }

        @Override
        protected ByteArrayOutputStream doInBackground(String... params) {
            Bitmap bitmap = decodeSampledBitmap(imagePath);
            if (bitmap != null) {
                return compressBitmap(bitmap);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ByteArrayOutputStream buffer) {
            super.onPostExecute(buffer);
            // A null or empty buffer means decoding or compression failed. The page then gets no
            // callback, only a snackbar.
            if (buffer == null || buffer.size() <= 0) {
                showSnack(getString(R.string.read_photo_err));
            } else {
                String ret = DataUriUtil.toDataUri(buffer.toByteArray(), mimeType);

                // The key route wins. If neither target is set, the result is dropped.
                if (!TextUtils.isEmpty(pendingAuditImageKey)) {
                    AppLog.logDebug("onPostExecute--->" + pendingAuditImageKey + "---" + ret.length());
                    callJs("setAuditImgBase64Val", ret, pendingAuditImageKey);
                } else if (!TextUtils.isEmpty(pendingAuditImageUrl)) {
                    AppLog.logDebug("onPostExecute--->" + pendingAuditImageUrl + "---" + ret.length());
                    callJs("window.BridgeApi.setAuditImgBase64Val", pendingAuditImageUrl, ret);
                }
            }
            // The cache copy is removed whether the compression succeeded or failed.
            if (compressedImageFile != null && compressedImageFile.exists()) {
                compressedImageFile.delete();
            }
        }

        /**
         * The first pass reads only the size. The sample factor is the whole-number quotient of
         * the long side by its limit: 1080 for landscape or square images, 720 for portrait.
         * Example: 4000x3000 gives 4000/1080 = 3.7, so 3; 3000x4000 gives 4000/720 = 5.5, so 5;
         * 1500x1000 gives 1, so an image under twice its limit is decoded at full size.
         */
        private Bitmap decodeSampledBitmap(String pathName) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, opts);
            final float hightWidth = 1080;
            float maxWidth = 720;
            int be = 1;
            int hi = opts.outHeight;
            int wi = opts.outWidth;
            AppLog.logDebug("getImage w= " + wi + "   h= " + hi);
            if (wi >= hi && wi > hightWidth) {
                be = (int) (opts.outWidth / hightWidth);
            } else if (wi < hi && hi > maxWidth) {
                be = (int) (opts.outHeight / maxWidth);
            }
            // Keeps the factor at least 1 for every size the branches above can produce.
            if (be <= 0) be = 1;
            opts.inSampleSize = be;
            AppLog.logDebug(" be = " + be);
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(pathName, opts);
        }
    }

    /**
     * Renders the current page into a new bitmap and returns it. On Lollipop and later, the bitmap
     * is the WebView's width by the content height times the zoom scale; for example, a content
     * height of 2000 at scale 1.5 gives 3000 pixels. The older path uses capturePicture and
     * returns null when the picture has no area.
     */
    public Bitmap initViews() {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float scale = webView5.getScale(); //webView5是网页容器
            int width = webView5.getWidth();
            int height = (int) (webView5.getContentHeight() * scale);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webView5.draw(canvas);
        } else {
            Picture snapShot = webView5.capturePicture();
            int width = snapShot.getWidth();
            int height = snapShot.getHeight();
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                snapShot.draw(canvas);
            }
        }

        return bitmap;
    }

    /**
     * Used when compressing the page snapshot yields no bytes. The app icon is decoded and
     * compressed off the UI thread and becomes the thumbnail data, while the snapshot bitmap is
     * still what gets shared.
     */
    public void shareImageWithAppIcon(final int type, final String sharetitle, final String sharedescruption, final Bitmap bitmap) {
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                return AppUtils.compressBitmapToBytes(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon));
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                hideCircleProgress();
                shareImagePage(type, sharetitle, sharedescruption, bitmap, bytes);
            }
        }.execute();
    }

    /**
     * Sends the bitmap to the chosen target with data as its thumbnail; the listener hides the
     * progress on finish, cancel or error. Type 1 passes 0 and type 0 passes 1 as the second
     * argument of shareImgByWeiXin. Type 2 goes to shareImgByWB, and any other type does nothing.
     */
    private void shareImagePage(final int type, final String sharetitle, final String sharedescruption, final Bitmap bitmap, final byte[] data) {
        RequestStateListener listener = new RequestStateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                hideCircleProgress();
            }

            @Override
            public void onCancel() {
                hideCircleProgress();
            }

            @Override
            public void onError() {
                hideCircleProgress();
            }
        };
        switch (type) {
            case 1:
                snsManager.shareImgByWeiXin(this, 0, bitmap, sharetitle, sharedescruption, data, listener);
                break;
            case 0:
                snsManager.shareImgByWeiXin(this, 1, bitmap, sharetitle, sharedescruption, data, listener);
                break;
            case 2:
                snsManager.shareImgByWB(this, bitmap, sharetitle, sharedescruption, data, listener);
                break;
            default:
        }
    }

    /**
     * Checks that the chosen target can be used, then picks what to share from data.
     * showShareDialog showed a progress indicator before calling here, so every early return hides
     * it, either directly or when the dialog button is pressed.
     */
    public void shareWeb(final int type, final WebViewShareData data) {

        switch (type) {
            case 0:
            case 1:
                // Types 0 and 1 both go to WeiXin. An unsupported share ends quietly; a missing
                // app shows a dialog.
                if (!snsManager.supportShareWebByWeiXin(this)) {
                    hideCircleProgress();
                    return;
                }
                if (!snsManager.isWXInstalled(this)) {

                    MessageDialog messageDialog = new MessageDialog(this);
                    messageDialog.setMessageText(getString(R.string.wx_share_not_install));
                    messageDialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideCircleProgress();
                        }
                    });
                    messageDialog.show();

                    return;
                }
                break;
            case 2:
                // For type 2, the checks run only when WB is not installed. If sharing is
                // unsupported the method ends quietly; otherwise, if WB is still not installed,
                // the dialog is shown.
                if (!snsManager.isWBInstalled(this)) {
                    if (!snsManager.supportShareWebByWB(this)) {
                        hideCircleProgress();
                        return;
                    }
                    if (!snsManager.isWBInstalled(this)) {
                        MessageDialog messageDialog = new MessageDialog(this);
                        messageDialog.setMessageText(getString(R.string.wb_share_not_install));
                        messageDialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideCircleProgress();
                            }
                        });
                        messageDialog.show();
                        return;
                    }

                }
                break;
            default:
                break;
        }

        final int shareType = data.getType();
        final String url = data.getUrl();
        final String thumbUrl = data.getThumbUrl();
        final String title = data.getTitle();
        final String descruption = data.getDescruption();
        // A data type of 0 shares a web link with a thumbnail. The thumbnail is loaded from
        // thumbUrl or taken from the app icon, and ShareImageLoadListener also falls back to the
        // icon if the download fails.
        if (shareType == 0) {
            if (TextUtils.isEmpty(thumbUrl)) {
                shareWebWithAppIcon(type, url, title, descruption);
            } else {
                imageLoader.loadBitmap(thumbUrl, new ShareImageLoadListener(this, type, url, title, descruption));
            }
        } else {
            // Any other data type shares a snapshot of the page. If compressing it yields no
            // bytes, the app icon is used as the thumbnail; a null snapshot only hides the
            // progress.
            final Bitmap bitmap = initViews();
            if (bitmap != null) {
                BitmapUtil.compressAsync(bitmap, 360, 360, 30, new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] data) throws Exception {
                        if (data == null || data.length <= 0) {
                            shareImageWithAppIcon(type, title, descruption, bitmap);
                        } else {
                            hideCircleProgress();
                            shareImagePage(type, title, descruption, bitmap, data);
                        }
                    }
                });
            } else {
                hideCircleProgress();
            }
        }
    }

    /**
     * The same icon fallback as shareImageWithAppIcon, but for link shares. ShareImageLoadListener
     * also calls it when the thumbnail fails to load or is cancelled.
     */
    void shareWebWithAppIcon(final int type, final String url, final String title, final String descruption) {
        new AsyncTask<Void, Void, byte[]>() {

            @Override
            protected void onPostExecute(byte[] bytes) {
                hideCircleProgress();
                shareWebPage(type, url, title, descruption, bytes);
            }

            @Override
            protected byte[] doInBackground(Void... params) {
                return AppUtils.compressBitmapToBytes(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon));
            }
        }.execute();
    }

    /**
     * Link counterpart of shareImagePage, with the same type mapping and progress handling.
     * BitmapShareTask calls it once a downloaded thumbnail has been compressed.
     */
    void shareWebPage(final int type, final String url, final String title, final String descruption, final byte[] data) {
        RequestStateListener listener = new RequestStateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                hideCircleProgress();
            }

            @Override
            public void onCancel() {
                hideCircleProgress();
            }

            @Override
            public void onError() {
                hideCircleProgress();
            }
        };
        switch (type) {
            case 1:
                snsManager.shareWebByWeiXin(this, 0, url, title, descruption, data, listener);
                break;
            case 0:
                snsManager.shareWebByWeiXin(this, 1, url, title, descruption, data, listener);
                break;
            case 2:
                snsManager.shareWebByWB(this, url, title, descruption, data, listener);
                break;
            default:
        }
    }

    /**
     * Parses the share JSON and gives up silently unless there is a title and, for link shares
     * (type 0), a URL. It fetches snsManager and imageLoader on every call, which the share
     * methods need. The progress shown when a target is picked is hidden by whichever share path
     * then runs.
     */
    public void showShareDialog(String shareurl) {
        final WebViewShareData data = JSON.parseObject(shareurl, WebViewShareData.class);
        if (data == null || TextUtils.isEmpty(data.getTitle()) || (data.getType() == 0 && TextUtils.isEmpty(data.getUrl()))) {
            return;
        }
        snsManager = BaseApplication.from(this).getSnsManager();
        imageLoader = RequestQueueProvider.getAltClient(this);

        final ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setShareListener(new ShareDialog.ShareListener() {
            @Override
            public void onShare(int type) {
                showCircleProgress();
                shareWeb(type, data);
            }
        });

        shareDialog.show();
    }

    //选择图片或者拍照
    public void pickImage() {
        // Camera route. takePhoto runs only after both the camera and storage permissions are
        // granted.
        runWithPermissions(new Action() {
            @Override
            public void run() throws Exception {
                takePhoto();
            }
        }, null, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    //选择图片或者拍照
    public void pickVideo() {
        // Opens the image gallery rather than anything video-specific, and needs only the storage
        // permission.
        runWithPermissions(new Action() {
            @Override
            public void run() throws Exception {
                openGallery();
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 打开相册
     */
    public void openGallery() {
        // The result arrives in onActivityResult under SELECT_IMAGE_FILE. If no app can handle the
        // pick, a snackbar is shown instead.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        try {
            startActivityForResult(intent, SELECT_IMAGE_FILE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * 选择图片获取途径
     */
    public void showImageSourceDialog() {
        // Position 0 is take-photo and leads to pickImage. Any other position leads to pickVideo,
        // which opens the gallery.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.take_photo));
        items.add(getString(R.string.fetch_from_gallery));

        SelectListDialog selectListDialog = new SelectListDialog(this);
        selectListDialog.setDialogTitle(getString(R.string.select_photo));
        selectListDialog.setItems(items);
        selectListDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 0) {
                    pickImage();
                } else {
                    pickVideo();
                }
            }
        });
        selectListDialog.show();
    }

    /**
     * The camera app writes the full image straight into cameraImageFile through EXTRA_OUTPUT, so
     * onActivityResult reads that file rather than the result intent. The public Pictures folder
     * is used when it exists, otherwise the app's cache root. The millisecond timestamp keeps each
     * photo in its own file.
     */
    public void takePhoto() {
        File imageCacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (imageCacheDir == null || !imageCacheDir.exists()) {
            imageCacheDir = new File(FileUtil.getCacheRootDir());
        }

        cameraImageFile = new File(imageCacheDir.getAbsolutePath(), System.currentTimeMillis() + "_demoapp_web.png");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Needed because, on Android N and later, another app can only write the photo through a
        // content URI it has been granted.
        Uri uri = getFileUri(cameraImageFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        grantUriPermissions(uri, cameraIntent);
        try {
            startActivityForResult(cameraIntent, CAMERA);
        } catch (ActivityNotFoundException e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Both successful routes copy the image to the fixed cache file, replacing any earlier copy,
     * and compress that copy, so the original photo or gallery file is never changed. Cancelled
     * results, an empty photo file or a missing URI do nothing, and the page gets no callback.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CAMERA) {
            if (cameraImageFile != null && cameraImageFile.exists() && cameraImageFile.length() > 0) {
                //通知媒体库更新
                MediaScanUtil.scanFile(cameraImageFile.getAbsolutePath());

                AppLog.logDebug("onActivityResult --拍照->" + cameraImageFile.getAbsolutePath());

                compressedImageFile = new File(FileUtil.getCacheRootDir(), SHARE_IMG_FILE);
                if (compressedImageFile.exists()) {
                    compressedImageFile.delete();
                }
                FileUtil.copyFile(cameraImageFile.getAbsolutePath(), compressedImageFile.getAbsolutePath());

                ImageCompressTask task = new ImageCompressTask(compressedImageFile.getAbsolutePath());
                task.execute();
            }
        } else if (resultCode == RESULT_OK && requestCode == SELECT_IMAGE_FILE) {
            Uri uri = data == null ? null : data.getData();

            if (uri != null) {
                // UrlUtils.getPath turns the content URI into a file path that FileUtil.copyFile
                // can read.
                String path = UrlUtils.getPath(this, uri);
                AppLog.logDebug("onActivityResult --相册->" + path);

                compressedImageFile = new File(FileUtil.getCacheRootDir(), SHARE_IMG_FILE);
                if (compressedImageFile.exists()) {
                    compressedImageFile.delete();
                }
                FileUtil.copyFile(path, compressedImageFile.getAbsolutePath());

                ImageCompressTask task = new ImageCompressTask(compressedImageFile.getAbsolutePath());
                task.execute();
            }
        }
    }

    /**
     * Reads its state before super.onCreate, so url and the title are already set if the base
     * class asks for them during its own onCreate. A fresh start reads the intent extras and calls
     * handleUrl. A restore reads saved state and skips handleUrl, so the saved page URL is loaded
     * as it is. The pay receiver registered here is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pageInitialTitle = savedInstanceState.getString(PAGE_INITIAL_TITLE);
            url = savedInstanceState.getString(SHARE_URL);
            trafficSimDeviceId = savedInstanceState.getString(TRAFFIC_QUERY_SIM_DEVICEID);
            imsi = savedInstanceState.getString(TRAFFIC_QUERY_IMSI);
            platformDevice = savedInstanceState.getParcelable(DEVICE);
        } else {
            pageInitialTitle = getIntent().getStringExtra(PAGE_INITIAL_TITLE);
            url = getIntent().getStringExtra(SHARE_URL);
            trafficSimDeviceId = getIntent().getStringExtra(TRAFFIC_QUERY_SIM_DEVICEID);
            imsi = getIntent().getStringExtra(TRAFFIC_QUERY_IMSI);
            platformDevice = getIntent().getParcelableExtra(DEVICE);
            handleUrl(url);
        }
        super.onCreate(savedInstanceState);
        payManager = BaseApplication.from(this).getSnsManager();
        proxyClient = new ProxyRequestSender(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mibetro.midrive.share.wx.pay.success");
        filter.addAction("com.mibetro.midrive.share.wx.pay.fail");
        filter.addAction("com.mibetro.midrive.share.wx.pay.cancel");
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter);
    }

    /**
     * Clears the window's views after the base teardown. It also unregisters the receiver from
     * onCreate, so later pay broadcasts no longer reach this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.removeAllViews();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
    }

    /**
     * Saves the page actually shown, which may be a redirect target, so a restore reopens it
     * without running handleUrl again. platformDevice is written only when it is set, so a restore
     * reads null for it otherwise.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SHARE_URL, webView5.getUrl());
        outState.putString(PAGE_INITIAL_TITLE, pageInitialTitle);
        outState.putString(TRAFFIC_QUERY_SIM_DEVICEID, trafficSimDeviceId);
        outState.putString(TRAFFIC_QUERY_IMSI, imsi);
        if (null != platformDevice) {
            outState.putParcelable(DEVICE, platformDevice);
        }
    }

    /**
     * Writes ck as one cookie string: name=encoded value, plus Domain and Path when present, for
     * example access_token=%7B...%7D; Domain=d; Path=/. A missing URL, name or value skips the
     * write. Older platforms need CookieSyncManager created before use and synced after; newer
     * ones flush the cookie to storage.
     */
    private void setWebCookie(WebViewCookie ck) {
        if (ck != null && !TextUtils.isEmpty(ck.getUrl()) && !TextUtils.isEmpty(ck.getName()) && !TextUtils.isEmpty(ck.getValue())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(this);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookie = ck.getName() + "=" + URLEncoder.encode(ck.getValue());
            if (!TextUtils.isEmpty(ck.getDomain())) cookie += "; Domain=" + ck.getDomain();
            if (!TextUtils.isEmpty(ck.getPath())) cookie += "; Path=" + ck.getPath();
            cookieManager.setCookie(ck.getUrl(), cookie);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }
        }
    }

    /**
     * On Android N and later, a file URI passed to another app is rejected, so a FileProvider
     * content URI is used instead. Its authority has to match the FileProvider declared for the
     * app.
     */
    private Uri getFileUri(File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.mibetro.midrive.app.fileprovider", file)
                : Uri.fromFile(file);
    }

    // lets every app that can handle the intent read and write the uri
    private void grantUriPermissions(Uri uri, Intent intent) {
        // Older versions use a plain file URI, which needs no grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (String packageName : queryActivityPackages(this, intent)) {
                grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Lists the package of each activity that can handle intent, using MATCH_ALL so that none are
     * filtered out. A package with several matching activities appears more than once, which only
     * repeats its grant.
     */
    private List<String> queryActivityPackages(Context context, Intent intent) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        List<String> packageNames = new ArrayList<>();
        for (ResolveInfo info : resolveInfos) {
            packageNames.add(info.activityInfo.packageName);
        }
        return packageNames;
    }

    /**
     * Addresses that UrlUtils treats as external are handed to another app through ACTION_VIEW.
     * true is returned even if starting that app fails, so the WebView never loads those addresses
     * itself. All other addresses go to the base class.
     */
    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        if (UrlUtils.isExternalUrl(url)) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return super.shouldOverrideUrl(view, url);
        }
    }

    /**
     * Carries out the requests sent by the bridge methods; each case matches one code.
     * MESSAGE_ALIPAY is the exception: it comes from payToAlipay, which is given this handler and
     * that code.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SET_TITLE:
                setTitle((String) msg.obj);
                break;
            case CLOSE_WINDOW:
                finish();
                break;
            case SELECT_IMAGE_FOR_URL:
                // Clearing the key makes the picked image go to the URL target, because the key
                // takes priority in ImageCompressTask.
                pendingAuditImageKey = null;
                pendingAuditImageUrl = (String) msg.obj;
                AppLog.logDebug("WebViewActivity.SELECT_IMAGE_FILE --- " + pendingAuditImageUrl);
                showImageSourceDialog();
                break;
            case OPEN_WIFI_SETTING:
                AppHelper.openWifiSettings(this);
                finish();
                break;
            case SELECT_IMAGE_FOR_KEY:
                pendingAuditImageKey = (String) msg.obj;
                AppLog.logDebug("WebViewActivity.SELECT_IMAGE_FILE --- " + pendingAuditImageKey);
                showImageSourceDialog();
                break;
            case WEBVIEW_HTTP_PROXY:
                AppLog.logDebug("WebviewHttpProxy");
                try {
                    String reqStr = (String) msg.obj;
                    AppLog.logDebug("WebviewHttpProxy", "request::" + reqStr);
                    // If the JSON does not parse, the exception is caught and the page gets no
                    // callback for this request. A response goes to
                    // window.BridgeApi.HttpProxyCallback as the requestCode, the headers as JSON,
                    // and the body.
                    ProxyRequest request = JSON.parseObject(reqStr, ProxyRequest.class);
                    proxyClient.sendRequest(request.url, request.requestBody, request.headers, new ProxyRequestSender.ProxyCallback() {
                        @Override
                        public void onProxyResponse(ProxyResponse response) {
                            AppLog.logDebug("WebviewHttpProxy", "requestCode:" + request.requestCode + " response::" + JSON.toJSONString(response));
                            callJs("window.BridgeApi.HttpProxyCallback",
                                    request.requestCode, JSON.toJSONString(response.getHead()), response.getResponseBody());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SET_TITLEBAR:
                // arg1 equal to 1 means light mode; arg2 is the color parsed in
                // setTitleBarLightMode.
                titleBarLightMode = msg.arg1 == 1;
                setStatusBarStyle(titleBarLightMode, msg.arg2);
                break;
            case SHOW_SHARE:
                final String shareurl = (String) msg.obj;
                // The icon depends on the light mode last set: ic_home_share for light,
                // ic_home_share_light otherwise. The JSON is parsed only on click, and fast
                // repeated clicks are dropped.
                setMoreButton(titleBarLightMode ? R.drawable.ic_home_share : R.drawable.ic_home_share_light, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickThrottle.isFastClick()) {
                            //点击过快
                            return;
                        }
                        showShareDialog(shareurl);
                    }
                });
                break;
            case HIDE_SHARE:
                hideMoreButton();
                break;
            case SHARE:
                String shareJson = (String) msg.obj;
                showShareDialog(shareJson);
                break;
            case LOGIN_EXPIRED:
                LoginManager.getInstance().handleLoginExpired();
                break;
            case JUMP_APP_VERSION:
                // Opens the upgrade screen by action name. If no activity handles that action, the
                // exception is ignored.
                try {
                    Intent inte = new Intent("android.intent.action.app.upgrade");
                    startActivity(inte);
                } catch (Exception e) {
                }
                break;
            case PAYMENT_TO_MIDRIVE:
                PaymentToMidrive paymentToMidrive = (PaymentToMidrive) msg.obj;
                AppLog.logDebug("WebViewActivity.MESSAGE_PAY_TO_MIDRIVE --- " + paymentToMidrive.toString());
                // payManager is set in onCreate. Without it, or for payment types other than 1 and
                // 2, nothing happens.
                if ( null == payManager ) {
                    return;
                }
                if ( paymentToMidrive.getPaymentType() == 2 ) {
                    //微信支付
                    if ( !payManager.isWXInstalled(this)) {
                        MessageDialog messageDialog = new MessageDialog(this);
                        messageDialog.setMessageText(getString(R.string.wx_not_install));
                        messageDialog.setSingleButton(getString(R.string.know), null);
                        messageDialog.show();
                        return;
                    } else {
                        // Type 2: the server supplies the order's pay parameters, which go to
                        // payToWeiXin together with the fixed Sign=WXPay string. The outcome comes
                        // back later as a local broadcast to payResultReceiver.
                        final String orderId = paymentToMidrive.getOrderId();
                        showCircleProgress();
                        addDisposable(ApiRequests.getWechatPayInfo(orderId)
                        .subscribe(result -> {
                            hideCircleProgress();
                            if (result.isSuccess()) {
                                if (result.resultBodyObject != null) {
                                    AppLog.logDebug("ApigetOrderWeChatPay",result.resultBodyObject.toString());
                                    payManager.payToWeiXin(this,
                                            result.resultBodyObject.getPartnerid(),
                                            result.resultBodyObject.getPrepayid(),
                                            result.resultBodyObject.getNoncestr(),
                                            result.resultBodyObject.getTimestamp(),
                                            "Sign=WXPay",
                                            result.resultBodyObject.getSign());

                                }
                            } else {
                                showSnackRes(result.getDisplayErrorStringRes());
                            }
                        }, error -> {
                            hideCircleProgress();
                            showSnack(getString(R.string.net_error));
                        }));
                    }
                } else if ( paymentToMidrive.getPaymentType()==1 ) {
                    // Type 1: the order status result goes to payToAlipay together with the
                    // handler and MESSAGE_ALIPAY, so the outcome returns here as a message holding
                    // a Map.
                    final String orderId = paymentToMidrive.getOrderId();
                    showCircleProgress();
                    addDisposable(ApiRequests.queryOrderStatus(orderId)
                    .subscribe(result -> {
                        hideCircleProgress();
                        if (result.isSuccess()) {
                            if (result.resultBodyObject != null) {
                                payManager.payToAlipay(this, handler, MESSAGE_ALIPAY, result.resultBodyObject);
                            }
                        } else {
                            showSnackRes(result.getDisplayErrorStringRes());
                        }
                    }, error -> {
                        hideCircleProgress();
                        showSnack(getString(R.string.net_error));
                    }));
                }
                break;
            case MESSAGE_ALIPAY:
                // msg.obj is the Map delivered by payToAlipay. Only success is reported to the
                // page, by calling window.BridgeApi.paySuccess 500 ms later; other statuses are
                // not passed on.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // 判断resultStatus 为9000则代表支付成功
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals("9000", resultStatus)) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            webView5.loadUrl("javascript:window.BridgeApi.paySuccess()");
                        }
                    }, 500);
                }
                break;
            case JUMP_TO_REALNAME_COMPONENT:
                if ( null== payManager) {
                    return;
                }
                // Like WeiXin pay, this needs the WeiXin app installed. The id from the page is
                // passed to goWXMiniProgram.
                if ( !payManager.isWXInstalled(this) ) {
                    MessageDialog messageDialog = new MessageDialog(this);
                    messageDialog.setMessageText(getString(R.string.wx_not_install));
                    messageDialog.setSingleButton(getString(R.string.know), null);
                    messageDialog.show();
                    return;
                }
                payManager.goWXMiniProgram(this, 0, (String) msg.obj);
                break;
            case NET_DIAGNOSIS:
                // Finds the plugin whose getPlugin value equals the device's. The loop has no
                // break, so the last match wins. Without a device or a match, only a log line is
                // written.
                IPlatformPlugin plugin = null;
                if ( null!= platformDevice) {
                    for (IPlatformPlugin temp : BaseApplication.from(this).getPlatformPlugins().values()) {
                        if (temp.getPlugin().equals(platformDevice.getPlugin())) {
                            plugin = temp;
                        }
                    }
                }
                if (plugin != null) {
                    plugin.netDiagnosis(platformDevice.getDeviceId());
                } else {
                    AppLog.logDebug(TAG, "net diagnosis not find device!");
                }
                break;
        }
    }

    /**
     * Obtained from getSnsManager the same way as snsManager, but in onCreate. It serves the
     * payment cases and goWXMiniProgram.
     */
    private ISnsManager payManager;

    /**
     * Created in onCreate and used by WEBVIEW_HTTP_PROXY to send the page's proxied HTTP requests.
     */
    private ProxyRequestSender proxyClient;

    /**
     * Handles the three local pay actions registered in onCreate. Success calls
     * window.BridgeApi.paySuccess at once, unlike the 500 ms delay in MESSAGE_ALIPAY. Cancel and
     * failure only show a snackbar.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.success")) {
                webView5.loadUrl("javascript:window.BridgeApi.paySuccess()");
            } else if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.cancel")) {
                showSnack(getString(R.string.wx_pay_cancel));
            } else if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.fail")) {
                showSnack(getString(R.string.wx_pay_fail));
            }
        }
    };

    /**
     * Encodes bitMap as JPEG at quality 100, then re-encodes 5 lower while the size in whole
     * kilobytes is over 500, stopping at quality 0: at most 20 more passes. Example: 900 KB at
     * 100, then 700 KB at 95, then 480 KB at 90 stops at 90. Because of the rounding down, 513023
     * bytes counts as 500 and stops. bitMap is recycled afterwards, so callers must not use it
     * again. Closing a ByteArrayOutputStream has no effect, so the returned buffer can still be
     * read.
     */
    public ByteArrayOutputStream compressBitmap(Bitmap bitMap) {
        // 将位图压缩到500Kb以下
        BitmapFactory.Options options = new BitmapFactory.Options();
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int quality = 100;
            bitMap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            // 循环判断如果压缩后图片是否大于500kb,大于继续压缩
            while ((baos.toByteArray().length / 1024) > 500 && quality > 0) {
                baos.reset();// 后退数据比特到零
                quality -= 5;// 每次低5个质量
                bitMap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                AppLog.logDebug(" options = " + quality);
                AppLog.logDebug(" fileSize = " + (baos.toByteArray().length / 1024));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bitMap.recycle();
            } catch (Exception e) {
            }
        }
        return baos;
    }

    /**
     * Adds the package name and version name to the WebView user agent, in the form " pkg/ver ()"
     * with a leading space. If the package info cannot be read, the suffix is empty.
     */
    @Override
    public String getUserAgentSuffix() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return " " + packageInfo.packageName + "/" + packageInfo.versionName + " ()";
        } catch (Exception e) {
            AppLog.logDebug(TAG, "UA --Exception");
            return "";
        }
    }

    /**
     * Returns the address handleUrl settled on. After a SIM or advertisement redirect this differs
     * from the intent URL.
     */
    @Override
    public String getBaseUrl() {
        return url;
    }

    @Override
    public String getPageTitle() {
        return pageInitialTitle;
    }

    @Override
    public void loadLocalizedUrl() {
        // wait until handleUrl has finished resolving the page address
        if (!pendingRedirect) {
            super.loadLocalizedUrl();
        }
    }

    /**
     * Keeps the WebView for the bridges and callJs, and registers the JavaScript objects on it.
     */
    @Override
    public void configureWebView(WebView webView) {
        this.webView5 = webView;
        registerJsInterfaces();
    }

    /**
     * Runs method in the page by loading a javascript: URL, with each argument as a single-quoted
     * string. Example: callJs("f", "it's", null) loads javascript:f('it\'s','null'), because a
     * null argument becomes the text null; no arguments gives f(). Backslashes are escaped first,
     * because escaping them after the quotes would double the backslashes just added.
     */
    public void callJs(final String method, final String... args) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:");
        stringBuilder.append(method);
        stringBuilder.append("(");
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append("'");
                // keep the argument inside the quoted JS string
                stringBuilder.append(String.valueOf(args[i]).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r"));
                stringBuilder.append("'");
            }
        }
        stringBuilder.append(")");
        String url = stringBuilder.toString();
        webView5.loadUrl(url);
    }


}
