/*
 * Stand-in for the signing secret of libbanyackey (the native request signer, not served). The
 * signature of (timestamp, clientId) is 32 hex digits (the first 128 bits of the HMAC-SHA256 of
 * "timestamp|clientId" under a fixed stand-in key), the length AppConfigManager reads in front of
 * a signed config. ShadowMibetroKeyUtils signs the app's requests with it and the cloud stand-in
 * checks them with it (through MibetroKeyUtils, or directly when it runs outside Robolectric).
 */
package stub.natives;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StandInKey {
    private static final byte[] SECRET = "midrive-stand-in-signing-key".getBytes(StandardCharsets.UTF_8);

    private StandInKey() {
    }

    public static String sign(long timestamp, String clientId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            byte[] digest = mac.doFinal((timestamp + "|" + clientId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                byte b = digest[i];
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
