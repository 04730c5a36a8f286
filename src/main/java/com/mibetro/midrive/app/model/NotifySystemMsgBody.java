/*
 * Notification body for a system message: its title and text come straight from its fields, and a
 * click opens WebViewActivity on detailUrl. The Context arguments of getTitle and getMessage are
 * not used.
 */
package com.mibetro.midrive.app.model;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.activity.WebViewActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifySystemMsgBody implements NotifyMsgHandler {
    private String detailUrl;
    private String message;
    private String title;

    @Override
    public String getActionName(Context context) {
        // The action label is always the browser string, whatever detailUrl holds.
        return context.getString(R.string.notify_msg_action_browser);
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Ignores the message; all content comes from the setters.
     */
    @Override
    public void setNotifyMsg(NotifyMsg msg) {

    }

    @Override
    public String getMessage(Context context) {
        return this.message;

    }

    @Override
    public String getTitle(Context context) {
        return this.title;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK because the context may not be an activity; the web screen reads
     * the address under the key url.
     */
    @Override
    public void handleOnClick(Context activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", this.detailUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The same launch from an activity, so the new-task flag is left off.
     */
    @Override
    public void handleOnClick(CustomActivity activity, View view) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", this.detailUrl);
        activity.startActivity(intent);
    }

    @Override
    public boolean canClick() {
        return true;
    }
}
