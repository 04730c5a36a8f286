package com.mibetro.midrive.app.ui.activity;

import android.Manifest;
import android.content.Intent;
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

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.utils.DebugLog;
import com.mibetro.midrive.base.utils.WindowStyleUtils;
import com.brareza.zxing.d_2;

import java.util.Map;

import org.json.JSONObject;

public class QRCodeActivity extends BaseActivity {
    private static final String TAG = "QRCodeActivity";

    private ConfirmDialog dialog;
    /**
     * Set only by initCaptureFragment and cleared in onDestroy, which is why setZoom checks it for
     * null.
     */
    private d_2 captureFragment;
    private RelativeLayout rootLayout;

    private void setScanHint() {
        captureFragment.a(getString(R.string.scan_qc_info));
    }

    /**
     * On Lollipop and later the status bar is drawn opaque in black_90 behind a layout-fullscreen
     * window. The setters are tried in order, and setStatusBarStyle runs only when both text-dark
     * setters return false. On KitKat the status bar becomes translucent instead, the window
     * background becomes black_90 and the root layout is painted with the theme's windowBackground
     * colour. Older versions are left unchanged. Because the KitKat branch uses rootLayout, this
     * must run after rootLayout is found.
     */
    private void applyStatusBarStyle() {
        int version = Build.VERSION.SDK_INT;
        if(version >= Build.VERSION_CODES.LOLLIPOP){

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if(!WindowStyleUtils.setStatusBarTextDark(getWindow(), false) && !WindowStyleUtils.setStatusBarTextDarkCompat(getWindow(), false)){
                WindowStyleUtils.setStatusBarStyle(getWindow(), true);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_90));

        }else if (version >= Build.VERSION_CODES.KITKAT) {
            int statusColor;
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
            statusColor = getResources().getColor(typedValue.resourceId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // The three branches set the same background, so the chain only decides which
            // text-dark setter is tried; the compat setter runs only if the first one returns
            // false.
            if (WindowStyleUtils.setStatusBarTextDark(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90)));
            } else if (WindowStyleUtils.setStatusBarTextDarkCompat(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90)));
            }else{
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90)));
            }
            rootLayout.setBackgroundColor(statusColor);
        }
    }

    /**
     * Returns true as soon as one plugin both contains the decoded DeviceType in supportList and
     * returns true from handleQRCode. Plugins are visited in the map's value order, and matching
     * uses List.contains, so it depends on DeviceType's equals. If parsing or a plugin call
     * throws, false is returned and the caller goes on to the web-access dialog.
     */
    private boolean handlePluginQRCode(String url, String data) {
        boolean handled = false;
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstance(this).getPlugins();
        try {
            DeviceType type = new DeviceType();
            JSONObject  obj =new JSONObject(data);
            // optString gives an empty string for a missing key, which maps to 0. For example,
            // {"deviceType":"3"} yields type 3 and model 0, while a non-numeric value such as "x"
            // throws NumberFormatException and ends in the catch.
            int deviceType = TextUtils.isEmpty(obj.optString("deviceType")) ? 0 :
                    Integer.valueOf(obj.optString("deviceType"));
            int deviceModel = TextUtils.isEmpty(obj.optString("deviceModel")) ? 0 :
                    Integer.valueOf(obj.optString("deviceModel"));
            type.setModule(deviceModel);
            type.setType(deviceType);

            if (plugins != null && plugins.size() > 0) {
                for (IPlatformPlugin plugin : plugins.values()) {
                    if (plugin.supportList().contains(type)
                            && plugin.handleQRCode(this,
                            data,
                            new QRCodePluginCallback(this)
                    )) {
                        handled = true;
                        return handled;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return handled;
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar(String title) {
        // The activity draws its own title views (onCreate hides the base title bar), and the
        // return icon just finishes the activity.
        ImageView btn = (ImageView) findViewById(R.id.add_act_title_return);
        ((TextView) findViewById(R.id.add_act_title)).setText(title);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void handleScanResult(final String qrUrl) {
        DebugLog.log("qrcode:" + qrUrl);
        // 判断url的合法性
        if (!qrUrl.startsWith("http://") && !qrUrl.startsWith("https://")) {
            showIllegalQRCodeDialog(qrUrl);
            return;
        }

        Uri uri = Uri.parse(qrUrl);
        String deviceData = uri.getQueryParameter("data");
        if (handlePluginQRCode(qrUrl, deviceData)) {
            return;
        }

        String message = getString(R.string.web_access_address) + "\n" + qrUrl;
        // Dismiss the older dialog before the shared field is overwritten, otherwise it would stay
        // on screen with no reference left to close it.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ConfirmDialog(this);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.web_access), new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the scanned URL with ACTION_VIEW in whichever app handles it, then closes
                // this screen. The cancel button and a back-press cancel go to listener classes
                // that are given this activity.
                dialog.dismiss();
                Uri uri = Uri.parse(qrUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                finish();
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), new WebAccessCancelClickListener(this));
        dialog.setOnCancelListener(new WebAccessDialogCancelListener(this));
        dialog.show();
    }

    /**
     * 显示非法二维码提示框
     *
     * @param qrUrl 获取的二维码结果
     */
    public void showIllegalQRCodeDialog(final String qrUrl) {
        // Uses the same shared-dialog replacement as handleScanResult. The scanned text is the
        // format argument of the illegal_qrcode message. Go back finishes the activity, and Retry
        // is handed to RetryClickListener.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ConfirmDialog(this);
        dialog.setMessage(getString(R.string.illegal_qrcode, qrUrl));

        String goBack = getString(R.string.goback);
        dialog.setNegativeButton(goBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setPositiveButton(getString(R.string.retry), new RetryClickListener(this));

        dialog.setOnCancelListener(new IllegalCodeDialogCancelListener(this));
        dialog.show();
    }

    /**
     * Order matters: rootLayout must be assigned before applyStatusBarStyle. The screen stays on
     * while the activity is shown. No capture fragment is created here; requestCameraPermission
     * hands the grant and deny outcomes to the callback classes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        applyStatusBarStyle();
        hideTitleBar();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initTitleBar(getString(R.string.scan_qc));
        requestCameraPermission();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, setZoom calls do nothing.
        captureFragment = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending choice in either dialog is dropped when the activity leaves the foreground.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * requestPermission comes from BaseActivity. Both callback objects are built with this
     * activity so they can act on it once the result arrives.
     */
    public void requestCameraPermission() {

        requestPermission(new CameraGrantedCallback(this), new CameraDeniedCallback(this), Manifest.permission.CAMERA);
    }

    /**
     * Replaces whatever is in capture_fragment with a new d_2 under the tag capture_fragment. It
     * then registers a QRCodeScanListener built on this activity and passes the scan_qc_info text
     * through setScanHint. Because commit is asynchronous, these calls reach the fragment before
     * the transaction has run.
     */
    public void initCaptureFragment() {
        captureFragment = new d_2();
        getSupportFragmentManager().beginTransaction().replace(R.id.capture_fragment, captureFragment, "capture_fragment").commit();
        captureFragment.a(new QRCodeScanListener(this));

        setScanHint();
    }

    /**
     * Forwards progress unchanged, and does nothing while no fragment exists.
     */
    public void setZoom(long progress) {

        if (captureFragment != null)
            captureFragment.a(progress);
    }

}
