package stub.cloud;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stub.device.ble.FirmwareImage;

/**
 * Stand-in for the cloud's firmware version check (/versionApi/V2/checkNewRomFromApp) and the
 * firmware downloads it points at (/firmware/…): a catalog of the newest firmware per device type
 * and module, answered against the version the app reports. Other device parts publish theirs with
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

    public VersionApi() {
        // tire-pressure monitor, air purifiers: DFU zips the stand-in devices install
        publish(12, 12001, "0.3.21B", FirmwareImage.zip("0.3.21B", 2000), "Steadier pressure readings");
        publish(17, 17001, "1.2.4", FirmwareImage.zip("1.2.4", 2000), "Quieter night mode");
        publish(19, 19001, "1.2.4", FirmwareImage.zip("1.2.4", 2000), "Quieter night mode");
    }

    public void publish(int type, int module, String version, byte[] file, String desc) {
        catalog.put(type + "/" + module, new Firmware(version, desc, file, System.currentTimeMillis()));
    }

    @Override
    public void register(CloudServer s) {
        server = s;
        s.route("/versionApi/V2/checkNewRomFromApp", req -> {
            req.requireUser();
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
        });
        s.route("/firmware/", req -> {
            String[] name = req.path.substring("/firmware/".length()).replace(".zip", "").split("-", 3);
            Firmware fw = name.length == 3 ? catalog.get(name[0] + "/" + name[1]) : null;
            if (fw == null || !fw.version.equals(name[2])) {
                return new CloudServer.Reply(404, "text/plain", new byte[0]);
            }
            return CloudServer.Reply.bytes("application/zip", fw.file);
        });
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
