/*
 * Holds three strings for an avatar upload: presignedUrl, objectKey and buecket. Each stays null
 * until its setter is called, and the class only stores them without validation.
 */
package com.mibetro.midrive.app.model;

public class UploadAvatarFDSToken {

    private String presignedUrl;
    private String objectKey;
    private String buecket;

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
