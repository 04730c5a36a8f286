/*
 * Pushes profile changes to the server. updateUserInfo copies the set fields from a
 * DBAccountUserInfo and a DBAccountUser into an UpdateUserInfo bean. It merges that bean into a
 * token request body and posts it. parse maps resultBodyObject back onto a DBAccountUserInfo.
 * Either argument may be null, and its fields are then simply not sent.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.UpdateUserInfo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class UpdateUserInfoRequest extends ApiResponseListener<DBAccountUserInfo> {

    public UpdateUserInfoRequest(Context context, ResponseListener<DBAccountUserInfo> responseListener) {
        super(context, responseListener);
    }

    public void updateUserInfo(DBAccountUserInfo dbUserInfo, DBAccountUser dbAccountUser) {
        TokenRequestBody bodyer = new TokenRequestBody(context);
        UpdateUserInfo updateUserInfo = new UpdateUserInfo();
        // String fields are copied only when non-empty, so an empty value is left out and not
        // sent. Boxed fields such as gender and birthday are copied whenever they are non-null.
        if (dbUserInfo != null && !TextUtils.isEmpty(dbUserInfo.getFaceImageUrl())) {
            updateUserInfo.setAvatar(dbUserInfo.getFaceImageUrl());
        }
        if (dbUserInfo != null && dbUserInfo.getGender() != null) {
            updateUserInfo.setGender(dbUserInfo.getGender());
        }
        if (dbUserInfo != null && dbUserInfo.getBirthday() != null) {
            updateUserInfo.setBirthday(dbUserInfo.getBirthday());
        }
        if (dbUserInfo != null && dbUserInfo.getDrivingExperience() != null) {
            // Driving experience goes out as its decimal string, so 5 is sent as "5".
            updateUserInfo.setDriving_experience(String.valueOf(dbUserInfo.getDrivingExperience()));
        }
        // Nick, mobile and email come from the account record, while the other fields come from
        // the info record.
        if (dbAccountUser != null && !TextUtils.isEmpty(dbAccountUser.getNickName())) {
            updateUserInfo.setNick(dbAccountUser.getNickName());
        }
        if (dbAccountUser != null && !TextUtils.isEmpty(dbAccountUser.getMobile())) {
            updateUserInfo.setMobile(dbAccountUser.getMobile());
        }
        if (dbAccountUser != null && !TextUtils.isEmpty(dbAccountUser.getEmail())) {
            updateUserInfo.setEmail(dbAccountUser.getEmail());
        }

        if (dbUserInfo != null && !TextUtils.isEmpty(dbUserInfo.getRealName())) {
            updateUserInfo.setReal_name(dbUserInfo.getRealName());
        }
        if (dbUserInfo != null && !TextUtils.isEmpty(dbUserInfo.getAddress())) {
            updateUserInfo.setAddress(dbUserInfo.getAddress());
        }
        // Through a string so that unset fields (the bean's null token among them) are left out
        // and do not overwrite the body's token.
        bodyer.addParams(JSON.parseObject(JSON.toJSONString(updateUserInfo)));
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/accountApi/updateUserInfo",
                bodyer.toString(), this);
    }

    @Override
    public DBAccountUserInfo parse(org.json.JSONObject json) {
        // Returns the profile as the server sends it back, or null when resultBodyObject is
        // missing or empty.
        return JSON.parseObject(json.optString("resultBodyObject"), DBAccountUserInfo.class);
    }
}
