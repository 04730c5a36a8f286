package stub.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.device.HotspotServer;

/**
 * Stand-in endpoints of the smart-mirror plugin (part of the cloud stand-in, see CloudServer):
 * binding by device id, device detail, trips, general and favourite positions, parking-monitor
 * videos, navigation destinations and pick-up history, car position, SIM data plan and real-name,
 * payment orders (always left unpaid) and the mirrors' firmware (published to VersionApi). State
 * is kept per device id and per user, so other parts calling the same paths share it through
 * {@code server.api(SmartMirrorApi.class)}.
 */
public class SmartMirrorApi implements CloudServer.Api {

    /** Device ids the cloud knows, with their type and module; binding any other id fails. */
    public final Map<String, int[]> factory = new ConcurrentHashMap<>();
    /** Bound devices: id → detail in the app's DBDeviceDetail shape. */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    public final Map<String, List<JSONObject>> trips = new ConcurrentHashMap<>();
    public final Map<String, List<JSONObject>> parkVideos = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> carPositions = new ConcurrentHashMap<>();
    public final Map<Long, Map<String, JSONObject>> generalPositions = new ConcurrentHashMap<>();
    public final Map<Long, Map<Long, JSONObject>> collections = new ConcurrentHashMap<>();
    public final Map<Long, List<JSONObject>> pickups = new ConcurrentHashMap<>();
    /** Destinations sent to devices, in order. */
    public final List<JSONObject> navigations = new CopyOnWriteArrayList<>();
    /** Payment orders asked for: order number → state ("unpaid" until a test sets otherwise). */
    public final Map<String, String> orders = new ConcurrentHashMap<>();
    /** The firmware every mirror model is offered. */
    public static final String FIRMWARE_VERSION = "2.2.0";
    public static final String SAMPLE_VERSION = "2.1.0";

    private CloudServer server;

    public SmartMirrorApi() {
        int[][] models = {{1, 1001}, {14, 14001}, {15, 15001}, {14, 14002}, {21, 21001}, {14, 14004}, {7, 7001}};
        String[] ids = {"SM1A00000001", "SM2A00000002", "SM3A00000003", "SM4A00000004", "SM5A00000005", "SM6A00000006", "SMJA00000007"};
        for (int i = 0; i < ids.length; i++) {
            factory.put(ids[i], models[i]);
        }
    }

    @Override
    public void register(CloudServer s) {
        server = s;
        publishFirmware(s);
        addConfig(s);
        s.route("/accountApi/bindCarDevice", this::bind);
        s.route("/accountApi/V2/debindCarDevice", req -> {
            JSONObject d = owned(req, req.param("deviceID"));
            if (d.getString("securityCode") != null && !d.getString("securityCode").equals(req.param("securityCode"))) {
                throw new CloudServer.Failure(501210, "wrong security code");
            }
            devices.remove(d.getString("deviceID"));
            s.api(DeviceApi.class).devicesOf(req.requireUser()).remove(d);
            return d;
        });
        s.route("/accountApi/V2/getBindDeviceDetail", req -> {
            JSONObject whole = new JSONObject();
            whole.put("device", owned(req, req.param("deviceID")));
            return whole;
        });
        shared(s, "/accountApi/V2/getLastTripForHomepage", req -> {
            String id = owned(req, req.param("deviceId")).getString("deviceID");
            for (JSONObject t : trips.getOrDefault(id, new ArrayList<>())) {
                if (!t.getBooleanValue("deleted")) {
                    JSONObject last = new JSONObject();
                    last.put("tripId", t.getString("id"));
                    last.put("tripScore", t.getDouble("score"));
                    last.put("tripDistance", t.getDouble("distance"));
                    last.put("startTimestamp", t.getLong("startTs"));
                    last.put("endTimestamp", t.getLong("endTs"));
                    return last;
                }
            }
            return null;
        });
        shared(s, "/accountApi/V2/getDeviceTripBirefList", this::tripPage);
        shared(s, "/accountApi/logicallyDeleted", req -> {
            req.requireUser();
            JSONArray ids = req.json.getJSONArray("idList");
            boolean any = false;
            for (List<JSONObject> list : trips.values()) {
                for (JSONObject t : list) {
                    if (ids != null && ids.contains(t.getString("id")) && !t.getBooleanValue("deleted")) {
                        t.put("deleted", true);
                        any = true;
                    }
                }
            }
            return any;
        });
        ifFree(s, "/accountApi/getUserGeneralAndCollectionPosition", req -> {
            long user = req.requireUser();
            JSONObject all = new JSONObject();
            all.put("generalpositionList", new ArrayList<>(generalPositions.getOrDefault(user, new ConcurrentHashMap<>()).values()));
            all.put("collectionpositionList", new ArrayList<>(collections.getOrDefault(user, new ConcurrentHashMap<>()).values()));
            return all;
        });
        ifFree(s, "/accountApi/updateUserGeneralposition", req -> {
            long user = req.requireUser();
            JSONObject p = new JSONObject();
            p.put("id", s.newId());
            p.put("userID", user);
            for (String key : new String[]{"positionType", "coordinatesLat", "coordinatesLng", "coordinatesPoi", "address"}) {
                p.put(key, req.param(key));
            }
            p.put("updateTimeStamp", System.currentTimeMillis());
            generalPositions.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).put(req.param("positionType"), p);
            return p;
        });
        ifFree(s, "/accountApi/addAccountCollectionPosition", req -> {
            long user = req.requireUser();
            JSONObject p = new JSONObject();
            p.putAll(req.json.getJSONObject("accountCollectionposition"));
            long recordId = s.newId();
            p.put("recordId", recordId);
            p.put("userID", user);
            p.put("createTimeStamp", System.currentTimeMillis());
            collections.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).put(recordId, p);
            return recordId;
        });
        ifFree(s, "/accountApi/deleteUserCollectionPostion", req -> {
            long user = req.requireUser();
            return collections.getOrDefault(user, new ConcurrentHashMap<>()).remove(Long.valueOf(req.param("recordId"))) != null;
        });
        s.route("/accountApi/V3/getDeviceMonitorVideoList", req -> {
            // one device's clips, or without a deviceId those of every device of the user, newest first
            List<JSONObject> videos = new ArrayList<>();
            if (req.param("deviceId") != null) {
                videos.addAll(parkVideos.getOrDefault(owned(req, req.param("deviceId")).getString("deviceID"), new ArrayList<>()));
            } else {
                long user = req.requireUser();
                parkVideos.forEach((id, list) -> {
                    JSONObject d = devices.get(id);
                    if (d != null && d.getLongValue("userID") == user) {
                        videos.addAll(list);
                    }
                });
                videos.sort((a, b) -> Long.compare(b.getLongValue("startTime"), a.getLongValue("startTime")));
            }
            String lastTs = req.param("lastTs");
            int count = Integer.parseInt(req.param("pageCount"));
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject v : videos) {
                if ((lastTs == null || v.getLongValue("startTime") < Long.parseLong(lastTs)) && page.size() < count) {
                    page.add(v);
                }
            }
            return page;
        });
        s.route("/accountApi/V3/getDeviceMonitorVideoByVideoId", req -> {
            req.requireUser();
            JSONObject v = findVideo(req.param("videoId"), false);
            if (v == null) {
                throw new CloudServer.Failure(501220, "video not found");
            }
            return v;
        });
        s.route("/accountApi/V3/deleteDeviceMonitorVideoByVideoId", req -> {
            req.requireUser();
            return findVideo(req.param("videoId"), true) != null;
        });
        s.route("/carserviceApi/V2/deviceBindAccountCar", req -> {
            JSONObject d = owned(req, req.param("deviceID"));
            d.put("accountCarId", Long.valueOf(req.param("accountCarId")));
            d.put("bindType", Integer.valueOf(req.param("bindType")));
            return true;
        });
        s.route("/carserviceApi/V2/debindDeviceAccountCar", req -> {
            JSONObject d = owned(req, req.param("deviceID"));
            return d.remove("accountCarId") != null;
        });
        shared(s, "/navigationApi/setUsernavigation", req -> {
            JSONObject set = req.json.getJSONObject("_NavigationserviceNavigationSet");
            owned(req, set.getString("deviceID"));
            navigations.add(set);
            return true;
        });
        s.route("/navigationApi/generateSessionID", req -> {
            owned(req, req.param("deviceID"));
            return "S" + s.newId();
        });
        s.route("/navigationApi/getNavigationserviceWechattakemenList", req -> {
            long user = req.requireUser();
            String lastId = req.param("lastId");
            int size = Integer.parseInt(req.param("size"));
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject p : pickups.getOrDefault(user, new ArrayList<>())) {
                boolean after = lastId == null || lastId.isEmpty() || Long.parseLong(lastId) <= 0 || p.getLongValue("id") < Long.parseLong(lastId);
                if (after && page.size() < size) {
                    page.add(p);
                }
            }
            return page;
        });
        s.route("/navigationApi/deleteWechattakemenByIdList", req -> {
            long user = req.requireUser();
            JSONArray ids = req.json.getJSONArray("idList");
            return pickups.getOrDefault(user, new ArrayList<>()).removeIf(p -> ids != null && ids.contains(p.getLong("id")));
        });
        s.route("/navigationApi/setWechattakemenReadSign", req -> {
            long user = req.requireUser();
            for (JSONObject p : pickups.getOrDefault(user, new ArrayList<>())) {
                p.put("status", 1);
            }
            return true;
        });
        s.route("/carpositionApi/V2/getCarpostionDes", req -> carPosition(req, false));
        s.route("/carpositionApi/V2/getCarpostionPic", req -> carPosition(req, true));
        shared(s, "/mobiledataApi/simHomestreamSearch", req -> sims(owned(req, req.param("deviceId"))));
        s.route("/mobiledataApi/V2/unicomSimSearch", req -> {
            JSONObject d = owned(req, req.param("deviceId"));
            JSONObject flow = new JSONObject();
            flow.put("simType", 2);
            List<JSONObject> datas = new ArrayList<>();
            for (JSONObject sim : sims(d)) {
                JSONObject p = new JSONObject();
                p.put("imsi", sim.getString("imsi"));
                p.put("deviceId", d.getString("deviceID"));
                p.put("basePackageEnd", System.currentTimeMillis() + 30L * 86400000L);
                p.put("wifiPackageTotal", sim.getLong("total"));
                p.put("wifiPackageUsed", sim.getLong("used"));
                datas.add(p);
            }
            flow.put("simDatas", datas);
            return flow;
        });
        s.route("/mobiledataApi/simClickTrafficV2", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject sim : sims(owned(req, req.param("deviceId")))) {
                JSONObject q = new JSONObject();
                q.put("imsi", sim.getString("imsi"));
                q.put("msisdn", sim.getString("msisdn"));
                list.add(q);
            }
            return list;
        });
        s.route("/mobiledataApi/simScanTraffic", req -> {
            officialSim(req);
            return true;
        });
        s.route("/mobiledataApi/getSimScanRequestUrlV2", req -> {
            JSONObject sim = officialSim(req);
            JSONObject info = new JSONObject();
            info.put("simType", sim.getIntValue("simType"));
            info.put("requestUrl", s.url("/h5/smartmirror/realname?imsi=" + sim.getString("imsi") + "&type=" + req.param("type")));
            return info;
        });
        ifFree(s, "/aplipayApi/v2/orderAlipay", req -> {
            req.requireUser();
            String orderNo = req.param("orderNo");
            orders.putIfAbsent(orderNo, "unpaid");
            return "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + orderNo + "&app_type=" + req.param("appType");
        });
        ifFree(s, "/wxpayApi/v2/orderWxpay", req -> {
            req.requireUser();
            String orderNo = req.param("orderNo");
            orders.putIfAbsent(orderNo, "unpaid");
            JSONObject info = new JSONObject();
            info.put("partnerId", "standin");
            info.put("prepayId", "wx" + orderNo);
            info.put("nonceStr", Long.toHexString(s.newId()));
            info.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            info.put("sign", Integer.toHexString(("wx" + orderNo).hashCode()));
            return info;
        });
        s.route("/media/", req -> {
            File file = new File(HotspotServer.SAMPLES, req.path.substring("/media/".length()));
            if (req.path.contains("..") || !file.isFile()) {
                return new CloudServer.Reply(404, "text/plain", new byte[0]);
            }
            return CloudServer.Reply.bytes(file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg", Files.readAllBytes(file.toPath()));
        });
        s.route("/h5/smartmirror/", req -> CloudServer.Reply.text("<html><body><h3>" + req.path.substring("/h5/smartmirror/".length())
                + "</h3><button onclick=\"window.MiDriveAppJs.paymentToMidrive(JSON.stringify({orderId:'" + s.newId()
                + "',paymentType:1}))\">Pay</button></body></html>"));
    }

    /**
     * A path another part answers for its own devices (trips, navigation, SIM data): mirrors are
     * answered here, anything else by that part's handler; a list of ids goes to both.
     */
    private void shared(CloudServer s, String path, CloudServer.Route mine) {
        CloudServer.Route other = previous(s, path);
        s.route(path, req -> {
            JSONObject nav = req.json.getJSONObject("_NavigationserviceNavigationSet");
            String id = nav != null ? (nav.containsKey("deviceID") ? nav.getString("deviceID") : nav.getString("deviceId"))
                    : req.param("deviceId") != null ? req.param("deviceId") : req.param("deviceID");
            if (other == null || (id != null && factory.containsKey(id))) {
                return mine.handle(req);
            }
            if (id == null) {
                Object answer = mine.handle(req);
                Object theirs = other.handle(req);
                return Boolean.TRUE.equals(answer) || Boolean.TRUE.equals(theirs);
            }
            return other.handle(req);
        });
    }

    /** A path that is the same for every part (positions, payment orders): answered once. */
    private void ifFree(CloudServer s, String path, CloudServer.Route mine) {
        if (previous(s, path) == null) {
            s.route(path, mine);
        }
    }

    @SuppressWarnings("unchecked")
    static CloudServer.Route previous(CloudServer s, String path) {
        try {
            java.lang.reflect.Field routes = CloudServer.class.getDeclaredField("routes");
            routes.setAccessible(true);
            return ((Map<String, CloudServer.Route>) routes.get(s)).get(path);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Binds a known device to the caller; a device bound to another user cannot be taken. */
    private Object bind(CloudServer.Request req) throws CloudServer.Failure {
        return bind(req.param("deviceID"), req.requireUser(), req.json.getLong("channel"));
    }

    /** The bind itself, also for a device bound on the owner's earlier phone. */
    public JSONObject bind(String id, long user, Long channel) throws CloudServer.Failure {
        int[] model = id == null ? null : factory.get(id);
        if (model == null) {
            throw new CloudServer.Failure(501201, "unknown device");
        }
        JSONObject d = devices.get(id);
        if (d != null && d.getLongValue("userID") != user) {
            throw new CloudServer.Failure(501202, "device bound to another account");
        }
        if (d == null) {
            long now = System.currentTimeMillis();
            d = new JSONObject();
            d.put("id", server.newId());
            d.put("deviceID", id);
            d.put("userID", user);
            d.put("type", model[0]);
            d.put("module", model[1]);
            d.put("channel", channel);
            d.put("securityCode", id.substring(id.length() - 4));
            d.put("softwareVersionNumber", SAMPLE_VERSION);
            d.put("softwareSubVersion", "1");
            d.put("romTotal", 8L << 30);
            d.put("romUsed", 3L << 30);
            d.put("simStatus", 1);
            d.put("bindTime", now);
            d.put("createTimeStamp", now);
            devices.put(id, d);
            server.api(DeviceApi.class).devicesOf(user).add(d);
            seed(id, user, now);
        }
        return d;
    }

    /** A device's history starts with its binding: trips on the days before, two parking clips the mirror uploaded, the car's position, two SIMs. */
    private void seed(String id, long user, long now) {
        List<JSONObject> list = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 25; i++) {
            long start = now - (i + 1) * 86400000L;
            JSONObject t = new JSONObject();
            t.put("id", id + "-T" + i);
            t.put("startTs", start);
            t.put("endTs", start + (20 + i) * 60000L);
            t.put("distance", 5000.0 + 750 * i);
            t.put("score", 80.0 + i % 20);
            list.add(t);
            // the account's trip overview lists it too (category 3: a car device's trip, opened by its plug-in)
            JSONObject listed = new JSONObject(true);
            listed.put("id", t.getString("id"));
            listed.put("deviceId", id);
            listed.put("deviceCategory", 3);
            listed.put("deviceType", factory.get(id)[0]);
            listed.put("deviceModule", factory.get(id)[1]);
            listed.put("startTimestamp", start);
            listed.put("endTimestamp", t.getLongValue("endTs"));
            listed.put("tripDistance", t.getDoubleValue("distance"));
            server.api(TripApi.class).tripsOf(user).add(listed);
        }
        trips.put(id, list);
        List<JSONObject> clips = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 2; i++) {
            JSONObject v = new JSONObject();
            v.put("id", "PV" + server.newId());
            v.put("videoId", "V" + server.newId());
            v.put("deviceId", id);
            for (String key : new String[]{"type", "module", "channel"}) {
                v.put(key, devices.get(id).get(key));
            }
            v.put("userId", user);
            v.put("startTime", now - (i + 1) * 3600000L);
            v.put("endTime", now - (i + 1) * 3600000L + 10000L);
            // uploaded by the mirror: the clip and its cover in the store, served from their keys
            v.put("qiniuKey", "monitor/PRK_20240104_220000.mp4");
            v.put("qiniuCoverKey", "thumbnail/PRK_20240104_220000.jpg");
            v.put("qiniuSychronized", 1);
            v.put("videoUrl", server.url("/media/" + v.getString("qiniuKey")));
            v.put("coverUrl", server.url("/media/" + v.getString("qiniuCoverKey")));
            v.put("startCoordinatesLat", "39.9087");
            v.put("startCoordinatesLng", "116.3975");
            clips.add(v);
        }
        parkVideos.put(id, clips);
        JSONObject pos = new JSONObject();
        pos.put("coordinatesLat", "39.9087");
        pos.put("coordinatesLng", "116.3975");
        pos.put("carStatus", 1);
        pos.put("updateTimeStamp", now - 600000L);
        pos.put("parkPicUrl", server.url("/media/photo/PIC_20240105_101500.jpg"));
        carPositions.put(id, pos);
        String[][] places = {{"Friend", "Tiananmen Square", "39.9055", "116.3976"}, {"Colleague", "Beijing West Station", "39.8947", "116.3214"}};
        for (int i = places.length - 1; i >= 0; i--) {
            // newest first, ids falling as the list pages by them
            JSONObject p = new JSONObject();
            p.put("id", server.newId());
            p.put("userID", user);
            p.put("deviceID", id);
            p.put("wechatNickName", java.util.Base64.getEncoder().encodeToString(places[i][0].getBytes()));
            p.put("address", places[i][1]);
            p.put("destCoordinatesPoi", places[i][1]);
            p.put("destCoordinatesLat", places[i][2]);
            p.put("destCoordinatesLng", places[i][3]);
            p.put("status", 0);
            p.put("createTimeStamp", now - (i + 2) * 3600000L);
            p.put("updateTimeStamp", now - (i + 2) * 3600000L);
            pickups.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>()).add(0, p);
        }
    }

    private Object tripPage(CloudServer.Request req) throws CloudServer.Failure {
        String id = owned(req, req.param("deviceId")).getString("deviceID");
        String lastTs = req.param("lastTs");
        int count = Integer.parseInt(req.param("pageCount"));
        List<JSONObject> page = new ArrayList<>();
        int total = 0;
        long mile = 0;
        for (JSONObject t : trips.getOrDefault(id, new ArrayList<>())) {
            if (t.getBooleanValue("deleted")) {
                continue;
            }
            total++;
            mile += t.getLongValue("distance");
            if ((lastTs == null || t.getLongValue("startTs") < Long.parseLong(lastTs)) && page.size() < count) {
                page.add(t);
            }
        }
        JSONObject r = new JSONObject();
        r.put("count", total);
        r.put("mile", mile);
        r.put("list", page);
        return r;
    }

    private Object carPosition(CloudServer.Request req, boolean picture) throws CloudServer.Failure {
        JSONObject pos = carPositions.get(owned(req, req.param("deviceId")).getString("deviceID"));
        if (pos == null) {
            throw new CloudServer.Failure(501207, "no position reported");
        }
        JSONObject r = (JSONObject) pos.clone();
        if (!picture) {
            r.remove("parkPicUrl");
        }
        return r;
    }

    private List<JSONObject> sims(JSONObject device) {
        List<JSONObject> list = new ArrayList<>();
        String id = device.getString("deviceID");
        for (int i = 0; i < 2; i++) {
            JSONObject sim = new JSONObject();
            sim.put("imsi", "46001" + id.substring(id.length() - 4) + "00" + i);
            sim.put("msisdn", "1860000" + id.substring(id.length() - 4));
            sim.put("deviceId", id);
            sim.put("simType", 2);
            sim.put("total", 10L << 30);
            sim.put("used", (3L + i) << 30);
            list.add(sim);
        }
        return list;
    }

    /** The device's SIM named by imsi; another SIM answers 501602 (not an official SIM). */
    private JSONObject officialSim(CloudServer.Request req) throws CloudServer.Failure {
        for (JSONObject sim : sims(owned(req, req.param("deviceId")))) {
            if (sim.getString("imsi").equals(req.param("imsi"))) {
                return sim;
            }
        }
        throw new CloudServer.Failure(501602, "not an official SIM");
    }

    private JSONObject findVideo(String videoId, boolean remove) {
        for (List<JSONObject> list : parkVideos.values()) {
            for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
                JSONObject v = it.next();
                if (v.getString("videoId").equals(videoId)) {
                    if (remove) {
                        list.remove(v);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    /** The caller's bound device; an unknown or foreign one answers 501203. */
    private JSONObject owned(CloudServer.Request req, String deviceId) throws CloudServer.Failure {
        long user = req.requireUser();
        JSONObject d = deviceId == null ? null : devices.get(deviceId);
        if (d == null || d.getLongValue("userID") != user) {
            throw new CloudServer.Failure(501203, "device not bound");
        }
        return d;
    }

    private void publishFirmware(CloudServer s) {
        VersionApi versions = s.api(VersionApi.class);
        if (versions == null) {
            return;
        }
        byte[] image = new byte[1536 * 1024];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 31 + (i >> 10));
        }
        for (int[] model : factory.values()) {
            versions.publish(model[0], model[1], FIRMWARE_VERSION, image, "Faster start-up\nClearer night video");
        }
    }

    /** The plugin's part of the app config: its H5 pages, served by this stand-in. */
    private void addConfig(CloudServer s) {
        CoreApi core = s.api(CoreApi.class);
        if (core == null) {
            return;
        }
        JSONObject pages = new JSONObject(true);
        for (String page : new String[]{"h5Trip", "wechatPickupUrl", "h5MobileData", "h5MobileDataNoSim", "h5SimRealnameAuth",
                "weixinMinAppJieren", "h5MobileAuthNonOffical", "h5MobileAuthNonActive", "h5MobileDataNonOfficial",
                "h5MobileDataNonActive", "h5SimRealnameAuthV2"}) {
            pages.put(page, s.url("/h5/smartmirror/" + page));
        }
        core.config.put("smartmirror", pages);
        for (String key : new String[]{"WM0001", "WM0002", "WM0003A01", "WM0003B01", "WM02V60g", "WM0004", "WM0003C01"}) {
            JSONObject help = new JSONObject(true);
            help.put("wifiOpenHelpPage", s.url("/h5/smartmirror/wifiOpenHelp"));
            help.put("wifiPWDHelpPage", s.url("/h5/smartmirror/wifiPwdHelp"));
            core.config.put(key, help);
        }
    }
}
