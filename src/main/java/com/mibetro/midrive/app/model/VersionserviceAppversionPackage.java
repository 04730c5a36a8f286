/*
 * Plain bean describing one app package record. It holds IDs and version numbers for the version
 * it belongs to and the version it upgrades to, a package location, size, checksum text, beta
 * flag, creator and timestamps. Every field is a boxed number or a String, so any absent value
 * stays null. A caller that unboxes a getter such as getPackageSize() into a primitive must check
 * for null first. There are no @JSONField annotations, so fastjson binds keys by the property
 * names that come from the getters and setters, and renaming an accessor changes the key it reads.
 */
package com.mibetro.midrive.app.model;

public class VersionserviceAppversionPackage {
    private Long id;
    /**
     * versionID with versionNumber, and upgradeVersionID with upgradeVersionNumber, form
     * ID-and-text pairs. Nothing here checks that the two halves of a pair agree or that the
     * upgrade target differs from the current version.
     */
    private Long versionID;
    private String versionNumber;
    private Long upgradeVersionID;
    private String upgradeVersionNumber;
    private String remark;
    /**
     * packageVersionNumber is a separate string from versionNumber; this class neither derives nor
     * compares one from the other.
     */
    private String packageVersionNumber;
    private String packageURL;
    /**
     * This class fixes no unit for the timestamp fields and applies no conversion. Compare them
     * only with values taken from the same source.
     */
    private Long uploadTimeStamp;
    private Long publishTimeStamp;
    /**
     * packageSize is a Long whose unit this class does not set; it is stored exactly as received.
     */
    private Long packageSize;
    private Long createUserID;
    private String createUserName;
    /**
     * appType and isBeta are Short codes rather than enums or booleans. No constants for their
     * values are defined here, so any number is stored as given, and null means the key was
     * absent.
     */
    private Short appType;
    /**
     * md5Code is kept as the received text; no hashing or format check happens in this class.
     */
    private String md5Code;
    private Short isBeta;
    private Long createTimeStamp;
    private Long updateTimeStamp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVersionID() {
        return versionID;
    }

    public void setVersionID(Long versionID) {
        this.versionID = versionID;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public Long getUpgradeVersionID() {
        return upgradeVersionID;
    }

    public void setUpgradeVersionID(Long upgradeVersionID) {
        this.upgradeVersionID = upgradeVersionID;
    }

    public String getUpgradeVersionNumber() {
        return upgradeVersionNumber;
    }

    public void setUpgradeVersionNumber(String upgradeVersionNumber) {
        this.upgradeVersionNumber = upgradeVersionNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPackageVersionNumber() {
        return packageVersionNumber;
    }

    public void setPackageVersionNumber(String packageVersionNumber) {
        this.packageVersionNumber = packageVersionNumber;
    }

    public String getPackageURL() {
        return packageURL;
    }

    public void setPackageURL(String packageURL) {
        this.packageURL = packageURL;
    }

    public Long getUploadTimeStamp() {
        return uploadTimeStamp;
    }

    public void setUploadTimeStamp(Long uploadTimeStamp) {
        this.uploadTimeStamp = uploadTimeStamp;
    }

    public Long getPublishTimeStamp() {
        return publishTimeStamp;
    }

    public void setPublishTimeStamp(Long publishTimeStamp) {
        this.publishTimeStamp = publishTimeStamp;
    }

    public Long getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(Long packageSize) {
        this.packageSize = packageSize;
    }

    public Long getCreateUserID() {
        return createUserID;
    }

    public void setCreateUserID(Long createUserID) {
        this.createUserID = createUserID;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public Short getAppType() {
        return appType;
    }

    public void setAppType(Short appType) {
        this.appType = appType;
    }

    public String getMd5Code() {
        return md5Code;
    }

    public void setMd5Code(String md5Code) {
        this.md5Code = md5Code;
    }

    public Short getIsBeta() {
        return isBeta;
    }

    public void setIsBeta(Short isBeta) {
        this.isBeta = isBeta;
    }

    public Long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(Long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public Long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(Long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }
}
