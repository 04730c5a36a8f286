/*
 * Builds byte frames for scooter commands and decodes their replies. Most builders write one code
 * byte, then the payload length as four little-endian bytes from intToBytes, then the payload
 * copied from the string's default-charset bytes, so the array is five bytes longer than the
 * string's length. commandSetDeviceSetting adds a sub-command byte before the text and counts that
 * byte in the length. Several builders return an empty array instead. parseResponse turns a reply
 * body into a String, the raw bytes or an unsigned int depending on the code, and the remaining
 * helpers slice, test and convert byte arrays.
 */
package com.mibetro.electricscooter.common;

import com.mibetro.midrive.base.util.AppLog;

public class CommandBuilder {

    /**
     * These are the frame and reply codes. parseResponse switches on these values, so a new reply
     * code needs its own case there, or it decodes to null.
     */
    public static final byte CODE_TEXT = 0x00;

    public static final byte CODE_UNLOCK = 0x01;

    public static final byte CODE_UNBIND = 0x04;

    public static final byte CODE_LOCK = 0x06;

    public static final byte CODE_STATUS = 0x07;

    public static final byte CODE_NOTIFY = 0x09;

    public static final byte CODE_GET_SETTING = 0x10;

    public static final byte CODE_GET_SETTING_REPLY = 0x11;

    public static final byte CODE_REPLY_18 = 0x12;

    public static final byte CODE_REPLY_19 = 0x13;

    public static final byte CODE_REPLY_20 = 0x14;

    public static final byte CODE_REPLY_21 = 0x15;

    public static final byte CODE_REPLY_22 = 0x16;

    public static final byte CODE_REPLY_23 = 0x17;

    public static final byte CODE_RESET_DEVICE = 0x2f;

    public static final byte CODE_WRITE_KEY_DID = 0x40;

    public static final byte CODE_WRITE_KEY = 0x41;

    public static final byte CODE_WRITE_KEY_TYPE = 0x42;

    public static final byte CODE_WRITE_MAC_FOR_KEY = 0x43;

    public static final byte CODE_WRITE_PRIVATE_KEY = 0x44;

    /**
     * The sub-codes reuse values already taken above (CODE_SUB_ZERO equals CODE_TEXT, CODE_ONE
     * equals CODE_UNLOCK), so a byte alone cannot say which set it came from.
     */
    public static final byte CODE_SUB_ZERO = 0x00;

    public static final byte CODE_ONE = 0x01;

    public static final byte CODE_TWO = 0x02;

    public static final byte CODE_THREE = 0x03;

    public static final byte CODE_FOUR = 0x04;

    public static final byte CODE_FIVE = 0x05;

    public static final byte CODE_SIX = 0x06;

    /**
     * Same value as CODE_GET_SETTING, and the reply code matches CODE_GET_SETTING_REPLY. A switch
     * that used both names for one value would not compile.
     */
    public static final byte CODE_QUERY_SETTING = 0x10;

    public static final byte CODE_QUERY_SETTING_REPLY = 0x11;

    private static final String LOG_TAG = ScooterConstants.EMPTY_STRING;

    /**
     * Example: "abc" gives 8 bytes: 06, then 03 00 00 00, then the three character bytes. A null
     * key throws NullPointerException on the first line.
     */
    public static byte[] commandLock(String lockKey) {
        byte[] data = new byte[lockKey.length() + 5];
        data[0] = CODE_LOCK;
        byte[] lengthBytes = intToBytes(lockKey.length(), true);
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        data[3] = lengthBytes[2];
        data[4] = lengthBytes[3];
        System.arraycopy(lockKey.getBytes(), 0, data, 5, lockKey.length());
        AppLog.logDebug(LOG_TAG, "commandLock hex:" + toHex(data));
        return data;
    }

    /**
     * Header only: code 0x10 and a zero length, five bytes in all.
     */
    public static byte[] commandGetDeviceSetting() {
        byte[] data = new byte[5];
        data[0] = CODE_GET_SETTING;
        byte[] lengthBytes = intToBytes(0, true);
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        data[3] = lengthBytes[2];
        data[4] = lengthBytes[3];
        AppLog.logDebug(LOG_TAG, "commandGetDeviceSetting hex:" + toHex(data));
        return data;
    }

    /**
     * Returns a zero-length array, so the logged hex is an empty string.
     */
    public static byte[] commandBind() {
        byte[] data = new byte[]{};
        AppLog.logDebug(LOG_TAG, "commandBind hex:" + toHex(data));
        return data;
    }

    /**
     * Same layout as commandLock, with code 0x04.
     */
    public static byte[] commandUnBind(String unBindKey) {
        byte[] data = new byte[unBindKey.length() + 5];
        data[0] = CODE_UNBIND;
        byte[] lengthBytes = intToBytes(unBindKey.length(), true);
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        data[3] = lengthBytes[2];
        data[4] = lengthBytes[3];
        System.arraycopy(unBindKey.getBytes(), 0, data, 5, unBindKey.length());
        AppLog.logDebug(LOG_TAG, "commandUnBind hex:" + toHex(data));
        return data;
    }

    /**
     * Same layout, with code 0x01. parseResponse reads the reply to this code as an unsigned first
     * byte.
     */
    public static byte[] commandUnLock(String unLockKey) {
        byte[] data = new byte[unLockKey.length() + 5];
        data[0] = CODE_UNLOCK;
        byte[] lengthBytes = intToBytes(unLockKey.length(), true);
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        data[3] = lengthBytes[2];
        data[4] = lengthBytes[3];
        System.arraycopy(unLockKey.getBytes(), 0, data, 5, unLockKey.length());
        AppLog.logDebug(LOG_TAG, "commandUnLock hex:" + toHex(data));
        return data;
    }

    /**
     * Same layout, with code 0x41.
     */
    public static byte[] commandWriteKey(String writeKey) {
        byte[] data = new byte[writeKey.length() + 5];
        data[0] = CODE_WRITE_KEY;
        byte[] lengthBytes = intToBytes(writeKey.length(), true);
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        data[3] = lengthBytes[2];
        data[4] = lengthBytes[3];
        System.arraycopy(writeKey.getBytes(), 0, data, 5, writeKey.length());
        AppLog.logDebug(LOG_TAG, "commandWriteKey hex:" + toHex(data));
        return data;
    }

    /**
     * Same layout, with code 0x40.
     */
    public static byte[] commandWriteKeyDid(String writeKeyDid) {
        byte[] data = new byte[writeKeyDid.length() + 5];
        data[0] = CODE_WRITE_KEY_DID;
        byte[] lengthBytes = intToBytes(writeKeyDid.length(), true);
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        data[3] = lengthBytes[2];
        data[4] = lengthBytes[3];
        System.arraycopy(writeKeyDid.getBytes(), 0, data, 5, writeKeyDid.length());
        AppLog.logDebug(LOG_TAG, "commandWriteKeyDid hex:" + toHex(data));
        return data;
    }

    /**
     * Same layout, with code 0x43.
     */
    public static byte[] commandWriteMacForKey(String writeMacForKey) {
        byte[] data = new byte[writeMacForKey.length() + 5];
        data[0] = CODE_WRITE_MAC_FOR_KEY;
        byte[] lengthBytes = intToBytes(writeMacForKey.length(), true);
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        data[3] = lengthBytes[2];
        data[4] = lengthBytes[3];
        System.arraycopy(writeMacForKey.getBytes(), 0, data, 5, writeMacForKey.length());
        AppLog.logDebug(LOG_TAG, "commandWriteMacForKey hex:" + toHex(data));
        return data;
    }

    /**
     * Same layout, with code 0x44.
     */
    public static byte[] commandWritePrivateKey(String writePrivateKey) {
        byte[] data = new byte[writePrivateKey.length() + 5];
        data[0] = CODE_WRITE_PRIVATE_KEY;
        byte[] lengthBytes = intToBytes(writePrivateKey.length(), true);
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        data[3] = lengthBytes[2];
        data[4] = lengthBytes[3];
        System.arraycopy(writePrivateKey.getBytes(), 0, data, 5, writePrivateKey.length());
        AppLog.logDebug(LOG_TAG, "commandWritePrivateKey hex:" + toHex(data));
        return data;
    }

    /**
     * Uses code 0x2f. This builder and commandResetDeviceByKey produce identical bytes for the
     * same string.
     */
    public static byte[] commandResetDeviceMcu(String resetDeviceMcu) {
        byte[] data = new byte[resetDeviceMcu.length() + 5];
        data[0] = CODE_RESET_DEVICE;
        byte[] lengthBytes = intToBytes(resetDeviceMcu.length(), true);
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        data[3] = lengthBytes[2];
        data[4] = lengthBytes[3];
        System.arraycopy(resetDeviceMcu.getBytes(), 0, data, 5, resetDeviceMcu.length());
        AppLog.logDebug(LOG_TAG, "commandResetDeviceMcu hex:" + toHex(data));
        return data;
    }

    public static byte[] commandResetDeviceByKey(String resetDeviceByKey) {
        byte[] data = new byte[resetDeviceByKey.length() + 5];
        data[0] = CODE_RESET_DEVICE;
        byte[] lengthBytes = intToBytes(resetDeviceByKey.length(), true);
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        data[3] = lengthBytes[2];
        data[4] = lengthBytes[3];
        System.arraycopy(resetDeviceByKey.getBytes(), 0, data, 5, resetDeviceByKey.length());
        AppLog.logDebug(LOG_TAG, "commandResetDeviceByKey hex:" + toHex(data));
        return data;
    }

    /**
     * Always six bytes: code 0x42, length 1 (01 00 00 00), then the type byte.
     */
    public static byte[] commandWriteKeyType(byte type) {
        byte[] data = new byte[6];
        data[0] = CODE_WRITE_KEY_TYPE;
        byte[] lengthBytes = intToBytes(1, true);
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        data[3] = lengthBytes[2];
        data[4] = lengthBytes[3];
        data[5] = type;
        AppLog.logDebug(LOG_TAG, "commandWriteKeyType hex:" + toHex(data));
        return data;
    }

    /**
     * Returns a zero-length array, as do commandQueryNetworkStatus, commandQueryNetworkSwitch and
     * commandDeviceSubV.
     */
    public static byte[] commandOpenNetworkSwitch() {
        byte[] data = new byte[]{};
        AppLog.logDebug(LOG_TAG, "commandOpenNetworkSwitch hex:" + toHex(data));
        return data;
    }

    public static byte[] commandQueryNetworkStatus() {
        byte[] data = new byte[]{};
        AppLog.logDebug(LOG_TAG, "commandQueryNetworkStatus hex:" + toHex(data));
        return data;
    }

    public static byte[] commandQueryNetworkSwitch() {
        byte[] data = new byte[]{};
        AppLog.logDebug(LOG_TAG, "commandQueryNetworkSwitch hex:" + toHex(data));
        return data;
    }

    /**
     * The first byte is whatever type the caller passes, not a fixed code. Example: type 0x10,
     * settingStr "ab", settingCmd 0x02 gives 8 bytes: 10, then 03 00 00 00, then 02, then the two
     * text bytes. The length counts the command byte as well as the text.
     */
    public static byte[] commandSetDeviceSetting(byte type, String settingStr, byte settingCmd) {
        byte[] data = new byte[6 + settingStr.length()];
        data[0] = type;
        byte[] lengthBytes = intToBytes(1 + settingStr.length(), true);
        data[1] = lengthBytes[0];
        data[2] = lengthBytes[1];
        data[3] = lengthBytes[2];
        data[4] = lengthBytes[3];
        data[5] = settingCmd;
        System.arraycopy(settingStr.getBytes(), 0, data, 6, settingStr.length());
        AppLog.logDebug(LOG_TAG, "commandSetDeviceSetting hex:" + toHex(data));
        return data;
    }

    /**
     * Copies buf[start..end] with end inclusive, so start 1 and end 3 on a 5-byte array returns 3
     * bytes. Null input, either index outside the array, or start after end returns null instead
     * of throwing.
     */
    public static byte[] subBytes(byte[] buf, int start, int end) {
        if (buf == null) {
            return null;
        }
        if ((start < 0) || (start >= buf.length)) {
            return null;
        }
        if ((end < 0) || (end >= buf.length)) {
            return null;
        }
        if (start > end) {
            return null;
        }
        byte[] bs = new byte[end - start + 1];
        for (int i = start; i <= end; i++) {
            bs[i - start] = buf[i];
        }
        return bs;
    }

    public static boolean isEmpty(byte[] b) {
        return b == null || b.length == 0;
    }

    public static byte[] commandDeviceSubV() {
        byte[] data = new byte[]{};
        AppLog.logDebug(LOG_TAG, "commandDeviceSubV hex:" + toHex(data));
        return data;
    }

    /**
     * Null data returns null for any code, and an unlisted code also returns null. Codes decoded
     * as an int read only data[0] masked with 0xFF, so 0xFE becomes 254 rather than -2, and an
     * empty array for those codes throws ArrayIndexOutOfBoundsException. CODE_GET_SETTING and
     * CODE_REPLY_23 hand back the same array object that was passed in.
     */
    public static Object parseResponse(byte type, byte[] data) {
        if (data == null) {
            return null;
        }
        switch (type) {
            case CODE_TEXT:
                return new String(data);
            case CODE_GET_SETTING:
                return data;
            case CODE_GET_SETTING_REPLY:
            case CODE_REPLY_18:
            case CODE_REPLY_19:
            case CODE_REPLY_20:
            case CODE_REPLY_21:
            case CODE_REPLY_22:
                return data[0] & 0xFF;
            case CODE_REPLY_23:
                return data;
            case CODE_UNLOCK:
            case CODE_UNBIND:
            case CODE_RESET_DEVICE:
                return data[0] & 0xFF;
            default:
                return null;
        }
    }

    /**
     * Null or empty input returns an empty string without entering the loop.
     */
    public static String toHex(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!isEmpty(b)) {
            for (int i = 0; i < b.length; i++) {
                stringBuilder.append(String.format("", b[i]));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Reverses intToBytes. In little-endian mode bytes[0] is the lowest byte, so {04,03,02,01}
     * gives 0x01020304. Each byte is masked with 0xFF so the sign of a negative byte does not
     * spread into higher bits. An array shorter than four bytes throws
     * ArrayIndexOutOfBoundsException, and bytes past the fourth are ignored.
     */
    public static int bytesToInt(byte[] bytes, boolean lowEndianess) {
        int low;
        byte high;
        if (lowEndianess) {
            low = bytes[0] & 0xff | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16;
            high = bytes[3];
        } else {
            low = bytes[3] & 0xff | (bytes[2] & 0xff) << 8 | (bytes[1] & 0xff) << 16;
            high = bytes[0];
        }
        return (high & 0xff) << 24 | low;
    }

    /**
     * Always returns four bytes. In little-endian mode it fills from index 0 upward, lowest byte
     * first, so 0x01020304 gives {04,03,02,01}; otherwise it fills from index 3 down, giving
     * {01,02,03,04}. Only the low 32 bits matter, so -1 gives four 0xFF bytes either way.
     */
    public static byte[] intToBytes(int value, boolean lowEndianess) {
        byte[] bytes = new byte[4];
        if (lowEndianess) {
            for (int index = 0; index < bytes.length; index++) {
                bytes[index] = (byte) (value & 0xFF);
                value >>= 8;
            }
        } else {
            for (int index = bytes.length - 1; index >= 0; index--) {
                bytes[index] = (byte) (value & 0xFF);
                value >>= 8;
            }
        }
        return bytes;
    }

    /**
     * Copies the tail from index from to the end; a from equal to the length gives an empty array.
     */
    public static byte[] copyFrom(byte[] bytes, int from) {
        return copyRange(bytes, from, bytes.length - from);
    }

    /**
     * A negative size throws NegativeArraySizeException, and a range that runs past the input
     * makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public static byte[] copyRange(byte[] bytes, int from, int size) {
        byte[] output = new byte[size];
        System.arraycopy(bytes, from, output, 0, size);
        return output;
    }

}
