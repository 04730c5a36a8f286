package com.mibetro.midrive.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of texts (UTF-8) and files, as bytes or lower-case hex.
 */
public class CryptoUtils {

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] md5Bytes(String content) {
        return md5().digest(content.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5Hex(String content) {
        return hex(md5Bytes(content));
    }

    /**
     * Null when the file cannot be read.
     */
    public static String getFileMd5(File file) {
        MessageDigest digest = md5();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            AppLog.logError("CryptoUtils", "md5 of " + file + " failed", e);
            return null;
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
