/*
 * Real-name authentication failure message with type code 2; its title and text are fixed string
 * resources.
 */
package com.mibetro.midrive.app.model.notifymsg;

import android.content.Context;

import com.mibetro.midrive.app.R;

/**
 * remark  String  备注。失败的话remark里面会有原因。
 */
public class NotifySimAuthFailBody extends NotifySIMMsgBody {

    /**
     * Package-private field that fastjson fills through setRemark. getMessage does not use it, so
     * the reason is reachable only through getRemark and toString.
     */
    String remark;

    protected NotifySimAuthFailBody() {
        super(SIM_AUTH_DENY);
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.notify_sim_auth_fail);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.notify_sim_auth_fail_body);
    }

    @Override
    public String toString() {
        return "NotifySimAuthFailBody{" +
                "remark=" + remark +
                '}' + super.toString();
    }
}
