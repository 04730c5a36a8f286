/*
 * Gathers static helpers for the scooter plugin. They map a device code to its BLE UUID pairs, key
 * prefix, plugin name and hotspot SSID prefix, and pick the plugin that serves a stored device.
 * They also AES-encrypt and AES-decrypt Base64 text with a Base64 key, build camera file URLs on
 * the hotspot address, and format versions, times and distances for display. They turn colour
 * codes and levels into resource ids. None of the methods keeps state between calls apart from the
 * two cipher settings and the hotspot address held in static fields.
 */
package com.mibetro.electricscooter.util;

import android.net.Uri;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.mibetro.electricscooter.ElectricScooterHighPlugin;
import com.mibetro.electricscooter.ElectricScooterPlugin;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.common.ScooterConstants;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.manager.DbService;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.electricscooter.ui.activity.MainActivity;
import com.mibetro.electricscooter.ui.activity.gallery.BaseGalleryActivity;
import com.mibetro.electricscooter.ui.activity.gallery.WifiConnectActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ScooterUtils {

    /**
     * Names both the key algorithm and the cipher transformation, so the provider's default mode
     * and padding for AES apply to encryption and decryption alike.
     */
    private static String ALGORITHM = "AES";
    /**
     * Used only when turning plaintext into bytes for encryption; decryptAes builds its result
     * with the platform default charset instead.
     */
    private static String CHARSET = "UTF-8";
    /**
     * The scooter's hotspot camera; the system property "mibetro.hotspot.url" points it elsewhere
     * (the start and the tests point it at the stand-in on this machine).
     */
    public static final String DEVICE_AP_ADDRESS = System.getProperty("mibetro.hotspot.url", ScooterConstants.DEVICE_AP_ADDRESS);

    /**
     * Clears the collected, searched and general position tables through DbService first, then
     * resets the database through DbManager.
     */
    public static void initManagers(Context context) {
        DbService dbService = DbService.getInstance(context);
        dbService.clearCollectionPositions();
        dbService.clearSearchPois();
        dbService.clearGeneralPositions();
        DbManager dbManager = DbManager.getInstance(context);
        dbManager.resetDatabase();
    }

    /**
     * Returns the map title when the showTraffic flag is set and the title is non-empty, the
     * unknown-location string when the title is empty, and the network-error string whenever the
     * flag is false.
     */
    public static String getLocationText(Context context, MapOptions mapOptions) {
        if (mapOptions.getShowTraffic()) {
            if (TextUtils.isEmpty(mapOptions.getTitle())) {
                return context.getString(R.string.elst_location_unknow);
            }
            return mapOptions.getTitle();
        } else {
            return context.getString(R.string.elst_location_net_error);
        }
    }

    /**
     * Only the two known codes are accepted; any other value, null included, throws
     * IllegalArgumentException, and getKeyPrefix, getPluginName and getSsidPrefix follow the same
     * rule.
     */
    public static List<Pair<UUID, UUID>> getSupportedUuids(String code) {
        if ("MaiElectriScooter".equals(code)) {
            return ScooterConstants.BASIC_UUID_PAIRS;
        } else if ("MaiHighElectriScooter".equals(code)) {
            return ScooterConstants.EXTENDED_UUID_PAIRS;
        }
        throw new IllegalArgumentException(code + " is not an available device!");
    }

    public static String getKeyPrefix(String code) {
        if ("MaiElectriScooter".equals(code)) {
            return "70mai_key_";
        } else if ("MaiHighElectriScooter".equals(code)) {
            return "70mai_key_";
        }
        throw new IllegalArgumentException(code + " is not an available device!");
    }

    public static String getPluginName(Context context, String code) {
        if ("MaiHighElectriScooter".equals(code)) {
            return context.getString(R.string.elst_mai_high_plugin_name);
        } else if ("MaiElectriScooter".equals(code)) {
            return context.getString(R.string.elst_mai_plugin_name);
        }
        throw new IllegalArgumentException(code + " is not an available device!");
    }

    /**
     * Returns true only when Wi-Fi is connected, the code is the high model and the SSID,
     * upper-cased, contains the high-model prefix; every other code yields false even on a
     * matching network.
     */
    public static boolean isHighDeviceWifi(Context context, String code) {
        if (NetworkUtils.isWifiConnected(context)) {
            // Wifi的连接速度及信号强度
            WifiInfo info = NetworkUtils.getConnectionInfo(context);
            if (null == info) {
                return false;
            }
            String ssid = info.getSSID();
            if (null == ssid) {
                return false;
            }
            ssid = ssid.toUpperCase();
            if (code.equals("MaiHighElectriScooter")) {
                return ssid.contains("MAIOS-".toUpperCase());
            }
        }
        return false;
    }

    /**
     * Returns null when no device row exists for the id, or when neither plugin lists the stored
     * module and type.
     */
    public static IPlatformPlugin getPluginForDevice(Context context, String deviceId) {
        DbService dbService = DbService.getInstance(context);
        DBDevice dbDevice = dbService.getDevice(deviceId);
        if (dbDevice != null) {
            DeviceType deviceType = new DeviceType();
            deviceType.setModule(dbDevice.getModule());
            deviceType.setType(dbDevice.getType());
            return findPluginForType(context, deviceType);
        }

        return null;
    }

    public static void startMainActivity(Context context, String deviceId, String deviceCode) {
        Intent intent = new Intent();
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes
        // Android throw, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("plugin", deviceCode);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Both arguments are Base64 text; any failure, such as a bad key length, bad Base64 or bad
     * padding, is logged and turned into a null return.
     */
    public static String decryptAes(String aesStr, String privateKey) {
        try {
            byte[] key = Base64.decode(privateKey, Base64.DEFAULT);
            SecretKeySpec sKey = new SecretKeySpec(key, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, sKey);
            byte[] cryptedData = Base64.decode(aesStr, Base64.DEFAULT);
            byte[] decodedData = cipher.doFinal(cryptedData);

            // Bytes are decoded with the platform default charset, not the CHARSET field.
            return new String(decodedData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void notifyAutoRefresh(Context context) {
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    public static String getSsidPrefix(String code) {
        if ("MaiElectriScooter".equals(code)) {
            return "MAIOSA1-";
        } else if ("MaiHighElectriScooter".equals(code)) {
            return "MAIOS-";
        }
        throw new IllegalArgumentException(code + " is not an available device!");
    }

    /**
     * Mirrors decryptAes: the key is Base64-decoded, the UTF-8 bytes are encrypted, and the result
     * is Base64 text in the URL-safe alphabet; any exception gives null.
     */
    public static String encryptAes(String content, String publicKey) {
        AppLog.logDebug("encrypt content");
        try {
            byte[] key = Base64.decode(publicKey, Base64.DEFAULT);
            SecretKeySpec sKey = new SecretKeySpec(key, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            byte[] byteContent = content.getBytes(CHARSET);
            cipher.init(Cipher.ENCRYPT_MODE, sKey);
            byte[] result = cipher.doFinal(byteContent);
            String value = Base64.encodeToString(result, Base64.URL_SAFE);

            // Android's URL_SAFE flag alone still wraps long output with line breaks, so every
            // whitespace character is stripped to give a single-line token.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(value);
            return m.replaceAll("");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The high plugin is checked first, so a type listed by both plugins resolves to the high
     * plugin.
     */
    public static IPlatformPlugin findPluginForType(Context context, DeviceType deviceType) {
        if (ElectricScooterHighPlugin.getInstance(context).supportList().contains(deviceType)) {
            return ElectricScooterHighPlugin.getInstance(context);
        } else if (ElectricScooterPlugin.getInstance(context).supportList().contains(deviceType)) {
            return ElectricScooterPlugin.getInstance(context);
        }
        return null;
    }

    /**
     * Levels above 3 use the normal value colour; 3 and below, zero and negatives use red.
     */
    public static int getLevelColor(Context context, int profit) {
        if (profit > 3) {
            return R.color.data_view_value;
        } else {
            return R.color.data_view_value_red;
        }
    }

    /**
     * Colour codes 1 and 5, an empty code and any unknown code all give the default background; 2,
     * 3, 4 and 6 pick their own.
     */
    public static int getBleBackgroundRes(Context context, String colorArg) {
        if (TextUtils.isEmpty(colorArg)) {
            return R.mipmap.bg_main_ble_conneted_default;
        }
        switch (colorArg) {
            case "1":
                return R.mipmap.bg_main_ble_conneted_default;
            case "2":
                return R.mipmap.bg_main_ble_conneted_red;
            case "3":
                return R.mipmap.bg_main_ble_conneted_blue;
            case "4":
                return R.mipmap.bg_main_ble_conneted_yellow;
            case "5":
                return R.mipmap.bg_main_ble_conneted_default;
            case "6":
                return R.mipmap.bg_main_ble_conneted_black_gold;
            default:
                return R.mipmap.bg_main_ble_conneted_default;
        }
    }

    /**
     * The folder and file name are appended as they are, so the caller supplies the slashes; only
     * the user name is URI-encoded.
     */
    public static String buildFileUrl(String folder, String fileName, String userName) {
        return DEVICE_AP_ADDRESS + folder + fileName + "?userName=" + Uri.encode(userName);
    }

    public static String buildThumbnailUrl(String fileName, String userName) {
        // Swaps the extension for jpg when a dot exists past the first character, e.g. "a.mp4"
        // becomes "a.jpg"; ".mp4" or a name without a dot is used unchanged.
        if (fileName.lastIndexOf(".") > 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf(".") + 1) + "jpg";
        }
        return DEVICE_AP_ADDRESS + "/thumbnail/" + fileName + "?userName=" + Uri.encode(userName);
    }

    /**
     * An empty code gives the grey image, but an unrecognised non-empty code gives white.
     */
    public static int getThumbnailRes(Context context, String colorArg) {
        if (TextUtils.isEmpty(colorArg)) {
            return R.mipmap.elst_thumb_shrekey_wxmin_program_grey;
        }
        switch (colorArg) {
            case "1":
                return R.mipmap.elst_thumb_shrekey_wxmin_program_white;
            case "2":
                return R.mipmap.elst_thumb_shrekey_wxmin_program_red;
            case "3":
                return R.mipmap.elst_thumb_shrekey_wxmin_program_blue;
            case "4":
                return R.mipmap.elst_thumb_shrekey_wxmin_program_yellow;
            case "5":
                return R.mipmap.elst_thumb_shrekey_wxmin_program_grey;
            case "6":
                return R.mipmap.elst_thumb_shrekey_wxmin_program_black_gold;
            default:
                return R.mipmap.elst_thumb_shrekey_wxmin_program_white;
        }
    }

    /**
     * Only the high model gets an SSID: its prefix plus the last four characters of the key, e.g.
     * a key ending "AB12" gives "MAIOS-AB12"; a key shorter than four characters makes substring
     * throw.
     */
    public static String buildHotspotSsid(WifiConnectActivity activity, String code, String publicKey) {
        if (TextUtils.isEmpty(publicKey)) {
            return null;
        }

        if (code.equals("MaiHighElectriScooter")) {
            return "MAIOS-" + publicKey.substring(publicKey.length() - 4);
        }

        return null;
    }

    // Each dot-separated part is weighted by a power of 1000; unparsable parts count as 0
    public static long parseVersion(String version) {
        // Worked example: "1.4.23" has three parts, so it gives 1·1000² + 4·1000 + 23 = 1004023. A
        // part of 1000 or more spills into the next weight, and strings with different part counts
        // do not line up, e.g. "1.4" gives 1004.
        String[] tmp = version.split("\\.");
        long ret = 0;
        long pow = 1000;
        for (int i = 0; i < tmp.length; i++) {
            int j = tmp.length - i - 1;
            int cur = 0;
            try {
                cur = Integer.parseInt(tmp[i]);
            } catch (Exception ignore) {
            }
            // Math.pow returns a double, and the compound assignment narrows the sum back to long.
            ret += cur * Math.pow(pow, j);
        }
        return ret;
    }

    /**
     * Uses the same flag tests as getLocationText but reads the subtitle, and appends the nearby
     * suffix when the showCompass flag is set.
     */
    public static String getLocationDescription(Context context, MapOptions mapOptions) {
        if (mapOptions.getShowTraffic()) {
            if (TextUtils.isEmpty(mapOptions.getSubtitle())) {
                return context.getString(R.string.elst_location_unknow);
            }
            String address = mapOptions.getSubtitle();
            if (mapOptions.getShowCompass()) {
                address += context.getString(R.string.elst_loocation_nearby);
            }
            return address;
        } else {
            return context.getString(R.string.elst_location_net_error);
        }
    }

    /**
     * Reconnects to the SSID that is currently reported, doing the connect call on a new thread so
     * the caller is not blocked; nothing happens when no connection info is available.
     */
    public static void reconnectWifi(Context context) {
        WifiInfo info = NetworkUtils.getConnectionInfo(context);
        if (null != info) {
            final String ssid = info.getSSID();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NetworkUtils.connectWifi(context, ssid);
                }
            }).start();
        }
    }

    /**
     * Dates in another calendar year than now use the full yyyy-MM-dd form, even when they are
     * minutes apart across New Year.
     */
    public static String formatRelativeTime(Date target, Date now, Context context) {
        SimpleDateFormat yearFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat monthFmt = new SimpleDateFormat("MM-dd", Locale.getDefault());
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTime(target);
        if (nowCal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR)) {
            Long diff = nowCal.getTimeInMillis() - targetCal.getTimeInMillis();
            // A target equal to or after now, or more than 24 hours before it, falls back to the
            // MM-dd form.
            if (diff <= 0 || diff > 24 * 60 * 60 * 1000) {
                return monthFmt.format(target);
            } else {
                // Hours and minutes are floored, e.g. a 90-minute gap is 5400000 ms and shows as 1
                // hour; a gap of exactly 60 s still counts as seconds because the minute test is
                // strict.
                if (diff >= 60 * 60 * 1000) {
                    return context.getString(R.string.a_few_hour_ago, diff / (60 * 60 * 1000));
                } else if (diff > 60 * 1000) {
                    return context.getString(R.string.a_few_min_ago, diff / (60 * 1000));
                } else {
                    return context.getString(R.string.a_few_second_ago);
                }
            }
        } else {
            return yearFmt.format(target);
        }
    }

    /**
     * Copies id, address, coordinates, name and time field by field; a null entity gives null.
     */
    public static DBSearchPoi toDbSearchPoi(PoiEntity poiEntity) {
        if (poiEntity == null) {
            return null;
        }
        DBSearchPoi dbSearchPoi = new DBSearchPoi();
        dbSearchPoi.setId(poiEntity.getId());
        dbSearchPoi.setAddress(poiEntity.getAddress());
        dbSearchPoi.setLatitude(poiEntity.getLatitude());
        dbSearchPoi.setLongitude(poiEntity.getLongitude());
        dbSearchPoi.setName(poiEntity.getName());
        dbSearchPoi.setTime(poiEntity.getTime());

        return dbSearchPoi;
    }

    /**
     * Converts metres to kilometres with one decimal, e.g. 1234 gives 1.234, then 1 plus
     * round(2.34) = 2 tenths, so "1.2"; 1960 rounds 9.6 up to 10 tenths and gives "2.0". A null
     * argument fails on unboxing.
     */
    public static String formatDistance(Double distance) {
        double doubleValue = distance / 1000;
        int intPart = (int) doubleValue;
        int decimalPart = (int) Math.round((doubleValue - intPart) * 10);
        double result = intPart + decimalPart / 10.0;
        return String.format(Locale.getDefault(), "%.1f", result);

    }

    /**
     * Signal of 90 or more is green, 20 to 89 is the normal colour, and anything below 20,
     * negatives included, is red.
     */
    public static int getSignalColor(Context context, int s) {
        if (s >= 90) {
            return R.color.data_view_value_green;
        } else if (s >= 20) {
            return R.color.data_view_value;
        } else {
            return R.color.data_view_value_red;
        }
    }

    /**
     * Empty and unknown colour codes both fall back to the white icon.
     */
    public static int getDeviceIconRes(Context context, String colorArg) {
        if (TextUtils.isEmpty(colorArg)) {
            return R.mipmap.elst_ic_mai_simple_device_white;
        }
        switch (colorArg) {

            case "1":
                return R.mipmap.elst_ic_mai_simple_device_white;
            case "2":
                return R.mipmap.elst_ic_mai_simple_device_red;
            case "3":
                return R.mipmap.elst_ic_mai_simple_device_blue;
            case "4":
                return R.mipmap.elst_ic_mai_simple_device_yellow;
            case "5":
                return R.mipmap.elst_ic_mai_simple_device_grey;
            case "6":
                return R.mipmap.elst_ic_mai_simple_device_black_gold;
            default:
                return R.mipmap.elst_ic_mai_simple_device_white;
        }
    }

    public static boolean isFirmwareSupported(String firmwareVersion) {
        // The threshold parses to 1004023, so only three-part versions compare as intended, e.g.
        // "1.5.0" gives 1005000 and passes, while "1.4.9" gives 1004009 and fails.
        return !TextUtils.isEmpty(firmwareVersion) && ScooterUtils.parseVersion(firmwareVersion) >= ScooterUtils.parseVersion("1.4.23");
    }

    /**
     * The left button gets no listener; the right one first passes the code to the application's
     * onCodeChanged and then leaves the gallery for the given id.
     */
    public static void showDownloadSuccess(Context activity, String id, Short code) {
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setMessageText(activity.getString(R.string.elst_media_download_success));
        messageDialog.setLeftButton(activity.getString(R.string.elst_ignore_view), null);
        messageDialog.setRightButton(activity.getString(R.string.notify_action_see), v -> {
            BaseApplication.from(activity).onCodeChanged(code);
            BaseGalleryActivity.exitGallery(activity, id);
        });
        messageDialog.show();
    }
}
