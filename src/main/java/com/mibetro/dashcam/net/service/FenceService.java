/*
 * Groups five fence endpoints under one abstract request sender and leaves parse to subclasses, so
 * one instance reports every reply through the same result type T. Each method builds a token
 * request body and posts it to a fenceApi path with this object as the response listener.
 * createFence and updateFence flatten the DeviceFence bean into top-level body fields. The other
 * three send deviceId, and updateFenceStatus also sends status.
 */
package com.mibetro.dashcam.net.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public abstract class FenceService<T> extends ApiResponseListener<T> {

    public FenceService(Context context, ResponseListener<T> callback) {
        super(context, callback);
    }

    public void createFence(DeviceFence fence) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // fastjson's JSON.toJSON turns the bean into a fastjson JSONObject of its properties, and
        // those entries are added as body parameters. This is fastjson's JSONObject, not the
        // org.json one the other services parse.
        requestBody.addParams((JSONObject) JSON.toJSON(fence));
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/fenceApi/createFence",
                requestBody.toString(),
                this);
    }

    public void deleteFence(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/fenceApi/deleteFence",
                requestBody.toString(),
                this);
    }

    public void getFence(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/fenceApi/getFence",
                requestBody.toString(),
                this);
    }

    public void updateFenceStatus(String deviceId, boolean status) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("status", status);
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/fenceApi/updateFenceStatus",
                requestBody.toString(),
                this);
    }

    public void updateFence(DeviceFence fence) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // The body has the same shape as in createFence. Only the endpoint path differs, so the
        // path is all that separates an update from a creation.
        requestBody.addParams((JSONObject) JSON.toJSON(fence));
        HttpRequester requester = getDefaultOptions();
        requester.postBody(configProvider.getServerAddress() + "/fenceApi/updateFence",
                requestBody.toString(),
                this);
    }
}
