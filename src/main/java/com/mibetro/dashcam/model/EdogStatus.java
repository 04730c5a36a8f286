package com.mibetro.dashcam.model;

import java.io.Serializable;

/**
 * Speed-camera data of one province: the cloud entry and how far its download or push got.
 */
public class EdogStatus implements Serializable {

    private int adcode;
    private String version;
    private String downloadUrl;
    private String md5;
    private int size;
    private String update;
    private String fileName;
    private String filePath;
    private int downloadState;
    private int finishedSize;

    public int getAdcode() {
        return adcode;
    }

    public void setAdcode(int adcode) {
        this.adcode = adcode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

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

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(int finishedSize) {
        this.finishedSize = finishedSize;
    }

    public EdogStatus() {
    }

    public EdogStatus(String downloadUrl, String filePath, String fileName, String version, String adcode) {
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.fileName = fileName;
        this.version = version;
        this.adcode = adcode == null ? 0 : Integer.parseInt(adcode);
    }
}
