package com.mibetro.midrive.app.model;

import c.d.a.z.c_2;

public class UploadAvatarQiNiuToken {
    @c_2("cdnConfigCode")
    private String cdnConfigCode;
    @c_2("cdnFileName")
    private String cdnFileName;
    @c_2("uploadToken")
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
