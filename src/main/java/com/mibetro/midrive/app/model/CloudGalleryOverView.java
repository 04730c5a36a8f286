/*
 * Mutable record for a user's cloud gallery overview: disk size and Integer counts with Long sizes
 * for videos, pictures, recycled items and safecase videos and pictures, plus a list of
 * CloudGalleryFile. Nothing here computes or cross-checks these values, so the totals need not
 * match fileList. toString joins every field for logging.
 */
package com.mibetro.midrive.app.model;

import java.util.List;

public class CloudGalleryOverView {
    private Long userId;

    /**
     * diskSize is stored on its own; no sum of the video, picture or recycle sizes is derived from
     * it or compared with it here.
     */
    private Long diskSize;

    private Long videoSize;

    private Integer videoCount;

    private Long picSize;

    private Integer picCount;

    private Long recycleSize;

    private Integer recycleCount;

    /**
     * The safecase counts and sizes are separate fields, not added to or subtracted from
     * videoCount, picCount, videoSize or picSize by this class.
     */
    private Long safecaseVideoSize;

    private Integer safecaseVideoCount;

    private Long safecasePicSize;

    private Integer safecasePicCount;


    private List<CloudGalleryFile> fileList;

    public Long getDiskSize() {
        return diskSize;
    }

    /**
     * Returns the stored list reference itself, not a copy, so changes made through it are seen by
     * every holder of this object.
     */
    public List<CloudGalleryFile> getFileList() {
        return fileList;
    }

    public Integer getPicCount() {
        return picCount;
    }

    public Long getPicSize() {
        return picSize;
    }

    public Integer getRecycleCount() {
        return recycleCount;
    }

    public Long getRecycleSize() {
        return recycleSize;
    }

    public Integer getSafecasePicCount() {
        return safecasePicCount;
    }

    public Long getSafecasePicSize() {
        return safecasePicSize;
    }

    public Integer getSafecaseVideoCount() {
        return safecaseVideoCount;
    }

    public Long getSafecaseVideoSize() {
        return safecaseVideoSize;
    }

    public Long getUserId() {
        return userId;
    }

    public Integer getVideoCount() {
        return videoCount;
    }

    public Long getVideoSize() {
        return videoSize;
    }

    public void setDiskSize(Long diskSize) {
        this.diskSize = diskSize;
    }

    /**
     * Keeps the caller's list reference, and null is accepted. Later changes to that list show
     * through getFileList and toString.
     */
    public void setFileList(List<CloudGalleryFile> fileList) {
        this.fileList = fileList;
    }

    public void setPicCount(Integer picCount) {
        this.picCount = picCount;
    }

    public void setPicSize(Long picSize) {
        this.picSize = picSize;
    }

    public void setRecycleCount(Integer recycleCount) {
        this.recycleCount = recycleCount;
    }

    public void setRecycleSize(Long recycleSize) {
        this.recycleSize = recycleSize;
    }

    public void setSafecasePicCount(Integer safecasePicCount) {
        this.safecasePicCount = safecasePicCount;
    }

    public void setSafecasePicSize(Long safecasePicSize) {
        this.safecasePicSize = safecasePicSize;
    }

    public void setSafecaseVideoCount(Integer safecaseVideoCount) {
        this.safecaseVideoCount = safecaseVideoCount;
    }

    public void setSafecaseVideoSize(Long safecaseVideoSize) {
        this.safecaseVideoSize = safecaseVideoSize;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    public void setVideoSize(Long videoSize) {
        this.videoSize = videoSize;
    }

    @Override
    public String toString() {
        // Null fields print as null. The list prints through List.toString under the label
        // filelist. CloudGalleryFile does not override toString, so each entry appears as its
        // class name and hash code.
        return "CloudGalleryOverView{" +
                "userId=" + userId +
                ", diskSize=" + diskSize +
                ", videoSize=" + videoSize +
                ", videoCount=" + videoCount +
                ", picSize=" + picSize +
                ", picCount=" + picCount +
                ", recycleSize=" + recycleSize +
                ", recycleCount=" + recycleCount +
                ", safecaseVideoSize=" + safecaseVideoSize +
                ", safecaseVideoCount=" + safecaseVideoCount +
                ", safecasePicSize=" + safecasePicSize +
                ", safecasePicCount=" + safecasePicCount +
                ", filelist=" + fileList +
                '}';
    }
}
