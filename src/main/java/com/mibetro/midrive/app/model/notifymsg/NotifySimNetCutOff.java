/*
 * Network cut-off message, type code 7. The text depends on the reason code bound from the JSON.
 */
package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

import com.mibetro.midrive.app.R;

/**
 * reason  int  原因码，1是额度用尽，2是运营商要求，3是认证中，其他为未知。
 */
public class NotifySimNetCutOff extends NotifySIMMsgBody {
    /**
     * Reason codes. Any other value, including 0 when the key is absent, uses the other-reason
     * text.
     */
    public static final int REASON_CAPACITY_OUT = 1;
    public static final int REASON_CARRIER_REQUIRED = 2;
    public static final int REASON_AUTH = 3;
    /**
     * Package-private int that fastjson fills through setReason; it defaults to 0.
     */
    int reason;

    protected NotifySimNetCutOff() {
        super(SIM_NETWORK_CUTOFF);
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "NotifySimNetCutOff{" +
                "reason=" + reason +
                '}' + super.toString();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_net_cutoff);
    }

    @Override
    public String getMessage(Context context) {
        // The IMSI tail is taken before the switch, so every reason needs an IMSI of at least four
        // characters. For example, reason 2 with an IMSI ending in 5678 fills 5678 into the
        // reason2 string.
        String imsi = getImsi().substring(getImsi().length() - 4);
        String action;
        switch (reason){
            case REASON_CAPACITY_OUT:
                action = context.getString(R.string.notify_sim_net_cutoff_reason1, imsi);
                break;
            case REASON_CARRIER_REQUIRED:
                action = context.getString(R.string.notify_sim_net_cutoff_reason2, imsi);
                break;
            case REASON_AUTH:
                action = context.getString(R.string.notify_sim_net_cutoff_reason3, imsi);
                break;
            default:
                action = context.getString(R.string.notify_sim_net_cutoff_reason_other, imsi);
        }

        return action;
    }
}
