/*
 * Holds an avatar upload credential as three strings (a CDN config code, a CDN file name and an
 * upload token) that Gson maps from JSON.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

public class UploadAvatarQiNiuToken {
    @SerializedName("cdnConfigCode")
    private String cdnConfigCode;
    @SerializedName("cdnFileName")
    private String cdnFileName;
    @SerializedName("uploadToken")
    private String uploadToken;

    public String getCdnConfigCode() {
        return cdnConfigCode;
    }

    public String getCdnFileName() {
        return cdnFileName;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setCdnConfigCode(String cdnConfigCode) {
        this.cdnConfigCode = cdnConfigCode;
    }

    public void setCdnFileName(String cdnFileName) {
        this.cdnFileName = cdnFileName;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}
