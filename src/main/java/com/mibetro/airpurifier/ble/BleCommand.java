/*
 * Builds the byte frames sent to the purifier over BLE and parses what comes back. A request frame
 * starts with a byte giving the count of bytes after it, then a byte naming the command, so a
 * query such as GET_PM25 is {0x01, 0x0F}; commandSyncTimestamp is the one builder that returns a
 * bare four-byte value with no header. Replies are decoded by parseNotifyValue, which switches on
 * the command byte and checks the payload length before building a typed result, while
 * parseAdvertisingData decodes broadcast data field by field. All methods are static and share no
 * state beyond the constants.
 */
package com.mibetro.airpurifier.ble;

import com.mibetro.airpurifier.model.AirPurifierAdvertsingData;
import com.mibetro.airpurifier.model.AirPurifierRunTime;
import com.mibetro.airpurifier.model.BindNotifyResult;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.CryptoUtils;
import com.inuker.bluetooth.library.utils.ByteUtils;

public class BleCommand {

    private static final String TAG = BleCommand.class.getSimpleName();

    /**
     * The three type codes sit in the same byte position as the command codes below: TYPE_QUERY
     * heads the bind frame, TYPE_CONTROL the user-confirm frame and TYPE_VERIFY the key-check
     * frame, and parseNotifyValue uses the same values to choose the reply format.
     */
    public static final byte TYPE_QUERY = 0x01;
    public static final byte TYPE_CONTROL = 0x02;
    public static final byte TYPE_VERIFY = 0x03;
    //获取ID
    public static final byte GET_CHANNEL = 0x04;
    //获取版本
    public static final byte GET_VERSION = 0x05;

    //设置工作模式
    public static final byte SET_MODE = 0x0A;
    //设置开关机
    public static final byte SET_SWITCH = 0x0B;
    //设置运行时间
    public static final byte SET_OP_TIME = 0x0c;
    //获取当前工作模式
    public static final byte GET_WORK_MODE = 0x0D;
    //获取开关机状态
    public static final byte GET_SWITCH_STATUS = 0x0E;
    //获取当前PM2.5状态
    public static final byte GET_PM25 = 0x0F;
    //获取当前运行时间
    public static final byte GET_OP_TIME = 0x10;
    //获取所有数据
    public static final byte GET_AIR_CACHE = 0x11;
    //获取当前PM2.5状态
    public static final byte GET_PM_STATUS = 0x12;
    //设置滤芯类型并复位
    public static final byte FILTER_QUERY = 0x13;
    //获取当前滤芯类型
    public static final byte GET_FILTER_TYPE = 0x14;
    //重置
    public static final byte FACTORY_RESET = 0x3e;
    //常规工作模式
    public static final byte WORK_MODE_0 = 0x00;
    //智能工作模式
    public static final byte WORK_MODE_1 = 0x01;
    //duty工作模式
    public static final byte WORK_MODE_2 = 0x02;
    //power工作模式
    public static final byte WORK_MODE_3 = 0x03;
    //关机状态(休眠)
    public static final byte SWITCH_OFF = 0x00;
    //开机状态(工作)
    public static final byte SWITCH_ON = 0x01;
    //带符号byte的最大值
    public static final byte SIGNED_BYTE_MAX = 0x7F;
    //不带符号byte的做无符号&使用的掩码:255
    public static final int UNSIGNED_BYTE_MASK = 0xFF;
    //最大超时
    public static final int MAX_TIMEOUT = 60 + 30;

    /**
     * 绑定
     */
    public static byte[] commandBind(String json) {
        // The payload is capped at 18 characters so the frame never exceeds 20 bytes, and longer
        // strings are cut; for "abc", len is 5 and the frame is {4, 0x01, 'a', 'b', 'c'}.
        int len;
        if (json.length() < 18) {
            len = json.length() + 2;
        } else {
            len = 20;
        }
        byte[] data = new byte[len];
        data[0] = (byte) (len - 1);
        data[1] = TYPE_QUERY;
        for (int i = 0; i < len - 2; i++) {
            // The cast keeps only the low 8 bits of each char, so characters outside that range
            // lose their high bits.
            data[i + 2] = (byte) json.charAt(i);
        }
        AppLog.logDebug(TAG, "commandBind hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 获取id
     */
    public static byte[] commandGetChannel() {
        byte[] data = new byte[2];
        // The first byte counts the bytes after itself, here 1, giving {0x01, 0x04}; the other
        // two-byte query builders below have the same shape with their own command code.
        data[0] = (byte) (data.length - 1);
        data[1] = GET_CHANNEL;
        AppLog.logDebug(TAG, "commandGetChannel hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 设置开关机
     * @param flag 1=开机，灌装风速,0=关机
     */
    public static byte[] commandSetSwitch(int flag) {
        byte[] data = new byte[3];
        data[0] = (byte) (data.length - 1);
        data[1] = SET_SWITCH;
        // Only the low 8 bits of flag are sent; SWITCH_ON and SWITCH_OFF are the two values
        // defined for this field.
        data[2] = (byte) flag;
        AppLog.logDebug(TAG, "commandSetSwitch hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 获取当前运行时间
     */
    public static byte[] commandGetOPTime() {
        byte[] data = new byte[2];
        data[0] = (byte) (data.length - 1);
        data[1] = GET_OP_TIME;
        AppLog.logDebug(TAG, "commandGetOPTime hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 获取PM2.5状态
     */
    public static byte[] commandGetPM25() {
        byte[] data = new byte[2];
        data[0] = (byte) (data.length - 1);
        data[1] = GET_PM25;
        AppLog.logDebug(TAG, "commandGetPM25 hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 获取当前PM2.5状态
     */
    public static byte[] commandGetPmStatus() {
        byte[] data = new byte[2];
        data[0] = (byte) (data.length - 1);
        data[1] = GET_PM_STATUS;
        AppLog.logDebug(TAG, "commandGetPmStatus hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 获取开机状态
     */
    public static byte[] commandGetSwitchStatus() {
        byte[] data = new byte[2];
        data[0] = (byte) (data.length - 1);
        data[1] = GET_SWITCH_STATUS;
        AppLog.logDebug(TAG, "commandGetSwitchStatus hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 查询固件版本
     */
    public static byte[] commandGetVersion() {
        byte[] data = new byte[2];
        data[0] = (byte) (data.length - 1);
        data[1] = GET_VERSION;
        AppLog.logDebug(TAG, "commandGetVersion hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    public static byte[] commandGetWorkMode() {
        byte[] data = new byte[2];
        data[0] = (byte) (data.length - 1);
        data[1] = GET_WORK_MODE;
        AppLog.logDebug(TAG, "commandGetWorkMode hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    public static byte[] commandSetFactoryReset() {
        byte[] data = new byte[2];
        data[0] = (byte) (data.length - 1);
        data[1] = FACTORY_RESET;
        AppLog.logDebug(TAG, "commandSetFactoryReset hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    //0x0A 设置工作模式
    public static byte[] commandSetMode(int workMode) {
        byte[] data = new byte[3];
        data[0] = (byte) (data.length - 1);
        data[1] = SET_MODE;
        // Only the low 8 bits are sent; WORK_MODE_0 to WORK_MODE_3 define 0 to 3, and
        // parseNotifyValue masks the device's echo back to that range.
        data[2] = (byte) workMode;
        AppLog.logDebug(TAG, "commandSetMode hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 获取当前滤芯类型
     */
    public static byte[] commandGetFilterType() {
        byte[] data = new byte[2];
        data[0] = (byte) (data.length - 1);
        data[1] = GET_FILTER_TYPE;
        AppLog.logDebug(TAG, "commandGetFilterType hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    //解析java层广播数据
    public static AirPurifierAdvertsingData parseAdvertisingData(byte[] data) {
        // Null is returned only for null or empty input. Otherwise each field is read in turn at a
        // running index, and as soon as fewer bytes remain than a field needs, the partly filled
        // object is returned, so short packets leave later fields unset.
        AirPurifierAdvertsingData advertsingData = null;
        if (null != data && data.length > 0) {
            int index = 0;
            advertsingData = new AirPurifierAdvertsingData();
            // manufacturer ID,2 byte
            if (data.length - index < 2) {
                return advertsingData;
            }
            // Two-byte fields are little-endian: bytes 0x34, 0x12 give (0x12 << 8) + 0x34 =
            // 0x1234, and masking with 0xFF first stops a negative byte from sign-extending.
            advertsingData.setManufacturer_ID(((data[index + 1] & UNSIGNED_BYTE_MASK) << 8) + (data[index] & UNSIGNED_BYTE_MASK));
            index += 2;

            // mac&ID,6 byte
            if (data.length - index < 6) {
                return advertsingData;
            }
            // The six bytes are printed in reverse order, so bytes 11 22 33 44 55 66 become the
            // string 66:55:44:33:22:11.
            advertsingData.setMAC(String.format("%02X:%02X:%02X:%02X:%02X:%02X", data[index + 5], data[index + 4], data[index + 3], data[index + 2], data[index + 1], data[index]));
            index += 6;

            // switch_status,1byte
            if (data.length - index < 1) {
                return advertsingData;
            }
            // Only bit 0 is kept, giving SWITCH_OFF or SWITCH_ON.
            advertsingData.setSwitchStatus(data[index] & 0x01);
            index += 1;

            // work_mode,1byte
            if (data.length - index < 1) {
                return advertsingData;
            }
            // The low two bits give 0 to 3, the range of WORK_MODE_0 to WORK_MODE_3.
            advertsingData.setWorkMode(data[index] & 0x03);
            index += 1;

            // pm25jia pm25shi 2byte
            if (data.length - index < 2) {
                return advertsingData;
            }
            int pm25 = ((data[index + 1] & UNSIGNED_BYTE_MASK) << 8) + (data[index] & UNSIGNED_BYTE_MASK);
            // The status is the top 4 bits of the 16-bit value. Bytes 0x05, 0x20 give 0x2005, so
            // status is 2 and the reading in the low 12 bits is 5.
            advertsingData.setPm_status((pm25 & 0xf000) >> 12);
            advertsingData.setPm_25(pm25 & 0x0fff);
            index += 2;

            // silent_t 2byte
            if (data.length - index < 2) {
                return advertsingData;
            }
            // The silent, duty and cycle run times sit at offsets 12, 14 and 16, each an unsigned
            // little-endian 16-bit value from 0 to 65535.
            advertsingData.setSilent_op_time(((data[index + 1] & UNSIGNED_BYTE_MASK) << 8) + (data[index] & UNSIGNED_BYTE_MASK));
            index += 2;

            // duty_t 2byte
            if (data.length - index < 2) {
                return advertsingData;
            }
            advertsingData.setStandard_op_time(((data[index + 1] & UNSIGNED_BYTE_MASK) << 8) + (data[index] & UNSIGNED_BYTE_MASK));
            index += 2;

            // cycle_t 2byte
            if (data.length - index < 2) {
                return advertsingData;
            }
            advertsingData.setSpeed_op_time(((data[index + 1] & UNSIGNED_BYTE_MASK) << 8) + (data[index] & UNSIGNED_BYTE_MASK));
            index += 2;

            // filter_type,1byte
            if (data.length - index < 1) {
                return advertsingData;
            }
            // The filter type is bit 0 of the byte at offset 18.
            advertsingData.setFilterType(data[index] & 0x01);


            // filter_type,1byte
            if (data.length - index < 1) {
                return advertsingData;
            }
            advertsingData.setFilterType(data[index] & 0x01);

            // The connection state is bit 1 of the array's last byte, whatever offset the parse
            // has reached: a last byte of 0x02 gives 1, and 0x01 gives 0.
            advertsingData.setConnection_state((data[data.length - 1] & 0x02) >> 1);


        }
        return advertsingData;
    }

    /**
     * 判断是否恢复出厂设置成功
     */
    public static Boolean isFactoryResetResult(byte[] value) {
        // Only the reply's command byte is compared, so any reply carrying FACTORY_RESET counts as
        // a reset result whatever its payload.
        BleNotifyResult result = new BleNotifyResult(value);
        return result.getCmd() == FACTORY_RESET;
    }

    /**
     * 用户二次确认
     */
    public static byte[] commandUserConfirm(byte[] rand) {
        // Uses the same framing as commandBind, but copies raw bytes under TYPE_CONTROL; a 16-byte
        // rand gives an 18-byte frame with 17 in its first byte, and anything past 18 bytes is
        // dropped.
        int len;
        if (rand.length < 18) {
            len = rand.length + 2;
        } else {
            len = 20;
        }
        byte[] data = new byte[len];
        data[0] = (byte) (len - 1);
        data[1] = TYPE_CONTROL;
        for (int i = 0; i < len - 2; i++) {
            data[i + 2] = rand[i];
        }
        AppLog.logDebug(TAG, "commandUserConfirm hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 校验密匙
     */
    public static byte[] commandVerify(String mac, String id) {
        // A fixed 20-byte frame: length byte 19, the type, 4 bytes of the current time in seconds
        // at offsets 2 to 5, then 14 digest bytes at offsets 6 to 19.
        byte[] data = new byte[20];
        data[0] = 19;
        data[1] = TYPE_VERIFY;

        // This one seconds reading is both sent in the clear and folded into the digest input, so
        // the two always match.
        int t = (int) (System.currentTimeMillis() / 1000);

        byte[] bytes = ByteUtils.fromInt((int) (t), true);
        for (int i = 0; i < 4; i++) {
            data[i + 2] = bytes[i];
        }
        // The digest input is the seconds value right-aligned in 10 characters, then the MAC
        // without colons in upper case, then id; for mac "aa:bb:cc:dd:ee:ff" the middle part is
        // "AABBCCDDEEFF".
        String info = String.format("%10d", t) + mac.replace(":", "").toUpperCase() + id;
        AppLog.logDebug("devuser", "content:" + info);
        byte[] md5 = CryptoUtils.md5Bytes(info);
        AppLog.logDebug("devuser", "md5:" + ByteUtils.byteToHexString(md5));
        // An MD5 digest has 16 bytes, and only the first 14 fit after the 6 header bytes, so the
        // last two are dropped.
        for (int i = 0; i < 14; i++) {
            data[i + 6] = md5[i];
        }
        AppLog.logDebug(TAG, "commandVerify hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 同步UTC时间
     */
    public static byte[] commandSyncTimestamp(long time) {
        // Unlike the other builders, this returns only the 4 bytes of the time in seconds, with no
        // length or command byte; the milliseconds are divided by 1000 and truncated to int.
        byte[] data = ByteUtils.fromInt((int) (time / 1000), true);
        AppLog.logDebug(TAG, "commandSyncTimestamp hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 设置运行时间
     */
    public static byte[] commandSetOPTime(byte[] silent_t, byte[] duty_t, byte[] cycle_t) {
        // Each argument must hold at least two bytes, and only its first two are copied, in the
        // caller's byte order, after the length byte 7 and SET_OP_TIME.
        byte[] data = new byte[8];
        data[0] = (byte) (data.length - 1);
        data[1] = SET_OP_TIME;
        data[2] = silent_t[0];
        data[3] = silent_t[1];
        data[4] = duty_t[0];
        data[5] = duty_t[1];
        data[6] = cycle_t[0];
        data[7] = cycle_t[1];
        AppLog.logDebug(TAG, "commandSetOPTime hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 获取所有数据
     */
    public static byte[] commandGetAirCache() {
        byte[] data = new byte[2];
        data[0] = (byte) (data.length - 1);
        data[1] = GET_AIR_CACHE;
        AppLog.logDebug(TAG, "commandGetAirCache hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 设置滤芯类型并复位
     */
    public static byte[] commandSetFilterType(int filter_type) {
        byte[] data = new byte[3];
        data[0] = (byte) (data.length - 1);
        data[1] = FILTER_QUERY;
        // Only the low 8 bits of filter_type are sent, under the FILTER_QUERY command code.
        data[2] = (byte) filter_type;
        AppLog.logDebug(TAG, "commandGetFilterType hex:" + ByteUtils.byteToHexString(data));
        return data;
    }

    /**
     * 解析notification
     */
    public static Object parseNotifyValue(byte cmd, byte[] value) {
        // The result type depends on cmd: BindNotifyResult for TYPE_QUERY, Boolean for
        // TYPE_CONTROL, TYPE_VERIFY and FACTORY_RESET, String for GET_VERSION, AirPurifierRunTime
        // for the two run-time codes and Integer for the rest. Callers must cast according to the
        // cmd they sent. A payload of unexpected length, or an unknown cmd, falls through to null.
        if (value == null) {
            return null;
        }
        switch (cmd) {
            case TYPE_QUERY:
                return parseBindNotifyValue(value);
            case TYPE_CONTROL:
                if (value.length == 1) {
                    // Only a payload byte of exactly 1 means true; 0 or any other value gives
                    // false.
                    return ((value[0]) & 0xFF) == 1;
                }
                break;
            case TYPE_VERIFY:
                if (value.length == 1) {
                    return ((value[0]) & 0xFF) == 1;
                }
                break;
            case GET_CHANNEL:
                if (value.length == 4) {
                    int channel = ByteUtils.byteToInt(value, true);
                    return channel;
                }
                break;
            case GET_VERSION:
                if (value.length == 4) {
                    // value[3] and value[2] are the first two parts, and value[1] and value[0]
                    // form a little-endian 16-bit third part, so {0x0A, 0x00, 0x02, 0x01} gives
                    // "1.2.10".
                    return String.format("%d.%d.%d", value[3] & 0xFF, value[2] & 0xFF, (value[1] & 0xFF) << 8 | (value[0] & 0xFF));
                }
                break;
            case GET_WORK_MODE:
                if (value.length == 1) {
                    int mode = value[0] & 3;
                    return mode;
                }
                break;
            case GET_SWITCH_STATUS:
                if (value.length == 1) {
                    int switchStatus = value[0] & 1;
                    return switchStatus;
                }
                break;
            case GET_OP_TIME:
            case SET_OP_TIME: {
                // Run-time replies use the same layout as offsets 12 to 17 of the advertising
                // data: three little-endian 16-bit values for silent, standard and speed.
                if (value.length == 6) {
                    AirPurifierRunTime airPurifierRunTime = new AirPurifierRunTime();
                    airPurifierRunTime.setSilent_op_time(((value[1] & UNSIGNED_BYTE_MASK) << 8) + (value[0] & UNSIGNED_BYTE_MASK));
                    airPurifierRunTime.setStandard_op_time(((value[3] & UNSIGNED_BYTE_MASK) << 8) + (value[2] & UNSIGNED_BYTE_MASK));
                    airPurifierRunTime.setSpeed_op_time(((value[5] & UNSIGNED_BYTE_MASK) << 8) + (value[4] & UNSIGNED_BYTE_MASK));
                    return airPurifierRunTime;
                }
                break;
            }
            case GET_PM25:
                if (value.length == 2) {
                    // Unlike parseAdvertisingData, this returns the whole 16-bit value without
                    // splitting off the top 4 status bits.
                    int pm25 = ((value[1] & UNSIGNED_BYTE_MASK) << 8) + (value[0] & UNSIGNED_BYTE_MASK);
                    return pm25;
                }
                break;
            case GET_PM_STATUS:
                if (value.length == 1) {
                    // Only bit 0 is kept, so the result is 0 or 1.
                    int pmStatus = (value[0] ) & 0x01;
                    return pmStatus;
                }
                break;
            case SET_MODE :
                if (value.length == 1) {
                    int mode = (value[0]) & 0x03;
                    return mode;
                }
                break;
            case FILTER_QUERY:
            case GET_FILTER_TYPE:
                if (value.length == 1) {
                    int filterType = (value[0]) & 0x01;
                    return filterType;
                }
                break;
            case SET_SWITCH:
                if (value.length == 1) {
                    int switchs = (value[0]) & 0x01;
                    return switchs;
                }
                break;
            case GET_AIR_CACHE:
                if (value.length == 4) {
                    // The four payload bytes are combined by ByteUtils into a single int.
                    int time = ByteUtils.byteToInt(value, true);
                    return time;
                }
                break;
            case FACTORY_RESET:
                if (value.length == 1) {
                    return (value[0] & UNSIGNED_BYTE_MASK) == 1;
                }
                break;
            default:
                break;
        }
        return null;
    }

    private static BindNotifyResult parseBindNotifyValue(byte[] value) {
        BindNotifyResult bindNotifyResult = null;
        // A bind reply must be exactly 18 bytes; any other length returns null, which
        // parseNotifyValue passes straight on.
        if (value.length == 18) {
            // The timestamp is taken from the start of the payload, and the 14 bytes from offset 4
            // onward become the connect key as 28 upper-case hex characters.
            int timestamp = ByteUtils.byteToInt(ByteUtils.getBytes(value, 0, 3), true);
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < 14; i++) {
                stringBuilder.append(String.format("%02X", value[i + 4]));
            }
            bindNotifyResult = new BindNotifyResult();
            bindNotifyResult.setTimestamp(timestamp);
            bindNotifyResult.setConnectKey(stringBuilder.toString());
        }
        return bindNotifyResult;
    }
}
