/*
 * Tracks the current Wi-Fi SSID and passes system Wi-Fi broadcasts on to four lists of listeners,
 * as a single shared instance. getInstance builds the instance, which registers itself on the
 * application context for network-state, scan-result, Wi-Fi-state and two configuration-change
 * actions; release undoes this. onReceive picks a branch by action. A network-state broadcast
 * updates ssid through updateConnectionState and notifies the matching connection listeners. A
 * configuration change checks each saved network's disableReason to detect a password failure.
 * Wi-Fi enabled and scan results go to their own lists.
 */
package com.mibetro.midrive.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages wifi.
 */
public class AppWifiManager extends BroadcastReceiver {
    private static final String logTag = AppWifiManager.class.getSimpleName();
    private static AppWifiManager instance;
    private WifiManager wifiManager;
    private Context context;
    /**
     * Holds the raw WifiInfo.getSSID value, surrounding quotes included, or null while
     * disconnected or when the SSID is empty.
     */
    private String ssid;
    private List<WifiStateListener> wifiStateListeners;
    private List<ScanResultsListener> scanResultsListeners;
    private List<WifiConnectionListener> connectionListeners;
    private List<SsidChangeListener> ssidListeners;
    /**
     * These public statics start with fixed fallbacks and are overwritten by the static block
     * before any instance exists. The constructor's IntentFilter and the comparisons in onReceive
     * therefore use whichever value the static block left.
     */
    public static String configuredNetworksChangedAction = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";
    public static String linkConfigurationChangedAction = "android.net.wifi.LINK_CONFIGURATION_CHANGED";
    /**
     * Compared against each saved network's reflected disableReason in onReceive; keeps
     * Integer.MAX_VALUE if the reflected read throws.
     */
    public static int disabledAuthFailure = Integer.MAX_VALUE;

    // Hidden framework constants are read by reflection; the defaults above are used when that fails.
    static {
        try {
            configuredNetworksChangedAction = (String) ReflectUtils.getFieldValue(
                    WifiManager.class.getName(), null, "CONFIGURED_NETWORKS_CHANGED_ACTION");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            linkConfigurationChangedAction = (String) ReflectUtils.getFieldValue(
                    WifiManager.class.getName(), null, "LINK_CONFIGURATION_CHANGED_ACTION");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            disabledAuthFailure = (Integer) ReflectUtils.getFieldValue(
                    WifiConfiguration.class.getName(), null, "DISABLED_AUTH_FAILURE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface WifiStateListener {
        public void onWifiStateChanged();
    }

    public interface ScanResultsListener {
        public void onScanResults(List<ScanResult> results);
    }

    /**
     * matchesSsid is handed the raw, possibly quoted, SSID: the ssid field on connect, and
     * WifiConfiguration.SSID on configuration changes.
     */
    public interface WifiConnectionListener {
        boolean matchesSsid(String ssid);

        void onConnected();

        void onPasswordFailure();
    }

    public interface SsidChangeListener {
        public void onSsidChanged(String ssid);
    }


    /**
     * Created lazily, so the context argument is used only on the first call (or the first call
     * after release) and ignored afterwards.
     */
    public static AppWifiManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppWifiManager(context);
        }
        return instance;
    }

    private AppWifiManager(Context context) {
        // The application context is kept so that release unregisters from the same context the
        // receiver was registered on.
        this.context = context.getApplicationContext();
        wifiStateListeners = new ArrayList<>();
        scanResultsListeners = new ArrayList<>();
        connectionListeners = new ArrayList<>();
        ssidListeners = new ArrayList<>();
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(configuredNetworksChangedAction);
        filter.addAction(linkConfigurationChangedAction);
        this.context.registerReceiver(this, filter);
        // Seeds ssid from NetworkUtils.getConnectionInfo, so getSsid and new SSID listeners have a
        // value before any broadcast arrives.
        updateConnectionState(NetworkUtils.getConnectionInfo(context));
    }

    /**
     * Strips one pair of surrounding quotes, so "\"Home\"" becomes "Home", while an unquoted value
     * is returned unchanged; null or empty gives null.
     */
    public String getSsid() {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Clears every list and unregisters the receiver, then drops the singleton, so the next
     * getInstance builds and registers a fresh one.
     */
    public void release() {
        wifiStateListeners.clear();
        scanResultsListeners.clear();
        connectionListeners.clear();
        ssidListeners.clear();
        wifiManager = null;
        context.unregisterReceiver(this);
        instance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            intent.getStringExtra(WifiManager.EXTRA_BSSID);
            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            AppLog.logDebug(logTag, networkInfo.getState() + " " + networkInfo.getDetailedState() + " " + networkInfo.getReason() + " " + (wifiInfo != null ? wifiInfo.getSSID() : ""));
            // Only Wi-Fi-type network info is handled; states other than connected or
            // DISCONNECTED, such as connecting, are ignored.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (networkInfo.isConnected()) {
                    updateConnectionState(wifiInfo);
                    // Listeners are iterated over a copy, so a callback that adds or removes a
                    // listener does not cause a ConcurrentModificationException.
                    List<WifiConnectionListener> copy = new ArrayList<>();
                    copy.addAll(connectionListeners);
                    for (WifiConnectionListener l : copy) {
                        if (l.matchesSsid(ssid)) {
                            l.onConnected();
                        }
                    }
                } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    updateConnectionState((WifiInfo) null);
                }
            }
        } else if (configuredNetworksChangedAction.equals(intent.getAction()) ||
                linkConfigurationChangedAction.equals(intent.getAction())) {
            // For each listener, the first saved network whose SSID it matches is checked. If its
            // hidden disableReason equals disabledAuthFailure, onPasswordFailure fires. The break
            // stops the search after that first match even when the read throws.
            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
            List<WifiConnectionListener> copy = new ArrayList<>();
            copy.addAll(connectionListeners);
            for (WifiConnectionListener l : copy) {
                if (networks != null) {
                    for (WifiConfiguration config : networks) {
                        if (l.matchesSsid(config.SSID)) {
                            try {
                                int disableReason = (Integer) ReflectUtils.getFieldValue(
                                        WifiConfiguration.class.getName(), config, "disableReason");
                                if (disableReason == disabledAuthFailure) {
                                    AppLog.logDebug(logTag, config.SSID + " password_failure");
                                    l.onPasswordFailure();
                                    // Returns from onReceive at once, so the remaining listeners
                                    // in the copy are not checked on this broadcast.
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra reads as WIFI_STATE_UNKNOWN; only WIFI_STATE_ENABLED notifies
            // listeners, and disabling states are dropped.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                List<WifiStateListener> copy = new ArrayList<>();
                copy.addAll(wifiStateListeners);
                for (WifiStateListener l : copy) {
                    l.onWifiStateChanged();
                }
            }
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            List<ScanResultsListener> copy = new ArrayList<>();
            copy.addAll(scanResultsListeners);
            for (ScanResultsListener l : copy) {
                // getScanResults is queried anew for each listener rather than once per broadcast.
                l.onScanResults(wifiManager.getScanResults());
            }
        }
    }

    public Context getContext() {
        return context;
    }

    private void updateConnectionState(WifiInfo wifiInfo) {
        // SSID listeners are notified on every call, even when the value did not change, and they
        // receive the unquoted form from getSsid.
        if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) {
            ssid = null;
            AppLog.logDebug(logTag, "Wifi disconnected!");
        } else {
            ssid = wifiInfo.getSSID();
            AppLog.logDebug(logTag, "Wifi connected " + ssid);
        }
        List<SsidChangeListener> copy = new ArrayList<>();
        copy.addAll(ssidListeners);
        for (SsidChangeListener l : copy) {
            l.onSsidChanged(getSsid());
        }
    }

    public void removeWifiStateListener(WifiStateListener listener) {
        wifiStateListeners.remove(listener);
    }

    public void removeScanResultsListener(ScanResultsListener listener) {
        scanResultsListeners.remove(listener);
    }

    public void removeConnectionListener(WifiConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void removeSsidListener(SsidChangeListener listener) {
        ssidListeners.remove(listener);
    }

    public void addWifiStateListener(WifiStateListener listener) {
        wifiStateListeners.add(listener);
    }

    public void addScanResultsListener(ScanResultsListener listener) {
        scanResultsListeners.add(listener);
    }

    public void addConnectionListener(WifiConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void addSsidListener(SsidChangeListener listener) {
        ssidListeners.add(listener);
        // Calls the new listener at once with the current unquoted SSID, possibly null, so it does
        // not wait for the next change.
        listener.onSsidChanged(getSsid());
    }
}
