/*
 * Holds a bound account's channel type, channel user id and nickname as plain strings. It has the
 * same three fields as UserOauthList.OauthListBean but is an unrelated type, so neither can stand
 * in for the other.
 */
package com.mibetro.midrive.app.model;

public class XiaomiAccountBind {
    private String channelType;
    private String channelUserId;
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
