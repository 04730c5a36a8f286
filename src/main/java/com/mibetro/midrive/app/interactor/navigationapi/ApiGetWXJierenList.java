/*
 * Fetches pages of WXJierenHistory records from the navigation API. Each query posts the user's
 * token, a lastId and a page size. The reply's resultBodyObject array is parsed with fastjson into
 * a list for the handler.
 */
package com.mibetro.midrive.app.interactor.navigationapi;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.smartmirror.model.WXJierenHistory;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiGetWXJierenList extends BaseHttpInteractor<List<WXJierenHistory>> {
    /**
     * Page size used by the overloads that take no size argument.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;

    public ApiGetWXJierenList(Context context, ResponseHandler<List<WXJierenHistory>> handler) {
        super(context, handler);
    }

    /**
     * Both shorter overloads fill in DEFAULT_PAGE_SIZE; this one also sends lastId 0.
     */
    public void query() {
        query(0, DEFAULT_PAGE_SIZE);
    }

    public void query(long lastId) {
        query(lastId, DEFAULT_PAGE_SIZE);
    }

    /**
     * Numbers are sent as decimal strings because the parameter map holds only strings, e.g.
     * lastId 135 and pageSize 20 become "135" and "20".
     */
    public void query(long lastId, int pageSize) {
        Map<String, String> parasMap = genParasMap();
        parasMap.put("token", LoginManager.getInstance().getUserToken().getToken());
        parasMap.put("lastId", String.valueOf(lastId));
        parasMap.put("size", String.valueOf(pageSize));
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/navigationApi/getNavigationserviceWechattakemenList", parasMap, this);
    }

    @Override
    public List<WXJierenHistory> parseResult(JSONObject response) {
        // The parsed array is copied into a new ArrayList so the handler gets a plain mutable
        // list.
        List<WXJierenHistory> res = new ArrayList<>(JSONArray.parseArray(response.optString("resultBodyObject"), WXJierenHistory.class));
        return res;
    }
}
