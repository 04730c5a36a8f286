package com.mibetro.midrive.base.ui.mvp;

import android.text.TextUtils;

/**
 * Shows a presenter's notice on its view: a text as it is, an error by its message.
 */
public class EventBusBinder {

    public static void dispatch(BaseView view, Object event) {
        if (event instanceof Throwable) {
            String message = ((Throwable) event).getMessage();
            if (!TextUtils.isEmpty(message)) {
                view.showSnack(message);
            }
        } else if (event != null) {
            view.showSnack(String.valueOf(event));
        }
    }
}
