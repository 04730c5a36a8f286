/*
 * Registers a new car on the user's account and returns the number the server sends back.
 * addAccountCar always sends the model, brand, layer, car id, name, type and logo URL, and adds
 * the optional fields only when they carry a value. It posts the token body with this object as
 * listener, and parse then reads the returned number.
 */
package com.mibetro.midrive.app.carservice;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class AddAccountCarRequest extends ApiResponseListener<Long> {
    public AddAccountCarRequest(Context context, ResponseListener<Long> callback) {
        super(context, callback);
    }

    public void addAccountCar(String carModel, String carBrand, int layer, String carId, String carName, String carType, String logoUrl,
                              String capacity, String year, String carLicenseCode,
                              long milage, Long shoppingTime) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("carModel", carModel);
        body.addParam("carBrand", carBrand);
        body.addParam("layer", layer);
        body.addParam("carId", carId);
        body.addParam("carName", carName);
        body.addParam("carType", carType);
        body.addParam("logoUrl", logoUrl);
        // Empty or null capacity, year and licence code are left out rather than sent as empty
        // strings.
        if (!TextUtils.isEmpty(capacity)) {
            body.addParam("capacity", capacity);
        }
        if (!TextUtils.isEmpty(year)) {
            body.addParam("year", year);
        }
        if (!TextUtils.isEmpty(carLicenseCode)) {
            body.addParam("carLicenseCode", carLicenseCode);
        }
        // Negative mileage leaves "mile" out; for example, -1 sends no mileage, while 0 sends mile
        // 0.
        if (milage >= 0) {
            body.addParam("mile", milage);
        }
        if (shoppingTime != null) {
            body.addParam("shoppingTime", shoppingTime);
        }

        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/V3/addAccountCar",
                body.toString(), this);
    }

    @Override
    public Long parse(JSONObject data) {
        // A missing key yields null. A key whose value is not a number, including JSON null,
        // yields -1.
        if (data.has("resultBodyObject")) {
            return data.optLong("resultBodyObject", -1);
        }
        return null;
    }
}
