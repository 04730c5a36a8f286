/*
 * Deletes navigation history entries by id. deleteHistory boxes the varargs ids into a list and
 * wraps it in a WeiXinJieRenDelRequest. It converts that bean to a fastjson object, merges its
 * fields into the token-carrying body and then posts it.
 */
package com.mibetro.smartmirror.navigation;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.WeiXinJieRenDelRequest;

import java.util.ArrayList;
import java.util.List;

public class DeleteNavigationListService extends ApiResponseListener<Boolean> {

    public DeleteNavigationListService(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void deleteHistory(long... ids) {
        // A call with no ids still builds and posts an empty id list.
        List<Long> idIsList = new ArrayList<>();
        for (long id : ids) {
            idIsList.add(id);
        }
        WeiXinJieRenDelRequest request = new WeiXinJieRenDelRequest();
        request.setIdList(idIsList);
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // The cast relies on JSON.toJSON turning a bean into a JSONObject, and addParams places
        // its fields at the top level of the body.
        requestBody.addParams((JSONObject) JSON.toJSON(request));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/navigationApi/deleteWechattakemenByIdList",
                requestBody.toString(),
                this);
    }

    @Override
    public Boolean parse(org.json.JSONObject json) {
        // The reply body is never read, so any response that reaches parse becomes true.
        return true;
    }
}
