/*
 * Pushes profile edits for the logged-in user. It merges fields from two model objects into one
 * UpdateUserInfo and posts that as a JSON string. Each field is copied only when its source holds
 * a value, so a null or empty source leaves that request field unset. The DBAccountUserInfo parsed
 * from the response goes to the handler.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.UpdateUserInfo;
import com.mibetro.midrive.app.service.LoginManager;

import org.json.JSONObject;

public class ApiUpdateUserInfo extends BaseHttpInteractor<DBAccountUserInfo> {
    public ApiUpdateUserInfo(Context context, ResponseHandler<DBAccountUserInfo> responseHandler) {
        super(context, responseHandler);
    }

    @Override
    public DBAccountUserInfo parseResult(JSONObject result) {
        return JSON.parseObject(result.optString("resultBodyObject"), DBAccountUserInfo.class);
    }

    /**
     * Either argument may be null because every read is guarded. Passing null for one sends only
     * the other's fields plus the token.
     */
    public void update(DBAccountUserInfo userInfo, DBAccountUser user) {//获得token

        UpdateUserInfo updateUserInfo = new UpdateUserInfo();
        // The token always comes from LoginManager, so a logged-in token is required even when
        // both arguments are null.
        updateUserInfo.setToken(LoginManager.getInstance().getUserToken().getToken());

        // Strings are checked with TextUtils.isEmpty, so "" is treated like null and left out.
        // Boxed values such as gender and birthday only need to be non-null.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getFaceImageUrl()))
            updateUserInfo.setAvatar(userInfo.getFaceImageUrl());

        if (userInfo != null && userInfo.getGender() != null)
            updateUserInfo.setGender(userInfo.getGender());

        if (userInfo != null && userInfo.getBirthday() != null)
            updateUserInfo.setBirthday(userInfo.getBirthday());

        if (userInfo != null && userInfo.getDrivingExperience() != null)
            updateUserInfo.setDriving_experience(userInfo.getDrivingExperience() + "");


        // Model names differ from the request setters, for example faceImageUrl goes to setAvatar
        // and nickName to setNick. The request model, not these getters, decides the posted keys.
        if (user != null && !TextUtils.isEmpty(user.getNickName()))
            updateUserInfo.setNick(user.getNickName());

        if (user != null && !TextUtils.isEmpty(user.getMobile()))
            updateUserInfo.setMobile(user.getMobile());

        if (user != null && !TextUtils.isEmpty(user.getEmail()))
            updateUserInfo.setEmail(user.getEmail());


        // Real name and address are read from userInfo, even though nick, mobile and email above
        // come from user.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getRealName()))
            updateUserInfo.setReal_name(userInfo.getRealName());

        if (userInfo != null && !TextUtils.isEmpty(userInfo.getAddress()))
            updateUserInfo.setAddress(userInfo.getAddress());

        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/accountApi/updateUserInfo", JSON.toJSONString(updateUserInfo), this);
    }
}
