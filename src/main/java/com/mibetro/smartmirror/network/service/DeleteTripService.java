/*
 * Logically deletes a list of trips in one request and keeps two flags that a caller can poll.
 * responded becomes true once either onResponse or onError runs. deleteSuccess holds the parsed
 * result and is forced to false on error. deleteTrips wraps the id list in a
 * SmartMirroTripRequsetBody, converts it to a fastjson JSONObject and adds its properties to the
 * token request.
 */
package com.mibetro.smartmirror.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.smartmirror.model.SmartMirroTripRequsetBody;

import java.util.List;

import static com.mibetro.smartmirror.constants.ApiPaths.LOGICALLY_DELETED_PATH;

public class DeleteTripService extends ApiResponseListener<Boolean> {

    private boolean responded;
    private boolean deleteSuccess;

    public static final int MAX_BATCH_SIZE = 50;

    public DeleteTripService(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void deleteTrips(List<String> tripIdList) {
        SmartMirroTripRequsetBody requsetBody = new SmartMirroTripRequsetBody();
        requsetBody.setIdList(tripIdList);

        TokenRequestBody requestBody = new TokenRequestBody(context);
        // fastjson turns a plain bean into a JSONObject, which is what the cast relies on, and
        // addParams then places the bean's properties at the top level of the request.
        requestBody.addParams((JSONObject) JSON.toJSON(requsetBody));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + LOGICALLY_DELETED_PATH, requestBody.toString(), this);
    }

    public boolean isResponded() {
        return responded;
    }

    public boolean isDeleteSuccess() {
        return deleteSuccess;
    }

    @Override
    public Boolean parse(org.json.JSONObject response) {
        // A missing or non-boolean field yields false, so anything other than true counts as a
        // failed delete.
        deleteSuccess = response.optBoolean("resultBodyObject");
        return deleteSuccess;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        responded = true;
        deleteSuccess = false;
        super.onError(errCode, errMsg);
    }

    @Override
    public void onResponse(org.json.JSONObject response) {
        // The flag is set before super.onResponse so it is already true while the base class
        // handles the reply. Nothing here clears responded or deleteSuccess, so a second
        // deleteTrips call on the same instance starts with the values left by the first.
        responded = true;
        super.onResponse(response);
    }

}
