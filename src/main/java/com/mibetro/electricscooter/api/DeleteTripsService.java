/*
 * Asks the server to logically delete a list of trips and reports a Boolean outcome. Besides the
 * listener callback, it records responded and result flags that a caller can poll. deleteTrips
 * wraps the id list in ElstTripRequsetBody and flattens it to a JSON object. That object is merged
 * into the token body before posting.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.electricscooter.model.ElstTripRequsetBody;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

public class DeleteTripsService extends ApiResponseListener<Boolean> {
    public static final int BATCH_SIZE = 50;
    // Set once the server has answered, whether with success or error
    private boolean responded;
    /**
     * Outcome of the last reply: the server's boolean after a parsed response, or false after an
     * error. It stays false until either happens.
     */
    private boolean result;

    public DeleteTripsService(Context context, ResponseListener<Boolean> listener) {
        super(context, listener);
    }

    public void deleteTrips(List<String> ids) {
        ElstTripRequsetBody body = new ElstTripRequsetBody();
        body.setIdList(ids);
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // fastjson's toJSON turns the bean into a JSONObject, so its properties, such as the id
        // list, become top-level request parameters.
        requestBody.addParams((JSONObject) JSON.toJSON(body));
        getDefaultOptions().postBody(configProvider.getBaseUrl() + "/accountApi/logicallyDeleted", requestBody.toString(), this);
    }

    public boolean isResponded() {
        return responded;
    }

    public boolean isResult() {
        return result;
    }

    @Override
    public Boolean parse(org.json.JSONObject jbody) {
        result = jbody.optBoolean("resultBodyObject");
        return result;
    }

    @Override
    public void onError(int code, String message) {
        // Both flags are set before delegating, so a poller sees a finished, failed delete.
        responded = true;
        result = false;
        super.onError(code, message);
    }

    @Override
    public void onResponse(org.json.JSONObject response) {
        // Marks the reply as received before handing it to the base class.
        responded = true;
        super.onResponse(response);
    }
}
