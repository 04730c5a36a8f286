/*
 * Starts the guide flow and picks one of three screens from getType() and getPlugin(). Type 0 with
 * plugin "MaiHighElectriScooter" gets the high guide, other type 0 plugins get the Bluetooth
 * guide, type 2 gets the patch-key guide, and any other type sets no layout. The Bluetooth and
 * high guides gate their next button behind the shared agreed flag. Each next button first runs
 * AppHelper.checkBluetoothEnvironment, and the high guide also asks for location access through
 * checkLocationPermission before opening QRCodeActivity or BindActivity. The next screens are
 * started without finishing this one.
 */
package com.mibetro.electricscooter.ui.activity.bind;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import io.reactivex.functions.Action;

public class StepOneActivity extends GuideBaseActivity {
    private final static String TAG = StepTwoActivity.class.getSimpleName();

    /**
     * Starts false and flips on every checkbox tap; the next button is enabled exactly while it is
     * true.
     */
    private boolean agreed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getType() == 0) {
            if ("MaiHighElectriScooter".equals(getPlugin())) {
                showHighGuide();
            } else {
                showBluetoothGuide();
            }
        } else if (2 == getType()) {
            showPatchKeyGuide();
        }
    }

    /**
     * Bind guide for plugins other than the high one: the next button starts disabled and becomes
     * usable only after the agreement checkbox is ticked.
     */
    private void showBluetoothGuide() {
        setContentView(R.layout.elst_activity_guide_setp_one);
        setTitle(getString(R.string.elst_welcome_to_use));

        ImageView iconView = (ImageView) findViewById(R.id.icon);
        TextView textView = (TextView) findViewById(R.id.text);
        View checkboxContainer = findViewById(R.id.checkbox_container);
        ImageView checkbox = (ImageView) findViewById(R.id.checkbox);
        TextView nextBtn = (TextView) findViewById(R.id.next);

        iconView.setImageResource(R.mipmap.elst_bg_step_one_bind);
        textView.setText(R.string.elst_step_one_bluetooth);
        nextBtn.setText(getString(R.string.next));
        nextBtn.setEnabled(false);
        checkboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips agreed and mirrors it into both the checkbox image and the button
                // state, so the two always match.
                agreed = !agreed;
                checkbox.setImageResource(agreed ? R.mipmap.elst_ic_checkbox_checked : R.mipmap.elst_ic_checkbox_unchecked);
                nextBtn.setEnabled(agreed);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the check's first action runs, this screen finishes; the second opens
                // StepTwoActivity and keeps this one on the back stack.
                AppHelper.checkBluetoothEnvironment(StepOneActivity.this, new Action() {
                    @Override
                    public void run() throws Exception {
                        finish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Intent intent = createIntent(StepTwoActivity.class);
                        startActivity(intent);
                    }
                });

            }
        });
    }

    /**
     * High-plugin guide with its own buttons for checking Bluetooth and requesting location access
     * before the user agrees and continues.
     */
    private void showHighGuide() {
        setContentView(R.layout.elst_activity_guide_setp_one_high);
        setTitle(getString(R.string.elst_welcome_to_use));

        TextView btnOpenBt = (TextView) findViewById(R.id.open_bluetooth);
        TextView btnOpenLocationServe = (TextView) findViewById(R.id.open_location_server);
        View checkboxContainer = findViewById(R.id.checkbox_container);
        ImageView checkbox = (ImageView) findViewById(R.id.checkbox);
        TextView nextBtn = (TextView) findViewById(R.id.next);

        btnOpenBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the check only informs: the empty first action leaves the screen as it is,
                // and the second shows the step-one "opened" snack.
                AppHelper.checkBluetoothEnvironment(StepOneActivity.this, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        showSnack(getString(R.string.elst_step_one_opened));
                    }
                });
            }
        });

        btnOpenLocationServe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No follow-up action is passed, so a grant only shows the authorised snack.
                checkLocationPermission(null, true);
            }
        });

        nextBtn.setEnabled(false);
        checkboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = !agreed;
                checkbox.setImageResource(agreed ? R.mipmap.elst_ic_checkbox_checked : R.mipmap.elst_ic_checkbox_unchecked);
                nextBtn.setEnabled(agreed);
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bluetooth is checked first, then location, and navigation happens only when both
                // pass. An empty getMacAddress() leads to QRCodeActivity, otherwise straight to
                // BindActivity.
                AppHelper.checkBluetoothEnvironment(StepOneActivity.this, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // showSuccess is false here because a grant moves on to the next screen
                        // instead of showing a snack.
                        checkLocationPermission(new Action() {
                            @Override
                            public void run() throws Exception {
                                // TextUtils.isEmpty treats a null address the same as an empty
                                // one; neither branch finishes this screen, so back returns to the
                                // guide.
                                if (TextUtils.isEmpty(getMacAddress())) {
                                    Intent intent = createIntent(QRCodeActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = createIntent(BindActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }, false);
                    }
                });
            }
        });
    }

    /**
     * The patch-key guide reuses the Bluetooth guide's layout with a different image and text. It
     * hides the checkbox and enables the search button at once, so no agreement is needed.
     */
    private void showPatchKeyGuide() {
        setContentView(R.layout.elst_activity_guide_setp_one);
        setTitle(getString(R.string.elst_key_to_patch));

        ImageView iconView = (ImageView) findViewById(R.id.icon);
        TextView textView = (TextView) findViewById(R.id.text);
        View checkboxContainer = findViewById(R.id.checkbox_container);
        ImageView checkbox = (ImageView) findViewById(R.id.checkbox);
        TextView nextBtn = (TextView) findViewById(R.id.next);

        iconView.setImageResource(R.mipmap.elst_bg_step_one_patch_key);
        textView.setText(R.string.elst_step_one_patch_key);
        nextBtn.setText(getString(R.string.search));
        nextBtn.setEnabled(true);
        checkboxContainer.setVisibility(View.GONE);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.checkBluetoothEnvironment(StepOneActivity.this, new Action() {
                    @Override
                    public void run() throws Exception {
                        finish();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Opens the scanner filtered by the key prefix rather than the SSID prefix
                        // used for binding; this screen stays open below it.
                        Intent intent = createIntent(ScanActivity.class);
                        intent.putExtra("extra_ssid_prefix", ScooterUtils.getKeyPrefix(getPlugin()));
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Once location access is granted, runs callback (if any) and then the snack if showSuccess.
     * O_MR1 is API 27: below it only the coarse and fine permissions are requested, and from 27 on
     * requestLocationPermission also gets the location service message.
     */
    private void checkLocationPermission(Action callback, boolean showSuccess) {
        // The two branches differ in the request call. Below API 27 a denial runs a logging
        // Action, while the call for API 27 and above passes null in that place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            requestPermissionsWithRationale(getString(R.string.loaction_permission_to_connect), new Action() {
                @Override
                public void run() throws Exception {
                    AppLog.logDebug(TAG, "checkLocationPermissions below 27 granted");

                    if (callback != null) {
                        callback.run();
                    }

                    if (showSuccess) {
                        showSnack(getString(R.string.elst_step_one_authorized));
                    }
                }
            }, new Action() {
                // A denial only writes a debug log; neither the callback nor the snack runs.
                @Override
                public void run() throws Exception {
                    AppLog.logDebug(TAG, "checkLocationPermissions below 27 denied");
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        } else {
            // 检查 android 8.1 及以上的定位权限
            requestLocationPermission(getString(R.string.loaction_permission_to_connect), getString(R.string.may_no_location_permission_or_service), getString(R.string.loaction_service_to_connect), new Action() {
                @Override
                public void run() throws Exception {
                    AppLog.logDebug(TAG, "checkLocationPermissions above 27 granted");

                    if (callback != null) {
                        callback.run();
                    }

                    if (showSuccess) {
                        showSnack(getString(R.string.elst_step_one_authorized));
                    }
                }
            }, null);
        }
    }
}
