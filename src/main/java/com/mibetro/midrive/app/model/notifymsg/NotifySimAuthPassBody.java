/*
 * Real-name authentication passed message with type code 3. Its title and text are fixed strings,
 * and it adds no fields of its own.
 */
package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

import com.mibetro.midrive.app.R;

public class NotifySimAuthPassBody extends NotifySIMMsgBody {

    protected NotifySimAuthPassBody() {
        super(SIM_AUTH_PASS);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_pass);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.notify_sim_pass_body);
    }

    @Override
    public String toString() {
        // The braces stay empty because this class has no fields of its own. The inherited
        // deviceId, imsi and type follow through the base toString.
        return "NotifySimAuthPassBody{" +
                '}' + super.toString();
    }
}
