/*
 * Base class of all SIM notification bodies, and the factory that turns a raw JSON string into the
 * matching subclass. genBody first reads only the numeric type with org.json. It then hands the
 * whole string to fastjson to bind into the subclass that the type selects. Each subclass passes
 * its own code to this constructor and supplies its own title and message text. deviceId, imsi and
 * type are inherited fields that the subclasses read for their text and toString output.
 */
package com.mibetro.midrive.app.model.notifymsg;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有 SIM 消息的 content 都带有 deviceId、imsi 和 type，type 为下面定义的消息类型之一
 */
public abstract class NotifySIMMsgBody extends NotifyMsgBaseBody {

    /**
     * Type codes. Each of 1 to 11 selects exactly one subclass in genBody; 0 has no case of its
     * own and falls to the default branch.
     */
    public static final int UNKNOWN                             = 0;
    public static final int SIM_FIRST_TIME_REGISTER             = 1;    //	首次注册
    public static final int SIM_AUTH_DENY                       = 2;    //	实名认证失败
    public static final int SIM_AUTH_PASS                       = 3;    //	实名认证通过
    public static final int SIM_DEVICE_FIRST_TIME_INTO_NETWORK  = 4;    //	设备首次接入网络
    public static final int SIM_MOVE_OUT_DEVICE                 = 5;    //	设备移除接入网络
    public static final int SIM_MOVE_IN_DEVICE                  = 6;    //	设备接入网络
    public static final int SIM_NETWORK_CUTOFF                  = 7;    //	网络断开
    public static final int SIM_NETWORK_RESTORE                 = 8;    //	网络恢复
    public static final int SIM_GOT_PAY                         = 9;    //	收到付款
    public static final int SIM_TRAFFIC_OVER                    = 10;   //	到达额度上限
    public static final int SIM_TRAFFIC_PACKAGE_EXPIRING        = 11;   //	流量包到期提醒

    public NotifySIMMsgBody(int type) {
        super(type);
    }

    @Override
    public String toString() {
        return "NotifySIMMsgBody{" +
                "deviceId='" + deviceId + '\'' +
                ", imsi='" + imsi + '\'' +
                ", type=" + type +
                '}';
    }

    public static NotifySIMMsgBody genBody(String body){
        // -1 stays in place when body is not valid JSON or when its type key is missing or not an
        // integer, so such input reaches the default branch.
        int type = -1;
        try {
            JSONObject jsonObject = new JSONObject(body);
            type = jsonObject.optInt("type", -1);
        } catch (JSONException e) {
            // A parse failure is only printed. The method goes on to the switch with type -1 and
            // passes the same string to fastjson there.
            e.printStackTrace();
        }
        NotifySIMMsgBody notifyMsgBody;
        // Example: {"type":7,"reason":1} gives type 7, so the same string is bound into
        // NotifySimNetCutOff and its reason becomes 1.
        switch (type){
            case SIM_FIRST_TIME_REGISTER:
                notifyMsgBody = JSON.parseObject(body, NotifyFirstRegisterBody.class);
                break;
            case SIM_AUTH_DENY:
                notifyMsgBody = JSON.parseObject(body, NotifySimAuthFailBody.class);
                break;
            case SIM_AUTH_PASS:
                notifyMsgBody = JSON.parseObject(body, NotifySimAuthPassBody.class);
                break;
            case SIM_DEVICE_FIRST_TIME_INTO_NETWORK:
                notifyMsgBody = JSON.parseObject(body, NotifySimDeviceFirstTimeIntoNetBody.class);
                break;
            case SIM_MOVE_OUT_DEVICE:
                notifyMsgBody = JSON.parseObject(body, NotifySimMoveOutDeviceBody.class);
                break;
            case SIM_MOVE_IN_DEVICE:
                notifyMsgBody = JSON.parseObject(body, NotifySimMoveInDeviceBody.class);
                break;
            case SIM_NETWORK_CUTOFF:
                notifyMsgBody = JSON.parseObject(body, NotifySimNetCutOff.class);
                break;
            case SIM_NETWORK_RESTORE:
                notifyMsgBody = JSON.parseObject(body, NotifySimNetRestoreBody.class);
                break;
            case SIM_GOT_PAY:
                notifyMsgBody = JSON.parseObject(body, NotifySimGotPay.class);
                break;
            case SIM_TRAFFIC_OVER:
                notifyMsgBody = JSON.parseObject(body, NotifySimTrafficOverBody.class);
                break;
            case SIM_TRAFFIC_PACKAGE_EXPIRING:
                notifyMsgBody = JSON.parseObject(body, NotifySimTrafficPackageExpiringBody.class);
                break;
            default:
                // Any unlisted code falls here, including 0, -1 and anything from 12 upward. The
                // result is NotifyUnknowBody, which shows the fixed unknown strings.
                notifyMsgBody = JSON.parseObject(body, NotifyUnknowBody.class);
        }

        return notifyMsgBody;
    }
}
