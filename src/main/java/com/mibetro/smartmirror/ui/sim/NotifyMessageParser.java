/*
 * Turns a raw notification into a typed body object. parseMsg picks a branch from the outer
 * message type: SIM messages go through parseSimBody, parking-monitor messages are bound straight
 * to their body class with fastjson, and any other type yields null. parseSimBody first reads the
 * inner "type" field with org.json. It then binds the whole body string with fastjson to the class
 * for that type and stamps the plugin name on the result. Both methods are static and keep no
 * state between calls.
 */
package com.mibetro.smartmirror.ui.sim;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.smartmirror.model.notifymsg.NotifyFirstRegisterBody;
import com.mibetro.smartmirror.model.notifymsg.NotifyParkingMonitorMsgBody;
import com.mibetro.smartmirror.model.notifymsg.NotifySIMMsgBody;
import com.mibetro.smartmirror.model.notifymsg.NotifySimAuthFailBody;
import com.mibetro.smartmirror.model.notifymsg.NotifySimAuthPassBody;
import com.mibetro.smartmirror.model.notifymsg.NotifySimDeviceFirstTimeIntoNetBody;
import com.mibetro.smartmirror.model.notifymsg.NotifySimGotPay;
import com.mibetro.smartmirror.model.notifymsg.NotifySimInsertIllegalDeviceBody;
import com.mibetro.smartmirror.model.notifymsg.NotifySimMoveInDeviceBody;
import com.mibetro.smartmirror.model.notifymsg.NotifySimMoveOutDeviceBody;
import com.mibetro.smartmirror.model.notifymsg.NotifySimNetCutOff;
import com.mibetro.smartmirror.model.notifymsg.NotifySimNetRestoreBody;
import com.mibetro.smartmirror.model.notifymsg.NotifySimTrafficOverBody;
import com.mibetro.smartmirror.model.notifymsg.NotifySimTrafficPackageExpiringBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessageParser {

    /**
     * Outer type codes read from NotifyMsg.getType(); parseMsg handles only these two values.
     */
    public final static int MSG_TYPE_SIM = 1;
    public final static int MSG_TYPE_PARKING_MONITOR = 4;

    /**
     * Returns null for any other outer type, so callers must null-check. The plugin argument
     * reaches only SIM bodies; a parking-monitor body is returned as fastjson built it, with no
     * plugin set.
     */
    public static NotifyMsgHandler parseMsg(NotifyMsg notifyMsg, String plugin) {
        int type = notifyMsg.getType();
        switch (type){
            case MSG_TYPE_SIM:
                return parseSimBody(notifyMsg.getBody(), plugin);
            case MSG_TYPE_PARKING_MONITOR:
                return JSON.parseObject(notifyMsg.getBody(),NotifyParkingMonitorMsgBody.class);
        }
        return null;
    }

    /**
     * Inner codes matched against the "type" field inside a SIM message body; each one chooses the
     * class the whole body is bound to.
     */
    public final static int SIM_TYPE_FIRST_REGISTER = 1;
    public final static int SIM_TYPE_AUTH_FAIL = 2;
    public final static int SIM_TYPE_AUTH_PASS = 3;
    public final static int SIM_TYPE_FIRST_INTO_NET = 4;
    public final static int SIM_TYPE_MOVE_OUT = 5;
    public final static int SIM_TYPE_MOVE_IN = 6;
    public final static int SIM_TYPE_NET_CUT_OFF = 7;
    public final static int SIM_TYPE_NET_RESTORE = 8;
    public final static int SIM_TYPE_GOT_PAY = 9;
    public final static int SIM_TYPE_TRAFFIC_OVER = 10;
    public final static int SIM_TYPE_TRAFFIC_PACKAGE_EXPIRING = 11;
    public final static int SIM_TYPE_INSERT_ILLEGAL_DEVICE = 12;

    public static NotifySIMMsgBody parseSimBody(String body, String plugin){
        // -1 stays as the type when the body is not valid JSON or has no usable "type" field, and
        // -1 matches no case below, so such input yields null.
        int type = -1;
        try {
            // org.json is used only to peek at the type field; fastjson then binds the full
            // string, so the body text is parsed twice. For example {"type":3,...} becomes a
            // NotifySimAuthPassBody.
            JSONObject jsonObject = new JSONObject(body);
            type = jsonObject.optInt("type", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NotifySIMMsgBody bodyObject = null;
        switch (type){
            case SIM_TYPE_FIRST_REGISTER:
                bodyObject = JSON.parseObject(body, NotifyFirstRegisterBody.class);
                break;
            case SIM_TYPE_AUTH_FAIL:
                bodyObject = JSON.parseObject(body, NotifySimAuthFailBody.class);
                break;
            case SIM_TYPE_AUTH_PASS:
                bodyObject = JSON.parseObject(body, NotifySimAuthPassBody.class);
                break;
            case SIM_TYPE_FIRST_INTO_NET:
                bodyObject = JSON.parseObject(body, NotifySimDeviceFirstTimeIntoNetBody.class);
                break;
            case SIM_TYPE_MOVE_OUT:
                bodyObject = JSON.parseObject(body, NotifySimMoveOutDeviceBody.class);
                break;
            case SIM_TYPE_MOVE_IN:
                bodyObject = JSON.parseObject(body, NotifySimMoveInDeviceBody.class);
                break;
            case SIM_TYPE_NET_CUT_OFF:
                bodyObject = JSON.parseObject(body, NotifySimNetCutOff.class);
                break;
            case SIM_TYPE_NET_RESTORE:
                bodyObject = JSON.parseObject(body, NotifySimNetRestoreBody.class);
                break;
            case SIM_TYPE_GOT_PAY:
                bodyObject = JSON.parseObject(body, NotifySimGotPay.class);
                break;
            case SIM_TYPE_TRAFFIC_OVER:
                bodyObject = JSON.parseObject(body, NotifySimTrafficOverBody.class);
                break;
            case SIM_TYPE_TRAFFIC_PACKAGE_EXPIRING:
                bodyObject = JSON.parseObject(body, NotifySimTrafficPackageExpiringBody.class);
                break;
            case SIM_TYPE_INSERT_ILLEGAL_DEVICE:
                bodyObject = JSON.parseObject(body, NotifySimInsertIllegalDeviceBody.class);
                break;
        }
        // Unknown types such as 0 or 13 leave bodyObject null, and this check keeps setPlugin from
        // being called on it.
        if (bodyObject != null) {
            bodyObject.setPlugin(plugin);
        }
        return bodyObject;
    }
}
