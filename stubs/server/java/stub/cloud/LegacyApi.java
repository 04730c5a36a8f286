package stub.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints (part of the cloud stand-in, see CloudServer) for the app's older API family
 * (app/interactor, reached through Constants.MIDRIVE_DOMAIN = -Dmibetro.midrive.url) and for the
 * traffic-violation API it queries (/wz/citys, /wz/query; Constants.JUHE_DOMAIN =
 * -Dmibetro.juhe.url). The user's devices are DeviceApi's cloud devices; the vehicles, last trips,
 * car positions, published firmware, app versions and violations live here and are computed into
 * the shapes app/interactor parses.
 */
public class LegacyApi implements CloudServer.Api {

    /** Vehicle ({vehicle, logoUrl}) per device ID. */
    public final Map<String, JSONObject> vehicles = new ConcurrentHashMap<>();
    /** Last trip (the fields of DBLastTrip) per device ID. */
    public final Map<String, JSONObject> trips = new ConcurrentHashMap<>();
    /** Last reported car position (the fields of CarpositionserviceCarpositionSet) per device ID. */
    public final Map<String, JSONObject> positions = new ConcurrentHashMap<>();
    /** The published dashcam firmware (versionNumber, packageURL, packageSize, md5Code, remark), or null. */
    public volatile JSONObject firmware;
    public volatile String minAppVersion = "1.0.0";
    public volatile String latestAppVersion = "1.0.0";
    /** Violations (date, area, act, fen, money) per plate. */
    public final Map<String, List<JSONObject>> violations = new ConcurrentHashMap<>();
    /** Provinces of the city list: code, name, and per city {city_name, city_code, abbr, engine, engineno, class, classno}. */
    public final Map<String, JSONObject> provinces = new ConcurrentHashMap<>();

    private CloudServer server;

    public LegacyApi() {
        addProvince("BJ", "北京", city("北京", "BJ", "京", "1", "6", "0", "0"));
        addProvince("GD", "广东", city("广州", "GD_GZ", "粤", "1", "6", "0", "0"), city("深圳", "GD_SZ", "粤", "0", "0", "1", "6"));
    }

    @Override
    public void register(CloudServer server) {
        this.server = server;
        server.route("/accountApi/getBindDeviceList", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject d : devices(req.requireUser())) {
                JSONObject item = new JSONObject(true);
                item.put("deviceId", id(d));
                JSONObject vehicle = vehicles.get(id(d));
                item.put("vehicle", vehicle == null ? null : vehicle.getString("vehicle"));
                list.add(item);
            }
            return list;
        });
        server.route("/accountApi/getBindDeviceDetail", req -> {
            long user = req.requireUser();
            JSONObject d = device(user, req.param("deviceID"));
            JSONObject detail = new JSONObject(true);
            JSONObject device = new JSONObject(true);
            device.put("deviceID", id(d));
            device.put("userID", user);
            device.put("deviceNickName", d.getString("deviceNickName"));
            device.put("softwareVersionNumber", d.getString("softwareVersionNumber"));
            detail.put("device", device);
            JSONObject vehicle = vehicles.get(id(d));
            if (vehicle != null) {
                JSONObject v = new JSONObject(true);
                v.putAll(vehicle);
                v.put("deviceID", id(d));
                detail.put("devicevehicle", v);
            }
            return detail;
        });
        server.route("/accountApi/getLastTripForHomepage", req -> {
            JSONObject d = device(req.requireUser(), req.param("deviceId"));
            JSONObject trip = trips.get(id(d));
            return trip == null ? new JSONObject() : trip;
        });
        server.route("/carpositionApi/getCarpostion", req -> {
            JSONObject d = device(req.requireUser(), req.param("deviceId"));
            JSONObject position = positions.get(id(d));
            if (position == null) {
                throw new CloudServer.Failure(510001, "no position reported");
            }
            return position;
        });
        server.route("/versionApi/checkNewVersion4AllAccountDevice", req -> {
            List<JSONObject> briefs = new ArrayList<>();
            JSONObject published = firmware;
            for (JSONObject d : devices(req.requireUser())) {
                String version = d.getString("softwareVersionNumber");
                if (published != null && !published.getString("versionNumber").equals(version)) {
                    JSONObject brief = new JSONObject(true);
                    brief.put("deviceId", id(d));
                    JSONObject vehicle = vehicles.get(id(d));
                    brief.put("vehicle", vehicle == null ? null : vehicle.getString("vehicle"));
                    briefs.add(brief);
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("allDeviceNew", briefs.isEmpty());
            if (published != null) {
                result.put("newVersionNumber", published.getString("versionNumber"));
                result.put("_VersionserviceAppversion", published);
            }
            result.put("deviceBriefList", briefs);
            return result;
        });
        server.route("/accountApi/getAppConfig", req -> {
            List<JSONObject> list = new ArrayList<>();
            list.add(entry("minAppVerAndroid", minAppVersion));
            list.add(entry("latestAppVerAndroid", latestAppVersion));
            list.add(entry("latestAppUrlAndroid", server.url("/download/app.apk")));
            list.add(entry("timestamp", String.valueOf(System.currentTimeMillis())));
            list.add(entry("uploadResouceAddressURL", server.url("/resourceApi/uploadFile")));
            for (String page : new String[]{"h5MobileData", "h5Trip", "wifiHelpPage", "qrHelpPage", "deviceHelpPage", "wechatPickupUrl"}) {
                list.add(entry(page, server.url("/h5/" + page)));
            }
            return list;
        });
        server.route("/wz/citys", req -> {
            JSONObject refused = checkKey(req);
            if (refused != null) {
                return CloudServer.Reply.json(refused);
            }
            JSONObject reply = juhe("200", "查询成功", 0);
            reply.put("result", provinces);
            return CloudServer.Reply.json(reply);
        });
        server.route("/wz/query", req -> {
            JSONObject refused = checkKey(req);
            if (refused != null) {
                return CloudServer.Reply.json(refused);
            }
            JSONObject city = findCity(req.param("city"));
            String plate = req.param("hphm");
            if (city == null) {
                return CloudServer.Reply.json(juhe("203602", "城市不支持", 203602));
            }
            if (plate == null || plate.length() < 7
                    || missing(city, "engine", "engineno", req.param("engineno"))
                    || missing(city, "class", "classno", req.param("classno"))) {
                return CloudServer.Reply.json(juhe("203604", "参数错误", 203604));
            }
            JSONObject result = new JSONObject(true);
            result.put("city", city.getString("city_code"));
            result.put("hphm", plate);
            List<JSONObject> list = violations.get(plate);
            result.put("lists", list == null ? new ArrayList<>() : list);
            JSONObject reply = juhe("200", "查询成功", 0);
            reply.put("result", result);
            return CloudServer.Reply.json(reply);
        });
    }

    private List<JSONObject> devices(long user) {
        return server.api(DeviceApi.class).devicesOf(user);
    }

    private JSONObject device(long user, String deviceId) throws CloudServer.Failure {
        for (JSONObject d : devices(user)) {
            if (id(d).equals(deviceId)) {
                return d;
            }
        }
        throw new CloudServer.Failure(510000, "device not bound");
    }

    private static String id(JSONObject device) {
        String id = device.getString("deviceID");
        return id != null ? id : device.getString("deviceId");
    }

    private static JSONObject entry(String name, String value) {
        JSONObject o = new JSONObject(true);
        o.put("name", name);
        o.put("value", value);
        return o;
    }

    private static JSONObject juhe(String resultcode, String reason, int errorCode) {
        JSONObject o = new JSONObject(true);
        o.put("resultcode", resultcode);
        o.put("reason", reason);
        o.put("error_code", errorCode);
        return o;
    }

    /** The API answers error 10001 to a request without a key. */
    private static JSONObject checkKey(CloudServer.Request req) {
        String key = req.param("key");
        return key == null || key.isEmpty() ? juhe("101", "错误的请求KEY", 10001) : null;
    }

    /** A city that needs the engine (or frame) number wants that many of its last characters, 0 for all. */
    private static boolean missing(JSONObject city, String flag, String lengthKey, String value) {
        if (!"1".equals(city.getString(flag))) {
            return false;
        }
        int length = Integer.parseInt(city.getString(lengthKey));
        return value == null || value.isEmpty() || (length > 0 && value.length() < length);
    }

    private JSONObject findCity(String code) {
        for (JSONObject province : provinces.values()) {
            for (Object c : province.getJSONArray("citys")) {
                if (((JSONObject) c).getString("city_code").equals(code)) {
                    return (JSONObject) c;
                }
            }
        }
        return null;
    }

    private void addProvince(String code, String name, JSONObject... cities) {
        JSONObject province = new JSONObject(true);
        province.put("province", name);
        province.put("province_code", code);
        JSONArray list = new JSONArray();
        for (JSONObject c : cities) {
            list.add(c);
        }
        province.put("citys", list);
        provinces.put(code, province);
    }

    private static JSONObject city(String name, String code, String abbr, String engine, String engineno, String clazz, String classno) {
        JSONObject c = new JSONObject(true);
        c.put("city_name", name);
        c.put("city_code", code);
        c.put("abbr", abbr);
        c.put("engine", engine);
        c.put("engineno", engineno);
        c.put("class", clazz);
        c.put("classno", classno);
        return c;
    }
}
