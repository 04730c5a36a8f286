package app.massdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.massdata.dispatch.MassDataDispatcher;
import app.massdata.listener.MassDataListener;

import com.mibetro.ble.core.BleChannelDevice;
import com.mibetro.ble.core.BleRequest;
import com.xiaomi.common.util.CRCUtil;
import com.xiaomi.miot.ble.channel.ChannelCallback;
import com.xiaomi.miot.ble.channel.IChannelSender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MassDataSenderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A device whose half-duplex channel records each segment and answers with the given code. */
    static class Device extends BleChannelDevice {
        final List<byte[]> segments = new ArrayList<>();
        int failAt = -1;

        Device() {
            super("AA:BB:CC:DD:EE:FF");
        }

        @Override
        protected IChannelSender getSender(BleRequest bleRequest) {
            return new IChannelSender() {
                @Override
                public void send(byte[] value, int packageType, final ChannelCallback callback) {
                    final int code = segments.size() == failAt ? -1 : 0;
                    segments.add(value);
                    new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(code));
                }

                @Override
                public void setMtu(int mtu) {
                }
            };
        }

        @Override protected boolean supportsMtu() { return false; }
        @Override protected UUID serviceUuid() { return null; }
        @Override protected UUID firstCharUuid() { return null; }
        @Override protected UUID firstNotifyUuid() { return null; }
        @Override protected UUID secondCharUuid() { return null; }
        @Override protected UUID secondNotifyUuid() { return null; }
        @Override protected UUID encryptedCharUuid() { return null; }
        @Override protected UUID encryptedNotifyUuid() { return null; }
        @Override protected UUID reverseCharUuid() { return null; }
        @Override protected UUID reverseNotifyUuid() { return null; }
        @Override protected UUID halfDuplexUuid() { return null; }
    }

    static class Result implements MassDataListener {
        final List<String> events = new ArrayList<>();
        boolean done;

        @Override
        public void onProgress(int sent, int total) {
            events.add(sent + "/" + total);
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error " + code);
            done = true;
        }

        @Override
        public void onComplete() {
            events.add("complete");
            done = true;
        }
    }

    private static void await(Result result) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!result.done && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileGoesOutInSegmentsWithHeaderAndCrc() throws Exception {
        byte[] content = new byte[50];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        File file = temp.newFile("dial.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        Device device = new Device();
        Result result = new Result();
        new MassDataSender(24, device).send(1, 2, file.getPath(), result);
        await(result);

        // 22-byte header + 50 bytes + 4 of CRC = 76 bytes, 20 per segment: 4 segments.
        assertEquals(Arrays.asList("1/4", "2/4", "3/4", "4/4", "complete"), result.events);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < device.segments.size(); i++) {
            ByteBuffer seg = ByteBuffer.wrap(device.segments.get(i)).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(4, seg.getShort());
            assertEquals(i + 1, seg.getShort());
            joined.write(device.segments.get(i), 4, device.segments.get(i).length - 4);
        }
        ByteBuffer packet = ByteBuffer.allocate(76).order(ByteOrder.LITTLE_ENDIAN);
        packet.put((byte) 0).put((byte) 0x12).put(MessageDigest.getInstance("MD5").digest(content))
                .putInt(50).put(content);
        byte[] expected = Arrays.copyOf(packet.array(), 72);
        packet.put(CRCUtil.CRC32(expected));
        assertArrayEquals(packet.array(), joined.toByteArray());
    }

    @Test
    public void failedSegmentAbortsTheTransfer() throws Exception {
        Device device = new Device();
        device.failAt = 1;
        Result result = new Result();
        new MassDataDispatcher(8, device).enqueue("k", new byte[20], result);
        await(result);
        assertEquals(Arrays.asList("1/6", "error 3"), result.events);
        assertEquals(2, device.segments.size());
    }

    @Test
    public void sameKeyWhileSendingIsRefusedAndMissingDataFails() throws Exception {
        Device device = new Device();
        MassDataDispatcher dispatcher = new MassDataDispatcher(8, device);
        Result first = new Result();
        Result second = new Result();
        dispatcher.enqueue("k", new byte[20], first);
        dispatcher.enqueue("k", new byte[20], second);
        await(first);
        assertEquals("error 1", second.events.get(0));
        assertEquals("complete", first.events.get(first.events.size() - 1));

        Result missing = new Result();
        new MassDataSender(device).send(0, 0, temp.getRoot() + "/none", missing);
        await(missing);
        assertEquals(Arrays.asList("error 2"), missing.events);
    }

    @Test
    public void aMissingFileDoesNotHoldUpTheNextTransfer() throws Exception {
        MassDataSender sender = new MassDataSender(24, new Device());
        Result missing = new Result();
        sender.send(0, 0, temp.getRoot() + "/none", missing);
        await(missing);
        Result next = new Result();
        sender.send(0, 0, temp.newFile("next.bin").getPath(), next);
        await(next);
        // 22-byte header + 4 of CRC = 26 bytes, 20 per segment: 2 segments.
        assertEquals(Arrays.asList("1/2", "2/2", "complete"), next.events);
    }
}
