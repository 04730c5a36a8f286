/*
 * Mutable holder for a third-party account binding: a channel user id, a channel type kept as a
 * String rather than a numeric code, and a nickname.
 */
package com.mibetro.midrive.app.model;

public class Common3rdAccountBind {

    /**
     * 三方通道用户id
     */
    private String channelUserId;
    /**
     * 三方通道类型
     */
    private String channelType;

    /**
     * nickName may be null; nothing here requires it to be set.
     */
    private String nickName;
    public String getChannelType() {
        return channelType;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
