/*
 * Traffic package expiry reminder, type code 11. Codes 1 to 4 each pick a matching title and body
 * resource; 0 or any other code gives the unknown title and content.
 */
package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

import com.mibetro.midrive.app.R;

/**
 * 流量包到期提醒，notifyContentType 决定标题和内容
 */
public class NotifySimTrafficPackageExpiringBody extends NotifySIMMsgBody {
    /**
     * Public field with accessors. It defaults to 0 when the key is absent, which selects the
     * unknown strings.
     */
    public int notifyContentType;

    public int getNotifyContentType() {
        return notifyContentType;
    }

    public void setNotifyContentType(int notifyContentType) {
        this.notifyContentType = notifyContentType;
    }

    protected NotifySimTrafficPackageExpiringBody() {
        super(SIM_TRAFFIC_PACKAGE_EXPIRING);
    }

    @Override
    public String getTitle(Context context) {
        String title;
        // This switch and the one in getMessage use the same codes. A new kind needs a case in
        // both, or the title and text will come from different kinds.
        switch (notifyContentType){
            case 1:
                title = context.getString(R.string.notify_sim_traffic_packge_expiring_1);
                break;
            case 2:
                title = context.getString(R.string.notify_sim_traffic_packge_expiring_2);
                break;
            case 3:
                title = context.getString(R.string.notify_sim_traffic_packge_expiring_3);
                break;
            case 4:
                title = context.getString(R.string.notify_sim_traffic_packge_expiring_4);
                break;
            default:
                title = context.getString(R.string.notify_unknow_type);
                break;
        }
        return title;
    }

    @Override
    public String getMessage(Context context) {
        String message;
        // The IMSI tail is taken before the switch, so even the default branch, which does not use
        // it, throws on a null IMSI or one shorter than four characters.
        String imsi = this.imsi.substring(this.imsi.length() - 4);
        switch (notifyContentType){
            case 1:
                message = context.getString(R.string.notify_sim_traffic_packge_expiring_body_1, imsi);
                break;
            case 2:
                message = context.getString(R.string.notify_sim_traffic_packge_expiring_body_2, imsi);
                break;
            case 3:
                message = context.getString(R.string.notify_sim_traffic_packge_expiring_body_3, imsi);
                break;
            case 4:
                message = context.getString(R.string.notify_sim_traffic_packge_expiring_body_4, imsi);
                break;
            default:
                message = context.getString(R.string.notify_unknow_content);
                break;
        }
        return message;
    }

    @Override
    public String toString() {
        // The base toString goes inside the braces here, giving for example
        // NotifySimTrafficPackageExpiringBody{ notifyContentType=2NotifySIMMsgBody{...}}.
        return "NotifySimTrafficPackageExpiringBody{" +
                " notifyContentType=" + notifyContentType + super.toString()+
                '}';
    }
}
