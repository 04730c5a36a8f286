package com.mibetro.dashcam.model;

/**
 * A camera file as the browser shows it (media type 0 video, 1 photo); passed between screens as JSON.
 */
public class MediaFileItem {

    private String fileName;
    private String filePath;
    private Long fileSize;
    private Long fileTime;
    private Long duration;
    private String thumUrl;
    private String downloadUrl;
    private Short mediaType;
    private Integer subscript;
    private Boolean hevc;
    private Boolean hasRS;
    private Integer fps;
    private Integer width;
    private Integer height;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Long getFileTime() {
        return fileTime;
    }

    public void setFileTime(Long fileTime) {
        this.fileTime = fileTime;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getThumUrl() {
        return thumUrl;
    }

    public void setThumUrl(String thumUrl) {
        this.thumUrl = thumUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Short getMediaType() {
        return mediaType;
    }

    public void setMediaType(Short mediaType) {
        this.mediaType = mediaType;
    }

    public Integer getSubscript() {
        return subscript;
    }

    public void setSubscript(Integer subscript) {
        this.subscript = subscript;
    }

    public Boolean getHevc() {
        return hevc;
    }

    public void setHevc(Boolean hevc) {
        this.hevc = hevc;
    }

    public Boolean getHasRS() {
        return hasRS;
    }

    public void setHasRS(Boolean hasRS) {
        this.hasRS = hasRS;
    }

    public Integer getFps() {
        return fps;
    }

    public void setFps(Integer fps) {
        this.fps = fps;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
