package com.mibetro.midrive.app.mine.notifymsg.center;

import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.base.ui.mvp.BaseView;

import java.util.List;

/**
 * Filled by NotifyOverviewPresenter: one entry per message type, with its unread count and latest
 * message.
 */
public interface NotifyMsgView extends BaseView {
    void onMessagesLoaded(List<NotifyOverViewWrap.NotifyOverView> messages);

    void onAllMarkedRead(List<NotifyOverViewWrap.NotifyOverView> messages);
}
