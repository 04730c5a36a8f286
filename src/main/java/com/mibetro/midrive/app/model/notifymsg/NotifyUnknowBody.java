/*
 * Fallback SIM body that genBody builds for any unlisted type code. It shows fixed unknown title
 * and text.
 */
package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

import com.mibetro.midrive.app.R;

public class NotifyUnknowBody extends NotifySIMMsgBody {

    /**
     * Passes code 0 to the base whatever type the JSON held, so a body built for type -1 or 12 is
     * still constructed with 0.
     */
    protected NotifyUnknowBody() {
        super(UNKNOWN);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_unknow_type);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.notify_unknow_content);
    }
}
