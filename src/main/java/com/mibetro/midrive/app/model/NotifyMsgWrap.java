/*
 * Gson holder for a response whose "list" array is parsed into NotifyMsg items; the list stays
 * null if the key is absent.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

import com.mibetro.midrive.base.model.NotifyMsg;

import java.util.List;

public class NotifyMsgWrap {
    @SerializedName("list")
    private List<NotifyMsg> list;

    public List<NotifyMsg> getList() {
        return list;
    }

    public void setList(List<NotifyMsg> list) {
        this.list = list;
    }
}
