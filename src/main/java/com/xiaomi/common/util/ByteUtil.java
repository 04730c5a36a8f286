package com.xiaomi.common.util;

import java.util.Arrays;

/**
 * Byte array helpers shared by the BLE code. Multi-byte numbers are little-endian unless a
 * littleEndian argument says otherwise.
 */
public class ByteUtil {
    public static final byte[] EMPTY_BYTES = new byte[0];

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean equals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean byteEquals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * Upper-case hex, two characters per byte, no separators; null gives "".
     */
    public static String byteToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * The bytes before the first occurrence of value, or all of them when it does not occur.
     */
    public static byte[] cutAfterBytes(byte[] bytes, byte value) {
        if (bytes == null) {
            return EMPTY_BYTES;
        }
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == value) {
                return Arrays.copyOf(bytes, i);
            }
        }
        return bytes;
    }

    public static byte[] fromInt(int value) {
        return fromInt(value, true, 4);
    }

    public static byte[] fromInt(int value, boolean littleEndian) {
        return fromInt(value, littleEndian, 4);
    }

    /**
     * The low length bytes of value.
     */
    public static byte[] fromInt(int value, boolean littleEndian, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            byte b = (byte) (value >> (8 * i));
            bytes[littleEndian ? i : length - 1 - i] = b;
        }
        return bytes;
    }

    /**
     * From start to the end of the array.
     */
    public static byte[] get(byte[] bytes, int start) {
        return get(bytes, start, bytes.length - start);
    }

    public static byte[] get(byte[] bytes, int start, int length) {
        return Arrays.copyOfRange(bytes, start, start + length);
    }

    /**
     * From start to end, both inclusive.
     */
    public static byte[] getBytes(byte[] bytes, int start, int end) {
        return Arrays.copyOfRange(bytes, start, end + 1);
    }

    public static int toInt(byte[] bytes, boolean littleEndian) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[littleEndian ? bytes.length - 1 - i : i] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }

    public static short toShort(byte[] bytes, boolean littleEndian) {
        return (short) toInt(bytes, littleEndian);
    }
}
