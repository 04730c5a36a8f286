/*
 * Asks the Juhe host for its city list and reports success or failure itself instead of going
 * through parseResult. The constructor reads the JUHE_KEY meta-data from the app manifest, and get
 * posts it as "key". onResponse parses the whole reply into JuheCitys. It calls the handler only
 * when resultcode is "200" and calls onErrorResponse otherwise.
 */
package com.mibetro.midrive.app.interactor.juheapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.JuheCitys;
import com.mibetro.midrive.app.constants.Constants;

import java.util.Map;

import org.json.JSONObject;

public class ApiCitys extends BaseHttpInteractor<JuheCitys> {

    /**
     * Stays null when the package lookup in the constructor fails, and is then sent as the "key"
     * value unchanged.
     */
    private String mJuheKey;

    public ApiCitys(Context context, ResponseHandler<JuheCitys> responseHandler) {
        super(context, responseHandler);
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is needed for metaData to be filled from the manifest's meta-data
            // entries.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            mJuheKey = appInfo.metaData.getString("JUHE_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void get() {
        Map<String, String> map = genParasMap();
        map.put("key", mJuheKey);
        // Uses httpPostString to the Juhe host, not MIDRIVE_DOMAIN with httpPostJson.
        getNetService().httpPostString(Constants.JUHE_DOMAIN + "/wz/citys", map, this);
    }

    @Override
    public void onResponse(JSONObject response) {
        // When shouldInterrupt is true the reply is dropped, and neither the handler nor
        // onErrorResponse is called.
        if (!shouldInterrupt()) {
            // -4 and net_error remain when the response is null or fastjson gives no result.
            int error_code = -4;
            String msg = mContext.getString(R.string.net_error);

            if (response != null) {
                // The whole reply is parsed, not just resultBodyObject, because resultcode and
                // reason are read from the top level.
                JuheCitys result = JSON.parseObject(response.toString(), JuheCitys.class);
                if (result == null || !"200".equals(result.getResultcode())) {
                    if (result != null) {
                        try {
                            // For example, resultcode "201" gives error code 201 with the server's
                            // reason. A non-numeric code fails to parse, so -4 stays but msg is
                            // still the reason.
                            error_code = Integer.parseInt(result.getResultcode());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        msg = result.getReason();
                    }
                } else {
                    if (mResponseHandler != null) {
                        // Returning right after the handler keeps onErrorResponse below from also
                        // firing on success.
                        mResponseHandler.onResponse(result);
                    }
                    return;
                }
            }
            onErrorResponse(error_code, msg);
        }
    }

    @Override
    public JuheCitys parseResult(JSONObject response) {
        // onResponse above builds JuheCitys itself and does not call this, so this null is not
        // what the handler receives.
        return null;
    }
}
