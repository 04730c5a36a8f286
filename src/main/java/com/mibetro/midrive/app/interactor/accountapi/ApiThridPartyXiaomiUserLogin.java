/*
 * Exchanges a third-party account access token for this app's UserToken by posting it to the login
 * endpoint. The parsed token goes to the handler, and nothing in this class stores it.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.UserToken;

import java.util.Map;

import org.json.JSONObject;

public class ApiThridPartyXiaomiUserLogin extends BaseHttpInteractor<UserToken> {
    public ApiThridPartyXiaomiUserLogin(Context context, ResponseHandler<UserToken> responseHandler) {
        super(context,responseHandler);
    }

    @Override
    public UserToken parseResult(JSONObject result) {

        return JSON.parseObject(result.optString("resultBodyObject"),UserToken.class);

    }


    public void login(String accessToken){
        Map<String,String> paras = genParasMap();
        // appType is sent as text, like every value in the parameter map.
        paras.put("appType",2 + "");
        paras.put("xiaomiAccessToken",accessToken);
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN+"/accountApi/thridPartyXiaomiUserLogin",paras,this);
    }

}
