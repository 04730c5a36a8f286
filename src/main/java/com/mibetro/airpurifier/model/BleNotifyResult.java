/*
 * Decodes one notification byte frame into a command byte, a parsed payload object or an error
 * code, all inside the constructor. Byte 1 carries the command with its top bit cleared, and the
 * bytes after it go to BleCommand.parseNotifyValue, whose return value becomes getData. Null or
 * empty frames, and frames whose length byte is not positive, leave every field at its default:
 * cmd 0, data null, errorCode 0.
 */
package com.mibetro.airpurifier.model;

import com.mibetro.airpurifier.ble.BleCommand;
import com.mibetro.midrive.base.util.AppLog;
import com.inuker.bluetooth.library.utils.ByteUtils;

public class BleNotifyResult {

    private static final String TAG = BleNotifyResult.class.getSimpleName();

    private byte cmd;
    private Object data;
    private byte errorCode;

    // Frame layout: [length][cmd][payload...]; cmd 0x7f marks an error frame carrying the error code.
    public BleNotifyResult(byte[] data) {
        AppLog.logDebug(TAG, "parseNotifyResult hex:" + ByteUtils.byteToHexString(data));

        if (null == data || data.length <= 0) return;

        byte len = data[0];
        // len is a signed byte, so a first byte of 0x80 or above reads as negative and the frame
        // is dropped.
        if (len <= 0 || data.length <= 1) return;

        // Masking with 0b01111111 clears the top bit, so 0x85 and 0x05 both give cmd 5, and a
        // command byte of either 0x7f or 0xff marks an error frame.
        cmd = (byte) (data[1] & 0b01111111);

        if (cmd == (byte) 0x7f) {
            // If the error frame has no third byte, errorCode stays 0.
            if (data.length > 2)
                errorCode = data[2];
        } else if (len >= 2) {
            byte cmdOriginByte = (byte) (data[1] & 0x7f);
            byte[] dataBytes = ByteUtils.getBytes(data, 2, len);
            this.data = BleCommand.parseNotifyValue(cmdOriginByte, dataBytes);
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

    /**
     * Derived from cmd rather than stored, so setCmd with 0x7f also turns the object into an error
     * result.
     */
    public boolean isError() {
        return cmd == (byte) 0x7f;
    }

    public byte getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(byte errorCode) {
        this.errorCode = errorCode;
    }
}
