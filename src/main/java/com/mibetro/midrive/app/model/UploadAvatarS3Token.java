/*
 * Carries three strings for an avatar upload: buecket, an object key and a presigned URL. The
 * plain getters and setters store whatever they are given, null included.
 */
package com.mibetro.midrive.app.model;

public class UploadAvatarS3Token {
    private String buecket;
    private String objectKey;
    private String presignedUrl;

    public String getBuecket() {
        return buecket;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getPresignedUrl() {
        return presignedUrl;
    }

    public void setBuecket(String buecket) {
        this.buecket = buecket;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public void setPresignedUrl(String presignedUrl) {
        this.presignedUrl = presignedUrl;
    }
}
