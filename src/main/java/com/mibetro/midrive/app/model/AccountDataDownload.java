package com.mibetro.midrive.app.model;

/**
 * The user's personal-data export: status 1 while it is being built, 2 when the download address
 * is ready, 3 when it has expired.
 */
public class AccountDataDownload {

    private Integer status;
    private String downloadUrl;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
