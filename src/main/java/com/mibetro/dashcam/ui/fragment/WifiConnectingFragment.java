/*
 * Drives the connection to a dash cam and shows progress on two icons, one for the Bluetooth step
 * and one for the Wi-Fi step. With BLE it opens a session to the device and sends a request asking
 * it to turn its Wi-Fi on. It then waits three seconds and moves to the Wi-Fi step; without BLE it
 * starts at the Wi-Fi step. The Wi-Fi step switches the phone's Wi-Fi on if needed, joins the
 * camera's network and checks the BSSID against the host activity's connect id. Success calls
 * proceedAutoConnect on the host WifiConnectActivity, and every failure calls showConnectFail.
 */
package com.mibetro.dashcam.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.CommandCallback;
import com.mibetro.dashcam.ble.DashcamDeviceHelper;
import com.mibetro.dashcam.ble.DeviceSessionFactory;
import com.mibetro.dashcam.ble.SessionConnectSource;
import com.mibetro.dashcam.message.Envelope;
import com.mibetro.dashcam.message.Toggles;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.midrive.base.service.AppWifiManager;
import com.mibetro.midrive.base.service.WifiEnabler;
import com.mibetro.midrive.base.service.WifiConnector;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.protobuf.nano.MessageNano;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class WifiConnectingFragment extends BaseFragment {
    private final static String TAG = "WifiConnectingFragment";

    private WifiConnector wifiConnector;
    private ImageView iconView;
    private View bleConnectContainer;
    private ImageView bleIcon;
    private ImageView wifiIcon;
    /**
     * Set only when the phone's Wi-Fi had to be switched on; onDestroy clears its callback.
     */
    private WifiEnabler wifiWatcher;

    /**
     * Read from the key_param1 argument, or from saved state when there are no arguments, and
     * written back in onSaveInstanceState.
     */
    private boolean withBle;
    private DashcamDeviceHelper device;

    private void showSuccess(ImageView icon) {
        icon.clearAnimation();
        icon.setImageResource(R.mipmap.dc_ic_list_connect_success);
    }

    private void connect() {
        if (withBle) {
            connectViaBle();
        } else {
            connectViaWifi();
        }
    }

    private void connectViaBle() {
        startConnectingAnimation(bleIcon);

        addDisposable(Observable.create(
                new SessionConnectSource(this.device, 0, 0, 8000L))
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean result) throws Exception {
                        // Only a true connect result leads to the Wi-Fi request; false goes
                        // straight to the failure branch below.
                        if (result) {
                            return openWifi();
                        }
                        return Observable.just(false);
                    }
                })
                .subscribe(b -> {
                    if (b) {
                        // The success icon and the Wi-Fi step wait 3000 ms and are skipped if the
                        // activity is finishing or destroyed by then.
                        mSafeHandler.postDelayed(() -> {
                            if (!_mActivity.isFinishing() && !_mActivity.isDestroyed()) {
                                showSuccess(bleIcon);
                                connectViaWifi();
                            }
                        }, 3000L);
                    } else {
                        showFailure(bleIcon);
                        getConnectActivity().showConnectFail();
                    }
                }, throwable -> {
                    showFailure(bleIcon);
                    getConnectActivity().showConnectFail();
                }));
    }

    private void connectViaWifi() {
        startConnectingAnimation(wifiIcon);
        // If the phone's Wi-Fi is off, it is enabled first and the flow continues in
        // startWifiScan's callback; if it is on, the phone joins directly.
        if (!AppWifiManager.getInstance(_mActivity).isWifiEnabled()) {
            startWifiScan();
        } else {
            connectToWifi();
        }
    }

    private void connectToWifi() {
        // If the phone is already on the camera's access point, the step finishes without creating
        // a connector.
        if (NetworkUtils.isConnectedToBssid(_mActivity, getConnectActivity().getConnectId())) {
            showSuccess(wifiIcon);
            getConnectActivity().proceedAutoConnect();
            return;
        }

        wifiConnector = new WifiConnector(AppWifiManager.getInstance(_mActivity), (success, code) -> {
            if (_mActivity.isFinishing() || _mActivity.isDestroyed()) {
                return;
            }

            // The connector's success flag and code are ignored; the outcome is decided by
            // checking the BSSID again.
            if (NetworkUtils.isConnectedToBssid(_mActivity, getConnectActivity().getConnectId())) {
                showSuccess(wifiIcon);
                getConnectActivity().proceedAutoConnect();
            } else {
                showFailure(wifiIcon);
                getConnectActivity().showConnectFail();
            }
        });
        String deviceSsid = getConnectActivity().getSsid2();
        List<String> ssids = new ArrayList<>();
        ssids.add(deviceSsid);
        // Adds the same name on the other band as a second candidate: X_2.4G_01 gives [X_2.4G_01,
        // X_5G_01], and _5G_ names get the reverse. A name with neither marker keeps a single
        // candidate.
        if (deviceSsid.contains("_2.4G_")) {
            ssids.add(deviceSsid.replace("_2.4G_", "_5G_"));
        } else if (deviceSsid.contains("_5G_")) {
            ssids.add(deviceSsid.replace("_5G_", "_2.4G_"));
        }
        wifiConnector.connect(ssids);
    }

    private WifiConnectActivity getConnectActivity() {
        return ((WifiConnectActivity) _mActivity);
    }

    private Observable<Boolean> openWifi() {
        // Emits true and completes once the device acknowledges the toggle, or emits an error on
        // failure; the subscriber in connectViaBle turns both outcomes into icon states.
        return Observable.create(emitter -> {
            Envelope.Request2 req = new Envelope.Request2();
            req.requestId = 4;
            req.retryCount = 1;
            Toggles.Toggle toggle = new Toggles.Toggle();
            toggle.setEnabled(true);
            req.setToggle(toggle);
            device.getChannel().sendRequest(2, MessageNano.toByteArray(req), false,
                    new CommandCallback(req.requestId, req.retryCount) {
                        @Override
                        public void onSuccess(Envelope.Request2 req) {
                            AppLog.logInfo(TAG, "openWifi:" + new Gson().toJson(req));
                            emitter.onNext(true);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(int errorCode, Envelope.Request2 req) {
                            AppLog.logInfo(TAG, "openWifi fail:" + errorCode + (req != null ? " p:" + new Gson().toJson(req) : ""));
                            // No false value is emitted here; the error reaches the throwable
                            // handler in connectViaBle.
                            emitter.onError(new Exception());
                        }
                    });
        });
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_wifi_connect, container, true);
        initViews(view);
        // Views must exist before connect starts the icon animations.
        connect();
    }

    @Override
    public boolean onBackPressedSupport() {
        getConnectActivity().backToApp();
        return true;
    }

    private void startConnectingAnimation(ImageView icon) {
        icon.clearAnimation();
        icon.setImageResource(R.mipmap.dc_ic_list_connecting);
        // Spins the icon about its centre, one turn per second, until showSuccess or showFailure
        // calls clearAnimation.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        icon.startAnimation(rotate);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            withBle = getArguments().getBoolean("key_param1");
        } else if (null != savedInstanceState) {
            withBle = savedInstanceState.getBoolean("key_param1");
        }
        if (withBle) {
            // Reuses a helper already registered for this device id and creates one only when none
            // exists.
            device = DeviceSessionFactory.getInstance().getHelper(getConnectActivity().getDevice().getDeviceId());
            if (null == device) {
                device = DeviceSessionFactory.getInstance().createHelper(getConnectActivity().getDevice());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops whichever Wi-Fi helpers were created; either may be null when its path never ran.
        if (null != wifiConnector) {
            wifiConnector.cancel();
        }
        if (null != wifiWatcher) {
            wifiWatcher.clearCallback();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_param1", withBle);
    }

    public void startWifiScan() {
        // Once Wi-Fi is on, connectToWifi continues; if enabling fails, the Wi-Fi icon shows
        // failure and the host reports it.
        wifiWatcher = new WifiEnabler(AppWifiManager.getInstance(_mActivity), connected -> {
            if (!_mActivity.isFinishing() && !_mActivity.isDestroyed()) {
                if (connected) {
                    connectToWifi();
                } else {
                    showFailure(wifiIcon);
                    getConnectActivity().showConnectFail();
                }
            }
        });
        wifiWatcher.enable();
    }

    private void initViews(View view) {
        iconView = view.findViewById(R.id.icon);
        bleConnectContainer = view.findViewById(R.id.ble_connect_container);
        bleIcon = view.findViewById(R.id.icon_ble_connect);
        wifiIcon = view.findViewById(R.id.icon_wifi_connect);
        iconView.setImageResource(getConnectActivity().getDashCam().getPluginIllustration());
        bleConnectContainer.setVisibility(withBle ? View.VISIBLE : View.GONE);
    }

    private void showFailure(ImageView icon) {
        icon.clearAnimation();
        icon.setImageResource(R.mipmap.dc_ic_list_connect_fail);
    }
}
