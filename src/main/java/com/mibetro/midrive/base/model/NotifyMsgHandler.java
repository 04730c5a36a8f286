/*
 * Contract for one kind of notification message: it supplies title, message and action text from a
 * Context, receives its NotifyMsg, and handles taps with either a Context or an activity and view.
 */
package com.mibetro.midrive.base.model;

import android.content.Context;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;

public interface NotifyMsgHandler {
    String getTitle(Context context);
    String getMessage(Context context);
    String getActionName(Context context);
    void handleOnClick(Context context);
    void setNotifyMsg(NotifyMsg msg);

    /**
     * Defaults to true; an implementation overrides it to refuse a message.
     */
    default boolean canResolve() {
        return true;
    }

    boolean canClick();

    void handleOnClick(CustomActivity activity, View v);
}
