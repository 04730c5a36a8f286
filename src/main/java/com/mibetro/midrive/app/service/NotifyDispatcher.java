/*
 * Turns server notification messages into typed handler objects and marks them read on the server.
 * convertNotifyMsg picks a parser by the message type. Community and system bodies are bound
 * locally with fastjson, device-related types are offered to each platform plugin in turn, and
 * type 1 falls back to parseSimBody. The plugins are copied once from MiDrive's plugin map when
 * the shared instance is built, and the same list attaches a device to parsed SIM bodies.
 * Whichever path is taken, the message ends up carrying a non-null handler, because unparsed or
 * unresolvable bodies get NotifyUnknowType.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.account.request.UpdateNotifyStatusRequest;
import com.mibetro.midrive.app.model.NotifyMedalBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityFeedDeleteBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityMsgBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityReplyDeleteBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunityReportBody;
import com.mibetro.midrive.app.model.notify.NotifyCommunitySelectionBody;
import com.mibetro.midrive.app.model.notify.NotifySystemMsgBody;
import com.mibetro.midrive.app.model.notify.NotifySystemMsgOldBody;
import com.mibetro.midrive.app.model.notify.NotifyUnknowType;
import com.mibetro.midrive.app.model.notify.sim.NotifyExpiring;
import com.mibetro.midrive.app.model.notify.sim.NotifyFirstIntoNet;
import com.mibetro.midrive.app.model.notify.sim.NotifyGotPay;
import com.mibetro.midrive.app.model.notify.sim.NotifyOver;
import com.mibetro.midrive.app.model.notify.sim.NotifyRestore;
import com.mibetro.midrive.app.model.notify.sim.NotifySIMMsgBody;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.service.IPlatformPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyDispatcher {

    /**
     * Snapshot of the platform plugins taken in the constructor, so plugins added to the map later
     * are not seen. The map's value order decides which plugin is asked first and therefore which
     * one wins.
     */
    private final List<IPlatformPlugin> plugins = new ArrayList<>();
    private Context context;
    private static NotifyDispatcher instance;

    public NotifyDispatcher(Context context) {
        // The application context is kept so that the long-lived shared instance does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
        Map<String, IPlatformPlugin> platformPlugins = MiDrive.getInstanceFrom(this.context).getPlatformPlugins();
        if (platformPlugins != null && platformPlugins.size() > 0) {
            plugins.addAll(platformPlugins.values());
        }
    }

    /**
     * Lazily creates one shared instance. Only the first caller's context is used; contexts passed
     * on later calls are ignored.
     */
    public static NotifyDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyDispatcher(context);
        }
        return instance;
    }

    /**
     * Reads the numeric "type" field first, then lets fastjson bind the whole body to the class
     * that type selects. Returns null when the device type is not 43, when the type is not 4, 8,
     * 9, 10 or 11, or when the body is not readable JSON, since the type then stays -1.
     */
    public NotifySIMMsgBody parseSimBody(NotifyMsg notifyMsg) {
        String body = notifyMsg.getBody();
        int type = -1;
        try {
            JSONObject jsonObject = new JSONObject(body);
            type = jsonObject.optInt("type", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NotifySIMMsgBody notifySimBody = null;
        // The device type is compared as a boxed value, so the null check comes first to avoid
        // unboxing null.
        if (notifyMsg.getDeviceType() != null && notifyMsg.getDeviceType() == 43) {
            switch (type) {
                case 4:
                    notifySimBody = JSON.parseObject(body, NotifyFirstIntoNet.class);
                    break;
                case 8:
                    notifySimBody = JSON.parseObject(body, NotifyRestore.class);
                    break;
                case 9:
                    notifySimBody = JSON.parseObject(body, NotifyGotPay.class);
                    break;
                case 10:
                    notifySimBody = JSON.parseObject(body, NotifyOver.class);
                    break;
                case 11:
                    notifySimBody = JSON.parseObject(body, NotifyExpiring.class);
                    break;
            }
            // Builds a DeviceType key from the offline device's module and type, then stops at the
            // first plugin whose support list contains that key, matched by DeviceType equality.
            // With a non-empty deviceId, the body gets plugin.getDevice(deviceId). With an empty
            // deviceId, the search still stops there but no device is set.
            if (notifySimBody != null && notifySimBody.offlineDeviceDTO != null) {
                DeviceType deviceType = new DeviceType();
                deviceType.setModule(notifySimBody.offlineDeviceDTO.module);
                deviceType.setType(notifySimBody.offlineDeviceDTO.type);
                for (IPlatformPlugin plugin : plugins) {
                    if (plugin.supportList().contains(deviceType)) {
                        if (!TextUtils.isEmpty(notifySimBody.offlineDeviceDTO.deviceId)) {
                            notifySimBody.setDevice(plugin.getDevice(notifySimBody.offlineDeviceDTO.deviceId));
                        }
                        break;
                    }
                }
            }
        }
        return notifySimBody;
    }

    /**
     * Gives the message its handler and, when it is unread (status 1), marks it read (2) on the
     * server, as the message lists do on a tap.
     */
    public void markRead(NotifyMsg notifyMsg) {
        // The handler is attached before the status check, so messages that are already read also
        // leave with one set.
        convertNotifyMsg(notifyMsg);
        if (notifyMsg.getStatus() == 1 && notifyMsg.getId() != null) {
            // The local status changes to 2 and the read event is posted only after the server
            // reports success. On error the message stays unread locally.
            new UpdateNotifyStatusRequest(context, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    notifyMsg.setStatus(2);
                    LiveDataBus.getInstance().with("notify_msg_count_read", NotifyMsg.class).postValue(notifyMsg);
                }

                @Override
                public void onError(int code, String message) {
                }
            }).updateNotifyStatus(java.util.Collections.singletonList(notifyMsg.getId()));
        }
    }

    /**
     * Types 7, 2 and 9 are parsed locally, and 4, 5 and 6 go to each plugin until one returns a
     * handler. Type 1 tries the plugins first and uses the SIM parser only if none answers, and
     * any other type leaves the handler null. A null handler or one whose canResolve is false is
     * replaced, so callers always get a usable handler that is also stored on the message.
     */
    public NotifyMsgHandler convertNotifyMsg(NotifyMsg notifyMsg) {
        NotifyMsgHandler msgHandler = null;
        switch (notifyMsg.getType()) {
            case 7:
                msgHandler = JSON.parseObject(notifyMsg.getBody(), NotifyCommunityMsgBody.class);
                break;
            case 2:
            case 9:
                msgHandler = parseSystemMsg(notifyMsg.getBody());
                break;
            case 4:
            case 5:
            case 6:
                for (IPlatformPlugin plugin : plugins) {
                    msgHandler = plugin.convertNotifyMessage(context, notifyMsg);
                    if (msgHandler != null)
                        break;
                }
                break;

            case 1:
                for (IPlatformPlugin plugin : plugins) {
                    msgHandler = plugin.convertNotifyMessage(context, notifyMsg);
                    if (msgHandler != null)
                        break;
                }
                if (msgHandler == null) {
                    msgHandler = parseSimBody(notifyMsg);
                }
                break;
        }

        if (msgHandler == null || !msgHandler.canResolve()) {
            msgHandler = new NotifyUnknowType();
        }

        notifyMsg.setNotifyMsgHandler(msgHandler);
        return msgHandler;
    }

    /**
     * Dispatches on the "triggerType" field. Values 1 to 6 select a specific body class, with 5
     * and 6 sharing the report body. Anything else, including -1 from a missing field or
     * unparsable JSON, falls back to the old system message body. Being static, it needs neither
     * the plugins nor an instance.
     */
    public static NotifyMsgHandler parseSystemMsg(String body) {
        int triggerType = -1;
        try {
            JSONObject jsonObject = new JSONObject(body);
            triggerType = jsonObject.optInt("triggerType", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NotifySystemMsgBody msgBody = null;
        switch (triggerType) {
            case 1:
                msgBody = JSON.parseObject(body, NotifyMedalBody.class);
                break;
            case 2:
                msgBody = JSON.parseObject(body, NotifyCommunitySelectionBody.class);
                break;
            case 3:
                msgBody = JSON.parseObject(body, NotifyCommunityReplyDeleteBody.class);
                break;
            case 4:
                msgBody = JSON.parseObject(body, NotifyCommunityFeedDeleteBody.class);
                break;
            case 5:
            case 6:
                msgBody = JSON.parseObject(body, NotifyCommunityReportBody.class);
                break;
            default:
                msgBody = JSON.parseObject(body, NotifySystemMsgOldBody.class);
                break;
        }
        return msgBody;
    }
}
