/*
 * Immutable outcome handed to a parser's onResult: a status code, where only 0 counts as success,
 * and data that is null whenever the result came from a status alone rather than a parsed reply.
 */
package com.mibetro.ble.core;

public class BleResult {
    private final int status;
    private final Object data;
    static final int STATUS_CANCELLED = 3;
    static final int STATUS_TIMEOUT = 1;
    static final int STATUS_NO_ERROR = 0;
    static final int STATUS_ERROR_NO_CONNECTION = 2;

    BleResult(int status) {
        this(status, null);
    }

    public int getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

    public boolean isSuccess() {
        return status == STATUS_NO_ERROR;
    }

    BleResult(int status, Object data) {
        this.status = status;
        this.data = data;
    }
}
