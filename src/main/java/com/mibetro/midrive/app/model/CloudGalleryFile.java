/*
 * Plain mutable record for one cloud gallery file: identifiers, type and status codes, start and
 * end times, sizes, an icon URL and two device descriptor sets, one prefixed gen and one prefixed
 * upload. Every getter returns its stored field and every setter overwrites it without validation.
 * With no constructor setting values, any field may be null. CloudGalleryOverView carries a list
 * of these. Unlike CloudGalleryDevice it implements neither Parcelable nor Serializable, so it
 * cannot be put into an Intent or Bundle as is.
 */
package com.mibetro.midrive.app.model;

public class CloudGalleryFile {

    /**
     * deviceId is a plain String with no gen or upload prefix, unlike the channel, module and type
     * fields that follow.
     */
    private String deviceId;
    /**
     * 通道
     */
    private Long genDeviceChannel;

    /**
     * The gen and upload descriptors use the same types as CloudGalleryDevice: channel is Long,
     * module and type are Integer. Values copied between these classes therefore need no
     * conversion.
     */
    private Integer genDeviceModule;

    private Integer genDeviceType;

    private Long userId;

    /**
     * fileType, fileSubType and fileStatus are raw Integer codes with no enum or range check in
     * this class.
     */
    private Integer fileType;

    private Integer fileSubType;

    private String fileName;

    /**
     * fileStartTs and fileEndTs are independent. Nothing here checks that the start is not after
     * the end, and either one can be null.
     */
    private Long fileStartTs;

    private Long fileEndTs;


    private Long updateTimestamp;

    private Long createTimestamp;

    private String fileId;

    private Long uploadDeviceChannel;

    private Integer uploadDeviceType;

    private Integer fileStatus;

    private Integer userSized;

    private Integer uploadDeviceModule;

    /**
     * inSafecase is an Integer, not a Boolean, so callers must guard against null before unboxing
     * and compare its numeric value.
     */
    private Integer inSafecase;

    private String iconUrl;

    /**
     * mainObjSize and subObjSize are separate Long values; neither is derived from the other or
     * summed here.
     */
    private Long mainObjSize;

    private Long subObjSize;

    private Long uploadTimestamp;

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Long getFileEndTs() {
        return fileEndTs;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getFileStartTs() {
        return fileStartTs;
    }

    public Integer getFileStatus() {
        return fileStatus;
    }

    public Integer getFileSubType() {
        return fileSubType;
    }

    public Integer getFileType() {
        return fileType;
    }

    public Long getGenDeviceChannel() {
        return genDeviceChannel;
    }

    public Integer getGenDeviceModule() {
        return genDeviceModule;
    }

    public Integer getGenDeviceType() {
        return genDeviceType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Integer getInSafecase() {
        return inSafecase;
    }

    public Long getMainObjSize() {
        return mainObjSize;
    }

    public Long getSubObjSize() {
        return subObjSize;
    }

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public Long getUploadDeviceChannel() {
        return uploadDeviceChannel;
    }

    public Integer getUploadDeviceModule() {
        return uploadDeviceModule;
    }

    public Integer getUploadDeviceType() {
        return uploadDeviceType;
    }

    public Long getUploadTimestamp() {
        return uploadTimestamp;
    }

    public Long getUserId() {
        return userId;
    }

    public Integer getUserSized() {
        return userSized;
    }

    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFileEndTs(Long fileEndTs) {
        this.fileEndTs = fileEndTs;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileStartTs(Long fileStartTs) {
        this.fileStartTs = fileStartTs;
    }

    public void setFileStatus(Integer fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setFileSubType(Integer fileSubType) {
        this.fileSubType = fileSubType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public void setGenDeviceChannel(Long genDeviceChannel) {
        this.genDeviceChannel = genDeviceChannel;
    }

    public void setGenDeviceModule(Integer genDeviceModule) {
        this.genDeviceModule = genDeviceModule;
    }

    public void setGenDeviceType(Integer genDeviceType) {
        this.genDeviceType = genDeviceType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setInSafecase(Integer inSafecase) {
        this.inSafecase = inSafecase;
    }

    public void setMainObjSize(Long mainObjSize) {
        this.mainObjSize = mainObjSize;
    }

    public void setSubObjSize(Long subObjSize) {
        this.subObjSize = subObjSize;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setUploadDeviceChannel(Long uploadDeviceChannel) {
        this.uploadDeviceChannel = uploadDeviceChannel;
    }

    public void setUploadDeviceModule(Integer uploadDeviceModule) {
        this.uploadDeviceModule = uploadDeviceModule;
    }

    public void setUploadDeviceType(Integer uploadDeviceType) {
        this.uploadDeviceType = uploadDeviceType;
    }

    public void setUploadTimestamp(Long uploadTimestamp) {
        this.uploadTimestamp = uploadTimestamp;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserSized(Integer userSized) {
        this.userSized = userSized;
    }
}
