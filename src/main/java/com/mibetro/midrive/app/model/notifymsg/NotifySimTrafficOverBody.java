package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

import com.mibetro.midrive.app.R;

/**
 * Type SIM_TRAFFIC_OVER: the SIM has used up its data for the month.
 */
public class NotifySimTrafficOverBody extends NotifySIMMsgBody {

    public NotifySimTrafficOverBody() {
        super(SIM_TRAFFIC_OVER);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_traffic_over);
    }

    @Override
    public String getMessage(Context context) {
        String imsi = getImsi().substring(getImsi().length() - 4);
        return context.getString(R.string.notify_sim_traffic_over_body, imsi);
    }
}
