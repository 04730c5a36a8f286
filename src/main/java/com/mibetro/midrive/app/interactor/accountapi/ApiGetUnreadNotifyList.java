/*
 * Requests the logged-in user's unread account notifications and parses the body straight into a
 * NotifyPage, with no caching step.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.notifymsg.NotifyPage;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.Map;

import org.json.JSONObject;

public class ApiGetUnreadNotifyList extends BaseHttpInteractor<NotifyPage> {

    /**
     * requestNotifyList itself sends no page or size parameter.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    public ApiGetUnreadNotifyList(Context context, ResponseHandler<NotifyPage> responseHandler) {
        super(context, responseHandler);
    }

    @Override
    public NotifyPage parseResult(JSONObject result) {
        return JSON.parseObject(result.optString("resultBodyObject"), NotifyPage.class);
    }

    public void requestNotifyList() {//获得token
        Map<String, String> paras = genParasMap();
        // Only the token is sent, and it is read from LoginManager, so a user must be logged in.
        paras.put("token", LoginManager.getInstance().getUserToken().getToken());
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/accountApi/getUnreadAccountNotify", paras, this);
    }
}
