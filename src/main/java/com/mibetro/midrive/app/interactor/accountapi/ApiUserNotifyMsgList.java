/*
 * Fetches one page of the signed-in user's account notifications, at most DEFAULT_PAGE_SIZE at a
 * time, and hands the messages to the handler as a list. The first call sends no lastTime, and
 * later calls pass a time value to page onward. parseResult unpacks resultBodyObject into a
 * NotifyPage and returns its message list.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.app.model.notifymsg.NotifyPage;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiUserNotifyMsgList extends BaseHttpInteractor<List<NotifyMsg>> {

    /**
     * Sent as the count parameter on every request, and it cannot be changed per call.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    public ApiUserNotifyMsgList(Context context, ResponseHandler<List<NotifyMsg>> responseHandler) {
        super(context, responseHandler);
    }

    public void requestNotifyList() {
        requestNotifyList(0);
    }

    public void requestNotifyList(long lastTime) {
        Map<String, String> parasMap = genParasMap();
        // The token is read from LoginManager rather than taken as an argument, so a UserToken
        // must already be held there before this call.
        parasMap.put("token", LoginManager.getInstance().getUserToken().getToken());
        // A lastTime of 0, which the no-argument overload passes, leaves the parameter out
        // entirely. Any other value, negative ones included, is sent as its decimal string.
        if (lastTime != 0) {
            parasMap.put("lastTime", String.valueOf(lastTime));
        }
        parasMap.put("count", String.valueOf(DEFAULT_PAGE_SIZE));
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/accountApi/getAccountNotify", parasMap, this);
    }

    @Override
    public List<NotifyMsg> parseResult(JSONObject jsonObject) {
        NotifyPage notifyPage = JSON.parseObject(jsonObject.optString("resultBodyObject"), NotifyPage.class);
        // A null page yields null instead of a list, so the handler must accept null.
        return notifyPage != null ? notifyPage.getNotifyMsgList() : null;
    }
}
