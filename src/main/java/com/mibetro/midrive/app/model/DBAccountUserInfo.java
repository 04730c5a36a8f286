package com.mibetro.midrive.app.model;

/**
 * Profile details of the signed-in account, kept as one row with pk 0.
 */
public class DBAccountUserInfo {

    private Long pk;
    private Long userID;
    private String realName;
    private Short gender;
    private Long birthday;
    private Long drivingExperience;
    private String faceImageUrl;
    /** Sent with a profile update and read from the server's answer; not stored in the table. */
    private String address;

    public DBAccountUserInfo() {
    }

    public DBAccountUserInfo(Long pk) {
        this.pk = pk;
    }

    public DBAccountUserInfo(Long pk, Long userID, String realName, Short gender, Long birthday, Long drivingExperience, String faceImageUrl) {
        this.pk = pk;
        this.userID = userID;
        this.realName = realName;
        this.gender = gender;
        this.birthday = birthday;
        this.drivingExperience = drivingExperience;
        this.faceImageUrl = faceImageUrl;
    }

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public Short getGender() {
        return gender;
    }

    public void setGender(Short gender) {
        this.gender = gender;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public Long getDrivingExperience() {
        return drivingExperience;
    }

    public void setDrivingExperience(Long drivingExperience) {
        this.drivingExperience = drivingExperience;
    }

    public String getFaceImageUrl() {
        return faceImageUrl;
    }

    public void setFaceImageUrl(String faceImageUrl) {
        this.faceImageUrl = faceImageUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
