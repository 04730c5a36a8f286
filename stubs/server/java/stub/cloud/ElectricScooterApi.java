package stub.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints of the electric-scooter plugin (part of the cloud stand-in, see CloudServer):
 * /escooterApi/… for the scooters bound to a user (details, battery, security state, alarms, alert
 * switches, keys and shared keys, nickname, unbind), the trip and position families the plugin
 * reads, its firmware check, SIM and payment orders (a payment itself stays unpaid), and
 * /cardeviceApi/getWebsocketAddressForApp, which hands out the address, token and AES key of the
 * websocket stand-in ({@link stub.device.ScooterSocketServer}). All answers come from the state
 * below, which the requests change. It knows one scooter from the start ({@link #DEVICE_ID}, the
 * high model of the BLE peer and the hotspot MAIOS-A1B2); its history (trips, alarms, position)
 * starts with its binding. The system property scooter.owner (a mobile number) has it bound to
 * that account, as if bound on the owner's earlier phone: the app's own bind steps all reach the
 * service UUIDs that ScooterConstants leaves empty.
 */
public class ElectricScooterApi implements CloudServer.Api {

    /** One scooter as the cloud knows it. */
    public static class Scooter {
        public String deviceId;
        public int module = 25001;
        /** The model's English name and the battery's serial number, as the factory recorded them. */
        public String modelName = "Electric Scooter Pro";
        public String batteryNumber;
        public String mac;
        public Long userId;
        public String nickName;
        public String imei;
        public String appKey = UUID.randomUUID().toString().replace("-", "");
        /** Base64 PKCS#8 of a 512-bit RSA key: the unlock token is encrypted with it in 61-byte blocks. */
        public String privateKey;
        public String publicKey;
        public int soc = 80;
        public int controlSoc = 90;
        public float range = 32f;
        public boolean online = true;
        public boolean lost;
        public boolean lock = true;
        public String lat;
        public String lng;
        public long locationTs = System.currentTimeMillis();
        public String monitorSessionId;
        public String firmware = "1.4.20";
        public JSONObject notifySwitch = new JSONObject(true);
        public final List<JSONObject> trips = new ArrayList<>();
        public final List<JSONObject> alarms = new ArrayList<>();
        public final List<JSONObject> sharedKeys = new ArrayList<>();
        public final List<JSONObject> handleKeys = new ArrayList<>();
        public final List<JSONObject> destinations = new ArrayList<>();
        public String imsi;
    }

    public final Map<String, Scooter> scooters = new ConcurrentHashMap<>();
    /** Per user: favourite places by record id, and home/company by position type. */
    public final Map<Long, Map<Long, JSONObject>> collections = new ConcurrentHashMap<>();
    public final Map<Long, Map<Short, JSONObject>> generalPositions = new ConcurrentHashMap<>();
    /** The websocket stand-in's address, set by whoever starts it. */
    public String websocketAddress;
    /** Websocket tokens handed out: token to device id. */
    public final Map<String, String> socketTokens = new ConcurrentHashMap<>();
    public final Map<String, String> socketKeys = new ConcurrentHashMap<>();
    public final Map<String, Long> socketUsers = new ConcurrentHashMap<>();
    public static final String DEVICE_ID = "ES0000000000A1B2";
    public static final String MAC = "D0:5F:64:00:A1:B2";
    private CloudServer server;

    @Override
    public void register(CloudServer server) {
        this.server = server;
        Scooter known = addScooter(DEVICE_ID, MAC);
        CloudServer.Route devices = SmartMirrorApi.previous(server, "/accountApi/V2/getAllDeviceForUser");
        server.route("/accountApi/V2/getAllDeviceForUser", req -> {
            AccountApi.User user = server.api(AccountApi.class).users.get(req.requireUser());
            if (known.userId == null && user.mobile != null && user.mobile.equals(System.getProperty("scooter.owner"))) {
                bind(known, user.id);
            }
            return devices.handle(req);
        });
        server.route("/escooterApi/getEscooterBrief", req -> brief(scooter(req, "deviceID")));
        server.route("/escooterApi/getEscooterDetail", req -> {
            Scooter s = scooter(req, "deviceID");
            JSONObject o = new JSONObject(true);
            o.put("deviceID", s.deviceId);
            o.put("deviceNickName", s.nickName);
            o.put("imei", s.imei);
            o.put("macAddress", s.mac);
            o.put("mainBatterySoc", s.soc);
            return o;
        });
        server.route("/escooterApi/getDeviceOnlineStatus", req -> security(scooter(req, "deviceId")));
        server.route("/escooterApi/getBatteryInfo", req -> {
            Scooter s = scooter(req, "deviceId");
            JSONObject o = new JSONObject(true);
            o.put("deviceId", s.deviceId);
            o.put("batteryNumber", s.batteryNumber);
            o.put("soc", s.soc);
            o.put("controlBatterySoc", s.controlSoc);
            o.put("range", s.range);
            o.put("score", Math.min(100, s.soc + 15));
            o.put("temperature", 25);
            o.put("loopCount", 120);
            o.put("status", 0);
            o.put("online", s.online);
            o.put("lastReportTimeStamp", System.currentTimeMillis());
            return o;
        });
        server.route("/escooterApi/getDeviceAlarmList", req -> {
            Scooter s = scooter(req, "deviceId");
            String before = req.param("createTime");
            int count = Integer.parseInt(req.param("pageCount"));
            JSONArray page = new JSONArray();
            for (JSONObject alarm : s.alarms) {
                if (page.size() < count && (before == null || alarm.getLongValue("createTime") < Long.parseLong(before))) {
                    page.add(alarm);
                }
            }
            return page;
        });
        server.route("/escooterApi/getDeviceAlarm", req -> {
            for (JSONObject alarm : scooter(req, "deviceId").alarms) {
                if (alarm.getString("id").equals(req.param("alarmId"))) {
                    return alarm;
                }
            }
            throw new CloudServer.Failure(404, "no such alarm");
        });
        server.route("/escooterApi/deleteDeviceAlarm", req -> {
            boolean removed = false;
            for (Scooter s : scooters.values()) {
                removed |= s.alarms.removeIf(a -> a.getString("id").equals(req.param("id")));
            }
            return removed;
        });
        server.route("/escooterApi/getNotifySwitch", req -> {
            Scooter s = scooter(req, "deviceId");
            JSONObject o = new JSONObject(true);
            o.put("deviceId", s.deviceId);
            for (String k : new String[]{"deviceEventNotify", "cloudGpsNotify", "outOfNetworkNotify"}) {
                o.put(k, s.notifySwitch.getBooleanValue(k));
            }
            return o;
        });
        server.route("/escooterApi/updateNotifySwitch", req -> {
            Scooter s = scooter(req, "deviceId");
            for (String k : new String[]{"deviceEventNotify", "cloudGpsNotify", "outOfNetworkNotify"}) {
                if (req.json.containsKey(k)) {
                    s.notifySwitch.put(k, req.json.getBoolean(k));
                }
            }
            return true;
        });
        server.route("/escooterApi/checkMonitorSession", req -> {
            Scooter s = scooter(req, "deviceId");
            return s.monitorSessionId != null && s.monitorSessionId.equals(req.param("monitorSessionId"));
        });
        server.route("/escooterApi/resetMonitorPosition", req -> {
            Scooter s = scooter(req, "deviceId");
            if (s.monitorSessionId == null || !s.monitorSessionId.equals(req.param("monitorSessionId"))) {
                return false;
            }
            s.lat = req.param("coordinatesLat");
            s.lng = req.param("coordinatesLng");
            s.lost = false;
            s.monitorSessionId = null;
            return true;
        });
        server.route("/escooterApi/appGetBlueKey", req -> {
            Scooter s = scooter(req, "deviceId");
            JSONObject o = new JSONObject(true);
            o.put("blueKey", s.appKey);
            o.put("ts", System.currentTimeMillis());
            return o;
        });
        server.route("/escooterApi/appGetEscooterKey", req -> key(scooter(req, "deviceId"), false));
        server.route("/escooterApi/appGetEscooterPrivateKey", req -> key(scooter(req, "deviceId"), true));
        server.route("/escooterApi/appGenHandleKey", req -> {
            Scooter s = scooter(req, "deviceId");
            JSONObject o = new JSONObject(true);
            o.put("deviceId", s.deviceId);
            o.put("deviceMac", req.param("deviceMac"));
            o.put("handleMac", req.param("handleMac"));
            o.put("keyType", Integer.valueOf(req.param("keyType")));
            o.put("key", UUID.randomUUID().toString().replace("-", ""));
            s.handleKeys.add(o);
            return o;
        });
        server.route("/escooterApi/authorizeSharedKey", req -> {
            Scooter s = scooter(req, "deviceId");
            int days = Integer.parseInt(req.param("validDays"));
            long now = System.currentTimeMillis();
            JSONObject key = new JSONObject(true);
            key.put("id", (int) server.newId());
            key.put("deviceId", s.deviceId);
            key.put("deviceMac", s.mac);
            key.put("userId", s.userId);
            key.put("status", 0);
            key.put("createTimestamp", now);
            key.put("startTs", now);
            key.put("endTs", days > 0 ? now + days * 24L * 3600 * 1000 : 0L);
            s.sharedKeys.add(key);
            return key;
        });
        server.route("/escooterApi/listAuthorizationSharedKey", req -> new JSONArray(new ArrayList<>(scooter(req, "deviceId").sharedKeys)));
        server.route("/escooterApi/sharedKeyCountCheck", req -> {
            JSONObject o = new JSONObject(true);
            o.put("count", scooter(req, "deviceId").sharedKeys.size());
            return o;
        });
        server.route("/escooterApi/deleteAuthorization", req ->
                scooter(req, "deviceId").sharedKeys.removeIf(k -> k.getString("id").equals(req.param("id"))));
        server.route("/escooterApi/nickNameUpdate", req -> {
            Scooter s = scooter(req, "deviceId");
            s.nickName = req.param("nickName");
            // the account's device list names it so too
            server.api(DeviceApi.class).devicesOf(s.userId).stream().filter(d -> s.deviceId.equals(d.getString("deviceID"))).forEach(d -> d.put("deviceNickName", s.nickName));
            return true;
        });
        server.route("/escooterApi/userDebind", req -> {
            Scooter s = scooter(req, "deviceId");
            server.api(DeviceApi.class).devicesOf(s.userId).removeIf(d -> s.deviceId.equals(d.getString("deviceID")));
            s.userId = null;
            return true;
        });
        // trips
        server.route("/accountApi/V2/getLastTripForHomepage", req -> {
            Scooter s = scooter(req, "deviceId");
            if (s.trips.isEmpty()) {
                return null;
            }
            JSONObject t = s.trips.get(0);
            JSONObject o = new JSONObject(true);
            o.put("deviceId", s.deviceId);
            o.put("tripId", t.getString("id"));
            o.put("tripDistance", t.getIntValue("distance"));
            o.put("startTimestamp", t.getLongValue("startTs"));
            o.put("endTimestamp", t.getLongValue("endTs"));
            return o;
        });
        server.route("/accountApi/V2/getDeviceTripBirefList", req -> {
            Scooter s = scooter(req, "deviceId");
            String lastTs = req.param("lastTs");
            int count = Integer.parseInt(req.param("pageCount"));
            JSONArray list = new JSONArray();
            long mile = 0;
            for (JSONObject t : s.trips) {
                mile += t.getIntValue("distance");
                if (list.size() < count && (lastTs == null || t.getLongValue("startTs") < Long.parseLong(lastTs))) {
                    JSONObject brief = new JSONObject(t);
                    brief.remove("points");
                    list.add(brief);
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("count", s.trips.size());
            o.put("mile", mile);
            o.put("list", list);
            return o;
        });
        server.route("/accountApi/logicallyDeleted", req -> {
            List<Object> ids = req.json.getJSONArray("idList");
            for (Scooter s : scooters.values()) {
                s.trips.removeIf(t -> ids.contains(t.getString("id")));
            }
            return true;
        });
        server.route("/carpositionApi/getHistoryDeviceTrackWithTripId", req -> {
            Scooter s = scooter(req, "deviceId");
            for (JSONObject t : s.trips) {
                if (t.getString("id").equals(req.param("tripId"))) {
                    JSONArray points = t.getJSONArray("points");
                    JSONObject o = new JSONObject(true);
                    o.put("total", points.size());
                    o.put("size", points.size());
                    o.put("points", points);
                    return o;
                }
            }
            throw new CloudServer.Failure(404, "no such trip");
        });
        // positions
        server.route("/accountApi/getUserGeneralAndCollectionPosition", req -> {
            long user = req.requireUser();
            JSONObject o = new JSONObject(true);
            o.put("generalpositions", new ArrayList<>(generalPositions.computeIfAbsent(user, u -> new LinkedHashMap<>()).values()));
            o.put("collectionpositions", new ArrayList<>(collections.computeIfAbsent(user, u -> new LinkedHashMap<>()).values()));
            return o;
        });
        server.route("/accountApi/updateUserGeneralposition", req -> {
            long user = req.requireUser();
            JSONObject p = new JSONObject(true);
            p.put("id", server.newId());
            p.put("userID", user);
            p.put("positionType", Short.valueOf(req.param("positionType")));
            for (String k : new String[]{"coordinatesLat", "coordinatesLng", "coordinatesPoi", "address"}) {
                p.put(k, req.param(k));
            }
            p.put("updateTimeStamp", System.currentTimeMillis());
            generalPositions.computeIfAbsent(user, u -> new LinkedHashMap<>()).put(p.getShort("positionType"), p);
            return p;
        });
        server.route("/accountApi/addAccountCollectionPosition", req -> {
            long user = req.requireUser();
            JSONObject p = new JSONObject(true);
            p.putAll(req.json.getJSONObject("accountCollectionposition"));
            long id = server.newId();
            p.put("recordId", id);
            p.put("userID", user);
            p.put("createTimeStamp", System.currentTimeMillis());
            collections.computeIfAbsent(user, u -> new LinkedHashMap<>()).put(id, p);
            return id;
        });
        server.route("/accountApi/deleteUserCollectionPostion", req ->
                collections.computeIfAbsent(req.requireUser(), u -> new LinkedHashMap<>()).remove(Long.valueOf(req.param("recordId"))) != null);
        server.route("/navigationApi/setUsernavigation", req -> {
            JSONObject nav = req.json.getJSONObject("_NavigationserviceNavigationSet");
            scooter(nav.containsKey("deviceID") ? nav.getString("deviceID") : nav.getString("deviceId")).destinations.add(nav);
            return true;
        });
        server.route("/cardeviceApi/getWebsocketAddressForApp", req -> {
            // Asked before the bind too, so a scooter nobody has bound yet is answered as well.
            Scooter s = scooter(req.param("deviceId"));
            if (s.userId != null && s.userId != req.requireUser()) {
                throw new CloudServer.Failure(510001, "device bound to another user");
            }
            byte[] aes = new byte[16];
            new SecureRandom().nextBytes(aes);
            String token = UUID.randomUUID().toString();
            socketTokens.put(token, s.deviceId);
            socketUsers.put(token, req.requireUser());
            socketKeys.put(token, Base64.getEncoder().encodeToString(aes));
            JSONObject o = new JSONObject(true);
            o.put("deviceId", s.deviceId);
            o.put("websocketAddress", websocketAddress);
            o.put("websocketToken", token);
            o.put("websocketAesKey", socketKeys.get(token));
            return o;
        });
        server.route("/aplipayApi/v2/orderAlipay", req -> "app_id=stub&biz_content={\"out_trade_no\":\"" + req.param("orderNo") + "\"}&sign=unsigned");
        server.route("/wxpayApi/v2/orderWxpay", req -> {
            JSONObject o = new JSONObject(true);
            o.put("partnerId", "stub");
            o.put("prepayId", "prepay-" + req.param("orderNo"));
            o.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            o.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.put("sign", "unsigned");
            return o;
        });
        server.route("/mobiledataApi/simHomestreamSearch", req -> {
            Scooter s = scooter(req, "deviceId");
            JSONArray list = new JSONArray();
            if (s.imsi != null) {
                JSONObject sim = new JSONObject(true);
                sim.put("deviceId", s.imei);
                sim.put("imsi", s.imsi);
                sim.put("simType", 2);
                list.add(sim);
            }
            return list;
        });
    }

    /** A scooter bound to the calling user. */
    private Scooter scooter(CloudServer.Request req, String idParam) throws CloudServer.Failure {
        long user = req.requireUser();
        Scooter s = scooter(req.param(idParam));
        if (s.userId == null || s.userId != user) {
            throw new CloudServer.Failure(510001, "device not bound to this user");
        }
        return s;
    }

    private Scooter scooter(String deviceId) throws CloudServer.Failure {
        Scooter s = deviceId == null ? null : scooters.get(deviceId);
        if (s == null) {
            throw new CloudServer.Failure(510002, "unknown device");
        }
        return s;
    }

    /** A scooter the cloud knows (made in the factory), not yet bound to anyone. */
    public Scooter addScooter(String deviceId, String mac) {
        Scooter s = new Scooter();
        s.deviceId = deviceId;
        s.mac = mac;
        s.imei = "86" + deviceId.substring(Math.max(0, deviceId.length() - 13));
        s.batteryNumber = "BAT-" + deviceId.substring(Math.max(0, deviceId.length() - 6));
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(512);
            java.security.KeyPair pair = generator.generateKeyPair();
            s.privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
            s.publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        scooters.put(deviceId, s);
        return s;
    }

    /** Binds the scooter to the user (the websocket's bind task): on the user's device list, with a new app key and its history. */
    public void bind(Scooter s, long user) {
        s.userId = user;
        s.appKey = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        JSONObject d = new JSONObject(true);
        d.put("deviceID", s.deviceId);
        d.put("macAddress", s.mac);
        d.put("type", 25);
        d.put("module", s.module);
        d.put("channel", s.module * 1000L + 1);
        d.put("bindTime", now);
        d.put("softwareVersionNumber", s.firmware);
        server.api(DeviceApi.class).devicesOf(user).add(d);
        // the Wi-Fi firmware the cloud offers the high model
        byte[] image = new byte[5000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        server.api(VersionApi.class).publish(25, s.module, "2.1.5", image, "Brighter lights\nLonger range");
        if (s.trips.isEmpty()) {
            s.lat = "39.9087";
            s.lng = "116.3975";
            for (int i = 2; i > 0; i--) {
                long start = now - i * 86400000L;
                JSONObject t = addTrip(s, new double[][]{{116.30, 39.90, start, 10}, {116.31 + i / 100.0, 39.91, start + 600_000 * i, 20}});
                // the account's trip overview lists it too (category 2: an electric scooter's trip, opened by its plug-in)
                JSONObject listed = new JSONObject(true);
                listed.put("id", t.getString("id"));
                listed.put("deviceId", s.deviceId);
                listed.put("deviceCategory", 2);
                listed.put("deviceType", 25);
                listed.put("deviceModule", s.module);
                listed.put("startTimestamp", t.getLongValue("startTs"));
                listed.put("endTimestamp", t.getLongValue("endTs"));
                listed.put("tripDistance", t.getDoubleValue("distance"));
                for (String key : new String[]{"maxSpeed", "startPoi", "startAddress", "endPoi", "endAddress"}) {
                    listed.put(key, t.get(key));
                }
                server.api(TripApi.class).tripsOf(user).add(listed);
            }
            addAlarm(s, 2);
            addAlarm(s, 1);
            notify(s, 1400, null);
            notify(s, 1601, null);
        }
    }

    /** The cloud's notice of a scooter event (trigger as the plugin reads it) among its owner's messages (type 5). */
    private void notify(Scooter s, int trigger, String alarmId) {
        AccountApi accounts = server.api(AccountApi.class);
        AccountApi.User owner = s.userId == null ? null : accounts.users.get(s.userId);
        if (owner != null) {
            JSONObject body = new JSONObject(true);
            body.put("deviceId", s.deviceId);
            body.put("triggerType", trigger);
            body.put("vedioId", alarmId);
            JSONObject msg = accounts.addMessage(owner, 5, body);
            msg.put("deviceType", 25);
            msg.put("deviceModule", s.module);
        }
    }

    /** A trip the scooter reports: points are [lon, lat, ts, speed]. */
    public JSONObject addTrip(Scooter s, double[][] points) {
        JSONObject t = new JSONObject(true);
        JSONArray array = new JSONArray();
        double meters = 0;
        for (int i = 0; i < points.length; i++) {
            array.add(new Object[]{points[i][0], points[i][1], (long) points[i][2], points[i][3]});
            if (i > 0) {
                double dLat = (points[i][1] - points[i - 1][1]) * 111320;
                double dLon = (points[i][0] - points[i - 1][0]) * 111320 * Math.cos(Math.toRadians(points[i][1]));
                meters += Math.sqrt(dLat * dLat + dLon * dLon);
            }
        }
        t.put("id", String.valueOf(server.newId()));
        t.put("startTs", (long) points[0][2]);
        t.put("endTs", (long) points[points.length - 1][2]);
        t.put("distance", (int) meters);
        t.put("maxSpeed", java.util.Arrays.stream(points).mapToDouble(p -> p[3]).max().getAsDouble());
        t.put("startPoi", "Xidan");
        t.put("startAddress", "Xicheng District, Beijing");
        t.put("endPoi", "Financial Street");
        t.put("endAddress", "Xicheng District, Beijing");
        t.put("points", array);
        s.trips.add(0, t);
        return t;
    }

    /** An alarm the scooter raises (type as the app reads it: 1 abnormal, 2 move, 3 offline, …), with the reason it reports (1001 wheel moved, 3001 offline). */
    public JSONObject addAlarm(Scooter s, int type) {
        JSONObject a = new JSONObject(true);
        long now = System.currentTimeMillis();
        JSONObject reason = new JSONObject(true);
        reason.put("happenTime", now);
        reason.put("reason", type == 3 ? 3001 : 1001);
        a.put("reasonList", new JSONArray(java.util.Collections.singletonList(reason)));
        a.put("id", String.valueOf(server.newId()));
        a.put("deviceId", s.deviceId);
        a.put("alramType", type);
        a.put("createTime", now);
        a.put("happenTime", now);
        a.put("coordinatesLat", s.lat);
        a.put("coordinatesLng", s.lng);
        s.monitorSessionId = "monitor-" + a.getString("id");
        a.put("monitorSessionId", s.monitorSessionId);
        s.lost = true;
        s.alarms.add(0, a);
        notify(s, type == 2 ? 1500 : 100, a.getString("id"));
        return a;
    }

    private JSONObject brief(Scooter s) {
        JSONObject o = new JSONObject(true);
        o.put("deviceID", s.deviceId);
        o.put("macAddress", s.mac);
        o.put("mainBatteryOnline", s.online);
        o.put("mainBatterySoc", s.soc);
        o.put("controlBatterySoc", s.controlSoc);
        o.put("range", s.range);
        o.put("batteryLastUpdateTS", System.currentTimeMillis());
        o.put("unreadCount", (long) s.alarms.size());
        o.put("imei", s.imei);
        o.put("escooterNameEN", s.modelName);
        o.put("batteryNumber", s.batteryNumber);
        return o;
    }

    private JSONObject security(Scooter s) {
        JSONObject o = new JSONObject(true);
        o.put("deviceId", s.deviceId);
        o.put("coordinatesLat", s.lat);
        o.put("coordinatesLng", s.lng);
        o.put("online", s.online);
        o.put("lost", s.lost);
        o.put("lock", s.lock);
        o.put("power", s.soc > 0);
        o.put("status", s.online ? 1 : 0);
        o.put("lastStatusUpdateTime", s.locationTs);
        return o;
    }

    private JSONObject key(Scooter s, boolean privateKey) {
        JSONObject o = new JSONObject(true);
        o.put("deviceId", s.deviceId);
        o.put("key", privateKey ? s.privateKey : s.appKey);
        return o;
    }
}
