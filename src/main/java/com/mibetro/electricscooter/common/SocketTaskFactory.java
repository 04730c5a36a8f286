/*
 * Builds the content objects for tasks sent over the web socket and turns server replies back into
 * result objects. Request type codes are 100000 plus a task number, and their responses are 10000
 * plus the same number, so TASK_POI_REQUEST 100011 pairs with TASK_POI_RESPONSE 10011. Each built
 * task carries a generated operate id. parseTaskResult takes that id back so a failure reply can
 * be matched to the request that caused it. JSON decoding uses fastjson.
 */
package com.mibetro.electricscooter.common;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.socket.model.SendPoiSocketTaskInfo;
import com.mibetro.electricscooter.socket.model.SocketTaskBindResult;
import com.mibetro.electricscooter.socket.model.SocketTaskErrResult;
import com.mibetro.electricscooter.socket.model.SocketTaskResult;
import com.mibetro.electricscooter.socket.model.WebSocketMsgResponse;
import com.mibetro.electricscooter.socket.model.WebSocketTaskContent;
import com.mibetro.electricscooter.socket.model.WebSocketTaskInfo;
import com.mibetro.midrive.base.util.AppLog;

public class SocketTaskFactory {

    private static final String LOG_TAG = ScooterConstants.EMPTY_STRING;

    /**
     * parseTaskResult treats only this code as success; any other code is decoded as an error
     * reply.
     */
    public static final int RESPONSE_CODE_OK = 200;

    public static final int TYPE_SYSTEM_EVENT = 90001;

    public static final int TASK_BIND_REQUEST = 100001;
    public static final int TASK_BIND_RESPONSE = 10001;

    public static final int TASK_2_REQUEST = 100002;
    public static final int TASK_2_RESPONSE = 10002;

    public static final int TASK_3_REQUEST = 100003;
    public static final int TASK_3_RESPONSE = 10003;

    public static final int TASK_4_REQUEST = 100004;
    public static final int TASK_4_RESPONSE = 10004;

    public static final int TASK_5_REQUEST = 100005;
    public static final int TASK_5_RESPONSE = 10005;

    public static final int TASK_6_REQUEST = 100006;
    public static final int TASK_6_RESPONSE = 10006;

    public static final int TASK_7_REQUEST = 100007;
    public static final int TASK_7_RESPONSE = 10007;

    public static final int TASK_8_REQUEST = 100008;
    public static final int TASK_8_RESPONSE = 10008;

    public static final int TASK_9_REQUEST = 100009;
    public static final int TASK_9_RESPONSE = 10009;

    public static final int TASK_POI_REQUEST = 100011;
    public static final int TASK_POI_RESPONSE = 10011;

    /**
     * Six consecutive codes, from 600 to 605.
     */
    public static final int SOCKET_ERR_TYPE_X = 600;
    public static final int SOCKET_ERR_TYPE_Y = 601;
    public static final int SOCKET_ERR_TYPE_Z = 602;
    public static final int SOCKET_ERR_TYPE_A = 603;
    public static final int SOCKET_ERR_TYPE_B = 604;
    public static final int SOCKET_ERR_TYPE_C = 605;

    /**
     * The timestamp and the operate id come from two separate clock reads, so they can differ by a
     * millisecond. Two tasks built in the same millisecond get the same operate id.
     */
    public static WebSocketTaskContent createTaskContent(String deviceId, int type) {
        WebSocketTaskContent content = new WebSocketTaskContent();
        content.setDeviceId(deviceId);
        content.setTs(System.currentTimeMillis());
        content.setType(type);
        WebSocketTaskInfo webSocketTaskInfo = new WebSocketTaskInfo();
        webSocketTaskInfo.setOperateId("socket-task--" + System.currentTimeMillis());
        content.setObj(webSocketTaskInfo);
        return content;
    }

    /**
     * The type is fixed to TASK_POI_REQUEST. The POI fields go into a SendPoiSocketTaskInfo, which
     * takes the place of the plain task info as the content object.
     */
    public static WebSocketTaskContent createPoiTaskContent(String deviceId, String poi, String address, String lng, String lat, long triggerTs) {
        WebSocketTaskContent content = new WebSocketTaskContent();
        content.setDeviceId(deviceId);
        content.setTs(System.currentTimeMillis());
        content.setType(TASK_POI_REQUEST);
        SendPoiSocketTaskInfo sendPoiSocketTaskInfo = new SendPoiSocketTaskInfo();
        sendPoiSocketTaskInfo.setOperateId("socket-task--" + System.currentTimeMillis());
        sendPoiSocketTaskInfo.setPoi(poi);
        sendPoiSocketTaskInfo.setAddress(address);
        sendPoiSocketTaskInfo.setLng(lng);
        sendPoiSocketTaskInfo.setLat(lat);
        sendPoiSocketTaskInfo.setTriggerTs(triggerTs);
        content.setObj(sendPoiSocketTaskInfo);
        return content;
    }

    /**
     * Chooses the result class by the request type, not the response type, so callers pass the
     * type they sent. With code 200, a bind request decodes to SocketTaskBindResult, the other
     * listed requests decode to SocketTaskResult, and any other type returns null. A null taskType
     * throws NullPointerException when unboxed in the switch.
     */
    public static SocketTaskResult parseTaskResult(String requestOperateId, Integer taskType, WebSocketMsgResponse response) {
        AppLog.logDebug(LOG_TAG, "parse socket command  id " + requestOperateId + "  type : " + taskType);
        SocketTaskResult result = null;
        if (RESPONSE_CODE_OK == response.getCode()) {
            switch (taskType) {
                case TASK_BIND_REQUEST:
                    result = JSON.parseObject(response.getObject(), SocketTaskBindResult.class);
                    break;
                case TASK_POI_REQUEST:
                case TASK_2_REQUEST:
                case TASK_3_REQUEST:
                case TASK_4_REQUEST:
                case TASK_5_REQUEST:
                case TASK_6_REQUEST:
                case TASK_7_REQUEST:
                case TASK_8_REQUEST:
                case TASK_9_REQUEST:
                    result = JSON.parseObject(response.getObject(), SocketTaskResult.class);
                    break;
                default:
                    break;
            }
        } else {
            // 失败
            SocketTaskErrResult errResult = JSON.parseObject(response.getObject(), SocketTaskErrResult.class);
            // A failure reply is returned only when its origin operate id equals the request's id,
            // so a failure for a different request yields null. requestOperateId must not be null
            // at this point.
            if (requestOperateId.equals(errResult.getOrignOperateId())) {
                result = errResult;
            }
        }
        return result;
    }


}
