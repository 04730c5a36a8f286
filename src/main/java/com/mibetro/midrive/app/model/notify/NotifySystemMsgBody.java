/*
 * Abstract base for system notices. It holds the triggerType codes 1 to 6 that subclasses compare
 * against, plus boxed trigger and creation-time fields. setNotifyMsg does nothing, and the display
 * and click methods are left to subclasses.
 */
package com.mibetro.midrive.app.model.notify;

import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;

public abstract class NotifySystemMsgBody implements NotifyMsgHandler {

    public static final int MEDAL = 1;   //勋章类型
    public static final int COMMUNITY_FEED_SELECTION = 2;   // 帖子加精
    public static final int COMMUNITY_REPLY_DELETE = 3;   // 回复被删除
    public static final int COMMUNITY_FEED_DELETE = 4;   // 帖子被删除
    public static final int COMMUNITY_FEED_REPORT_SUCCESS = 5;   // 用户举报成功
    public static final int COMMUNITY_FEED_REPORT_FAIL = 6;   // 用户举报失败


    public Integer triggerType;

    public Long createTime;


    public void setNotifyMsg(NotifyMsg notifyMsg) {
    }

}
