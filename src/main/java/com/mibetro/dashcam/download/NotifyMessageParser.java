/*
 * Turns notification messages into typed body objects. Only messages of type 6 are parsed; the
 * rest give null. The body's triggerType number selects a fastjson target class, and the plugin
 * name is then stored on the result.
 */
package com.mibetro.dashcam.download;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.notify.NotifyFenceMsg;
import com.mibetro.dashcam.model.notify.NotifyHighTemperatureMsg;
import com.mibetro.dashcam.model.notify.NotifyLowPower;
import com.mibetro.dashcam.model.notify.NotifyMsgBody;
import com.mibetro.dashcam.model.notify.NotifyParkVideoStartMsg;
import com.mibetro.dashcam.model.notify.NotifyParkVideoUploadMsg;
import com.mibetro.dashcam.model.notify.NotifyRemotePhotoUploadMsg;
import com.mibetro.dashcam.model.notify.NotifyRemoteVideoUploadMsg;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessageParser {

    private static final int TYPE_TRIGGER_NOTIFY = 6;

    private static final int ERROR_BODY_TYPE = -1;

    /**
     * The body is returned as a NotifyMsgHandler, so NotifyMsgBody must be assignable to that
     * type.
     */
    public static NotifyMsgHandler parseNotifyMsg(NotifyMsg msg, String plugin) {
        if (msg.getType() == TYPE_TRIGGER_NOTIFY) {
            return parseNotifyBody(msg.getBody(), plugin);
        }
        return null;
    }

    public static NotifyMsgBody parseNotifyBody(String content, String plugin) {
        int triggerType = ERROR_BODY_TYPE;
        // org.json first reads only triggerType. Malformed JSON is logged and leaves -1, which
        // matches no case, so the result is null.
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A body without triggerType also yields -1.
            triggerType = jsonObject.optInt("triggerType", ERROR_BODY_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NotifyMsgBody body = null;
        // The whole content is parsed again into the class for its code, for example 2002 into
        // NotifyFenceMsg. Codes not listed leave body null.
        switch (triggerType) {
            case 2001:
                body = JSON.parseObject(content, NotifyParkVideoStartMsg.class);
                break;
            case 2002:
                body = JSON.parseObject(content, NotifyFenceMsg.class);
                break;
            case 2003:
                body = JSON.parseObject(content, NotifyHighTemperatureMsg.class);
                break;
            case 2004:
                body = JSON.parseObject(content, NotifyLowPower.class);
                break;
            case 2901:
                body = JSON.parseObject(content, NotifyParkVideoUploadMsg.class);
                break;
            case 2902:
                body = JSON.parseObject(content, NotifyRemoteVideoUploadMsg.class);
                break;
            case 2903:
                body = JSON.parseObject(content, NotifyRemotePhotoUploadMsg.class);
                break;
        }
        // The plugin is set only on a parsed body.
        if (body != null) {
            body.setPlugin(plugin);
        }
        return body;
    }

}
