/*
 * Same envelope shape as WebSocketChannelResponse, with a device id, timestamp and type. Here,
 * though, obj is typed as WebSocketTaskInfo, so fastjson builds that object directly from the
 * payload instead of leaving it as a string.
 */
package com.mibetro.electricscooter.socket.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Description: WebSocket接收的任务信息
 */
public class WebSocketTaskContent {
    private String deviceId;
    @JSONField
    private WebSocketTaskInfo obj;
    private Long ts;
    private Integer type;

    public String getDeviceId() {
        return deviceId;
    }

    public WebSocketTaskInfo getObj() {
        return obj;
    }

    public Long getTs() {
        return ts;
    }

    public Integer getType() {
        return type;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setObj(WebSocketTaskInfo obj) {
        this.obj = obj;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
