package com.mibetro.midrive.base.service.listener;

/**
 * 用于Http请求的监听
 *
 */
public interface HttpListener<T> {

    /**
     * 请求成功的回调
     *
     * @param response 返回的结果
     */
    void onResponse(T response);

    /**
     * 请求失败
     *
     * @param errCode   错误码
     * @param resultMsg 错误信息
     */
    void onErrorResponse(int errCode, String resultMsg);

    /**
     * 返回请求者
     *
     * @return
     */
    String getActivityTag();

    /**
     * Receives a boolean network type flag; implementations decide how to use it.
     */
    void setNetWork(boolean type);
}
