/*
 * Groups two unrelated response shapes as static nested classes: an account close status and a
 * download record.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

public class UserRightModel {
    /**
     * Both classes use boxed types throughout, so any field whose key is absent from the JSON
     * stays null and must be checked before unboxing.
     */
    public static class CloseStatus {
        @SerializedName("waitForDelete")
        public Short waitForDelete;
        @SerializedName("deleteDate")
        public Long deleteDate;
    }

    public static class DownloadData {
        @SerializedName("userId")
        public Long userId;
        @SerializedName("createTime")
        public Long createTime;
        @SerializedName("status")
        public Integer status;
        @SerializedName("downloadUrl")
        public String downloadUrl;
        @SerializedName("finishTime")
        public Long finishTime;
        @SerializedName("expireTime")
        public Long expireTime;
    }
}
