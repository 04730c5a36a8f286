/*
 * Scans a QR code with the camera to add a device. onCreate styles the window, fills the title bar
 * and asks for the camera permission. Granting it attaches a CaptureFragment whose results go to
 * onQrCodeScanned; refusing it closes the screen. A web link's "data" query value is read as JSON
 * naming a device type and model, which selects the plugin a QrCodeBinder uses to handle the code;
 * links it does not handle, and text that is not a link, get a MessageDialog. The single dialog
 * field is shared so each new dialog dismisses the old one, and the dialogs and the binder resume
 * scanning through resumeScanDelayed.
 */
package com.mibetro.smartmirror.ui.activity;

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

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.ui.sim.QrCodeBinder;
import com.mibetro.smartmirror.util.MirrorHelper;
import com.brareza.zxing.CaptureFragment;
import com.brareza.zxing.ScanCallback2;

import io.reactivex.functions.Action;

import org.json.JSONObject;

public class AddDeviceActivity extends BaseActivity {

    private static final String TAG = AddDeviceActivity.class.getSimpleName();
    /**
     * The dialog currently shown, if any; kept so the next dialog can dismiss it first and so
     * onPause can close it.
     */
    private MessageDialog dialog;
    private RelativeLayout rootLayout;
    /**
     * Set by startCapture and set to null in onDestroy; while it is null, resumeScanDelayed does
     * nothing.
     */
    private CaptureFragment captureFragment;

    /**
     * Builds a DeviceType from the JSON payload, looks up the plugin for it and lets QrCodeBinder
     * decide whether the code is a device code. The returned flag says whether the code was
     * handled; false makes onQrCodeScanned offer the link as a web page instead. The binder is
     * given an action that resumes scanning after 500 ms.
     */
    private boolean handleDeviceQrPayload(String content, String payload) {
        JSONObject object = new JSONObject();
        try {
            object = new JSONObject(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, a payload of {"deviceType":3,"deviceModel":1} gives type 3 and model 1, and
        // a missing key gives 0.
        int type = object.optInt("deviceType", 0);
        int model = object.optInt("deviceModel", 0);
        DeviceType deviceType = new DeviceType();
        deviceType.setType(type);
        deviceType.setModule(model);
        IPlatformPlugin plugin = MirrorHelper.getPluginForType(AddDeviceActivity.this, deviceType);
        return new QrCodeBinder(AddDeviceActivity.this).handleQrCode(plugin, payload, new Action() {
            @Override
            public void run() throws Exception {
                resumeScanDelayed(500);
            }
        });
    }

    private void showScanHint() {
        captureFragment.setInfoText(getString(R.string.sm_scan_qrcode_info));
    }

    /**
     * On Lollipop and later, content is laid out under a status bar colored black_90. On KitKat,
     * the status bar is made translucent and the window background is set to black_90, while the
     * root layout keeps the theme's window background color. Below KitKat nothing is changed.
     */
    private void applyStatusBarStyle() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor takes effect only when the translucent flag is cleared and
            // DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which is why both flags are handled before the
            // color is applied.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (!StatusBarUtils.setStatusBarDarkMode(getWindow(), false) && !StatusBarUtils
                    .setStatusBarDarkMode(getWindow(), false)) {
                StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.black_90));
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Resolves the theme's windowBackground attribute to a resource id so its color can be
            // read; getColor needs that attribute to point to a color resource.
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
            int color = getResources().getColor(typedValue.resourceId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90)));
            } else if (StatusBarUtils
                    .setStatusBarDarkMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90)));
            } else {
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_90)));
            }

            // Keep the content on the theme's window background color
            rootLayout.setBackgroundColor(color);
        }
    }

    /**
     * Fills the layout's own title bar with the given text and makes its return arrow act like the
     * back button.
     */
    private void setupTitleBar(String title){
        ImageView returnImage = findViewById(R.id.add_act_title_return);
        TextView titleTv = findViewById(R.id.add_act_title);
        titleTv.setText(title);

        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }



    /**
     * The first action starts the scanner once CAMERA is granted; the second closes the screen,
     * since nothing can be scanned without the camera.
     */
    public void checkCameraPermission() {
        runWithPermissions(new Action() {
            @Override
            public void run() throws Exception {
                startCapture();
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                finish();
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * Each call puts a new CaptureFragment into the capture_fragment container, replacing any
     * earlier one. A decoded string goes to onQrCodeScanned; decode and camera errors only show a
     * snackbar.
     */
    public void startCapture() {
        captureFragment = new CaptureFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.capture_fragment, captureFragment, "capture_fragment").commit();
        captureFragment.setResultCallback(new ScanCallback2() {
            @Override
            public void onResult(String result, Bitmap barcode) {
                onQrCodeScanned(result);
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

    public void onQrCodeScanned(final String qrCode) {
        AppLog.logDebug("qrcode:" + qrCode);
        if (qrCode.startsWith("http://") || qrCode.startsWith("https://")) {
            Uri uri = Uri.parse(qrCode);
            // A link with no data parameter yields null here, which handleDeviceQrPayload treats
            // as an unparsable payload with type 0 and model 0.
            String payload = uri.getQueryParameter("data");
            if (!handleDeviceQrPayload(qrCode, payload)) {
                // A link that is not a device code is offered for opening as a web page.
                String msg = getString(R.string.web_access_address) + "\n" + qrCode;
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new MessageDialog(AddDeviceActivity.this);
                dialog.setMessageText(msg);
                dialog.setLeftButton(getString(R.string.web_access), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish runs only if startActivity succeeds; if no app can open the link,
                        // the exception is printed and the screen stays.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrCode));
                        try {
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.setRightButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resumeScanDelayed(500);
                    }
                });
                // Cancelling the dialog, for example with back, resumes scanning just as the
                // cancel button does.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        resumeScanDelayed(500);
                    }
                });
                dialog.show();
            }
        } else {
            showIllegalQrDialog(qrCode);
        }
    }

    /**
     * Shown for scanned text that is not a web link, with that text in the message. Go back ends
     * the activity; retry or cancel resumes scanning after 500 ms.
     */
    public void showIllegalQrDialog(String qrCode) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(AddDeviceActivity.this);
        dialog.setMessageText(getString(R.string.illegal_qrcode, qrCode));
        dialog.setLeftButton(getString(R.string.goback), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.setRightButton(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeScanDelayed(500);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resumeScanDelayed(500);
            }
        });
        dialog.show();
    }


    /**
     * The window is styled and the default title bar hidden before the layout is set.
     * setupTitleBar needs the layout's views, so it follows setContentView. The permission check
     * comes last because it may start capture into the layout's container. The screen is kept on
     * while scanning.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = findViewById(com.mibetro.midrive.base.R.id.root);
        applyStatusBarStyle();
        hideTitleBar();
        setContentView(R.layout.sm_activity_add_device);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupTitleBar(getString(R.string.add_device));
        checkCameraPermission();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureFragment = null;
    }

    /**
     * Closes any open dialog when the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Asks the fragment to restart its camera preview after the given number of milliseconds so
     * scanning continues.
     */
    public void resumeScanDelayed(long mills) {
        if (captureFragment != null) {
            captureFragment.restartPreviewDelayed(mills);
        }
    }
}
