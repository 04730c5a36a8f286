/*
 * System notice that carries its own title, message and detail URL, set through setters. Both text
 * methods return those fields unchanged, and a click opens WebViewActivity at detailUrl. The plain
 * getters return the same values as the Context versions without needing a Context.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifySystemMsgOldBody extends NotifySystemMsgBody {

    private String title;
    private String message;
    private String detailUrl;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }

    @Override
    public String getMessage(Context context) {
        return message;
    }

    /**
     * Accepts any trigger value, since neither the text nor the click depends on it.
     */
    @Override
    public boolean canResolve() {
        return true;
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_msg_action_browser);
    }

    /**
     * The new-task flag is required because a plain Context may not be an activity.
     */
    @Override
    public void handleOnClick(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", detailUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The activity variant opens the same page without the new-task flag, so it joins the current
     * task.
     */
    @Override
    public void handleOnClick(CustomActivity context, View view) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", detailUrl);
        context.startActivity(intent);
    }
}
