/*
 * Checks each 2xx response whose body is JSON. When the top-level error flag is true, the
 * errorCode cases below are posted to LiveDataBus channels. Reading the body consumes its stream,
 * so the response is rebuilt from the possibly edited JSON before being returned. Non-2xx
 * responses and non-JSON bodies pass through untouched.
 */
package com.mibetro.midrive.app.account;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mibetro.midrive.base.bus.LiveDataBus;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public class ApiErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (response.isSuccessful()) {
            if (response.body() != null && response.body().contentType() != null
                    && "json".equalsIgnoreCase(response.body().contentType().subtype())) {
                MediaType contentType = response.body().contentType();
                ResponseBody body = response.body();
                String bodyString = null;
                try {
                    bodyString = body.string();
                    JsonObject bodyJson = JsonParser.parseString(bodyString).getAsJsonObject();
                    // A body with no error field, or with error set to false, is still
                    // re-serialized and returned. If the field is not a boolean, getAsBoolean
                    // throws and control moves to the catch.
                    if (bodyJson.has("error") && bodyJson.get("error").getAsBoolean()) {

                        // Stays 0 when errorCode is absent, so neither code below matches and
                        // nothing is posted.
                        int resultCode = 0;
                        if (bodyJson.has("errorCode")) {
                            resultCode = bodyJson.get("errorCode").getAsInt();
                        }
                        //登录过期
                        if (resultCode == 500001) {
                            LiveDataBus.getInstance().with("app_login_expired", String.class).postValue(request.url().toString());
                        }
                        //注销成功
                        else if (resultCode == 500006) {
                            // Stays 0 when resultBodyObject or deleteDate is missing or malformed;
                            // the inner catch keeps that from aborting the outer handling.
                            long deleteDate = 0;
                            try {
                                deleteDate = bodyJson.get("resultBodyObject").getAsJsonObject().get("deleteDate").getAsLong();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The result body is removed before re-serializing, so downstream
                            // parsing sees no resultBodyObject for this response.
                            bodyJson.remove("resultBodyObject");
                            LiveDataBus.getInstance().with("app_account_remove", Long.class).postValue(deleteDate);
                        }
                    }
                    return response
                            .newBuilder()
                            .body(ResponseBody.create(contentType, bodyJson.toString()))
                            .build();
                } catch (Exception e) {
                    // The body is already read and is closed below, so one that fails to parse or
                    // convert is handed on as read. On a read failure, execution falls through to
                    // returning the original response.
                    e.printStackTrace();
                    if (bodyString != null) {
                        return response.newBuilder().body(ResponseBody.create(contentType, bodyString)).build();
                    }
                } finally {
                    // Runs after the return value is built; the returned response carries a new
                    // in-memory body, so closing the consumed original does not affect it.
                    body.close();
                }
            }
        }
        return response;
    }

}
