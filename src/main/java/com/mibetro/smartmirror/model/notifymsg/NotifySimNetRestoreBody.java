/*
 * Supplies the title and body of a SIM network restore notice. The body carries the SIM's
 * four-character suffix. It is not clickable, has no action label, and both click handlers are
 * empty.
 */
package com.mibetro.smartmirror.model.notifymsg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.smartmirror.R;

public class NotifySimNetRestoreBody extends NotifySIMMsgBody {

    @Override
    public String getMessage(Context context) {

        String simLastStr = null;
        // Uses msisdn only for simType 2 with a non-empty value, and imsi otherwise. The chosen
        // string must have at least four characters.
        if(simType == 2 && !TextUtils.isEmpty(msisdn)){
            simLastStr = msisdn.substring(msisdn.length() - 4);
        }else {
            simLastStr = imsi.substring(imsi.length()-4);
        }
        // The body2 resource takes exactly one argument, the SIM suffix.
        String message = context.getString(R.string.sm_notify_sim_net_restore_body2, simLastStr);
        return message;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.sm_notify_sim_net_restore);
    }

    @Override
    public void handleOnClick(Context context) {

    }

    @Override
    public void handleOnClick(CustomActivity activity, View view) {

    }

    @Override
    public String toString() {
        // Shows empty braces and then the parent's toString.
        return "NotifySimNetRestoreBody{" +
                '}'+super.toString();
    }

    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public String getActionName(Context context) {
        return null;
    }
}
