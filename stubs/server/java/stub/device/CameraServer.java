package stub.device;

import com.alibaba.fastjson.JSON;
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
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the HTTP server a dashcam runs on its Wi-Fi access point (not the device): a JDK
 * HttpServer on 127.0.0.1 that the app reaches through -Ddashcam.host=127.0.0.1:{@link #PORT}
 * (read by api/ApiRequests). It speaks both protocols the app sends:
 * <ul>
 * <li>v1, GET /cgi-bin/Config.cgi?action=get|set|del|exist|dir|reardir|bydir|byreardir: text
 * replies "0\nOK\n" then key=value lines, XML file lists, and the error codes the parsers handle
 * (701 busy, 709 refused or missing, 703 binds without a cloud key, 799 unsigned list refused);
 * firmware as multipart segments to /cgi-bin/FWupload.cgi, checked by MD5 where one is sent;
 * a photo taken is announced by a UDP notice on loopback, as a camera tells the phone on its Wi-Fi;</li>
 * <li>v2, GET /app/command: JSON {"ResultCode": "0", "Result": ...}, -6677 for a wrong key,
 * -6675 for a refused pairing; uploads in segments to /app/upload, checked by MD5.</li>
 * </ul>
 * It answers as the camera whose network the phone joined ({@link #network}), with that model's channel.
 * It keeps the menu values set, the clock, SD state, recording state, the tyre sensors paired to
 * it with their readings and alarm thresholds, and a folder of small
 * sample files (made at start in a temporary folder: the hotspot's sample video, a JPEG for a
 * photo), served with their /thumb images (made with Debian's ffmpeg).
 */
public class CameraServer {

    public static final int PORT = Integer.getInteger("stub.camera.port", 18090);
    public static final String FIRMWARE_VERSION = "1.0.8";
    /** Where the phone on the camera's Wi-Fi listens for its status notices. */
    public static final int NOTICE_PORT = 49142;

    private static volatile CameraServer current;

    private final HttpServer http;
    private final ExecutorService executor;
    /** Sample files, by their path on the camera. */
    public final File root;

    /** v1 menu (keys as the menu reply names them) and v2 menu (keys of its getmenu JSON). */
    public final Map<String, String> menu = new LinkedHashMap<>();
    public final JSONObject hisiMenu = new JSONObject(new LinkedHashMap<>());

    /** Every command answers 701 while true (the camera is busy upgrading). */
    public volatile boolean busy;
    /** The camera refuses unsigned file lists (799) and wants the signed form. */
    public volatile boolean signedListsOnly;
    /** The camera binds locally, without a cloud connect key (703). */
    public volatile boolean localBindOnly;
    /** The owner's answer on the camera to a pairing: null while nobody has pressed a key. */
    public volatile Boolean ownerApproves = Boolean.TRUE;
    /** Key issued at binding; requests carrying another key are refused. */
    public volatile String connectKey;
    public volatile boolean recording = true;
    public volatile boolean streamLicensed = true;
    /** The first-use guide is pending: set by a new pairing, cleared by completeguide. */
    public volatile boolean guidePending;
    private volatile long clockOffset;
    private final KeyPair wifiKeys;

    /** Uploads by md5: bytes received so far and the result of the check. */
    private final Map<String, ByteArrayOutputStream> uploads = new LinkedHashMap<>();
    public final Map<String, Boolean> uploadResults = new LinkedHashMap<>();
    private int fileCounter = 100;
    /** Tyre positions (lf, rf, lr, rr) as the camera names them. */
    private static final String[] TIRES = {"lf", "rf", "lr", "rr"};
    /** Tyre sensors paired to the camera, by position: sensor id, pressure (kPa) and temperature (°C). */
    public final Map<String, String[]> tires = new java.util.concurrent.ConcurrentHashMap<>();
    /** Standard pressure front and rear (kPa; alarms below 75 % and above 125 %), temperature limits front and rear (°C). */
    public final int[] tireThreshold = {240, 240, 70, 70};
    /** Speed-camera data installed, by province adcode: version and size. */
    public final Map<String, String[]> edogData = new LinkedHashMap<>();
    /** The last v1 firmware image that arrived whole, installed at the next reboot. */
    private volatile byte[] firmware;
    /** The Wi-Fi network the phone joined: the camera this server answers as. */
    public volatile String network;
    /** The model channel of each camera in reach, by its network's SSID prefix (v1 names its own in ApkBranchId). */
    private static final String[][] CHANNELS = {{"70mai_A500_", "37001001"}, {"70mai_M500_", "42001001"}};
    /** The firmware or data the last v2 status request named, and its size in bytes. */
    private volatile String otaMd5;
    private volatile long otaSize;

    private CameraServer(int port) throws Exception {
        root = Files.createTempDirectory("camera-stub").toFile();
        makeSamples();
        resetMenu();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        wifiKeys = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "camera-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    public static CameraServer start() {
        return start(PORT);
    }

    public static CameraServer start(int port) {
        try {
            CameraServer server = new CameraServer(port);
            server.http.start();
            System.setProperty("dashcam.host", "127.0.0.1:" + port);
            current = server;
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        current = null;
    }

    /** The running camera, or null. */
    public static CameraServer current() {
        return current;
    }

    /** The camera's RSA public key (X.509, Base64), as the cloud hands it to a BLE-bound phone. */
    public String wifiPublicKey() {
        return Base64.getEncoder().encodeToString(wifiKeys.getPublic().getEncoded());
    }

    private void resetMenu() {
        menu.clear();
        String[] v1 = {"LCDPower=1MIN", "GSensor=MIDDLE", "ApkBranchId=8001001", "ApkPwrOnWifi=ON", "ApkLanguage=English",
                "ApkTFStatus=NORMAL", "ApkGetFirstRunFlag=TRUE", "ApkGetMovingDetect=OFF", "ApkGetMic=ON", "ApkGetVol=MIDDLE",
                "ApkRecQuality=HIGH", "ApkGetSpeechSens=MIDDLE", "BootMusic=ON", "ParkMonitoring=OFF", "PowerOffDelay=OFF",
                "Timelapse=OFF", "WDR=ON", "LoopingVideo=1MIN", "Flicker=50HZ", "ApkTimeStampEn=ON", "EnCodingFormat=H264",
                "VideoRes=1944P30", "SpeedStamp=ON", "SpeedUnit=KMH", "DateTimeFormat=YYYYMMDD", "ADAS=OFF", "AdasMark=OFF",
                "SAG=OFF", "LDWS=OFF", "FCWS=OFF", "gpsdataversion=20240101", "FWversion=" + FIRMWARE_VERSION,
                "WifiPassword=12345678", "ParkingWire=YES", "SDOptimize=Done"};
        for (String pair : v1) {
            int eq = pair.indexOf('=');
            menu.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        hisiMenu.clear();
        String[] v2 = {"enablewifi", "1", "wifibootenable", "1", "resolution", "1944P30", "videoencode", "h264", "language_default", "en",
                "timezone", "8", "networktime_enable", "1", "gpstime_enable", "1", "soundenable", "1", "voicecontrolenable", "1",
                "volume", "2", "bootmusic", "1", "dateformat", "0", "logoshowenable", "1", "screenautosleep_time", "60",
                "screensaver_time", "30", "lcdbrightness", "2", "speed_unit", "0", "watermark_on", "1", "restrictionboard", "0",
                "Parking_on", "0", "Parking_entertime", "600", "Parking_threshold", "1", "Parking_delaytime", "30",
                "wdr_enable", "1", "audioin_mute", "0", "backsensorrec", "1", "edog_on", "1", "edog_photo_enable", "1",
                "edog_ratelimit_enable", "1", "edog_roadconditions_enable", "0", "lapserec_on", "0", "collision_level", "2",
                "car_warning", "0", "adas_on", "0", "adas_limber_crash", "0", "adas_people_crash", "0", "adas_lane_departure", "0",
                "adas_limber_launch", "0", "adas_environment_lable", "0", "splittime", "60", "supportStopRecord4G", "1",
                "support_take_photo_4g", "1", "wifikey", "12345678", "data_collect_auth", "0", "gpssync", "0"};
        for (int i = 0; i < v2.length; i += 2) {
            hisiMenu.put(v2[i], v2[i + 1]);
        }
        JSONObject voice = new JSONObject(new LinkedHashMap<>());
        voice.put("boot_audio_enable", "1");
        voice.put("boot_audio_text", "");
        voice.put("poweroff_audio_enable", "1");
        voice.put("poweroff_audio_text", "");
        hisiMenu.put("voice_prompt", voice);
        hisiMenu.put("language_support", new JSONArray(java.util.Arrays.asList("en", "de", "fr")));
        hisiMenu.put("video_format", JSON.parse("{\"front\":{\"h264\":[\"1944P30\"],\"hevc\":[\"1944P30\"]}}"));
    }

    /** Small sample recordings of both protocols' file layouts, photos and one GPS track. */
    private void makeSamples() throws IOException {
        String[] names = {
                "/SD/Normal/F/FILE240105-101000F.MP4", "/SD/Normal/F/FILE240105-101100F.MP4", "/SD/Normal/R/FILE240105-101000R.MP4",
                "/SD/Event/F/FILE240105-101200F.MP4", "/SD/Photo/F/IMG240105-101500F.JPG",
                "/mnt/sd/.s_Normal/NO20240105-101000-000001.MP4", "/mnt/sd/.s_Normal/NO20240105-101100-000002.MP4",
                "/mnt/sd/.s_Back/NB20240105-101000-000003.MP4", "/mnt/sd/.s_Event/EV20240105-101200-000004.MP4",
                "/mnt/sd/.s_Photo/PH20240105-101500-000005.JPG", "/mnt/sd/.s_TimeLapse/TL20240105-090000-000006.MP4",
                "/mnt/sd/Normal/NO20240105-101000-000001.MP4", "/mnt/sd/Normal/NO20240105-101100-000002.MP4",
                "/mnt/sd/Back/NB20240105-101000-000003.MP4", "/mnt/sd/Event/EV20240105-101200-000004.MP4",
                "/mnt/sd/TimeLapse/TL20240105-090000-000006.MP4"};
        for (String name : names) {
            write(name, name.endsWith(".JPG") ? jpeg() : video());
        }
        // Two drives of 1.5 km at 54 km/h. The older in the first, unversioned form (8 fields: local
        // time, 0, status, speed "km/h", lat, lon, 1 where a drive starts, 0); the newer in the "$V02"
        // form (13 fields: epoch seconds, status, lat, lon, heading, speed in cm/s, seven zeros).
        StringBuilder legacy = new StringBuilder();
        for (int i = 0; i <= 100; i++) {
            legacy.append(String.format(Locale.US, "2024-01-04 09:%02d:%02d,0,A,54km/h,%.6f,121.400000,%d,0\n",
                    i / 60, i % 60, 31.100000 + i * 0.000135, i == 0 ? 1 : 0));
        }
        write("/mnt/sd/gps/GPS20240104-090000.txt", legacy.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder track = new StringBuilder("$V02\n");
        long start = 1704449400L;
        for (int i = 0; i <= 100; i++) {
            track.append(start + i).append(",A,").append(String.format(Locale.US, "%.6f", 31.200000 + i * 0.000135))
                    .append(",121.400000,0,1500,0,0,0,0,0,0,0\n");
        }
        write("/mnt/sd/gps/GPS20240105-101000.txt", track.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A small JPEG of one colour, so that photos decode and show. */
    private static byte[] jpeg() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x2E8B8B));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The hotspot's short sample video, so that recordings play and have a first frame. */
    private static byte[] video() throws IOException {
        return Files.readAllBytes(new File(HotspotServer.SAMPLES, "normal/NOR_20240105_101000.mp4").toPath());
    }

    /** A thumbnail: the photo, or the video's first frame, at half its size, as a JPEG made by Debian's ffmpeg. */
    private static byte[] thumbnail(File file) throws IOException {
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", file.getPath(), "-frames:v", "1",
                "-vf", "scale=iw/2:-2", "-f", "image2pipe", "-c:v", "mjpeg", "-")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        return readAll(ffmpeg.getInputStream());
    }

    private void write(String name, byte[] data) throws IOException {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            // the photo a notice named is fetched by name from the picture folder, as the front camera's
            String path = exchange.getRequestURI().getPath().replaceFirst("^/SD/Picture/", "/SD/Photo/F/");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/cgi-bin/FWupload.cgi")) {
                send(exchange, 200, segment(exchange, query, false).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/cgi-bin/Config.cgi")) {
                send(exchange, 200, (busy ? "701\n" : v1(query)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/app/")) {
                send(exchange, 200, v2(exchange, path.substring(5), query).getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(root, path.startsWith("/thumb/") ? path.substring(6) : path);
                if (path.startsWith("/thumb/") && !file.isFile()) {
                    // v1 names a thumbnail by the file's path on the card, after /SD
                    file = new File(root, "SD" + path.substring(6));
                }
                if (!file.isFile()) {
                    send(exchange, 404, new byte[0]);
                } else if (path.startsWith("/thumb/")) {
                    send(exchange, 200, thumbnail(file));
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // v1

    private static final String OK = "0\nOK\n";
    private static final String REFUSED = "709\n???\n";

    private String v1(Map<String, String> q) throws Exception {
        String action = q.getOrDefault("action", "");
        String property = q.getOrDefault("property", "");
        String value = q.get("value");
        switch (action) {
            case "get":
                return v1Get(property, value);
            case "set":
                return v1Set(property, value);
            case "del":
                return new File(root, property).delete() ? OK : REFUSED;
            case "exist":
                return new File(root, property).isFile() ? OK : REFUSED;
            case "dir":
            case "reardir":
                if ("GPS".equals(property)) {
                    return result(gpsFiles());
                }
                if (signedListsOnly) {
                    return "799\n";
                }
                return fileList(action.equals("reardir") ? "R" : "F", property, q);
            case "bydir":
            case "byreardir":
                if (!signedBy(q)) {
                    return "701\n";
                }
                return fileList(action.equals("byreardir") ? "R" : "F", property, q);
            default:
                return REFUSED;
        }
    }

    private String v1Get(String property, String value) {
        StringBuilder sb = new StringBuilder(OK);
        switch (property) {
            case "Camera.Menu.*":
                for (Map.Entry<String, String> e : menu.entrySet()) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
                return sb.toString();
            case "Camera.Preview.MJPEG.TimeStamp.*": {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
                String p = "Camera.Preview.MJPEG.TimeStamp.";
                return sb.append(p).append("year=").append(c.get(Calendar.YEAR)).append('\n')
                        .append(p).append("month=").append(c.get(Calendar.MONTH) + 1).append('\n')
                        .append(p).append("day=").append(c.get(Calendar.DAY_OF_MONTH)).append('\n')
                        .append(p).append("hour=").append(c.get(Calendar.HOUR_OF_DAY)).append('\n')
                        .append(p).append("minute=").append(c.get(Calendar.MINUTE)).append('\n')
                        .append(p).append("second=").append(c.get(Calendar.SECOND)).append('\n').toString();
            }
            case "Camera.Preview.MJPEG.status.*":
                return sb.append("Camera.Preview.MJPEG.status.record=").append(recording ? "Recording" : "Standby")
                        .append("\nCamera.Preview.MJPEG.status.mode=").append(menu.getOrDefault("Camera.Preview.MJPEG.status.mode", "VIDEO"))
                        .append('\n').toString();
            case "Camera.Preview.RTSP.av":
                return sb.append("Camera.Preview.RTSP.av=1\n").toString();
            case "Camera.DBFileNum":
                // normal+event+photo, as the album splits it
                return sb.append("Camera.DBFileNum=").append(list("/SD/Normal", null).size()).append('+')
                        .append(list("/SD/Event", null).size()).append('+').append(list("/SD/Photo", null).size()).append('\n').toString();
            case "Camera.DBFileNum.*":
                for (String dir : new String[]{"Event", "Normal", "Park", "TimeLaspe", "Photo"}) {
                    sb.append("Camera.DBFileNum.").append(dir).append("Front=").append(list("/SD/" + dir + "/F", null).size()).append('\n');
                    sb.append("Camera.DBFileNum.").append(dir).append("Rear=").append(list("/SD/" + dir + "/R", null).size()).append('\n');
                }
                return sb.toString();
            case "SD0":
                return sb.append("SD0=").append(new File(root, "SD").isDirectory() ? "READY" : "ERROR").append('\n').toString();
            case "Connect":
                if (localBindOnly) {
                    return "703\n";
                }
                connectKey = Long.toHexString(Double.doubleToLongBits(Math.random()));
                return sb.append("Connect=").append(FIRMWARE_VERSION).append('+').append(connectKey).append('\n').toString();
            case "Approve":
                return approval();
            case "Upload": {
                Boolean done = uploadResults.get(value);
                ByteArrayOutputStream partial = uploads.get(value);
                int next = Boolean.TRUE.equals(done) ? -1 : partial == null ? 0 : partial.size() / SEGMENT;
                return sb.append("Upload=").append(next).append("\nunitsize=").append(SEGMENT).append('\n').toString();
            }
            case "UploadStatus":
                return sb.append("UploadStatus=").append(Boolean.TRUE.equals(uploadResults.get(value)) ? "Success" : "Fail").append('\n').toString();
            default:
                return menu.containsKey(property) ? sb.append(property).append('=').append(menu.get(property)).append('\n').toString() : REFUSED;
        }
    }

    private String v1Set(String property, String value) throws IOException {
        switch (property) {
            case "TimeSettings": {
                try {
                    long cameraTime = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.US).parse(value).getTime();
                    clockOffset = cameraTime - System.currentTimeMillis();
                } catch (Exception e) {
                    return REFUSED;
                }
                return OK;
            }
            case "Approve":
                return approval();
            case "Video":
                if ("capture".equals(value)) {
                    String name = String.format(Locale.US, "IMG%s-%03dF.JPG", stamp("yyMMdd"), fileCounter++);
                    write("/SD/Photo/F/" + name, jpeg());
                    notice("Camera.Preview.Capture.file=SD:\\Photo\\F\\" + name);
                    return OK;
                }
                if ("rec_short".equals(value)) {
                    write(String.format(Locale.US, "/SD/Share/SHARE%s-%03d.MP4", stamp("yyMMdd"), fileCounter++), video());
                    return OK;
                }
                return REFUSED;
            case "SD0":
                if (!"format".equals(value)) {
                    return REFUSED;
                }
                deleteTree(new File(root, "SD"));
                new File(root, "SD").mkdirs();
                return OK;
            case "FactoryReset":
                resetMenu();
                return OK;
            case "Heartbeat":
            case "Session":
            case "WifiRestart":
            case "GpsSync":
                return OK;
            case "Reboot": {
                // a firmware image that arrived whole is installed as the camera starts again
                String version = firmware == null ? null : stub.device.ble.FirmwareImage.versionOf(firmware);
                if (version != null) {
                    menu.put("FWversion", version);
                }
                return OK;
            }
            default:
                if (!menu.containsKey(property) && !property.startsWith("Camera.Preview.MJPEG.status.") && !"ApkGetFirstRunFlag".equals(property)) {
                    return REFUSED;
                }
                menu.put(property, value == null ? "" : value);
                return OK;
        }
    }

    /** A status notice, sent over UDP to the port the phone listens on while on the camera's Wi-Fi (ui/download/RecordService). */
    private static void notice(String line) throws IOException {
        byte[] data = (line + "\n").getBytes(StandardCharsets.UTF_8);
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
            socket.send(new java.net.DatagramPacket(data, data.length, java.net.InetAddress.getLoopbackAddress(), NOTICE_PORT));
        }
    }

    private String approval() {
        Boolean answer = ownerApproves;
        if (answer == null) {
            return "702\n";
        }
        return answer ? OK : REFUSED;
    }

    /** The signature of the signed list: HMAC-SHA256 of the query before it, with the connect key. */
    private boolean signedBy(Map<String, String> q) throws Exception {
        String key = connectKey;
        String sign = q.get("signkey");
        if (key == null || sign == null) {
            return false;
        }
        String signed = "action=" + q.get("action") + "&property=" + q.get("property") + "&format=" + q.get("format")
                + "&count=" + q.get("count") + "&from=" + q.get("from") + "&backward=" + q.get("backward") + "&timestamp=" + q.get("timestamp");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return String.format("%064x", new BigInteger(1, mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)))).equals(sign);
    }

    private String fileList(String camera, String directory, Map<String, String> q) {
        // lists name the photo and parking folders Picture and Monitor, the counts Photo and Park
        String folder = "Picture".equals(directory) ? "Photo" : "Monitor".equals(directory) ? "Park" : directory;
        List<File> files = list("/SD/" + folder + "/" + camera, null);
        int from = Integer.parseInt(q.getOrDefault("from", "0"));
        int count = Integer.parseInt(q.getOrDefault("count", "30"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        int n = 0;
        for (int i = from; i < files.size() && n < count; i++, n++) {
            File file = files.get(i);
            String name = cameraPath(file);
            sb.append("<file>\n<name>").append(name).append("</name>\n<format>")
                    .append(name.toUpperCase(Locale.US).endsWith(".JPG") ? "jpeg" : "mp4").append("</format>\n<size>")
                    .append(file.length()).append("</size>\n<attr>RW</attr>\n<time>")
                    .append(time.format(nameTime(file.getName(), file.lastModified()))).append("</time>\n</file>\n");
        }
        return sb.append("<amount>").append(n).append("</amount>\n</DCIM>\n").toString();
    }

    // v2

    /** v2 file types: 4/8 normal front/rear, 1 event, 3 photo, 5 time-lapse; "10" is every video (main stream). */
    private static final String[][] FOLDERS = {{"4", ".s_Normal"}, {"8", ".s_Back"}, {"1", ".s_Event"}, {"3", ".s_Photo"}, {"5", ".s_TimeLapse"}};

    private String v2(HttpExchange exchange, String command, Map<String, String> q) throws Exception {
        if (busy) {
            return code("-1");
        }
        String token = q.remove("token");
        if (token != null && connectKey != null && !token.equals(connectKey)) {
            return code("-6677");
        }
        switch (command) {
            case "bind":
                connectKey = Long.toHexString(Double.doubleToLongBits(Math.random()));
                guidePending = true;
                JSONObject bind = new JSONObject();
                bind.put("token", connectKey);
                bind.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                return result(bind);
            case "bindresult":
                return ownerApproves == null ? code("-1") : ownerApproves ? result("") : code("-6675");
            case "secretkey":
                return result(secretKey(q.get("data")));
            case "getmenu":
                return result(hisiMenu);
            case "getdeviceattr": {
                JSONObject attr = new JSONObject();
                attr.put("name", "Dashcam stand-in");
                attr.put("softversion", FIRMWARE_VERSION);
                attr.put("devts", stamp("yyyyMMddHHmmss"));
                attr.put("guidemode", guidePending ? "1" : "0");
                attr.put("gpsdataversion", "20240101");
                attr.put("edogversion", "20240101");
                for (String[] model : CHANNELS) {
                    if (network != null && network.startsWith(model[0])) {
                        attr.put("devchannel", Long.valueOf(model[1]));
                    }
                }
                return result(attr);
            }
            case "getadasattr":
                return result(pick("adas_"));
            case "getparkingmonitorattr":
                return result(pick("Parking_"));
            case "getedogattr":
                return result(pick("edog_"));
            case "getedogversion": {
                JSONArray datas = new JSONArray();
                long total = 0;
                for (Map.Entry<String, String[]> e : edogData.entrySet()) {
                    JSONObject province = new JSONObject();
                    province.put("adcode", e.getKey());
                    province.put("version", e.getValue()[0]);
                    province.put("size", e.getValue()[1]);
                    total += Long.parseLong(e.getValue()[1]);
                    datas.add(province);
                }
                JSONObject version = new JSONObject();
                version.put("totalsize", String.valueOf(total));
                version.put("datas", datas);
                return result(version);
            }
            case "getspeedunit":
                return result(pick("speed_unit"));
            case "getresolution":
                return result(pick("resolution"));
            case "getsdstate": {
                JSONObject sd = new JSONObject();
                sd.put("sdstate", "0");
                sd.put("sdtotal", "30000");
                sd.put("sdused", String.valueOf(list("/mnt", null).size()));
                return result(sd);
            }
            case "getdvrstate": {
                JSONObject state = new JSONObject();
                state.put("rec", recording ? "1" : "0");
                state.put("parking", hisiMenu.getString("Parking_on"));
                state.put("timelapse", hisiMenu.getString("lapserec_on"));
                state.put("edog", hisiMenu.getString("edog_on"));
                state.put("gps", "1");
                state.put("adas_calib", "1");
                return result(state);
            }
            case "getrecordingflag":
                return result(recording ? "1" : "0");
            case "getstreamstate":
                return result(one("getstream", streamLicensed ? "1" : "0"));
            case "get4gstatus": {
                JSONObject status = new JSONObject();
                status.put("status4G", "0");
                status.put("iccid4G", "");
                return result(status);
            }
            case "getwifiinfo": {
                JSONObject wifi = new JSONObject();
                wifi.put("enablewifi", hisiMenu.getString("enablewifi"));
                wifi.put("wifissid", "dashcam-stand-in");
                wifi.put("wifikey", hisiMenu.getString("wifikey"));
                wifi.put("secretmode", "WPA2");
                wifi.put("whichkey", "0");
                return result(wifi);
            }
            case "getgpsattach":
                return result(one("gpsattach", "1"));
            case "getparkingwire":
                return result(one("parkingwire", "1"));
            case "getbacksensor":
                return result(one("backsensor", "1"));
            case "getauthdata":
                return result(pick("data_collect_auth"));
            case "getuploadstatus":
                return result("");
            case "getlogfile":
                write("/mnt/sd/log/log.zip", "log".getBytes(StandardCharsets.UTF_8));
                return result(one("file", "/mnt/sd/log/log.zip"));
            case "getfilelist": {
                List<File> files = "gps".equals(q.get("folder")) ? gpsTracks() : folder(q.get("folder"));
                int start = Integer.parseInt(q.getOrDefault("start", "1"));
                int end = Integer.parseInt(q.getOrDefault("end", String.valueOf(files.size())));
                JSONArray nodes = new JSONArray();
                for (int i = start - 1; i < Math.min(end, files.size()); i++) {
                    nodes.add(node(files.get(i)));
                }
                return result(nodes);
            }
            case "getfilecount": {
                JSONArray counts = new JSONArray();
                for (String[] f : FOLDERS) {
                    if (q.get("folder") == null || q.get("folder").equals(f[0])) {
                        JSONObject count = new JSONObject();
                        count.put("type", f[0]);
                        count.put("count", String.valueOf(folder(f[0]).size()));
                        counts.add(count);
                    }
                }
                return result(counts);
            }
            case "deletefile":
                return new File(root, q.getOrDefault("name", "")).delete() ? result("") : code("-1");
            case "setparam":
                for (Map.Entry<String, String> e : q.entrySet()) {
                    int dot = e.getKey().indexOf('.');
                    if (dot > 0) {
                        hisiMenu.getJSONObject(e.getKey().substring(0, dot)).put(e.getKey().substring(dot + 1), e.getValue());
                    } else {
                        hisiMenu.put(e.getKey(), e.getValue());
                    }
                }
                return result("");
            case "takephoto":
                write(String.format(Locale.US, "/mnt/sd/.s_Photo/PH%s-%06d.JPG", stamp("yyyyMMdd-HHmmss"), fileCounter++), jpeg());
                return result("");
            case "completeguide":
                guidePending = false;
                return result("");
            case "startrecording":
                recording = true;
                return result("");
            case "startota":
            case "getotastatus":
                return otaStatus("startota".equals(command), q.get("model"), q.get("md5"), q.get("size"));
            case "upload":
                if ("resource".equals(q.get("type"))) {
                    return block(exchange);
                }
                return segment(exchange, q, true);
            case "pushedog":
                return edogStatus("1".equals(q.get("step")), q.get("adcode"), q.get("version"), q.get("size"), q.get("md5"));
            case "getwakeupvideo":
                return result(one("filepath", cameraPath(folder("1").get(0))));
            case "getwakeupstate": {
                JSONObject state = new JSONObject();
                state.put("rec_state", "2");
                state.put("time_progress", "100");
                state.put("file", node(folder("1").get(0)));
                return result(state);
            }
            case "getptzangle": {
                JSONObject angle = new JSONObject();
                angle.put("current_angle", "0");
                angle.put("angle_max", "90");
                return result(angle);
            }
            case "bindtire": {
                // the sensor ids of positions 1-4 (left front, right front, left rear, right rear),
                // under the keys the app gives them
                String[] ids = {q.get("mac"), q.get("operation"), q.get("factorycode"), q.get("carnumber")};
                JSONObject bound = new JSONObject();
                for (int i = 0; i < 4; i++) {
                    tires.computeIfAbsent(TIRES[i], k -> new String[]{null, "250", "30"})[0] = ids[i];
                    bound.put("tpms_id_" + TIRES[i], ids[i]);
                }
                return result(bound);
            }
            case "gettirestatus": {
                JSONObject status = new JSONObject();
                for (int i = 0; i < 4; i++) {
                    String[] tire = tires.get(TIRES[i]);
                    int front = i < 2 ? 0 : 1;
                    JSONObject sensor = new JSONObject();
                    sensor.put("id", tire == null ? "" : tire[0]);
                    sensor.put("press", tire == null ? "0" : tire[1]);
                    sensor.put("temperature", tire == null ? "" : tire[2]);
                    int press = tire == null ? 0 : Integer.parseInt(tire[1]);
                    int standard = tireThreshold[front];
                    sensor.put("low_pressure", tire != null && press * 4 < standard * 3 ? "1" : "0");
                    sensor.put("high_pressure", tire != null && press * 4 > standard * 5 ? "1" : "0");
                    sensor.put("high_temperature", tire != null && Integer.parseInt(tire[2]) > tireThreshold[2 + front] ? "1" : "0");
                    sensor.put("low_temperature", "0");
                    sensor.put("low_battery", "0");
                    status.put("tpms_" + TIRES[i], sensor);
                }
                return result(status);
            }
            case "gettirethreshold": {
                int[] values = "1".equals(q.get("default")) ? new int[]{240, 240, 70, 70} : tireThreshold;
                JSONObject threshold = new JSONObject();
                threshold.put("press_f", values[0]);
                threshold.put("press_r", values[1]);
                threshold.put("temp_f", values[2]);
                threshold.put("temp_r", values[3]);
                return result(threshold);
            }
            case "settirethreshold": {
                int at = "temperature".equals(q.get("kind")) ? 2 : 0;
                tireThreshold[at] = Integer.parseInt(q.get("front"));
                tireThreshold[at + 1] = Integer.parseInt(q.get("rear"));
                return result("");
            }
            default:
                // Commands without an answer of their own: remote link, SD check, reset,
                // PTZ moves.
                return result("");
        }
    }

    private JSONObject pick(String prefix) {
        JSONObject picked = new JSONObject();
        for (Map.Entry<String, Object> e : hisiMenu.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                picked.put(e.getKey(), e.getValue());
            }
        }
        return picked;
    }

    private static JSONObject one(String key, String value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }

    private List<File> folder(String code) {
        List<File> files = new ArrayList<>();
        for (String[] f : FOLDERS) {
            if (f[0].equals(code)) {
                files.addAll(list("/mnt/sd/" + f[1], null));
            } else if ("10".equals(code) && !"3".equals(f[0])) {
                // every video: the main-stream recordings, of which the type folders hold the
                // small-stream copies (.s_)
                files.addAll(list("/mnt/sd/" + f[1].substring(3), null));
            }
        }
        files.sort((a, b) -> b.getName().replaceAll("^[A-Z]+", "").compareTo(a.getName().replaceAll("^[A-Z]+", "")));
        return files;
    }

    private JSONObject node(File file) {
        JSONObject node = new JSONObject();
        String path = cameraPath(file);
        node.put("name", file.getName());
        node.put("path", path.substring(0, path.length() - file.getName().length()));
        node.put("size", String.valueOf(file.length()));
        String type = "0";
        for (String[] f : FOLDERS) {
            if (path.contains("/" + f[1] + "/") || path.contains("/" + f[1].substring(3) + "/")) {
                type = f[0];
            }
        }
        node.put("type", type);
        if (!"3".equals(type)) {
            node.put("duration", "60000");
            node.put("fps", "30");
            node.put("width", "2560");
            node.put("height", "1440");
            node.put("videoencode", "h264");
            node.put("rs", "0");
        }
        return node;
    }

    private JSONArray gpsFiles() {
        JSONArray files = new JSONArray();
        for (File file : gpsTracks()) {
            files.add(node(file));
        }
        return files;
    }

    /** The GPS tracks, oldest first (the sync parses them in list order). */
    private List<File> gpsTracks() {
        List<File> files = list("/mnt/sd/gps", null);
        java.util.Collections.reverse(files);
        return files;
    }

    /**
     * Takes the phone's AES key out of the RSA-wrapped token and answers the key the requests
     * carry from now on, encrypted with that AES key (AES/ECB/PKCS5, Base64).
     */
    private JSONObject secretKey(String data) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, wifiKeys.getPrivate());
        byte[] wrapped = Base64.getDecoder().decode(data);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < wrapped.length; i += 128) {
            plain.write(rsa.doFinal(wrapped, i, Math.min(128, wrapped.length - i)));
        }
        String aesKey = null;
        for (String field : new String(plain.toByteArray(), StandardCharsets.UTF_8).split(",")) {
            if (field.startsWith("aeskey=")) {
                aesKey = field.substring(7);
            }
        }
        if (connectKey == null) {
            connectKey = Long.toHexString(Double.doubleToLongBits(Math.random()));
        }
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(aesKey), "AES"));
        return one("Token", Base64.getEncoder().encodeToString(aes.doFinal(connectKey.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Firmware over v2, in the two ways the camera generations take it. DR0005/DR0006 take 1 MiB
     * segments named md5+index (…end for the last) and answer how many arrived ("recv"), or
     * "uploadfinished" once the image is whole; the others take blocks at the offset they ask
     * for ("offset", "unitsize") and answer "downloaded" once it is whole. Installing (startota)
     * an image that arrived with another md5 answers "md5check"; a whole one answers no error.
     */
    private String otaStatus(boolean install, String model, String md5, String size) {
        otaMd5 = md5;
        boolean segments = "DR0005".equals(model) || "DR0006".equals(model);
        if (!segments && size != null) {
            otaSize = Long.parseLong(size);
        }
        JSONObject status = new JSONObject();
        Boolean whole = uploadResults.get(md5);
        if (Boolean.FALSE.equals(whole)) {
            if (install) {
                status.put("wrong", "md5check");
                return result(status);
            }
            uploadResults.remove(md5);
            whole = null;
        }
        if (Boolean.TRUE.equals(whole)) {
            if (!install) {
                status.put("wrong", segments ? "uploadfinished" : "downloaded");
            }
            return result(status);
        }
        ByteArrayOutputStream partial = md5 == null ? null : uploads.get(md5);
        long received = partial == null ? 0 : partial.size();
        if (segments) {
            status.put("recv", String.valueOf(received / (1024 * 1024)));
        } else {
            status.put("offset", String.valueOf(received));
            status.put("unitsize", String.valueOf(SEGMENT));
        }
        return result(status);
    }

    /**
     * Speed-camera data for one province, sent in blocks like firmware: a version the camera holds
     * answers "packver"; once the data has arrived whole with its md5 it is installed ("update"),
     * with another md5 it is refused ("md5check"); otherwise the offset to send from.
     */
    private String edogStatus(boolean install, String adcode, String version, String size, String md5) {
        otaMd5 = md5;
        otaSize = size == null ? 0 : Long.parseLong(size);
        JSONObject status = new JSONObject();
        String[] held = edogData.get(adcode);
        Boolean whole = uploadResults.remove(md5);
        if (Boolean.TRUE.equals(whole)) {
            edogData.put(adcode, new String[]{version, size});
            status.put("right", "update");
        } else if (Boolean.FALSE.equals(whole)) {
            status.put("wrong", "md5check");
        } else if (!install && held != null && held[0].equals(version)) {
            status.put("wrong", "packver");
        } else {
            ByteArrayOutputStream partial = md5 == null ? null : uploads.get(md5);
            status.put("offset", String.valueOf(partial == null ? 0 : partial.size()));
            status.put("unitsize", String.valueOf(SEGMENT));
        }
        return result(status);
    }

    /** A block of the image or data the last status request named; the whole is checked once its size has arrived. */
    private String block(HttpExchange exchange) throws Exception {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        parseMultipart(exchange, parts, new LinkedHashMap<>());
        String md5 = otaMd5;
        if (md5 == null || !parts.containsKey("filename")) {
            return code("-1");
        }
        ByteArrayOutputStream whole = uploads.computeIfAbsent(md5, k -> new ByteArrayOutputStream());
        whole.write(parts.get("filename"));
        if (whole.size() >= otaSize) {
            String actual = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(whole.toByteArray())));
            uploadResults.put(md5, actual.equalsIgnoreCase(md5));
            uploads.remove(md5);
        }
        return result("");
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // Uploads: multipart segments of one file, named ...NN and ...NNend for the last, with the
    // file's MD5 in the "md5" part (v1; without one they are gathered by file name), or the md5 the
    // last status request named (v2); the whole is checked at the end

    private static final int SEGMENT = 1024 * 100;

    private String segment(HttpExchange exchange, Map<String, String> q, boolean v2) throws Exception {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Map<String, String> fileNames = new LinkedHashMap<>();
        parseMultipart(exchange, parts, fileNames);
        String filePart = parts.containsKey("file") ? "file" : "filename";
        String segmentName = fileNames.getOrDefault(filePart, "");
        String md5 = parts.containsKey("md5") ? new String(parts.get("md5"), StandardCharsets.UTF_8).trim() : v2 ? otaMd5 : null;
        // without an md5 the segments are gathered by the file name they carry before their index
        String key = md5 != null ? md5 : segmentName.replaceFirst("\\d+(end)?$", "");
        ByteArrayOutputStream whole = uploads.computeIfAbsent(key, k -> new ByteArrayOutputStream());
        byte[] data = parts.get(filePart);
        if (data != null) {
            whole.write(data);
        }
        if (segmentName.endsWith("end")) {
            String actual = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(whole.toByteArray())));
            // an image that came with no md5 to check is kept under its own
            boolean checked = md5 == null || actual.equalsIgnoreCase(md5);
            uploadResults.put(md5 != null ? md5 : actual, checked);
            if (checked && !v2) {
                firmware = whole.toByteArray();
            }
            uploads.remove(key);
        }
        return v2 ? result("") : OK;
    }

    private static void parseMultipart(HttpExchange exchange, Map<String, byte[]> parts, Map<String, String> fileNames) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type == null || !type.contains("boundary=")) {
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher fileName = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                fileNames.put(name.group(1), fileName.group(1));
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    // Helpers

    private static String result(Object result) {
        JSONObject reply = new JSONObject(new LinkedHashMap<>());
        reply.put("ResultCode", "0");
        reply.put("Result", result);
        return JSON.toJSONString(reply);
    }

    private static String code(String code) {
        return "{\"ResultCode\":\"" + code + "\"}";
    }

    private List<File> list(String dir, List<File> into) {
        List<File> files = into == null ? new ArrayList<>() : into;
        File[] children = new File(root, dir).listFiles();
        if (children != null) {
            TreeMap<String, File> sorted = new TreeMap<>();
            for (File child : children) {
                sorted.put(child.getName(), child);
            }
            for (File child : sorted.descendingMap().values()) {
                if (child.isDirectory()) {
                    list(dir + "/" + child.getName(), files);
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    private String cameraPath(File file) {
        return file.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
    }

    /** The recording time the name holds (yyMMdd-HHmmss or yyyyMMdd-HHmmss), else the file's. */
    private static java.util.Date nameTime(String name, long fallback) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{6,8})-(\\d{6})").matcher(name);
        if (m.find()) {
            try {
                String date = m.group(1).length() == 6 ? "20" + m.group(1) : m.group(1);
                return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(date + m.group(2));
            } catch (Exception ignore) {
            }
        }
        return new java.util.Date(fallback);
    }

    private String stamp(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new java.util.Date(System.currentTimeMillis() + clockOffset));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
