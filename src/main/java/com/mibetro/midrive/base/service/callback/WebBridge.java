package com.mibetro.midrive.base.service.callback;

/**
 * Takes calls keyed by view uuid and method id; setCallback supplies the JsCallback receiver.
 */
public interface WebBridge {
    /**
     * 重置
     */
    void reset();

    /**
     * 设置回调类
     *
     * @param callback
     */
    void setCallback(JsCallback callback);

    /**
     * 提交调用
     *
     * @param viewUuid
     * @param methodId
     * @param params
     */
    void submit(String viewUuid, String methodId, String params);


}
