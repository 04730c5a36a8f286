/*
 * Asks the version-check endpoint whether a newer ROM exists for this device. It sends the channel
 * id, device type and module from MiDrive together with the app's base version. The class passes
 * itself as the response callback, and parse turns the reply's resultBodyObject into AppOtaInfo
 * for the listener given to the constructor.
 */
package com.mibetro.midrive.app.ota;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class OtaInfoRequest extends ApiResponseListener<AppOtaInfo> {
    public OtaInfoRequest(Context context, ResponseListener<AppOtaInfo> listener) {
        super(context, listener);
    }

    /**
     * Keeps only the part before the first "+", e.g. "1.4.2+build7" becomes "1.4.2". An unknown
     * package yields "".
     */
    private String getAppVersionName() {
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
            name = manager.getPackageInfo(context.getPackageName(), 0).versionName.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return name;
    }

    public void requestNewRom() {

        TokenRequestBody body = new TokenRequestBody(context);
        body.setChannel(MiDrive.getInstanceFrom(context).getChannelId());
        body.addParam("deviceType", MiDrive.getInstanceFrom(context).getChannelType());
        body.addParam("deviceModule", MiDrive.getInstanceFrom(context).getChannelGroup());
        body.addParam("baseVersion", getAppVersionName());
        body.addParam("baseSubversion", "a");
        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/versionApi/V2/checkNewRomFromApp"
                , body.toString()
                , this);
    }

    @Override
    public AppOtaInfo parse(JSONObject res) {
        // Only the resultBodyObject field is read; its string form is parsed into AppOtaInfo.
        return JSON.parseObject(res.optString("resultBodyObject"), AppOtaInfo.class);
    }
}
