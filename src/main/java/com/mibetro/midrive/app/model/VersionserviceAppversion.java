package com.mibetro.midrive.app.model;

/**
 * A full firmware package of one version ("_VersionserviceAppversion" of the version check); the
 * incremental one is VersionserviceAppversionPackage.
 */
public class VersionserviceAppversion {
    private String versionNumber;
    private String remark;
    private String packageURL;
    private Long publishTimeStamp;
    private Long packageSize;
    private String md5Code;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPackageURL() {
        return packageURL;
    }

    public void setPackageURL(String packageURL) {
        this.packageURL = packageURL;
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

    public String getMd5Code() {
        return md5Code;
    }

    public void setMd5Code(String md5Code) {
        this.md5Code = md5Code;
    }
}
