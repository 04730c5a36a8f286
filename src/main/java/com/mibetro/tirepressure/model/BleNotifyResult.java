/*
 * Parses one notify packet into a command byte, an error code or a payload decoded by
 * TirePressureCommands; parts not parsed keep their defaults.
 */
package com.mibetro.tirepressure.model;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.tirepressure.protocol.TirePressureCommands;
import com.inuker.bluetooth.library.utils.ByteUtils;

public class BleNotifyResult {

    private static final String TAG = "BleNotifyResult";
    private byte cmd;
    private byte errorCode;
    private Object data;

    public BleNotifyResult(byte[] value) {
        AppLog.logDebug(TAG, "parseNotifyResult hex:" + ByteUtils.byteToHexString(value));
        if (value != null &&  value.length > 0) {
            // The length byte is signed, so 0x80 or above reads as negative and skips all parsing,
            // leaving cmd 0 and data null.
            int len = value[0];
            if (len > 0 && value.length > 1) {
                cmd = (byte) (value[1] & 0x7F);     //去掉最高位
                // With the high bit cleared, both 0x7F and 0xFF give 127, the marker isError
                // checks; the error code is read only when a third byte exists.
                if (cmd == 127) {
                    if (value.length > 2) {
                        errorCode = value[2];
                    }
                } else if (len >= 2) {
                    data = TirePressureCommands.parseNotifyPayload(cmd, ByteUtils.getBytes(value, 2, len));
                }
            }
        }
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public byte getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(byte errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isError() {
        return cmd == 127;
    }
}
