/*
 * Static helpers for the dash-cam module. They resolve a device or model string to its plugin
 * singleton, display name, Wi-Fi prefix, firmware file name and group codes; format IP addresses,
 * resolutions, dates and sizes; and drive screens, dialogs, the clipboard, local broadcasts and
 * media files. Model strings are the shared key, so adding a model means extending the switch
 * tables together, and getWifiPrefix and getPluginRegex must list the same prefixes. Menu
 * visibility is stored per channel: saveMenuSettings or saveHisiMenuSettings write a JSON list
 * under the channel id, and filterMenuSettings later reads it to prune a layout's menu list, so a
 * save must come first. The Observable helpers wrap file probing and recording in RxJava pipelines
 * that end in BaseApplication callbacks.
 */
package com.mibetro.dashcam.util;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.DrawableRes;

import com.google.protobuf.nano.MessageNano;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.MJDashCam;
import com.mibetro.dashcam.MJDashCam1s;
import com.mibetro.dashcam.MJMirrorDashCam;
import com.mibetro.dashcam.Mai1300HisDashCam;
import com.mibetro.dashcam.Mai1500HisiDashCam;
import com.mibetro.dashcam.Mai1500HisiDashCamIntl;
import com.mibetro.dashcam.Mai16HisDashCam;
import com.mibetro.dashcam.Mai2200HisiDashCam;
import com.mibetro.dashcam.Mai2400HisiDashCam;
import com.mibetro.dashcam.Mai2401HisiDashCam;
import com.mibetro.dashcam.Mai2500HisiDashCam;
import com.mibetro.dashcam.Mai2500HisiDashCamInland;
import com.mibetro.dashcam.Mai2800HisiDashCam;
import com.mibetro.dashcam.Mai4KHisDashCam;
import com.mibetro.dashcam.MaiDashCam;
import com.mibetro.dashcam.MaiDashCam1s;
import com.mibetro.dashcam.MaiDashCamLowCostDown;
import com.mibetro.dashcam.MaiHisiDashCam;
import com.mibetro.dashcam.MaiHisiDashCam2;
import com.mibetro.dashcam.MaiHisiMirrorDashCam;
import com.mibetro.dashcam.MaiStreamMediaDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.DashcamDeviceHelper;
import com.mibetro.dashcam.ble.DeviceSessionFactory;
import com.mibetro.dashcam.api.ApiConstants;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.download.BackgroundChecker;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.message.Envelope;
import com.mibetro.dashcam.message.Toggles;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.activity.menusetting.callback.IndexCallback;
import com.mibetro.dashcam.ui.contract.Loadable;
import com.mibetro.dashcam.ui.download.StreamFilterTask;
import com.mibetro.dashcam.ui.presenter.impl.CompressionDialogCallback;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SingleChoiceDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.base.util.VersionUtils;
import com.mibetro.midrive.viewer.StreamPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.viewer.Mp4RSDataReader;

/**
 * All members are static, and callers pass in whatever Context each helper needs.
 */
public class DashCamUtils {

    private static long lastUpdateTime;

    /**
     * 格式化Ip地址
     */
    public static String formatIpAddress(int ipAddress) {
        // Reads the int lowest byte first, shifting right 8 bits per octet with >>> so sign bits
        // never leak in. Example: 0x0100A8C0 gives 0xC0=192, then 0xA8=168, then 0x00=0, and the
        // last term shifts the remaining 0x0100 once more to give 1, producing 192.168.0.1. Each
        // compound shift updates ipAddress before the next term reads it, so the order of terms
        // matters.
        return (ipAddress & 0xff) + "."
                + ((ipAddress >>>= 8) & 0xff) + "."
                + ((ipAddress >>>= 8) & 0xff) + "."
                + (ipAddress >>> 8 & 0xff);
    }


    /**
     * Disconnects the given SSID on a new, unmanaged thread so the caller, such as
     * checkCurrentWifi, does not block on the Wi-Fi call. Nothing reports back when the disconnect
     * finishes.
     */
    public static void runInBackground(final Context context, final String ssid) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                NetworkUtils.disconnectWifiBySsid(context, ssid);
            }
        }).start();
    }

    /**
     * Registers the BackgroundChecker listener, then launches MainActivity with the device id in
     * the "deviceId" extra. FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts,
     * because Android requires it when an application or service context starts an activity.
     */
    public static void startMainWithDevice(Context context, String device) {
        BackgroundChecker.getInstance(context).registerListener();

        Intent intent = new Intent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("deviceId", device);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Looks the id up in the device database and maps its stored type and module to a plugin.
     * Returns null when no row exists or when no plugin claims the type.
     */
    public static IPlatformPlugin getPluginByDeviceId(Context context, String deviceId) {
        DBDevice device = DeviceDbService.getInstance(context).loadDevice(deviceId);
        if (device != null)
            return getPluginForDevice(context, device);
        return null;
    }

    /**
     * Asks each plugin singleton in turn whether its supportList contains the type and returns the
     * first one that does. If two plugins list the same type, the earlier check in this chain
     * wins. A new plugin class must be added to the chain, or devices of its type resolve to null.
     */
    public static IPlatformPlugin getPluginForType(Context context, DeviceType deviceType) {
        if (MJDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MJDashCam.getInstance(context);
        } else if (MaiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MaiDashCam.getInstance(context);
        } else if (MJMirrorDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MJMirrorDashCam.getInstance(context);
        } else if (MJDashCam1s.getInstance(context).supportList().contains(deviceType)) {
            return MJDashCam1s.getInstance(context);
        } else if (MaiHisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MaiHisiDashCam.getInstance(context);
        } else if (MaiHisiMirrorDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MaiHisiMirrorDashCam.getInstance(context);
        } else if (MaiHisiDashCam2.getInstance(context).supportList().contains(deviceType)) {
            return MaiHisiDashCam2.getInstance(context);
        } else if (MaiDashCam1s.getInstance(context).supportList().contains(deviceType)) {
            return MaiDashCam1s.getInstance(context);
        } else if (MaiDashCamLowCostDown.getInstance(context).supportList().contains(deviceType)) {
            return MaiDashCamLowCostDown.getInstance(context);
        } else if (MaiStreamMediaDashCam.getInstance(context).supportList().contains(deviceType)) {
            return MaiStreamMediaDashCam.getInstance(context);
        } else if (Mai4KHisDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai4KHisDashCam.getInstance(context);
        } else if (Mai16HisDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai16HisDashCam.getInstance(context);
        } else if (Mai1300HisDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1300HisDashCam.getInstance(context);
        } else if (Mai2500HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2500HisiDashCam.getInstance(context);
        } else if (Mai2500HisiDashCamInland.getInstance(context).supportList().contains(deviceType)) {
            return Mai2500HisiDashCamInland.getInstance(context);
        } else if (Mai2800HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2800HisiDashCam.getInstance(context);
        } else if (Mai2400HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2400HisiDashCam.getInstance(context);
        } else if (Mai2401HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2401HisiDashCam.getInstance(context);
        } else if (Mai1500HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai1500HisiDashCam.getInstance(context);
        } else if (Mai1500HisiDashCamIntl.getInstance(context).supportList().contains(deviceType)) {
            return Mai1500HisiDashCamIntl.getInstance(context);
        } else if (Mai2200HisiDashCam.getInstance(context).supportList().contains(deviceType)) {
            return Mai2200HisiDashCam.getInstance(context);
        }
        return null;
    }

    /**
     * Copies only module and type into a fresh DeviceType, so the lookup relies on DeviceType
     * equality over those two fields, as used by supportList().contains.
     */
    public static IPlatformPlugin getPluginForDevice(Context context, DBDevice device) {
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(device.getModule());
        deviceType.setType(device.getType());
        return getPluginForType(context, deviceType);
    }

    /**
     * String.split takes a regex, but a lone dash has no special meaning, so this splits on every
     * dash. Trailing empty parts are dropped: "a-b-" yields [a, b], while "a--b" yields [a, , b].
     * A null input throws.
     */
    public static String[] splitByDash(String string) {
        return string.split("-");
    }

    /**
     * Inverse of splitByDash: {"a","b","c"} becomes "a-b-c", because the loop breaks before
     * appending a dash after the last element. Null or empty input yields an empty string.
     */
    public static String joinWithDash(String[] strings) {
        if (strings == null || strings.length == 0)
            return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strings.length; i++) {
            sb.append(strings[i]);
            if (i == strings.length - 1) {
                break;
            }
            sb.append("-");
        }
        return sb.toString();
    }

    /**
     * Maps both status vocabularies the devices report, words such as "Normal" and codes such as
     * "SDOK", onto one SDSTATUS value. Null and any unlisted string give UNKNOW. The two spellings
     * of too-many-files differ: "TooManyOtherFiles" goes to UNUSE with the needs-format cases,
     * while "SDTOOMANYOTHERFILES" gives ILLEGALFILE.
     */
    public static SDSTATUS getSdStatus(String status) {
        if (status == null) {
            return SDSTATUS.UNKNOW;
        }
        switch (status) {
            case "Normal":
            case "SDOK":
                return SDSTATUS.OK;
            case "LowSpace":
            case "SDLOWCAP":
                return SDSTATUS.LOWCAP;
            case "Broken":
            case "SDERROR":
                return SDSTATUS.BREAKEN;
            case "NotFound":
            case "SDNONE":
                return SDSTATUS.NONO;
            case "Optimizing":
            case "SDCHECKING":
                return SDSTATUS.CHECKING;
            case "TooManyOtherFiles":
            case "FirstUse":
            case "SDNEEDFORMAT":
                return SDSTATUS.UNUSE;
            case "LowClass":
            case "SDLOWCLASS":
                return SDSTATUS.LOWCLASS;
            case "LowWrSpd":
            case "SDLOWWRSPD":
                return SDSTATUS.LOWSPD;
            case "Error":
            case "SDUNRECOGNITION":
                return SDSTATUS.ERROR;
            case "SDTOOMANYOTHERFILES":
                return SDSTATUS.ILLEGALFILE;
            case "USE_LONG_TIME":
                return SDSTATUS.USE_LONG_TIME;
            default:
                return SDSTATUS.UNKNOW;
        }
    }

    /**
     * Linear search by equals. When nothing matches it returns 0, not -1, so callers such as
     * getEdogAdName fall back to the first entry. A null target never matches; a null element in
     * the array throws.
     */
    public static int indexOfString(String[] strings, String string) {
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(string)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A switch on a String throws NullPointerException for a null model, here and in the other
     * unguarded model switches below. Every model not listed under 1, 2 or 4, including unknown
     * strings, falls through to group 3.
     */
    public static int getModelGroup(String model) {
        switch (model) {
            case "MJDashCam":
            case "MAIDashCam":
                return 1;
            case "MJMirrorDashCam":
            case "MJDashCam1s":
            case "MAIDashCam1s":
            case "MaiDashCamLowCostDown":
            case "Mai2800HisiDashCam":
                return 2;
            case "Mai2200HisiDashCam":
                return 4;
            case "MAIHisiDashCam":
            case "MAIHisiMirrorDashCam":
            case "MAIHisiDashCam2":
            case "MAIStreamMediaDashCam":
            case "MAI4KHisiDashCam":
            case "Mai16HisDashCam":
            default:
                return 3;
        }
    }

    /**
     * Returns width over height of the preview: 4D / 3 (about 1.333) for the four listed models,
     * and 16D / 9 (about 1.778) for all others, including unknown ones. The D suffix forces double
     * division, so the result is not truncated to 1.
     */
    public static double getAspectRatio(String model) {
        switch (model) {
            case "MAIHisiDashCam2":
            case "MAIStreamMediaDashCam":
            case "MAI4KHisiDashCam":
            case "Mai16HisDashCam":
                return 4D / 3;
            case "MAIHisiDashCam":
            case "MAIHisiMirrorDashCam":
            default:
                return 16D / 9;
        }
    }

    /**
     * Kind 0 for the four listed models, 2 for two, 1 for three, and 3 for every other model,
     * including unknown strings.
     */
    public static int getModelKind(String model) {
        switch (model) {
            case "MJDashCam":
            case "MAIDashCam":
            case "MJMirrorDashCam":
            case "MJDashCam1s":
                return 0;
            case "MAIHisiDashCam":
            case "MAIHisiMirrorDashCam":
                return 2;
            case "MAIDashCam1s":
            case "MaiDashCamLowCostDown":
            case "Mai2800HisiDashCam":
                return 1;
            default:
                return 3;
        }
    }

    /**
     * Unlike the other model switches, a null model is handled explicitly and gets the same
     * default name as an unknown model. Some names carry an extension and some do not; callers
     * receive exactly these strings.
     */
    public static String getFirmwareFileName(String model) {
        if (model == null) {
            return "SD_CarDV.bin";
        }
        switch (model) {
            case "MAIHisiDashCam2":
                return "FW_DR0007.zip";
            case "MAIStreamMediaDashCam":
                return "FW_DR0009.zip";
            case "MAI4KHisiDashCam":
                return "FW_DR0011.zip";
            case "MAIHisiDashCam":
                return "FW_DR0005.zip";
            case "MAIHisiMirrorDashCam":
                return "FW_DR0006.zip";
            case "MJDashCam1s":
                return "DashCam1s_0004.lzma";
            case "MAIDashCam1s":
                return "FW_DR0008.lzma";
            case "MaiDashCamLowCostDown":
                return "FW_DR0010.lzma";
            case "MJMirrorDashCam":
                return "FW_DR0003.lzma";
            case "Mai1300HisDashCam":
                return "FW_DR1300";
            case "Mai2500HisiDashCam":
            case "Mai2500HisiDashCamInland":
                return "FW_DR2500";
            case "Mai2800HisiDashCam":
                return "FW_DR2800.lzma";
            case "Mai2400HisiDashCam":
                return "FW_DR2400";
            case "Mai2401HisiDashCam":
                return "FW_DR2401";
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
                return "FW_DR1500";
            case "Mai2200HisiDashCam":
                return "FW_DR2200";
            case "Mai16HisDashCam":
                return "FW_DR0016.zip";
            default:
                return "SD_CarDV.bin";
        }
    }

    /**
     * Tier 1 for the listed models and tier 2 for everything else, so a newly added model defaults
     * to tier 2 until it is listed here.
     */
    public static int getModelTier(String model) {
        switch (model) {
            case "MAIHisiDashCam":
            case "MAIHisiMirrorDashCam":
            case "MAIHisiDashCam2":
            case "MAIStreamMediaDashCam":
            case "MAI4KHisiDashCam":
            case "Mai16HisDashCam":
            case "Mai1300HisDashCam":
            case "Mai2500HisiDashCam":
            case "Mai2500HisiDashCamInland":
            case "Mai2400HisiDashCam":
            case "Mai2401HisiDashCam":
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
            case "Mai2200HisiDashCam":
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Only "MAIDashCam" and "MAIDashCam1s" get LEGACY_MODE. Every case listed below them falls
     * through to default and returns DEFAULT_MODE, the same as an unknown model. The result
     * matches getModelCodec for every input.
     */
    public static int getCodecMode(String model) {
        switch (model) {
            case "MAIDashCam":
            case "MAIDashCam1s":
                return ApiConstants.LEGACY_MODE;
            case "Mai1300HisDashCam":
            case "Mai2500HisiDashCam":
            case "Mai2500HisiDashCamInland":
            case "Mai2400HisiDashCam":
            case "Mai2401HisiDashCam":
            case "Mai2200HisiDashCam":
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
            case "MAIHisiDashCam":
            case "MAIHisiMirrorDashCam":
            case "MAIHisiDashCam2":
            case "MAIStreamMediaDashCam":
            case "MAI4KHisiDashCam":
            case "Mai2800HisiDashCam":
            case "MaiDashCamLowCostDown":
            case "Mai16HisDashCam":
            default:
                return ApiConstants.DEFAULT_MODE;
        }
    }

    /**
     * Same mapping as getCodecMode: LEGACY_MODE for the two listed models, DEFAULT_MODE otherwise.
     */
    public static int getModelCodec(String model) {
        switch (model) {
            case "MAIDashCam":
            case "MAIDashCam1s":
                return ApiConstants.LEGACY_MODE;
            default:
                return ApiConstants.DEFAULT_MODE;
        }
    }

    /**
     * True only for the three listed models, false for everything else.
     */
    public static boolean isPrimaryGroup(String model) {
        switch (model) {
            case "MAIHisiDashCam2":
            case "MAIStreamMediaDashCam":
            case "MAI4KHisiDashCam":
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the SSID prefix a model's access point advertises. The set must stay in step with
     * getPluginRegex, which checkCurrentWifi uses to recognise camera networks. Each check calls
     * equals on the literal, so a null model reaches the throw instead of causing a
     * NullPointerException. Any unknown model throws IllegalArgumentException.
     */
    public static String getWifiPrefix(String model) {
        if ("MJDashCam".equals(model)) {
            return "midr-cardvr-v1";
        } else if ("MAIDashCam".equals(model)) {
            return "70mai_d01_";
        } else if ("MJMirrorDashCam".equals(model)) {
            return "MiRMCam_v1_";
        } else if ("MJDashCam1s".equals(model)) {
            return "MiDashCam1s_v2_";
        } else if ("MAIHisiDashCam".equals(model)) {
            return "70mai_d02_";
        } else if ("MAIHisiMirrorDashCam".equals(model)) {
            return "70mai_d03_";
        } else if ("MAIHisiDashCam2".equals(model)) {
            return "70mai_d05_";
        } else if ("MAIDashCam1s".equals(model)) {
            return "70mai_d06_";
        } else if ("MAIStreamMediaDashCam".equals(model)) {
            return "70mai_d07_";
        } else if ("MaiDashCamLowCostDown".equals(model)) {
            return "70mai_d08_";
        } else if ("MAI4KHisiDashCam".equals(model)) {
            return "70mai_A800_4K_";
        } else if ("Mai16HisDashCam".equals(model)) {
            return "70mai_A500_";
        } else if ("Mai1300HisDashCam".equals(model)) {
            return "70mai_M300_";
        } else if ("Mai2500HisiDashCam".equals(model)) {
            return "70mai_Pro Plus+_";
        } else if ("Mai2500HisiDashCamInland".equals(model)) {
            return "70mai_A500S_";
        } else if ("Mai2800HisiDashCam".equals(model)) {
            return "70mai_A800S_";
        } else if ("Mai2400HisiDashCam".equals(model)) {
            return "70mai_A400_";
        } else if ("Mai2401HisiDashCam".equals(model)) {
            return "70mai_C460_";
        }else if ("Mai1500HisiDashCam".equals(model) || "Mai1500HisiDashCamIntl".equals(model)) {
            return "70mai_M500_";
        } else if ("Mai2200HisiDashCam".equals(model)) {
            return "70mai_X200_";
        }

        throw new IllegalArgumentException(model + " is not an available device!");
    }

    /**
     * Treats null or empty, all-zero, and 02:00:00:00:00:00 as invalid. The last is the fixed
     * placeholder Android reports when an app may not read the real hardware address.
     */
    public static boolean isInvalidMac(String mac) {
        return TextUtils.isEmpty(mac) || TextUtils.equals(mac, "02:00:00:00:00:00") || TextUtils.equals(mac, "00:00:00:00:00:00");
    }

    /**
     * Delegates to VersionUtils.isNewerVersion with "1.0.0" first and the device version second.
     * Which side must be newer is decided by that method, so check its argument order before
     * relying on this name.
     */
    public static boolean isVersionAtLeast100(String currentVersion) {
        return VersionUtils.isNewerVersion("1.0.0", currentVersion);
    }

    /**
     * 判断是否是 Android N 及之后
     */
    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Passes deviceId as the plugin argument to DeviceDbService.deleteDevicesByPlugin, which
     * performs the deletion.
     */
    public static void removeDevice(Context context, String deviceId) {
        DeviceDbService.getInstance(context).deleteDevicesByPlugin(deviceId);
    }


    /**
     * edog_ad_code and edog_ad_name are parallel string arrays: the code's position in the first
     * array picks the name from the second, so both must keep the same order and length. An
     * unknown code resolves to index 0 and returns the first name instead of failing.
     */
    public static String getEdogAdName(Context context, String code) {
        String[] edogAdCode = context.getResources().getStringArray(R.array.edog_ad_code);
        String[] edogAdName = context.getResources().getStringArray(R.array.edog_ad_name);
        return edogAdName[indexOfString(edogAdCode, code)];
    }

    /**
     * Maps a plugin id to its localized display name. The channel id is used only for the two
     * models whose name depends on it, and those checks pick opposite resources. For
     * "Mai16HisDashCam" the listed channels get the _2 string; for "Mai2400HisiDashCam" they get
     * the plain one. Unknown ids throw IllegalArgumentException, which also propagates out of
     * getDeviceDisplayName.
     */
    public static String getPluginName(Context context, String deviceId) {
        long channelId = BaseApplication.from(context).getChannelId();
        if ("MJDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_mj_plugin_name);
        } else if ("MAIDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_plugin_name);
        } else if ("MJMirrorDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_mj_mirror_plugin_name);
        } else if ("MJDashCam1s".equals(deviceId)) {
            return context.getString(R.string.dc_mj_s1_plugin_name);
        } else if ("MAIHisiDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_hisi_plugin_name);
        } else if ("MAIHisiMirrorDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_hisi_mirror_plugin_name);
        } else if ("MAIHisiDashCam2".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_hisi_2_plugin_name);
        } else if ("MAIDashCam1s".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_1s_plugin_name);
        } else if ("MAIStreamMediaDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_stream_media_plugin_name);
        } else if ("MaiDashCamLowCostDown".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_costdown_plugin_name);
        } else if ("MAI4KHisiDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_4k_plugin_name);
        } else if ("Mai16HisDashCam".equals(deviceId)) {
            if (channelId == 2001001 || channelId == 2001002) {
                return context.getString(R.string.dc_70mai_hisi_16_plugin_name_2);
            }
            return context.getString(R.string.dc_70mai_hisi_16_plugin_name);
        } else if ("Mai1300HisDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_hisi_1300_plugin_name);
        } else if ("Mai2500HisiDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_novatek_2500_plugin_name_overseas);
        } else if ("Mai2500HisiDashCamInland".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_novatek_2500_plugin_name);
        } else if ("Mai2800HisiDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_mstar_2800_plugin_name);
        } else if ("Mai2400HisiDashCam".equals(deviceId)) {
            if (channelId == 2001001 || channelId == 2001002) {
                return context.getString(R.string.dc_70mai_novatek_2400_plugin_name);
            }
            return context.getString(R.string.dc_70mai_novatek_2400_plugin_name_2);
        } else if ("Mai2401HisiDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_novatek_2401_plugin_name);
        } else if ("Mai1500HisiDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_novatek_1500_plugin_name);
        } else if ("Mai1500HisiDashCamIntl".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_novatek_1500_plugin_name_overseas);
        } else if ("Mai2200HisiDashCam".equals(deviceId)) {
            return context.getString(R.string.dc_70mai_novatek_2200_plugin_name);
        } else {
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
    }

    /**
     * Categories 0 to 3 map to the screen, no-screen, mirror and ptz icons. Any other value
     * throws, matching getCategoryName.
     */
    @DrawableRes
    public static int getCategoryIcon(Context context, int category) {
        if (category == 0) {
            return R.mipmap.dc_ic_category_screen;
        } else if (category == 1) {
            return R.mipmap.dc_ic_category_no_screen;
        } else if (category == 2) {
            return R.mipmap.dc_ic_category_mirror;
        } else if (category == 3) {
            return R.mipmap.dc_ic_category_ptz;
        }
        throw new IllegalArgumentException(category + " is not an available DashCamCategory!");
    }

    /**
     * String concatenation renders a null Long as the text "null", so a null channel id becomes
     * the preference key "null" instead of throwing.
     */
    public static String longToString(Long key) {
        return "" + key;
    }

    /**
     * Same 0 to 3 range as getCategoryIcon; keep the two in step when adding a category.
     */
    public static String getCategoryName(Context context, int category) {
        if (category == 0) {
            return context.getString(R.string.dc_category_screen);
        } else if (category == 1) {
            return context.getString(R.string.dc_category_no_screen);
        } else if (category == 2) {
            return context.getString(R.string.dc_category_mirror);
        } else if (category == 3) {
            return context.getString(R.string.dc_category_ptz);
        }
        throw new IllegalArgumentException(category + " is not an available DashCamCategory!");
    }

    /**
     * Uses the context's resource DisplayMetrics, whereas getRealScreenWidth asks the
     * WindowManager for the full real size; getScreenMinDp combines the two.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Same launch sequence as startMainWithDevice, plus the boolean extra from_device_user_guide.
     */
    public static void startMainWithGuide(Context context, String device, boolean fromDeviceUserGuide) {
        BackgroundChecker.getInstance(context).registerListener();

        Intent intent = new Intent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("deviceId", device);
        intent.putExtra("from_device_user_guide", fromDeviceUserGuide);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * The plugin must list the DeviceType derived from the code before any override list is
     * consulted; a type that is not listed returns false at once.
     */
    public static boolean isDeviceSupported(long deviceCode, IPlatformPlugin plugin) {
        boolean result = false;
        DeviceType type = new DeviceType();
        // Integer division drops the low digits: 12345678 gives type 12 and module 12345, so the
        // module value still contains the type digits.
        type.setType((int) (deviceCode / 1000000));
        type.setModule((int) (deviceCode / 1000));
        for (DeviceType pDeviceType : plugin.supportList()) {
            if (pDeviceType.equals(type)) {
                result = true;
                break;
            }
        }
        if (!result) {
            return false;
        }

        // With an override list, the first entry whose type equals this one decides. A non-empty
        // code list must contain the exact deviceCode; a null or empty list accepts any code of
        // that type; no equal entry means unsupported. A null or empty override list skips this
        // step and accepts.
        List<Pair<DeviceType, List<Long>>> overWriteSupportList = plugin.getOverWriteSupportList();
        if (overWriteSupportList != null && overWriteSupportList.size() > 0) {
            // 有覆盖列表时，只认第一个匹配类型的条目
            for (Pair<DeviceType, List<Long>> entry : overWriteSupportList) {
                if (entry.first.equals(type)) {
                    if (entry.second != null && entry.second.size() > 0) {
                        for (Long d : entry.second) {
                            // Comparing the long with the Long unboxes it, so the comparison is
                            // numeric, not by reference.
                            if (deviceCode == d) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 所有机型 Wi-Fi 名称前缀的正则，“+”需转义
     */
    public static String getPluginRegex() {
        // Wraps every Wi-Fi prefix from getWifiPrefix in one alternation group. This list must
        // carry the same twenty prefixes as that method, or matching cameras will not be
        // recognised. Only the plus sign is a regex metacharacter among these prefixes, so it
        // alone is escaped.
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("midr-cardvr-v1").append("|")
                .append("70mai_d01_").append("|")
                .append("MiRMCam_v1_").append("|")
                .append("MiDashCam1s_v2_").append("|")
                .append("70mai_d02_").append("|")
                .append("70mai_d03_").append("|")
                .append("70mai_d05_").append("|")
                .append("70mai_d06_").append("|")
                .append("70mai_d07_").append("|")
                .append("70mai_d08_").append("|")
                .append("70mai_A800_4K_").append("|")
                .append("70mai_A500_").append("|")
                .append("70mai_M300_").append("|")
                .append("70mai_A500S_").append("|")
                .append("70mai_Pro Plus+_".replace("+", "\\+")).append("|")
                .append("70mai_A800S_").append("|")
                .append("70mai_A400_").append("|")
                .append("70mai_C460_").append("|")
                .append("70mai_M500_").append("|")
                .append("70mai_X200_").append(")");
        return sb.toString();
    }

    /**
     * Runs only while Wi-Fi is connected. If the current SSID contains any camera prefix, it
     * disconnects from that network in the background. When a BSSID is known, it also looks the
     * device up by that BSSID and hands it to syncBtDevice.
     */
    public static void checkCurrentWifi(Context context) {
        if (!NetworkUtils.isWifiConnected(context)) {
            return;
        }
        WifiInfo currentWifi = NetworkUtils.getConnectionInfo(context);
        String wifiName = currentWifi != null ? currentWifi.getSSID() : null;
        String bssid = currentWifi != null ? currentWifi.getBSSID() : null;
        // The leading and trailing .* let the prefix appear anywhere, which also covers the double
        // quotes Android wraps around SSIDs returned by WifiInfo.getSSID.
        Pattern pattern = Pattern.compile(".*" + getPluginRegex() + ".*");
        if (!TextUtils.isEmpty(wifiName) && pattern.matcher(wifiName).matches()) {
            runInBackground(context, wifiName);
            if (bssid != null) {
                // The BSSID is lower-cased before findDeviceByIdOrWifiMac, so the lookup does not
                // depend on the letter case the platform reports.
                syncBtDevice(DeviceDbService.getInstance(BaseApplication.getAppContext()).findDeviceByIdOrWifiMac(bssid.toLowerCase()));
            }
        }
    }

    /**
     * Acts only on a device that has a Bluetooth MAC and no sub-devices, and only when its session
     * helper exists and reports state 4. It then sends a Request2 with requestId 4, one retry and
     * a Toggle set to disabled. The request is serialized with MessageNano and sent as message
     * type 2 with a null callback.
     */
    private static void syncBtDevice(DBDevice dbDevice) {
        if (dbDevice != null && !TextUtils.isEmpty(dbDevice.getBtMac())
                && !DeviceDbService.getInstance(BaseApplication.getAppContext()).hasSubDevices(dbDevice.getDeviceId())) {
            DashcamDeviceHelper bleDeviceHelper = DeviceSessionFactory.getInstance().getHelper(dbDevice.getDeviceId());
            if (bleDeviceHelper != null && bleDeviceHelper.getState() == 4) {
                Envelope.Request2 request = new Envelope.Request2();
                request.requestId = 4;
                request.retryCount = 1;
                Toggles.Toggle toggle = new Toggles.Toggle();
                toggle.setEnabled(false);
                request.setToggle(toggle);
                bleDeviceHelper.getChannel().sendRequest(2, MessageNano.toByteArray(request), false, null);
            }
        }
    }

    /**
     * Writes each formatted string into the caller's array at the same index and returns that same
     * array. formatList must be at least as long as resolutions, or ArrayIndexOutOfBoundsException
     * is thrown.
     */
    public static String[] formatAllResolutions(String[] resolutions, String[] formatList) {
        for (int i = 0; i < resolutions.length; i++) {
            String resolution = resolutions[i];
            formatList[i] = formatResolution(resolution);
        }
        return formatList;
    }

    /**
     * Same in-place pattern as formatAllResolutions, using getShortResolution; shortList must be
     * at least as long as strings.
     */
    public static String[] convertResolutions(String[] strings, String[] shortList) {
        for (int i = 0; i < strings.length; i++) {
            String resolution = strings[i];
            shortList[i] = getShortResolution(resolution);
        }
        return shortList;
    }


    /**
     * Expects input such as "1920x1080P30". Replacing P with a space and splitting on x gives
     * "1920" and "1080 30", which build "1920 x 1080 30fps". The part before the last P,
     * "1920x1080", gives 1.777..., truncated to 1.7, so "(16:9)" is appended; 1440x1080 truncates
     * to 1.3 and gets "(4:3)". Any other ratio appends nothing, and input lacking P or x throws.
     */
    public static String formatResolution(String resolution) {
        String res = resolution.replace("P", " ");
        String[] spilt = res.split("x");

        StringBuilder sb = new StringBuilder();
        sb.append(spilt[0]).append(" x ").append(spilt[1]).append("fps");

        String substring = resolution.substring(0, resolution.lastIndexOf("P"));
        String[] split = substring.split("x");
        String ratio = "";
        if (split.length == 2) {
            double scale = 10;
            // Multiplying by 10, flooring and dividing back truncates to one decimal, so both
            // 1.777 and 1.75 become exactly 1.7. Rounding instead would turn 16:9 into 1.8 and
            // miss the check below.
            double divisor = Math.floor(Double.parseDouble(split[0]) / Double.parseDouble(split[1]) * scale) / scale;
            if (divisor == 1.3) {
                ratio = "4:3";
            }
            if (divisor == 1.7) {
                ratio = "16:9";
            }
        }
        if (!TextUtils.isEmpty(ratio)) {
            sb.append("(").append(ratio).append(")");
        }

        return sb.toString();
    }

    /**
     * Opens the file with MediaExtractor and returns true as soon as any track's MIME type is
     * video/hevc, releasing the extractor on both exits. Below API 16 it returns false without
     * reading the file.
     */
    public static boolean isHevcFile(@NonNull String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            MediaExtractor localExtractor = new MediaExtractor();
            try {
                localExtractor.setDataSource(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int localInt = localExtractor.getTrackCount();
            for (int i = 0; i < localInt; i++) {
                MediaFormat mf = localExtractor.getTrackFormat(i);
                String str = mf.getString(MediaFormat.KEY_MIME);
                if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(str)) {
                    localExtractor.release();
                    return true;
                }
            }
            localExtractor.release();
        }
        return false;
    }

    /**
     * True only for the nine listed ids; every other id, including unknown ones, is not a mirror
     * model.
     */
    public static boolean isMirrorModel(String deviceId) {
        switch (deviceId) {
            case "MJMirrorDashCam":
            case "MAIHisiMirrorDashCam":
            case "MAIStreamMediaDashCam":
            case "MAI4KHisiDashCam":
            case "Mai2500HisiDashCam":
            case "Mai2500HisiDashCamInland":
            case "Mai2800HisiDashCam":
            case "Mai2400HisiDashCam":
            case "Mai2401HisiDashCam":
                return true;
            default:
                return false;
        }
    }

    /**
     * True for exactly two ids, both of which also get kind 1 from getModelKind.
     */
    public static boolean isLowCostModel(String deviceId) {
        return "MaiDashCamLowCostDown".equals(deviceId) || "Mai2800HisiDashCam".equals(deviceId);
    }

    /**
     * Exact negation of isMai1500Variant over the same three ids.
     */
    public static boolean isNot1500Family(String deviceId) {
        switch (deviceId) {
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
            case "Mai2200HisiDashCam":
                return false;
            default:
                return true;
        }
    }

    /**
     * isMai1500Model checks the identical three ids, so the two return the same result for any
     * input.
     */
    public static boolean isMai1500Variant(String deviceId) {
        switch (deviceId) {
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
            case "Mai2200HisiDashCam":
                return true;
            default:
                return false;
        }
    }

    public static boolean isMai1500Model(String model) {
        switch (model) {
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
            case "Mai2200HisiDashCam":
                return true;
            default:
                return false;
        }
    }

    /**
     * Lists three ids. "Mai2500HisiDashCam" without the Inland suffix is not among them, unlike in
     * isMirrorModel and getViewerConfig.
     */
    public static boolean isNovatekModel(String model) {
        switch (model) {
            //三款novatek机型
            case "Mai2500HisiDashCamInland":
            case "Mai2400HisiDashCam":
            case "Mai2401HisiDashCam":
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the physical display width from getRealSize, which includes the area taken by system
     * bars, or -1 when no WindowManager is available.
     */
    public static int getRealScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point screenRealSize = new Point();
        windowManager.getDefaultDisplay().getRealSize(screenRealSize);
        return screenRealSize.x;
    }

    /**
     * getSize reports the area available to the app, which can be smaller than the real size.
     * Returns -1 without a WindowManager.
     */
    public static int getWindowHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point windowHeight = new Point();
        windowManager.getDefaultDisplay().getSize(windowHeight);
        return windowHeight.y;
    }

    /**
     * 格式化分辨率
     */
    public static String getShortResolution(String resolution) {
        // "1920x1080P30" becomes "1920 x 1080" by cutting at the last P and splitting on x. Input
        // with no P makes lastIndexOf return -1, and substring then throws.
        String[] split = resolution.substring(0, resolution.lastIndexOf("P")).split("x");
        StringBuilder sb = new StringBuilder();
        sb.append(split[0]).append(" x ").append(split[1]);
        return sb.toString();
    }

    /**
     * 获取App名称
     */
    public static String getAppName(Context context) {
        // Returns null for a null context or when the label lookup throws; otherwise returns the
        // application label as plain text.
        if (context == null) return null;
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取Ota目录名
     */
    public static String getOtaDirName() {
        // Builds the relative path ota/dashcam with the platform separator; callers supply the
        // base directory.
        StringBuilder builder = new StringBuilder();
        builder.append("ota");
        builder.append(File.separator);
        builder.append("dashcam");
        return builder.toString();
    }


    /**
     * 将px值转换为dp值，保证尺寸大小不变
     */
    public static int pxToDp(float pxValue) {
        // Rounds to the nearest whole dp by adding 0.5 before truncating: at density 3, 31 px is
        // 10.33 + 0.5, truncated to 10.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     */
    public static int dpToPx(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Same rounding in the other direction: at density 2.75, 10 dp is 27.5 + 0.5, truncated to
        // 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 是否支持的版本
     */
    public static boolean isVersionSupported(Long version) {
        // Null counts as unsupported. Otherwise it is a plain numeric comparison against 32001001,
        // inclusive.
        if (version == null)
            return false;
        return version >= 32001001L;
    }

    /**
     * 转化String类型为int类型
     */
    public static int parseIntOrZero(String value) {
        // Any parse failure, including null, empty or out-of-range input, yields 0, so a real zero
        // and bad input look the same to the caller.
        int seconds = 0;
        try {
            seconds = Integer.parseInt(value);
        } catch (Exception e) {

        }
        return seconds;
    }

    /**
     * 转化String类型为int类型
     */
    public static int parseIntOr(String value, int defaultValue) {
        // Like parseIntOrZero but returns defaultValue on failure. The initial 0 is always
        // overwritten, by the parsed value or the default.
        int seconds = 0;
        try {
            seconds = Integer.parseInt(value);
        } catch (Exception e) {
            seconds = defaultValue;
        }
        return seconds;
    }

    /**
     * Takes the smaller of width and height in dp, so the answer does not depend on orientation.
     * Example: 1080 by 2340 px at density 2.75 gives about 392.7 by 850.9 dp, so 392.7 is
     * returned. If getRealScreenWidth returns -1, the result is negative.
     */
    public static float getScreenMinDp(Context context) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int height = getScreenHeight(context);
        int width = getRealScreenWidth(context);
        float heightDp = height / dm.density;
        float widthDp = width / dm.density;
        return widthDp < heightDp ? widthDp : heightDp;
    }

    /**
     * 是否新版本
     */
    public static boolean isVersionAtLeast0033(String version) {
        // Same delegation as isVersionAtLeast100, with "0.0.33" as the first argument.
        return VersionUtils.isNewerVersion("0.0.33", version);
    }

    /**
     * 从SP中获取menu，并把布局中未包含的菜单除去
     */
    public static List<SettingMenu> filterMenuSettings(BaseDeviceActivity baseDeviceActivity, List<SettingMenu> settingList) {
        // The stored JSON list must have been saved for this channel by saveMenuSettings or
        // saveHisiMenuSettings. With nothing stored, settingList is returned untouched.
        String menu = (String) PreferenceUtils.getPreference(baseDeviceActivity, longToString(baseDeviceActivity.getChannel()), "");

        List<SettingMenu> settingMenus = null;
        if (!TextUtils.isEmpty(menu)) {
            settingMenus = JSON.parseArray(menu, SettingMenu.class);
            // Removes entries through the iterator, so the caller's list is modified in place and
            // also returned. Group headers, dividers, BG_LINE and DATEFORMAT always survive; any
            // other entry stays only if the stored list contains an equal SettingMenu.
            for (Iterator<SettingMenu> iterator = settingList.iterator(); iterator.hasNext(); ) {
                SettingMenu next = iterator.next();
                if (!SettingMenu.GROUP_SYSTEM.equals(next)
                        && !SettingMenu.GROUP_VIDEO.equals(next)
                        && !SettingMenu.GROUP_OTHER.equals(next)
                        && !SettingMenu.GROUP_INTERCONNECTION.equals(next)
                        && !SettingMenu.BG_LINE.equals(next)
                        && !SettingMenu.DATEFORMAT.equals(next)
                        && !SettingMenu.GROUP_DIVIDER.equals(next)
                        && !SettingMenu.GROUP_CUSTOMIZATION.equals(next)
                        && !settingMenus.contains(next)) {
                    iterator.remove();
                }
            }
        }
        return settingList;
    }

    public static void postAutoRefresh(Context context) {
        // The context is not used. This posts the string "auto_refresh" on the LiveDataBus channel
        // of the same name.
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }


    /**
     * 设备显示名称：有昵称用昵称，否则为插件名加MAC地址末四位
     */
    public static String getDeviceDisplayName(DBDevice device) {
        // A non-empty nickname is returned as is, with no lookup.
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }
        // The device's type and module must resolve to a DashCam, and its plugin id must be known
        // to getPluginName; otherwise this method throws.
        DashCam dashCam = DashCamManager.getInstance(BaseApplication.getAppContext())
                .findDashCamByType(device.getType().intValue(), device.getModule().intValue());
        String mac;
        // Cameras that support BLE are labelled from their Wi-Fi MAC, others from the device id,
        // which is then expected to be MAC-shaped.
        if (dashCam.supportBLE()) {
            mac = device.getWifiMac();
        } else {
            mac = device.getDeviceId();
        }
        if (!TextUtils.isEmpty(mac)) {
            // Takes the last two octets without the colon: for AA:BB:CC:DD:EE:FF (17 characters),
            // substring(12, 14) is EE and substring(15) is FF, so the suffix is EEFF. Values
            // shorter than five characters throw.
            String suffix = mac.substring(mac.length() - 5, mac.length() - 3) + mac.substring(mac.length() - 2);
            return getPluginName(BaseApplication.getAppContext(), dashCam.getPlugin()) + "-" + suffix;
        }
        return getPluginName(BaseApplication.getAppContext(), dashCam.getPlugin());
    }

    /**
     * sp转px
     */
    public static int spToPx(float spVal) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting, so the same sp value yields more
        // pixels when larger text is chosen. Rounding works as in dpToPx.
        return (int) (spVal * fontScale + 0.5f);
    }


    /**
     * Three plugin ids get an RTSP player, switched to low codec delay when that camera's
     * rtspLowDelay returns true. Every other id, and a null id, gets the default player. For the
     * three RTSP ids, getDashCamByPlugin must return a camera, because its result is dereferenced
     * directly.
     */
    public static StreamPlayerBase getViewerConfig(Context context, String deviceId) {
        StreamPlayerBase playerConfig = null;
        if (null != deviceId) {
            DashCam dashCam = DashCamManager.getInstance(context).getDashCamByPlugin(deviceId);

            if ("Mai2500HisiDashCam".equals(deviceId) || "Mai2400HisiDashCam".equals(deviceId)
                    || "Mai2401HisiDashCam".equals(deviceId)) {
                playerConfig = VideoPlayerFactory.createRtspPlayer();
                if (dashCam.rtspLowDelay()) {
                    playerConfig.codecLowDelay();
                }
            } else {
                playerConfig = VideoPlayerFactory.createDefaultPlayer();
            }
        } else {
            playerConfig = VideoPlayerFactory.createDefaultPlayer();
        }
        return playerConfig;
    }

    public static String getLocationText(Context context, MapOptions mapOptions) {
        String positionText;
        // The title is shown only when getShowTraffic is true, with the unknown-location text if
        // the title is empty. Otherwise the network-error text is returned, whatever the title
        // holds.
        if (mapOptions.getShowTraffic()) {
            positionText = TextUtils.isEmpty(mapOptions.getTitle()) ? context.getString(R.string.dc_location_unknow) : mapOptions.getTitle();
        } else {
            positionText = context.getString(R.string.dc_location_net_error);
        }
        return positionText;
    }

    /**
     * 获取位置描述
     */
    public static String getLocationDescription(Context context, MapOptions mapOptions) {
        String positionText;
        // Same choice as getLocationText but based on the subtitle. When getShowCompass is also
        // true, the nearby string is appended to the subtitle.
        if (mapOptions.getShowTraffic()) {
            if (!TextUtils.isEmpty(mapOptions.getSubtitle())) {
                positionText = mapOptions.getShowCompass() ? mapOptions.getSubtitle() + context.getString(R.string.dc_loocation_nearby) : mapOptions.getSubtitle();
            } else {
                positionText = context.getString(R.string.dc_location_unknow);
            }
        } else {
            positionText = context.getString(R.string.dc_location_net_error);
        }
        return positionText;
    }

    /**
     * 根据channelId刷新当前菜单配置
     */
    public static void saveMenuSettings(Context context, Long channelId, MenuSettings settings) {
        // Builds the list of menus this device may show. An entry is added only when the matching
        // MenuSettings field is non-empty, and a fixed set is appended after that.
        // filterMenuSettings later reads this JSON list back.
        List<SettingMenu> settingMenus = new ArrayList<>();
        if (!TextUtils.isEmpty(settings.getLCDPower())) {
            settingMenus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
        }

        if (!TextUtils.isEmpty(settings.getApkPwrOnWifi())) {
            settingMenus.add(SettingMenu.WIFI_SETTING);
        }

        if (!TextUtils.isEmpty(settings.getGSensor())) {
            settingMenus.add(SettingMenu.GSENSOR);
        }


        if (!TextUtils.isEmpty(settings.getApkRecQuality())) {
            settingMenus.add(SettingMenu.VIDEO_QUALITY);
        }

        if (!TextUtils.isEmpty(settings.getApkGetMic())) {
            settingMenus.add(SettingMenu.AUDIO);
        }

        if (!TextUtils.isEmpty(settings.getApkGetVol())) {
            settingMenus.add(SettingMenu.VOLUME);
        }

        if (!TextUtils.isEmpty(settings.getApkGetSpeechSens())) {
            settingMenus.add(SettingMenu.VOICE_CONTROL);
        }

        if (!TextUtils.isEmpty(settings.getBootMusic())) {
            settingMenus.add(SettingMenu.BOOT_MUSIC);
        }

        // Parking monitoring brings its ACC entry with it, so both appear or neither does.
        if (!TextUtils.isEmpty(settings.getParkMonitoring())) {
            settingMenus.add(SettingMenu.PARK_MONITORING);
            settingMenus.add(SettingMenu.PARK_MONITORING_ACC);
        }

        if (!TextUtils.isEmpty(settings.getPowerOffDelay())) {
            settingMenus.add(SettingMenu.PARK_MONITOR_ENTERTIME);
        }

        if (!TextUtils.isEmpty(settings.getTimelapse())) {
            settingMenus.add(SettingMenu.TIME_LAPSE);
        }

        if (!TextUtils.isEmpty(settings.getWDR())) {
            settingMenus.add(SettingMenu.WDR);
        }

        if (!TextUtils.isEmpty(settings.getP1N())) {
            settingMenus.add(SettingMenu.P1N);
        }

        if (!TextUtils.isEmpty(settings.getLoopingVideo())) {
            settingMenus.add(SettingMenu.RECORD_TIME);
        }

        // Voice language is offered only when more than one language is reported; a single
        // language leaves nothing to choose.
        if (settings.getApkLanguageList() != null && settings.getApkLanguageList().length > 1) {
            settingMenus.add(SettingMenu.VOICE_LANGUAGE);
        }

        if (!TextUtils.isEmpty(settings.getApkTimeStampEn())) {
            settingMenus.add(SettingMenu.LOGO_WATER_MARK);
        }


        // These entries are added unconditionally, whatever the device reports.
        settingMenus.add(SettingMenu.VIDEO_SETTING);
        settingMenus.add(SettingMenu.SPEED_WATERMARK);
        settingMenus.add(SettingMenu.SET_WIFI_PASSPORT);
        settingMenus.add(SettingMenu.SYSTEMTIME);
        settingMenus.add(SettingMenu.CAMERA_CALIBRATE);
        settingMenus.add(SettingMenu.SD_STATUS);
        settingMenus.add(SettingMenu.RESET);
        settingMenus.add(SettingMenu.ABOUT);
        settingMenus.add(SettingMenu.SD_FORMAT);
        settingMenus.add(SettingMenu.ADVANCED_SETTING);
        settingMenus.add(SettingMenu.ADAS);
        settingMenus.add(SettingMenu.ADAS_ALERT);
        settingMenus.add(SettingMenu.ADAS_DISPLAY);
        settingMenus.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        settingMenus.add(SettingMenu.ADAS_LANE_DEPARTURE);
        settingMenus.add(SettingMenu.ADAS_LIMBER_CRASH);
        settingMenus.add(SettingMenu.WHEELPATH_ENTRANCE);
        String gpsdataversion = settings.getGpsdataversion();
        // Resetting to 0 first means a device without gpsdataversion leaves 0 instead of whatever
        // was stored before. A non-numeric gpsdataversion makes Integer.parseInt throw
        // NumberFormatException, and the menu list below is then not saved.
        PreferenceUtils.putPreference(context, "com.mibetro.dashcam.wheelPath.upgrade", 0);
        if (!TextUtils.isEmpty(gpsdataversion)) {
            PreferenceUtils.putPreference(context, "com.mibetro.dashcam.wheelPath.upgrade", Integer.parseInt(gpsdataversion));
        }
        String s = JSON.toJSONString(settingMenus);
        // A null channelId becomes the key "null" via longToString; unlike saveHisiMenuSettings,
        // this method does not return early on null.
        PreferenceUtils.putPreference(context, longToString(channelId), s);
    }

    /**
     * 根据channelId刷新当前菜单配置
     */
    public static void saveHisiMenuSettings(Context context, Long channelId, HisiMenu settings) {
        // A null channel or null settings returns without writing, so any menu list saved earlier
        // for that channel stays in place.
        if (channelId == null || settings == null) {
            return;
        }
        List<SettingMenu> settingMenus = new ArrayList<>();
        // Several features add a matching _ROUTE entry beside the main one, so the pair is present
        // or absent together; the other features add a single entry.
        if (!TextUtils.isEmpty(settings.getWifibootenable())) {
            settingMenus.add(SettingMenu.WIFI_SETTING);
            settingMenus.add(SettingMenu.WIFI_SETTING_ROUTE);
        }

        if (!TextUtils.isEmpty(settings.getBootmusic())) {
            settingMenus.add(SettingMenu.BOOT_MUSIC);
        }

        if (!TextUtils.isEmpty(settings.getAudioin_mute())) {
            settingMenus.add(SettingMenu.AUDIO);
            settingMenus.add(SettingMenu.AUDIO_ROUTE);
        }

        if (!TextUtils.isEmpty(settings.getScreenautosleep_time())) {
            settingMenus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
        }

        if (!TextUtils.isEmpty(settings.getCollision_level())) {
            settingMenus.add(SettingMenu.GSENSOR);
            settingMenus.add(SettingMenu.GSENSOR_ROUTE);
        }

        if (!TextUtils.isEmpty(settings.getVolume())) {
            settingMenus.add(SettingMenu.VOLUME);
        }

        if (!TextUtils.isEmpty(settings.getParking_on())) {
            settingMenus.add(SettingMenu.PARK_MONITORING);
        }

        if (!TextUtils.isEmpty(settings.getLapserec_on())) {
            settingMenus.add(SettingMenu.TIME_LAPSE);
            settingMenus.add(SettingMenu.TIME_LAPSE_ROUTE);
        }
        if (!TextUtils.isEmpty(settings.getAdas_on())) {
            settingMenus.add(SettingMenu.ADAS);
        }

        if (!TextUtils.isEmpty(settings.getEdog_on())) {
            settingMenus.add(SettingMenu.ELECTRONIC_DOG);
        }
        if (!TextUtils.isEmpty(settings.getP1N0enable())) {
            settingMenus.add(SettingMenu.P1N);
            settingMenus.add(SettingMenu.P1N_ROUTE);
        }
        if (!TextUtils.isEmpty(settings.getVoicecontrolenable())) {
            settingMenus.add(SettingMenu.VOICE_CONTROL);
            settingMenus.add(SettingMenu.VOICE_CONTROL_ROUTE);
        }
        if (!TextUtils.isEmpty(settings.getRearview())) {
            settingMenus.add(SettingMenu.REARVIEW);
        }
        if (!TextUtils.isEmpty(settings.getBacksensorrec())) {
            settingMenus.add(SettingMenu.BACKSENSORREC);
        }
        if (!TextUtils.isEmpty(settings.getSplittime())) {
            settingMenus.add(SettingMenu.RECORD_TIME);
        }

        if (!TextUtils.isEmpty(settings.getWdr_enable())) {
            settingMenus.add(SettingMenu.WDR);
            settingMenus.add(SettingMenu.WDR_ROUTE);
        }
        if (!TextUtils.isEmpty(settings.getCar_warning())) {
            settingMenus.add(SettingMenu.FATIGUE_DRIVING);
        }

        if (!TextUtils.isEmpty(settings.getParking_entertime())) {
            settingMenus.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            settingMenus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
        }

        if (!TextUtils.isEmpty(settings.getParking_threshold())) {
            settingMenus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            settingMenus.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);
        }

        // Voice language needs a non-null default and at least one supported language, a looser
        // rule than the more-than-one check in saveMenuSettings.
        if (settings.getLanguage_default() != null && settings.getLanguage_support() != null && settings.getLanguage_support().length > 0) {
            settingMenus.add(SettingMenu.VOICE_LANGUAGE);
        }

        if (!TextUtils.isEmpty(settings.getLcdbrightness())) {
            settingMenus.add(SettingMenu.SCREEN_BRIGHTLNESS);
        }

        if (!TextUtils.isEmpty(settings.getScreensaver_time())) {
            settingMenus.add(SettingMenu.SCREEN_SAVER);
        }

        if (!TextUtils.isEmpty(settings.getLogoshowenable())) {
            settingMenus.add(SettingMenu.LOGO_WATER_MARK);
        }

        if (!TextUtils.isEmpty(settings.getTimezone())) {
            settingMenus.add(SettingMenu.TIME_ZONE);
        }
        if (!TextUtils.isEmpty(settings.getWatermark_on())) {
            settingMenus.add(SettingMenu.SPEED_WATERMARK);
            settingMenus.add(SettingMenu.SPEED_WATERMARK_ROUTE);
        }
        if (!TextUtils.isEmpty(settings.getVideoencode())) {
            settingMenus.add(SettingMenu.VIDEO_CODE);
            settingMenus.add(SettingMenu.VIDEO_CODE_ROUTE);
        }
        if (!TextUtils.isEmpty(settings.getResolution())) {
            settingMenus.add(SettingMenu.VIDEO_RESOLUTION);
        }
        if (!TextUtils.isEmpty(settings.getDateformat())) {
            settingMenus.add(SettingMenu.DATEFORMAT);
        }
        if (!TextUtils.isEmpty(settings.getAdas_people_crash())) {
            settingMenus.add(SettingMenu.ADAS_PEDESTRIAN_COLLISION);
        }
        if (!TextUtils.isEmpty(settings.getMotor_default_position())) {
            settingMenus.add(SettingMenu.PTZ);
        }
        if (!TextUtils.isEmpty(settings.getScreenoff_type())) {
            settingMenus.add(SettingMenu.SCREEN_STANDBY_MODE);
        }
        // Only a null voice prompt value hides the alert menu. Unlike most fields here, it is not
        // passed through TextUtils.isEmpty.
        if (settings.getVoice_prompt() != null) {
            settingMenus.add(SettingMenu.TURN_ON_OFF_ALERT);
        }
        if (!TextUtils.isEmpty(settings.getSupport_device_log())) {
            settingMenus.add(SettingMenu.GET_LOG);
        }
        if (!TextUtils.isEmpty(settings.getAr_navigation())) {
            settingMenus.add(SettingMenu.AR_NAVIGATION);
        }
        if (!TextUtils.isEmpty(settings.getSpeed_unit())) {
            settingMenus.add(SettingMenu.SPEEDUNIT);
        }
        if (!TextUtils.isEmpty(settings.getSoundenable())) {
            settingMenus.add(SettingMenu.SOUNDENABLE);
        }

        // Added for every device that goes through this method, regardless of the reported
        // settings.
        settingMenus.add(SettingMenu.WHEELPATH_ENTRANCE);
        settingMenus.add(SettingMenu.SYSTEMTIME);
        settingMenus.add(SettingMenu.SYSTEMTIME_ROUTE);
        settingMenus.add(SettingMenu.VIDEO_SETTING);
        settingMenus.add(SettingMenu.SET_WIFI_PASSPORT);
        settingMenus.add(SettingMenu.SD_FORMAT);
        settingMenus.add(SettingMenu.RESET);
        settingMenus.add(SettingMenu.ABOUT);
        settingMenus.add(SettingMenu.ADVANCED_SETTING);

        String s = JSON.toJSONString(settingMenus);
        PreferenceUtils.putPreference(context, longToString(channelId), s);
    }

    /**
     * 拷贝至剪贴板
     */
    public static void copyToClipboard(String text) {
        // Uses the application context, so no caller context is needed. The clip holds the text as
        // plain text under a null label.
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * As the inline note says, true is the non-full-screen branch: portrait, full-screen and
     * immersive flags cleared, then onExitFullScreen. False goes landscape, hides the status bar,
     * lets the layout extend under system bars, sets immersive flags and calls onEnterFullScreen.
     */
    public static void setFullScreen(BaseProjectActivity activity, boolean fullScreen) {
        Window window = activity.getWindow();
        if (fullScreen) {// 非全屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            // Clears the FLAG_LAYOUT_NO_LIMITS added by the other branch, so content stops drawing
            // under the system bars.
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            clearImmersiveFlags(window);
            activity.onExitFullScreen();
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //横屏状态栏隐藏
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so content
            // can fill the area behind the bars.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setImmersiveFlags(window);
            activity.onEnterFullScreen();
        }
    }

    /**
     * 设置为immersive模式
     */
    public static void setImmersiveFlags(Window window) {
        // ORs the flags into the decor view's current visibility, so system-UI bits set earlier
        // are kept. IMMERSIVE_STICKY makes bars swiped into view hide again on their own.
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        int flags = uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 清除immersive模式
     */
    public static void clearImmersiveFlags(Window window) {
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        // Masks out only these two bits and keeps the rest, mirroring setImmersiveFlags.
        int flags = uiOptions & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 截取view
     */
    public static Bitmap captureView(View view) {
        // The view must already be laid out, since a zero width or height makes createBitmap throw
        // IllegalArgumentException. ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 view costs
        // 8,294,400 bytes.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(returnedBitmap));
        return returnedBitmap;
    }


    public static void saveBitmapToGallery(Bitmap snapBitmap, String imageName) {

        // Returns at once for a null bitmap. Otherwise the write happens on a new thread, so the
        // bitmap must not be recycled until that thread has finished.
        if (snapBitmap == null) {
            return;
        }
        new Thread(() -> {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if ((file != null )) {
                // Writes straight into the public DCIM directory under imageName; FileOutputStream
                // truncates any existing file of that name.
                File file1 = new File(file, imageName);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file1);
                    // PNG is lossless, so the quality argument 100 has no effect on the output.
                    snapBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The media-scanner broadcast makes the new file visible to gallery apps. It is
                // sent even when opening the stream failed.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file1);
                intent.setData(uri);
                BaseApplication.getAppContext().sendBroadcast(intent);
            }
        }).start();

    }

    public static void playWithCodec(BaseProjectActivity baseActivity, String filePath, String codec, CompressionDialogCallback compressionDialogCallback) {
        Loadable loadable = PresenterFactory.getInstance().createPresenter(baseActivity, filePath, compressionDialogCallback);

        // On Android N and later, only an "h264" codec triggers onShow; below N, only "hevc"
        // triggers onHide. Any other combination creates the presenter and calls nothing on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if ("h264".equals(codec)) {
                loadable.onShow();
            }
        } else {
            if ("hevc".equals(codec)) {
                loadable.onHide();
            }
        }
    }


    /**
     * Opens a single-choice list with selectedIndex preselected. Choosing a different item passes
     * its index to listenHandler. Choosing the current item only shows the modify-success
     * snackbar, so the handler never hears about unchanged choices.
     */
    public static void showSelectDialog(CustomActivity customActivity, String title, String message, int selectedIndex, String[] item, IndexCallback listenHandler) {
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(customActivity);
        singleChoiceDialog.setTitle(title);
        singleChoiceDialog.setDesc(message);
        singleChoiceDialog.setItems(Arrays.asList(item), selectedIndex);
        singleChoiceDialog.setChoiceListener(index -> {
            if (index != selectedIndex) {
                listenHandler.onItemSelected(index);
            } else {
                customActivity.showSnack(customActivity.getString(R.string.modify_success));
            }
        });
        singleChoiceDialog.show();
    }

    /**
     * 下载提示
     */
    public static void showDownloadSuccessDialog(Context mContext, Short code) {

        MessageDialog messageDialog = new MessageDialog(mContext);
        messageDialog.setMessageText((CharSequence) mContext.getString(R.string.dc_media_download_success));
        // The cancel button has a null listener. The view button sends the return-to-main and
        // exit-device actions as local broadcasts, in that order, then reports code through
        // BaseApplication.onCodeChanged.
        messageDialog.setLeftButton(mContext.getString(R.string.cancel), (View.OnClickListener) null);
        messageDialog.setRightButton(mContext.getString(R.string.dc_notify_see), v -> {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.midr.cardvr.backto.main"));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("action.exit.devcice"));
            BaseApplication.from(mContext).onCodeChanged(code);
        });
        messageDialog.show();
    }

    /**
     * Builds the relative path data/dashcam/province with the platform separator; callers supply
     * the base directory.
     */
    public static String getProvincePath() {
        StringBuilder pathSb = new StringBuilder();
        pathSb.append("data");
        pathSb.append(File.separator);
        pathSb.append("dashcam");
        pathSb.append(File.separator);
        pathSb.append("province");
        return pathSb.toString();
    }

    /**
     * Dates in another year use the full pattern. Within the current year, a gap of up to 24 hours
     * gives today when the day of month matches and yesterday when it does not. A gap of up to 48
     * hours gives yesterday only when the day of year differs by exactly one. Anything older gets
     * the short pattern with no word.
     */
    public static String formatDate(Context context, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format_yyyyMMddHHmmss), Locale.getDefault());
        SimpleDateFormat shortSdf = new SimpleDateFormat(context.getString(R.string.date_format_MMdd_HHmmss), Locale.getDefault());
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date(System.currentTimeMillis()));
        Calendar showDate = Calendar.getInstance();
        showDate.setTime(date);
        if (showDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
            long sub = currentDate.getTimeInMillis() - showDate.getTimeInMillis();
            // Example: at 09:00, a date from 20:00 the previous day is 13 hours back, within
            // 86,400,000 ms but on another day of month, so it shows yesterday. A future date also
            // has sub below this bound and lands here.
            if (sub <= 1000 * 60 * 60 * 24) {
                // 在一天之内且是同一天：显示“今天”
                if (currentDate.get(Calendar.DATE) == showDate.get(Calendar.DATE)) {
                    return context.getString(R.string.today) + " " + shortSdf.format(date);
                } else {// 否则：显示“昨天”
                    return context.getString(R.string.yesterday) + " " + shortSdf.format(date);
                }
            } else if (sub <= 2 * 1000 * 60 * 60 * 24) {
                // 在两天之内，并且跨天了
                if (currentDate.get(Calendar.DAY_OF_YEAR) - showDate.get(Calendar.DAY_OF_YEAR) == 1) {
                    return context.getString(R.string.yesterday) + " " + shortSdf.format(date);
                } else {
                    return shortSdf.format(date);
                }
            } else {
                // 超过两天
                return shortSdf.format(date);
            }
        } else {
            // 不同年份：显示完整日期
            return sdf.format(date);
        }
    }

    /**
     * Builds a GET request for the file's URL whose cache control accepts a cached copy up to 365
     * days stale. The client has a 5 second connect timeout and a disk cache in the rs_cache
     * subdirectory capped at CACHE_MAX_SIZE. Each call creates a new client and Cache over the
     * same directory; the caller executes the pair.
     */
    public static Pair<Request, OkHttpClient> buildHttpPair(HisiFileNode fileNode) {
        Pair<Request, OkHttpClient> result;

        Request request = new Request.Builder()
                .url(ApiRequests.getFileUrl(fileNode))
                .cacheControl(new CacheControl.Builder().maxStale(365, TimeUnit.DAYS).build())
                .get()
                .build();

        File cacheDir = new File(FileUtil.getCacheSubDir(RS_CACHE_DIR));
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5L, TimeUnit.SECONDS)
                .cache(new Cache(cacheDir, CACHE_MAX_SIZE))
                .build();

        result = new Pair<Request, OkHttpClient>(request, client);
        return result;
    }

    /**
     * Subdirectory name under FileUtil's cache directory that holds the HTTP cache used by
     * buildHttpPair.
     */
    private static final String RS_CACHE_DIR = "rs_cache";  // 缓存路径
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, the size limit of the disk cache in buildHttpPair.
     */
    private static final long CACHE_MAX_SIZE = 1024 * 1024 * 10;    // 缓存最大容量


    /**
     * Emits exactly one File, the sensor-data path that FileUtil.getRsdFileForMp4 derives from the
     * MP4, then completes. With saveFlag it first parses the MP4 into that path and deletes a
     * partial target if parsing throws. With filter it also runs StreamFilterTask on the MP4. The
     * emitted path is the same in every branch, so subscribers must check exists() to know whether
     * data was saved.
     */
    public static Observable<File> convertRsFile(final File file, final boolean saveFlag, final boolean filter) {
        return Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) throws Exception {
                File targetFile = FileUtil.getRsdFileForMp4(file.getAbsolutePath());
                if (saveFlag) {
                    try {
                        Mp4RSDataReader mp4RSDataReader = new Mp4RSDataReader();
                        mp4RSDataReader.parse(file.getAbsolutePath(), targetFile);
                    } catch (Exception e1) {
                        if (targetFile.exists())
                            targetFile.delete();
                        AppLog.logError("BatchTask", "save RS file failure!");
                    }
                }
                if (filter) {
                    StreamFilterTask task = new StreamFilterTask(new StreamFilterTask.FilterResultCallback() {
                        @Override
                        public void onSucceeded(File result) {
                            e.onNext(targetFile);
                            e.onComplete();
                        }

                        @Override
                        public void onFailed() {
                            e.onNext(targetFile);
                            e.onComplete();
                        }
                    }, file, "v:1");
                    // run() is invoked directly on the subscribing thread. Both callbacks emit
                    // targetFile and complete, so a filter failure does not fail the stream, and
                    // the File passed to onSucceeded is not used.
                    task.run();
                } else {
                    e.onNext(targetFile);
                    e.onComplete();
                }
            }
        }).compose(RxUtils.ioToMainThread());
    }

    /**
     * The first stage probes whether a type-0 record is HEVC; other types skip the probe and
     * report false. The map stage then passes the file metadata, the HEVC flag and the thumbnail
     * path (or null when the thumbnail is absent) to BaseApplication.onRecordFull, and emits true.
     * file.length() is read at that point, so the file should be fully written before subscribing.
     */
    public static Observable<Boolean> saveFileRecord(final File file, final short recordType, final long recordStartTime, final long recordEndTime,
                                             final int width, final int height, final String codec, final File thumbFile, final boolean deleteOriginal) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Short-circuit evaluation means isHevcFile opens the media only when recordType
                // is 0.
                boolean isHevc = recordType == 0 && isHevcFile(file.getAbsolutePath());
                e.onNext(isHevc);
                e.onComplete();
            }
        }).compose(RxUtils.ioToMainThread()).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean isHevc) throws Exception {
                BaseApplication.from(BaseApplication.getAppContext()).onRecordFull(file.getName(), file.getPath(), recordType, file.length(), recordStartTime, recordEndTime, width, height, codec, isHevc, 0, thumbFile != null && thumbFile.exists() ? thumbFile.getAbsolutePath() : null, deleteOriginal);
                return true;
            }
        });
    }

    /**
     * Records a file saved from a camera in the local gallery under the camera it came from,
     * with the sensor-data file kept beside it (or null).
     */
    public static Observable<Boolean> saveFileRecord(final File file, final short recordType, final Long recordTime, final Long channel,
                                                     final Integer module, final Integer type, final String deviceId, final File rsFile,
                                                     final boolean deleteOriginal) {
        // Same two stages as the other overload. This one records the camera's channel, module,
        // type and device id plus the sensor-data file path, instead of timing, size and codec
        // details; a missing rsFile is passed as null.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(recordType == 0 && isHevcFile(file.getAbsolutePath()));
                e.onComplete();
            }
        }).compose(RxUtils.ioToMainThread()).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean isHevc) throws Exception {
                BaseApplication.from(BaseApplication.getAppContext()).onRecordFull(file.getName(), file.getPath(), recordType, file.length(),
                        recordTime, channel, module, type, deviceId, isHevc, 0,
                        rsFile != null && rsFile.exists() ? rsFile.getAbsolutePath() : null, deleteOriginal);
                return true;
            }
        });
    }

    /**
     * Sends up to two local delete broadcasts: one for the item itself and, when a partner name
     * can be derived by swapping the Front and Back markers, one for that partner.
     */
    public static void recordDeleteFileBroadcast(MediaFileItem mediaFileItem, LocalBroadcastManager localBroadcasts) {
        Intent intent = new Intent("action.delete.devcie.file");
        intent.putExtra("file", JSON.toJSONString(mediaFileItem));
        localBroadcasts.sendBroadcast(intent);

        Intent intent2 = new Intent("action.delete.devcie.file");
        MediaFileItem mediaFileItem2= new MediaFileItem();
        AppLog.logDebug("delete file origin ",JSON.toJSONString(mediaFileItem));
        // Name swaps are checked against the original name. .s_Front with F. becomes Back with B.;
        // Front with F. becomes Back with R.; Back with B. or R. maps back the other way. Example:
        // abcFront_F.MP4 becomes abcBack_R.MP4. The Back checks run after the Front checks, so a
        // name matching both ends with the Back mapping.
        if (mediaFileItem.getFileName().contains(".s_Front") && mediaFileItem.getFileName().contains("F.")) {
            mediaFileItem2.setFileName(mediaFileItem.getFileName().replace(".s_Front", "Back").replace("F.", "B."));
        } else if (mediaFileItem.getFileName().contains("Front") && mediaFileItem.getFileName().contains("F.")) {
            mediaFileItem2.setFileName(mediaFileItem.getFileName().replace("Front", "Back").replace("F.", "R."));
        }
        if (mediaFileItem.getFileName().contains("Back") && mediaFileItem.getFileName().contains("B.")) {
            mediaFileItem2.setFileName(mediaFileItem.getFileName().replace("Back",  ".s_Front").replace("B.", "F."));
        } else if (mediaFileItem.getFileName().contains("Back") && mediaFileItem.getFileName().contains("R.")) {
            mediaFileItem2.setFileName(mediaFileItem.getFileName().replace("Back", "Front").replace("R.", "F."));
        }
        // A derived name alone is enough here; the partner's file path is left unset.
        if (!TextUtils.isEmpty(mediaFileItem2.getFileName())) {
            intent2.putExtra("file", JSON.toJSONString(mediaFileItem2));
            localBroadcasts.sendBroadcast(intent2);
        } else {
            // Fallback when no Front/Back name rule applied. F. and B. are swapped in the name,
            // and Front and Back are swapped in the path whenever the name or the path contains
            // them; later assignments override earlier ones. The partner is broadcast only when
            // both its name and its path were derived.
            if (mediaFileItem.getFileName().contains("F.")) {
                mediaFileItem2.setFileName(mediaFileItem.getFileName().replace("F.", "B."));
            }
            if (mediaFileItem.getFileName().contains("B.")) {
                mediaFileItem2.setFileName(mediaFileItem.getFileName().replace("B.", "F."));
            }
            if (mediaFileItem.getFileName().contains("Front") && !TextUtils.isEmpty(mediaFileItem.getFilePath())) {
                mediaFileItem2.setFilePath(mediaFileItem.getFilePath().replace("Front", "Back"));
            }
            if (mediaFileItem.getFileName().contains("Back")&& !TextUtils.isEmpty(mediaFileItem.getFilePath())) {
                mediaFileItem2.setFilePath(mediaFileItem.getFilePath().replace("Back", "Front"));
            }
            if (!TextUtils.isEmpty(mediaFileItem.getFilePath()) && mediaFileItem.getFilePath().contains("Front")) {
                mediaFileItem2.setFilePath(mediaFileItem.getFilePath().replace("Front", "Back"));
            }
            if (!TextUtils.isEmpty(mediaFileItem.getFilePath()) && mediaFileItem.getFilePath().contains("Back")) {
                mediaFileItem2.setFilePath(mediaFileItem.getFilePath().replace("Back", "Front"));
            }
            if (!TextUtils.isEmpty(mediaFileItem2.getFileName()) && !TextUtils.isEmpty(mediaFileItem2.getFilePath())){
                AppLog.logDebug("delete file  new ",JSON.toJSONString(mediaFileItem2));

                intent2.putExtra("file", JSON.toJSONString(mediaFileItem2));
                localBroadcasts.sendBroadcast(intent2);
            }
        }
    }
}
