/*
 * Pairs a file name with an upload token. Gson fills both from the keys fileName and uploadToken
 * named by @SerializedName, and a missing key leaves its field null.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

public class UploadToken {
    @SerializedName("fileName")
    private String fileName;
    @SerializedName("uploadToken")
    private String uploadToken;

    public String getFileName() {
        return fileName;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}
