package stub.cloud;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppBuildConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stub.device.ble.FirmwareImage;

/**
 * Stand-in for the cloud's version check (/versionApi/V2/checkNewRomFromApp, and checkNewAppVersion
 * for a signed-out app) and the downloads it points at (/firmware/…): a catalog of the newest
 * firmware per device type and module, answered against the version the app reports. It holds the
 * app's own next release for the app's channel; other device parts publish theirs with
 * {@link #publish}.
 */
public class VersionApi implements CloudServer.Api {

    /** One published firmware. */
    public static class Firmware {
        public final String version;
        public final String desc;
        public final byte[] file;
        public final long releaseTime;

        Firmware(String version, String desc, byte[] file, long releaseTime) {
            this.version = version;
            this.desc = desc;
            this.file = file;
            this.releaseTime = releaseTime;
        }
    }

    /** "type/module" → newest firmware. */
    public final Map<String, Firmware> catalog = new ConcurrentHashMap<>();
    private CloudServer server;
    /** Where Debian's android-framework-res puts the platform that aapt packages against. */
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public VersionApi() {
        // tire-pressure monitor, air purifiers: DFU zips the stand-in devices install
        publish(12, 12001, "0.3.21B", FirmwareImage.zip("0.3.21B", 2000), "Steadier pressure readings");
        publish(17, 17001, "1.2.4", FirmwareImage.zip("1.2.4", 2000), "Quieter night mode");
        publish(19, 19001, "1.2.4", FirmwareImage.zip("1.2.4", 2000), "Quieter night mode");
        // the app on its channel (C2001001: type 2, module 2001): the release after this build
        String[] parts = AppBuildConfig.VERSION_NAME.split("\\.");
        parts[parts.length - 1] = String.valueOf(Integer.parseInt(parts[parts.length - 1]) + 1);
        String next = String.join(".", parts);
        publish(2, 2001, next, appPackage(AppBuildConfig.VERSION_CODE + 1, next), "Bug fixes");
    }

    private static byte[] appPackage;

    /** The app's package at that version, as aapt packages its manifest (made once a run). */
    private static synchronized byte[] appPackage(int code, String name) {
        if (appPackage == null) {
            try {
                File dir = Files.createTempDirectory("next-app").toFile();
                File manifest = new File(dir, "AndroidManifest.xml");
                File apk = new File(dir, "app.apk");
                Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                        + AppBuildConfig.APPLICATION_ID + "\"><application /></manifest>").getBytes(StandardCharsets.UTF_8));
                Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK,
                        "--version-code", String.valueOf(code), "--version-name", name, "-F", apk.getPath()).inheritIO().start();
                if (aapt.waitFor() != 0) {
                    throw new IllegalStateException("aapt failed to package the app's next release");
                }
                appPackage = Files.readAllBytes(apk.toPath());
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return appPackage;
    }

    public void publish(int type, int module, String version, byte[] file, String desc) {
        catalog.put(type + "/" + module, new Firmware(version, desc, file, System.currentTimeMillis()));
    }

    @Override
    public void register(CloudServer s) {
        server = s;
        s.route("/versionApi/V2/checkNewRomFromApp", req -> {
            req.requireUser();
            return check(req);
        });
        s.route("/versionApi/V2/checkNewAppVersion", this::check);
        s.route("/firmware/", req -> {
            String[] name = req.path.substring("/firmware/".length()).replace(".zip", "").split("-", 3);
            Firmware fw = name.length == 3 ? catalog.get(name[0] + "/" + name[1]) : null;
            if (fw == null || !fw.version.equals(name[2])) {
                return new CloudServer.Reply(404, "text/plain", new byte[0]);
            }
            return CloudServer.Reply.bytes("application/zip", fw.file);
        });
    }

    /** The newest release for the request's deviceType and deviceModule, when newer than its baseVersion. */
    private JSONObject check(CloudServer.Request req) throws Exception {
        Firmware fw = catalog.get(req.param("deviceType") + "/" + req.param("deviceModule"));
        JSONObject info = new JSONObject();
        if (fw == null || compare(fw.version, req.param("baseVersion")) <= 0) {
            info.put("newVersion", false);
            return info;
        }
        info.put("newVersion", true);
        info.put("version", fw.version);
        info.put("subVersion", req.param("baseSubversion"));
        info.put("fileUrl", server.url("/firmware/" + req.param("deviceType") + "-" + req.param("deviceModule") + "-" + fw.version + ".zip"));
        info.put("fileMd5", md5(fw.file));
        info.put("fileSize", (long) fw.file.length);
        info.put("desc", fw.desc);
        info.put("releaseTime", fw.releaseTime);
        return info;
    }

    /** Compares dotted versions by their numbers ("0.3.21B" > "0.3.20B"); a missing version is oldest. */
    static int compare(String a, String b) {
        if (b == null || b.isEmpty()) {
            return 1;
        }
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
