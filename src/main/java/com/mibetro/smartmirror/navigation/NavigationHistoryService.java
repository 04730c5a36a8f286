/*
 * Loads navigation history in pages. loadLatestHistory and loadHistory both delegate to
 * loadHistoryPage with PAGE_SIZE: the first passes lastId 0 and the second passes the caller's
 * lastId. parse turns the reply into a list of WXJierenHistory.
 */
package com.mibetro.smartmirror.navigation;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.WXJierenHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NavigationHistoryService extends ApiResponseListener<List<WXJierenHistory>> {

    /**
     * Page size used by the two convenience loaders; loadHistoryPage accepts any size.
     */
    public static final int PAGE_SIZE = 20;

    public NavigationHistoryService(Context context, ResponseListener<List<WXJierenHistory>> callback) {
        super(context, callback);
    }

    /**
     * For example, lastId 57 sends lastId "57" and size "20".
     */
    public void loadHistory(long lastId) {
        loadHistoryPage(lastId, PAGE_SIZE);
    }

    public void loadLatestHistory() {
        loadHistoryPage(0, PAGE_SIZE);
    }

    public void loadHistoryPage(long lastId, int size) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("lastId", String.valueOf(lastId));
        requestBody.addParam("size", String.valueOf(size));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/navigationApi/getNavigationserviceWechattakemenList",
                requestBody.toString(),
                this);
    }

    @Override
    public List<WXJierenHistory> parse(JSONObject json) {
        List<WXJierenHistory> histories = JSON.parseArray(json.optString("resultBodyObject"), WXJierenHistory.class);
        // When parsing yields null, for instance because the field is missing, an empty list is
        // returned so the caller never receives null.
        if (histories == null) {
            return new ArrayList<>();
        }
        // Copies into a new ArrayList, so the caller always gets a mutable ArrayList.
        return new ArrayList<>(histories);
    }
}
