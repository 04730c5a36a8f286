/*
 * Static helpers shared by the smart-mirror screens. They map a stored device record (type and
 * module numbers) to a model name string, then use that name to build the device's Wi-Fi SSID,
 * check whether the phone is on that hotspot, and pick SIM support and product-form labels. They
 * also build URLs on the local device server for thumbnails, photos and videos, with the user name
 * as a query parameter. Other helpers clear cached mirror data, choose the platform plugin whose
 * support list contains a device type, and show a dialog after a media download. Model names must
 * match exactly, because each check compares them with equals or a switch.
 */
package com.mibetro.smartmirror.util;

import android.net.Uri;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.smartmirror.MJPlugin;
import com.mibetro.smartmirror.Mai2Plugin;
import com.mibetro.smartmirror.Mai3Plugin;
import com.mibetro.smartmirror.Mai4Plugin;
import com.mibetro.smartmirror.Mai5Plugin;
import com.mibetro.smartmirror.Mai6Plugin;
import com.mibetro.smartmirror.MaiPlugin;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.database.DbService;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.smartmirror.model.SupportSim;
import com.mibetro.smartmirror.ui.activity.gallery.BaseDeviceActivity;
import com.mibetro.smartmirror.constants.ApiPaths;

/**
 * 智能后视镜工具类
 */
public class MirrorHelper {

    /**
     * 获取视频的一帧图片
     *
     * @param videoPath 视频路径
     */
    public static Bitmap getVideoFrame(String videoPath) {
        // Stays null if reading the source or decoding a frame fails, so callers must handle a
        // null bitmap.
        Bitmap result = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //设置视频文件路径
            retriever.setDataSource(videoPath);
            //获取一帧图片
            result = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // 读取失败时返回 null
        } finally {
            try {
                // Released in finally so native resources are freed on both paths. The catch also
                // covers the IOException that release can declare on newer platform versions.
                retriever.release();
            } catch (RuntimeException | java.io.IOException e) {
                // 忽略释放异常
            }
        }
        return result;
    }

    /**
     * deviceModel must not be null, because it is compared with equals. An unknown model, or a
     * phone not on Wi-Fi, gives false.
     */
    public static boolean isConnectedToMirror(Context context, String deviceModel) {
        boolean isConnected = false;
        if (NetworkUtils.isWifiConnected(context)) {
            WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(context);
            String wifiSSID = wifiInfo != null ? wifiInfo.getSSID() : null;
            if (wifiSSID == null) {
                return false;
            }
            // The SSID is upper-cased and each prefix is upper-cased too, so the match ignores
            // case. contains also tolerates the quotes that getSSID may wrap around the name.
            wifiSSID = wifiSSID.toUpperCase();
            //连接上了，需要判断SSID
            if(deviceModel.equals("70maiSmartMirror")){
                isConnected = wifiSSID.contains("70mai-".toUpperCase()); // 70maiSmartMirror 热点比较
            }else if (deviceModel.equals("FordSmartMirror")) {
                isConnected = wifiSSID.contains("MAIOS-".toUpperCase());
            }else if (deviceModel.equals("MJSmartMirror")) {
                isConnected = wifiSSID.contains("MAIOS-".toUpperCase());
            } else if (deviceModel.equals("70mai2SmartMirror")) {
                isConnected = wifiSSID.contains("MAIOS-".toUpperCase());
            } else if (deviceModel.equals("70mai3SmartMirror")) {
                isConnected = wifiSSID.contains("MAIOS-".toUpperCase());
            } else if (deviceModel.equals("70mai4SmartMirror")) {
                isConnected = wifiSSID.contains("MAIOS-".toUpperCase());
            } else if (deviceModel.equals("70mai5SmartMirror")) {
                isConnected = wifiSSID.contains("MAIOS-".toUpperCase());
            } else if (deviceModel.equals("70mai6SmartMirror")) {
                isConnected = wifiSSID.contains("MAIOS-".toUpperCase());
            }
        }
        return isConnected;
    }

    public static void postAutoRefresh(Context context) {
        // Context is not used. Observers of the "auto_refresh" channel receive the same string as
        // the value.
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    public static String buildThumbnailUrl(String fileName, String userName) {
        // "A_1_2.mp4" becomes "A_1_2.jpg". A name with no dot, or whose only dot is at index 0, is
        // used unchanged. The resulting URL is LOCAL_SERVER_URL + "/thumbnail/A_1_2.jpg?userName="
        // plus the percent-encoded user name.
        if (fileName.lastIndexOf(".") > 0)
            fileName = fileName.substring(0, fileName.lastIndexOf(".") + 1) + "jpg";
        return ApiPaths.LOCAL_SERVER_URL + "/thumbnail/" + fileName + "?userName=" + Uri.encode(userName);
    }

    public static String buildPhotoUrl(String path, String fileName, String userName) {
        // Assumes path starts and ends with "/" so the three pieces join into a valid URL path.
        // The user name is encoded, but the path and file name are not.
        String section = ApiPaths.LOCAL_SERVER_URL + path + fileName;
        return section + "?userName=" + Uri.encode(userName);
    }

    public static DBSearchPoi toSearchPoi(PoiEntity poi) {
        if (poi == null) {
            return null;
        }
        // A field-by-field copy into a new object, so later changes to the source entity do not
        // affect it. A null input returns null.
        DBSearchPoi searchPoi = new DBSearchPoi();
        searchPoi.setId(poi.getId());
        searchPoi.setAddress(poi.getAddress());
        searchPoi.setLatitude(poi.getLatitude());
        searchPoi.setLongitude(poi.getLongitude());
        searchPoi.setName(poi.getName());
        searchPoi.setTime(poi.getTime());
        return searchPoi;
    }

    public static void clearMirrorData(Context context) {
        // Wipes collected positions, search history, the device repository cache and general
        // positions in this sequence, all on the caller's thread.
        DbService dbInstance = DbService.getInstance(context);
        dbInstance.clearCollectionPositions();
        dbInstance.clearSearchPois();

        DeviceRepository.getInstance(context).clearCache();
        dbInstance.clearGeneralPositions();
    }

    public static String buildSsid(String deviceModel, String serialNumber) {
        if (!TextUtils.isEmpty(serialNumber)) {
            // The suffix is the serial's last four characters: serial "ABC12345" with
            // "MJSmartMirror" gives "MAIOS-2345". A non-empty serial shorter than four characters
            // throws StringIndexOutOfBoundsException.
            String suffix = serialNumber.substring(serialNumber.length() - 4);
            String prefix = null;
            if (deviceModel.equals("70maiSmartMirror")) {
                prefix = "70mai-";
            } else if (deviceModel.equals("MJSmartMirror")) {
                prefix = "MAIOS-";
            } else if (deviceModel.equals("70mai2SmartMirror")) {
                prefix = "MAIOS-";
            } else if (deviceModel.equals("70mai3SmartMirror")) {
                prefix = "MAIOS-";
            } else if (deviceModel.equals("70mai4SmartMirror")) {
                prefix = "MAIOS-";
            } else  if (deviceModel.equals("70mai5SmartMirror")) {
                prefix = "MAIOS-";
            } else if (deviceModel.equals("70mai6SmartMirror")) {
                prefix = "MAIOS-";
            } else if (deviceModel.equals("FordSmartMirror")) {
                prefix = "MAIOS-";
            }

            // 未知型号返回 null
            return prefix != null ? prefix + suffix : null;
        } else {
            return null;
        }
    }

    /**
     * The type/module pair selects the model, for example type 14 with module 14002 gives
     * "70mai4SmartMirror". Any unmatched pair, including a null type or module, falls back to
     * "70maiSmartMirror". The null checks come before each numeric comparison so a missing value
     * is never unboxed.
     */
    public static String getDeviceModel(Context context, DBDeviceDetail deviceDetail) {
        String deviceModel = "70maiSmartMirror";
        if (deviceDetail.getType() != null && deviceDetail.getType() == 7 && deviceDetail.getModule() != null && deviceDetail.getModule() == 7001) {
            deviceModel = "MJSmartMirror";
        } else if (deviceDetail.getType() != null && deviceDetail.getType() == 7 && deviceDetail.getModule() != null && deviceDetail.getModule() == 7002) {
            deviceModel = "FordSmartMirror";
        } else if (deviceDetail.getType() != null && deviceDetail.getType() == 14 && deviceDetail.getModule() != null && deviceDetail.getModule() == 14001) {
            deviceModel = "70mai2SmartMirror";
        } else if (deviceDetail.getType() != null && deviceDetail.getType() == 15 && deviceDetail.getModule() != null && deviceDetail.getModule() == 15001) {
            deviceModel = "70mai3SmartMirror";
        } else if (deviceDetail.getType() != null && deviceDetail.getType() == 14 && deviceDetail.getModule() != null && deviceDetail.getModule() == 14002) {
            deviceModel = "70mai4SmartMirror";
        } else if (deviceDetail.getType() != null && deviceDetail.getType() == 21 && deviceDetail.getModule() != null && deviceDetail.getModule() == 21001) {
            deviceModel = "70mai5SmartMirror";
        } else if (deviceDetail.getType() != null && deviceDetail.getType() == 14 && deviceDetail.getModule() != null && deviceDetail.getModule() == 14004) {
            deviceModel = "70mai6SmartMirror";
        }
        return deviceModel;
    }

    public static String buildVideoUrl(String path, String fileName, String userName) {
        // Builds the URL the same way as buildPhotoUrl; only the user name is percent-encoded.
        String section = ApiPaths.LOCAL_SERVER_URL+ path + fileName;
        return section + "?userName=" + Uri.encode(userName);
    }

    public static String getCategoryName(Context context, int category) {
        // Only categories 0 and 1 exist; any other value throws instead of returning a default
        // label.
        switch (category) {
            case 0:
                return context.getString(R.string.sm_category_assistant);
            case 1:
                return context.getString(R.string.sm_category_mirror);
            default:
                throw new IllegalArgumentException(category + " is not an available DashCamCategory!");
        }
    }

    public static SupportSim getSupportSim(String device) {
        int whichDevice = -1;
        // A String switch, so a null device throws NullPointerException. Names not listed, such as
        // "70mai4SmartMirror", leave whichDevice at -1.
        switch (device) {
            case "70maiSmartMirror":
                whichDevice = 0;
                break;
            case "70mai2SmartMirror":
                whichDevice = 4;
                break;
            case "70mai3SmartMirror":
                whichDevice = 1;
                break;
            case "FordSmartMirror":
                whichDevice = 6;
                break;
            case "MJSmartMirror":
                whichDevice = 5;
                break;
            case "70mai5SmartMirror":
                whichDevice = 2;
                break;
            case "70mai6SmartMirror":
                whichDevice = 3;
                break;
        }
        // Codes 0–3 mean normal SIM support and code 4 means the patched variant. Ford (6), MJ (5)
        // and unlisted models (-1) all report no SIM support.
        if (whichDevice == 0 || whichDevice == 1 || whichDevice == 2 || whichDevice == 3) {
            return SupportSim.SIM_NORMAL;
        } else if (whichDevice==4) {
            return SupportSim.SIM_PATCH;
        } else {
            return SupportSim.SIM_NO;
        }
    }


    public static void saveWifiSsid(Context context) {
        WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(context);
        if (wifiInfo != null) {
            final String wifiSSID = wifiInfo.getSSID();
            // The preference write runs on a new background thread, so it may not be finished when
            // this method returns. If there is no connection info, nothing is stored.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PreferenceUtils.putPreference(context, "wifi_ssid", wifiSSID);
                }
            }).start();

        }
    }

    @DrawableRes
    public static int getCategoryIcon(Context context, int category) {
        // Mirrors getCategoryName: each category that has a label has an icon, and any other value
        // throws.
        switch (category) {
            case 0:
                return R.mipmap.sm_ic_category_assistant;
            case 1:
                return R.mipmap.sm_ic_category_mirror;
            default:
                throw new IllegalArgumentException(category + " is not an available DashCamCategory!");
        }
    }

    public static IPlatformPlugin getPluginForDevice(Context context, String deviceSN) {
        // Returns null when the serial has no stored detail, so callers must expect a missing
        // plugin.
        DBDeviceDetail detail = DeviceRepository.getInstance(context).getDeviceDetail(deviceSN);
        if (detail != null) {
            DeviceType type = new DeviceType();
            type.setModule(detail.getModule());
            type.setType(detail.getType());
            return getPluginForType(context, type);
        } else {
            return null;
        }
    }

    public static IPlatformPlugin getPluginForType(Context context, DeviceType type) {
        // The first plugin whose support list contains the type wins, so the order of these checks
        // decides the result if lists overlap. contains relies on DeviceType equality, not
        // identity. A type that no plugin supports gives null.
        if (MaiPlugin.getInstance(context).supportList().contains(type)) {
            return MaiPlugin.getInstance(context);
        } else if (Mai2Plugin.getInstance(context).supportList().contains(type)) {
            return Mai2Plugin.getInstance(context);
        } else if (Mai3Plugin.getInstance(context).supportList().contains(type)) {
            return Mai3Plugin.getInstance(context);
        } else if (Mai4Plugin.getInstance(context).supportList().contains(type)) {
            return Mai4Plugin.getInstance(context);
        } else if (Mai5Plugin.getInstance(context).supportList().contains(type)) {
            return Mai5Plugin.getInstance(context);
        } else if (Mai6Plugin.getInstance(context).supportList().contains(type)) {
            return Mai6Plugin.getInstance(context);
        } else if (MJPlugin.getInstance(context).supportList().contains(type)) {
            return MJPlugin.getInstance(context);
        }
        return null;
    }

    public static String getProductForm(String deviceModel, Context context) {
        // A String switch, so deviceModel must not be null. Every model except "70mai5SmartMirror"
        // gets the smart-mirror label.
        switch (deviceModel) {
            case "70mai5SmartMirror":
                return context.getString(R.string.product_form_driving_mate);
            default:
                return context.getString(R.string.product_form_smart_mirror);
        }
    }

    public static void showDownloadNotification(Context context, final String deviceSN, final Short code) {

        MessageDialog notification = new MessageDialog(context);
        notification.setMessageText(context.getString(R.string.sm_media_download_success));
        // A null listener is passed for the ignore button, so that button does nothing beyond what
        // the dialog does by default.
        notification.setLeftButton(context.getString(R.string.sm_ignore_view), null);
        notification.setRightButton(context.getString(R.string.sm_notify_see_now), v -> {
            // The code is handed to the application before the gallery screen opens, so that
            // screen starts with the new code already set.
            BaseApplication.from(context).onCodeChanged(code);
            BaseDeviceActivity.exitToGallery(context, deviceSN);
        });
        notification.show();

    }
}
