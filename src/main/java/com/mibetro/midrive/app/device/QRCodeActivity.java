/*
 * Full-screen QR code scanner in which a CaptureFragment decodes camera frames and passes each
 * trimmed result to onScanResult. For an http or https result, the data query parameter is read as
 * JSON with deviceType and deviceModel. It is offered to platform plugins until one that supports
 * that type accepts the code; if none does, a dialog offers to open the address in a browser. Any
 * other text gets an invalid-code dialog. Cancelling a dialog, its retry or cancel buttons, and
 * the action passed to plugins all restart the preview after 500 ms through resumeScanning.
 */
package com.mibetro.midrive.app.device;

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

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.brareza.zxing.CaptureFragment;
import com.brareza.zxing.ScanCallback2;

import java.util.Map;

import org.json.JSONObject;

import io.reactivex.functions.Action;

/**
 * 二维码
 */
@Route(path = "/app_second/qrcode", group = "app_second", extras = 1)
public class QRCodeActivity extends BaseActivity {
    private static final String TAG = QRCodeActivity.class.getSimpleName();
    /**
     * Created in initScanner and cleared in onDestroy; resumeScanning does nothing once it is
     * null.
     */
    private CaptureFragment scannerFragment;
    /**
     * The one dialog kept at a time: each new dialog dismisses the previous one first, and onPause
     * dismisses it.
     */
    private MessageDialog dialog;
    private RelativeLayout rootLayout;

    private void showScanHint() {
        scannerFragment.setInfoText(getString(R.string.scan_qc_info));
    }

    private void applyStatusBarStyle() {
        // On Lollipop and later the layout draws under a black status bar. On KitKat the status
        // bar is translucent over a black window background, while the root view takes the theme's
        // window background colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false) || StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
            } else {
                StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_90));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedValue colorBackground = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, colorBackground, true);
            // Resolves the theme's windowBackground attribute to a resource id and reads it as a
            // colour, so that attribute must point at a colour resource.
            int themeMainBackGroundColor = getResources().getColor(colorBackground.resourceId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90)));
            } else if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90)));
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90)));
            }
            rootLayout.setBackgroundColor(themeMainBackGroundColor);
        }
    }

    /**
     * Returns true only when a plugin both lists the decoded device type and accepts the data
     * through handleQRCode. A missing deviceType or deviceModel counts as 0. Any exception, such
     * as non-JSON text or a non-numeric field, ends in false, so the caller falls back to its
     * browser dialog. The result argument is not read.
     */
    private boolean handleQRCodeByPlugin(String result, String data) {
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(this).getPlatformPlugins();
        try {
            DeviceType deviceType = new DeviceType();
            JSONObject jsonObject = new JSONObject(data);
            // Example: {"deviceType":"3"} gives type 3 and module 0; a value such as "abc" makes
            // parseInt throw, and the method returns false.
            int type = TextUtils.isEmpty(jsonObject.optString("deviceType")) ? 0 : Integer.parseInt(jsonObject.optString("deviceType"));
            int module = TextUtils.isEmpty(jsonObject.optString("deviceModel")) ? 0 : Integer.parseInt(jsonObject.optString("deviceModel"));
            deviceType.setModule(module);
            deviceType.setType(type);
            if (plugins == null || plugins.size() <= 0) {
                return false;
            }
            for (IPlatformPlugin plugin : plugins.values()) {
                // The action lets the plugin restart the preview after 500 ms once it is done with
                // the code.
                if (plugin.supportList().contains(deviceType) && plugin.handleQRCode(this, data, new Action() {
                    @Override
                    public void run() throws Exception {
                        resumeScanning(500);
                    }
                })) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void setupTitleBar(String defaultTitle) {
        ImageView backButton = (ImageView) findViewById(R.id.add_act_title_return);
        TextView titleText = (TextView) findViewById(R.id.add_act_title);
        titleText.setText(defaultTitle);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void initScanner() {
        scannerFragment = new CaptureFragment();
        // commit runs asynchronously, so the callback and hint below are set on the fragment
        // instance before the transaction executes.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.capture_fragment, scannerFragment, "capture_fragment")
                .commit();
        scannerFragment.setResultCallback(new ScanCallback2() {
            @Override
            public void onResult(String result, Bitmap bitmap) {
                // Results are trimmed so leading or trailing spaces do not affect the scheme check
                // in onScanResult.
                onScanResult(result.trim());
            }

            @Override
            public void onDecodeError(Exception e) {
                showSnack(getString(R.string.camera_error_check_tip));
            }

            @Override
            public void onCameraError(Exception e) {
                showSnack(getString(R.string.camera_error_tip));
            }
        });
        showScanHint();
    }

    public void onScanResult(final String result) {
        AppLog.logDebug("qrcode:" + result);
        // Only web addresses are treated as possible device codes; the device payload is the data
        // query parameter, which is null when absent.
        if (result.startsWith("http://") || result.startsWith("https://")) {
            Uri uri = Uri.parse(result);
            String data = uri.getQueryParameter("data");
            if (!handleQRCodeByPlugin(result, data)) {
                String message = getString(R.string.web_access_address) + "\n" + result;
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new MessageDialog(this);
                dialog.setMessageText(message);
                dialog.setRightButton(getString(R.string.web_access), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The scanner closes only if an activity started for the address; if
                        // starting it throws, the exception is printed and the scanner stays open.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                        try {
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resumeScanning(500);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        resumeScanning(500);
                    }
                });
                dialog.show();
            }
        } else {
            showIllegalQRCodeDialog(result);
        }
    }

    public void showIllegalQRCodeDialog(String result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(this);
        // The illegal_qrcode string is a format pattern with the scanned text inserted.
        dialog.setMessageText(String.format(getString(R.string.illegal_qrcode), result));
        final String str = getString(R.string.goback);
        dialog.setLeftButton(str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.setRightButton(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeScanning(500);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resumeScanning(500);
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        applyStatusBarStyle();
        initWindow();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        setupTitleBar(getString(R.string.scan_qc));
        initScanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scannerFragment = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any open dialog is dismissed when the activity pauses.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Every caller in this class passes 500.
     */
    public void resumeScanning(long delay) {
        if (scannerFragment != null) {
            scannerFragment.restartPreviewDelayed(delay);
        }
    }
}
