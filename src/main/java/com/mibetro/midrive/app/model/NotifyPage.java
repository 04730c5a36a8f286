/*
 * fastjson holder for a page of notifications. The annotation maps the JSON "list" key onto
 * notifyMsgList, while count is bound under its own name and defaults to 0.
 */
package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.mibetro.midrive.base.model.NotifyMsg;

import java.util.List;

public class NotifyPage {

    @JSONField(name = "list")
    private List<NotifyMsg> notifyMsgList;
    private int count;

    public int getCount() {
        return count;
    }

    public List<NotifyMsg> getNotifyMsgList() {
        return notifyMsgList;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNotifyMsgList(List<NotifyMsg> notifyMsgList) {
        this.notifyMsgList = notifyMsgList;
    }
}
