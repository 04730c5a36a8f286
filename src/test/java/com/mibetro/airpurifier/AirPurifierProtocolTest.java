package com.mibetro.airpurifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inuker.bluetooth.library.utils.ByteUtils;
import com.mibetro.airpurifier.ble.BleCommand;
import com.mibetro.airpurifier.model.AirPurifierAdvertsingData;
import com.mibetro.airpurifier.model.AirPurifierRunTime;
import com.mibetro.airpurifier.model.BindNotifyResult;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.airpurifier.util.AirPurifierUtils;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purifier's frames as BleCommand builds and parses them, and the filter run-time sums. */
@RunWith(RobolectricTestRunner.class)
public class AirPurifierProtocolTest {

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    @Test
    public void verifyFrameCarriesTimestampAndMd5OfTimeMacAndKey() throws Exception {
        long before = System.currentTimeMillis() / 1000;
        byte[] frame = BleCommand.commandVerify("0a:0b:0c:0d:0e:0f", "KEY");
        assertEquals(19, frame[0]);
        assertEquals(BleCommand.TYPE_VERIFY, frame[1]);
        int ts = ByteUtils.byteToInt(Arrays.copyOfRange(frame, 2, 6), true);
        assertTrue(ts >= before && ts <= before + 2);
        byte[] md5 = MessageDigest.getInstance("MD5").digest((String.format("%10d", ts) + "0A0B0C0D0E0F" + "KEY").getBytes("UTF-8"));
        assertArrayEquals(Arrays.copyOf(md5, 14), Arrays.copyOfRange(frame, 6, 20));
    }

    @Test
    public void commandFramesHaveLengthCommandAndPayload() {
        assertArrayEquals(bytes(1, 0x04), BleCommand.commandGetChannel());
        assertArrayEquals(bytes(2, 0x0B, 1), BleCommand.commandSetSwitch(1));
        assertArrayEquals(bytes(2, 0x0A, 3), BleCommand.commandSetMode(3));
        assertArrayEquals(bytes(2, 0x13, 1), BleCommand.commandSetFilterType(1));
        assertArrayEquals(bytes(1, 0x14), BleCommand.commandGetFilterType());
        assertArrayEquals(bytes(3, 0x01, '4', '2'), BleCommand.commandBind("42"));
        assertArrayEquals(bytes(5, 0x02, 9, 8, 7, 6), BleCommand.commandUserConfirm(bytes(9, 8, 7, 6)));
        // run times go out as the low two bytes of each little-endian int
        assertArrayEquals(bytes(7, 0x0C, 0x2C, 0x01, 0x02, 0, 0, 0x01),
                BleCommand.commandSetOPTime(ByteUtils.fromInt(300, true), ByteUtils.fromInt(2, true), ByteUtils.fromInt(256, true)));
    }

    @Test
    public void repliesAreMatchedToTheirCommand() {
        AirPurifierRunTime runTime = (AirPurifierRunTime) new BleNotifyResult(bytes(7, 0x90, 0x2C, 0x01, 2, 0, 0, 1)).getData();
        assertEquals(Integer.valueOf(300), runTime.getSilent_op_time());
        assertEquals(Integer.valueOf(2), runTime.getStandard_op_time());
        assertEquals(Integer.valueOf(256), runTime.getSpeed_op_time());
        assertEquals(420, new BleNotifyResult(bytes(3, 0x8F, 0xA4, 0x01)).getData());
        assertEquals(3, new BleNotifyResult(bytes(2, 0x8D, 3)).getData());
        assertEquals(0, new BleNotifyResult(bytes(2, 0x8E, 0)).getData());
        assertEquals(1, new BleNotifyResult(bytes(2, 0x93, 1)).getData());
        assertEquals("1.2.3", new BleNotifyResult(bytes(5, 0x85, 3, 0, 2, 1)).getData());
        assertEquals(Boolean.TRUE, new BleNotifyResult(bytes(2, 0x83, 1)).getData());
        assertTrue(BleCommand.isFactoryResetResult(bytes(2, 0xBE, 1)));
        assertTrue(new BleNotifyResult(bytes(2, 0xFF, 1)).isError());
        assertNull(new BleNotifyResult(bytes(2, 0x90, 1)).getData());
        BindNotifyResult bind = (BindNotifyResult) new BleNotifyResult(
                bytes(19, 0x81, 2, 0, 0, 0, 0xFF, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13)).getData();
        assertEquals(Integer.valueOf(2), bind.getTimestamp());
        assertEquals("FF0102030405060708090A0B0C0D", bind.getConnectKey());
    }

    @Test
    public void advertisingCarriesPowerModeAirAndRunTimes() {
        AirPurifierAdvertsingData data = BleCommand.parseAdvertisingData(bytes(0x4D, 0x07, 1, 2, 3, 4, 5, 6,
                1, 3, 0x05, 0x20, 0x2C, 0x01, 2, 0, 0, 1, 0x03));
        assertEquals("06:05:04:03:02:01", data.getMAC());
        assertEquals(Integer.valueOf(1), data.getSwitchStatus());
        assertEquals(Integer.valueOf(3), data.getWorkMode());
        assertEquals(Integer.valueOf(2), data.getPm_status());
        assertEquals(Integer.valueOf(300), data.getSilent_op_time());
        assertEquals(Integer.valueOf(256), data.getSpeed_op_time());
        assertEquals(Integer.valueOf(1), data.getFilterType());
        assertEquals(Integer.valueOf(1), data.getConnection_state());
    }

    @Test
    public void filterRunTimeArithmetic() {
        // air cleaned: each unit counts 2/60 h at 10, 20 or 30 per hour, rounded up to cents
        assertEquals(0.34, AirPurifierUtils.calculateRuntime(1, 0, 0), 1e-9);
        assertEquals(4.67, AirPurifierUtils.calculateRuntime(3, 1, 3), 1e-9);
        // filter use: 420 h quiet, 360 h standard, 300 h turbo are each 100 %
        assertEquals(50, AirPurifierUtils.calculateUsagePercent(6300, 0, 0));
        assertEquals(100, AirPurifierUtils.calculateUsagePercent(0, 10800, 0));
        assertEquals(100, AirPurifierUtils.calculateUsagePercent(0, 0, 9000));
        assertEquals(50 + 50, AirPurifierUtils.calculateUsagePercent(6300, 5400, 0));
        assertEquals(0, AirPurifierUtils.calculateUsagePercent(0, 0, 0));
    }
}
