/*
 * Sends the user's feedback text, with an optional contact string, to the account feedback
 * endpoint. The token comes from the LoginManager singleton, so a logged-in token must exist
 * before request is called. parseResult ignores the response body and always returns true.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.service.LoginManager;

import java.util.Map;

import org.json.JSONObject;

public class ApiAddAccountFeedBack extends BaseHttpInteractor<Boolean> {
    public ApiAddAccountFeedBack(Context context, ResponseHandler<Boolean> responseHandler) {
        super(context,responseHandler);
    }

    @Override
    public Boolean parseResult(JSONObject result) {

        return true;

    }

    public void request(String feedback, String contact) {
        // Empty or null feedback returns at once, so no request goes out and nothing is posted.
        if(TextUtils.isEmpty(feedback))return;
        Map<String,String> paras = genParasMap();
        paras.put("token",LoginManager.getInstance().getUserToken().getToken());
        paras.put("feedback",feedback);
        paras.put("contact",contact);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN+"/accountApi/addAccountFeedBack",paras,this);
    }
}
