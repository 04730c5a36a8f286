/*
 * One length-type-value entry of an advertising record, as produced by BeaconParser, with a
 * readable dump for logs.
 */
package com.xiaomi.miot.ble.beacon;

import androidx.annotation.NonNull;

import com.xiaomi.common.util.ByteUtil;

public class BeaconItem {

    /**
     * 数据长度 (指type和bytes总长度)
     */
    public int len;

    /**
     * 数据类型
     */
    public int type;

    /**
     * 数据内容
     */
    public byte[] bytes;

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("@Len = %02X, @Type = 0x%02X", len, type));
        // Types 0x08 and 0x09 print each byte as a character and all other types print hex pairs.
        // For example, a 0x09 item holding 41 42 prints AB.
        final String format = type == 0x08 || type == 0x09 ? "%c" : "%02X ";
        builder.append(" -> ");
        StringBuilder sb = new StringBuilder();
        // If bytes is null, the for-each loop throws and the dump falls back to
        // ByteUtil.byteToString.
        try {
            for (byte b : bytes) {
                sb.append(String.format(format, (b & 0xff)));
            }
            builder.append(sb.toString());
        } catch (Exception e) {
            builder.append(ByteUtil.byteToString(bytes));
        }
        return builder.toString();
    }
}
