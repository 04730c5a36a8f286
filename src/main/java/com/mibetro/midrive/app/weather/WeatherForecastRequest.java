/*
 * Requests a weather forecast for a position and delivers it as a Weather model. fetchForecast
 * builds a signed JSON body from the channel id, the coordinates, a language tag from the device
 * locale and an offset-adjusted timestamp. It posts that body with this object as listener, and
 * parse maps the reply.
 */
package com.mibetro.midrive.app.weather;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.Weather;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecastRequest extends ApiResponseListener<Weather> {

    private static final String TAG = "WeatherForecastRequest";

    public WeatherForecastRequest(Context context, ResponseListener<Weather> callback) {
        super(context, callback);
    }

    public void fetchForecast(String lng, String lat) {
        // One ts value feeds both the "ts" field and the signature, so both carry the same number;
        // for example, a clock of 1000 minus an offset of 200 gives ts 800.
        long ts = System.currentTimeMillis() - TimeConstants.timeOffset;

        // The signed text is the channel id, lng and lat joined with no separator; for example,
        // "c1" + "116.4" + "39.9" gives "c1116.439.9".
        String fullSignText = MiDrive.getInstanceFrom(context).getChannelId() + lng + lat;

        String language;
        StringBuilder builder = new StringBuilder();
        Locale locale = context.getResources().getConfiguration().locale;
        language = locale.getLanguage();
        builder.append(language);

        // The script is read only from API 21, where Locale.getScript exists. For example, zh with
        // Hans and CN gives "zh_Hans_CN", and en with US gives "en_US".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(locale.getScript())) {
            builder.append("_").append(locale.getScript());
        }

        String country = locale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            builder.append("_").append(country);
        }

        JSONObject body = new JSONObject();
        try {
            body.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            body.put("lng", lng);
            body.put("lat", lat);
            body.put("lang", builder.toString());
            body.put("ts", String.valueOf(ts));
            body.put("sig", new MibetroKeyUtils().signWithSuffix(MiDrive.getInstanceFrom(context).getChannelId(), ts, fullSignText));
        } catch (JSONException e) {
            AppLog.logError(TAG, e);
        }

        getDefaultOptions().postBody(
                AppConfigManager.getInstance().getHost() + "/baseServiceApi/V2/getWeatherForecastInt",
                body.toString(), this);
    }

    @Override
    public Weather parse(JSONObject data) {
        return JSON.parseObject(data.optString("resultBodyObject"), Weather.class);
    }
}
