/*
 * Notice that a post was deleted. The title is the shared system-notify string and the body is the
 * message field, with null or empty shown as an empty string. It cannot be clicked, so it has no
 * action name and both click handlers do nothing.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;

/**  帖子删除通知 */
public class NotifyCommunityFeedDeleteBody extends NotifySystemMsgBody {

    public String message;

    public String getTitle(Context context) {
        return context.getString(R.string.system_notify);
    }

    public String getMessage(Context context) {
        return TextUtils.isEmpty(message) ? "" : message;
    }

    public boolean canClick() {
        return false;
    }

    public String getActionName(Context context) {
        return null;
    }

    public void handleOnClick(Context context) {
    }

    public void handleOnClick(CustomActivity context, View view) {
    }
}
