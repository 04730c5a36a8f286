package com.mibetro.midrive.app.model;

/**
 * An upload token from /qiniuApi/V2/getUploadToken: the key the file is stored under (fileName),
 * the token that allows the upload, and the id of the stored object that a new post names.
 */
public class QiniuUploadToken extends UploadToken {
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
