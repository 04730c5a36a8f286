/*
 * One page of notification messages as it appears in JSON: a count plus the messages, which
 * @JSONField binds to the key list.
 */
package com.mibetro.midrive.app.model.notifymsg;

import com.mibetro.midrive.base.model.NotifyMsg;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class NotifyPage {
    /**
     * Primitive int, so it reads 0 when the key is absent. Nothing here ties it to the list's
     * size.
     */
    private int count;
    @JSONField(name = "list")
    private List<NotifyMsg> notifyMsgList;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<NotifyMsg> getNotifyMsgList() {
        return notifyMsgList;
    }

    public void setNotifyMsgList(List<NotifyMsg> notifyMsgList) {
        this.notifyMsgList = notifyMsgList;
    }
}
