package tv.danmaku.ijk.media.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RsDataTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** One packet in the device's little-endian layout, with the given GPS flag and speed. */
    private static byte[] packet(char gpsFlag, int speed) {
        ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 1).putInt(0).putInt(1920).putInt(1080);
        b.put((byte) gpsFlag).putInt(31230000).putInt(121470000).putInt(90).putInt(speed).putInt(12);
        b.put((byte) 0).put((byte) 1).putInt(0);
        b.putInt(1);
        for (int i = 0; i < RsData.MAX_CAR_SIZE; i++) b.putFloat(12.5f).putInt(10).putInt(20).putInt(-30).putInt(40);
        b.putInt(0);
        for (int i = 0; i < RsData.MAX_CAR_SIZE; i++) b.putFloat(0).putInt(0).putInt(0).putInt(0).putInt(0);
        b.putInt(0).putFloat(0);
        for (int i = 0; i < RsData.MAX_LANE_SIZE; i++) b.putFloat(0).putInt(0).putInt(0).putInt(0).putInt(0);
        for (int i = 0; i < RsData.MAX_LANE_SIZE * 2; i++) b.putInt(i).putInt(i);
        b.putInt(0).putFloat(0.5f).putInt(45).putInt(3).putInt(-2);
        int size = b.position();
        b.putInt(2, size);
        byte[] out = new byte[size];
        b.rewind();
        b.get(out);
        return out;
    }

    @Test
    public void parsesEveryWholePacketOfARecording() {
        byte[] first = packet(RsData.GPS_AVAILABLE, 88);
        byte[] second = packet(RsData.GPS_AVAILABLE, 90);
        byte[] file = new byte[first.length * 2 + 10];
        System.arraycopy(first, 0, file, 0, first.length);
        System.arraycopy(second, 0, file, first.length, second.length);

        List<RsData> records = RsData.parse(file);

        assertEquals(2, records.size());
        assertEquals(first.length, RsData.getPacketSize(file));
        RsData.GpsData gps = records.get(1).getGpsData();
        assertEquals(RsData.GPS_AVAILABLE, gps.getCalibFlag());
        assertEquals(90, gps.getSpeed());
        assertEquals(31230000, gps.getNsLatitude());
        assertEquals(121470000, gps.getEwLongitude());
        assertEquals(30, records.get(0).getAdasData().info.fwInfo.fcwInfo.objectInfos.get(0).rect.w);
        assertEquals(-2, records.get(0).getGyroscope().rollAngle);
    }

    @Test
    public void refusesAFileWithoutAKnownGpsFlag() {
        assertTrue(RsData.parse(packet('X', 88)).isEmpty());
        assertTrue(RsData.parse(new byte[14]).isEmpty());
    }

    @Test
    public void aTrimmedClipKeepsWholePackets() throws Exception {
        byte[] one = packet(RsData.GPS_AVAILABLE, 88);
        byte[] clip = new byte[one.length * 91];
        for (int i = 0; i < 91; i++) System.arraycopy(one, 0, clip, i * one.length, one.length);
        File source = tmp.newFile("clip.rsd");
        Files.write(source.toPath(), clip);
        File trimmed = new File(tmp.getRoot(), "trimmed.rsd");

        RsData.combineRsData(Collections.singletonList(new Pair<>(source, 3000L)), 1000, 0, trimmed).blockingFirst();

        List<RsData> records = RsData.parse(Files.readAllBytes(trimmed.toPath()));
        assertEquals(61, records.size());
        assertEquals(88, records.get(0).getGpsData().getSpeed());
    }
}
