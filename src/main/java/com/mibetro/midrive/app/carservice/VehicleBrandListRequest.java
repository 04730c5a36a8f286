/*
 * Loads the vehicle brand list and delivers only the entries that have a brand value.
 * fetchVehicleBrands posts a token body with no extra parameters. parse fills the single brands
 * list this object holds, so each parse empties and refills the same list instance that earlier
 * callbacks received.
 */
package com.mibetro.midrive.app.carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VehicleBrandListRequest extends ApiResponseListener<List<VehicleBrand>> {
    /**
     * Reused by each parse instead of being replaced, so it is shared with whoever kept the last
     * result.
     */
    private List<VehicleBrand> brands = new ArrayList<>();

    public VehicleBrandListRequest(Context context, ResponseListener<List<VehicleBrand>> callback) {
        super(context, callback);
    }

    public void fetchVehicleBrands() {
        TokenRequestBody body = new TokenRequestBody(context);
        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/carserviceApi/getAllVehicleBrand",
                body.toString(), this);
    }

    @Override
    public List<VehicleBrand> parse(JSONObject data) {
        if (brands != null) {
            brands.clear();
        }
        List<VehicleBrand> list = JSON.parseArray(data.optString("resultBodyObject"), VehicleBrand.class);
        if (list == null) {
            // A null parse still returns the list, now emptied by the clear above.
            return brands;
        }
        // Skip entries without a brand
        for (VehicleBrand info : list) {
            if (info != null && info.getBrand() != null) {
                brands.add(info);
            }
        }
        return brands;
    }
}
