package com.mibetro.dashcam.api;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.ui.activity.MainActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * URLs of the v1 camera protocol (the chips the request/ classes talk to): every command is a GET
 * of {@link #path} with action and property, answered as text, "0\nOK\n" and then key=value
 * lines. Firmware goes up as multipart segments to {@link #UPLOAD_PATH}.
 */
public class CameraUrls {

    public static final String path = "/cgi-bin/Config.cgi";
    public static final String UPLOAD_PATH = "/cgi-bin/FWupload.cgi";

    /** Keys of the values the single-value requests read from the reply. */
    public static final String SD_FORMAT_KEY = "SD0";
    public static final String SD_STATUS_KEY = "SDOptimize";
    public static final String KEY_VERSION = "Connect";
    public static final String KEY_SIZE = "Upload";
    public static final String STATUS_KEY = "UploadStatus";
    public static final String PARKING_WIRE_KEY = "ParkingWire";
    public static final String WIFI_PASSWORD_KEY = "WifiPassword";
    public static final String VIDEO_RES_KEY = "VideoRes";
    public static final String FIRMWARE_VERSION_KEY = "FWversion";

    public static String getHost(Context context) {
        return ApiRequests.getHost();
    }

    public static String getDeviceHost(Context context) {
        return ApiRequests.getHost();
    }

    public static String getDeviceIp(Context context) {
        return ApiRequests.getHost();
    }

    public static String getDeviceAddress(Context context) {
        return ApiRequests.getHost();
    }

    /**
     * HMAC-SHA256 of the query with the connect key the camera issued at binding, as hex; null
     * when there is no key, and the request then goes out unsigned.
     */
    public static String sign(String query) {
        String key = MainActivity.connectKey;
        if (key == null || key.isEmpty()) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(query.getBytes(Charset.forName("UTF-8")))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static URL url(Context context, String pathAndQuery) {
        try {
            return new URL("http://" + getHost(context) + pathAndQuery);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private static URL command(Context context, String action, String property, String value) {
        String query = "?action=" + action + "&property=" + Uri.encode(property, "*.");
        if (value != null) {
            query += "&value=" + Uri.encode(value);
        }
        return url(context, path + query);
    }

    private static URL get(Context context, String property) {
        return command(context, "get", property, null);
    }

    private static URL set(Context context, String property, String value) {
        return command(context, "set", property, value);
    }

    // Status and values read from the camera

    public static URL getMenuSettingsUrl(Context context) {
        return get(context, "Camera.Menu.*");
    }

    public static URL getCarDVTimestampUrl(Context context) {
        return get(context, "Camera.Preview.MJPEG.TimeStamp.*");
    }

    public static URL getCarDVRecordStatusUrl(Context context) {
        return get(context, "Camera.Preview.MJPEG.status.*");
    }

    public static URL noParamOkUrl(Context context) {
        return get(context, "Camera.Preview.MJPEG.status.*");
    }

    public static URL rtspChannelUrl(Context context) {
        return get(context, "Camera.Preview.RTSP.av");
    }

    public static URL getFileCountUrl(Context context) {
        return get(context, "Camera.DBFileNum");
    }

    public static URL getFileCountDetailUrl(Context context) {
        return get(context, "Camera.DBFileNum.*");
    }

    public static URL getSdFormatStatusUrl(Context context) {
        return get(context, SD_FORMAT_KEY);
    }

    public static URL getSdStatusUrl(Context context) {
        return get(context, SD_STATUS_KEY);
    }

    public static URL getParkingWireUrl(Context context) {
        return get(context, PARKING_WIRE_KEY);
    }

    public static URL getWifiPasswordUrl(Context context) {
        return get(context, WIFI_PASSWORD_KEY);
    }

    public static URL getVideoResolutionUrl(Context context) {
        return get(context, VIDEO_RES_KEY);
    }

    public static URL getFirmwareVersionUrl(Context context) {
        return get(context, FIRMWARE_VERSION_KEY);
    }

    public static URL gpsFileListUrl(Context context) {
        return command(context, "dir", "GPS", "json");
    }

    public static URL getFileInfoUrl(Fragment fragment, String fileName) {
        return command(fragment.getContext(), "del", fileName, null);
    }

    // Binding: the camera answers "version+connect key", or 703 when it binds locally, then waits
    // for the owner to approve on the camera

    public static URL getReadVersionUrl(Context context, String userId) {
        return command(context, "get", KEY_VERSION, userId);
    }

    public static URL retryingOkUrl(Context context, String version) {
        return command(context, "get", "Approve", version);
    }

    public static URL getRetryingSendUrl(Context context, String seconds) {
        return set(context, "Approve", seconds);
    }

    // Firmware

    public static URL getUnitSizeUrl(Context context, String md5) {
        return command(context, "get", KEY_SIZE, md5);
    }

    public static URL successCheckUrl(Context context, String md5) {
        return command(context, "get", STATUS_KEY, md5);
    }

    public static URL fileUploadUrl(Context context) {
        return url(context, UPLOAD_PATH);
    }

    public static URL segmentUploadUrl(Context context) {
        return url(context, UPLOAD_PATH + "?segment=1");
    }

    public static URL getResetDeviceUrl(Context context) {
        return set(context, "Reboot", "1");
    }

    // Commands

    /**
     * Sets the camera clock to the phone's.
     */
    public static URL confirmUrl(Context context) {
        return set(context, "TimeSettings", new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.US).format(new Date()));
    }

    public static URL setVideoModeUrl(Context context) {
        return set(context, "Camera.Preview.MJPEG.status.mode", "VIDEO");
    }

    public static URL getCheckOnlineUrl(Context context) {
        return set(context, "Video", "capture");
    }

    public static URL getCheckStatusUrl(Context context) {
        return set(context, "Video", "rec_short");
    }

    public static URL getCheckStatusTrackingUrl(Context context, String fileName) {
        return command(context, "del", fileName, null);
    }

    public static URL formatSdUrl(Context context) {
        return set(context, SD_FORMAT_KEY, "format");
    }

    public static URL factoryResetUrl(Context context) {
        return set(context, "FactoryReset", "1");
    }

    public static URL restartWifiUrl(Context context) {
        return set(context, "WifiRestart", "1");
    }

    public static URL setGpsSyncUrl(Context context, String value) {
        return set(context, "GpsSync", value);
    }

    // Session keep-alive

    public static URL commandUrl(Context context, String value) {
        return set(context, "Heartbeat", value);
    }

    public static URL actionUrl(Context context) {
        return set(context, "Session", "active");
    }

    public static URL closeSessionUrl(Context context) {
        return set(context, "Session", "close");
    }

    public static URL resetSessionUrl(Context context) {
        return set(context, "Session", "reset");
    }

    // Menu settings, each stored under the key the menu reply reads it back from

    public static URL setTimelapseUrl(Context context, String value) {
        return set(context, "Timelapse", value);
    }

    public static URL setLcdPowerUrl(Context context, String value) {
        return set(context, "LCDPower", value);
    }

    public static URL setGSensorUrl(Context context, String value) {
        return set(context, "GSensor", value);
    }

    public static URL setPowerOnWifiUrl(Context context, String value) {
        return set(context, "ApkPwrOnWifi", value);
    }

    public static URL setVideoQualityUrl(Context context, String value) {
        return set(context, "ApkRecQuality", value);
    }

    public static URL setMicUrl(Context context, String value) {
        return set(context, "ApkGetMic", value);
    }

    public static URL setSpeakerVolumeUrl(Context context, String value) {
        return set(context, "ApkGetVol", value);
    }

    public static URL setVoiceControlUrl(Context context, String value) {
        return set(context, "ApkGetSpeechSens", value);
    }

    public static URL setBootMusicUrl(Context context, String value) {
        return set(context, "BootMusic", value);
    }

    public static URL setParkMonitoringUrl(Context context, String value) {
        return set(context, "ParkMonitoring", value);
    }

    public static URL setPowerOffDelayUrl(Context context, String value) {
        return set(context, "PowerOffDelay", value);
    }

    public static URL setWdrUrl(Context context, String value) {
        return set(context, "WDR", value);
    }

    public static URL setLoopingVideoUrl(Context context, String value) {
        return set(context, "LoopingVideo", value);
    }

    public static URL setVoiceLanguageUrl(Context context, String value) {
        return set(context, "ApkLanguage", value);
    }

    public static URL setP1nUrl(Context context, String value) {
        return set(context, "Flicker", value);
    }

    public static URL setTimeStampUrl(Context context, String value) {
        return set(context, "ApkTimeStampEn", value);
    }

    public static URL setDateTimeFormatUrl(Context context, String value) {
        return set(context, "DateTimeFormat", value);
    }

    public static URL setFcwsUrl(Context context, String value) {
        return set(context, "FCWS", value);
    }

    public static URL setLdwsUrl(Context context, String value) {
        return set(context, "LDWS", value);
    }

    public static URL setSagUrl(Context context, String value) {
        return set(context, "SAG", value);
    }

    public static URL setAdasMarkUrl(Context context, String value) {
        return set(context, "AdasMark", value);
    }

    public static URL setAdasUrl(Context context, String value) {
        return set(context, "ADAS", value);
    }

    public static URL setSpeedUnitUrl(Context context, String value) {
        return set(context, "SpeedUnit", value);
    }

    public static URL setSpeedStampUrl(Context context, String value) {
        return set(context, "SpeedStamp", value);
    }

    public static URL setVideoCodecUrl(Context context, String value) {
        return set(context, "EnCodingFormat", value);
    }

    public static URL setVideoResolutionUrl(Context context, String value) {
        return set(context, VIDEO_RES_KEY, value);
    }

    public static URL setFirstRunFlagUrl(Context context, String value) {
        return set(context, "ApkGetFirstRunFlag", value);
    }

    public static URL setWifiPasswordUrl(Context context, String value) {
        return set(context, WIFI_PASSWORD_KEY, value);
    }
}
