/*
 * Fetches account notifications from getAccountNotify in pages of PAGE_SIZE, optionally filtered
 * by status and device id. fetchNotifies is fetchNotifiesAfter without a time cursor. parse
 * unwraps the message list from a NotifyPage and runs each message through NotifyDispatcher's
 * convertNotifyMsg before returning the list.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.NotifyPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.NotifyDispatcher;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

public class NotifyRequest extends ApiResponseListener<List<NotifyMsg>> {

    public static final int PAGE_SIZE = 10;

    public NotifyRequest(Context context, ResponseListener<List<NotifyMsg>> callback) {
        super(context, callback);
    }

    /**
     * Delegates with a null cursor, so lastTime is left out of the body.
     */
    public void fetchNotifies(Integer status, String did) {
        fetchNotifiesAfter(null, status, did);
    }

    public void fetchNotifiesAfter(Long t, Integer status, String did) {
        TokenRequestBody body = new TokenRequestBody(context);
        if (t != null) {
            body.addParam("lastTime", t);
        }
        // Only positive statuses are sent. For example, status 2 adds "status":2, while null, 0 or
        // a negative value adds no status filter.
        if (status != null && status > 0) {
            body.addParam("status", status);
        }
        body.addParam("count", PAGE_SIZE);
        // A null or empty device id likewise means no device filter.
        if (!TextUtils.isEmpty(did)) {
            body.addParam("deviceId", did);
        }

        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/getAccountNotify",
                        body.toString(),
                        this);
    }

    @Override
    public List<NotifyMsg> parse(JSONObject result) {
        NotifyPage page = JSON.parseObject(result.optString("resultBodyObject"), NotifyPage.class);
        if (page != null) {
            List<NotifyMsg> list = page.getNotifyMsgList();
            if(list!=null){
                for(NotifyMsg msg:list){
                    // Each message object is converted in place, so the returned list is the
                    // page's own list holding the converted messages.
                    NotifyDispatcher.getInstance(context).convertNotifyMsg(msg);
                }
            }
            return list;
        }
        // null is returned when the page itself cannot be parsed. A page without a list also gives
        // null, through the return above.
        return null;
    }

}
