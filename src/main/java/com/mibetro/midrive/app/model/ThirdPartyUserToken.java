/*
 * Extends UserToken with third-party sign-in details: a list of linked OAuth entries plus the
 * account's mobile number and email. The fields are public and also exposed through getters and
 * setters, so either path reads and writes the same values.
 */
package com.mibetro.midrive.app.model;

import com.mibetro.midrive.base.model.UserToken;

import java.util.List;

public class ThirdPartyUserToken extends UserToken {

    public List<OauthListBean> oauthList;
    public String mobile;
    public String email;

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public List<OauthListBean> getOauthList() {
        return oauthList;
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

    /**
     * One linked account: the channel type, that channel's user ID and the nickname used there.
     * All three are strings and stay null when absent.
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
