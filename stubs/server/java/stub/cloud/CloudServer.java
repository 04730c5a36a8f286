package stub.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.key.MibetroKeyUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's cloud backend (not the real service): a small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver), run inside the test or start JVM. assets/config/app_config.json's
 * "server.host" points at {@link #PORT}. Each part answers its own path family in a handler class
 * stub/cloud/&lt;Part&gt;Api.java, registered in {@link #start(int)} with one line. Answers use the
 * envelope the app parses ({@code error, errorCode, errorMessage, resultBodyObject}); state lives
 * in memory for the life of one server; signed bodies are checked with the app's own signer
 * (MibetroKeyUtils), the way the real server would check them.
 */
public class CloudServer {

    /** The port that app_config.json's host names; -Dstub.cloud.port only for a config that names another. */
    public static final int PORT = Integer.getInteger("stub.cloud.port", 18080);
    public static final String HOST = "http://127.0.0.1:" + PORT;

    /** Error code answered for a signed body whose sig does not match (request_parameter_illegal). */
    public static final int ERROR_BAD_SIGNATURE = 501600;
    /** Error code the app treats as an expired login. */
    public static final int ERROR_LOGIN_EXPIRED = 500001;

    private static volatile CloudServer current;

    /** One part's endpoints. */
    public interface Api {
        void register(CloudServer server);
    }

    /** One endpoint: returns the resultBodyObject, a {@link Reply}, or throws {@link Failure}. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final java.util.Set<String> ownSignature = ConcurrentHashMap.newKeySet();
    private final Map<Class<?>, Api> apis = new LinkedHashMap<>();
    /** Paths of the calls received, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** Issued tokens and the user each stands for. */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);

    private CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    public static CloudServer start() {
        return start(PORT);
    }

    /** Starts a fresh server (fresh state); a server still running is stopped first. */
    public static synchronized CloudServer start(int port) {
        if (current != null) {
            current.stop();
        }
        try {
            CloudServer server = new CloudServer(port);
            server.add(new CoreApi());
            server.add(new DeviceApi());
            server.add(new CommunityApi());
            // one line per part: server.add(new <Part>Api());
            server.add(new ElectricScooterApi());
            server.add(new OfflineDeviceApi());
            server.add(new VersionApi());
            server.add(new SmartMirrorApi());
            server.add(new DashcamApi());
            server.add(new AccountApi());
            server.add(new LegacyApi());
            server.add(new CarApi()); server.add(new TripApi());
            server.add(new FeedApi());
            server.http.start();
            current = server;
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in cannot listen on " + port, e);
        }
    }

    public static CloudServer current() {
        return current;
    }

    public synchronized void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    private void add(Api api) {
        apis.put(api.getClass(), api);
        api.register(this);
    }

    /** Another part's handler, to share its state. */
    @SuppressWarnings("unchecked")
    public <T extends Api> T api(Class<T> type) {
        return (T) apis.get(type);
    }

    /**
     * Registers a handler for a path ("/accountApi/V2/getTs"); a path ending in "/" is a prefix
     * that serves everything under it. The longest match wins.
     */
    public void route(String path, Route route) {
        routes.put(path.startsWith("/") ? path : "/" + path, route);
    }

    /**
     * Registers a route whose body is signed over other fields than token + uuid + channel: the
     * generic check is skipped and the route checks "sig" itself (with {@link #sign}).
     */
    public void routeSignedBy(String path, Route route) {
        route(path, route);
        ownSignature.add(path.startsWith("/") ? path : "/" + path);
    }

    public long newId() {
        return ids.incrementAndGet();
    }

    public String issueToken(long userId) {
        String token = Long.toHexString(newId()) + Long.toHexString(System.nanoTime());
        tokens.put(token, userId);
        return token;
    }

    /** The app's signer, as TokenRequestBody and ApiRequests.buildSignedBody call it. */
    public static String sign(long channel, Long ts, String content) {
        return new MibetroKeyUtils().signWithSuffix(channel, ts, content);
    }

    private Route find(String path) {
        Route exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(this, exchange);
            calls.add(request.path);
            Route route = find(request.path);
            if (route == null) {
                reply = new Reply(404, "text/plain", ("no stand-in for " + request.path).getBytes(StandardCharsets.UTF_8));
            } else {
                if (!ownSignature.contains(request.path)) {
                    request.checkSignature();
                }
                Object result = route.handle(request);
                reply = result instanceof Reply ? (Reply) result : Reply.ok(result);
            }
        } catch (Failure f) {
            reply = Reply.error(f.code, f.getMessage(), f.body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500000, String.valueOf(e), null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply.body);
        }
    }

    /** A server error answer: {"error":true,"errorCode":code,...}. */
    public static class Failure extends Exception {
        final int code;
        final Object body;

        public Failure(int code, String message) {
            this(code, message, null);
        }

        public Failure(int code, String message, Object body) {
            super(message);
            this.code = code;
            this.body = body;
        }
    }

    /** What goes back on the wire. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply ok(Object result) {
            JSONObject json = new JSONObject(true);
            json.put("error", false);
            json.put("errorCode", 0);
            json.put("resultBodyObject", result);
            return json(json);
        }

        public static Reply error(int code, String message, Object body) {
            JSONObject json = new JSONObject(true);
            json.put("error", true);
            json.put("errorCode", code);
            json.put("errorMessage", message);
            if (body != null) {
                json.put("resultBodyObject", body);
            }
            return json(json);
        }

        public static Reply json(Object json) {
            return new Reply(200, "application/json;charset=utf-8", JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }
    }

    /** One request: path, query, headers, and the body as JSON, form fields or multipart parts. */
    public static class Request {
        public final CloudServer server;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;
        /** The JSON body, or an empty object when the body is not JSON. */
        public final JSONObject json;
        /** Fields of a form or multipart body. */
        public final Map<String, String> form = new LinkedHashMap<>();
        /** File parts of a multipart body, by field name. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();

        Request(CloudServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath().replaceAll("//+", "/");
            query = decodeForm(exchange.getRequestURI().getRawQuery());
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            body = readAll(exchange.getRequestBody());
            String type = headers.getOrDefault("content-type", "");
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JSONObject parsed = null;
            if (type.startsWith("multipart/")) {
                parseMultipart(type);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(decodeForm(text));
            } else if (text.startsWith("{")) {
                parsed = JSON.parseObject(text);
            }
            json = parsed != null ? parsed : new JSONObject();
        }

        /** A value from the JSON body, the form fields or the query, in that order. */
        public String param(String name) {
            if (json.containsKey(name)) {
                Object v = json.get(name);
                return v == null ? null : String.valueOf(v);
            }
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        public String token() {
            String token = param("token");
            return token != null ? token : headers.get("token");
        }

        /** The caller's user id, or null when the request carries no valid token. */
        public Long userId() {
            String token = token();
            return token == null ? null : server.tokens.get(token);
        }

        /** The caller's user id; a missing or unknown token answers "login expired". */
        public long requireUser() throws Failure {
            Long user = userId();
            if (user == null) {
                throw new Failure(ERROR_LOGIN_EXPIRED, "login expired");
            }
            return user;
        }

        /**
         * A body that carries "sig" must be signed over token + uuid + channel with its "ts", as
         * TokenRequestBody and ApiRequests.buildSignedBody sign it.
         */
        void checkSignature() throws Failure {
            if (!json.containsKey("sig")) {
                return;
            }
            Long channel = json.getLong("channel");
            Long ts = json.getLong("ts");
            String token = json.getString("token");
            String expected = channel == null ? null
                    : sign(channel, ts, (token == null ? "" : token) + json.getString("uuid") + channel);
            if (expected == null || !expected.equalsIgnoreCase(json.getString("sig"))) {
                throw new Failure(ERROR_BAD_SIGNATURE, "signature mismatch");
            }
        }

        private void parseMultipart(String type) {
            int at = type.indexOf("boundary=");
            if (at < 0) {
                return;
            }
            String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
            byte[] marker = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
            int pos = indexOf(body, marker, 0);
            while (pos >= 0) {
                int start = pos + marker.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, marker, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // the CRLF before the boundary
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                String name = attribute(partHeaders, "name");
                String fileName = attribute(partHeaders, "filename");
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, data);
                        fileNames.put(name, fileName);
                    } else {
                        form.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attribute(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static Map<String, String> decodeForm(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
            return map;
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
}
