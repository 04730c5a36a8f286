package com.mibetro.midrive.base.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A message of the user's inbox as the server sends it: its kind (type), read state (status 1
 * unread, 2 read), the device it concerns and a JSON body whose shape depends on the kind. The
 * plugin or app that understands the body attaches a NotifyMsgHandler to show and open it.
 */
public class NotifyMsg {
    private Long id;
    private int type;
    private int status;
    private Long userId;
    private Integer deviceType;
    private Integer deviceModule;
    private String body;
    private long createTimeStamp;
    private NotifyMsgHandler notifyMsgHandler;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    @JSONField(serialize = false, deserialize = false)
    public NotifyMsgHandler getNotifyMsgHandler() {
        return notifyMsgHandler;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setNotifyMsgHandler(NotifyMsgHandler notifyMsgHandler) {
        this.notifyMsgHandler = notifyMsgHandler;
    }
}
