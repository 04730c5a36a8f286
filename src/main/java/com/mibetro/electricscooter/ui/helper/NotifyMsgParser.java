/*
 * Turns a NotifyMsg into a typed NotifyMsgHandler. parse picks a decoder by the message type: 1
 * for SIM notices and 5 for alarms. Each decoder first reads a numeric discriminator from the JSON
 * body with org.json. It then deserializes the whole body with fastjson into the subclass that
 * matches the discriminator and tags the result with the plugin name. An unknown type or
 * discriminator gives null, not an exception.
 */
package com.mibetro.electricscooter.ui.helper;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.alarmmsg.NotifyAlarmAbnormalMsg;
import com.mibetro.electricscooter.model.alarmmsg.NotifyAlarmBatteryMsg;
import com.mibetro.electricscooter.model.alarmmsg.NotifyAlarmBleKeyDisConnectMsg;
import com.mibetro.electricscooter.model.alarmmsg.NotifyAlarmDeviceStopTimeoutMsg;
import com.mibetro.electricscooter.model.alarmmsg.NotifyAlarmFaultMsg;
import com.mibetro.electricscooter.model.alarmmsg.NotifyAlarmHealthMsg;
import com.mibetro.electricscooter.model.alarmmsg.NotifyAlarmMoveMsg;
import com.mibetro.electricscooter.model.alarmmsg.NotifyAlarmMsgBody;
import com.mibetro.electricscooter.model.alarmmsg.NotifyAlarmPassiveVideoUploadMsg;
import com.mibetro.electricscooter.model.alarmmsg.NotifyAlarmSignalMsg;
import com.mibetro.electricscooter.model.alarmmsg.NotifyAlarmVideoUploadMsg;
import com.mibetro.electricscooter.model.notifymsg.NotifySIMMsgBody;
import com.mibetro.electricscooter.model.notifymsg.NotifySimDeviceFirstTimeIntoNetBody;
import com.mibetro.electricscooter.model.notifymsg.NotifySimGotPay;
import com.mibetro.electricscooter.model.notifymsg.NotifySimInsertIllegalDeviceBody;
import com.mibetro.electricscooter.model.notifymsg.NotifySimNetCutOff;
import com.mibetro.electricscooter.model.notifymsg.NotifySimNetRestoreBody;
import com.mibetro.electricscooter.model.notifymsg.NotifySimTrafficOverBody;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMsgParser {
    /**
     * SIM类消息解析
     */
    private static final int TYPE_SIM_NOTIFY = 1;
    /**
     * 告警类消息解析
     */
    private static final int TYPE_ALARM_NOTIFY = 5;

    /**
     * Returns null for any message type other than the two constants, so callers must check for
     * null; the body string is passed on untouched.
     */
    public static NotifyMsgHandler parse(NotifyMsg msg,String plugin){
        int type = msg.getType();
        NotifyMsgHandler handler = null;
        switch (type){
            case TYPE_SIM_NOTIFY:
                handler = parseSimBody(msg.getBody(),plugin);
                break;
            case TYPE_ALARM_NOTIFY:
                handler = parseAlarmBody(msg.getBody(),plugin);
                break;
            default:
                break;
        }
        return handler;
    }

    public static NotifySIMMsgBody parseSimBody(String body,String plugin){
        // Stays -1 when the body is not valid JSON, lacks a type field, or holds a non-numeric
        // type; -1 matches no case, so the result is null.
        int type = -1;
        try {
            JSONObject jsonObject = new JSONObject(body);
            type = jsonObject.optInt("type",-1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NotifySIMMsgBody notifySIMMsgBody = null;
        // Each known type maps to one subclass, e.g. a body with "type":8 becomes a
        // NotifySimNetRestoreBody; values such as 5 or 11 have no case and leave the body null.
        switch (type){
            case 7:
                //net-cut-off
                notifySIMMsgBody = JSON.parseObject(body, NotifySimNetCutOff.class);
                break;
            case 8:
                //net-restore
                notifySIMMsgBody = JSON.parseObject(body, NotifySimNetRestoreBody.class);
                break;
            case 10:
                //traffic-over
                notifySIMMsgBody = JSON.parseObject(body, NotifySimTrafficOverBody.class);
                break;
            case 9:
                //got-pay
                notifySIMMsgBody = JSON.parseObject(body, NotifySimGotPay.class);
                break;
            case 4:
                //device-first-time-into-net
                notifySIMMsgBody = JSON.parseObject(body, NotifySimDeviceFirstTimeIntoNetBody.class);
                break;
            case 12:
                //insert-illegal-device
                notifySIMMsgBody = JSON.parseObject(body, NotifySimInsertIllegalDeviceBody.class);
                break;
        }
        // The guard is needed because an unmatched type leaves the body null.
        if(notifySIMMsgBody != null){
            notifySIMMsgBody.setPlugin(plugin);
        }
        return notifySIMMsgBody;
    }

    /**
     * Works the same way as parseSimBody but is keyed on triggerType. Several codes share a class:
     * 700, 800, 901, 1200 and 1201 all decode to NotifyAlarmBatteryMsg, and 900, 1000 and 1100
     * decode to NotifyAlarmFaultMsg.
     */
    public static NotifyAlarmMsgBody parseAlarmBody(String body,String plugin){
        // Stays -1 on invalid JSON or a missing triggerType, which falls through the switch and
        // returns null.
        int triggerType = -1 ;
        try {
            JSONObject jsonObject = new JSONObject(body);
            triggerType = jsonObject.optInt("triggerType",-1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NotifyAlarmMsgBody alarmMsgBody = null;
        switch (triggerType){
            case  100:
                alarmMsgBody = JSON.parseObject(body, NotifyAlarmAbnormalMsg.class);
                break;
            case 700:
                alarmMsgBody = JSON.parseObject(body,NotifyAlarmBatteryMsg.class);
                break;
            case 800:
                alarmMsgBody = JSON.parseObject(body,NotifyAlarmBatteryMsg.class);
                break;
            case 900:
                alarmMsgBody = JSON.parseObject(body, NotifyAlarmFaultMsg.class);
                break;
            case 901:
                alarmMsgBody = JSON.parseObject(body,NotifyAlarmBatteryMsg.class);
                break;
            case 1000:
                alarmMsgBody = JSON.parseObject(body, NotifyAlarmFaultMsg.class);
                break;
            case 1100:
                alarmMsgBody = JSON.parseObject(body, NotifyAlarmFaultMsg.class);
                break;
            case 1200:
                alarmMsgBody = JSON.parseObject(body,NotifyAlarmBatteryMsg.class);
                break;
            case 1201:
                alarmMsgBody = JSON.parseObject(body,NotifyAlarmBatteryMsg.class);
                break;
            case 1300:
                alarmMsgBody = JSON.parseObject(body,NotifyAlarmSignalMsg.class);
                break;
            case 1400:
                alarmMsgBody = JSON.parseObject(body,NotifyAlarmHealthMsg.class);
                break;
            case 1500:
                alarmMsgBody = JSON.parseObject(body,NotifyAlarmMoveMsg.class);
                break;
            case 1601:
                alarmMsgBody = JSON.parseObject(body,NotifyAlarmBleKeyDisConnectMsg.class);
                break;
            case 1602:
                alarmMsgBody = JSON.parseObject(body,NotifyAlarmDeviceStopTimeoutMsg.class);
                break;
            // 9900 and 9902 share the video upload class, while 9901 uses the passive variant.
            case 9900:
            case 9902:
                alarmMsgBody = JSON.parseObject(body,NotifyAlarmVideoUploadMsg.class);
                break;
            case 9901:
                alarmMsgBody = JSON.parseObject(body,NotifyAlarmPassiveVideoUploadMsg.class);
                break;
        }
        if(alarmMsgBody != null){
            alarmMsgBody.setPlugin(plugin);
        }
        return  alarmMsgBody;
    }
}
