package com.xiaomi.common.util;

import java.util.zip.CRC32;

/**
 * Checksums of the BLE framing: CRC-32 appended to channel and bulk transfers, CRC-16 of OTA
 * frames.
 */
public class CRCUtil {

    /**
     * CRC-32 (the zip polynomial) of all bytes, as 4 little-endian bytes.
     */
    public static byte[] CRC32(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, bytes.length);
        return ByteUtil.fromInt((int) crc.getValue());
    }

    /**
     * CRC-16/CCITT (polynomial 0x1021, initial 0xFFFF) of the first length bytes.
     */
    public static int CRC16(int length, byte[] bytes) {
        int crc = 0xffff;
        for (int i = 0; i < length; i++) {
            crc ^= (bytes[i] & 0xff) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }
}
