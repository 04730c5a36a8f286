package stub.cloud;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in endpoints of the start (part of the cloud stand-in, see CloudServer): the signed app
 * config (its address, then the file: a 32-character signature followed by the JSON), cloud time,
 * the device report sent at start-up, the unread message count of the home screen and the H5 pages
 * and pictures that the config and the banners name.
 */
public class CoreApi implements CloudServer.Api {

    /** The config the server hands out; its host points back at this server. */
    public JSONObject config;
    /** When set, served instead of the computed signature (a tampered download). */
    public String configSignature;
    /** Unread messages per user id, as the home screen counts them. */
    public final java.util.Map<Long, Integer> unread = new java.util.concurrent.ConcurrentHashMap<>();
    /** The device reports received at start-up. */
    public final java.util.List<JSONObject> deviceReports = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override
    public void register(CloudServer server) {
        config = defaultConfig(server);
        server.route("/accountApi/V2/getConfFileUrl", req ->
                server.url("/config/app_config.json?channel=" + req.json.getLongValue("channel")));
        server.route("/config/", req -> {
            String json = config.toJSONString();
            long channel = Long.parseLong(req.query.get("channel"));
            String sig = configSignature != null ? configSignature : CloudServer.sign(channel, null, json);
            return CloudServer.Reply.text(sig + json);
        });
        server.route("/baseServiceApi/V2/getTs", req -> System.currentTimeMillis());
        server.route("/accountApi/V4/getUnreadCount", req -> unread.getOrDefault(req.requireUser(), 0));
        // the H5 pages that the config names: a plain page with the page's name; a picture is one solid colour
        server.route("/h5/", req -> {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            if (name.endsWith(".png")) {
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(640, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(new java.awt.Color(0x2E7D9A));
                g.fillRect(0, 0, 640, 320);
                g.dispose();
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", png);
                return CloudServer.Reply.bytes("image/png", png.toByteArray());
            }
            return CloudServer.Reply.bytes("text/html;charset=utf-8", ("<html><body><h3>" + name + "</h3></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        server.route("/baseServiceApi/V2/apr", req -> {
            deviceReports.add(req.json);
            return server.newId();
        });
    }

    private static JSONObject defaultConfig(CloudServer server) {
        JSONObject hosts = new JSONObject(true);
        hosts.put("host", server.url(""));
        hosts.put("backup-host", server.url(""));
        hosts.put("resource", server.url(""));
        hosts.put("backup-resource", server.url(""));
        JSONObject pages = new JSONObject(true);
        for (String page : new String[]{"h5policy", "h5protocol", "h5deviceHelper", "h5parkmonitorhelper",
                "h5BleScanHelper", "h5mijiaconnectsupport", "h5mijiaconnecthelper", "h5DrivingRouteHelp",
                "h5DownloadPage", "h5MobileData", "h5RealnameAuth", "h5feedhelper", "h5feedpage", "contactCustomerUrl"}) {
            pages.put(page, server.url("/h5/" + page));
        }
        JSONObject config = new JSONObject(true);
        config.put("server", hosts);
        config.put("app-param", pages);
        config.put("min-version-order", "1.0.0");
        config.put("agreementVersion", 1);
        JSONObject scooter = new JSONObject(true);
        for (String page : new String[]{"h5MobileData", "h5SimRealNameAuth", "h5Repair", "h5AuthStore", "wxMinAppShareKeyUrl"}) {
            scooter.put(page, server.url("/h5/electric-scooter/" + page));
        }
        scooter.put("wxMinAppShareKey", "pages/shareKey");
        config.put("electric-scooter", scooter);
        JSONObject deviceType = new JSONObject(true);
        deviceType.put("type", 4);
        deviceType.put("model", 4001);
        deviceType.put("channel", 4001002L);
        config.put("appDeviceType", deviceType);
        return config;
    }
}
