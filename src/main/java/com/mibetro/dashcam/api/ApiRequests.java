package com.mibetro.dashcam.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.request2.SecretKeyRequest;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;

/**
 * URLs of the v2 camera protocol (the request2/ classes): GET http://host/app/command?params,
 * answered as JSON {"ResultCode": "0", "Result": ...}. Once the camera has issued a key (the
 * connect key of a Wi-Fi binding, or the session key a BLE-bound camera hands out for its Wi-Fi
 * public key) every request carries it as token.
 */
public class ApiRequests {

    /**
     * System property with the camera's HTTP address, "ip" or "ip:port". The camera's own access
     * point serves it at {@link #DEFAULT_HOST}; runs here point it at the stand-in on loopback.
     */
    public static final String HOST_PROPERTY = "dashcam.host";
    public static final String DEFAULT_HOST = "192.168.0.1";

    /** Set while a 4G monitor holds a P2P session; requests then go through its local port. */
    public static Object p2pSession;
    /** Local port of the P2P tunnel to the camera's HTTP port 80. */
    public static int p2pHttpPort;
    /** Session key a 4G session got for the camera's Wi-Fi public key. */
    public static String wifiPublicKey;
    /** Key the requests carry, taken from the connect key or got for the Wi-Fi public key. */
    public static String cachedKey;

    private static final Pattern FILE_TIME = Pattern.compile("(\\d{8}-\\d{6})");

    public static String getHost() {
        if (p2pSession != null && p2pHttpPort > 0) {
            return "127.0.0.1:" + p2pHttpPort;
        }
        return System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
    }

    public static String getBaseUrl() {
        return getHost();
    }

    /**
     * The camera's address without a port, for its RTSP server on port 554.
     */
    public static String getDeviceIp() {
        String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
        int colon = host.indexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    public static String getDeviceHost() {
        return getDeviceIp();
    }

    private static String url(String command, String key, String... params) {
        StringBuilder sb = new StringBuilder("http://").append(getHost()).append("/app/").append(command);
        char separator = '?';
        for (int i = 0; i + 1 < params.length; i += 2) {
            sb.append(separator).append(params[i]).append('=').append(Uri.encode(params[i + 1] == null ? "" : params[i + 1]));
            separator = '&';
        }
        if (!TextUtils.isEmpty(key)) {
            sb.append(separator).append("token=").append(Uri.encode(key));
        }
        return sb.toString();
    }

    /**
     * The key for this camera: the cached one, else the connect key, else one got from the camera
     * for its Wi-Fi public key; none before binding.
     */
    private static Observable<String> key(Context context) {
        if (cachedKey != null) {
            return Observable.just(cachedKey);
        }
        if (!TextUtils.isEmpty(MainActivity.connectKey)) {
            cachedKey = MainActivity.connectKey;
            return Observable.just(cachedKey);
        }
        if (!TextUtils.isEmpty(MainActivity.wifiPublicKey)) {
            return requestWifiPublicKey(context, MainActivity.wifiPublicKey, "WIFI").map(key -> {
                cachedKey = key;
                return key;
            });
        }
        return Observable.just("");
    }

    private static Observable<String> request(Context context, String command, String... params) {
        return key(context).map(key -> url(command, key, params));
    }

    private static Observable<String> setParam(Context context, String param, String value) {
        return request(context, "setparam", param, value);
    }

    /**
     * Sends the camera an AES key wrapped with its RSA public key and emits the session key it
     * returns under that AES key; fails when the camera gives none.
     */
    public static Observable<String> requestWifiPublicKey(Context context, String publicKey, String capabilities) {
        return Observable.create(emitter -> new SecretKeyRequest(context, new ResponseListener<String>() {
            @Override
            public void onResponse(String key) {
                if (TextUtils.isEmpty(key)) {
                    emitter.onError(new CustomException(-3, null));
                } else {
                    emitter.onNext(key);
                    emitter.onComplete();
                }
            }

            @Override
            public void onError(int code, String message) {
                emitter.onError(new CustomException(code, message));
            }
        }).requestSecretKey(publicKey, capabilities));
    }

    // Binding

    public static String bindDevice(Context context, String value) {
        return url("bind", null, "userid", value);
    }

    public static String resultCheck(Context context, String value) {
        return url("bindresult", MainActivity.connectKey, "userid", value);
    }

    public static String confirmSecretKey(Context context, boolean cellular, String encryptedToken) {
        return url("secretkey", null, "source", cellular ? "4G" : "WIFI", "data", encryptedToken);
    }

    public static Observable<String> getAuthData(Context context) {
        return request(context, "getauthdata");
    }

    public static Observable<String> setEnabled(Context context, String value) {
        return setParam(context, "data_collect_auth", value);
    }

    // State of the camera

    public static Observable<String> buildDeviceAttrRequest(Context context) {
        return request(context, "getdeviceattr");
    }

    public static Observable<String> getMenu(Context context) {
        return request(context, "getmenu");
    }

    public static Observable<String> getAdasAttr(Context context) {
        return request(context, "getadasattr");
    }

    public static Observable<String> getParkingMonitorAttr(Context context) {
        return request(context, "getparkingmonitorattr");
    }

    public static Observable<String> getEdogAttr(Context context) {
        return request(context, "getedogattr");
    }

    public static Observable<String> getEdogVersion(Context context) {
        return request(context, "getedogversion");
    }

    public static Observable<String> getSpeedUnit(Context context) {
        return request(context, "getspeedunit");
    }

    public static Observable<String> getResolution(Context context) {
        return request(context, "getresolution");
    }

    public static Observable<String> getSdState(Context context) {
        return request(context, "getsdstate");
    }

    public static Observable<String> getDvrState(Context context) {
        return request(context, "getdvrstate");
    }

    public static Observable<String> getRecordingFlag(Context context) {
        return request(context, "getrecordingflag");
    }

    public static Observable<String> getStreamState(Context context) {
        return request(context, "getstreamstate");
    }

    public static Observable<String> get4gStatus(Context context) {
        return request(context, "get4gstatus");
    }

    public static Observable<String> getWifiInfo(Context context) {
        return request(context, "getwifiinfo");
    }

    public static Observable<String> getWifiInfoAlt(Context context) {
        return request(context, "getwifiinfo", "band", "5g");
    }

    public static Observable<String> getGpsAttach(Context context) {
        return request(context, "getgpsattach");
    }

    public static Observable<String> getParkingWire(Context context) {
        return request(context, "getparkingwire");
    }

    public static Observable<String> checkBackSensor(Context context) {
        return request(context, "getbacksensor");
    }

    public static Observable<String> buildStatusRequest(Context context) {
        return request(context, "getuploadstatus");
    }

    public static Observable<String> buildLogFileRequest(Context context) {
        return request(context, "getlogfile");
    }

    // Files

    public static Observable<String> getFileList(Context context, String folder, int start, int end) {
        return request(context, "getfilelist", "folder", folder, "start", String.valueOf(start), "end", String.valueOf(end));
    }

    public static Observable<String> getFileCount(Context context) {
        return request(context, "getfilecount");
    }

    public static Observable<String> getFolderFileCount(Context context, String folder) {
        return request(context, "getfilecount", "folder", folder);
    }

    public static Observable<String> getGpsFileList(Context context) {
        return request(context, "getfilelist", "folder", "gps");
    }

    public static Observable<String> setVideoCodec(Context context, String value) {
        return setParam(context, "videoencode", value);
    }

    public static Observable<String> buildDeleteRequest(Context context, String path, String name) {
        return request(context, "deletefile", "name", path + name);
    }

    public static Observable<String> setP1n(Context context, String value) {
        return setParam(context, "P1N0enable", value);
    }

    public static Observable<String> setVoiceControl(Context context, String value) {
        return setParam(context, "voicecontrolenable", value);
    }

    public static Observable<String> deleteFile(Context context, String path, String name) {
        return request(context, "deletefile", "name", path + name);
    }

    public static String getFileUrl(HisiFileNode node) {
        return "http://" + getHost() + node.getPath() + node.getName();
    }

    public static String getDownloadUrl(HisiFileNode node) {
        return getFileUrl(node);
    }

    public static String getVideoDownloadUrl(HisiFileNode node) {
        return getFileUrl(node);
    }

    public static String getPictureDownloadUrl(HisiFileNode node) {
        return getFileUrl(node);
    }

    public static String getPhotoUrl(HisiFileNode node) {
        return getFileUrl(node);
    }

    public static String getPlayUrl(String platform, HisiFileNode node) {
        return getFileUrl(node);
    }

    public static String getVideoUrl(String platform, HisiFileNode node) {
        return getFileUrl(node);
    }

    /**
     * The camera serves a thumbnail of each file under /thumb followed by the file's path.
     */
    public static String getThumbUrl(String platform, HisiFileNode node) {
        return "http://" + getHost() + "/thumb" + node.getPath() + node.getName();
    }

    public static String getThumbnailUrl(String platform, HisiFileNode node) {
        return getThumbUrl(platform, node);
    }

    public static String getVideoThumbnailUrl(String platform, HisiFileNode node) {
        return getThumbUrl(platform, node);
    }

    public static String getPictureThumbUrl(HisiFileNode node) {
        return getThumbUrl(null, node);
    }

    /**
     * The sensor data recorded with a clip, in a file of the same name ending in .rs.
     */
    public static String getRsUrl(HisiFileNode node) {
        String name = node.getName();
        int dot = name.lastIndexOf('.');
        return "http://" + getHost() + node.getPath() + (dot < 0 ? name : name.substring(0, dot)) + ".rs";
    }

    public static String getNodeKey(HisiFileNode node) {
        return node.getPath() + node.getName();
    }

    /**
     * The recording time in the file name ("...20211021-194822..."), as "yyyyMMdd-HHmmss".
     */
    public static String getTimeString(HisiFileNode node) {
        Matcher matcher = FILE_TIME.matcher(node.getName() == null ? "" : node.getName());
        return matcher.find() ? matcher.group(1) : null;
    }

    public static String getFileTime(HisiFileNode node) {
        return getTimeString(node);
    }

    public static Long getFileSize(HisiFileNode node) {
        return node.getFileSize();
    }

    public static boolean isVideo(HisiFileNode node) {
        String name = node.getName() == null ? "" : node.getName().toLowerCase(Locale.US);
        return name.endsWith(".mp4") || name.endsWith(".ts") || name.endsWith(".mov");
    }

    // Firmware and speed-camera data

    /**
     * The firmware status (query) or the request to install it. The callers (the push presenters
     * through HisiOtaTask) hand over the model code, the version, the image's md5 and its size, in
     * that order.
     */
    public static Observable<String> buildOtaRequest(Context context, boolean query, String model, String version, String size, String md5) {
        return request(context, query ? "getotastatus" : "startota", "model", model, "version", version, "size", size, "md5", md5);
    }

    public static Observable<String> buildFileOtaRequest(Context context, boolean query, String fileName, String fileUrl, String size, String mode) {
        return request(context, query ? "getotastatus" : "startota", "file", fileName, "url", fileUrl, "size", size, "mode", mode);
    }

    public static String getSegmentUploadUrl() {
        return url("upload", cachedKey, "type", "firmware");
    }

    public static String getResourceUploadUrl(Context context) {
        return url("upload", cachedKey, "type", "resource");
    }

    /**
     * One province of speed-camera data: step "0" asks where to send it from, "1" installs it once
     * sent. The caller (ElectronicDogDataPushPresenterImpl through PushFileRequest) hands over the
     * step, the province's adcode, the data version, its size and its md5, in that order.
     */
    public static Observable<String> pushEdogFile(Context context, String step, String adcode, String version, String size, String md5) {
        return request(context, "pushedog", "step", step, "adcode", adcode, "version", version, "size", size, "md5", md5);
    }

    // Recording and the remote (4G) link

    public static Observable<String> startRecording(Context context) {
        return request(context, "startrecording");
    }

    public static Observable<String> getWakeupVideo(Context context) {
        return request(context, "getwakeupvideo");
    }

    public static Observable<String> getWakeupState(Context context, String value) {
        return request(context, "getwakeupstate", "id", value);
    }

    public static Observable<String> resetOption(Context context) {
        return request(context, "stopwakeupvideo");
    }

    public static Observable<String> setRemoteEnabled(Context context, boolean enabled) {
        return request(context, "setremote", "enable", enabled ? "1" : "0");
    }

    public static Observable<String> setRemoteEnabledWithIp(Context context, boolean enabled, String ip) {
        return request(context, "setremote", "enable", enabled ? "1" : "0", "ip", ip);
    }

    public static Observable<String> sendTrigger(Context context) {
        return request(context, "takephoto");
    }

    public static Observable<String> sendCommand(Context context) {
        return request(context, "checksd");
    }

    public static Observable<String> sendAction(Context context) {
        return request(context, "completeguide");
    }

    public static Observable<String> clearOption(Context context) {
        return request(context, "reset");
    }

    // Accessories: PTZ and tyre sensors

    public static Observable<String> getPtzAngle(Context context) {
        return request(context, "getptzangle");
    }

    public static Observable<String> setPtzAngle(Context context, String type) {
        return request(context, "getptzangle", "type", type);
    }

    public static Observable<String> ptzCommand(Context context, String motion, String value) {
        return request(context, "ptzmove", "motion", motion, "value", value);
    }

    public static Observable<String> setPairSetting(Context context, String key, String value) {
        return setParam(context, key, value);
    }

    public static Observable<String> getPressureTempBattery(Context context) {
        return request(context, "gettirestatus");
    }

    public static Observable<String> getPressureTempThreshold(Context context) {
        return request(context, "gettirethreshold");
    }

    public static Observable<String> getDefaultPressureTempThreshold(Context context) {
        return request(context, "gettirethreshold", "default", "1");
    }

    public static Observable<String> pairCode(Context context, String front, String rear) {
        return request(context, "settirethreshold", "kind", "pressure", "front", front, "rear", rear);
    }

    public static Observable<String> pairOption(Context context, String front, String rear) {
        return request(context, "settirethreshold", "kind", "temperature", "front", front, "rear", rear);
    }

    public static Observable<String> tirePressureBind(Context context, String mac, String operation, String factoryCode, String carNumber) {
        return request(context, "bindtire", "mac", mac, "operation", operation, "factorycode", factoryCode, "carnumber", carNumber);
    }

    // Menu settings: each is stored under the menu key getmenu reads it back from

    public static Observable<String> setAudioMute(Context context, String value) {
        return setParam(context, "audioin_mute", value);
    }

    public static Observable<String> setCarWarning(Context context, String value) {
        return setParam(context, "car_warning", value);
    }

    public static Observable<String> setBootMusic(Context context, String value) {
        return setParam(context, "bootmusic", value);
    }

    public static Observable<String> setAdasOn(Context context, String value) {
        return setParam(context, "adas_on", value);
    }

    public static Observable<String> setAdasEnvironmentLabel(Context context, String value) {
        return setParam(context, "adas_environment_lable", value);
    }

    public static Observable<String> setAdasLaneDeparture(Context context, String value) {
        return setParam(context, "adas_lane_departure", value);
    }

    public static Observable<String> setAdasLimberCrash(Context context, String value) {
        return setParam(context, "adas_limber_crash", value);
    }

    public static Observable<String> setAdasLimberLaunch(Context context, String value) {
        return setParam(context, "adas_limber_launch", value);
    }

    public static Observable<String> setAdasPeopleCrash(Context context, String value) {
        return setParam(context, "adas_people_crash", value);
    }

    public static Observable<String> setParkingMonitor(Context context, String value) {
        return setParam(context, "Parking_on", value);
    }

    public static Observable<String> setEdogSwitch(Context context, String value) {
        return setParam(context, "wdr_enable", value);
    }

    public static Observable<String> setFileOption(Context context, String value) {
        return setParam(context, "adas_calib", value);
    }

    public static Observable<String> setCollisionLevel(Context context, String value) {
        return setParam(context, "collision_level", value);
    }

    public static Observable<String> setFlag(Context context, boolean value) {
        return setParam(context, "supportStopRecord4G", value ? "1" : "0");
    }

    public static Observable<String> setFirstOption(Context context, String value) {
        return setParam(context, "edog_on", value);
    }

    public static Observable<String> setSecondOption(Context context, String value) {
        return setParam(context, "edog_photo_enable", value);
    }

    public static Observable<String> setThirdOption(Context context, String value) {
        return setParam(context, "edog_ratelimit_enable", value);
    }

    public static Observable<String> setFourthOption(Context context, String value) {
        return setParam(context, "edog_roadconditions_enable", value);
    }

    public static Observable<String> setScreenSleepTime(Context context, String value) {
        return setParam(context, "screenautosleep_time", value);
    }

    public static Observable<String> setVolume(Context context, String value) {
        return setParam(context, "volume", value);
    }

    public static Observable<String> setWifiPassword(Context context, String value) {
        return setParam(context, "wifikey", value);
    }

    public static Observable<String> setSpeedLimitRemind(Context context, String value) {
        return setParam(context, "restrictionboard", value);
    }

    public static Observable<String> setParkingEnterTime(Context context, String value) {
        return setParam(context, "Parking_entertime", value);
    }

    public static Observable<String> setPairOption(Context context, String standby, String style) {
        return request(context, "setparam", "screenoff_type", standby, "screenoff_animate_type", style);
    }

    public static Observable<String> setPair(Context context, String videoEncode, String resolution) {
        return request(context, "setparam", "videoencode", videoEncode, "resolution", resolution);
    }

    public static Observable<String> setPowerOnWifi(Context context, String value) {
        return setParam(context, "wifibootenable", value);
    }

    public static Observable<String> setVoicePrompt(Context context, String bootEnable, String bootText, String offEnable, String offText) {
        return request(context, "setparam", "voice_prompt.boot_audio_enable", bootEnable, "voice_prompt.boot_audio_text", bootText,
                "voice_prompt.poweroff_audio_enable", offEnable, "voice_prompt.poweroff_audio_text", offText);
    }

    public static Observable<String> setParkingThreshold(Context context, String value) {
        return setParam(context, "Parking_threshold", value);
    }

    public static Observable<String> setBrightness(Context context, String value) {
        return setParam(context, "lcdbrightness", value);
    }

    public static Observable<String> setEdogCache(Context context, String value) {
        return setParam(context, "edog_cache", value);
    }

    public static Observable<String> setScreenSaverTime(Context context, String value) {
        return setParam(context, "screensaver_time", value);
    }

    public static Observable<String> disableOption(Context context, String value) {
        return setParam(context, "backsensorrec", value);
    }

    public static Observable<String> enableOption(Context context, String value) {
        return setParam(context, "Parking_delaytime", value);
    }

    public static Observable<String> setGpsSyncStatus(Context context, String value) {
        return setParam(context, "gpssync", value);
    }

    public static Observable<String> setNetworkTime(Context context, String value) {
        return setParam(context, "networktime_enable", value);
    }

    public static Observable<String> setGpsTime(Context context, String value) {
        return setParam(context, "gpstime_enable", value);
    }

    public static Observable<String> setSystemTime(Context context, String value) {
        return setParam(context, "systime", value);
    }

    public static Observable<String> setSpeedUnit(Context context, String value) {
        return setParam(context, "speed_unit", value);
    }

    public static Observable<String> setWatermark(Context context, String value) {
        return setParam(context, "watermark_on", value);
    }

    public static Observable<String> setVoiceLanguage(Context context, String value) {
        return setParam(context, "language_default", value);
    }

    public static Observable<String> setTimeLapse(Context context, String value) {
        return setParam(context, "lapserec_on", value);
    }

    public static Observable<String> setBirthday(Context context, String month, String day) {
        return setParam(context, "birthday", month + "-" + day);
    }

    public static Observable<String> setSoundEnable(Context context, String value) {
        return setParam(context, "soundenable", value);
    }

    public static Observable<String> setRearview(Context context, String value) {
        return setParam(context, "rearview", value);
    }

    public static Observable<String> setConfigValue(Context context, String value) {
        return setParam(context, "timezone", value);
    }

    public static Observable<String> setDateFormat(Context context, String value) {
        return setParam(context, "dateformat", value);
    }

    public static Observable<String> setLogoShow(Context context, String value) {
        return setParam(context, "logoshowenable", value);
    }

    public static Observable<String> setSplitTime(Context context, String value) {
        return setParam(context, "splittime", value);
    }

    public static Observable<String> setPropertyValue(Context context, String value) {
        return setParam(context, "screenoff_animate_type", value);
    }

    public static Observable<String> setDelayOption(Context context, String value) {
        return setParam(context, "soundcontrol_level", value);
    }

    public static Observable<String> setMotionOption(Context context, String value) {
        return setParam(context, "motor_default_position", value);
    }
}
