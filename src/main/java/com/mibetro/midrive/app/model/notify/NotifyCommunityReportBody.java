/*
 * Report-result notice that quotes the start of the reported post's text inside a success string
 * (trigger 5) or a failure string (trigger 6). When there is no post text it falls back to the
 * plain message. It cannot be clicked.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

/**  帖子举报结果通知  */
public class NotifyCommunityReportBody extends NotifySystemMsgBody {

    public String feedId;
    public String feedText;
    public String message;

    public String getTitle(Context context) {
        return context.getString(R.string.system_notify);
    }

    public String getMessage(Context context) {
        String msg = "";
        if(TextUtils.isEmpty(feedText)) {
            msg = !TextUtils.isEmpty(message)  ? message : "";
        } else {
            // Trims, then keeps at most 12 characters plus an ellipsis. For example, "  Hello
            // world, nice day " trims to 21 characters and becomes "Hello world,...". A trigger
            // other than 5 or 6 leaves msg empty, even when message is set.
            String text = feedText.trim().length() > 12 ? feedText.trim().substring(0, 12) + "..." : feedText.trim();
            if(triggerType != null && triggerType == 5) {
                msg = context.getString(R.string.notify_community_report_success, text);
            } else if (triggerType != null && triggerType == 6) {
                msg = context.getString(R.string.notify_community_report_fail, text);
            }
        }
        return msg;
    }

    public boolean canClick() {
        return false;
    }

    public String getActionName(Context context) {
        return "";
    }

    public void handleOnClick(Context context) {
    }

    public void handleOnClick(CustomActivity context, View view) {
    }
}
