/*
 * Gets the phone onto the device's Wi-Fi hotspot before the gallery is used. With the auto_connect
 * extra it spins a status icon, enables Wi-Fi first if it is off through WifiEnabler, then joins
 * the hotspot SSID through WifiConnector; without it the error view is shown at once. A
 * self-reposting MSG_CHECK_WIFI message re-checks every 3 seconds and sends the back-to-gallery
 * broadcast once ScooterUtils.isHighDeviceWifi holds, otherwise refreshing the error view. The
 * connecting and paused flags decide whether onResume or the join callback may start that loop,
 * and onPause and onDestroy remove it.
 */
package com.mibetro.electricscooter.ui.activity.gallery;

import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.service.AppWifiManager;
import com.mibetro.midrive.base.service.WifiEnabler;
import com.mibetro.midrive.base.service.WifiConnector;
import com.mibetro.midrive.base.util.NetworkUtils;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

public class WifiConnectActivity extends BaseGalleryActivity {

    private static final int MSG_CHECK_WIFI = 1;
    private WifiEnabler wifiConnectTask;
    private WifiConnector wifiPollTask;

    private boolean autoConnect;
    /**
     * True from startConnecting until the join attempt finishes or showConnectError. While it is
     * true, onResume does not start the periodic check.
     */
    private boolean connecting;
    /**
     * Set in onPause and cleared in onResume; keeps the join callback from restarting the check
     * loop while in the background.
     */
    private boolean paused;

    private ImageView stateIcon;
    private TextView stateInfo;
    private TextView currentWifi;
    private View gotoConnectView;

    private void startConnecting() {
        connecting = true;
        stateIcon.setImageResource(R.mipmap.elst_ic_status_refresh);
        stateInfo.setText(R.string.elst_gallery_connecting);
        // Spins the icon around its center, one turn per second, until showConnectError clears the
        // animation.
        RotateAnimation ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1000);
        ra.setRepeatCount(RotateAnimation.INFINITE);
        stateIcon.setAnimation(ra);
        ra.start();
        // With Wi-Fi off it is enabled first and polling starts from that callback; with Wi-Fi on
        // the hotspot is joined directly.
        if (!AppWifiManager.getInstance(this).isWifiEnabled()) {
            requestWifiConnection();
        } else {
            startWifiPolling();
        }
    }

    private void initViews() {
        stateIcon = findViewById(R.id.state_icon);
        stateInfo = findViewById(R.id.state_info);
        currentWifi = findViewById(R.id.current_wifi);
        gotoConnectView = findViewById(R.id.goto_connect);
        gotoConnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(createIntent(GuideStepOneActivity.class));
            }
        });
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == MSG_CHECK_WIFI) {
            // Each tick posts the next one 3 seconds out before checking, so the loop runs until a
            // removeMessages call in onPause or onDestroy.
            handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3000);
            checkDeviceConnection();
        }
    }

    /**
     * On the device Wi-Fi it sends the broadcast back to the gallery; otherwise it redraws the
     * error view with the current network.
     */
    public void checkDeviceConnection() {
        if (ScooterUtils.isHighDeviceWifi(this, getPluginName())) {
            this.sendBackToGalleryBroadcast();
        } else {
            showConnectError();
        }
    }

    public void startWifiPolling() {
        wifiPollTask = new WifiConnector(AppWifiManager.getInstance(this), new BiConsumer<Boolean, Integer>() {
            @Override
            public void accept(Boolean success, Integer result) throws Exception {
                handler.removeMessages(MSG_CHECK_WIFI);
                connecting = false;
                if (!paused) {
                    handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 1000);
                }
                checkDeviceConnection();
            }
        });
        wifiPollTask.connectSsid(ScooterUtils.buildHotspotSsid(WifiConnectActivity.this, getPluginName(), getDeviceID()), null);
    }

    public void requestWifiConnection() {
        wifiConnectTask = new WifiEnabler(AppWifiManager.getInstance(WifiConnectActivity.this), new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                // If Wi-Fi is not enabled, the error view is shown without trying to join.
                if (granted) {
                    startWifiPolling();
                } else {
                    showConnectError();
                }
            }
        });
        wifiConnectTask.enable();
    }

    public void showConnectError() {
        connecting = false;
        stateIcon.clearAnimation();
        stateIcon.setImageResource(R.mipmap.elst_ic_status_question);
        stateInfo.setText(getString(R.string.elst_gallery_connect_error_info));
        currentWifi.setVisibility(View.VISIBLE);

        if (NetworkUtils.isWifiConnected(this)) {
            WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(this);
            String wifiSsid = wifiInfo != null ? wifiInfo.getSSID() : null;
            String filteredWifiSSID = "";
            if (!TextUtils.isEmpty(wifiSsid)) {
                filteredWifiSSID = wifiSsid;
                // The system reports the SSID wrapped in quotes
                if (wifiSsid.length() >= 2 && wifiSsid.startsWith("\"") && wifiSsid.endsWith("\"")) {
                    // A quoted name "X" becomes X: the first quote is removed, then the last
                    // character is cut off.
                    wifiSsid = wifiSsid.replaceFirst("\"", "");
                    filteredWifiSSID = wifiSsid.substring(0, wifiSsid.length() - 1);
                }
            }
            SpannableString ssb = new SpannableString(getString(R.string.elst_gallery_connect_current_wifi, filteredWifiSSID));
            Drawable wifiDrawable = getResources().getDrawable(R.mipmap.elst_ic_wifi_grey);
            wifiDrawable.setBounds(0, 0, wifiDrawable.getIntrinsicWidth(), wifiDrawable.getIntrinsicHeight());
            // The span covers characters 0 and 1 of the formatted text, so the resource's first
            // two characters are drawn as the Wi-Fi icon.
            ssb.setSpan(new ImageSpan(wifiDrawable, ImageSpan.ALIGN_BASELINE), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            currentWifi.setText(ssb);
        } else if (NetworkUtils.isWifiEnabled(this)) {
            currentWifi.setText(R.string.elst_gallery_connect_nothing);
        } else {
            currentWifi.setText(R.string.elst_gallery_connect_no_wifi);
        }
        gotoConnectView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressedSupport() {
        // Back leaves the whole gallery rather than returning to the previous screen.
        BaseGalleryActivity.exitGallery(this, getPluginName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elst_activity_wifi_connect);

        this.setTitle(getString(R.string.elst_gallery_connect_error_info));

        autoConnect = getIntent().getBooleanExtra("auto_connect", false);
        initViews();
        if (autoConnect) {
            startConnecting();
        } else {
            showConnectError();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the check loop and releases both Wi-Fi tasks when the activity is destroyed.
        handler.removeMessages(MSG_CHECK_WIFI);
        if (wifiConnectTask != null) {
            wifiConnectTask.clearCallback();
        }
        if (wifiPollTask != null) {
            wifiPollTask.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        handler.removeMessages(MSG_CHECK_WIFI);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // While a join attempt runs, the loop is left to its callback; otherwise any pending check
        // is replaced by one 1 second out, so only one chain of checks runs.
        if (!connecting) {
            handler.removeMessages(MSG_CHECK_WIFI);
            handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 1000);
        }
    }
}
