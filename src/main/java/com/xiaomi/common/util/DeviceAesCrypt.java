package com.xiaomi.common.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the device channel. The key is a hex string (32, 48 or 64 digits for AES-128, 192 or
 * 256); data is AES/ECB with PKCS#5 padding.
 */
public class DeviceAesCrypt {

    public static byte[] encrypt(String key, byte[] data) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] encrypt(String key, String data) throws Exception {
        return encrypt(key, data.getBytes(Charset.forName("UTF-8")));
    }

    public static byte[] decrypt(String key, byte[] data) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] crypt(int mode, String key, byte[] data) throws Exception {
        byte[] keyBytes = new byte[key.length() / 2];
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = (byte) Integer.parseInt(key.substring(i * 2, i * 2 + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher.doFinal(data);
    }
}
