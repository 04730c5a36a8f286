/*
 * Describes the login channels linked to a user: email, mobile and user name, plus a list of
 * OauthListBean entries. Each entry names a channel type, the user id on that channel and a
 * nickname.
 */
package com.mibetro.midrive.app.model;

import java.util.List;

public class UserOauthList {
    /**
     * Channel type strings. WEIXIN's value is "wechat", so text comparisons must use the value and
     * not the constant's name.
     */
    public static final String XIAOMI = "xiaomi";
    public static final String WEIXIN = "wechat";
    public static final String FACEBOOK = "facebook";

    private String email;
    private String mobile;
    private String userName;
    /**
     * Null until set. The getter hands back the stored list itself, so changes a caller makes to
     * it show up here.
     */
    private List<OauthListBean> oauthList;

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public List<OauthListBean> getOauthList() {
        return oauthList;
    }

    public String getUserName() {
        return userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOauthList(List<OauthListBean> oauthList) {
        this.oauthList = oauthList;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Static nested class, so entries can be built without a UserOauthList instance.
     */
    public static class OauthListBean {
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
}
