/*
 * SIM first-registration message. It uses type code 1 and returns two fixed string resources for
 * its title and text.
 */
package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

import com.mibetro.midrive.app.R;

public class NotifyFirstRegisterBody extends NotifySIMMsgBody {

    /**
     * Protected constructor with no arguments; genBody obtains an instance through fastjson when
     * the type key is 1.
     */
    protected NotifyFirstRegisterBody() {
        super(SIM_FIRST_TIME_REGISTER);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_firsttime_register);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.notify_sim_firsttime_register_body);
    }
}
