package com.mibetro.midrive.base.service.callback;

import org.json.JSONObject;

/**
 * Event receiver in three forms: id only, id with a number, id with a JSON object. Failures are
 * reported separately.
 */
public interface JsCallback {
    /**
     * 事件回调
     *
     * @param id
     */
    void onEvent(String id);

    /**
     * 事件回调
     *
     * @param id
     * @param value 值
     */
    void onEventWithValue(String id, double value);

    /**
     * 事件回调
     *
     * @param id
     * @param jsonObject
     */
    void onEventWithData(String id,JSONObject jsonObject);

    /**
     * 调用错误回调
     *
     * @param message
     */
    void onFailure(String message);

}
