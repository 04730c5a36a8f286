/*
 * Builds the byte frames sent to the tire pressure device over Bluetooth, and decodes its
 * notifications, advertisement records and history pages, all through stateless static methods.
 * Most build methods use one frame shape: byte 0 holds the count of bytes that follow it, byte 1
 * holds a command code from the CMD_ constants, and the arguments come after that.
 * buildSyncTimestampCommand returns only the raw timestamp bytes, and buildLoadHistoryCommand puts
 * a mode byte where the command code would be. The is/parse notification helpers wrap raw bytes in
 * BleNotifyResult and compare its command code with one constant. parseNotifyPayload turns a
 * command code and its payload into a typed value, and the advertisement, history and record
 * parsers all unpack each 4-byte sensor block through parseSensor.
 */
package com.mibetro.tirepressure.protocol;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.CryptoUtils;
import com.mibetro.tirepressure.model.BindNotifyResult;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.CriterionData;
import com.mibetro.tirepressure.model.SensorID;
import com.mibetro.tirepressure.model.TireAdvertsingData;
import com.mibetro.tirepressure.model.TireHistoryPageData;
import com.mibetro.tirepressure.model.TirePressureData;
import com.mibetro.tirepressure.model.TirePressureSensor;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class TirePressureCommands {
    /**
     * On and off are 1 and 2, so a zero byte matches neither state.
     */
    public final static byte STATE_ON = 1;
    public final static byte STATE_OFF = 2;

    /**
     * Sensor states run from 1 to 4, and zero is not among them.
     */
    public final static byte SENSOR_ONLINE = 1;
    public final static byte SENSOR_OFFLINE = 2;
    public final static byte SENSOR_HOLD = 3;
    public final static byte SENSOR_ERROR = 4;

    public final static int HEADER_KEY_1 = 0x11223344;
    public final static int HEADER_KEY_2 = 0x55667788;
    public final static int HEADER_KEY_3 = 0x13572468;

    public final static int LEVEL_1 = 1;
    public final static int LEVEL_2 = 2;
    public final static int LEVEL_3 = 3;
    public final static int LEVEL_4 = 4;
    public final static int LEVEL_5 = 5;
    public final static int LEVEL_6 = 6;
    public final static int LEVEL_7 = 7;
    public final static int LEVEL_8 = 8;
    public final static int LEVEL_9 = 9;
    public final static int LEVEL_10 = 10;

    public final static int LCD_BACKLIGHT_MAX = 22;
    public final static int LCD_BACKLIGHT_DEFAULT = 22;
    /**
     * Applied before an int level is cast to a byte, so only the low 8 bits are sent; for example
     * 256 becomes 0.
     */
    public static final int BYTE_MASK = 0xFF;
    /**
     * False is encoded as 2, not 0, so a zero byte is neither true nor false.
     */
    public static final byte BOOL_TRUE = 1;
    public static final byte BOOL_FALSE = 2;

    private static final String LOG_TAG = TirePressureCommands.class.getSimpleName();

    /**
     * 设置传感器
     */
    public final static byte CMD_SET_SENSOR_ID = 0x01;
    /**
     * 设置压力报警阀值
     */
    public final static byte CMD_SET_CRITERION_PRESSURE = 0x02;
    /**
     * 设置温度报警阀值
     */
    public final static byte CMD_SET_CRITERION_TEMPERATURE = 0x03;
    /**
     * 查询学习模式频道
     */
    public final static byte CMD_GET_CHANNEL = 0x04;
    /**
     * 读取 ID
     */
    public final static byte CMD_GET_SENSOR_ID = 0x05;
    /**
     * 绑定到ID的传感器
     */
    public final static byte CMD_SET_SENSOR_ID_LEARN = 0x06;
    /**
     * 只有通知，不需要读
     */
    public final static byte CMD_BIND = 0x07;
    /**
     * 回复确定绑定指令
     */
    public final static byte CMD_USER_CONFIRM = 0x08;
    /**
     * 验证用户身份
     */
    public final static byte CMD_VERIFY = 0x09;
    /**
     * 读取压力报警阀值
     */
    public final static byte CMD_GET_CRITERION_PRESSURE = 0x0a;
    /**
     * 读取温度报警阀值
     */
    public final static byte CMD_GET_CRITERION_TEMPERATURE = 0x0b;


    public final static byte CMD_GET_VERSION = 0x0c;
    public final static byte CMD_GET_SUB_VERSION = 0x0d;
    /**
     * Of the reserved codes, parseNotifyPayload decodes only CMD_RESERVED_17 (a 4-byte payload,
     * returned as a hex string), and the others fall through to null.
     */
    public final static byte CMD_RESERVED_14 = 0x0e;
    /**
     * 设置学习模式
     */
    public final static byte CMD_SET_LEARN_MODE = 0x0f;
    public final static byte CMD_GET_LEARN_MODE = 0x10;
    public final static byte CMD_RESERVED_17 = 0x11;
    public final static byte CMD_RESERVED_18 = 0x12;
    /**
     * 设置重力传感器阀值
     */
    public final static byte CMD_SET_GSENSOR_SENSITIVITY = 0x13;
    public final static byte CMD_GET_GSENSOR_SENSITIVITY = 0x14;

    /** 设置屏幕背光 */
    public final static byte CMD_SET_LCD = 0x15;
    public final static byte CMD_GET_LCD_BACKLIGHT = 0x16;


    public final static byte CMD_FACTORY_RESET = 0x3e;
    public final static byte CMD_RESERVED_63 = 0x3f;
    public final static byte CMD_RESERVED_127 = 0x7f;

    /**
     * Each SensorID takes 5 bytes, a position byte followed by the first four bytes of getID(), so
     * each ID array must hold at least 4 bytes. With 2 IDs the frame is 2 + 10 = 12 bytes long.
     */
    public static byte[] buildSetSensorIdCommand(List<SensorID> ids) {

        byte[] valueCommand = new byte[2 + 5 * ids.size()];
        // Length byte for that 2-ID example is 11. The cast wraps once the frame passes 256 bytes:
        // 51 IDs give 257 bytes and a length byte of 0, so at most 50 IDs keep the value readable.
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_SET_SENSOR_ID;
        for (int i = 0; i < ids.size(); i++) {
            int offset = i * 5;
            valueCommand[offset + 2] = ids.get(i).getPosition();
            valueCommand[offset + 3] = ids.get(i).getID()[0];
            valueCommand[offset + 4] = ids.get(i).getID()[1];
            valueCommand[offset + 5] = ids.get(i).getID()[2];
            valueCommand[offset + 6] = ids.get(i).getID()[3];
        }
        AppLog.logDebug(LOG_TAG, "commandSetSensorId hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Sends 4 bytes: the length byte, the command code, the wheel position and the threshold.
     */
    public static byte[] buildSetCriterionPressureCommand(byte position, int value) {

        byte[] valueCommand = new byte[4];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_SET_CRITERION_PRESSURE;
        valueCommand[2] = position;
        // Only the low 8 bits of the threshold are sent, so 300 arrives as 44 and negative values
        // wrap.
        valueCommand[3] = (byte) value;
        AppLog.logDebug(LOG_TAG, "commandSetCriterionPressure hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Returns null when the notification is for any other command. On a match it casts the decoded
     * data to CriterionData and returns its value, so it relies on that data being present for
     * this command code.
     */
    public static Integer parseCriterionPressure(byte[] data) {
        BleNotifyResult result = new BleNotifyResult(data);
        if (result.getCmd() == CMD_GET_CRITERION_PRESSURE) {
            return ((CriterionData) result.getData()).getValue();
        }
        return null;
    }

    public static byte[] buildSetCriterionTemperatureCommand(byte position, int value) {
        byte[] valueCommand = new byte[4];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_SET_CRITERION_TEMPERATURE;
        valueCommand[2] = position;
        valueCommand[3] = (byte) value;
        AppLog.logDebug(LOG_TAG, "commandSetCriterionTemperature hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Works like parseCriterionPressure, but matches the temperature threshold read command.
     */
    public static Integer parseCriterionTemperature(byte[] data) {
        BleNotifyResult result = new BleNotifyResult(data);
        if (result.getCmd() == CMD_GET_CRITERION_TEMPERATURE) {
            return ((CriterionData) result.getData()).getValue();
        }
        return null;
    }

    /**
     * Level 10 gives the frame 02 0F 0A.
     */
    public static byte[] buildSetLearnModeCommand(int level) {
        byte[] valueCommand = new byte[3];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_SET_LEARN_MODE;
        valueCommand[2] = (byte) (level & BYTE_MASK);
        AppLog.logDebug(LOG_TAG, "commandSetLearnMode hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Compares only the command code and ignores the payload, so any notification for
     * CMD_SET_SENSOR_ID counts as a match.
     */
    public static boolean isSetSensorIdNotify(byte[] data) {
        BleNotifyResult result = new BleNotifyResult(data);
        return result.getCmd() == CMD_SET_SENSOR_ID;
    }

    public static byte[] buildGetChannelCommand() {
        byte[] valueCommand = new byte[2];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_GET_CHANNEL;
        AppLog.logDebug(LOG_TAG, "commandGetChannel hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Unlike buildSetSensorIdCommand, each ID here takes 4 bytes with no position byte, so 3 IDs
     * give a 14-byte frame with length byte 13.
     */
    public static byte[] buildSetSensorIdInLearnModeCommand(List<SensorID> ids) {
        byte[] valueCommand = new byte[2 + 4 * ids.size()];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_SET_SENSOR_ID_LEARN;
        for (int i = 0; i < ids.size(); i++) {
            int offset = i * 4;
            valueCommand[offset + 2] = ids.get(i).getID()[0];
            valueCommand[offset + 3] = ids.get(i).getID()[1];
            valueCommand[offset + 4] = ids.get(i).getID()[2];
            valueCommand[offset + 5] = ids.get(i).getID()[3];
        }
        AppLog.logDebug(LOG_TAG, "commandSetSensorIdInLearnMode hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Tests only for the learn-mode ID command code, and the payload is not read.
     */
    public static boolean isCmd6Notify(byte[] data) {
        BleNotifyResult result = new BleNotifyResult(data);
        return result.getCmd() == CMD_SET_SENSOR_ID_LEARN;
    }

    /**
     * Copies at most 18 bytes of the encrypted data, so the frame is never longer than 20 bytes. A
     * 16-byte input gives an 18-byte frame with length byte 17. A 30-byte input is cut to its
     * first 18 bytes, and an empty input gives just the 2 header bytes.
     */
    public static byte[] buildUserConfirmCommand(byte[] encrypt) {
        byte[] valueCommand = new byte[encrypt.length < 18 ? encrypt.length + 2 : 20];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_USER_CONFIRM;
        for (int i = 0; i < valueCommand.length - 2; i++) {
            valueCommand[i + 2] = encrypt[i];
        }
        AppLog.logDebug(LOG_TAG, "commandUserConfirm hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Returns true or false and never null, even though the return type is the Boolean wrapper.
     */
    public static Boolean isSetCriterionPressureAck(byte[] data) {
        BleNotifyResult result = new BleNotifyResult(data);
        if (result.getCmd() == CMD_SET_CRITERION_PRESSURE) {
            return true;
        }
        return false;
    }

    public static Boolean isSetCriterionTemperatureAck(byte[] data) {
        BleNotifyResult result = new BleNotifyResult(data);
        if (result.getCmd() == CMD_SET_CRITERION_TEMPERATURE) {
            return true;
        }
        return false;
    }

    /**
     * Frame layout: the length byte, CMD_VERIFY, 4 timestamp bytes, then the first 14 bytes of a
     * digest over the timestamp, the MAC address and the connect key. The device must rebuild the
     * same string to match, so the format steps below are part of the protocol.
     */
    public static byte[] buildVerifyCommand(String mac, String connectKey) {
        // Current time in whole seconds. The same value is both hashed and sent, so the two always
        // agree.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        // Pads the seconds with spaces on the left to at least 10 characters, and the digest is
        // taken over that padded text.
        String timestampStr = String.format("%10d", timestamp);
        // Removes the colons from the MAC address and upper-cases it, so "aa:bb:cc:dd:ee:ff"
        // becomes "AABBCCDDEEFF" before the key is appended.
        String connectKeyParamStr = mac.replace(":", "").toUpperCase() + connectKey;
        String content = timestampStr + connectKeyParamStr;
        byte[] md5 = CryptoUtils.md5Bytes(content);
        AppLog.logDebug("debug_verify", "md5:" + ByteUtils.byteToHexString(md5));
        byte[] valueCommand = new byte[20];
        // 0x13 is 19, the count of bytes after byte 0 in this fixed 20-byte frame, which matches
        // the length rule the other builders compute.
        valueCommand[0] = (byte) 0x13;
        valueCommand[1] = CMD_VERIFY;
        // These are the same seconds that went into the digest, written as the four bytes
        // ByteUtils.fromInt returns with its flag set to true.
        byte[] timestampBytes = ByteUtils.fromInt(timestamp, true);
        for (int i = 0; i < 4; i++) {
            valueCommand[i + 2] = timestampBytes[i];
        }
        // Only 14 digest bytes fit after the 6 header and timestamp bytes in 20, so the digest
        // must be at least 14 bytes long.
        for (int i = 0; i < 14; i++) {
            valueCommand[i + 6] = md5[i];
        }
        AppLog.logDebug(LOG_TAG, "commandVerify hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Same 3-byte frame shape as buildSetLearnModeCommand, with the level masked to one byte.
     */
    public static byte[] buildSetGSensorSensitivityCommand(int level) {
        byte[] valueCommand = new byte[3];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_SET_GSENSOR_SENSITIVITY;
        valueCommand[2] = (byte) (level & BYTE_MASK);
        AppLog.logDebug(LOG_TAG, "commandSetGSensorSensitivity hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    public static byte[] buildGetGSensorSensitivityCommand() {
        byte[] valueCommand = new byte[2];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_GET_GSENSOR_SENSITIVITY;
        AppLog.logDebug(LOG_TAG, "commandGetGSensorSensitivity hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * The level is masked to 8 bits but not checked against LCD_BACKLIGHT_MAX here.
     */
    public static byte[] buildSetLcdCommand(int level) {
        byte[] valueCommand = new byte[3];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_SET_LCD;
        valueCommand[2] = (byte) (level & BYTE_MASK);
        AppLog.logDebug(LOG_TAG, "commandSetLcd hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    public static byte[] buildGetLcdBackLightCommand() {
        byte[] valueCommand = new byte[2];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_GET_LCD_BACKLIGHT;
        AppLog.logDebug(LOG_TAG, "commandGetLcdBackLight hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Returns just the 4 bytes of the seconds value, with no length byte or command code. The
     * input is in milliseconds and is divided by 1000 before the cast to int.
     */
    public static byte[] buildSyncTimestampCommand(long timestamp) {
        int timestampSeconds = (int) (timestamp / 1000);
        byte[] valueCommand = ByteUtils.fromInt(timestampSeconds, true);
        AppLog.logDebug(LOG_TAG, "commandSyncTimestamp hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    public static byte[] buildFactoryResetCommand() {
        byte[] valueCommand = new byte[2];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_FACTORY_RESET;
        AppLog.logDebug(LOG_TAG, "commandFactoryReset hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Checks only that the notification carries the factory reset code. The success flag in its
     * payload is decoded by parseNotifyPayload.
     */
    public static Boolean isFactoryResetAck(byte[] data) {
        BleNotifyResult result = new BleNotifyResult(data);
        if (result.getCmd() == CMD_FACTORY_RESET) {
            return true;
        }
        return false;
    }

    public static byte[] buildGetSubVersionCommand() {
        byte[] valueCommand = new byte[2];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_GET_SUB_VERSION;
        AppLog.logDebug(LOG_TAG, "commandGetSubVersion hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    public static byte[] buildGetVersionCommand() {
        byte[] valueCommand = new byte[2];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_GET_VERSION;
        AppLog.logDebug(LOG_TAG, "commandGetVersion hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    public static byte[] buildGetLearnModeCommand() {
        byte[] valueCommand = new byte[2];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_GET_LEARN_MODE;
        AppLog.logDebug(LOG_TAG, "commandGetLearnMode hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Each character is cast to a byte, so only its low 8 bits are sent; this suits ASCII text
     * such as hex digits. As in buildUserConfirmCommand, at most 18 characters are copied.
     */
    public static byte[] buildBindCommand(String decrypt) {
        byte[] valueCommand = new byte[decrypt.length() < 18 ? decrypt.length() + 2 : 20];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_BIND;
        for (int i = 0; i < valueCommand.length - 2; i++) {
            valueCommand[i + 2] = (byte) decrypt.charAt(i);
        }
        AppLog.logDebug(LOG_TAG, "commandBind hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    public static byte[] buildGetCriterionPressureCommand(byte position) {
        byte[] valueCommand = new byte[3];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_GET_CRITERION_PRESSURE;
        valueCommand[2] = position;
        AppLog.logDebug(LOG_TAG, "commandGetCriterionPressure hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    public static byte[] buildGetCriterionTemperatureCommand(byte position) {
        byte[] valueCommand = new byte[3];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_GET_CRITERION_TEMPERATURE;
        valueCommand[2] = position;
        AppLog.logDebug(LOG_TAG, "commandGetCriterionTemperature hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Mode byte 0x01 asks for history from the start in a 2-byte frame. Mode 0x02 carries a start
     * index in a 3-byte frame.
     */
    public static byte[] buildLoadHistoryCommand(boolean fromStart, int startIndex) {
        byte[] valueCommand;
        if (fromStart) {
            valueCommand = new byte[2];
            valueCommand[0] = (byte) (valueCommand.length - 1);
            valueCommand[1] = 0x01;
        } else {
            valueCommand = new byte[3];
            valueCommand[0] = (byte) (valueCommand.length - 1);
            valueCommand[1] = 0x02;
            // The cast keeps only the low 8 bits, so an index of 300 is sent as 44.
            valueCommand[2] = (byte) startIndex;
        }
        AppLog.logDebug(LOG_TAG, "commandLoadHistory hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * The position byte selects which wheel's sensor ID is read back.
     */
    public static byte[] buildGetSensorIdCommand(byte position) {
        byte[] valueCommand = new byte[3];
        valueCommand[0] = (byte) (valueCommand.length - 1);
        valueCommand[1] = CMD_GET_SENSOR_ID;
        valueCommand[2] = position;
        AppLog.logDebug(LOG_TAG, "commandGetSensorId hex:" + ByteUtils.byteToHexString(valueCommand));
        return valueCommand;
    }

    /**
     * Returns null for any other command code. Otherwise it returns the decoded data as a
     * SensorID, which parseNotifyPayload builds only from a 5-byte payload.
     */
    public static SensorID parseSensorIdNotify(byte[] data) {
        BleNotifyResult result = new BleNotifyResult(data);
        if (result.getCmd() == CMD_GET_SENSOR_ID) {
            return (SensorID) result.getData();
        }
        return null;
    }


    /**
     * Reads fields in a fixed order and stops at the first field that is not fully present,
     * returning the partly filled object. So a short record still yields whatever was read before
     * it ran out. Only null or empty input returns null.
     */
    public static TireAdvertsingData parseAdvertisingData(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }
        int offset = 0;
        TireAdvertsingData ret = new TireAdvertsingData();

        if (data.length - offset < 2) {
            return ret;
        }
        // The two manufacturer bytes are little-endian: 0x34 then 0x12 give 0x1234.
        ret.setManufacturer_ID(((data[offset + 1] & 0xFF) << 8) +
                (data[offset] & 0xFF));
        offset += 2;

        if (data.length - offset < 6) {
            return ret;
        }
        // The six MAC bytes arrive in reverse, so the last byte is printed first. %02X prints a
        // negative byte as its unsigned value, for example FF.
        ret.setMAC(String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                data[offset + 5],
                data[offset + 4],
                data[offset + 3],
                data[offset + 2],
                data[offset + 1],
                data[offset]));
        offset += 6;
        if (data.length - offset < 4) {
            return ret;
        }
        // The blocks hold the left front, right front, right rear and left rear sensors, in that
        // order. The end index offset + 3 must give exactly 4 bytes, because parseSensor returns
        // null for any other length.
        ret.setLF_Sensor(parseSensor(ByteUtils.getBytes(data, offset, offset + 3)));
        offset += 4;

        if (data.length - offset < 4) {
            return ret;
        }
        ret.setRF_Sensor(parseSensor(ByteUtils.getBytes(data, offset, offset + 3)));
        offset += 4;

        if (data.length - offset < 4) {
            return ret;
        }
        ret.setRR_Sensor(parseSensor(ByteUtils.getBytes(data, offset, offset + 3)));
        offset += 4;

        if (data.length - offset < 4) {
            return ret;
        }
        ret.setLR_Sensor(parseSensor(ByteUtils.getBytes(data, offset, offset + 3)));
        offset += 4;

        if (data.length - offset < 1) {
            return ret;
        }
        // Battery level is read as unsigned, from 0 to 255.
        ret.setBattery(data[offset] & 0xFF);
        offset += 1;

        if (data.length - offset < 1) {
            return ret;
        }
        // Bits 0 to 3 of this state byte are shifted away. Bit 4 is CF, bit 5 is CR and bits 6 to
        // 7 are the charger value. For 0x50, CF is 1, CR is 0 and the charger value is 1. Shifting
        // a negative byte carries the sign in, but the masks keep only the intended bits.
        byte state = data[offset];
        state = (byte) (state >> 4);
        ret.setCF(state & 0x01);
        state = (byte) (state >> 1);
        ret.setCR(state & 0x01);
        state = (byte) (state >> 1);
        ret.setCharger(state & 0x03);
        offset += 1;
        if (data.length - offset < 1) {
            return ret;
        }
        // Only bit 0 of the last byte is kept as the connection state.
        ret.setConnection_state(data[offset] & 0x01);

        return ret;
    }

    /**
     * A page is a 4-byte timestamp in seconds followed by 20-byte records. Input shorter than 4
     * bytes returns null. Under 24 bytes the page has a timestamp but its record list is never
     * set.
     */
    public static TireHistoryPageData parseHistoryPage(byte[] data) {
        if (data.length < 4) {
            return null;
        }
        int offset = 0;
        TireHistoryPageData ret = new TireHistoryPageData();
        // Multiplied by 1000L, so the seconds become long milliseconds without int overflow.
        ret.setTimestamp(ByteUtils.byteToInt(ByteUtils.getBytes(data, offset, offset + 3), true) * 1000L);
        offset += 4;
        if (data.length >= 24) {
            List<TirePressureData> datas = new ArrayList<>();
            // Reads whole 20-byte records only and drops any remainder. A 47-byte page yields the
            // records at 4 to 23 and 24 to 43, and its last 3 bytes are ignored.
            while (offset + 20 <= data.length) {
                TirePressureData pressureData = parsePressureData(ByteUtils.getBytes(data, offset, offset + 19));
                if (pressureData != null) {
                    datas.add(pressureData);
                }
                offset += 20;
            }
            ret.setDatas(datas);
        }
        return ret;
    }

    /**
     * Returns null unless the input is exactly 20 bytes. It reads four 4-byte sensor blocks, a
     * battery byte at 16 and a state byte at 17, and bytes 18 and 19 are not read.
     */
    public static TirePressureData parsePressureData(byte[] data) {
        if (data.length != 20) {
            return null;
        }
        TirePressureData ret = new TirePressureData();
        int offset = 0;

        ret.setSensor1(parseSensor(ByteUtils.getBytes(data, offset, offset + 3)));
        offset += 4;

        ret.setSensor2(parseSensor(ByteUtils.getBytes(data, offset, offset + 3)));
        offset += 4;

        ret.setSensor3(parseSensor(ByteUtils.getBytes(data, offset, offset + 3)));
        offset += 4;

        ret.setSensor(parseSensor(ByteUtils.getBytes(data, offset, offset + 3)));
        offset += 4;

        ret.setBattery(data[offset] & 0xFF);
        offset += 1;

        // Same bit layout as the state byte in parseAdvertisingData: bit 4 CF, bit 5 CR, bits 6 to
        // 7 charger.
        byte state = data[offset];
        state = (byte) (state >> 4);
        ret.setCF(state & 0x01);
        state = (byte) (state >> 1);
        ret.setCR(state & 0x01);
        state = (byte) (state >> 1);
        ret.setCharger(state & 0x03);

        return ret;
    }

    /**
     * 解析4字节传感器数据：压力、温度、状态位、位置及报警位
     */
    public static TirePressureSensor parseSensor(byte[] data) {
        // Block layout: byte 0 is pressure, byte 1 is temperature, byte 2 holds the flags and
        // mode, and byte 3 holds the position and alarm bits.
        if (data == null || data.length != 4) {
            return null;
        }
        TirePressureSensor ret = new TirePressureSensor();
        int offset = 0;

        // Pressure is unsigned, from 0 to 255.
        ret.setPressure((int) (data[offset] & 0xFF));
        offset += 1;

        // Temperature is not masked, so it stays signed, from -128 to 127; 0xF6 reads as -10.
        ret.setTemperature((int) data[offset]);
        offset += 1;

        // Bit 0 is status, bit 1 fault, bit 2 battery and bit 3 invaild, and the byte is shifted
        // right by one bit before each read.
        byte status = data[offset];
        ret.setStatus(status & 0x01);

        status = (byte) (status >> 1);
        ret.setFault(status & 0x01);

        status = (byte) (status >> 1);
        ret.setBattery(status & 0x01);

        status = (byte) (status >> 1);
        ret.setInvaild(status & 0x01);

        status = (byte) (status >> 1);
        // After four shifts, the top four bits are the mode, from 0 to 15. The 0x0F mask drops the
        // sign bits that shifting a negative byte carries in.
        ret.setMode(status & 0x0F);

        offset += 1;


        status = data[offset];
        // Bits 0 to 2 give the position, from 0 to 7. Then bit 3 is HP, bit 4 LP, bit 5 HT, bit 6
        // LT and bit 7 Leak. For 0x1A (0001 1010) the position is 2, HP and LP are 1 and the rest
        // are 0.
        ret.setPosition(status & 0x07);

        status = (byte) (status >> 3);
        ret.setHP(status & 0x01);

        status = (byte) (status >> 1);
        ret.setLP(status & 0x01);

        status = (byte) (status >> 1);
        ret.setHT(status & 0x01);

        status = (byte) (status >> 1);
        ret.setLT(status & 0x01);

        status = (byte) (status >> 1);
        ret.setLeak(status & 0x01);

        return ret;
    }

    /**
     * Decodes a payload by its command code and returns a different type per command:
     * BindNotifyResult, Boolean, Integer, String, CriterionData or SensorID. Each case needs one
     * exact payload length, and any other length, a command with no decoding or an unknown code
     * returns null. Callers must cast the result to match the command they passed.
     */
    public static Object parseNotifyPayload(byte cmd, byte[] data) {
        if (data == null) {
            return null;
        }
        switch (cmd) {
            case CMD_BIND:
                // An 18-byte bind payload is a 4-byte timestamp followed by 14 bytes, written out
                // as 28 upper-case hex characters to form the connect key.
                if (data.length == 18) {
                    int timestamp = ByteUtils.byteToInt(ByteUtils.getBytes(data, 0, 3), true);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < 14; i++) {
                        sb.append(String.format("%02X", data[i + 4]));
                    }
                    BindNotifyResult result = new BindNotifyResult();
                    result.setTimestamp(timestamp);
                    result.setConnectKey(sb.toString());
                    return result;
                }
                break;
            case CMD_SET_SENSOR_ID_LEARN:
                break;
            case CMD_USER_CONFIRM:
                if (data.length == 1) {
                    // True only when the byte is exactly 1, so a value of 2 or 0 both give false.
                    return (data[0] & 0xFF) == 1;
                }
                break;
            case CMD_VERIFY:
                if (data.length == 1) {
                    return (data[0] & 0xFF) == 1;
                }
                break;
            case CMD_GET_VERSION:
                if (data.length == 4) {
                    // Prints data[3].data[2].(data[1] << 8 | data[0]), so the bytes 05 01 02 01
                    // give "1.2.261".
                    return String.format("%d.%d.%d",
                            (data[3] & 0xFF),
                            (data[2] & 0xFF),
                            (data[1] & 0xFF) << 8 | data[0] & 0xFF);
                }
                break;
            case CMD_GET_SUB_VERSION:
                if (data.length == 4) {
                    StringBuilder sb = new StringBuilder();
                    // Reads from data[3] down to data[0], keeping only ASCII letters, so {0x00,
                    // 'C', 'B', 'A'} gives "ABC".
                    char data3 = (char) data[3];
                    if ((data3 >= 'a' && data3 <= 'z') || (data3 >= 'A' && data3 <= 'Z')) {
                        sb.append(data3);
                    }
                    char data2 = (char) data[2];
                    if ((data2 >= 'a' && data2 <= 'z') || (data2 >= 'A' && data2 <= 'Z')) {
                        sb.append(data2);
                    }
                    char data1 = (char) data[1];
                    if ((data1 >= 'a' && data1 <= 'z') || (data1 >= 'A' && data1 <= 'Z')) {
                        sb.append(data1);
                    }
                    char data0 = (char) data[0];
                    if ((data0 >= 'a' && data0 <= 'z') || (data0 >= 'A' && data0 <= 'Z')) {
                        sb.append(data0);
                    }
                    return sb.toString();
                }
                break;
            case CMD_RESERVED_14:
                break;
            case CMD_SET_LEARN_MODE:
                if (data.length == 1) {
                    // Returns just bit 0 of the byte as an Integer, so 0x03 gives 1.
                    return (data[0] & 0x01);
                }
                break;
            case CMD_GET_LEARN_MODE:
                if (data.length == 1) {
                    return data[0] & 0x01;
                }
                break;
            case CMD_RESERVED_17:
                if (data.length == 4) {
                    return ByteUtils.byteToHexString(data);
                }
                break;
            case CMD_RESERVED_18:
                break;
            case CMD_SET_GSENSOR_SENSITIVITY:
                if (data.length == 1) {
                    return (data[0] & 0x01);
                }
                break;
            case CMD_GET_GSENSOR_SENSITIVITY:
                if (data.length == 1) {
                    return (data[0] & 0x01);
                }
                break;
            case CMD_SET_LCD:
                if (data.length == 1) {
                    return (data[0] & 0x01);
                }
                break;
            case CMD_GET_LCD_BACKLIGHT:
                if (data.length == 1) {
                    // As with the other single-byte settings, only bit 0 comes back, not the full
                    // level byte.
                    return data[0] & 0x01;
                }
                break;
            case CMD_SET_CRITERION_PRESSURE:
                break;
            case CMD_SET_CRITERION_TEMPERATURE:
                break;
            case CMD_FACTORY_RESET:
                if (data.length == 1) {
                    return (data[0] & 0xFF) == 1;
                }
                break;
            case CMD_GET_CHANNEL:
                if (data.length == 4) {
                    // A 4-byte channel value is turned into an int by ByteUtils.byteToInt with its
                    // flag set to true.
                    return ByteUtils.byteToInt(data, true);
                }
                break;
            case CMD_GET_CRITERION_PRESSURE:
                if (data.length == 2) {
                    // Byte 0 is stored as the orientation, and byte 1 as an unsigned value from 0
                    // to 255.
                    CriterionData criterionData = new CriterionData();
                    criterionData.setOrientation(data[0]);
                    criterionData.setValue(data[1] & 0xFF);
                    return criterionData;
                }
                break;
            case CMD_GET_CRITERION_TEMPERATURE:
                if (data.length == 2) {
                    CriterionData criterionData = new CriterionData();
                    criterionData.setOrientation(data[0]);
                    criterionData.setValue(data[1] & 0xFF);
                    return criterionData;
                }
                break;
            case CMD_GET_SENSOR_ID:
                if (data.length == 5) {
                    SensorID sensorID = new SensorID();
                    sensorID.setPosition(data[0]);
                    // Byte 0 is the position, and the ID is taken from the bytes ByteUtils.get
                    // returns starting at index 1.
                    sensorID.setID(ByteUtils.get(data, 1));
                    return sensorID;
                }
                break;
            case CMD_SET_SENSOR_ID:
                break;
            default:
                break;
        }
        return null;
    }
}
