package com.mibetro.tirepressure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibetro.tirepressure.model.BindNotifyResult;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.SensorID;
import com.mibetro.tirepressure.model.TireAdvertsingData;
import com.mibetro.tirepressure.model.TireHistoryPageData;
import com.mibetro.tirepressure.model.TirePressureSensor;
import com.mibetro.tirepressure.protocol.TirePressureCommands;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tire monitor's frames as TirePressureCommands builds and parses them. */
@RunWith(RobolectricTestRunner.class)
public class TirePressureProtocolTest {

    private static SensorID sensor(int position, int... id) {
        SensorID s = new SensorID();
        s.setPosition((byte) position);
        byte[] b = new byte[id.length];
        for (int i = 0; i < id.length; i++) {
            b[i] = (byte) id[i];
        }
        s.setID(b);
        return s;
    }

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
        byte[] frame = TirePressureCommands.buildVerifyCommand("aa:bb:cc:dd:ee:0f", "00112233445566778899AABBCCDD");
        assertEquals(20, frame.length);
        assertEquals(0x13, frame[0]);
        assertEquals(TirePressureCommands.CMD_VERIFY, frame[1]);
        int ts = (frame[2] & 0xFF) | (frame[3] & 0xFF) << 8 | (frame[4] & 0xFF) << 16 | (frame[5] & 0xFF) << 24;
        assertTrue(ts >= before && ts <= before + 2);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                (String.format("%10d", ts) + "AABBCCDDEE0F" + "00112233445566778899AABBCCDD").getBytes("UTF-8"));
        assertArrayEquals(Arrays.copyOf(md5, 14), Arrays.copyOfRange(frame, 6, 20));
    }

    @Test
    public void commandFramesHaveLengthCommandAndPayload() {
        assertArrayEquals(bytes(1, 0x04), TirePressureCommands.buildGetChannelCommand());
        assertArrayEquals(bytes(2, 0x05, 3), TirePressureCommands.buildGetSensorIdCommand((byte) 3));
        assertArrayEquals(bytes(2, 0x0a, 2), TirePressureCommands.buildGetCriterionPressureCommand((byte) 2));
        assertArrayEquals(bytes(3, 0x02, 1, 28), TirePressureCommands.buildSetCriterionPressureCommand((byte) 1, 28));
        assertArrayEquals(bytes(3, 0x03, 2, 80), TirePressureCommands.buildSetCriterionTemperatureCommand((byte) 2, 80));
        assertArrayEquals(bytes(11, 0x01, 1, 0xA1, 2, 3, 4, 4, 0xB1, 2, 3, 4),
                TirePressureCommands.buildSetSensorIdCommand(Arrays.asList(sensor(1, 0xA1, 2, 3, 4), sensor(4, 0xB1, 2, 3, 4))));
        assertArrayEquals(bytes(5, 0x06, 0xA1, 2, 3, 4),
                TirePressureCommands.buildSetSensorIdInLearnModeCommand(Arrays.asList(sensor(1, 0xA1, 2, 3, 4))));
        assertArrayEquals(bytes(1, 0x01), TirePressureCommands.buildLoadHistoryCommand(true, 9));
        assertArrayEquals(bytes(2, 0x02, 9), TirePressureCommands.buildLoadHistoryCommand(false, 9));
        assertArrayEquals(bytes(3, 0x07, '4', '2'), TirePressureCommands.buildBindCommand("42"));
        assertArrayEquals(bytes(5, 0x08, 1, 2, 3, 4), TirePressureCommands.buildUserConfirmCommand(bytes(1, 2, 3, 4)));
        assertArrayEquals(bytes(2, 0x15, 1), TirePressureCommands.buildSetLcdCommand(1));
        assertArrayEquals(bytes(1, 0x3e), TirePressureCommands.buildFactoryResetCommand());
        // the clock goes out bare: whole seconds, lowest byte first
        assertArrayEquals(bytes(0xDC, 0x05, 0, 0), TirePressureCommands.buildSyncTimestampCommand(1_500_999L));
    }

    @Test
    public void repliesAreMatchedToTheirCommand() {
        assertEquals(Integer.valueOf(28), TirePressureCommands.parseCriterionPressure(bytes(3, 0x8a, 1, 28)));
        assertNull(TirePressureCommands.parseCriterionPressure(bytes(3, 0x8b, 1, 28)));
        assertEquals(Integer.valueOf(200), TirePressureCommands.parseCriterionTemperature(bytes(3, 0x8b, 2, 200)));
        assertTrue(TirePressureCommands.isSetCriterionPressureAck(bytes(1, 0x82)));
        assertFalse(TirePressureCommands.isSetCriterionPressureAck(bytes(1, 0x83)));
        assertTrue(TirePressureCommands.isSetCriterionTemperatureAck(bytes(1, 0x83)));
        assertTrue(TirePressureCommands.isSetSensorIdNotify(bytes(1, 0x81)));
        assertTrue(TirePressureCommands.isFactoryResetAck(bytes(2, 0xbe, 1)));
        SensorID id = TirePressureCommands.parseSensorIdNotify(bytes(6, 0x85, 2, 0x12, 0x34, 0x56, 0x78));
        assertEquals(2, id.getPosition());
        assertEquals("12345678", id.getIDHexString());
        assertEquals("1.2.261", new BleNotifyResult(bytes(5, 0x8c, 0x05, 0x01, 0x02, 0x01)).getData());
        assertEquals("AB", new BleNotifyResult(bytes(5, 0x8d, 'B', 'A', 0, 0)).getData());
        assertEquals(Boolean.TRUE, new BleNotifyResult(bytes(2, 0x89, 1)).getData());
        assertEquals(Boolean.FALSE, new BleNotifyResult(bytes(2, 0x89, 2)).getData());
        assertEquals(12001001, new BleNotifyResult(bytes(5, 0x84, 0xE9, 0x1E, 0xB7, 0x00)).getData());
        BleNotifyResult error = new BleNotifyResult(bytes(2, 0xff, 1));
        assertTrue(error.isError());
        assertEquals(1, error.getErrorCode());
        BindNotifyResult bind = (BindNotifyResult) new BleNotifyResult(
                bytes(19, 0x87, 1, 0, 0, 0, 0xA0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13)).getData();
        assertEquals(Integer.valueOf(1), bind.getTimestamp());
        assertEquals("A00102030405060708090A0B0C0D", bind.getConnectKey());
    }

    @Test
    public void advertisingCarriesFourWheelsWithAlarmBits() {
        byte[] adv = bytes(0x4D, 0x07, 0x0F, 0xEE, 0xDD, 0xCC, 0xBB, 0xAA,
                24, 28, 0x01, 0x01,        // LF: 2.4 bar, 28 °C, position 1
                40, 30, 0x05, 0x0A,        // RF: battery low, high pressure, position 2
                12, 29, 0x01, 0x13,        // RR: low pressure, position 3
                24, 95, 0x09, 0x24,        // LR: invalid, high temperature, position 4
                80, 0x30, 1);
        TireAdvertsingData data = TirePressureCommands.parseAdvertisingData(adv);
        assertEquals("AA:BB:CC:DD:EE:0F", data.getMAC());
        TirePressureSensor lf = data.getLF_Sensor();
        assertEquals(Integer.valueOf(24), lf.getPressure());
        assertEquals(Integer.valueOf(28), lf.getTemperature());
        assertEquals(Integer.valueOf(0), lf.getHP());
        assertEquals(Integer.valueOf(1), data.getRF_Sensor().getHP());
        assertEquals(Integer.valueOf(1), data.getRF_Sensor().getBattery());
        assertEquals(Integer.valueOf(1), data.getRR_Sensor().getLP());
        assertEquals(Integer.valueOf(1), data.getLR_Sensor().getHT());
        assertEquals(Integer.valueOf(1), data.getLR_Sensor().getInvaild());
        assertEquals(Integer.valueOf(80), data.getBattery());
        assertEquals(Integer.valueOf(1), data.getConnection_state());
        // a record cut short keeps what it has
        assertNull(TirePressureCommands.parseAdvertisingData(Arrays.copyOf(adv, 10)).getRF_Sensor());
    }

    @Test
    public void historyPageHoldsTimestampAndTwentyByteRecords() {
        byte[] page = new byte[4 + 20 * 2 + 1];
        page[0] = 0x10;
        page[1] = 0x27;
        page[4] = 24;
        page[24] = 25;
        TireHistoryPageData data = TirePressureCommands.parseHistoryPage(page);
        assertEquals(Long.valueOf(10000_000L), data.getTimestamp());
        assertEquals(2, data.getDatas().size());
        assertEquals(Integer.valueOf(25), data.getDatas().get(1).getSensor1().getPressure());
    }

    @Test
    public void historyPageOfOneRecordKeepsIt() {
        byte[] page = new byte[4 + 20];
        page[4] = 24;
        TireHistoryPageData data = TirePressureCommands.parseHistoryPage(page);
        assertEquals(1, data.getDatas().size());
        assertEquals(Integer.valueOf(24), data.getDatas().get(0).getSensor1().getPressure());
    }
}
