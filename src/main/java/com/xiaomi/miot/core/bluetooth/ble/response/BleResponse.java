/*
 * Generic callback that receives either response data of type T or an integer error code.
 */
package com.xiaomi.miot.core.bluetooth.ble.response;

public interface BleResponse<T> {

    void onResponse(T responseData);

    void onFailed(int errorCode);
}
