/*
 * Gson holder for a notification overview. The "result" array becomes NotifyOverView entries, each
 * giving a type, an unread count and a latest NotifyMsg.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

import com.mibetro.midrive.base.model.NotifyMsg;

import java.util.List;

public class NotifyOverViewWrap {
    @SerializedName("result")
    private List<NotifyOverView> result;

    public List<NotifyOverView> getResult() {
        return result;
    }

    public void setResult(List<NotifyOverView> result) {
        this.result = result;
    }

    /**
     * All fields are boxed, so any key missing from the JSON stays null rather than zero.
     */
    public static class NotifyOverView {
        @SerializedName("type")
        private Integer type;
        @SerializedName("unreadCount")
        private Integer unreadCount;
        @SerializedName("lastAccountNotify")
        private NotifyMsg lastAccountNotify;

        public NotifyMsg getLastAccountNotify() {
            return lastAccountNotify;
        }

        /**
         * getMsg and setMsg are aliases for lastAccountNotify, so either accessor pair reads or
         * writes the same field.
         */
        public NotifyMsg getMsg() {
            return lastAccountNotify;
        }

        public Integer getType() {
            return type;
        }

        public Integer getUnreadCount() {
            return unreadCount;
        }

        public void setLastAccountNotify(NotifyMsg lastAccountNotify) {
            this.lastAccountNotify = lastAccountNotify;
        }

        public void setMsg(NotifyMsg lastAccountNotify) {
            this.lastAccountNotify = lastAccountNotify;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public void setUnreadCount(Integer unreadCount) {
            this.unreadCount = unreadCount;
        }
    }
}
