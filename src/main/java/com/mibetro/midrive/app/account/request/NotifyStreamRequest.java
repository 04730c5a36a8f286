/*
 * Fetches the notification stream from getAccountNotifyStream with a bare TokenRequestBody and no
 * paging parameters. The reply array is parsed with fastjson, and each message goes through
 * NotifyDispatcher's convertNotifyMsg before the list is returned. null comes back when there is
 * no array to parse.
 */
package com.mibetro.midrive.app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.NotifyDispatcher;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

import org.json.JSONObject;

public class NotifyStreamRequest extends ApiResponseListener<List<NotifyMsg>> {

    public NotifyStreamRequest(Context context, ResponseListener<List<NotifyMsg>> callback) {
        super(context, callback);
    }

    public void fetchNotifyStream() {
        TokenRequestBody body = new TokenRequestBody(context);
        getDefaultOptions()
                .postBody(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getAccountNotifyStream",
                        body.toString(),
                        this);
    }

    @Override
    public List<NotifyMsg> parse(JSONObject result) {
        List<NotifyMsg> list = JSON.parseArray(result.optString("resultBodyObject"), NotifyMsg.class);
        if (list != null) {
            if(list!=null){
                for(NotifyMsg msg:list){
                    // Conversion acts on each message object itself, so the returned list already
                    // holds the converted messages.
                    NotifyDispatcher.getInstance(context).convertNotifyMsg(msg);
                }
            }
            return list;
        }
        return null;
    }

}
