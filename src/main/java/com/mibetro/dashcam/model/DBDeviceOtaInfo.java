package com.mibetro.dashcam.model;

/**
 * Cached firmware update facts for one device. The query time records when this cache was filled,
 * apart from the release time.
 */
public class DBDeviceOtaInfo {

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 是否有新版本
     */
    private Boolean newVersion;

    /**
     * 固件版本
     */
    private String version;

    /**
     * 子版本
     */
    private String subVersion;

    /**
     * 固件下载URL
     */
    private String fileUrl;

    /**
     * 固件MD5
     */
    private String fileMd5;

    /**
     * 固件大小
     */
    private Long fileSize;

    /**
     * 固件描述
     */
    private String desc;

    /**
     * 最新版本发布时间
     */
    private Long releaseTime;

    /**
     * 最新版本查询时间
     */
    private Long queryTime;

    public DBDeviceOtaInfo() {
    }

    public String getDesc() {
        return this.desc;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getFileMd5() {
        return this.fileMd5;
    }

    public Long getFileSize() {
        return this.fileSize;
    }

    public String getFileUrl() {
        return this.fileUrl;
    }

    /**
     * A Boolean that may be null when nothing has been stored, and unboxing it throws.
     */
    public Boolean getNewVersion() {
        return this.newVersion;
    }

    public Long getQueryTime() {
        return this.queryTime;
    }

    public Long getReleaseTime() {
        return this.releaseTime;
    }

    public String getSubVersion() {
        return this.subVersion;
    }

    public String getVersion() {
        return this.version;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setNewVersion(Boolean newVersion) {
        this.newVersion = newVersion;
    }

    public void setQueryTime(Long queryTime) {
        this.queryTime = queryTime;
    }

    public void setReleaseTime(Long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setSubVersion(String subVersion) {
        this.subVersion = subVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Only deviceId is set. The version, file and time fields stay null.
     */
    public DBDeviceOtaInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Release time and query time are the last two arguments and both are Long. The version, URL,
     * MD5 and description are all Strings, so a swap compiles.
     */
    public DBDeviceOtaInfo(String deviceId, Boolean newVersion, String version,
            String subVersion, String fileUrl, String fileMd5, Long fileSize,
            String desc, Long releaseTime, Long queryTime) {
        this.deviceId = deviceId;
        this.newVersion = newVersion;
        this.version = version;
        this.subVersion = subVersion;
        this.fileUrl = fileUrl;
        this.fileMd5 = fileMd5;
        this.fileSize = fileSize;
        this.desc = desc;
        this.releaseTime = releaseTime;
        this.queryTime = queryTime;
    }
}
