/*
 * The entry screen for adding a tire pressure sensor. It hosts a QR capture fragment and offers
 * two other routes: manual input, and Bluetooth auto-identification after Bluetooth permissions
 * are granted. A scanned text that is hex and starts with uppercase A9 or 93 is posted on the
 * "sensor_id" bus channel, and the screen finishes. Any other text shows an error containing it.
 * The manual and Bluetooth screens close this one along with themselves after they post. The
 * screen stays on while it is open, and the status bar is set up for a dark, full-screen camera
 * view.
 */
package com.mibetro.dashcam.ui.activity.tirepressure;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.brareza.zxing.CaptureFragment;
import com.brareza.zxing.ScanCallback2;

import java.util.Locale;

public class QRCodeActivity extends BaseActivity {

    private View rootView;

    private CaptureFragment captureFragment;

    /**
     * Attaches an empty extras bundle. No extras are read by this activity.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        return intent;
    }

    private void initClickListeners() {
        findViewById(R.id.add_act_title_return).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.layerInput).setOnClickListener(v -> {
            startActivity(InputSensorIdActivity.newIntent(this));
        });
        findViewById(R.id.layerScan).setOnClickListener(v -> {
            // AutoIdentificationActivity is started only from the first callback passed to
            // requestPermissions.
            requestPermissions(()
                            -> startActivity(AutoIdentificationActivity.newIntent(this)),
                    null,
                    new String[]{Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN});
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = findViewById(com.mibetro.midrive.base.R.id.root);
        setupStatusBar();
        hideTitleBar();
        setContentView(R.layout.dc_activity_qrcode);
        // Keeps the display awake while the camera preview is scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initClickListeners();
        initCapture();
    }

    private void setupStatusBar() {
        // On Lollipop and later, the status bar is given a colour directly. On KitKat, only a
        // translucent status bar is possible, so the window background is tinted instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 清除之前状态栏透明属性，这样才能设置状态栏颜色
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 内容延伸到状态栏下方
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 给window添加一个 FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS 的标志，
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {

            } else if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {

            } else {
                StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_90_transparent));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 取主题的窗口背景色
            TypedValue typedValue = new TypedValue();
            // The theme's windowBackground must resolve to a colour resource. Otherwise getColor
            // on its resource ID throws Resources.NotFoundException.
            getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
            final int statusBarTintColor = getResources().getColor(typedValue.resourceId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90_transparent)));

            } else if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90_transparent)));

            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90_transparent)));

            }
            rootView.setBackgroundColor(statusBarTintColor);
        }
    }

    private void initCapture() {
        // commit() is asynchronous, so the result callback set just below is in place before the
        // fragment starts its lifecycle.
        captureFragment = new CaptureFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.capture_fragment, captureFragment, "capture_fragment")
                .commit();
        captureFragment.setResultCallback(new ScanCallback2() {
            @Override
            public void onResult(String result, Bitmap bitmap) {
                // Null results are ignored without any message.
                if (result != null) {
                    // 校验传感器ID格式
                    if (result.matches(hexPattern)
                            && (result.startsWith("A9") || result.startsWith("93"))) {
                        LiveDataBus.getInstance()
                                .with("sensor_id", String.class)
                                .postValue(String.valueOf(result));
                        finish();
                    } else {
                        // The illegal_qrcode string is formatted with the raw scanned text.
                        showSnack(String.format(Locale.getDefault(),
                                getString(R.string.illegal_qrcode), result));
                    }
                }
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
    }

    /**
     * The same whole-string hex check as in InputSensorIdActivity.
     */
    private static final String hexPattern = "^[A-Fa-f0-9]+$";
}
