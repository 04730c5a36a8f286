/*
 * Fallback notification body that always shows the fixed unknown-type title and the unknown
 * content string.
 */
package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

import com.mibetro.midrive.app.R;

public class NotifyDefalutMsgBody extends NotifyMsgBaseBody {

    protected NotifyDefalutMsgBody(int type) {
        super(type);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_unknow_type);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.notify_unknow_content);
    }

    /**
     * The body argument is never read. Each call returns a new instance with type -1, which lies
     * outside the SIM type codes 0 to 11.
     */
    public static NotifyDefalutMsgBody genBody(String body){
        return new NotifyDefalutMsgBody(-1);
    }
}
