package com.mibetro.midrive.app.model;

import c.d.a.z.c_2;

public class UserRightModel {
    /**
     * Boxed types let a missing value stay null instead of zero; check for null before unboxing.
     */
    public static class CloseStatus {
        @c_2("waitForDelete")
        public Short waitForDelete;
        @c_2("deleteDate")
        public Long deleteDate;
    }

    public static class DownloadData {
        @c_2("userId")
        public Long userId;
        @c_2("createTime")
        public Long createTime;
        @c_2("status")
        public Integer status;
        @c_2("downloadUrl")
        public String downloadUrl;
        @c_2("finishTime")
        public Long finishTime;
        @c_2("expireTime")
        public Long expireTime;
    }
}
