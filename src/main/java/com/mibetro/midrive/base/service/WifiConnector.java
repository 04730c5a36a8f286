/*
 * Connects the device to a network picked from a list of SSIDs and reports the outcome through a
 * BiConsumer of (connected, result code). connect registers as a connection listener on
 * AppWifiManager and starts ConnectTask on a new thread. The task enables Wi-Fi, scans briefly to
 * pick an SSID, enables its saved configuration and calls WifiManager.connect(WifiConfiguration,
 * ActionListener) through reflection. Results from that thread and from the ActionListener proxy
 * are posted to a main-looper WifiHandler, which either reports directly or polls connection state
 * once a second. notifyResult unregisters the listener, stops polling and tells the callback
 * whether any listed SSID is connected; cancel drops the callback.
 */
package com.mibetro.midrive.base.service;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.ReflectUtils;

import io.reactivex.functions.BiConsumer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WifiConnector implements AppWifiManager.WifiConnectionListener {

    private static final String TAG = "WifiConnector";

    // Connected.
    public static final int RESULT_SUCCESS = 0;

    /**
     * Reported when enableNetwork refuses the saved configuration.
     */
    public static final int RESULT_ENABLE_FAILED = 1;

    // Authentication failure.
    public static final int RESULT_DISCONNECTED = 2;

    // Timed out.
    public static final int RESULT_TIMEOUT = 3;

    // reconnect
    public static final int RESULT_RETRY = 4;

    /**
     * Reported when no saved configuration exists for the chosen SSID.
     */
    public static final int RESULT_NOT_FOUND = 5;


    private static final long CONNECT_TIMEOUT = 1000 * 20;
    private static final long SCAN_TIMEOUT = 1000 * 10;

    private AppWifiManager wifiManager;
    private WifiManager systemWifiManager;
    /**
     * Receives (connected, result code); set to null by cancel, after which results go nowhere.
     */
    private BiConsumer<Boolean, Integer> callback;

    /**
     * ConnectTask.sendResult posts RESULT_* values as message codes. RESULT_ENABLE_FAILED,
     * RESULT_DISCONNECTED and RESULT_TIMEOUT therefore arrive as MSG_ENABLE_FAILED, MSG_SHORT_WAIT
     * and MSG_LONG_WAIT.
     */
    private static final int MSG_ENABLE_FAILED = 1;
    private static final int MSG_SHORT_WAIT = 2;
    private static final int MSG_LONG_WAIT = 3;
    private static final int MSG_RETRY = 5;
    private static final int MSG_NOT_FOUND = 6;
    private static final int MSG_CHECK_STATE = 7;

    private WifiHandler handler;

    /**
     * Shared by matchesSsid, checkWifiState and notifyResult; set by connect.
     */
    private List<String> ssids;

    public WifiConnector(AppWifiManager wifiManager, BiConsumer<Boolean, Integer> callback) {
        this.wifiManager = wifiManager;
        this.systemWifiManager = wifiManager.getWifiManager();
        this.callback = callback;
        // Main looper, so handleMessage and all polling run on the main thread whatever thread
        // posts.
        handler = new WifiHandler(Looper.getMainLooper());
    }

    /**
     * The password is ignored; the single SSID is wrapped in a list and passed to connect.
     */
    @Deprecated
    public void connectSsid(String ssid, String pswd) {
        connect(Arrays.asList(ssid));
    }

    @Deprecated
    public void connectSsidLegacy(String ssid, String pswd) {
        connect(Arrays.asList(ssid));
    }

    /**
     * Stops polling and drops the callback. A ConnectTask already running keeps going, and its
     * later results reach notifyResult but are not reported.
     */
    public void cancel() {
        if (null != handler) {
            handler.removeMessages(MSG_CHECK_STATE);
        }
        callback = null;
    }

    public void connect(List<String> ssidList) {
        // Set before registering, since matchesSsid reads it as soon as AppWifiManager calls back.
        ssids = ssidList;
        wifiManager.addConnectionListener(this);
        new Thread(new ConnectTask(ssidList)).start();
    }

    /**
     * Always returns true; exceptions thrown by the callback are caught and printed.
     */
    public boolean notifyResult(int result) {
        wifiManager.removeConnectionListener(this);
        if (null != handler) {
            handler.removeMessages(MSG_CHECK_STATE);
        }
        if (null == callback) {
            return true;
        }
        try {
            // The flag is also true whenever the device is already on a listed SSID, so a
            // RESULT_TIMEOUT can arrive with true.
            callback.accept(result == RESULT_SUCCESS || NetworkUtils.isConnectedToAnySsid(wifiManager.getContext(), ssids), result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Each failed check reschedules itself one second later with count + 1 until count reaches 20.
     * Starting from 0, that gives 20 checks and a RESULT_TIMEOUT about 20 s later.
     */
    public void checkWifiState(int count) {
        AppLog.logDebug(TAG, "checkWifiState count:" + count);
        if (NetworkUtils.isConnectedToAnySsid(wifiManager.getContext(), ssids)) {
            AppLog.logDebug(TAG, "checkWifiState CONNECT");
            notifyResult(RESULT_SUCCESS);
            return;
        }
        count++;
        if (count < 20) {
            if (null != handler) {
                Message msg = handler.obtainMessage(MSG_CHECK_STATE, count, 0);
                handler.sendMessageDelayed(msg, 1000);
            }
        } else {
            AppLog.logDebug(TAG, "checkWifiState NO CONNECT");
            notifyResult(RESULT_TIMEOUT);
        }
    }

    @Override
    public void onPasswordFailure() {
        // An authentication failure is reported as RESULT_DISCONNECTED.
        notifyResult(RESULT_DISCONNECTED);

    }

    @Override
    public boolean matchesSsid(String scanResult) {
        // False until connect has set a list; otherwise true if isSameSsid matches any listed
        // SSID.
        if (null != ssids) {
            for (String ssid : ssids) {
                if (NetworkUtils.isSameSsid(scanResult, ssid)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onConnected() {
        notifyResult(RESULT_SUCCESS);
    }

    private class WifiHandler extends Handler {

        public WifiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Lets results from the worker thread reach the callback on the main thread.
            switch (msg.what) {
                case MSG_ENABLE_FAILED:
                    notifyResult(RESULT_ENABLE_FAILED);
                    break;
                case MSG_SHORT_WAIT:
                    // After 5 s, polling starts at count 5: checks run at counts 5 through 19,
                    // about 15 s of polling before timeout.
                    removeMessages(MSG_CHECK_STATE);
                    Message shortWaitCheck = obtainMessage(MSG_CHECK_STATE, 5, 0);
                    sendMessageDelayed(shortWaitCheck, 5 * 1000);
                    break;
                case MSG_LONG_WAIT:
                    removeMessages(MSG_CHECK_STATE);
                    // After 5 s, polling starts at count 15: only counts 15 through 19 are
                    // checked, so timeout comes about 9 s after this message.
                    Message longWaitCheck = obtainMessage(MSG_CHECK_STATE, 15, 0);
                    sendMessageDelayed(longWaitCheck, 5 * 1000);
                    break;
                case MSG_RETRY:
                    notifyResult(RESULT_RETRY);
                    break;
                case MSG_NOT_FOUND:
                    notifyResult(RESULT_NOT_FOUND);
                    break;
                case MSG_CHECK_STATE:
                    checkWifiState(msg.arg1);
                    break;
            }
        }
    }

    /**
     * Runs off the main thread because it sleeps and blocks on the scan latch.
     */
    class ConnectTask implements Runnable {

        private List<String> ssidList;

        public ConnectTask(List<String> ssid) {
            this.ssidList = ssid;
        }

        @Override
        public void run() {
            ensureWifiEnabled();

            // After asking to enable Wi-Fi, waits up to 2 s in 100 ms steps while the state is
            // still ENABLING.
            long currentTime = System.currentTimeMillis();
            while (systemWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING && System.currentTimeMillis() < 2000 + currentTime) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }

            String matchSsid = findMatchingSsid(ssidList);

            WifiConfiguration wifiConfig = NetworkUtils.findConfiguredNetwork(wifiManager.getContext(), matchSsid);

            if (null != wifiConfig) {
                // A false return ends the attempt with RESULT_ENABLE_FAILED.
                boolean enable = systemWifiManager.enableNetwork(wifiConfig.networkId, true);
                AppLog.logDebug(TAG, "existed wifiConfig " + wifiConfig.SSID + " enable " + enable);
                if (!enable) {
                    sendResult(RESULT_ENABLE_FAILED);
                    return;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connectConfiguration(wifiConfig);
            } else {
                // Posted as MSG_NOT_FOUND, reported as RESULT_NOT_FOUND.
                sendResult(MSG_NOT_FOUND);
            }
        }

        /**
         * Returns false only when Wi-Fi was off and setWifiEnabled failed.
         */
        private boolean ensureWifiEnabled() {
            boolean enable = true;
            if (!systemWifiManager.isWifiEnabled()) {
                enable = systemWifiManager.setWifiEnabled(true);
            }
            return enable;
        }

        private void sendResult(int ret) {
            if (null != handler) {
                handler.sendEmptyMessage(ret);
            }
        }

        /**
         * Returns the first listed SSID that matches a scan result, walking scan results in order.
         * With list [A, B] and scan order [B, A], it returns B. The first list entry is the
         * fallback when nothing matches or the wait is interrupted; null is returned for a null or
         * empty list.
         */
        private String findMatchingSsid(List<String> ssidList) {
            if (null != ssidList && ssidList.size() > 0) {
                systemWifiManager.startScan();
                AppLog.logDebug(TAG, "scan wifi");
                final CountDownLatch latch = new CountDownLatch(1);
                AppWifiManager.ScanResultsListener listener = new AppWifiManager.ScanResultsListener() {
                    @Override
                    public void onScanResults(List<ScanResult> results) {
                        latch.countDown();
                    }
                };
                wifiManager.addScanResultsListener(listener);
                try {
                    // Waits up to 3 s for a scan delivery; on timeout the results read next may
                    // come from an earlier scan.
                    latch.await(3, TimeUnit.SECONDS);
                    wifiManager.removeScanResultsListener(listener);
                    List<ScanResult> scanResults = systemWifiManager.getScanResults();
                    AppLog.logDebug(TAG, "scan wifi ScanResults : " + scanResults.size());
                    for (ScanResult scanResult : scanResults) {
                        for (String ssid : ssidList) {
                            if (NetworkUtils.isSameSsid(scanResult.SSID, ssid)) {
                                AppLog.logDebug(TAG, "scan wifi match : " + ssid);
                                return ssid;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    wifiManager.removeScanResultsListener(listener);
                    e.printStackTrace();
                }
                return ssidList.get(0);
            } else {
                return null;
            }
        }

        /**
         * Polling is armed one second ahead of the call, so a connection is noticed even if the
         * proxy is never invoked.
         */
        public void connectConfiguration(WifiConfiguration config) {
            try {
                @SuppressWarnings({"unchecked", "rawtypes"})
                Class actListener = Class.forName("android.net.wifi.WifiManager$ActionListener");

                // Neither proxy outcome reports success directly: both post a wait message, and
                // success is confirmed by polling or onConnected.
                InvocationHandler handler = new ConnectCallbackHandler(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.logDebug(TAG, "Wifi Reflex connect success");
                        cancelMessage(MSG_CHECK_STATE);
                        sendResult(RESULT_DISCONNECTED);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        AppLog.logDebug(TAG, "Wifi Reflex connect fail");
                        boolean reconnected = systemWifiManager.reconnect();
                        AppLog.logDebug(TAG, "Wifi Reflex reconnect " + reconnected);
                        cancelMessage(MSG_CHECK_STATE);
                        // A successful reconnect request leads to the short wait, a failed one to
                        // the long wait.
                        sendResult(reconnected ? RESULT_DISCONNECTED : RESULT_TIMEOUT);
                    }
                });
                if (null != WifiConnector.this.handler) {
                    WifiConnector.this.handler.removeMessages(MSG_CHECK_STATE);
                    Message msg = WifiConnector.this.handler.obtainMessage(MSG_CHECK_STATE, 0, 0);
                    WifiConnector.this.handler.sendMessageDelayed(msg, 1000);
                }
                // 通过反射调用 WifiManager.connect(WifiConfiguration, ActionListener)
                ReflectUtils.invokeMethod(WifiManager.class.getName(), systemWifiManager, "connect", new Class[]{WifiConfiguration.class, actListener}, new Object[]{config, Proxy.newProxyInstance(actListener.getClassLoader(), new Class[]{actListener}, handler)});
            } catch (Exception e) {
                // Any reflection failure takes the same reconnect path and mapping as the failure
                // callback.
                e.printStackTrace();
                cancelMessage(MSG_CHECK_STATE);
                boolean reconnected = systemWifiManager.reconnect();
                AppLog.logDebug(TAG, "Wifi Reflex invoke fail " + reconnected);
                sendResult(reconnected ? RESULT_DISCONNECTED : RESULT_TIMEOUT);
            }
        }

        private void cancelMessage(int what) {
            if (null != handler) {
                handler.removeMessages(what);
            }
        }

        /**
         * Backs the ActionListener proxy: a method named onSuccess runs the first Runnable, every
         * other method runs the second, and null is returned.
         */
        public class ConnectCallbackHandler implements InvocationHandler {

            public ConnectCallbackHandler(Runnable onSuccess, Runnable onFailure) {
                this.onSuccess = onSuccess;
                this.onFailure = onFailure;
            }

            private Runnable onSuccess;
            private Runnable onFailure;

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if ("onSuccess".equals(method.getName())) {
                    onSuccess.run();
                } else {
                    onFailure.run();
                }
                return null;
            }

        }
    }
}
