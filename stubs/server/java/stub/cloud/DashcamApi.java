package stub.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stub.device.CameraServer;
import stub.device.ble.FirmwareImage;

/**
 * Stand-in for the cloud endpoints of the dashcam plugin (not the real service): the BLE
 * challenge (/offlineDeviceApi/V3/challengeAuth), whose answer binds the camera to the account
 * with the model its challenge names, speed-camera data (getEdogConfig and the files
 * it names under /edog/), the 4G plug-in and its SIM (/dashcamApi/*, /mobiledataApi/V3/*),
 * sub-devices, alarms (a geofence alarm when a fence that is on leaves the camera outside), lost mode and position, geofences (/fenceApi/*) and device switches
 * (/deviceSwitchApi/*), kept per device in memory. The P2P token it hands out is refused by the
 * P2P stand-in's licence check, as a placeholder key is.
 */
public class DashcamApi implements CloudServer.Api {

    public static final int ERROR_NOT_ACTIVATED = 503403;
    /** Where the 4G camera reports itself. */
    private static final double LAT = 31.2304, LNG = 121.4737;

    /** deviceId → the 4G plug-in of a dashcam, once activated. */
    public final Map<String, JSONObject> plugins = new ConcurrentHashMap<>();
    public final Map<String, List<JSONObject>> subdevices = new ConcurrentHashMap<>();
    public final Map<String, List<JSONObject>> alarms = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> fences = new ConcurrentHashMap<>();
    public final Map<String, Boolean> lost = new ConcurrentHashMap<>();
    public final Map<String, Boolean> videoUpload = new ConcurrentHashMap<>();
    /** One province of speed-camera data. */
    public final byte[] edogData = "speed cameras 110000".getBytes(StandardCharsets.UTF_8);

    @Override
    public void register(CloudServer s) {
        VersionApi versions = s.api(VersionApi.class);
        if (versions != null) {
            // firmware for a v1 camera (8/8001, its image zipped as SD_CarDV.bin) and a v2 one (42/42001),
            // pushed to the camera stand-in
            versions.publish(8, 8001, "1.0.9", FirmwareImage.zip("SD_CarDV.bin", FirmwareImage.image("1.0.9", 250_000)), "Sharper night video");
            versions.publish(42, 42001, "1.0.9", "firmware 42001 1.0.9".getBytes(StandardCharsets.UTF_8), "Sharper night video");
        }
        s.route("/offlineDeviceApi/V3/challengeAuth", req -> {
            long user = req.requireUser();
            String deviceId = req.param("deviceId");
            byte[] challenge = Base64.getUrlDecoder().decode(req.param("challengeBody").trim());
            JSONObject answer = new JSONObject();
            answer.put("challengeRespBody", Base64.getEncoder().encodeToString(challengeResponse(deviceId, challenge)));
            answer.put("btAesKey", btAesKey(deviceId));
            CameraServer camera = CameraServer.current();
            answer.put("wifiPublicKey", camera == null ? null : camera.wifiPublicKey());
            // the answered challenge binds the camera to the account; its channel opens the challenge
            long channel = java.nio.ByteBuffer.wrap(challenge).getInt();
            JSONObject device = new JSONObject();
            device.put("deviceId", deviceId);
            device.put("userId", user);
            device.put("type", channel / 1000000);
            device.put("module", channel / 1000);
            device.put("channel", channel);
            device.put("btMac", req.param("btMac"));
            device.put("wifiMac", req.param("wifiMac").toLowerCase());
            device.put("ssid", req.param("ssid"));
            device.put("bindTime", System.currentTimeMillis());
            device.putAll(answer);
            device.remove("challengeRespBody");
            s.api(OfflineDeviceApi.class).devices.put(deviceId, device);
            // the camera has its own mobile data: once bound, it uploads its trips and clips
            s.api(TripApi.class).uploadedBy(deviceId, user, s);
            return answer;
        });
        s.route("/offlineDeviceApi/V3/updateDeviceDetail", req -> {
            req.requireUser();
            return true;
        });
        s.route("/offlineDeviceApi/V2/reportDeviceStatus", req -> true);
        s.route("/offlineDeviceApi/V2/getEdogConfig", req -> {
            JSONObject province = new JSONObject();
            province.put("adcode", 110000);
            province.put("version", "20240101");
            province.put("downloadUrl", s.url("/edog/110000.bin"));
            province.put("md5", md5(edogData));
            province.put("size", edogData.length);
            JSONArray list = new JSONArray();
            list.add(province);
            JSONObject config = new JSONObject();
            config.put("configList", list);
            return config;
        });
        s.route("/edog/", req -> CloudServer.Reply.bytes("application/octet-stream", edogData));

        s.route("/dashcamApi/getTutkToken", req -> {
            requirePlugin(req);
            JSONObject token = new JSONObject();
            token.put("tutkUID", md5(req.param("deviceId").getBytes(StandardCharsets.UTF_8)).substring(0, 20).toUpperCase());
            token.put("tutkToken", Long.toHexString(System.currentTimeMillis()));
            return token;
        });
        s.route("/dashcamApi/getSimPluginDetail", req -> plugins.get(req.param("deviceId")));
        s.route("/dashcamApi/simPluginActivate", req -> {
            req.requireUser();
            JSONObject plugin = new JSONObject();
            plugin.put("pluginDeviceId", req.param("pluginDeviceId"));
            plugin.put("pluginDeviceType", 43);
            plugin.put("pluginDeviceModule", 43001);
            plugin.put("imei", "86" + Math.abs(req.param("pluginDeviceId").hashCode()));
            plugins.put(req.param("deviceId"), plugin);
            return true;
        });
        s.route("/dashcamApi/simPluginDebind", req -> plugins.remove(req.param("deviceId")) != null);
        s.route("/dashcamApi/activateCheck", req -> plugins.containsKey(req.param("deviceId")));
        s.route("/dashcamApi/getDashcamStatus", req -> {
            JSONObject status = new JSONObject();
            status.put("online", plugins.containsKey(req.param("deviceId")));
            return status;
        });
        // the SIM card of a 4G module, asked for by the module's own id
        s.route("/mobiledataApi/V3/simHomestreamSearch", req -> {
            JSONArray cards = new JSONArray();
            for (JSONObject plugin : plugins.values()) {
                if (!plugin.getString("pluginDeviceId").equals(req.param("deviceId"))) {
                    continue;
                }
                JSONObject card = new JSONObject();
                card.put("iccid", "8986" + plugin.getString("imei"));
                card.put("imei", plugin.getString("imei"));
                card.put("imsi", "4600" + plugin.getString("imei"));
                card.put("total", 3L << 30);
                card.put("used", 1L << 28);
                cards.add(card);
            }
            return cards;
        });
        s.route("/mobiledataApi/V3/checkSimCardOfficialForApp", req -> req.param("imsi") != null && req.param("imsi").startsWith("4600"));
        s.route("/mobiledataApi/V3/diagnoseSim", req -> plugins.containsKey(req.param("deviceId")));

        s.route("/dashcamApi/getSubdeviceList", req -> list(subdevices, req.param("offlineDeviceId")).toString());
        s.route("/dashcamApi/addSubdevice", req -> {
            JSONObject sub = new JSONObject();
            sub.put("id", s.newId());
            sub.put("offlineDeviceId", req.param("offlineDeviceId"));
            sub.put("type", Integer.valueOf(req.param("subdeviceType")));
            sub.put("content", JSONArray.parse(req.param("content")));
            list(subdevices, req.param("offlineDeviceId")).add(sub);
            return sub.toJSONString();
        });
        s.route("/dashcamApi/getSubdevice", req -> {
            JSONObject sub = find(subdevices, req.param("offlineDeviceId"), req.param("subdeviceId"));
            return sub == null ? null : sub.toJSONString();
        });
        s.route("/dashcamApi/updateSubdevice", req -> {
            JSONObject sub = find(subdevices, req.param("offlineDeviceId"), req.param("subdeviceId"));
            if (sub == null) {
                throw new CloudServer.Failure(503404, "no such sub-device");
            }
            sub.put("type", Integer.valueOf(req.param("subdeviceType")));
            sub.put("content", JSONArray.parse(req.param("content")));
            return sub.toJSONString();
        });
        s.route("/dashcamApi/deleteSubdevice", req ->
                list(subdevices, req.param("offlineDeviceId")).remove(find(subdevices, req.param("offlineDeviceId"), req.param("subdeviceId"))));

        s.route("/dashcamApi/getDeviceAlarmList", req -> {
            requirePlugin(req);
            long before = req.param("createTime") == null ? Long.MAX_VALUE : Long.parseLong(req.param("createTime"));
            int count = req.param("pageCount") == null ? 20 : Integer.parseInt(req.param("pageCount"));
            JSONArray page = new JSONArray();
            for (JSONObject alarm : list(alarms, req.param("deviceId"))) {
                if (alarm.getLongValue("createTime") < before && page.size() < count) {
                    page.add(alarm);
                }
            }
            return page;
        });
        s.route("/dashcamApi/getDeviceAlarm", req -> find(alarms, req.param("deviceId"), req.param("alarmId")));
        s.route("/dashcamApi/deleteDeviceAlarm", req -> {
            for (List<JSONObject> list : alarms.values()) {
                if (list.removeIf(alarm -> alarm.getString("id").equals(req.param("id")))) {
                    return true;
                }
            }
            return false;
        });
        s.route("/dashcamApi/lostOn", req -> lostStatus(req.param("deviceId"), true));
        s.route("/dashcamApi/lostOff", req -> lostStatus(req.param("deviceId"), false));
        s.route("/dashcamApi/getLostStatus", req -> lostStatus(req.param("deviceId"), null));
        s.route("/dashcamApi/getPosition", req -> {
            requirePlugin(req);
            JSONObject position = new JSONObject();
            position.put("deviceId", req.param("deviceId"));
            position.put("coordinatesLat", LAT);
            position.put("coordinatesLng", LNG);
            position.put("positionTime", System.currentTimeMillis());
            return position;
        });

        s.route("/deviceSwitchApi/getDeviceSwitch", req -> {
            JSONObject switches = new JSONObject();
            switches.put("monitorVedioUpload", videoUpload.getOrDefault(req.param("deviceId"), false));
            return switches;
        });
        s.route("/deviceSwitchApi/setDeviceSwitch", req -> {
            videoUpload.put(req.param("deviceId"), Boolean.valueOf(req.param("monitorVedioUpload")));
            return true;
        });

        s.route("/fenceApi/createFence", req -> {
            req.json.put("status", true); // a new fence is on, as the app shows it once created
            return saveFence(req);
        });
        s.route("/fenceApi/updateFence", this::saveFence);
        s.route("/fenceApi/getFence", req -> fences.get(req.param("deviceId")));
        s.route("/fenceApi/deleteFence", req -> fences.remove(req.param("deviceId")) != null);
        s.route("/fenceApi/updateFenceStatus", req -> {
            JSONObject fence = fences.get(req.param("deviceId"));
            if (fence == null) {
                throw new CloudServer.Failure(503404, "no fence");
            }
            fence.put("status", Boolean.valueOf(req.param("status")));
            reportLeaving(fence);
            return true;
        });
    }

    /** What a camera answers to its challenge: HMAC-SHA256 of it with the device's secret. */
    public static byte[] challengeResponse(String deviceId, byte[] challenge) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(("device secret " + deviceId).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(challenge);
    }

    /** The AES key (hex) the cloud keeps for a device's BLE link. */
    public static String btAesKey(String deviceId) throws Exception {
        return md5(("bt key " + deviceId).getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    private Object saveFence(CloudServer.Request req) throws CloudServer.Failure {
        req.requireUser();
        int radius = req.json.getIntValue("radius");
        if (radius < 1 || radius > 300) {
            throw new CloudServer.Failure(503400, "radius out of range");
        }
        fences.put(req.json.getString("deviceId"), req.json);
        reportLeaving(req.json);
        return true;
    }

    /** The camera, at the position it reports, is outside a fence that is on: a geofence alarm (102). */
    private void reportLeaving(JSONObject fence) {
        double dLat = Math.toRadians(fence.getDoubleValue("coordinatesLat") - LAT);
        double dLng = Math.toRadians(fence.getDoubleValue("coordinatesLng") - LNG) * Math.cos(Math.toRadians(LAT));
        if (Boolean.FALSE.equals(fence.getBoolean("status")) || 6371000 * Math.hypot(dLat, dLng) <= fence.getIntValue("radius")) {
            return;
        }
        JSONObject alarm = new JSONObject();
        alarm.put("id", "alarm" + System.nanoTime());
        alarm.put("deviceId", fence.getString("deviceId"));
        alarm.put("alramType", 102);
        alarm.put("coordinatesLat", LAT);
        alarm.put("coordinatesLng", LNG);
        alarm.put("createTime", System.currentTimeMillis());
        list(alarms, fence.getString("deviceId")).add(0, alarm);
    }

    private Object lostStatus(String deviceId, Boolean on) {
        if (on != null) {
            lost.put(deviceId, on);
        }
        JSONObject status = new JSONObject();
        status.put("lostStatus", lost.getOrDefault(deviceId, false));
        return status;
    }

    private void requirePlugin(CloudServer.Request req) throws CloudServer.Failure {
        if (!plugins.containsKey(req.param("deviceId"))) {
            throw new CloudServer.Failure(ERROR_NOT_ACTIVATED, "4G plug-in not activated");
        }
    }

    private static List<JSONObject> list(Map<String, List<JSONObject>> map, String key) {
        return map.computeIfAbsent(key == null ? "" : key, k -> new ArrayList<>());
    }

    private static JSONObject find(Map<String, List<JSONObject>> map, String key, String id) {
        for (JSONObject item : list(map, key)) {
            if (String.valueOf(item.get("id")).equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
