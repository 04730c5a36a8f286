/*
 * Changes single fields of an account car on the server. Each of the four update methods builds a
 * fresh token body with "accountCarId" plus one field and posts it to the same update endpoint
 * with this object as listener. parse then reports the server's boolean result to the callback.
 * Only one field goes per call, so changing several fields through these methods takes several
 * requests.
 */
package com.mibetro.midrive.app.carservice;

import android.content.Context;

import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class AccountCarUpdateRequest extends ApiResponseListener<Boolean> {
    public AccountCarUpdateRequest(Context context, ResponseListener<Boolean> callback) {
        super(context, callback);
    }

    public void updateCarName(long accountCarId, String carName) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("accountCarId", accountCarId);
        body.addParam("carName", carName);

        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/updateAccountCar",
                body.toString(), this);
    }

    /**
     * The licence code goes under the key "carLicenseCode".
     */
    public void updateLicenseCode(long accountCarId, String licenseCode) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("accountCarId", accountCarId);
        body.addParam("carLicenseCode", licenseCode);

        AppConfigs.Interfaces inters = AppConfigManager.getInstance().getAppConfigs().interfaces;

        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/updateAccountCar",
                body.toString(), this);
    }

    /**
     * The mileage goes under the key "mile".
     */
    public void updateMileage(long accountCarId, long mileage) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("accountCarId", accountCarId);
        body.addParam("mile", mileage);

        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/updateAccountCar",
                body.toString(), this);
    }

    /**
     * The timestamp is sent as given, with no unit conversion here.
     */
    public void updateShoppingTime(long accountCarId, long timestamp) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("accountCarId", accountCarId);
        body.addParam("shoppingTime", timestamp);

        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/updateAccountCar",
                body.toString(), this);
    }

    @Override
    public Boolean parse(JSONObject data) {
        // optBoolean gives false when the key is absent or holds no boolean, so the callback then
        // receives false.
        return data.optBoolean("resultBodyObject");
    }
}
