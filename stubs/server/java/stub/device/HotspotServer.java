package stub.device;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the HTTP server that a smart mirror or scooter camera runs on its Wi-Fi hotspot
 * (not the device): a JDK HttpServer on 127.0.0.1 serving a folder of sample files
 * (stubs/server/hotspot: one sub-folder per media category, thumbnail/, and version/ with the firmware
 * version of each device by its network's SSID: it answers as the device whose hotspot the phone joined).
 * The apps reach it through -Dmibetro.hotspot.url=http://127.0.0.1:{@link #PORT}, which replaces
 * the device address in their URL builders. It answers the file lists, counts and version the
 * way the apps parse them ({"status":{"code":0}, ...}), serves the files, and takes a firmware
 * upload in numbered segments, checking the MD5 of the whole file against the "checksum" header.
 */
public class HotspotServer {

    public static final int PORT = Integer.getInteger("stub.hotspot.port", 18081);
    /** The sample folder in the source tree. */
    public static final File SAMPLES = new File(System.getProperty("stub.hotspot.root", "stubs/server/hotspot"));

    /** List endpoint, sample sub-folder, the key the app reads the list from, the key of its count. */
    private static final String[][] LISTS = {
            {"/v1/cardvr/photolist", "photo", "photoList", "normalPhotosNumber"},
            {"/v1/cardvr/videolist", "normal", "videoList", "normalVideosNumber"},
            {"/v1/cardvr/keypoitvideolist", "keypoint", "keypointVideoList", "keypointVideosNumber"},
            {"/v1/cardvr/protectvideolist", "protect", "protectVideoList", "protectVideosNumber"},
            {"/v1/cardvr/backvideolist", "back", "backVideoList", "backVideosNumber"},
            {"/v1/cardvr/monitorvideolist", "monitor", "monitorVideoList", "monitorVideosNumber"},
    };

    private final HttpServer http;
    private final ExecutorService executor;
    private final File root;
    /** Firmware files received whole, by the name the app sent. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** How many segments each received file came in. */
    public final Map<String, Integer> segmentCounts = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> partial = new HashMap<>();
    private final Map<String, Integer> nextSegment = new HashMap<>();
    /** The SSID of the hotspot the phone is on (set as it joins one). */
    public volatile String network;
    /** The "message" header of the last completed upload, decoded. */
    public volatile String lastMessage;

    private HotspotServer(File root, int port) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hotspot-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    public static HotspotServer start() {
        return start(SAMPLES, PORT);
    }

    public static HotspotServer start(File root, int port) {
        try {
            HotspotServer server = new HotspotServer(root, port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("hotspot stand-in cannot listen on " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/update/file")) {
                reply(exchange, 200, "application/json", receiveSegment(exchange).toJSONString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (String[] list : LISTS) {
                if (path.equals(list[0])) {
                    JSONObject json = ok();
                    json.put(list[2], listFiles(list[1]));
                    reply(exchange, 200, "application/json", json.toJSONString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            if (path.equals("/update/videoListNumber")) {
                JSONObject json = ok();
                for (String[] list : LISTS) {
                    json.put(list[3], listFiles(list[1]).size());
                }
                reply(exchange, 200, "application/json", json.toJSONString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/update/version")) {
                File version = new File(root, "version/" + network + ".txt");
                JSONObject json = ok();
                json.put("version", version.exists() ? new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8).trim() : "");
                json.put("availableStorage", root.getUsableSpace());
                reply(exchange, 200, "application/json", json.toJSONString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(root, path);
            if (!path.contains("..") && file.isFile()) {
                serveFile(exchange, file);
                return;
            }
            reply(exchange, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONArray listFiles(String folder) {
        JSONArray array = new JSONArray();
        File[] files = new File(root, folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                JSONObject item = new JSONObject(true);
                item.put("name", f.getName());
                item.put("path", "/" + folder + "/");
                item.put("size", f.length());
                array.add(item);
            }
        }
        return array;
    }

    /** A file, or the part that a "Range: bytes=N-" header asks for. */
    private void serveFile(HttpExchange exchange, File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        String type = file.getName().endsWith(".mp4") ? "video/mp4" : file.getName().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from < data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                reply(exchange, 206, type, Arrays.copyOfRange(data, from, data.length));
                return;
            }
        }
        reply(exchange, 200, type, data);
    }

    /**
     * One segment of an upload: headers total, current (1-based), filename, checksum and, on the
     * last one, message. Segments must come in order; the last one completes the file when its
     * MD5 matches the checksum.
     */
    private synchronized JSONObject receiveSegment(HttpExchange exchange) throws Exception {
        Map<String, String> h = new HashMap<>();
        for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
            h.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        String name = h.get("filename");
        int total = Integer.parseInt(h.getOrDefault("total", "0"));
        int current = Integer.parseInt(h.getOrDefault("current", "0"));
        byte[] body = readAll(exchange.getRequestBody());
        if (name == null || total < 1 || current < 1 || current > total) {
            return status(1, "bad segment headers");
        }
        if (current == 1) {
            partial.put(name, new ByteArrayOutputStream());
        } else if (!Integer.valueOf(current).equals(nextSegment.get(name))) {
            return status(2, "segment " + current + " out of order");
        }
        partial.get(name).write(body);
        nextSegment.put(name, current + 1);
        if (current < total) {
            return status(0, "ok");
        }
        byte[] whole = partial.remove(name).toByteArray();
        nextSegment.remove(name);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(whole)));
        if (!md5.equalsIgnoreCase(h.getOrDefault("checksum", ""))) {
            return status(3, "checksum mismatch");
        }
        uploads.put(name, whole);
        segmentCounts.put(name, total);
        String message = h.get("message");
        lastMessage = message == null ? null : URLDecoder.decode(message, "UTF-8");
        return status(0, "ok");
    }

    private static JSONObject ok() {
        return status(0, "ok");
    }

    private static JSONObject status(int code, String message) {
        JSONObject status = new JSONObject(true);
        status.put("code", code);
        status.put("message", message);
        JSONObject json = new JSONObject(true);
        json.put("status", status);
        return json;
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
