/*
 * Signs a timestamp and client id through a native method. loadNativeLibrary must run first. When
 * userId is non-null, it is appended to the client id before signing.
 */
package com.mibetro.key;

public class MibetroKeyUtils {
    public static void loadNativeLibrary() {
        System.loadLibrary("banyackey");
    }

    /**
     * @param timestamp timeStamp
     * @param clientId clientId
     * @return sign
     */
    public String signWithSuffix(long timestamp, Long userId, String clientId) {
        return userId != null ? sign(timestamp, clientId + userId) : sign(timestamp, clientId);
    }

    private native String sign(long timestamp, String clientId);
}
