/*
 * Bundles one user's account record, profile record, car count and device count into a single
 * object, the type handed to the AllUserInfoRequest listener in UserCenterAdapter.
 */
package com.mibetro.midrive.app.model;

public class AllUserInfo {
    private DBAccountUser accountUser;
    private DBAccountUserInfo accountUserInfo;
    /**
     * The counts are boxed Integers that are null when absent, so unboxing them without a check
     * throws NullPointerException.
     */
    private Integer carCount;
    private Integer deviceCount;

    public DBAccountUser getAccountUser() {
        return accountUser;
    }

    public DBAccountUserInfo getAccountUserInfo() {
        return accountUserInfo;
    }

    public Integer getCarCount() {
        return carCount;
    }

    public Integer getDeviceCount() {
        return deviceCount;
    }

    public void setAccountUser(DBAccountUser accountUser) {
        this.accountUser = accountUser;
    }

    public void setAccountUserInfo(DBAccountUserInfo accountUserInfo) {
        this.accountUserInfo = accountUserInfo;
    }

    public void setCarCount(Integer carCount) {
        this.carCount = carCount;
    }

    public void setDeviceCount(Integer deviceCount) {
        this.deviceCount = deviceCount;
    }
}
