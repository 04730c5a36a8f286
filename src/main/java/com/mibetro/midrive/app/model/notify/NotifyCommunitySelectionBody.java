/*
 * Notice that a post was featured. It shows the message field, with null becoming empty, and
 * offers a see action. Only the activity click variant navigates, opening the post detail route
 * for feedId with deletion allowed and video starting at zero; the Context variant does nothing.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.util.NavigationUtils;

/**  帖子加精通知，跳转帖子详情  */
public class NotifyCommunitySelectionBody extends NotifySystemMsgBody {

    public String feedId;

    public String message;

    public String getTitle(Context context) {
        return context.getString(R.string.system_notify);
    }

    public String getMessage(Context context) {
        return TextUtils.isEmpty(message) ? "" : message;
    }

    public boolean canClick() {
        return true;
    }

    public String getActionName(Context context) {
        return context.getString(R.string.notification_see);
    }

    public void handleOnClick(Context context) {
    }

    public void handleOnClick(CustomActivity context, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("feed_id", feedId);
        bundle.putBoolean("can_delete", true);
        bundle.putLong("feed_video_play_pos", 0);
        NavigationUtils.navigateFromActivityWithBundle("/app_second/feed/detail", context, bundle);
    }
}
