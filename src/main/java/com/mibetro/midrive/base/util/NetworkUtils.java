/*
 * Reads and changes the device's network state through ConnectivityManager and WifiManager.
 * Connectivity checks branch on SDK level: Android R and later use Network plus
 * NetworkCapabilities, and older releases use NetworkInfo. Wi-Fi helpers look up saved
 * configurations and the current connection by SSID or BSSID, with SSID matching going through
 * isSameSsid so quoted and bare names compare equal. bindToWifiNetwork and unbindProcessNetwork
 * pair up to route this process's traffic over Wi-Fi and later release it. getGatewayIp formats
 * the DHCP gateway as dotted text.
 */
package com.mibetro.midrive.base.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.mibetro.midrive.base.BaseApplication;

import java.util.List;
import java.util.regex.Pattern;

public class NetworkUtils {

    public static void disconnectWifiByPattern(Context context, boolean removeNetwork, Pattern p) {
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm == null)
            return;
        // The saved list is read before disconnecting, and every matching entry is handled, not
        // only the first.
        List<WifiConfiguration> wcs = wm.getConfiguredNetworks();
        wm.disconnect();
        if (wcs != null)
            for (WifiConfiguration wc : wcs) {
                // matches() needs the whole SSID to fit the pattern, and saved SSIDs are usually
                // stored wrapped in double quotes, so the pattern must allow for them.
                if (!TextUtils.isEmpty(wc.SSID) && p.matcher(wc.SSID).matches()) {
                    // Falls back to disabling the network when removal is not requested or fails
                    if (removeNetwork && wm.removeNetwork(wc.networkId)) {
                        // Persists the removal in the saved-network store before moving on to the
                        // next entry.
                        wm.saveConfiguration();
                        AppLog.logDebug("Utils disconnectWifi removeNetwork " + wc.SSID);
                        continue;
                    }
                    boolean disabled = wm.disableNetwork(wc.networkId);
                    AppLog.logDebug("Utils disconnectWifi disableNetwork " + wc.SSID + " " + disabled);
                }
            }
    }


    /**
     * Checks only the active network, so a device whose active network is Wi-Fi returns false even
     * with mobile data also on.
     */
    public static boolean isMobileConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                return false;
            }

            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }else {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // An unavailable active network counts as not mobile, even when its type is mobile.
            if (netInfo == null || !netInfo.isAvailable()) {
                return false;
            } else {
                int type = netInfo.getType();
                return type == ConnectivityManager.TYPE_MOBILE;
            }
        }
    }

    /**
     * On R and later, any active network with a capabilities object counts, without checking for
     * internet or validation capabilities. Older releases rely on NetworkInfo.isAvailable.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null){
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                return false;
            }

            return true;
        }else {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo == null ){
                return false;
            }
            return netInfo.isAvailable();
        }
    }

    public static boolean isWifiEnabled(Context context){
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Reports whether the Wi-Fi radio is on, not whether a network is joined; isWifiConnected
        // answers that.
        return wm != null && wm.isWifiEnabled();
    }

    public static void unbindProcessNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        // Passing null clears any earlier binding made by bindToWifiNetwork. Below Lollipop
        // neither call exists and nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isConnectedToBssid(Context context, String bssid) {
        // A null connection info or an empty BSSID yields false. A null bssid argument also yields
        // false, because equalsIgnoreCase returns false for null.
        WifiInfo connectionInfo = getConnectionInfo(context);
        if (connectionInfo == null || TextUtils.isEmpty(connectionInfo.getBSSID())) {
            return false;
        }
        String connectedBssid = connectionInfo.getBSSID();
        // BSSIDs are compared ignoring case, so "aa:bb:cc:dd:ee:ff" matches its upper-case form.
        if (connectedBssid.equalsIgnoreCase(bssid)) {
            return true;
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Scans every network, not only the active one, so a joined Wi-Fi that is not the
            // default route still counts.
            Network[] allNetworks = connMgr.getAllNetworks();
            for (Network n : allNetworks) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(n);
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    }
                }else{
                    // Before R, a Wi-Fi entry counts only when it is also connected. On R and
                    // later, the Wi-Fi transport alone is enough.
                    NetworkInfo networkInfo = connMgr.getNetworkInfo(n);
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            // Before Lollipop, the Wi-Fi NetworkInfo is looked up by type instead.
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    public static WifiInfo getConnectionInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = null;
        if (wm != null) {
            try {
                // Any exception from the framework is printed and swallowed, so callers get either
                // a WifiInfo or null.
                wifiinfo = wm.getConnectionInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wifiinfo;
    }

    public static void disconnectWifiBySsid(Context context, String ssid) {
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm == null)
            return;
        List<WifiConfiguration> wcs = wm.getConfiguredNetworks();
        // Disconnects from the current network first, then disables every saved entry whose SSID
        // matches, leaving those entries saved.
        wm.disconnect();
        if (wcs != null)
            for (WifiConfiguration wc : wcs) {
                if (isSameSsid(wc.SSID, ssid)) {
                    boolean disabled = wm.disableNetwork(wc.networkId);
                    AppLog.logDebug("Utils disconnectWifi disableNetwork " + wc.SSID + " " + disabled);
                }
            }
    }

    public static WifiConfiguration findConfiguredNetwork(Context context, String ssid) {
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> wcs = null;
        if (wm != null) {
            wcs = wm.getConfiguredNetworks();
        }
        if (wcs == null) {
            return null;
        }
        // Returns the first saved entry whose SSID matches and logs each one it scans. Returns
        // null when nothing matches or the list is unavailable.
        for (WifiConfiguration existingConfig : wcs) {
            AppLog.logDebug("existingConfig " + existingConfig.SSID);
            if (isSameSsid(existingConfig.SSID, ssid)) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Joins a network saved on the phone under this SSID; false when there is none.
     */
    public static boolean connectWifi(Context context, String ssid) {
        WifiConfiguration config = findConfiguredNetwork(context, ssid);
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The && chain stops at the first failure: with no saved entry, no manager, or
        // enableNetwork refusing, reconnect is never called. Passing true to enableNetwork asks
        // the system to disable the other saved networks so that this one is chosen.
        return config != null && wm != null && wm.enableNetwork(config.networkId, true) && wm.reconnect();
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isConnectedToAnySsid(Context context, List<String> ssids) {
        WifiInfo connectionInfo = getConnectionInfo(context);
        // A null connection or a null list yields false, and so does an empty list.
        if (connectionInfo != null && ssids != null) {
            for (String ssid : ssids) {
                if (isSameSsid(connectionInfo.getSSID(), ssid)) {
                    return true;
                }
            }
        }
        return false;
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isConnectedToSsid(Context context, String ssid) {
        WifiInfo connectionInfo = getConnectionInfo(context);
        // The current SSID, which the framework reports quoted for UTF-8 names, is compared
        // through isSameSsid.
        if (connectionInfo != null && isSameSsid(connectionInfo.getSSID(), ssid)) {
            return true;
        }
        return false;
    }

    /**
     * Null on either side never matches. Otherwise the names are compared ignoring case, either
     * directly or with one side wrapped in double quotes, so the quoted form "Home" matches both
     * Home and HOME.
     */
    public static boolean isSameSsid(String ssid1, String ssid2) {
        return ssid1 == null ? false :
                ssid2 == null ? false :
                        ssid1.equalsIgnoreCase(ssid2) || ssid1.equalsIgnoreCase("\"" + ssid2 + "\"") || ssid2.equalsIgnoreCase("\"" + ssid1 + "\"");
    }

    public static void bindToWifiNetwork(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return;
        }
        // Picks the first Wi-Fi network found, using the same tests as isWifiConnected. If none is
        // found, or on releases below Lollipop, the process binding is left unchanged.
        Network targetNetwork = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] allNetworks = connMgr.getAllNetworks();
            for (Network n : allNetworks) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(n);
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        targetNetwork = n;
                        break;
                    }
                }else{
                    NetworkInfo networkInfo = connMgr.getNetworkInfo(n);
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                        targetNetwork = n;
                        break;
                    }
                }
            }
        }
        if (targetNetwork != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // After binding, this process's sockets go over the chosen Wi-Fi network even when
                // another network is the default. Call unbindProcessNetwork to undo this.
                connMgr.bindProcessToNetwork(targetNetwork);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager.setProcessDefaultNetwork(targetNetwork);
            }
        }
    }

    public static String getGatewayIp() {
        WifiManager wifi = (WifiManager) BaseApplication.getAppContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            DhcpInfo d = wifi.getDhcpInfo();
            // A zero gateway means none was given, and the fixed fallback below is returned.
            if (d != null && d.gateway != 0) {
                StringBuilder ipStr = new StringBuilder();
                ipStr.append((d.gateway & 0xFF)).append('.');
                ipStr.append(((d.gateway >>>= 8) & 0xFF)).append('.');
                ipStr.append(((d.gateway >>>= 8) & 0xFF)).append('.');
                ipStr.append((d.gateway >>>= 8) & 0xFF);
                return ipStr.toString();
            }
        }
        // Returned whenever there is no Wi-Fi manager, no DHCP info, or a zero gateway.
        return "192.168.0.1";
    }
}
