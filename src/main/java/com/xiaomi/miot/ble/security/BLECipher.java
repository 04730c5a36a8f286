package com.xiaomi.miot.ble.security;

import java.security.SecureRandom;

/**
 * Cipher of the login and security handshakes: RC4, so encrypt also decrypts. Session keys are
 * mixed from the device MAC and the product id.
 */
public class BLECipher {

    public static byte[] encrypt(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    /**
     * 12 random bytes.
     */
    public static byte[] generateToken() {
        byte[] token = new byte[12];
        new SecureRandom().nextBytes(token);
        return token;
    }

    /**
     * The six MAC bytes, then the product id as two little-endian bytes.
     */
    public static byte[] mixA(String mac, int productId) {
        byte[] m = macBytes(mac);
        return new byte[]{m[0], m[1], m[2], m[3], m[4], m[5], (byte) productId, (byte) (productId >> 8)};
    }

    /**
     * The product id as two big-endian bytes, then the MAC bytes in reverse order.
     */
    public static byte[] mixB(String mac, int productId) {
        byte[] m = macBytes(mac);
        return new byte[]{(byte) (productId >> 8), (byte) productId, m[5], m[4], m[3], m[2], m[1], m[0]};
    }

    private static byte[] macBytes(String mac) {
        String[] parts = mac.split(":");
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
