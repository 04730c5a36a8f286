package com.mibetro.midrive.base.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.CommonBaseActivity;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import io.reactivex.functions.Action;

import java.io.File;

/**
 * App-wide helpers: starting screens and system settings, device facts, and texts for places.
 */
public class AppHelper {

    public static void startActivity(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the fragment alone in a CommonBaseActivity, with the bundle as its arguments.
     */
    public static void startFragmentActivity(Context context, Class<?> fragmentClass, Bundle params) {
        Intent intent = new Intent(context, CommonBaseActivity.class);
        intent.putExtra("fragment_param_class", fragmentClass.getName());
        if (params != null) {
            intent.putExtra("fragment_param_data", params);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Runs ready when Bluetooth is on. Otherwise asks the user to turn it on: cancel runs cancel,
     * the other button opens the Bluetooth settings.
     */
    public static void checkBluetoothEnvironment(final CustomActivity activity, final Action cancel, final Action ready) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            activity.runWhenVisible(ready);
            return;
        }
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessageText(activity.getString(R.string.bluetooth_not_enabled));
        dialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runWhenVisible(cancel);
            }
        });
        dialog.setRightButton(activity.getString(R.string.goto_set), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBluetoothSettings(activity);
            }
        });
        dialog.show();
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startSettings(context, intent);
    }

    public static void openLocationSettings(Context context) {
        startSettings(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void openWifiSettings(Context context) {
        startSettings(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void openBluetoothSettings(Context context) {
        startSettings(context, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    private static void startSettings(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.logError("AppHelper", "no settings screen for " + intent.getAction());
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * True while the phone is joined to a device's own Wi-Fi: an SSID that starts with the Wi-Fi
     * prefix of one of the loaded plugins.
     */
    public static boolean isConnectedToPluginWifi(Context context) {
        BaseApplication application = BaseApplication.from(context);
        WifiInfo info = context == null ? null : NetworkUtils.getConnectionInfo(context);
        if (application == null || info == null || info.getSSID() == null) {
            return false;
        }
        String ssid = info.getSSID().replace("\"", "");
        for (IPlatformPlugin plugin : application.getPlatformPlugins().values()) {
            String prefix = plugin.getWifiSSIDPrefix();
            if (!TextUtils.isEmpty(prefix) && ssid.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The type for the file's extension, or defaultType when the extension is unknown.
     */
    public static String getMimeType(File file, String defaultType) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? defaultType : type;
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    /**
     * Null when the text is not JSON of that type.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The place name of a located position, or why there is none.
     */
    public static String getLocationName(Context context, MapOptions options) {
        if (!options.getShowTraffic()) {
            return context.getString(R.string.location_net_error);
        }
        return TextUtils.isEmpty(options.getTitle()) ? context.getString(R.string.location_unknown) : options.getTitle();
    }

    /**
     * The address of a located position, marked as nearby when it is not exact.
     */
    public static String getLocationAddress(Context context, MapOptions options) {
        if (!options.getShowTraffic()) {
            return context.getString(R.string.location_net_error);
        }
        if (TextUtils.isEmpty(options.getSubtitle())) {
            return context.getString(R.string.location_unknown);
        }
        return options.getShowCompass() ? options.getSubtitle() + context.getString(R.string.location_nearby) : options.getSubtitle();
    }
}
