/*
 * Static helpers for the IOTC code: SDK license setup, local TCP port probing used to pick free
 * ports, a path under the tutk folder, and byte slicing, int decoding and hex formatting.
 */
package app.p2p;

import com.mibetro.midrive.base.util.FileUtil;
import com.tutk.IOTC.TUTKGlobalAPIs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class TutkUtils {
    public static final String LICENSE_KEY = "YOUR_TUTK_LICENSE_KEY";

    public static int setLicenseKey() {
        return TUTKGlobalAPIs.TUTK_SDK_Set_License_Key(LICENSE_KEY);
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * Defaults to true, so a probe that throws counts the port as taken.
     */
    public static boolean isPortInUse(int port) {
        boolean ret = true;
        try {
            ret = isPortOpen("127.0.0.1", port);
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * True when a TCP connection to host:port succeeds; the socket is closed at once, and any
     * IOException means false.
     */
    public static boolean isPortOpen(String host, int port) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(host);
        boolean result = true;
        try {
            new Socket(address, port).close();
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    public static String getTutkPath(String fileName) {
        return FileUtil.getSubDir("tutk") + "/" + fileName;
    }

    /**
     * Copies src[start..end] inclusive; both indices must lie inside src with start <= end, else
     * null. For a length of 5, start 1 and end 3 give 3 bytes.
     */
    public static byte[] subBytes(byte[] src, int start, int end) {
        if (src == null) {
            return null;
        }
        if (start < 0 || start >= src.length
                || end < 0 || end >= src.length) {
            return null;
        }

        if (start > end) {
            return null;
        }

        byte[] sub = new byte[end - start + 1];
        for (int i = start; i <= end; i++) {
            sub[i - start] = src[i];
        }

        return sub;
    }

    /**
     * Reads exactly the first four bytes; little puts bytes[0] lowest. {1,0,0,0} gives 1
     * little-endian and 16777216 big-endian.
     */
    public static int bytesToInt(byte[] bytes, boolean little) {
        int value;
        if (little) {
            value = (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16)
                    | ((bytes[3] & 0xFF) << 24);
        } else {
            value = (bytes[3] & 0xFF) | ((bytes[2] & 0xFF) << 8) | ((bytes[1] & 0xFF) << 16)
                    | ((bytes[0] & 0xFF) << 24);
        }
        return value;
    }

    /**
     * Two uppercase hex digits per byte, with negative bytes shown unsigned (-1 gives FF); null or
     * empty input gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TutkUtils.isEmpty(bytes)) {
            for (int i = 0; i < bytes.length; i++) {
                stringBuilder.append(String.format("%02X", bytes[i]));
            }
        }
        return stringBuilder.toString();
    }
}
