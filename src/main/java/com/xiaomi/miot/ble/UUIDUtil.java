package com.xiaomi.miot.ble;

import java.util.UUID;

public class UUIDUtil {
    /**
     * A 16-bit id on the Bluetooth base UUID, 0000xxxx-0000-1000-8000-00805f9b34fb.
     */
    public static UUID makeUUID(int shortId) {
        return new UUID(((long) (shortId & 0xffff) << 32) | 0x1000L, 0x800000805f9b34fbL);
    }
}
