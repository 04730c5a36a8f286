package stub.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud's offline-device endpoints (/offlineDeviceApi/V2/*) that the BLE
 * plugins (tire-pressure monitors, air purifiers) call: the account's device records, their car
 * binding, history tracks and statistics; a dashcam's detail also names the 4G plug-in activated on
 * it ({@link DashcamApi#plugins}). Adding and deleting a device carry a signature over
 * device id + user id + bind time, checked with the app's own signer.
 */
public class OfflineDeviceApi implements CloudServer.Api {

    /** The device is bound to another account. */
    public static final int ERROR_BOUND_ELSEWHERE = 502002;
    public static final int ERROR_NO_DEVICE = 502001;

    /** deviceId → the device record, as the app sends and reads it (plus userId). */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** accountCarId → the car (carName, carLicenseCode) that a device detail shows. */
    public final Map<Long, JSONObject> cars = new ConcurrentHashMap<>();
    /** deviceId → uploaded history tracks ({startTs, content: the record bytes}). */
    public final Map<String, List<JSONObject>> tracks = new ConcurrentHashMap<>();
    /** deviceId → reported statistics (the device's stored info record). */
    public final Map<String, List<JSONObject>> statistics = new ConcurrentHashMap<>();

    @Override
    public void register(CloudServer s) {
        s.routeSignedBy("/offlineDeviceApi/V2/addUpdateDevice", this::addUpdate);
        s.routeSignedBy("/offlineDeviceApi/V2/deleteDevice", this::delete);
        s.route("/offlineDeviceApi/V2/getDeviceDetail", req -> {
            JSONObject device = owned(req);
            JSONObject detail = new JSONObject();
            detail.put("device", device);
            Long car = device.getLong("accountCarId");
            detail.put("accountcar", car == null ? null : cars.get(car));
            detail.put("simPlugin", s.api(DashcamApi.class).plugins.get(device.getString("deviceId")));
            return detail;
        });
        s.route("/offlineDeviceApi/V2/offlineDeviceBindAccountCar", req -> {
            JSONObject device = owned(req);
            device.put("accountCarId", req.json.getLong("accountCarId"));
            device.put("bindType", req.json.getInteger("bindType"));
            device.put("updateTimeStamp", System.currentTimeMillis());
            return true;
        });
        s.route("/offlineDeviceApi/V2/debindOfflineDeviceAccountCar", req -> {
            JSONObject device = owned(req);
            Long car = req.json.getLong("accountCarId");
            if (car != null && car.equals(device.getLong("accountCarId"))) {
                device.remove("accountCarId");
                device.remove("bindType");
            }
            return true;
        });
        s.route("/offlineDeviceApi/V2/uploadDeviceStatusTrackBatch", req -> {
            JSONObject device = owned(req);
            JSONArray list = req.json.getJSONArray("trackList");
            List<JSONObject> stored = tracks.computeIfAbsent(device.getString("deviceId"), k -> new ArrayList<>());
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject track = list.getJSONObject(i);
                JSONObject row = new JSONObject();
                row.put("eventType", req.json.getInteger("eventType"));
                row.put("startTs", track.getLong("startTs"));
                row.put("content", JSON.parseArray(track.getString("content"), Byte.class));
                stored.add(row);
            }
            return true;
        });
        s.route("/offlineDeviceApi/V2/reportOfflineDeviceStatistics", req -> {
            JSONObject device = owned(req);
            statistics.computeIfAbsent(device.getString("deviceId"), k -> new ArrayList<>())
                    .add(JSON.parseObject(req.json.getString("content")));
            return true;
        });
    }

    private Object addUpdate(CloudServer.Request req) throws CloudServer.Failure {
        long user = req.requireUser();
        JSONObject sent = req.json.getJSONObject("device");
        if (sent == null || sent.getString("deviceId") == null) {
            throw new CloudServer.Failure(ERROR_NO_DEVICE, "no device");
        }
        checkSignature(req, sent, user);
        String id = sent.getString("deviceId");
        JSONObject device = devices.get(id);
        if (device != null && !Long.valueOf(user).equals(device.getLong("userId"))) {
            throw new CloudServer.Failure(ERROR_BOUND_ELSEWHERE, "device is bound to another account");
        }
        long now = System.currentTimeMillis();
        if (device == null) {
            device = new JSONObject();
            device.put("createTimeStamp", now);
            devices.put(id, device);
        }
        device.putAll(sent);
        device.remove("localData");
        device.put("userId", user);
        device.put("updateTimeStamp", now);
        return device;
    }

    private Object delete(CloudServer.Request req) throws CloudServer.Failure {
        long user = req.requireUser();
        JSONObject sent = req.json.getJSONObject("device");
        if (sent == null) {
            throw new CloudServer.Failure(ERROR_NO_DEVICE, "no device");
        }
        checkSignature(req, sent, user);
        JSONObject device = devices.get(sent.getString("deviceId"));
        if (device != null && Long.valueOf(user).equals(device.getLong("userId"))) {
            devices.remove(sent.getString("deviceId"));
        }
        return true;
    }

    /** sig = the app's signer over (channel, ts, deviceId + userId + bindTime). */
    private static void checkSignature(CloudServer.Request req, JSONObject device, long user) throws CloudServer.Failure {
        Long channel = req.json.getLong("channel");
        Long ts = req.json.getLong("ts");
        String expected = channel == null || ts == null ? null
                : CloudServer.sign(channel, ts, device.getString("deviceId") + user + device.getLong("bindTime"));
        if (expected == null || !expected.equalsIgnoreCase(req.json.getString("sig"))) {
            throw new CloudServer.Failure(CloudServer.ERROR_BAD_SIGNATURE, "signature mismatch");
        }
    }

    /** The caller's device named by "deviceId". */
    private JSONObject owned(CloudServer.Request req) throws CloudServer.Failure {
        long user = req.requireUser();
        JSONObject device = devices.get(String.valueOf(req.param("deviceId")));
        if (device == null || !Long.valueOf(user).equals(device.getLong("userId"))) {
            throw new CloudServer.Failure(ERROR_NO_DEVICE, "no such device on this account");
        }
        return device;
    }
}
