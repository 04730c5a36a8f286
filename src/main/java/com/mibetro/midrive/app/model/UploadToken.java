package com.mibetro.midrive.app.model;

import c.d.a.z.c_2;

public class UploadToken {
    @c_2("fileName")
    private String fileName;
    @c_2("uploadToken")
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
