/*
 * Carries the result of a login: the token string, user id and name, plus flags for first-time
 * login, new user and an existing old account. Fields are public, so callers can read or write
 * them directly as well as through the accessors.
 */
package com.mibetro.midrive.app.model;

public class UserToken {
    public String token;
    public Long userID;
    public String userName;
    /**
     * Two separate flags share this meaning. The accessor pair below reads and writes
     * xiaomiOldAccountExist, while toString prints isXiaomiOldAccountExist, so setting one leaves
     * the other unchanged.
     */
    public boolean isXiaomiOldAccountExist;
    public boolean xiaomiOldAccountExist;
    public boolean xiaomiFirstTimeLogin;
    public boolean newUser;

    public boolean isXiaomiOldAccountExist() {
        return xiaomiOldAccountExist;
    }

    public void setXiaomiOldAccountExist(boolean xiaomiOldAccountExist) {
        this.xiaomiOldAccountExist = xiaomiOldAccountExist;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public boolean isXiaomiFirstTimeLogin() {
        return xiaomiFirstTimeLogin;
    }

    public void setXiaomiFirstTimeLogin(boolean xiaomiFirstTimeLogin) {
        this.xiaomiFirstTimeLogin = xiaomiFirstTimeLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Lists all fields except xiaomiOldAccountExist, separated by commas.
     */
    @Override
    public String toString() {
        return "UserToken::{" +
                "token=" + token + "," +
                "userID=" + userID + "," +
                "userName=" + userName + "," +
                "xiaomiFirstTimeLogin=" + xiaomiFirstTimeLogin + "," +
                "newUser=" + newUser + "," +
                "isXiaomiOldAccountExist=" + isXiaomiOldAccountExist +
                "}";
    }
}
