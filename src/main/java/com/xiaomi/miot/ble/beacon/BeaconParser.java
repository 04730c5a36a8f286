/*
 * Splits a raw advertising record into BeaconItem entries with the static parseBeacon. As an
 * instance, it reads little-endian fields one after another from a single item's bytes through a
 * ByteBuffer whose position moves forward with each read. getBit and getInt then pick flags and
 * bit ranges out of bytes that have already been read.
 */
package com.xiaomi.miot.ble.beacon;

import com.xiaomi.common.util.ByteUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class BeaconParser {
    private ByteBuffer mByteBuffer;
    private byte[] bytes;

    public BeaconParser(BeaconItem item) {
        this(item.bytes);
    }

    public BeaconParser(byte[] data) {
        bytes = data;
        mByteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Returns null when fewer than two bytes remain, when the length byte is zero or negative, or
     * when no data byte follows the type. A length byte of 0x80 or above is negative as a Java
     * byte. len counts the type plus the data, so end = start + len - 2 is the last data index,
     * clamped if the item runs past the array. For 02 01 06 at position 0, start and end are both
     * 2.
     */
    private static BeaconItem parse(byte[] scanData, int position) {
        BeaconItem data = null;
        if (scanData.length - position < 2) {
            return data;
        }
        int len = scanData[position];
        if (len <= 0) {
            return data;
        }
        int type = scanData[position+1];
        int start = position + 2;
        if (start >= scanData.length) {
            return data;
        }

        data = new BeaconItem();
        int end = start + len - 2; // -1 one byte for len, -1 one byte for type.
        if (end >= scanData.length) {
            end = scanData.length - 1;
        }
        data.len = len;
        data.type = type & 0xff;
        data.bytes = ByteUtil.getBytes(scanData, start, end);
        return data;
    }

    public static List<BeaconItem> parseBeacon(byte[] data){
        List<BeaconItem> list = new ArrayList<>();
        int position = 0;
        while (position < data.length) {
            BeaconItem item = parse(data, position);
            if (item == null) {
                break;
            }
            list.add(item);
            // Skips the length byte itself plus len more bytes, so for 02 01 06 03 ... the next
            // item starts at 3. The loop ends at the first null item, such as zero padding.
            position += item.len + 1;
        }
        return list;
    }

    public int readByte() {
        return mByteBuffer.get() & 0xff;
    }

    /**
     * The masks in readByte and readShort give unsigned values, while readInt stays signed.
     */
    public int readShort() {
        return mByteBuffer.getShort() & 0xffff;
    }

    public int readInt() {
        return mByteBuffer.getInt();
    }

    /**
     * Six bytes sent lowest first, as "AA:BB:CC:DD:EE:FF".
     */
    public String readMac() {
        byte[] mac = new byte[6];
        mByteBuffer.get(mac);
        StringBuilder sb = new StringBuilder();
        // The bytes are walked in reverse, so 11 22 33 44 55 66 gives 66:55:44:33:22:11.
        for (int i = mac.length - 1; i >= 0; i--) {
            sb.append(String.format("%02X", mac[i] & 0xff));
            if (i > 0) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    /**
     * Bits start to end of value, both inclusive, as an unsigned number.
     */
    public int getInt(int value, int start, int end) {
        // For value 0x64, start 2 and end 3: the shift gives 25, the mask is 3, and the result is
        // 1.
        return (value >> start) & ((1 << (end - start + 1)) - 1);
    }

    public boolean getBit(int value, int offset) {
        return (value & (1 << offset)) != 0;
    }

    /**
     * The cast binds the call to Buffer.position(int) and avoids ByteBuffer's covariant override,
     * which older Android runtimes lack.
     */
    public void setPosition(int offset) {
        ((Buffer) mByteBuffer).position(offset);
    }
}
