/*
 * Shows a web page inside the app and lets its script ask for native work through two bridge
 * objects, MiDriveAppJs and android_callback. Bridge calls that change the screen put a MSG_ code
 * on mHandler, and handleMessage carries them out by opening dialogs, the camera or gallery, share
 * targets, settings screens or an HTTP proxy request. Photos that are picked or captured come back
 * through onActivityResult. ImageEncodeTask shrinks and Base64-encodes them and sends them to the
 * page with callJs. The target field set when a picker opens decides which page function receives
 * the image.
 */
package com.mibetro.midrive.app.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.api.request.AdvertisementPageLoader;
import com.mibetro.midrive.app.api.request.ExchangeTokenRequest;
import com.mibetro.midrive.app.model.WebViewCookie;
import com.mibetro.midrive.app.model.WebViewShareData;
import com.mibetro.midrive.app.service.AccountDataRefresher;
import com.mibetro.midrive.app.ui.view.ShareDialog;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.ActivityNavigator;
import com.mibetro.midrive.base.util.Base64Utils;
import com.mibetro.midrive.base.util.BitmapCompressor;
import com.mibetro.midrive.base.util.DebugLog;
import com.mibetro.midrive.base.util.FileSizeUtils;
import com.mibetro.midrive.base.util.UriUtils;
import com.mibetro.midrive.base.model.ProxyRequest;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.ImageLoader;
import com.mibetro.midrive.base.service.ImageLoaderFactory;
import com.mibetro.midrive.base.service.http.HttpProxyService;
import com.mibetro.midrive.base.ui.BaseWebViewActivity;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.ui.view.ListDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseWebViewActivity {

    public static final String EXTRA_PAGE_INITIAL_TITLE = "page_initial_title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_COOKIE_LIST = "cookie_list";
    public static final String EXTRA_ACCESS_TOKEN_FOR_WEB_COOKIE = "access_token_for_web_cookie";

    private static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult to tell
     * a gallery pick from a camera capture.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAPTURE_IMAGE = 2;

    /**
     * The camera writes into imageDir under this name; takePhotoWithCamera deletes any earlier
     * copy and onActivityResult reads the new file back under the same name.
     */
    public static final String AUTH_VERIFY_IMAGE_NAME = "auth_verify.jpg";

    /**
     * Message codes that the bridge methods queue on mHandler; handleMessage matches each value,
     * so the values must stay distinct.
     */
    private static final int MSG_SET_TITLE = 1;
    private static final int MSG_FINISH = 2;
    private static final int MSG_SELECT_IMAGE_FILE = 3;
    private static final int MSG_JUMP_WIFI_SETTING = 4;
    private static final int MSG_SELECT_IMAGE_FILE_V2 = 5;
    private static final int MSG_HTTP_PROXY = 6;
    private static final int MSG_TITLE_BAR_LIGHT_MODE = 7;
    private static final int MSG_SHOW_SHARE_BUTTON = 8;
    private static final int MSG_HIDE_SHARE_BUTTON = 9;
    private static final int MSG_SHARE = 10;
    private static final int MSG_LOGIN_EXPIRED = 11;
    private static final int MSG_JUMP_APP_VERSION = 12;

    /**
     * Set before a capture, and rebuilt in onActivityResult when it is null, as it is after the
     * activity was recreated.
     */
    private File imageDir;// 存放web File images
    private String url;
    private String initialTitle;
    /**
     * Target named by the page for the returned image. At most one of these two fields is
     * non-null, because handleMessage clears the other when a picker opens, and it decides which
     * page function ImageEncodeTask calls.
     */
    private String auditImgTarget;
    private String bridgeImgTarget;

    WebView mWebView;
    /**
     * True after openUrl has sent an advertisement or token-exchange request; loadPage skips the
     * base load while it is set.
     */
    boolean externalUrlOpened;

    private HttpProxyService httpProxy;
    /**
     * Last title-bar mode the page asked for; it picks the share icon, with true giving
     * ic_home_share and false giving ic_home_share_light.
     */
    private boolean lightTitleBar = true;

    /**
     * Set only by showShareDialog, so shareToPlatform and the share helpers need that call to have
     * run first.
     */
    private ISnsManager snsManager;
    private ImageLoader imageLoader;

    private void registerJsBridges() {
        // The page can reach only the methods marked @JavascriptInterface, and only under the
        // names given here.
        mWebView.addJavascriptInterface(new AppJsBridge(), "MiDriveAppJs");
        mWebView.addJavascriptInterface(new CallbackJsBridge(), "android_callback");
    }

    /**
     * 打开地址地址。如果是特殊地址则注入token
     */
    final void openUrl(String url) {
        // An empty or null url leaves the url field unchanged and clears the flag, so loadPage
        // falls back to the base load.
        if (TextUtils.isEmpty(url)) {
            externalUrlOpened = false;
            return;
        } else {
            this.url = url;
        }
        externalUrlOpened = true;
        if (url.contains("/advertisementApi/goAdvertisementPage")) {
            new AdvertisementPageLoader(this, new AdvertisementLoadCallback(this)).load(url);
        } else if(url.contains("ExchangeWebToken=")){
            String token = "";
            String decodeUrl = null;
            try {
                // The url is decoded first so that an encoded token can be found. For example, a
                // decoded url ending in ExchangeWebToken={"domain":"d","path":"/"}&v=2 yields the
                // token {"domain":"d","path":"/"}, because the text is cut at the first ampersand.
                decodeUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String[] tokenBuffer = decodeUrl.split("ExchangeWebToken=");
            if (tokenBuffer.length >= 2) {
                if (tokenBuffer[1].indexOf("&") >= 0) {
                    token = tokenBuffer[1].substring(0, tokenBuffer[1].indexOf("&"));
                } else {
                    token = tokenBuffer[1];
                }
            }
            // The cookie is named access_token and takes its domain and path from the token JSON.
            // If the token is not valid JSON, the exception is only logged and those two fields
            // stay unset.
            final WebViewCookie cookie = new WebViewCookie();
            cookie.setUrl(url);
            cookie.setName("access_token");
            try {
                JSONObject jo = new JSONObject(token);
                cookie.setDomain(jo.optString("domain"));
                cookie.setPath(jo.optString("path"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new ExchangeTokenRequest(this, new ExchangeTokenCallback(this, cookie)).send();
        } else {
            // Plain addresses clear the flag so that loadPage goes ahead. Posting the call 100 ms
            // later lets onCreate finish first, since onCreate calls openUrl before
            // super.onCreate.
            externalUrlOpened = false;
            // 直接打开网址，延迟 100ms
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage();
                }
            }, 100);
        }
    }

    @Override
    public String getUserAgentSuffix() {
        // Returns " <package>/<versionName> ()", for example " <package>/1.2 ()" for version 1.2,
        // or an empty string when the package lookup throws.
        String secondPart = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            secondPart = " " + info.packageName + "/" + info.versionName + " ()";
        } catch (Exception e) {
            DebugLog.log(TAG, "UA --Exception");
        }
        return secondPart;
    }

    @Override
    public String getPageUrl() {
        return url;
    }

    @Override
    public String getPageInitialTitle() {
        return initialTitle;
    }

    @Override
    public void loadPage() {
        if (!externalUrlOpened) {
            super.loadPage();
        }
    }

    /**
     * Draws the page into a bitmap for image sharing; the older path returns null when the picture
     * is empty.
     */
    public Bitmap captureScreenshot() {
        Picture picture;
        Bitmap bmpWebView = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float scale = mWebView.getScale(); //　得到缩放的倍数
            // The content height is in unscaled page units. For example, a content height of 2000
            // at scale 1.5 gives a bitmap 3000 pixels tall that covers the whole page, not just
            // the visible part.
            int webHeight = (int) (mWebView.getContentHeight() * scale); //内容高度乘以缩放倍数就等于整个WebView的高度
            bmpWebView = Bitmap.createBitmap(mWebView.getWidth(), webHeight, Bitmap.Config.ARGB_8888);
            Canvas webCanvas = new Canvas(bmpWebView);
            mWebView.draw(webCanvas);
        } else {
            picture = mWebView.capturePicture();
            final int width = picture.getWidth();
            final int height = picture.getHeight();
            // An empty picture gives no bitmap, so callers must handle null, as shareToPlatform
            // does.
            if (width > 0 && height > 0) {
                bmpWebView = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bmpWebView);
                picture.draw(canvas);
            }
        }
        return bmpWebView;
    }

    public void requestCameraPermission() {
        requestRuntimePermissions(new CameraPermissionCallback(this), null, new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        });
    }

    public void requestStoragePermission() {
        requestRuntimePermissions(new StoragePermissionCallback(this), null,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public void pickImageFromGallery() {
        imageDir = FileSizeUtils.getStorageDir(WebViewActivity.this, "webFile");

        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to images in shared storage; onActivityResult turns the returned Uri
        // into a file path.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            // When no app can handle the pick, startActivityForResult throws and the user sees a
            // cannot-open toast instead.
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToast(getString(R.string.cant_open));
        }
    }

    public void showImageSourceDialog() {
        List<String> items = new ArrayList<>();
        // The two entries are fixed, with the camera first and the gallery second;
        // ImageSourceItemListener receives the chosen item.
        items.add(getString(R.string.take_photo));
        items.add(getString(R.string.fetch_from_gallery));

        final ListDialog dialog = new ListDialog(this);
        dialog.setHeaderTitle(getString(R.string.select_photo));
        dialog.setItems(items);
        dialog.setOnItemClickListener(new ImageSourceItemListener(this));
        dialog.show();
    }

    public void takePhotoWithCamera() {
        imageDir = FileSizeUtils.getStorageDir(WebViewActivity.this, "webFile");
        File _ImageFile = new File(imageDir, AUTH_VERIFY_IMAGE_NAME);
        // Any old photo is removed, so the length check in onActivityResult can only see a file
        // the camera has just written.
        if (_ImageFile.exists() && _ImageFile.length() > 0) {
            _ImageFile.delete();
        }
        DebugLog.log("takeImage", "auth_verify = " + _ImageFile.length());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri;
        // From Android 7 on, passing a file Uri to another app throws FileUriExposedException. A
        // FileProvider content Uri is used instead, and the camera is granted read and write
        // access; the authority must match the provider declared for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", _ImageFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(_ImageFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToast(getString(R.string.cant_open));
        }
    }

    public void showShareDialog(String data) {
        // Parses the page's JSON. A null result, an empty title, or a type-0 share without a url
        // makes the call return without showing anything.
        WebViewShareData shareData = JSON.parseObject(data, WebViewShareData.class);
        if (shareData == null
                || TextUtils.isEmpty(shareData.getTitle())
                || (shareData.getType() == 0 && TextUtils.isEmpty(shareData.getUrl()))) {
            return;
        }

        // Kept in fields because shareToPlatform, which runs later from the dialog listener, uses
        // them.
        snsManager = BaseApplication.getInstance(this).getSnsManager();
        imageLoader = ImageLoaderFactory.getImageLoader(this);
        final ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setOnShareListener(new ShareTargetListener(this, shareData));
        shareDialog.show();
    }

    /**
     * shareType 0 and 1 use the WeiXin calls and 2 uses the WB calls. When the platform is
     * unsupported or not installed, the user is told and nothing is shared. Any other value skips
     * both checks.
     */
    public void shareToPlatform(int shareType, WebViewShareData shareData) {
        if (shareType == 0 || shareType == 1) {
            if (snsManager.supportShareWebByWeiXin(this)) {
                if (!snsManager.isWXInstalled(this)) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setContent(getString(R.string.wx_share_not_install));
                    confirmDialog.setPositiveButton(getString(R.string.know), new WxNotInstalledListener(this));
                    confirmDialog.show();
                    return;
                }
            } else {
                showShareNotSupported();
                return;
            }
        } else if (shareType == 2) {
            if (snsManager.supportShareWebByWB(this)) {
                if (!snsManager.isWBInstalled(this)) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setContent(getString(R.string.wb_share_not_install));
                    confirmDialog.setPositiveButton(getString(R.string.know), new WbNotInstalledListener(this));
                    confirmDialog.show();
                    return;
                }
            } else {
                showShareNotSupported();
                return;
            }
        }

        // Content type 0 shares a link, loading its thumbnail first when a thumb url is given; any
        // other type shares a screenshot of the page.
        int shareContentType = shareData.getType();
        String linkUrl = shareData.getUrl();
        String linkThumbUrl = shareData.getThumbUrl();
        String title = shareData.getTitle();
        String description = shareData.getDescruption();
        if (shareContentType == 0) {
            if (!TextUtils.isEmpty(linkThumbUrl)) {
                imageLoader.loadBitmap(linkThumbUrl,
                        new ThumbLoadCallback(this, shareType, linkUrl, title, description));
            } else {
                shareLinkWithoutThumb(shareType, linkUrl, title, description);
            }
        } else {
            Bitmap screenshot = captureScreenshot();
            // A null screenshot ends the share without any message.
            if (screenshot != null) {
                BitmapCompressor.compress(screenshot, 360, 360, 30,
                        new ScreenshotCompressCallback(this, shareType, title, description, screenshot));
            }
        }
    }

    private void shareLinkWithoutThumb(int shareType, String linkUrl, String title, String Descruption) {
        new LinkShareTask(this, shareType, linkUrl, title, Descruption);
    }

    public void shareBitmapWithoutThumb(int shareType, String title, String description, Bitmap bitmap) {
        new ImageShareTask(this, shareType, title, description, bitmap);
    }

    private void shareLinkWithThumb(int shareType, String linkUrl, String title, String description, byte[] thumbBytes) {
        // shareType 0 passes 1 and shareType 1 passes 0 as the second WeiXin argument, the same
        // mapping shareImageWithThumb uses; any other shareType sends nothing.
        final LinkResultCallbackWrapper callback = new LinkResultCallbackWrapper(this);
        switch (shareType) {
            case 0:
                snsManager.shareWebByWeiXin(this, 1, linkUrl, title, description, thumbBytes, callback);
                break;
            case 1:
                snsManager.shareWebByWeiXin(this, 0, linkUrl, title, description, thumbBytes, callback);
                break;
            case 2:
                snsManager.shareWebByWB(this, linkUrl, title, description, thumbBytes, callback);
                break;
        }
    }

    private void shareImageWithThumb(int shareType, String title, String description, Bitmap bitmap, byte[] thumbBytes) {
        final ImageResultCallbackWrapper callback = new ImageResultCallbackWrapper(this);
        switch (shareType) {
            case 0:
                snsManager.shareImgByWeiXin(this, 1, bitmap, title, description, thumbBytes, callback);
                break;
            case 1:
                snsManager.shareImgByWeiXin(this, 0, bitmap, title, description, thumbBytes, callback);
                break;
            case 2:
                snsManager.shareImgByWB(this, bitmap, title, description, thumbBytes, callback);
                break;
        }
    }

    /**
     * Re-encodes the bitmap as JPEG, starting at quality 100 and stepping down by 5 while the
     * result is over 500 KB, so there are at most 20 further passes, ending at quality 0. For
     * example, 600 KB at quality 100 is retried at 95, then 90, and so on. The bitmap is recycled
     * afterwards, so callers must not use it again. Closing a ByteArrayOutputStream keeps its
     * bytes, so the returned stream can still be read.
     */
    public ByteArrayOutputStream compressBitmap(Bitmap bitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int options_ = 100;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The size is counted in whole kilobytes, so up to 500 KB plus 1023 bytes already ends
            // the loop.
            while (baos.toByteArray().length / 1024 > 500
                    && options_ > 0) {// 循环判断如果压缩后图片是否大于500kb,大于继续压缩
                baos.reset();// 重置baos即清空baos
                options_ -= 5;// 每次都减少5
                bitmap.compress(Bitmap.CompressFormat.JPEG, options_, baos);
                DebugLog.log( " options = " + options_);
                DebugLog.log( " fileSize = " + baos.toByteArray().length / 1024);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                }
            }
        }
        return baos;
    }

    @Override
    public void onWebViewCreated(WebView webView) {
        this.mWebView = webView;
        registerJsBridges();
    }

    /**
     * Builds a javascript: url and loads it, so the call runs in the current page. For example,
     * callJs("f", "a", "b") loads javascript:f('a','b') and callJs("f") loads javascript:f().
     * mWebView must already have been set by onWebViewCreated.
     */
    public void callJs(String function, String... params) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append(function);
        builder.append("(");
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append("'");
                builder.append(params[i]);
                builder.append("'");
            }
        }
        builder.append(")");
        mWebView.loadUrl(builder.toString());
    }

    public void shareStroke2(String data) {
    }

    /**
     * The WebView calls these methods on its own background thread, not the main thread; that is
     * why most of them only queue a message for handleMessage.
     */
    public class AppJsBridge {

        @JavascriptInterface
        public void loginExpired() {
            mHandler.sendEmptyMessage(MSG_LOGIN_EXPIRED);
        }

        @JavascriptInterface
        public void jumpAppVersion() {
            mHandler.sendEmptyMessage(MSG_JUMP_APP_VERSION);
        }

        @JavascriptInterface
        public String getAppType() {
            // Returns a JSON string with type, module and channel; a JSONException leaves out the
            // fields that were not yet added.
            JSONObject data = new JSONObject();
            try {
                data.put("type", BaseApplication.getInstance(WebViewActivity.this).getAppType());
                data.put("module", BaseApplication.getInstance(WebViewActivity.this).getModuleName());
                data.put("channel", BaseApplication.getInstance(WebViewActivity.this).getChannel());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data.toString();
        }

        @JavascriptInterface
        public String getUserToken() {
            // the user's token goes to the app's own pages only
            if (!isOwnPage()) {
                return null;
            }
            return BaseApplication.getInstance(WebViewActivity.this).getAccount().getToken();
        }

        @JavascriptInterface
        public void goBack() {
            mHandler.sendEmptyMessage(MSG_FINISH);
        }

        @JavascriptInterface
        public int performHttpRequest(String request) {
            // 0: the app does not send requests for a page of another host
            if (!isOwnPage()) {
                return 0;
            }
            // The request text is parsed and sent only later, in handleMessage, so a return of 1
            // means queued, not succeeded.
            Message message = mHandler.obtainMessage();
            message.what = MSG_HTTP_PROXY;
            message.obj = request;
            mHandler.sendMessage(message);
            return 1;
        }

        @JavascriptInterface
        public int selectImageFile(String type) {
            DebugLog.log(" selectImageFile requestCode = " + type);
            Message message = mHandler.obtainMessage();
            message.what = MSG_SELECT_IMAGE_FILE_V2;
            message.obj = type;
            mHandler.sendMessage(message);
            return 1;
        }

        @JavascriptInterface
        public int setTitleBarLightMode(int isLightMode, String colorHexString) {
            // Returns 0 for an empty colour or one that Color.parseColor rejects, such as
            // "#12345"; otherwise returns 1, for example for "#3F51B5". handleMessage treats only
            // isLightMode 1 as light.
            if (TextUtils.isEmpty(colorHexString)) {
                return 0;
            }
            try {
                int color = Color.parseColor(colorHexString);
                Message message = mHandler.obtainMessage();
                message.what = MSG_TITLE_BAR_LIGHT_MODE;
                message.arg1 = isLightMode;
                message.arg2 = color;
                mHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return 1;
        }

        @JavascriptInterface
        public void setTitleJS(String title) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TITLE, title));
        }

        @JavascriptInterface
        public void share(String data) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SHARE, data));
        }

        @JavascriptInterface
        public int setLayerType(final int layerType) {
            // The view change must run on the main thread, so it is posted. The returned 1 only
            // means it was scheduled, and below Honeycomb nothing changes.
            mHandler.post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mWebView.setLayerType(layerType, null);
                    }
                }
            });
            return 1;
        }

        @JavascriptInterface
        public void showShareButton(final String data) {
            // data names a page function; the title-bar button built in handleMessage calls it
            // with no arguments on each click.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_SHARE_BUTTON, data));
        }

        @JavascriptInterface
        public void shareStroke(String data) {
            shareStroke2(data);
        }

        @JavascriptInterface
        public void showShareButtonV2(String data) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_SHARE_BUTTON, data));
        }

        @JavascriptInterface
        public void hideShareButton() {
            mHandler.sendEmptyMessage(MSG_HIDE_SHARE_BUTTON);
        }

        /**
         * Wifi热点设置页面
         */
        @JavascriptInterface
        public void jumpWifiSetting() {
            mHandler.sendEmptyMessage(MSG_JUMP_WIFI_SETTING);
        }
    }

    /**
     * Older bridge under the name android_callback; its image request fills auditImgTarget rather
     * than bridgeImgTarget.
     */
    private class CallbackJsBridge {

        @JavascriptInterface
        public void closeWindow() {
            mHandler.sendEmptyMessage(MSG_FINISH);
        }

        @JavascriptInterface
        public void selectImageFile(String target) {
            DebugLog.log(" selectImageFile target = " + target);
            Message message = mHandler.obtainMessage();
            message.what = MSG_SELECT_IMAGE_FILE;
            message.obj = target;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Decodes and compresses in the background, then hands the Base64 result to the page in
     * onPostExecute.
     */
    private class ImageEncodeTask extends AsyncTask<String, Void, ByteArrayOutputStream> {

        private String imagePath;
        private String mimeType = "image/*";

        public ImageEncodeTask(String imagePath) {
            this.imagePath = imagePath;
            if (!TextUtils.isEmpty(imagePath)) {
                File imageFile = new File(imagePath);
                mimeType = ActivityNavigator.getMimeType(imageFile, "image/*");
            }
        }

        @Override
        protected ByteArrayOutputStream doInBackground(String... arg0) {
            Bitmap _Bitmap = decodeSampledBitmap(imagePath);
            ByteArrayOutputStream _ByteArrayOutputStream = null;
            if (_Bitmap != null) {
                _ByteArrayOutputStream = compressBitmap(_Bitmap);
            }
            return _ByteArrayOutputStream;
        }

        @Override
        protected void onPostExecute(ByteArrayOutputStream result) {
            super.onPostExecute(result);
            // A null or empty result, as when the file would not decode, shows a read-error toast
            // instead of calling the page.
            if (result != null && result.size() > 0) {
                String base64 = Base64Utils.encode(result.toByteArray(), mimeType);
                if (auditImgTarget != null && !TextUtils.isEmpty(auditImgTarget)) {
                    DebugLog.log("onPostExecute--->" + auditImgTarget + "---" + base64.length());
                    // The two page functions take their arguments in opposite order: the old one
                    // takes the data first and the target second, and the BridgeApi one the
                    // reverse.
                    callJs("setAuditImgBase64Val", base64, auditImgTarget);
                } else if (bridgeImgTarget != null && !TextUtils.isEmpty(bridgeImgTarget)) {
                    DebugLog.log("onPostExecute--->" + bridgeImgTarget + "---" + base64.length());
                    callJs("window.BridgeApi.setAuditImgBase64Val", bridgeImgTarget, base64);
                }
            } else {
                showToast(getString(R.string.read_photo_err));
            }
        }

        /**
         * Reads only the image size first, then decodes with a sample size based on 1080 for a
         * wide or square image and 720 for a tall one. For example, 4000x3000 gives
         * (int)(4000/1080) = 3, 3000x4000 gives (int)(4000/720) = 5, and 800x600 stays at 1.
         */
        private Bitmap decodeSampledBitmap(String pathName) {

            final BitmapFactory.Options _Options = new BitmapFactory.Options();
            _Options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, _Options);

            int w = _Options.outWidth;
            int h = _Options.outHeight;
            int be = 1;
            DebugLog.log("getImage w= " + w + "   h= " + h);
            if (w >= h && w > 1080.0F) {
                be = (int) (_Options.outWidth / 1080.0F);
            } else if (w < h && h > 720.0F) {
                be = (int) (_Options.outHeight / 720.0F);
            }
            if (be <= 0) {
                be = 1;
            }
            _Options.inSampleSize = be;
            DebugLog.log(" be = " + be);
            _Options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(pathName, _Options);

        }

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_SET_TITLE) {
            setTitle((String) msg.obj);
        } else if (msg.what == MSG_FINISH) {
            finish();
        } else if (msg.what == MSG_JUMP_WIFI_SETTING) {
            // Opens the Wi-Fi settings and then closes this page.
            ActivityNavigator.openWifiSettings(this);
            finish();
        } else if (msg.what == MSG_SELECT_IMAGE_FILE) {
            // Each picker request sets one target and clears the other, so the result goes only to
            // the request made last.
            auditImgTarget = (String) msg.obj;
            bridgeImgTarget = null;
            DebugLog.log("WebViewActivity.SELECT_IMAGE_FILE --- " + auditImgTarget);
            showImageSourceDialog();
        } else if (msg.what == MSG_SELECT_IMAGE_FILE_V2) {
            bridgeImgTarget = (String) msg.obj;
            auditImgTarget = null;
            DebugLog.log("WebViewActivity.SELECT_IMAGE_FILE --- " + bridgeImgTarget);
            showImageSourceDialog();
        } else if (msg.what == MSG_HTTP_PROXY) {
            DebugLog.log( "WebviewHttpProxy");
            try {
                DebugLog.log( "WebviewHttpProxy", "request::" + (String) msg.obj);
                // Invalid JSON throws here; the exception is printed and the request is dropped.
                final ProxyRequest proxyRequest = JSON.parseObject((String) msg.obj, ProxyRequest.class);
                httpProxy.request(proxyRequest.url, proxyRequest.requestBody, proxyRequest.headers,
                        new WebviewHttpProxyCallbackWrapper(this, proxyRequest));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.what == MSG_TITLE_BAR_LIGHT_MODE) {
            // arg1 carries the page's isLightMode and arg2 the colour already parsed in the
            // bridge.
            lightTitleBar = msg.arg1 == 1;
            setTitleBarStyle(lightTitleBar, msg.arg2);
        } else if (msg.what == MSG_SHOW_SHARE_BUTTON) {
            final String jsCallback = (String) msg.obj;
            // The icon follows lightTitleBar at the moment the button is shown.
            showTitleRightButton(lightTitleBar ? R.drawable.ic_home_share : R.drawable.ic_home_share_light,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callJs(jsCallback);
                        }
                    });
        } else if (msg.what == MSG_HIDE_SHARE_BUTTON) {
            hideTitleRightButton();
        } else if (msg.what == MSG_SHARE) {
            showShareDialog((String) msg.obj);
        } else if (msg.what == MSG_LOGIN_EXPIRED) {
            // token失效
            AccountDataRefresher.getInstance(this).refresh();
        } else if (msg.what == MSG_JUMP_APP_VERSION) {
            try {
                // Starts whatever activity handles this custom action; when none does,
                // startActivity throws and the call has no effect.
                startActivity(new Intent("android.intent.action.app.upgrade"));
            } catch (Exception e) {
                // fail to jump
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote to a fixed file, so data is not read; the photo is used only if that
        // file now holds bytes.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CAPTURE_IMAGE) {
            // imageDir is not saved with the instance state, so after the activity is recreated it
            // is rebuilt here, the same way takePhotoWithCamera builds it.
            if (imageDir == null) {
                imageDir = FileSizeUtils.getStorageDir(WebViewActivity.this, "webFile");
            }
            File _ImageFile = new File(imageDir, AUTH_VERIFY_IMAGE_NAME);
            if (_ImageFile.length() > 0) {
                DebugLog.log("onActivityResult --拍照->" + _ImageFile.getAbsolutePath());
                new ImageEncodeTask(_ImageFile.getAbsolutePath()).execute();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_IMAGE) {
            Uri uri = null;
            if (data == null) {
                return;
            }
            // UriUtils.getPath turns the Uri returned by the gallery into a file path for
            // ImageEncodeTask.
            uri = data.getData();
            if (uri != null) {
                DebugLog.log("onActivityResult --相册->" + UriUtils.getPath(this, uri));
                new ImageEncodeTask(UriUtils.getPath(this, uri)).execute();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On a restore, the saved url and title are used and openUrl is not called again, so token
        // exchange and advertisement loading run only on a fresh launch.
        if (savedInstanceState != null) {
            initialTitle = savedInstanceState.getString(EXTRA_PAGE_INITIAL_TITLE);
            url = savedInstanceState.getString(EXTRA_URL);
        } else {
            initialTitle = getIntent().getStringExtra(EXTRA_PAGE_INITIAL_TITLE);
            url = getIntent().getStringExtra(EXTRA_URL);
            openUrl(url);
        }

        // url and initialTitle are filled in before super.onCreate, so getPageUrl and
        // getPageInitialTitle return them from its start.
        super.onCreate(savedInstanceState);

        // httpProxy exists only after onCreate; handling MSG_HTTP_PROXY depends on it.
        httpProxy = new HttpProxyService(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the address the WebView shows now, not the one first opened, so a restore reopens
        // the last page.
        outState.putString(EXTRA_URL, mWebView.getUrl());
        outState.putString(EXTRA_PAGE_INITIAL_TITLE, initialTitle);
    }

    /**
     * Writes one cookie only when url, name and value are all non-empty. For example, name
     * access_token with domain d and path / gives access_token=<encoded value>; Domain=d; Path=/.
     */
    private void syncCookies(WebViewCookie cookie) {
        if (cookie != null && !TextUtils.isEmpty(cookie.getUrl()) && !TextUtils.isEmpty(cookie.getName())
                && !TextUtils.isEmpty(cookie.getValue())) {
            // Before Lollipop, CookieSyncManager must exist before CookieManager is used and must
            // sync afterwards; from Lollipop on, flush writes the cookie to storage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(this);
            }
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookieString = cookie.getName() + "=" + URLEncoder.encode(cookie.getValue());
            if (!TextUtils.isEmpty(cookie.getDomain())) {
                cookieString += "; Domain=" + cookie.getDomain();
            }
            if (!TextUtils.isEmpty(cookie.getPath())) {
                cookieString += "; Path=" + cookie.getPath();
            }
            cookieManager.setCookie(cookie.getUrl(), cookieString);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String overrideUrl) {
        // External schemes go to another app. true is returned even when no app opens them, so the
        // WebView never tries to load them itself.
        if (UriUtils.isExternalScheme(overrideUrl)) {
            try {
                Uri parse = Uri.parse(overrideUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(parse);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, overrideUrl);
        }
    }
}
