/*
 * Stand-in for BluetoothKit's ByteUtils (no registry serves the library): the plain byte helpers
 * the app calls. A true littleEndian flag puts the lowest byte first.
 */
package com.inuker.bluetooth.library.utils;

import java.util.Arrays;

public class ByteUtils {

    public static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex, boolean littleEndian) {
        if (hex == null) {
            return new byte[0];
        }
        int n = hex.length() / 2;
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            byte b = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            bytes[littleEndian ? n - 1 - i : i] = b;
        }
        return bytes;
    }

    /** Reads up to four bytes as one int. */
    public static int byteToInt(byte[] bytes, boolean littleEndian) {
        int value = 0;
        for (int i = 0; i < bytes.length && i < 4; i++) {
            int b = bytes[littleEndian ? Math.min(bytes.length, 4) - 1 - i : i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    public static byte[] fromInt(int value, boolean littleEndian) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[littleEndian ? i : 3 - i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }

    /** The bytes from start to the end of the array. */
    public static byte[] get(byte[] bytes, int start) {
        return Arrays.copyOfRange(bytes, start, bytes.length);
    }

    /** The bytes from start to end, both included. */
    public static byte[] getBytes(byte[] bytes, int start, int end) {
        return Arrays.copyOfRange(bytes, start, end + 1);
    }
}
