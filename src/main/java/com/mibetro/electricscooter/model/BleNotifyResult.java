/*
 * Turns one notification byte array into a command byte, an int result code and a decoded data
 * object, which the getters expose. A short or failed parse leaves the defaults in place.
 */
package com.mibetro.electricscooter.model;

import com.mibetro.electricscooter.common.CommandBuilder;
import com.mibetro.midrive.base.util.AppLog;

public class BleNotifyResult {
    private static final String TAG = "BleNotifyResult";

    private byte cmd;
    private int code = -1;
    private Object data;

    /**
     * A null or five-byte array leaves cmd 0, code -1 and data null. For a ten-byte array, a
     * decoded length of 4 reaches parseResponse, but 5 fails the check and leaves data null.
     */
    public BleNotifyResult(byte[] value) {
        AppLog.logDebug(TAG, "parseNotifyResult hex:" + CommandBuilder.toHex(value));
        if (value == null || value.length <= 5) {
            return;
        }

        // byte 0: command, bytes 1-4: data length, byte 5: result code, data from byte 6
        cmd = (byte) (value[0] & 0x7f);
        int dataLen = CommandBuilder.bytesToInt(CommandBuilder.subBytes(value, 1, 4), true);
        code = value[5] & 0xff;
        if (dataLen < 1 || dataLen > value.length - 6) {
            return;
        }
        data = CommandBuilder.parseResponse(cmd, CommandBuilder.subBytes(value, 6, 5 + dataLen));
    }

    public byte getCmd() {
        return cmd;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
