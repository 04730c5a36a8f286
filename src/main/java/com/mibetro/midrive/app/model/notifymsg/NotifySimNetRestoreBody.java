/*
 * Network restored message, type code 8. The title is fixed, and the text shows the IMSI's last
 * four characters.
 */
package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

import com.mibetro.midrive.app.R;

public class NotifySimNetRestoreBody extends NotifySIMMsgBody  {

    protected NotifySimNetRestoreBody() {
        super(SIM_NETWORK_RESTORE);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_net_restore);
    }

    @Override
    public String getMessage(Context context) {
        // getImsi() must return a non-null value of at least four characters, or substring throws.
        String imsi = getImsi().substring(getImsi().length() - 4);
        return context.getString(R.string.notify_sim_net_restore_body2, imsi);
    }

    @Override
    public String toString() {
        return "NotifySimNetRestoreBody{" +
                '}' + super.toString();
    }
}
