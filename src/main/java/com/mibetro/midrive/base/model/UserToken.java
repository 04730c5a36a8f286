/*
 * Plain data holder for a signed-in account: channel, ids, name, the session token and its
 * version, OAuth registration data, deletion state, mobile-binding flags, a config file URL, guide
 * status and a new-user flag. Each field is public and also has a getter and setter that read or
 * write it directly, so either path sees the same value. No equals or hashCode is overridden, so
 * two instances with identical fields still compare unequal and hash apart.
 */
package com.mibetro.midrive.base.model;

public class UserToken {
        /**
         * Boxed fields such as this one start as null; a caller that unboxes a getter result into
         * a primitive gets a NullPointerException while the field is unset.
         */
        public Long channel;
        public String channelUserId;
        /**
         * deleteDate and waitForDelete are boxed, so null stays distinct from any real value, such
         * as a zero flag.
         */
        public Long deleteDate;
        public Short waitForDelete;
        public String oauthRegistToken;
        public Integer oauthRegistType;
        public String token;
        /**
         * Primitive, so it starts at 0 and can never be null.
         */
        public int tokenVersion;
        public Long userID;
        public String userName;
        public Long xiaomiId;
        /**
         * These four flags are primitive booleans and start false when not set.
         */
        public boolean mobileNeeded;
        public boolean xiaomiOldAccountExist;
        public boolean bindMobile;
        public boolean needBindMobile;
        public String confFileUrl;
        /**
         * Boxed Short, so assigning a literal needs a cast, as in setGuideStatus((short) 1).
         */
        public Short guideStatus;
        public boolean newUser;

        /**
         * Getters return the field as stored, with no default, so null passes through unchanged.
         */
        public Long getChannel() {
            return channel;
        }
        public String getChannelUserId() {
            return channelUserId;
        }
        public Long getDeleteDate() {
            return deleteDate;
        }

        public void setDeleteDate(Long deleteDate) {
            this.deleteDate = deleteDate;
        }

        public Short getWaitForDelete() {
            return waitForDelete;
        }

        public void setWaitForDelete(Short waitForDelete) {
            this.waitForDelete = waitForDelete;
        }

        public String getOauthRegistToken() {
            return oauthRegistToken;
        }

        public Integer getOauthRegistType() {
            return oauthRegistType;
        }

        /**
         * Returns the raw token string; nothing here checks its format or its tokenVersion.
         */
        public String getToken() {
            return token;
        }

        public int getTokenVersion() {
            return tokenVersion;
        }

        public Long getUserID() {
            return userID;
        }

        public String getUserName() {
            return userName;
        }

        public Long getXiaomiId() {
            return xiaomiId;
        }

        public boolean isMobileNeeded() {
            return mobileNeeded;
        }

        public boolean isXiaomiOldAccountExist() {
            return xiaomiOldAccountExist;
        }

        public void setChannel(Long channel) {
            this.channel = channel;
        }

        public void setChannelUserId(String channelUserId) {
            this.channelUserId = channelUserId;
        }

        public void setOauthRegistToken(String oauthRegistToken) {
            this.oauthRegistToken = oauthRegistToken;
        }

        public void setOauthRegistType(Integer oauthRegistType) {
            this.oauthRegistType = oauthRegistType;
        }

        /**
         * Changing the token leaves tokenVersion as it was; each is set on its own.
         */
        public void setToken(String token) {
            this.token = token;
        }

        public void setTokenVersion(int tokenVersion) {
            this.tokenVersion = tokenVersion;
        }

        public void setUserID(Long userID) {
            this.userID = userID;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setMobileNeeded(boolean mobileNeeded) {
            this.mobileNeeded = mobileNeeded;
        }

        public void setXiaomiId(Long xiaomiId) {
            this.xiaomiId = xiaomiId;
        }

        public void setXiaomiOldAccountExist(boolean xiaomiOldAccountExist) {
            this.xiaomiOldAccountExist = xiaomiOldAccountExist;
        }

        public boolean isBindMobile() {
            return bindMobile;
        }

        public void setBindMobile(boolean bindMobile) {
            this.bindMobile = bindMobile;
        }

        public boolean isNeedBindMobile() {
            return needBindMobile;
        }

        public void setNeedBindMobile(boolean needBindMobile) {
            this.needBindMobile = needBindMobile;
        }

        public String getConfFileUrl() {
            return confFileUrl;
        }

        public void setConfFileUrl(String confFileUrl) {
            this.confFileUrl = confFileUrl;
        }

        public Short getGuideStatus() {
            return guideStatus;
        }

        public void setGuideStatus(Short guideStatus) {
            this.guideStatus = guideStatus;
        }

        public boolean isNewUser() {
            return newUser;
        }

        public void setNewUser(boolean newUser) {
            this.newUser = newUser;
        }

        /**
         * oauthRegistType is also left out, so 16 of the 18 fields are printed, in an order that
         * differs from their declarations.
         */
        @Override
        public String toString() {
            // Prints token and oauthRegistToken in full. channelUserId is not listed.
            return "UserToken::{" +
                    ("channel=" + this.channel + ",") +
                    ("token=" + this.token + ",") +
                    ("userID=" + this.userID + ",") +
                    ("userName=" + this.userName + ",") +
                    ("xiaomiId=" + this.xiaomiId + ",") +
                    ("mobileNeeded=" + this.mobileNeeded + ",") +
                    ("xiaomiOldAccountExist=" + this.xiaomiOldAccountExist + ",") +
                    ("bindMobile=" + this.bindMobile + ",") +
                    ("needBindMobile=" + this.needBindMobile + ",") +
                    ("confFileUrl=" + this.confFileUrl + ",") +
                    ("guideStatus=" + this.guideStatus + ",") +
                    ("newUser=" + this.newUser + ",") +
                    ("oauthRegistToken=" + this.oauthRegistToken + ",") +
                    ("deleteDate=" + this.deleteDate+ ",") +
                    ("waitForDelete=" + this.waitForDelete+ ",") +
                    ("tokenVersion=" + this.tokenVersion) +
                    "}";
        }
}
