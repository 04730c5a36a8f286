/*
 * Builds a JSON request body carrying the user token and, when the UUID-token feature is on, uuid,
 * timestamp, channel and a signature. Callers construct it, add parameters, then call toString,
 * which signs and serializes; the signature covers only token, uuid and channel, not added
 * parameters.
 */
package com.mibetro.midrive.base.model;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;

import java.util.Map;
import java.util.Set;

public class TokenRequestBody {
    private JSONObject mBody;
    private String mUserToken;
    private String mUuid;
    private Long mTs;
    private Long mChannel;
    private boolean mSupportUUIDToken;

    /**
     * Fields are read first because the body and the signature are both built from them. ts is the
     * current time minus timeOffset and is fixed here; every later signature uses this value.
     */
    public TokenRequestBody(Context context) {
        mSupportUUIDToken = BaseApplication.from(context).isSupported("UUID-token");
        mUuid = DeviceIdentityProvider.getInstance(context).getUuid();
        mTs = System.currentTimeMillis() - TimeConstants.timeOffset;
        mChannel = BaseApplication.from(context).getChannelId();
        // With no current user the token stays null, yet the token key is still put into the body
        // below.
        if (null != BaseApplication.from(context).getCurrentUser()) {
            mUserToken = BaseApplication.from(context).getCurrentUser().getToken();
        }

        mBody = new JSONObject();
        // uuid, ts and channel enter the body only when the feature is supported.
        if (mSupportUUIDToken) {
            try {
                mBody.put("uuid", mUuid);
            } catch (Exception e) {
            }
            try {
                mBody.put("ts", mTs);
            } catch (Exception e) {
            }
            try {
                mBody.put("channel", mChannel);
            } catch (Exception e) {
            }
        }
        try {
            mBody.put("token", mUserToken);
        } catch (Exception e) {
        }
    }

    public void addParam(String key, Object value) {
        try {
            mBody.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * A null params object does nothing; an entry whose key already exists in the body, such as
     * token, overwrites it.
     */
    public void addParams(JSONObject params) {
        if (null != params) {
            Set<Map.Entry<String, Object>> entrySet = params.entrySet();
            for(Map.Entry<String, Object> entry : entrySet) {
                mBody.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Concatenates token, uuid and channel with no separator; a null token counts as empty, but a
     * null uuid or channel becomes the text null. Example: token ab, uuid cd, channel 7 give
     * abcd7.
     */
    public String getSignContent() {
        StringBuilder source = new StringBuilder();
        source.append(mUserToken == null ? "" : mUserToken);
        source.append(mUuid);
        source.append(mChannel);
        return source.toString();
    }

    /**
     * Updates the field and the body together, so a later sign uses the new channel; unlike the
     * constructor, this puts channel in the body even when the feature is off.
     */
    public void setChannel(Long channel) {
        this.mChannel = channel;
        try {
            mBody.put("channel", mChannel);
        } catch (Exception e) {
        }
    }
    public String sign() {
        String signStr = this.getSignContent();
        return new MibetroKeyUtils().signWithSuffix(mChannel, mTs, signStr);
    }

    @Override
    public String toString() {
        // Each call puts sig again, replacing the previous one, so the body itself changes; add
        // all parameters before the first call.
        if (mSupportUUIDToken) {
            try {
                mBody.put("sig", sign());
            } catch (Exception e) {
            }
        }
        return mBody.toString();
    }
}
