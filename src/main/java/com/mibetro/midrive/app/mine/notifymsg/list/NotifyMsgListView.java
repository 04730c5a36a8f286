/*
 * Callbacks a notification list screen gets from its presenter: pages to append or replace, and
 * mark-all-read success.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.mvp.BaseView;

import java.util.List;

public interface NotifyMsgListView extends BaseView {
    void appendMessages(List<NotifyMsg> messages);
    void replaceMessages(List<NotifyMsg> messages);
    void onAllMarkedRead();
}
