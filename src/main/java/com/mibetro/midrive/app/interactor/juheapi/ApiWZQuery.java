/*
 * Runs the wz query on the Juhe host for one city and hphm value and turns Juhe error codes into
 * local messages. The constructor reads JUHE_KEY from manifest meta-data, and query builds the
 * POST parameters. onResponse parses the full reply into JuheWZResult and passes it to the handler
 * when resultcode is "200". Otherwise it calls onErrorResponse with the numeric error_code and a
 * string resource chosen by that code.
 */
package com.mibetro.midrive.app.interactor.juheapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.model.JuheWZResult;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.app.constants.Constants;

import java.util.Map;

import org.json.JSONObject;

public class ApiWZQuery extends BaseHttpInteractor<JuheWZResult> {

    /**
     * Null when the package lookup in the constructor fails. query then sends that null as "key".
     */
    private String mJuheKey;

    public ApiWZQuery(Context context, ResponseHandler<JuheWZResult> responseHandler) {
        super(context, responseHandler);
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            mJuheKey = appInfo.metaData.getString("JUHE_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void query(String city, String hphm, String engineno, String classno) {
        Map<String, String> map = genParasMap();
        map.put("key", mJuheKey);
        map.put("city", city);
        map.put("hphm", hphm);
        // hpzl is always sent as the fixed "02", and callers have no way to set it.
        map.put("hpzl", "02");
        // TextUtils.isEmpty is true for both null and "", so an optional value is left out of the
        // request rather than sent blank. For example, query("c", "h", null, "123") sends classno
        // but no engineno.
        if (!TextUtils.isEmpty(engineno)) {
            map.put("engineno", engineno);
        }
        if (!TextUtils.isEmpty(classno)) {
            map.put("classno", classno);
        }
        getNetService().httpPostString(Constants.JUHE_DOMAIN + "/wz/query", map, this);
    }

    @Override
    public void onResponse(JSONObject response) {
        if (!shouldInterrupt()) {
            // These defaults reach onErrorResponse when response is null. Any parsed failure below
            // overwrites both of them.
            int error_code = -4;
            String msg = mContext.getString(R.string.net_error);
            if (response != null) {
                JuheWZResult result = JSON.parseObject(response.toString(), JuheWZResult.class);
                AppLog.logDebug("ApiWZQuery onResponse " + result.toString());
                // Success is judged on the string resultcode, while the failure code used below
                // comes from the separate numeric error_code field.
                if (result == null || !"200".equals(result.getResultcode())) {
                    if (result != null) {
                        // The server's reason text is not used, and every failure message comes
                        // from a local string resource. For example, 10015 has no case, so it
                        // falls to default and gets the same system_error text as 10001.
                        error_code = result.getError_code();
                        switch (error_code) {
                            case 203603:
                                msg = mContext.getString(R.string.weizhang_query_net_error);
                                break;
                            case 203602:
                                msg = mContext.getString(R.string.weizhang_query_not_exit);
                                break;
                            case 203604:
                                msg = mContext.getString(R.string.weizhang_query_input_error);
                                break;
                            // These listed codes fall through to one assignment and give the same
                            // text as default.
                            case 10001:
                            case 10002:
                            case 10003:
                            case 10004:
                            case 10005:
                            case 10006:
                            case 10007:
                            case 10008:
                            case 10009:
                            case 10010:
                            case 10011:
                            case 10012:
                            case 10013:
                            case 10014:
                            case 10020:
                            case 10021:
                                msg = mContext.getString(R.string.weizhang_query_system_error);
                                break;
                            // 203606 reuses the input_error text that 203604 also maps to.
                            case 203606:
                                msg = mContext.getString(R.string.weizhang_query_input_error);
                                break;
                            case 203605:
                                msg = mContext.getString(R.string.weizhang_query_protect);
                                break;
                            case 203607:
                                msg = mContext.getString(R.string.weizhang_query_bureau_error);
                                break;
                            case 203608:
                                msg = mContext.getString(R.string.weizhang_query_city_protect);
                                break;
                            default:
                                msg = mContext.getString(R.string.weizhang_query_system_error);
                        }
                    }
                } else {
                    // Returning right after the handler keeps onErrorResponse below from also
                    // firing on success.
                    if (mResponseHandler != null) {
                        mResponseHandler.onResponse(result);
                    }
                    return;
                }
            }
            onErrorResponse(error_code, msg);
        }
    }

    @Override
    public JuheWZResult parseResult(JSONObject response) {
        // onResponse above builds JuheWZResult itself and does not call this, so this null is not
        // what the handler receives.
        return null;
    }
}
