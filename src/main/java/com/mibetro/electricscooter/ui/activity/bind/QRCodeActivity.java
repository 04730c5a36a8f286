/*
 * Scans a QR code with a camera fragment and turns a valid binding link into a move to
 * BindActivity that carries the scooter's MAC address. onCreate sets up the window and title bar,
 * then asks for camera permission; on grant, startCameraCapture installs a CaptureFragment whose
 * callback passes each trimmed result to handleScanResult. That method reads the link's data query
 * parameter as JSON and checks the environment against the build type, the device type against the
 * known plugins, and the action code. It then goes through requestLocationPermission before
 * opening BindActivity. Rejected codes open QRCodeErrActivity, while an environment mismatch shows
 * a dialog that can resume scanning through restartCapture.
 */
package com.mibetro.electricscooter.ui.activity.bind;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.electricscooter.ElectricScooter;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.model.config.ConfigModel;
import com.mibetro.electricscooter.ui.activity.WebViewActivity;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.brareza.zxing.CaptureFragment;
import com.brareza.zxing.ScanCallback2;

import org.json.JSONObject;

import io.reactivex.functions.Action;

public class QRCodeActivity extends GuideBaseActivity{
    private static final String TAG =QRCodeActivity.class.getSimpleName();

    /**
     * Created only once camera permission is granted and set back to null in onDestroy, so code
     * that reaches it later must check for null first.
     */
    private CaptureFragment captureFragment;

    /**
     * Looked up in onCreate before setupWindowStyle runs, because the pre-Lollipop branch paints
     * this layout's background.
     */
    private RelativeLayout rootLayout;

    /**
     * Show scanning info on the fragment
     */
    private void showScanInfo() {
        // Called right after the fragment is created and its callback is set, so the hint text
        // shows with the first preview.
        captureFragment.setInfoText(getString(R.string.elst_scan_qc_info));//hiển thị ô thông tin của fragment
    }

    /**
     * Setup window style
     */
    private void setupWindowStyle() {//Cài đặt kiểu cửa sổ
        // On Lollipop and later the status bar is drawn by the app: translucency is cleared, the
        // layout extends under the bar, and the bar gets a solid dark colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Nếu sdk là android 5.0 trở lên
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//xóa cờ thanh trạng thái trong suốt
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Dark mode is set to false when either helper call succeeds; only when both report
            // failure is it set to true.
            if (!StatusBarUtils.setStatusBarDarkMode(getWindow(), false) && !StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            }
            //đặt màu thanh trạng thái
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_90));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //nếu sdk vào khoảng từ android 4.4 lên
            TypedValue typedValue = new TypedValue();
            // The theme's windowBackground is read here, before the window background is replaced
            // below, so rootLayout can keep the theme colour.
            getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
            int colorBackgroundId = typedValue.resourceId;
            int colorBackground = getResources().getColor(colorBackgroundId);
            // KitKat cannot colour the status bar, so the bar is made translucent and the window
            // behind it is painted black_90 instead.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90)));
            } else if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90)));
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90)));
            }
            rootLayout.setBackgroundColor(colorBackground);//đặt màu
        }
    }
    /**
     * Runs after a code has passed every check in handleScanResult. Bluetooth is checked first:
     * the first action closes this screen, and the second continues to the location permission
     * request. Every path that continues ends by opening BindActivity with the MAC under the key
     * "mac" and finishing this screen.
     */
    private void requestLocationPermission(final String mac) {//requestLocationPermission yêu cầu vị trí quyền
        AppHelper.checkBluetoothEnvironment(QRCodeActivity.this,//Hãy check môi trường bluetooth
                new Action() {
                    @Override
                    public void run() throws Exception {
                        finish();//dừng lại
                    }
                }, new Action() {
            @Override
            public void run() throws Exception {
                // O_MR1 is Android 8.1 (API 27). Below it, both coarse and fine location are
                // requested, and BindActivity opens whichever action is called, so refusing the
                // permission does not block binding.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {//nếu sdk dưới Android 8.1
                    requestPermissionsWithRationale(getString(R.string.loaction_permission_to_connect),
                            new Action() {
                                @Override
                                public void run() throws Exception {
                                    Intent intent = createIntent(BindActivity.class);
                                    intent.putExtra("mac", mac);
                                    startActivity(intent);
                                    finish();
                                }
                            }, new Action() {
                        @Override
                        public void run() throws Exception {
                            Intent intent = createIntent(BindActivity.class);
                            intent.putExtra("mac", mac);
                            startActivity(intent);
                            finish();

                        }
                    }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION //Cấp quyền xác định vị trí
                    );
                } else {//Nếu phiên bản android từ 8.1 trở lên
                    // From Android 8.1, the overload with three messages is used, covering the
                    // permission and location-service prompts; only the success action opens
                    // BindActivity, and null is passed as the second action.
                    requestLocationPermission(getString(R.string.loaction_permission_to_connect),
                            getString(R.string.may_no_location_permission_or_service),
                            getString(R.string.loaction_service_to_connect),
                            new Action() {
                                @Override
                                public void run() throws Exception {
                                    Intent intent = createIntent(BindActivity.class);
                                    intent.putExtra("mac", mac);
                                    startActivity(intent);
                                    finish();
                                }
                            }, null);
                }
            }
        });
    }
    /**
     * Wires the custom title bar: the back arrow acts like the system back key, and the help text
     * opens a web page.
     */
    private void initTitleBar(String name) {
        ImageView returnV = (ImageView) findViewById(R.id.add_act_title_return);
        TextView titleV = (TextView) findViewById(R.id.add_act_title);
        titleV.setText(name);
        returnV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView helpTipView = (TextView) findViewById(R.id.help);
        helpTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The help page URL comes from the ElectricScooter plugin's config; if the plugin
                // registered for getPlugin() is another type, or its config is null, the click
                // does nothing.
                IPlatformPlugin plugin = BaseApplication.from(getApplicationContext()).getPlatformPlugins().get(getPlugin());
                if(!(plugin instanceof ElectricScooter))return;
                ConfigModel config = ((ElectricScooter) plugin).getConfigModel();
                if (null == config)return;
                bundle.putString("url", config.qrHelpPage);
                AppHelper.startActivity(QRCodeActivity.this, WebViewActivity.class, bundle);//Bắt đầu hoạt động nội dung trong  AppHelper
            }
        });
    }
    /**
     * Resumes decoding after a delay in milliseconds; the null check covers calls made before
     * permission was granted or after onDestroy.
     */
    public void restartCapture(long delayDuration) {//khởi tạo lại quét mã QR
        if (captureFragment != null) {//nếu quét không rỗng
            captureFragment.restartPreviewDelayed(delayDuration);//Khoảng thời gian trễ giữa các lần quét
        }
    }
    public void requestCameraPermission() {
        // If camera permission is refused, the first action is not used and the screen closes,
        // since scanning cannot work without the camera.
        requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                startCameraCapture();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                finish();
            }
        }, Manifest.permission.CAMERA);
    }
    public void startCameraCapture() {
        // A new fragment replaces whatever sits in the capture_fragment container under the tag
        // "capture_fragment".
        captureFragment = new CaptureFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.capture_fragment, captureFragment, "capture_fragment")
                .commit();

        captureFragment.setResultCallback(new ScanCallback2() {
            @Override
            public void onResult(String result, Bitmap barcode) {
                // Scanned text is trimmed so leading or trailing whitespace does not break the
                // "http" prefix check.
                handleScanResult(result.trim());

            }

            @Override
            public void onDecodeError(Exception e) {
                // Decode and camera failures only show a snackbar; the screen stays open.
                showSnack(getString(R.string.camera_error_check_tip));

            }

            @Override
            public void onCameraError(Exception e) {
                showSnack(getString(R.string.camera_error_tip));

            }
        });
        showScanInfo();
    }
    /**
     * Used for every rejection except the environment mismatch, which shows a dialog instead.
     */
    public void openErrorPage() {//mở lỗi page
        Intent intent = createIntent(QRCodeErrActivity.class);
        startActivity(intent);
    }

    /**
     * Accepts only http or https links whose data query parameter holds JSON such as
     * {"deviceType":"3","deviceModel":"1","action":100,"env":"user","content":{"mac":"…"}}. Any
     * exception raised while parsing ends on the error page, for example a missing or non-JSON
     * data parameter, a non-numeric deviceType, or a missing content object.
     */
    public void handleScanResult(String cont) {
        AppLog.logDebug("qrcode:" + cont);
        if (cont.startsWith("http://") || cont.startsWith("https://")) {
            // Check 'data'
            Uri uri = Uri.parse(cont);
            String dataValue = uri.getQueryParameter("data");
            try {
                DeviceType deviceType = new DeviceType();

                JSONObject dataObj = new JSONObject(dataValue);

                // deviceType and deviceModel are read as strings and parsed: "3" gives 3, an empty
                // or missing value gives 0, and "abc" throws NumberFormatException, which is
                // caught below.
                int type = TextUtils.isEmpty(dataObj.optString("deviceType")) ? 0 : Integer.valueOf(dataObj.optString("deviceType"));
                int module = TextUtils.isEmpty(dataObj.optString("deviceModel")) ? 0 : Integer.valueOf(dataObj.optString("deviceModel"));
                // An action missing from the JSON becomes -1, which fails the action == 100 test
                // below.
                int action = dataObj.optInt("action", -1);
                String env = dataObj.optString("env");
                // getJSONObject throws when "content" is missing, so such codes reach the catch
                // block rather than the else branch.
                JSONObject contObj = dataObj.getJSONObject("content");
                if (contObj != null) {
                    // "user" codes are accepted only in non-release builds; any other env value,
                    // including an empty one, is accepted only in release builds. A mismatch shows
                    // a dialog and returns without opening the error page.
                    if ("user".equals(env)) {
                        if (BaseApplication.from(this).isReleaseBuild()) {
                            showErrorDialog(getString(R.string.elst_add_device_env_produce));
                            return;
                        }
                    } else if (!BaseApplication.from(this).isReleaseBuild()) {
                        showErrorDialog(getString(R.string.elst_add_device_env_debug));
                        return;
                    }

                    String mac = contObj.optString("mac", "");
                    deviceType.setModule(module);
                    deviceType.setType(type);
                    // The device type and model are matched against the installed plugins; null
                    // means no plugin supports this device.
                    IPlatformPlugin platform = ScooterUtils.findPluginForType(this, deviceType);
                    AppLog.logDebug(TAG, "  " + type + "  " + module+ "  " + (action == 100) + "   " +mac+" "+(platform != null) + "  env :" + env);

                    // Binding goes ahead only when all three hold: a supporting plugin, action
                    // code 100, and a non-empty MAC.
                    if (platform != null && action == 100 && !TextUtils.isEmpty(mac)) {
                        requestLocationPermission(mac);
                    } else {
                        openErrorPage();
                    }
                } else {
                    openErrorPage();
                }
            } catch (Exception e) {
                openErrorPage();
            }
        } else {
            openErrorPage();
        }
    }
    /**
     * The left button leaves the screen. Retry and cancelling the dialog (back key or touch
     * outside) both resume scanning after 500 ms.
     */
    public void showErrorDialog(String msg) {//hiển thị lỗi trong msg
        MessageDialog mMessageDialog = new MessageDialog(this);
        mMessageDialog.setMessageText(msg);
        mMessageDialog.setLeftButton(getString(R.string.goback),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMessageDialog.setRightButton(getString(R.string.retry), new View.OnClickListener() {//Kiểm tra lại
            @Override
            public void onClick(View v) {
                restartCapture(500);
            }
        });
        mMessageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                restartCapture(500);
            }
        });
        mMessageDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including those in setupWindowStyle
        // and initTitleBar.
        setContentView(R.layout.elst_activity_qrcode);
        rootLayout = (RelativeLayout)findViewById(R.id.root);
        setupWindowStyle();//cài đặt kiểu cửa sổ
        hideTitleBar();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//giữ màn hình luôn bật
        initTitleBar(getString(R.string.elst_scan_qc));
        // Requested last so the camera fragment only starts once the window and title bar are
        // ready.
        requestCameraPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a late restartCapture call finds null and does nothing.
        captureFragment = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
