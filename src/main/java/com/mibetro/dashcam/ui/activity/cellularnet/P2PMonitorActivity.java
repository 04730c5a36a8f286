/*
 * Hosts a P2P session to one device. It resolves the device from the intent or saved state and
 * gets a token, either passed in or fetched through GetTutkTokenService. It then creates or reuses
 * a P2PManager2 for the token's UID, connects, and shows the pan-tilt or plain monitor fragment.
 * connected, properties and p2pManager are reset together on disconnect, error, UID change and
 * stop. ApiRequests.p2pSession is cleared in onCreate, onStop and onDestroy, in the listener's
 * callbacks and in showNoLicenseDialog. onStart and onStop both leave things untouched while the
 * failed connect screen is on top.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.p2p.ConnectionListener;
import app.p2p.P2PInfoCallback;
import app.p2p.P2PManager2;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.TutkToken;
import com.mibetro.dashcam.net.service.GetTutkTokenService;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

public class P2PMonitorActivity extends BaseActivity {
    private static final String TAG = "P2PMonitorActivity";

    /**
     * TOKEN_EXTRA is read only from the launching intent. DEVICE_ID_EXTRA also serves as the
     * saved-state key and is the extra P2PConnectFragment passes to DiagnosisActivity.
     */
    public static final String TOKEN_EXTRA = "token";
    public static final String DEVICE_ID_EXTRA = "deviceId";

    private String deviceId;
    private DBDevice device;

    private P2PManager2 p2pManager;
    /**
     * Set true only in onStatus. Together with a non-null properties map, it lets connectWithToken
     * finish without reconnecting.
     */
    private boolean connected;
    /**
     * audioEnabled and relayEnabled are passed to the P2PManager2 constructor each time a manager
     * is created.
     */
    private boolean audioEnabled = true;
    private boolean relayEnabled = false;
    private String plugin;

    /**
     * Status map from the last successful connect; set to null on every disconnect, loss, error,
     * UID change and new manager.
     */
    private Map<Integer, Integer> properties;
    /**
     * Token from the launching intent; the first connectP2P uses it and clears it.
     */
    private TutkToken token;

    private DeviceDbService deviceManager;

    /**
     * One dialog slot; each show method dismisses the dialog already showing before creating a new
     * one.
     */
    private MessageDialog dialog;

    /**
     * Both callbacks dismiss any dialog, clear the session and connection state, and push a
     * P2PConnectFragment in the failure state, so the user sees the retry screen instead of an
     * automatic reconnect.
     */
    private ConnectionListener authListener = new ConnectionListener() {
        @Override
        public void onDisconnect() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            ApiRequests.p2pSession = null;
            connected = false;
            properties = null;
            AppLog.logDebug(TAG, "p2p onDisconnect");
            P2PConnectFragment f = new P2PConnectFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_param1", true);
            f.setArguments(bundle);
            start(f);
        }

        @Override
        public void onError() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            ApiRequests.p2pSession = null;
            connected = false;
            properties = null;
            AppLog.logDebug(TAG, "onAuthFail");
            P2PConnectFragment f = new P2PConnectFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_param1", true);
            f.setArguments(bundle);
            start(f);
        }
    };

    /**
     * The intent token is used only once and later calls fetch a new one. The callback-based token
     * request starts when the Observable is subscribed to; it emits the token and completes, or
     * errors, and flatMap chains the connect onto the token.
     */
    public Observable<Boolean> connectP2P() {
        if (token != null) {
            Observable<Boolean> observable = connectWithToken(token);
            token = null;
            return observable;
        }
        return Observable.create((ObservableOnSubscribe<TutkToken>) emitter -> new GetTutkTokenService(this, new ResponseListener<TutkToken>() {
            @Override
            public void onResponse(TutkToken result) {
                emitter.onNext(result);
                emitter.onComplete();
            }

            @Override
            public void onError(int code, String msg) {
                emitter.onError(new Exception("ApiGetTutkToken fail"));
            }
        }).getTutkToken(deviceId)).flatMap(token -> connectWithToken(token));
    }

    public DBDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        return DashCamUtils.getDeviceDisplayName(device);
    }

    public P2PManager2 getP2PManager() {
        return p2pManager;
    }

    public String getPlugin() {
        return plugin;
    }

    public Map<Integer, Integer> getProperties() {
        return properties;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void showMonitorFragment() {
        // Only model group 4 gets the pan-tilt control screen; every other group gets
        // NoPtzFragment.
        int modelGroup = DashCamUtils.getModelGroup(getPlugin());
        if (modelGroup == 4) {
            start(PtzControlFragment.newInstance());
        } else {
            start(new NoPtzFragment());
        }
    }

    /**
     * Confirm finishes the activity; cancel has no listener and only closes the dialog.
     */
    public void showExitDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(this);
        dialog.setMessageText(getString(R.string.dc_remote_exit_toast));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * The dialog cannot be cancelled and its only button finishes the activity. The session is
     * cleared and the manager is shut down right away, while the dialog is still showing.
     */
    public void showNoLicenseDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(this);
        dialog.setTitleText(getString(R.string.dc_4g_p2p_no_licensed_title));
        dialog.setMessageText(getString(R.string.dc_4g_p2p_no_licensed));

        dialog.setSingleButton(getString(R.string.know), v -> {
            finish();
        });
        dialog.setCancelable(false);
        dialog.show();
        ApiRequests.p2pSession = null;

        if (p2pManager != null) {
            p2pManager.shutdown();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiRequests.p2pSession = null;
        deviceManager = DeviceDbService.getInstance(this);

        // After recreation only the device id is restored; the token is not saved, so the next
        // connectP2P fetches one.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(DEVICE_ID_EXTRA);
        } else {
            deviceId = getIntent().getStringExtra(DEVICE_ID_EXTRA);
            token = getIntent().getParcelableExtra(TOKEN_EXTRA);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            device = deviceManager.loadDevice(deviceId);
        }
        // An id that is empty or not in the device database aborts creation with an exception.
        if (device == null) {
            AppLog.logDebug(deviceId + " is not an available device!");
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        // The plugin is what showMonitorFragment uses to choose the screen.
        plugin = DashCamUtils.getPluginByDeviceId(this, deviceId).getPlugin();
        setTitle(getDeviceName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApiRequests.p2pSession = null;
        // Shuts down a manager that onStop kept alive because the failure screen was on top.
        if (p2pManager != null) {
            p2pManager.shutdown();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DEVICE_ID_EXTRA, deviceId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With no fragment, a root P2PConnectFragment is loaded and connects. When the failed
        // connect screen is on top, nothing happens and the user retries. Otherwise a new connect
        // screen is pushed; it reconnects, because onStop shut the manager down.
        SupportFragment f = getTopFragment();
        if (f == null) {
            loadRootFragment(R.id.base_content, new P2PConnectFragment());
        } else if (!(f instanceof P2PConnectFragment) || !((P2PConnectFragment) f).isConnectFailed()) {
            start(new P2PConnectFragment());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The session and connected flag are always cleared, but the manager survives while the
        // failure screen is showing.
        ApiRequests.p2pSession = null;
        connected = false;
        SupportFragment f = getTopFragment();
        // the failure screen keeps the manager
        if (f instanceof P2PConnectFragment && ((P2PConnectFragment) f).isConnectFailed()) {
            return;
        }
        if (p2pManager != null) {
            p2pManager.shutdown();
            // Nulling the manager makes the next connectWithToken build a new one.
            p2pManager = null;
        }
    }

    /**
     * Reuses the manager when its UID matches the token; otherwise it shuts the old manager down
     * and builds a new one with authListener. For example, with a manager for UID A and a token
     * for UID B, A is shut down and B is connected. An already connected manager with properties
     * yields true at once.
     */
    private Observable<Boolean> connectWithToken(TutkToken tutkToken) {
        if (p2pManager != null) {
            P2PManager2 mP2PManager = p2pManager;
            if (!mP2PManager.getUid().equals(tutkToken.getTutkUID())) {
                mP2PManager.shutdown();
                p2pManager = null;
                connected = false;
                properties = null;
            }
        }
        if (p2pManager == null) {
            p2pManager = new P2PManager2(tutkToken.getTutkUID(), audioEnabled, relayEnabled);
            p2pManager.setListener(authListener);
            connected = false;
            properties = null;
        }
        if (connected && properties != null) {
            return Observable.just(true);
        }

        // The connect call is made only when the Observable is subscribed to; onStatus then emits
        // true, and onLost emits an error.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> p2pManager.connect(new P2PInfoCallback() {
            @Override
            public void onStatus(Map<Integer, Integer> properties) {
                // When key 80 is present in the status map its value becomes
                // ApiRequests.p2pHttpPort; when it is absent the previous port is kept.
                Integer eType = properties.get(80);
                if (eType != null) {
                    ApiRequests.p2pHttpPort = eType;
                }
                connected = true;
                P2PMonitorActivity.this.properties = properties;
                emitter.onNext(true);
                emitter.onComplete();
            }

            @Override
            public void onLost() {
                // Clearing the state here makes the next attempt run a full connect.
                connected = false;
                properties = null;
                emitter.onError(new Exception("mP2PManager onConnectFail"));
            }
        }, tutkToken.getTutkToken(), 80, 554));
    }
}
