/*
 * Mutable record for the full detail of one cloud gallery file; its getters return fields and its
 * setters overwrite them. It repeats most CloudGalleryFile fields under the same names and types
 * but does not extend that class. It also lacks updateTimestamp, userSized and inSafecase, so
 * converting between the two must be done field by field. On top of those it adds the original
 * file name, main-file and compressed-file URL, size and dimensions, video cover fields, a codec
 * and rsUrl. All fields are boxed or String and no constructor sets them, so any may be null.
 */
package com.mibetro.midrive.app.model;

public class CloudGalleryFileDetail {

    private Long createTimestamp;
    private String deviceId;
    private Long fileEndTs;
    private String fileId;
    private String fileName;
    /**
     * fileOrigName is stored separately from fileName; neither is derived from the other.
     */
    private String fileOrigName;
    private Long fileStartTs;
    private Integer fileStatus;
    private Integer fileSubType;
    /**
     * fileType and fileSubType are raw Integer codes. Nothing here ties the video fields below to
     * a particular type, so those may be set or null for any file.
     */
    private Integer fileType;
    /**
     * 通道
     */
    private Long genDeviceChannel;

    private Integer genDeviceModule;

    private Integer genDeviceType;

    /**
     * iconUrl, mainUrl, compressedUrl, videoCoverUrl and rsUrl are independent Strings; this class
     * has no fallback from one to another.
     */
    private String iconUrl;
    /**
     *  主文件高
     */
    private Integer mainHeight;

    /**
     * mainObjSize and mainSize are two distinct Long fields, and setting one leaves the other
     * unchanged. Code reading a size must pick the one it needs.
     */
    private Long mainObjSize;

    /**
     * 主文件大小
     */
    private Long mainSize;

    /**
     * 主文件url
     */
    private String mainUrl;

    /**
     * 主文件宽
     */
    private Integer mainWidth;

    private String rsUrl;

    /**
     * subObjSize has no matching URL or dimensions and is not computed from the compressed fields
     * around it.
     */
    private Long subObjSize;
    /**
     * 压缩文件大小
     */
    private Long compressedSize;
    /**
     * 压缩文件url
     */
    private String compressedUrl;

    /**
     * 压缩文件高
     */
    private Integer compressedHeight;

    /**
     * 压缩文件宽
     */
    private Integer compressedWidth;

    /**
     * The upload descriptors match the gen ones above in type: channel is Long, module and type
     * are Integer.
     */
    private Long uploadDeviceChannel;

    private Integer uploadDeviceModule;

    private Integer uploadDeviceType;

    private Long uploadTimestamp;

    private Long userId;

    /**
     * The video cover size, height and width are all Strings, whereas the main and compressed
     * dimensions are Integer and their sizes Long. Numeric use needs parsing, and Integer.parseInt
     * throws NumberFormatException on null or non-digit text.
     */
    private String videoCoverUrl;

    /**
     * videoCodec is free text; no set of accepted values is enforced.
     */
    private String videoCodec;

    private String videoCoverSize;

    private String videoCoverHeight;

    private String videoCoverWidth;

    public Integer getCompressedHeight() {
        return compressedHeight;
    }

    public Long getCompressedSize() {
        return compressedSize;
    }

    public String getCompressedUrl() {
        return compressedUrl;
    }

    public Integer getCompressedWidth() {
        return compressedWidth;
    }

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

    public String getFileOrigName() {
        return fileOrigName;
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

    /**
     * Returns the boxed value; unboxing it into an int throws NullPointerException when the height
     * was never set.
     */
    public Integer getMainHeight() {
        return mainHeight;
    }

    public Long getMainObjSize() {
        return mainObjSize;
    }

    public Long getMainSize() {
        return mainSize;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public Integer getMainWidth() {
        return mainWidth;
    }

    public String getRsUrl() {
        return rsUrl;
    }

    public Long getSubObjSize() {
        return subObjSize;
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

    public String getVideoCodec() {
        return videoCodec;
    }

    /**
     * Returns the raw String, so comparing it with getMainHeight needs one side converted first.
     */
    public String getVideoCoverHeight() {
        return videoCoverHeight;
    }

    public String getVideoCoverSize() {
        return videoCoverSize;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public String getVideoCoverWidth() {
        return videoCoverWidth;
    }

    public void setCompressedHeight(Integer compressedHeight) {
        this.compressedHeight = compressedHeight;
    }

    public void setCompressedSize(Long compressedSize) {
        this.compressedSize = compressedSize;
    }

    public void setCompressedUrl(String compressedUrl) {
        this.compressedUrl = compressedUrl;
    }

    public void setCompressedWidth(Integer compressedWidth) {
        this.compressedWidth = compressedWidth;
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

    public void setFileOrigName(String fileOrigName) {
        this.fileOrigName = fileOrigName;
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

    public void setMainHeight(Integer mainHeight) {
        this.mainHeight = mainHeight;
    }

    public void setMainObjSize(Long mainObjSize) {
        this.mainObjSize = mainObjSize;
    }

    public void setMainSize(Long mainSize) {
        this.mainSize = mainSize;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public void setMainWidth(Integer mainWidth) {
        this.mainWidth = mainWidth;
    }

    public void setRsUrl(String rsUrl) {
        this.rsUrl = rsUrl;
    }

    public void setSubObjSize(Long subObjSize) {
        this.subObjSize = subObjSize;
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

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setVideoCoverHeight(String videoCoverHeight) {
        this.videoCoverHeight = videoCoverHeight;
    }

    public void setVideoCoverSize(String videoCoverSize) {
        this.videoCoverSize = videoCoverSize;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public void setVideoCoverWidth(String videoCoverWidth) {
        this.videoCoverWidth = videoCoverWidth;
    }
}
