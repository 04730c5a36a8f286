/*
 * Hosts an H5 page in a WebView and links it to native features: device and SIM data, image and
 * live-video capture for verification, trip screenshot sharing, order payment and HTTP requests
 * sent on the page's behalf. Page scripts call the MiDriveAppJs and android_callback objects, and
 * these wrap each request in a Message for handleMessage. Dialogs, activities and WebView calls
 * therefore run through the inherited handler. Results go back into the page through
 * callJavascript or javascript: URLs, using a target string the page supplied earlier and the
 * activity kept in a field. Page state (device, trip, IMSI, URL type, photo file) is read from the
 * Intent or saved state before super.onCreate and written back in onSaveInstanceState.
 */
package com.mibetro.smartmirror.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.ProxyRequest;
import com.mibetro.midrive.base.model.ProxyResponse;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.callback.RequestStateListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.service.proxy.ProxyRequestSender;
import com.mibetro.midrive.base.ui.BaseWebViewActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.MenuDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectListDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.BitmapUtil;
import com.mibetro.midrive.base.util.DataUriUtil;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.MediaScanUtil;
import com.mibetro.midrive.base.util.UrlUtils;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.SmartMirror;
import com.mibetro.smartmirror.pay.AlipayOrderService;
import com.mibetro.smartmirror.pay.WechatPayOrderService;
import com.mibetro.smartmirror.sim.SimRealNameRequest;
import com.mibetro.smartmirror.sim.SimTrafficListRequest;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.SimRealNameInfo;
import com.mibetro.smartmirror.model.SimTrafficQuery;
import com.mibetro.smartmirror.model.config.SmartMirrorConfigModel;
import com.mibetro.electricscooter.model.pay.PayResult;
import com.mibetro.electricscooter.model.pay.PaymentToMidrive;
import com.mibetro.electricscooter.model.pay.WechatPayRequestInfo;
import com.mibetro.smartmirror.ui.View.TripShareDialog;
import com.mibetro.smartmirror.util.MirrorHelper;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseWebViewActivity {
    /**
     * These extra keys are also the keys used in onSaveInstanceState, so an Intent extra and its
     * saved value share one name.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TRIP_ID = "tripId";
    public static final String EXTRA_IMSI = "imsi";
    public static final String EXTRA_IMSI_TYPE = "imsi_type";
    /**
     * Name of the cache copy that each picked or shot image is copied to before encoding; each new
     * pick deletes the old copy first, and ImageEncodeTask deletes it when done.
     */
    public static final String AUTH_VERIFY_TMP_FILE = "auth_verify_tmp.jpg";
    public static final String EXTRA_URL_TYPE = "url_type";
    public static final String EXTRA_PAGE_INITIAL_TITLE = "page_initial_title";
    public static final String EXTRA_SHOW_GPS_CLOSE = "showGpsClose";
    public static final String EXTRA_PLUGIN = "plugin";
    /**
     * Result codes the trip list screen returns for REQUEST_CODE_TRIP_LIST: BACK carries a new
     * trip id and reloads the page, FORGET posts an auto refresh and closes this screen.
     */
    public static final int RESULT_CODE_BACK = 1;
    public static final int RESULT_CODE_FORGET = 2;
    /**
     * Request codes for startActivityForResult, matched together with the result code in
     * onActivityResult; they only need to differ from one another.
     */
    private static final int REQUEST_CODE_TRIP_LIST = 0;
    private static final int REQUEST_CODE_LIVE_VIDEO = 1;
    private static final int REQUEST_CODE_GALLERY = 2;
    private static final int REQUEST_CODE_CAMERA = 3;
    private static final String STATE_PHOTO_FILE = "photo_file";
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * What-codes for the inherited handler; each bridge method posts one and handleMessage
     * dispatches on it. MESSAGE_PAY_COMPLETE must stay 11, because the Alipay call in
     * handleMessage passes the literal 11 as its reply code.
     */
    private static final int MESSAGE_SET_TITLE_JS = 1;
    private static final int MESSAGE_GO_BACK = 2;
    private static final int MESSAGE_SELECT_IMAGE_FILE = 3;
    private static final int MESSAGE_JUMP_WIFISETTING = 4;
    private static final int MESSAGE_ONUPDATE_TITLE_BAR = 5;
    private static final int MESSAGE_ONUPDATE_TITLE_BAR_SHARE = 6;
    private static final int MESSAGE_ONUPDATE_TITLE_BAR_DETAIL = 7;
    private static final int MESSAGE_ONUPDATE_TITLE_BAR_MIPAYMALL = 9;
    private static final int MESSAGE_SET_SHOW_CHOOSE_SIM = 10;
    private static final int MESSAGE_PAY_TO_MIDRIVE = 14;
    private static final int MESSAGE_PAY_COMPLETE = 11;
    private static final int MESSAGE_SET_TITLE_LIGHT = 15;
    private static final int MESSAGE_SELECT_IMAGE_FILE_AUDIT = 12;
    private static final int MESSAGE_WEBVIEW_HTTP_PROXY = 13;
    private static final int MESSAGE_SELECT_LIVE_VIDEO_FILE = 16;
    private static final int MESSAGE_LOGIN_EXPIRED = 17;
    private static final int MESSAGE_JUMP_APP_VERSION = 18;
    private static final int MESSAGE_JUMP_MINI_PROGRAM_AUTH = 19;
    private String deviceId;
    private String url;
    private ProxyRequestSender httpProxyClient;
    private SmartMirrorConfigModel configModel;
    private String tripId;
    private String pageTitle;
    /**
     * 1 selects the SIM data page flow and 2 the SIM real-name flow in loadLocalizedUrl; any other
     * value, including the -1 default, loads url as is.
     */
    private int urlType;
    /**
     * IMSI the page reads through getImsi; the traffic list response and the SIM menu overwrite it
     * before loading url.
     */
    private String imsi;
    private int simType;
    private ISnsManager snsManager;
    /**
     * SIM entries from the last traffic list response, used to build the SIM menu; it starts
     * empty, so the menu shows nothing until the urlType 1 lookup has succeeded.
     */
    private List<SimTrafficQuery> simTrafficList = new ArrayList<>();
    private WebView webView;
    private String plugin;
    /**
     * Target from android_callback.selectImageFile; when set, the encoded image goes to
     * setAuditImgBase64Val with the data first and this target second.
     */
    private String selectImageTarget;
    /**
     * Camera output file, kept in saved state so onActivityResult can still find it if the
     * activity is recreated while the camera app is open.
     */
    private File photoFile;
    private File verifyImageFile;
    /**
     * Page-supplied key for the audit image and live-video callbacks, passed as the first argument
     * of their BridgeApi functions.
     */
    private String auditCallbackTarget;
    /**
     * Chooses between the two icon sets for the title bar buttons; a button already shown keeps
     * its icon when this changes, so the page should set the mode before asking for buttons.
     */
    private boolean lightTitleBar = true;
    /**
     * Status bar color saved when the share dialog opens and restored when it is dismissed.
     */
    private int originalStatusBarColor;
    private RequestStateListener shareCallback = new RequestStateListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError() {

        }
    };
    /**
     * Listens through the local broadcast manager for three WX pay outcomes: success tells the
     * page through BridgeApi.paySuccess, while cancel and failure only show a snack. Registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.success")) {
                webView.loadUrl("javascript:window.BridgeApi.paySuccess()");
            } else if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.cancel")) {
                showSnack(getString(R.string.sm_wx_pay_cancel));
            } else if (TextUtils.equals(intent.getAction(), "com.mibetro.midrive.share.wx.pay.fail")) {
                showSnack(getString(R.string.sm_wx_pay_fail));
            }
        }
    };

    /**
     * Needs webView already set, which onWebViewCreated does just before calling this.
     */
    private void registerJsInterfaces() {
        webView.addJavascriptInterface(new MiDriveAppJs(), "MiDriveAppJs");// app js
        webView.addJavascriptInterface(new AndroidCallback(), "android_callback");//h5 启动android方法
    }

    /**
     * The recorder writes to a fixed path in the files root. A leftover non-empty file is deleted
     * first, because onActivityResult treats any non-empty file at that path as the new recording.
     */
    private void startLiveVideoRecording() {
        Intent intent = new Intent(this, RecordLiveVideoActivity.class);
        File file = new File(FileUtil.getFilesRootDir(), "auth_live.mp4");
        if (file.exists() && file.length() > 0) {
            file.delete();
        }
        intent.putExtra("auth_live_path", file.getAbsolutePath());
        startActivityForResult(intent, REQUEST_CODE_LIVE_VIDEO);
    }

    /**
     * Lists the numbers from simTrafficList. Picking an entry whose IMSI differs from the current
     * one stores that IMSI and reloads url so the page reads it; picking the current SIM does
     * nothing.
     */
    private void showSimSelectDialog() {
        if (simTrafficList == null || simTrafficList.size() == 0) {
            return;
        }
        final String[] sims = new String[simTrafficList.size()];
        for (int i = 0; i < simTrafficList.size(); i++) {
            sims[i] = simTrafficList.get(i).getMsisdn();
        }
        MenuDialog dialog = new MenuDialog(this);
        dialog.setItems(sims, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (imsi == null || !imsi.equals(simTrafficList.get(which).getImsi())) {
                    imsi = simTrafficList.get(which).getImsi();
                    webView.loadUrl(url);
                }
            }
        });
        dialog.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return sims.length;
            }

            @Override
            public Object getItem(int position) {
                return sims[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.sm_webview_menu_dialog_item, null);
                }
                TextView text1 = (TextView) convertView.findViewById(R.id.web_text1);
                TextView text2 = (TextView) convertView.findViewById(R.id.web_text2);
                // The tip text gets the 1-based position, so the first row is labelled with 1 and
                // shows the first number below it.
                text1.setText(getString(R.string.sm_webview_sim_select_tip, String.valueOf(position + 1)));
                text2.setText(sims[position]);
                return convertView;
            }
        });
        dialog.show();
    }

    @Override
    public String getUserAgentSuffix() {
        // The suffix is a space, the package name, a slash, the version name, then flags in
        // parentheses. The WX flag is added only when snsManager exists and reports WX installed.
        // Any lookup failure yields an empty suffix.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return ' ' + info.packageName + '/' + info.versionName
                    + " (" + "miot_support_alipay"
                    + (snsManager != null && snsManager.isWXInstalled(this) ? "; miot_support_weixin" : "") + ')';
        } catch (Exception e) {
            AppLog.logDebug(TAG, "UA --Exception");
        }
        return "";
    }

    @Override
    public String getBaseUrl() {
        return url;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    @Override
    public void loadLocalizedUrl() {
        // 1: SIM mobile data page
        if (1 == urlType) {
            // An empty list loads the configured no-SIM page. Otherwise the list is kept for the
            // SIM menu and the first SIM becomes current before url loads, so getImsi already has
            // a value when the page asks.
            new SimTrafficListRequest(this, new ResponseListener<List<SimTrafficQuery>>() {
                @Override
                public void onResponse(List<SimTrafficQuery> result) {
                    if (result == null || result.size() == 0) {
                        webView.loadUrl(configModel.h5MobileDataNoSim);
                        return;
                    }
                    simTrafficList = result;
                    imsi = result.get(0).getImsi();
                    webView.loadUrl(url);
                }

                @Override
                public void onError(int code, String message) {
                    // On failure the error page is shown; its retry button hides it and runs the
                    // whole lookup again.
                    hideCircleProgress();
                    showErrorPage(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideErrorPage();
                            loadLocalizedUrl();
                        }
                    });
                    showSnack(message);
                }
            }).requestTrafficList(deviceId);
        } else if (2 == urlType) {
            // 2: SIM real-name auth page
            new SimRealNameRequest(this, new ResponseListener<SimRealNameInfo>() {
                @Override
                public void onResponse(SimRealNameInfo info) {
                    AppLog.logDebug(TAG, "ApiSimAuthRequest" + info);
                    // A null info loads nothing.
                    if (info != null) {
                        // SIM types 2 and 3 get the configured real-name page, and any other type
                        // loads the URL the server returned; the local url shadows the field.
                        if (info.getSimType() == 2 || info.getSimType() == 3) {
                            webView.loadUrl(configModel.h5SimRealnameAuth);
                        } else {
                            String url = info.getRequestUrl();
                            webView.loadUrl(url);
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // These two server codes map to configured pages; every other code shows the
                    // retry error page with the message.
                    if (501602 == code) {
                        webView.loadUrl(configModel.h5MobileDataNonOfficial);
                    } else if (501603 == code) {
                        webView.loadUrl(configModel.h5MobileDataNoSim);
                    } else {
                        hideCircleProgress();
                        showErrorPage(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideErrorPage();
                                loadLocalizedUrl();
                            }
                        });
                        showSnack(message);
                    }
                }
            }).requestRealName(deviceId, imsi, "1");
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * On Lollipop and later the WebView is drawn into a bitmap at the view's width and as tall as
     * its scaled content: a content height of 2000 at scale 2.5 gives 5000 pixels. Older versions
     * render capturePicture instead and return null when either side is zero.
     */
    public Bitmap captureWebViewBitmap() {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float scale = webView.getScale();
            int webViewHeight = (int) (webView.getContentHeight() * scale);
            bitmap = Bitmap.createBitmap(webView.getWidth(), webViewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);
            AppLog.logDebug("capture ", " view layer " + webView.getLayerType() + " canvas " + canvas.isHardwareAccelerated());
        } else {
            Picture snapShot = webView.capturePicture();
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
     * Hands openCamera to the inherited requestPermissions as the action for camera and storage
     * permission; the gallery variant below asks for storage only.
     */
    public void requestCameraPermission() {
        requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                openCamera();
            }
        }, null, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestGalleryPermission() {
        requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                openGallery();
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * If no app handles the pick intent, a snack is shown instead.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        try {
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Item 0 leads to the camera and any other item to the gallery. The returned image is routed
     * by the target that handleMessage set before opening this dialog.
     */
    public void showImageSourceDialog() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.take_photo));
        items.add(getString(R.string.fetch_from_gallery));
        SelectListDialog listDialog = new SelectListDialog(this);
        listDialog.setDialogTitle(getString(R.string.select_photo));
        listDialog.setItems(items);
        listDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos) {
                if (pos == 0) {
                    requestCameraPermission();
                } else {
                    requestGalleryPermission();
                }
            }
        });
        listDialog.show();
    }

    /**
     * Informational only: one button with no listener.
     */
    public void showGpsSwitchDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText(getString(R.string.sm_route_gps_switch_msg, MirrorHelper.getProductForm(plugin, this)));
        dialog.setSingleButton(getString(R.string.know), null);
        dialog.show();
    }

    /**
     * The status bar turns black while the dialog is up and gets originalStatusBarColor back on
     * dismiss.
     */
    public void showShareDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            originalStatusBarColor = getWindow().getStatusBarColor();
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        ArrayList<TripShareDialog.ShareItem> shareItems = new ArrayList<>();
        // The three items are built in a fixed order that onItemSelected relies on: positions 0
        // and 1 share to WX with type 0 or 1, and position 2 shares to WB.
        for (int i = 0; i < 3; i++) {
            TripShareDialog.ShareItem shareItem = new TripShareDialog.ShareItem();
            if (i == 0) {
                shareItem.setIcon(ContextCompat.getDrawable(this, R.drawable.sm_ic_share_weixin_select));
                shareItem.setTitle(getString(R.string.weixin));
            } else if (i == 1) {
                shareItem.setIcon(ContextCompat.getDrawable(this, R.drawable.sm_ic_share_weixin_timeline_select));
                shareItem.setTitle(getString(R.string.weixin_timeline));
            } else {
                shareItem.setIcon(ContextCompat.getDrawable(this, R.drawable.sm_ic_share_weibo_select));
                shareItem.setTitle(getString(R.string.weibo));
            }
            shareItems.add(shareItem);
        }
        // One snapshot serves both the dialog preview and whichever share is chosen; the share
        // title depends on the app's channel type.
        Bitmap snapShot = captureWebViewBitmap();
        final String shareTitle;
        if (BaseApplication.from(this).isChannelType2()) {
            shareTitle = getString(R.string.sm_mj_trip_share_title);
        } else {
            shareTitle = getString(R.string.sm_70mai_trip_share_title);
        }

        TripShareDialog tripShareDialog = new TripShareDialog(this);
        tripShareDialog.setShareData(snapShot, shareItems.toArray(new TripShareDialog.ShareItem[shareItems.size()]));
        tripShareDialog.setOnItemSelectListener(new TripShareDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 0) {
                    shareToWeixin(0, snapShot, shareTitle);
                } else if (position == 1) {
                    shareToWeixin(1, snapShot, shareTitle);
                } else {
                    shareToWeibo(snapShot, shareTitle);
                }
            }
        });
        tripShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(originalStatusBarColor);
                }
            }
        });
        tripShareDialog.show();
        tripShareDialog.setGridPadding(20.0F);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: the camera wrote into photoFile. That file is added to the media index
        // and copied to the cache temp file, and the copy is encoded and sent to the page.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
            if (photoFile.exists() && photoFile.length() > 0) {
                MediaScanUtil.scanFile(photoFile.getAbsolutePath());
                AppLog.logDebug("onActivityResult --拍照->" + photoFile.getAbsolutePath());
                verifyImageFile = new File(FileUtil.getCacheRootDir(), AUTH_VERIFY_TMP_FILE);
                if (verifyImageFile.exists()) {
                    verifyImageFile.delete();
                }
                FileUtil.copyFile(photoFile.getAbsolutePath(), verifyImageFile.getAbsolutePath());
                new ImageEncodeTask(verifyImageFile.getAbsolutePath()).execute();
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GALLERY) {
            // Gallery result: the URI is resolved to a file path, and the encoder reads that path.
            // The cache copy made here is deleted once encoding finishes.
            Uri uri = (data == null) ? null : data.getData();
            if (uri != null) {
                String realPathFromURI = UrlUtils.getPath(this, uri);
                AppLog.logDebug("onActivityResult --相册->" + realPathFromURI);
                verifyImageFile = new File(FileUtil.getCacheRootDir(), AUTH_VERIFY_TMP_FILE);
                if (verifyImageFile.exists()) {
                    verifyImageFile.delete();
                }
                FileUtil.copyFile(realPathFromURI, verifyImageFile.getAbsolutePath());
                new ImageEncodeTask(UrlUtils.getPath(this, uri)).execute();
            }
        } else if (resultCode == RESULT_CODE_BACK && requestCode == REQUEST_CODE_TRIP_LIST) {
            // The new trip id is stored before the reload so the reloaded page reads it through
            // getTripId.
            String tripIdNew = data.getStringExtra(EXTRA_TRIP_ID);
            if (!TextUtils.isEmpty(tripIdNew)) {
                //reload web
                tripId = tripIdNew;
                webView.reload();
            }
        } else if (resultCode == RESULT_CODE_FORGET && requestCode == REQUEST_CODE_TRIP_LIST) {
            MirrorHelper.postAutoRefresh(this);
            finish();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LIVE_VIDEO) {
            // Live video result: the whole file is read into memory, turned into a data URI and
            // passed with auditCallbackTarget. The file is then deleted so the next recording
            // starts clean.
            File videoFile = new File(FileUtil.getFilesRootDir(), "auth_live.mp4");
            if (videoFile.exists() && videoFile.length() > 0) {
                String mimeType = AppHelper.getMimeType(videoFile, "video/*");
                String dataUri = DataUriUtil.toDataUri(FileUtil.readFileBytes(videoFile), mimeType);
                callJavascript("window.BridgeApi.setVideoBase64Val", auditCallbackTarget, dataUri);
                FileUtil.deleteRecursively(videoFile);
                AppLog.logDebug(TAG, " live video file upload complete ");
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        // Fields are set before super.onCreate so base-class code run during creation sees them.
        // The restored url is the last page shown, not the launch URL. simType defaults to 0 from
        // saved state but to -1 from the Intent.
        if (savedState != null) {
            deviceId = savedState.getString(EXTRA_DEVICE_ID);
            tripId = savedState.getString(EXTRA_TRIP_ID);
            imsi = savedState.getString(EXTRA_IMSI);
            simType = savedState.getInt(EXTRA_IMSI_TYPE);

            pageTitle = savedState.getString(EXTRA_PAGE_INITIAL_TITLE);
            url = savedState.getString(EXTRA_URL);
            urlType=savedState.getInt(EXTRA_URL_TYPE,-1);
            plugin=savedState.getString(EXTRA_PLUGIN);
            photoFile = (File) savedState.getSerializable(STATE_PHOTO_FILE);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
            tripId = getIntent().getStringExtra(EXTRA_TRIP_ID);
            imsi = getIntent().getStringExtra(EXTRA_IMSI);
            simType = getIntent().getIntExtra(EXTRA_IMSI_TYPE, -1);
            pageTitle = getIntent().getStringExtra(EXTRA_PAGE_INITIAL_TITLE);
            url = getIntent().getStringExtra(EXTRA_URL);
            urlType=getIntent().getIntExtra(EXTRA_URL_TYPE,-1);
            plugin=getIntent().getStringExtra(EXTRA_PLUGIN);

        }
        super.onCreate(savedState);
        snsManager = BaseApplication.from(this).getSnsManager();
        // The GPS extra is read from the Intent on every creation, so the dialog shows again after
        // recreation too.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_GPS_CLOSE, false)) {
            showGpsSwitchDialog();
        }
        httpProxyClient = new ProxyRequestSender(this);
        configModel = SmartMirror.getSmartMirrorConfigModel();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mibetro.midrive.share.wx.pay.success");
        filter.addAction("com.mibetro.midrive.share.wx.pay.fail");
        filter.addAction("com.mibetro.midrive.share.wx.pay.cancel");
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter);
    }

    /**
     * Detaches every view from the window after the base teardown, then drops the pay receiver
     * registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup) this.getWindow().getDecorView()).removeAllViews();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        outState.putString(EXTRA_URL, webView.getUrl());
        outState.putString(EXTRA_TRIP_ID, tripId);
        outState.putString(EXTRA_PAGE_INITIAL_TITLE, pageTitle);
        outState.putString(EXTRA_IMSI, imsi);
        outState.putInt(EXTRA_IMSI_TYPE, simType);
        outState.putInt(EXTRA_URL_TYPE,urlType);
        outState.putString(EXTRA_PLUGIN,plugin);
        outState.putSerializable(STATE_PHOTO_FILE, photoFile);
    }

    /**
     * Prefers the public Pictures directory and falls back to the cache root when it is missing.
     * The timestamped name keeps each shot separate, and photoFile is assigned before launch so
     * onActivityResult and saved state can find it.
     */
    public void openCamera() {
        File outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (outputPath == null || !outputPath.exists()) {
            outputPath = new File(FileUtil.getCacheRootDir());
        }
        photoFile = new File(outputPath.getAbsolutePath(), System.currentTimeMillis() + "_70mai_sm_web.png");
        Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri = getFileUri(photoFile);
        openCamera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        grantIntentUriPermissions(fileUri, openCamera);
        try {
            startActivityForResult(openCamera, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Returns a new bitmap 160 pixels taller than web, with web on top and a white band below
     * holding the centered logo; null input gives null. Example: web 1080 by 2000 and a 300 by 100
     * logo give x = 390 and y = 30 + 2000 = 2030 in a 1080 by 2160 result.
     */
    public Bitmap appendLogoFooter(Bitmap web) {
        if (web == null) {
            return null;
        }
        Bitmap logo = BitmapFactory.decodeResource(this.getResources(),
                BaseApplication.from(this).isChannelType2() ? R.mipmap.sm_ic_mj_share_logo : R.mipmap.sm_ic_70mai_share_logo);
        int logoW = logo.getWidth();
        int logoH = logo.getHeight();
        //logo 所处位置的画布大小
        int footerW = web.getWidth();
        int footerH = 160;
        Bitmap result = Bitmap.createBitmap(web.getWidth(), web.getHeight() + footerH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Integer division happens before the float conversion, so an odd difference drops half a
        // pixel.
        float x = (footerW - logoW) / 2;
        float y = (footerH - logoH) / 2 + web.getHeight();
        Bitmap b = Bitmap.createBitmap(footerW, footerH, Bitmap.Config.ARGB_8888);
        b.eraseColor(ContextCompat.getColor(this, R.color.white));
        canvas.drawBitmap(web, 0, 0, null);
        canvas.drawBitmap(b, 0, web.getHeight(), null);
        canvas.drawBitmap(logo, x, y, null);
        return result;
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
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
            return super.shouldOverrideUrl(webView, url);
        }
    }

    /**
     * After the snsManager and WX install checks, adds the logo footer and compresses it through
     * BitmapUtil's async path behind a progress spinner. The footer bitmap is then shared with the
     * compressed bytes as thumbnail. type is 0 or 1, taken from the share dialog position.
     */
    public void shareToWeixin(int type, Bitmap snapShot, String shareTitle) {
        if (snsManager == null) {
            return;
        }

        if (!snsManager.isWXInstalled(this)) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getString(R.string.sm_wx_not_install));
            dialog.setSingleButton(getString(R.string.know), null);
            dialog.show();
            return;
        }
        final Bitmap bitmap = appendLogoFooter(snapShot);
        if (bitmap != null) {
            showCircleProgress();
            BitmapUtil.compressAsync(bitmap, 360f, 360f, 30f, new Consumer<byte[]>() {
                @Override
                public void accept(byte[] s) throws Exception {
                    hideCircleProgress();
                    byte[] thumbData = s;
                    // Empty compression output falls back to the app icon as thumbnail. Its
                    // uncompressed size in KB sets the JPEG quality: 64 KB gives round(32 / 64 *
                    // 100) = 50 and 128 KB gives 25. Below 32 KB the icon's bytes are used
                    // unchanged.
                    if (thumbData == null || thumbData.length <= 0) {
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon);
                        float size = bmp.getByteCount() / 1024f;
                        if (size >= 32) {
                            //todo: 压缩bmp到32kb之内
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, Math.round(32 / size * 100), output);
                            thumbData = output.toByteArray();
                        } else {
                            thumbData = BitmapUtil.toByteArray(bmp);
                        }
                        bmp.recycle();
                    }
                    snsManager.shareImgByWeiXin(WebViewActivity.this, type, bitmap, shareTitle, null, thumbData, shareCallback);
                }
            });
        }
    }

    /**
     * Same steps as shareToWeixin, but gated on the WB app and sent through shareImgByWB with no
     * type.
     */
    public void shareToWeibo(Bitmap snapShot, String shareTitle) {
        if (snsManager == null) {
            return;
        }

        if (!snsManager.isWBInstalled(this)) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getString(R.string.sm_wb_not_install));
            dialog.setSingleButton(getString(R.string.know), null);
            dialog.show();
            return;
        }
        final Bitmap bitmap = appendLogoFooter(snapShot);
        if (bitmap != null) {
            showCircleProgress();
            BitmapUtil.compressAsync(bitmap, 360f, 360f, 30f, new Consumer<byte[]>() {
                @Override
                public void accept(byte[] s) throws Exception {
                    hideCircleProgress();
                    byte[] thumbData = s;
                    // Same icon fallback and quality rule as in shareToWeixin: 64 KB gives quality
                    // 50.
                    if (thumbData == null || thumbData.length <= 0) {
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon);
                        float size = bmp.getByteCount() / 1024f;
                        if (size >= 32) {
                            //todo: 压缩bmp到32kb之内
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, Math.round(32 / size * 100), output);
                            thumbData = output.toByteArray();
                        } else {
                            thumbData = BitmapUtil.toByteArray(bmp);
                        }
                        bmp.recycle();
                    }
                    snsManager.shareImgByWB(WebViewActivity.this, bitmap, shareTitle, null, thumbData, shareCallback);
                }
            });
        }
    }

    private Uri getFileUri(File photoFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        } else {
            return Uri.fromFile(photoFile);
        }
    }

    /**
     * A content URI is readable only by apps granted access. Every package that can handle the
     * intent therefore gets read and write grants, and the intent also carries the read flag.
     * Before N nothing is needed.
     */
    private void grantIntentUriPermissions(Uri uri, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<String> packageNames = queryResolvePackages(this, intent);
            for (String packageName : packageNames) {
                grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * MATCH_ALL returns all matching activities, not only default-category ones, so each possible
     * camera app gets the grant.
     */
    private List<String> queryResolvePackages(Context context, Intent intent) {
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : infos) {
            names.add(info.activityInfo.packageName);
        }
        return names;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MESSAGE_SET_TITLE_JS) {
            setTitle((String) msg.obj);
        } else if (msg.what == MESSAGE_GO_BACK) {
            finish();
        } else if (msg.what == MESSAGE_JUMP_WIFISETTING) {
            AppHelper.openWifiSettings(this);
            finish();
        } else if (msg.what == MESSAGE_SELECT_IMAGE_FILE) {
            selectImageTarget = (String) msg.obj;
            AppLog.logDebug("WebViewActivity.SELECT_IMAGE_FILE --- " + selectImageTarget);
            showImageSourceDialog();
        } else if (msg.what == MESSAGE_ONUPDATE_TITLE_BAR) {
            hideMoreButton();
            hideMore1Button();
        } else if (msg.what == MESSAGE_ONUPDATE_TITLE_BAR_DETAIL) {
            // Detail mode shows only the history button, which opens the trip list with the
            // current device and trip ids; its answer comes back under REQUEST_CODE_TRIP_LIST.
            setMoreButton(lightTitleBar ? R.drawable.sm_ic_webview_history : R.drawable.sm_ic_webview_history_light, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rapid repeat taps are dropped so the trip list is not opened twice.
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(WebViewActivity.this, SmartMirrorTripListActivity.class);
                    intent.putExtra(EXTRA_DEVICE_ID, deviceId);
                    intent.putExtra(EXTRA_TRIP_ID, tripId);
                    startActivityForResult(intent, REQUEST_CODE_TRIP_LIST);
                }
            });
            hideMore1Button();
        } else if (msg.what == MESSAGE_ONUPDATE_TITLE_BAR_SHARE) {
            // Share mode shows both the share and the history buttons.
            setMore1Button(lightTitleBar ? R.drawable.sm_ic_webview_share : R.drawable.sm_ic_webview_share_light, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    showShareDialog();
                }
            });
            setMoreButton(lightTitleBar ? R.drawable.sm_ic_webview_history : R.drawable.sm_ic_webview_history_light, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(WebViewActivity.this, SmartMirrorTripListActivity.class);
                    intent.putExtra(EXTRA_DEVICE_ID, deviceId);
                    intent.putExtra(EXTRA_TRIP_ID, tripId);
                    startActivityForResult(intent, REQUEST_CODE_TRIP_LIST);
                }
            });
        } else if (msg.what == MESSAGE_ONUPDATE_TITLE_BAR_MIPAYMALL) {
            setMoreButton(R.mipmap.sm_ic_webview_more, new SimMenuClickListener());
        } else if (msg.what == MESSAGE_SET_SHOW_CHOOSE_SIM) {
            hideMoreButton();
        } else if (msg.what == MESSAGE_SELECT_IMAGE_FILE_AUDIT) {
            // Audit selection clears selectImageTarget, because ImageEncodeTask checks that target
            // first and would otherwise send the image down the other callback.
            auditCallbackTarget = (String) msg.obj;
            selectImageTarget = null;
            AppLog.logDebug("WebViewActivity.SELECT_IMAGE_FILE --- " + auditCallbackTarget);
            showImageSourceDialog();
        } else if (msg.what == MESSAGE_WEBVIEW_HTTP_PROXY) {
            AppLog.logDebug("WebviewHttpProxy");
            try {
                AppLog.logDebug("WebviewHttpProxy", "request::" + msg.obj);
                // A body that fails to parse or send is only logged, and the page gets no callback
                // for that request.
                final ProxyRequest request = JSON.parseObject((String) msg.obj, ProxyRequest.class);
                httpProxyClient.sendRequest(request.url, request.requestBody,
                        request.headers, new ProxyRequestSender.ProxyCallback() {
                            @Override
                            public void onProxyResponse(ProxyResponse serverResponse) {
                                AppLog.logDebug("WebviewHttpProxy", "requestCode:" + request.requestCode + " response::" +
                                        JSON.toJSONString(serverResponse));
                                // Replies with the request's own code so the page can match
                                // overlapping requests, plus the response head as JSON and the raw
                                // body.
                                callJavascript("window.BridgeApi.HttpProxyCallback", request.requestCode,
                                        JSON.toJSONString(serverResponse.getHead()), serverResponse.getResponseBody());
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg.what == MESSAGE_PAY_TO_MIDRIVE) {
            //1 支付宝 2 微信
            PaymentToMidrive payModel = (PaymentToMidrive) msg.obj;
            AppLog.logDebug("WebViewActivity.MESSAGE_PAY_TO_MIDRIVE --- " + payModel.toString());
            // Without an snsManager no payment is started.
            if (snsManager == null) {
                return;
            }
            if (payModel.getPaymentType() == 2) {
                if (!snsManager.isWXInstalled(this)) {
                    MessageDialog dialog = new MessageDialog(this);
                    dialog.setMessageText(getString(R.string.sm_wx_pay_not_install));
                    dialog.setSingleButton(getString(R.string.know), null);
                    dialog.show();
                    return;
                } else {
                    String orderId = payModel.getOrderId();
                    showCircleProgress();
                    new WechatPayOrderService(WebViewActivity.this, new ResponseListener<WechatPayRequestInfo>() {
                        @Override
                        public void onResponse(WechatPayRequestInfo info) {
                            hideCircleProgress();
                            if (info != null) {
                                AppLog.logDebug("ApigetOrderWeChatPay", info.toString());
                                // Payment fields come straight from the order service reply; the
                                // package argument is a fixed string.
                                snsManager.payToWeiXin(WebViewActivity.this,
                                        info.getPartnerId(), info.getPrepayId(), info.getNonceStr(),
                                        info.getTimeStamp(), "Sign=WXPay", info.getSign());
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            hideCircleProgress();
                            showSnack(message);
                        }
                    }).submitOrder(orderId);
                }
            } else if (payModel.getPaymentType() == 1) {
                String orderId = payModel.getOrderId();
                showCircleProgress();
                new AlipayOrderService(this, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String orderInfo) {
                        hideCircleProgress();
                        if (orderInfo != null) {
                            // 11 equals MESSAGE_PAY_COMPLETE, so a result posted with that code
                            // lands in the PayResult branch below.
                            snsManager.payToAlipay(WebViewActivity.this, handler,
                                    11, orderInfo);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideCircleProgress();
                        showSnack(message);
                    }
                }).submitOrder(orderId);
            }
        } else if (msg.what == MESSAGE_PAY_COMPLETE) {
            // Only a result status of 9000 tells the page; the paySuccess call runs 500 ms later
            // through the handler.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            payResult.getResult();
            if (TextUtils.equals("9000", payResult.getResultStatus())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:window.BridgeApi.paySuccess()");
                    }
                }, 500);
            }
        } else if (msg.what == MESSAGE_SET_TITLE_LIGHT) {
            // arg1 of 1 means light mode; arg2 is the color already parsed by
            // setTitleBarLightMode.
            lightTitleBar = msg.arg1 == 1;
            setStatusBarStyle(lightTitleBar, msg.arg2);
        } else if (msg.what == MESSAGE_SELECT_LIVE_VIDEO_FILE) {
            // Live video reuses auditCallbackTarget, so it shares that key with audit images and
            // the latest request wins.
            auditCallbackTarget = (String) msg.obj;
            AppLog.logDebug("WebViewActivity.MESSAGE_SELECT_LIVE_VIDEO_FILE --- ");
            requestPermissions(new Action() {
                @Override
                public void run() throws Exception {
                    startLiveVideoRecording();
                }
            }, null, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (msg.what == MESSAGE_LOGIN_EXPIRED) {
            //登陆过期
            BaseApplication.from(this).onPrepare();
        } else if (msg.what == MESSAGE_JUMP_APP_VERSION) {
            //检查更新服务
            try {
                // Implicit action; if nothing handles it, the exception is swallowed and nothing
                // happens.
                Intent intent = new Intent("android.intent.action.app.upgrade");
                startActivity(intent);
            } catch (Exception e) {
            }
        } else if (msg.what == MESSAGE_JUMP_MINI_PROGRAM_AUTH) {
            //跳转小程序
            if (snsManager == null) {
                return;
            }
            // Same install check as sharing but with its own message; the page-supplied string
            // then goes to goWXMiniProgram with 0.
            if (!snsManager.isWXInstalled(this)) {
                MessageDialog dialog = new MessageDialog(this);
                dialog.setMessageText(getString(R.string.sm_wx_not_install_simauth));
                dialog.setSingleButton(getString(R.string.know), null);
                dialog.show();
                return;
            }
            snsManager.goWXMiniProgram(WebViewActivity.this, 0, (String) msg.obj);
        }
    }

    @Override
    public void onWebViewCreated(WebView webView) {
        this.webView = webView;
        registerJsInterfaces();
    }

    public void onShareStroke(String trips) {
    }

    /**
     * Set as the more button only when the page enables SIM choice on the SIM data page.
     */
    private class SimMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showSimSelectDialog();
        }
    }

    /**
     * Bridge registered as android_callback. Like MiDriveAppJs, its methods run on a WebView
     * background thread, so they only post messages to the handler.
     */
    private class AndroidCallback {
        @JavascriptInterface
        public void closeWindow() {
            handler.sendEmptyMessage(MESSAGE_GO_BACK);
        }

        @JavascriptInterface
        public void selectImageFile(String requestCode) {
            AppLog.logDebug(" selectImageFile target = " + requestCode);
            Message message = handler.obtainMessage();
            message.what = MESSAGE_SELECT_IMAGE_FILE;
            message.obj = requestCode;
            handler.sendMessage(message);
        }
    }

    /**
     * API 供给到h5 页面调用
     */
    public class MiDriveAppJs {
        @JavascriptInterface
        public String getDeviceId() {
            return deviceId;
        }

        @JavascriptInterface
        public String getDeviceType() {
            // Returns the stored device record's type, module and channel as a JSON string. The
            // result is empty when deviceId is empty or no record exists. If a put fails, whatever
            // keys were added are still returned.
            if (!TextUtils.isEmpty(deviceId)) {
                DBDeviceDetail device = DeviceRepository.getInstance(WebViewActivity.this).getDeviceDetail(deviceId);
                if (device != null) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("type", device.getType());
                        object.put("module", device.getModule());
                        object.put("channel", device.getChannel());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return object.toString();
                }
            }
            return "";
        }

        @JavascriptInterface
        public String getUserToken() {
            // the user's token goes to the app's own pages only
            if (!isOwnPage()) {
                return null;
            }
            // The token is read from the current user on each call.
            return BaseApplication.from(WebViewActivity.this).getCurrentUser().getToken();
        }

        @JavascriptInterface
        public String getImsi() {
            return imsi;
        }

        @JavascriptInterface
        public int getSimType() {
            AppLog.logDebug("getSimType " + simType);
            return simType;
        }

        @JavascriptInterface
        public String getTripId() {
            return tripId;
        }

        /**
         * 返回当前App 渠道号
         */
        @JavascriptInterface
        public String getAppType() {
            // Same JSON keys as getDeviceType, filled from the app's own channel data instead of a
            // device record.
            JSONObject object = new JSONObject();
            try {
                object.put("type", BaseApplication.from(WebViewActivity.this).getChannelType());
                object.put("module", BaseApplication.from(WebViewActivity.this).getChannelGroup());
                object.put("channel", BaseApplication.from(WebViewActivity.this).getChannelId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }

        @JavascriptInterface
        public void setTitleJS(String title) {
            // The title is applied later on the handler; both arg values are ignored there.
            handler.sendMessage(handler.obtainMessage(MESSAGE_SET_TITLE_JS, 0, 0, title));
        }

        @JavascriptInterface
        public void goBack() {
            handler.sendEmptyMessage(MESSAGE_GO_BACK);
        }

        /**
         * h5 打开文件选择 拍照+相册选取
         *
         * @param requestCode 返回结果回调唯一标示
         * @return h5是否需要等待该方法回调
         */
        @JavascriptInterface
        public int selectImageFile(String requestCode) {
            // Returns 1 at once so the page waits; the image arrives later through
            // BridgeApi.setAuditImgBase64Val with this requestCode.
            AppLog.logDebug(" selectImageFile requestCode = " + requestCode);
            Message message = handler.obtainMessage();
            message.what = MESSAGE_SELECT_IMAGE_FILE_AUDIT;
            message.obj = requestCode;
            handler.sendMessage(message);
            return 1;
        }

        @JavascriptInterface
        public void jumpWifiSetting() {
            handler.sendEmptyMessage(MESSAGE_JUMP_WIFISETTING);
        }

        @JavascriptInterface
        public void shareStroke(String trips) {
            // Calls onShareStroke directly on the bridge thread, not through the handler.
            onShareStroke(trips);
        }

        /**
         * 拍摄活体视频验证
         */
        @JavascriptInterface
        public int selectAuthLiveVideo(String requestCode) {
            // Returns 1 at once; after camera, audio and storage permissions, the recording is
            // delivered to BridgeApi.setVideoBase64Val under this requestCode.
            AppLog.logDebug(" selectAuthLiveVideo requestCode = " + requestCode);
            Message message = handler.obtainMessage();
            message.what = MESSAGE_SELECT_LIVE_VIDEO_FILE;
            message.obj = requestCode;
            handler.sendMessage(message);
            return 1;
        }

        @JavascriptInterface
        public int setTitleBarLightMode(int isLightMode, String dartMode) {
            // Returns 1 only when dartMode parses as a color such as #FFFFFF; an empty or
            // unparseable string returns 0 and leaves the bar unchanged.
            if (!TextUtils.isEmpty(dartMode)) {
                try {
                    int color = Color.parseColor(dartMode);
                    Message message = handler.obtainMessage();
                    message.what = MESSAGE_SET_TITLE_LIGHT;
                    message.arg1 = isLightMode;
                    message.arg2 = color;
                    handler.sendMessage(message);
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        /**
         * 回调js 方法 window.BridgeApi.HttpProxyCallback(requestCode, JSON.stringify(ProxyServerResponse.head), ProxyServerResponse.responseBody);
         *
         * @param proxyRequestJson 代理请求体
         * @return native 是否可以处理
         */
        @JavascriptInterface
        public int performHttpRequest(String proxyRequestJson) {
            // 0: the app does not send requests for a page of another host
            if (!isOwnPage()) {
                return 0;
            }
            // The JSON is parsed later on the handler, so a malformed body still returns 1 here.
            Message message = handler.obtainMessage();
            message.what = MESSAGE_WEBVIEW_HTTP_PROXY;
            message.obj = proxyRequestJson;
            handler.sendMessage(message);
            return 1;
        }

        /**
         * 是否显示SIM卡选择菜单
         *
         * @param isShow 1 显示
         */
        @JavascriptInterface
        public void isEnableChoiceSim(int isShow) {
            AppLog.logDebug(" isEnableChoiceSim = " + isShow);
            // The SIM menu appears only on the SIM data page; every other call hides the more
            // button.
            if (isShow == 1 && urlType == 1) {
                //流量
                handler.sendEmptyMessage(MESSAGE_ONUPDATE_TITLE_BAR_MIPAYMALL);
            } else {
                handler.sendEmptyMessage(MESSAGE_SET_SHOW_CHOOSE_SIM);
            }
        }

        /**
         * 是否显示分享+行程菜单
         */
        @JavascriptInterface
        public void isEnableShareAndTirpList(int isShow) {
            AppLog.logDebug(" isEnableShareAndTirpList = " + isShow);
            // 1 shows share and history, 2 hides both, 3 shows history only; other values change
            // nothing.
            if (1 == isShow) {
                handler.sendEmptyMessage(MESSAGE_ONUPDATE_TITLE_BAR_SHARE);
            } else if (2 == isShow) {
                handler.sendEmptyMessage(MESSAGE_ONUPDATE_TITLE_BAR);
            } else if (3 == isShow) {
                handler.sendEmptyMessage(MESSAGE_ONUPDATE_TITLE_BAR_DETAIL);
            }
        }



        @JavascriptInterface
        public void loginExpired() {
            //登陆过期
            handler.sendEmptyMessage(MESSAGE_LOGIN_EXPIRED);
        }

        @JavascriptInterface
        public void jumpAppVersion() {
            //检查更新服务
            handler.sendEmptyMessage(MESSAGE_JUMP_APP_VERSION);
        }

        @JavascriptInterface
        public void jumpToRealnameAuth(String url) {
            // The page-supplied string is passed unchanged to the mini program call after the WX
            // install check.
            Message message = handler.obtainMessage();
            message.what = MESSAGE_JUMP_MINI_PROGRAM_AUTH;
            message.obj = url;
            handler.sendMessage(message);
        }


        /**
         * 跳转米移支付相关
         */
        @JavascriptInterface
        public void paymentToMidrive(String payModelJson) {
            AppLog.logDebug(" paymentToMidrive = " + payModelJson);
            // Parsed here on the bridge thread; the handler then reads payment type and order id
            // from the parsed object.
            PaymentToMidrive payModel = JSON.parseObject(payModelJson, PaymentToMidrive.class);
            Message message = handler.obtainMessage();
            message.what = MESSAGE_PAY_TO_MIDRIVE;
            message.obj = payModel;
            handler.sendMessage(message);
        }

        /**
         * Native 动态标示  硬件加速 Layer
         */
        @JavascriptInterface
        public int setLayerType(final int layerType) {
            // setLayerType must run on the UI thread, so it is posted. The 1 returns before the
            // change applies, and nothing happens if webView is gone.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.setLayerType(layerType, null);
                    }
                }
            });
            return 1;
        }
    }

    /**
     * Builds a javascript: URL that calls callbackName with each param as a single-quoted string.
     * Example: callJavascript("f", "a'b", null) loads javascript:f('a\'b','null'), because a null
     * param is appended as the text null. loadUrl is called directly, so callers must be on a
     * thread where webView can be used.
     */
    public void callJavascript(String callbackName, String... params) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:");
        stringBuilder.append(callbackName);
        stringBuilder.append("(");
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append("'");
                String param = params[i];
                if (param != null) {
                    // keep the value a valid single-quoted JS string literal
                    param = param.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                }
                stringBuilder.append(param);
                stringBuilder.append("'");

            }
        }
        stringBuilder.append(")");
        webView.loadUrl(stringBuilder.toString());
    }

    /**
     * 压缩图片到500K 以下
     *
     * @param image Bitmap 压缩图片
     * @return ByteArrayOutputStream
     */
    public ByteArrayOutputStream compressBitmapToLimit(Bitmap image) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Quality starts at 100 and drops by 5 while the JPEG is over 500 KB. At most 20
            // retries run, ending at quality 0 even if the result is still larger. Example: 800 KB
            // at 100 and 450 KB at 95 stops after one step.
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            int options = 100;
            while (baos.toByteArray().length / 1024.0 > 500 && options > 0) {  //循环判断如果压缩后图片是否大于500kb,大于继续压缩
                baos.reset();//重置baos即清空baos
                //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
                options -= 5;//每次都减少5
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                AppLog.logDebug(" options = " + options);
                AppLog.logDebug(" fileSize = " + (baos.toByteArray().length / 1024));
            }
            // Closing a ByteArrayOutputStream has no effect, so the returned stream still holds
            // the bytes.
            baos.flush();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            try {
                // The input bitmap is recycled in every case, so callers must not use it
                // afterwards.
                image.recycle();
            } catch (Exception e) {
            }
        }

        // On an exception the partly written stream is returned, possibly empty; onPostExecute
        // treats size 0 as a read error.
        return baos;
    }

    /**
     * Decodes, downsizes and compresses one image off the UI thread, then hands it to the page as
     * a data URI.
     */
    private class ImageEncodeTask extends AsyncTask<String, Void, ByteArrayOutputStream> {
        private String filePath;
        private String mimeType = "image/*";

        public ImageEncodeTask(String filePath) {
            this.filePath = filePath;
            if (!TextUtils.isEmpty(filePath)) {
                File realFile = new File(filePath);
                mimeType = AppHelper.getMimeType(realFile, "image/*");
            }
        }

        @Override
        protected ByteArrayOutputStream doInBackground(String... params) {
            Bitmap bitmap = decodeScaledBitmap(filePath);
            if (bitmap != null) {
                return compressBitmapToLimit(bitmap);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ByteArrayOutputStream compressData) {
            super.onPostExecute(compressData);
            // Missing or empty data shows a read-error snack; either way the cache copy is deleted
            // afterwards.
            if (compressData != null && compressData.size() > 0) {
                String dataUri = DataUriUtil.toDataUri(compressData.toByteArray(), mimeType);
                // selectImageTarget takes precedence over auditCallbackTarget; with neither set,
                // the image is dropped.
                if (!TextUtils.isEmpty(selectImageTarget)) {
                    AppLog.logDebug("onPostExecute--->" + selectImageTarget + "---" + dataUri.length());
                    callJavascript("setAuditImgBase64Val", dataUri, selectImageTarget);
                } else if (!TextUtils.isEmpty(auditCallbackTarget)) {
                    AppLog.logDebug("onPostExecute--->" + auditCallbackTarget + "---" + dataUri.length());
                    //审核图片验证
                    callJavascript("window.BridgeApi.setAuditImgBase64Val", auditCallbackTarget, dataUri);
                }
            } else {
                showSnack(getString(R.string.read_photo_err));
            }
            FileUtil.deleteRecursively(verifyImageFile);
        }

        private Bitmap decodeScaledBitmap(String filePath) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the bounds and allocates no pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;

            AppLog.logDebug("getImage w= " + width + "   h= " + height);
            int be = 1;//be=1表示不缩放
            // Landscape images over 1080 wide scale by width and portrait images over 720 tall by
            // height. For example, 4000 by 3000 gives (int)(4000 / 1080) = 3 and 3000 by 4000
            // gives (int)(4000 / 720) = 5. A square image matches neither branch and decodes at
            // full size. The decoder rounds inSampleSize down to a power of two.
            if (width > height && width > 1080) {//如果宽度大的话根据宽度固定大小缩放
                be = (int) (opts.outWidth / (float) 1080);
            } else if (width < height && height > 720) {//如果高度高的话根据高度固定大小缩放
                be = (int) (opts.outHeight / (float) 720);
            }
            if (be <= 0) be = 1;
            opts.inSampleSize = be;
            AppLog.logDebug(" be = " + be);
            //重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
            opts.inJustDecodeBounds = false;
            // The second pass decodes the pixels with the sample size and yields null for an
            // undecodable file, which doInBackground passes on.
            return BitmapFactory.decodeFile(filePath, opts);
        }
    }
}
