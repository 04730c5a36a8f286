package com.xiaomi.miot.ble.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.common.util.ByteUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Two channels joined back to back, as the phone and the device would be over the air.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private static final String KEY = "000102030405060708090a0b0c0d0e0f";

    static class Link extends Channel {
        Link peer;
        boolean aes;
        boolean crc = true;
        byte[] received;
        int receivedType = -1;
        /** Frames for which this returns true are lost on the way. */
        java.util.function.Predicate<byte[]> drop = b -> false;
        final List<byte[]> sent = new ArrayList<>();

        @Override
        public String getAesKey() {
            return KEY;
        }

        @Override
        public boolean useAesEncrypt() {
            return aes;
        }

        @Override
        public boolean useCrc32Verify() {
            return crc;
        }

        @Override
        public void write(byte[] bytes, ChannelCallback callback, boolean writeNoResponse) {
            sent.add(bytes);
            if (!drop.test(bytes)) {
                peer.onRead(bytes);
            }
            if (!writeNoResponse) {
                callback.onCallback(Code.SUCCESS);
            }
        }

        @Override
        public void onReceive(byte[] bytes, int packageType) {
            received = bytes;
            receivedType = packageType;
        }
    }

    private final Link phone = new Link();
    private final Link device = new Link();
    private final List<Integer> results = new ArrayList<>();

    {
        phone.peer = device;
        device.peer = phone;
    }

    private void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(ChannelLooper.get()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] payload(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 7 + 3);
        }
        return bytes;
    }

    @Test
    public void sendsManyFramesEncryptedAndChecked() {
        phone.aes = device.aes = true;
        byte[] value = payload(100);
        phone.send(value, 3, results::add);
        settle();
        assertEquals(Arrays.asList(0), results);
        assertArrayEquals(value, device.received);
        assertEquals(3, device.receivedType);
        // 100 bytes pad to 112 under AES, plus 4 of CRC, at 18 per frame of MTU 23: 7 data frames.
        assertEquals(1 + 7, phone.sent.size());
    }

    @Test
    public void lostFrameIsAskedForAgain() {
        // 60 bytes and 4 of CRC make 4 frames; the first sending of the last one is lost.
        byte[] value = payload(60);
        phone.drop = new java.util.function.Predicate<byte[]>() {
            boolean dropped;

            @Override
            public boolean test(byte[] b) {
                if (!dropped && b[0] == 4 && b[1] == 0) {
                    dropped = true;
                    return true;
                }
                return false;
            }
        };
        phone.send(value, 1, results::add);
        settle();
        assertNull(device.received);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        settle();
        assertArrayEquals(value, device.received);
        assertEquals(Arrays.asList(0), results);
    }

    @Test
    public void corruptedFrameIsNotDeliveredAndSenderTimesOut() {
        phone.drop = b -> {
            if (b[0] == 1 && b[1] == 0) {
                b[5] ^= 0x55; // corrupted in transit, still delivered
            }
            return false;
        };
        phone.send(payload(40), 1, results::add);
        settle();
        assertNull(device.received);
        assertEquals(0, results.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        settle();
        assertEquals(Arrays.asList(Code.TIMEOUT), results);
    }

    @Test
    public void secondSendWhileBusyIsRefused() {
        device.drop = b -> true; // the device's answers are lost, so the first send stays open
        phone.send(payload(10), 1, results::add);
        settle();
        phone.send(payload(10), 1, results::add);
        settle();
        assertEquals(Arrays.asList(Code.BUSY), results);
    }

    @Test
    public void emptyOrUnknownFrameIsIgnored() {
        phone.onRead(new byte[]{0, 0});
        phone.onRead(new byte[]{0, 0, 9, 0, 0, 0, 0, 0});
        settle();
        phone.send(ByteUtil.fromInt(42), 2, results::add);
        settle();
        assertEquals(Arrays.asList(0), results);
        assertArrayEquals(ByteUtil.fromInt(42), device.received);
    }
}
