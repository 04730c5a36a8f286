/*
 * Shows why the phone is not linked to the mirror and tries to get it connected. With auto_connect
 * in the intent, it spins a refresh icon, turns Wi-Fi on through WifiEnabler if needed and joins
 * the SSID built from the plugin and device ID. Without auto_connect, or when enabling fails,
 * showConnectError fills in the error panel. While the activity is resumed and not connecting, a
 * message loop checks every 3 s whether the mirror is reachable and calls sendBackToGalleryMain
 * once it is. The connecting and paused flags decide when that loop may be scheduled.
 */
package com.mibetro.smartmirror.ui.activity.gallery;

import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.service.AppWifiManager;
import com.mibetro.midrive.base.service.WifiConnector;
import com.mibetro.midrive.base.service.WifiEnabler;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.util.MirrorHelper;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

public class WifiConnectActivity extends BaseDeviceActivity {
    private static final int MSG_CHECK_WIFI = 1;

    private boolean autoConnect;
    private boolean connecting;
    /**
     * Set in onPause and cleared in onResume; the connect callback reads it so that no check is
     * scheduled while the activity is in the background.
     */
    private boolean paused;
    private ImageView stateIcon;
    private TextView stateInfo;
    private TextView currentWifi;
    private View gotoConnect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_wifi_connect);
        setTitle(getString(R.string.sm_connect_error_info, MirrorHelper.getProductForm(getPlugin(), this)));
        autoConnect = getIntent().getBooleanExtra("auto_connect", false);
        initViews();
        if (autoConnect) {
            startAutoConnect();
        } else {
            showConnectError();
        }
    }

    private void startAutoConnect() {
        connecting = true;
        stateIcon.setImageResource(R.mipmap.sm_ic_wifi_connect_refresh);
        stateInfo.setText(R.string.sm_connecting);
        // Rotates the icon about its centre once per second, repeating until showConnectError
        // clears the animation.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        stateIcon.setAnimation(animation);
        animation.start();
        // Wi-Fi must be on before connecting; enableWifi chains into connectWifi on success.
        if (!AppWifiManager.getInstance(this).isWifiEnabled()) {
            enableWifi();
        } else {
            connectWifi();
        }
    }

    private void initViews() {
        stateIcon = (ImageView) findViewById(R.id.state_icon);
        stateInfo = (TextView) findViewById(R.id.state_info);
        currentWifi = (TextView) findViewById(R.id.current_wifi);
        gotoConnect = findViewById(R.id.goto_connect);
        gotoConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(createIntent(GuideStepOneActivity.class));
            }
        });
    }

    @Override
    public void onBackPressedSupport() {
        // Back does not call the superclass; it goes to exitToGallery instead.
        exitToGallery(this, getPlugin());
    }

    public void checkWifiConnection() {
        // Called both by polling and after a connect attempt; on failure it redraws the error
        // panel, which also clears connecting.
        if (MirrorHelper.isConnectedToMirror(this, getPlugin())) {
            sendBackToGalleryMain();
        } else {
            showConnectError();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_CHECK_WIFI) {
            // The next check is scheduled before this one runs, so polling repeats every 3000 ms
            // until onPause removes the message, even while the error panel is shown.
            handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3000);
            checkWifiConnection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // No polling starts while an auto-connect attempt is running. The end of the attempt or
        // showConnectError clears connecting.
        if (!connecting) {
            // Removing first keeps a single pending check when onResume runs more than once.
            handler.removeMessages(MSG_CHECK_WIFI);
            handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        handler.removeMessages(MSG_CHECK_WIFI);
    }

    public void connectWifi() {
        WifiConnector wifiConnector = new WifiConnector(AppWifiManager.getInstance(this),
                new BiConsumer<Boolean, Integer>() {
                    @Override
                    public void accept(Boolean result, Integer reason) throws Exception {
                        // The connect result and reason are ignored. The mirror check decides, and
                        // polling restarts after 1000 ms, or at the next resume while paused.
                        handler.removeMessages(MSG_CHECK_WIFI);
                        connecting = false;
                        if (!paused) {
                            handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 1000);
                        }
                        checkWifiConnection();
                    }
                });
        wifiConnector.connectSsid(MirrorHelper.buildSsid(getPlugin(), getDeviceID()), null);
    }

    public void enableWifi() {
        new WifiEnabler(AppWifiManager.getInstance(this),
                new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean enabled) throws Exception {
                        // A failed enable goes straight to the error panel without trying to
                        // connect.
                        if (enabled) {
                            connectWifi();
                        } else {
                            showConnectError();
                        }
                    }
                }).enable();
    }

    public void showConnectError() {
        connecting = false;
        stateIcon.clearAnimation();
        stateIcon.setImageResource(R.mipmap.sm_ic_wifi_connect_question);
        stateInfo.setText(getString(R.string.sm_connect_error_info, MirrorHelper.getProductForm(getPlugin(), this)));
        currentWifi.setVisibility(View.VISIBLE);
        // There are three cases: on Wi-Fi, the current network name is shown with an icon; with
        // Wi-Fi on but not connected, one message is shown; with Wi-Fi off, another.
        if (NetworkUtils.isWifiConnected(this)) {
            WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(this);
            String ssid = wifiInfo != null ? wifiInfo.getSSID() : "";
            if (!TextUtils.isEmpty(ssid)) {
                // WifiInfo reports UTF-8 SSIDs in double quotes, so one leading and one trailing
                // quote are stripped, turning "abc" into abc; the length check keeps a lone quote
                // character from being cut.
                if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    String removeFirst = ssid.replaceFirst("\"", "");
                    ssid = removeFirst.substring(0, removeFirst.length() - 1);
                }
            } else {
                ssid = "";
            }
            SpannableString styledText = new SpannableString(getString(R.string.sm_connect_current_wifi, ssid));
            Drawable wifiDrawable = getResources().getDrawable(R.mipmap.sm_ic_wifi_grey);
            wifiDrawable.setBounds(0, 0, wifiDrawable.getIntrinsicWidth(), wifiDrawable.getIntrinsicHeight());
            // The Wi-Fi icon is drawn in place of the first two characters of the formatted text,
            // aligned to the text baseline.
            styledText.setSpan(new ImageSpan(wifiDrawable, ImageSpan.ALIGN_BASELINE), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            currentWifi.setText(styledText);
        } else if (NetworkUtils.isWifiEnabled(this)) {
            currentWifi.setText(R.string.sm_connect_nothing);
        } else {
            currentWifi.setText(R.string.sm_connect_no_wifi);
        }
        gotoConnect.setVisibility(View.VISIBLE);
    }
}
