/*
 * Message that a device has joined the SIM's network, type code 6. It shows a shortened device
 * label and the IMSI tail.
 */
package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

import com.mibetro.midrive.app.R;

public class NotifySimMoveInDeviceBody extends NotifySIMMsgBody {

    protected NotifySimMoveInDeviceBody() {
        super(SIM_MOVE_IN_DEVICE);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_device_move_in);
    }

    @Override
    public String getMessage(Context context) {
        // The label is a fixed prefix followed by the id's last four characters, so an id ending
        // in a1b2 shows as the prefix then a1b2. deviceId and imsi must both be non-null and at
        // least four characters long.
        String deviceid = "70mai-" + this.deviceId.substring(this.deviceId.length() - 4);
        String imsi = this.imsi.substring(this.imsi.length() - 4);
        return context.getString(R.string.notify_device_move_in_body, deviceid, imsi);
    }

    @Override
    public String toString() {
        return "NotifySimMoveInDeviceBody{" +
                '}' + super.toString();
    }
}
