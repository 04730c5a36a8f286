/*
 * Asks the server for an upload token before a media file is sent. Four variants differ in which
 * fields they send and in their uploadType code. Each builds a TokenRequestBody, adds location
 * fields only when they are non-empty, then timing, the file name, its own keys and the device
 * identifiers. Each posts to the V2 getUploadToken endpoint with this object as callback. The
 * reply's resultBodyObject is mapped into QiniuUploadToken.
 */
package com.mibetro.midrive.app.request.qiniu;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.QiniuUploadToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class UploadTokenRequest extends ApiResponseListener<QiniuUploadToken> {

    public UploadTokenRequest(Context context, ResponseListener<QiniuUploadToken> listener) {
        super(context, listener);
    }

    /**
     * Fullest variant, uploadType 10000. It sends location, poi, start and end time, the file
     * name, the codec and the frame size. photoTs goes out as startTime and negotiationTs as
     * endTime.
     */
    public void getUploadToken(Integer deviceType, Integer deviceModule, Long deviceChannel, String deviceID, String lat, String lng, String poi,
            Long photoTs, Long negotiationTs, String localName, Boolean isH265, int width, int height) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // TextUtils.isEmpty treats null and a zero-length string alike, so an absent coordinate or
        // poi leaves its key out instead of sending a blank value.
        if (!TextUtils.isEmpty(lat)) {
            tokenRequestBody.addParam("coordinatesLat", lat);
        }
        if (!TextUtils.isEmpty(lng)) {
            tokenRequestBody.addParam("coordinatesLng", lng);
        }
        if (!TextUtils.isEmpty(poi)) {
            tokenRequestBody.addParam("poi", poi);
        }
        tokenRequestBody.addParam("startTime", photoTs);
        tokenRequestBody.addParam("endTime", negotiationTs);
        tokenRequestBody.addParam("localName", localName);
        // uploadType is the only key whose value differs between all four methods, running 10000
        // to 10003, one per method.
        tokenRequestBody.addParam("uploadType", 10000);
        // Device identifiers come from the caller here, whereas the video-played report reads them
        // from the application.
        tokenRequestBody.addParam("deviceType", deviceType);
        tokenRequestBody.addParam("deviceModule", deviceModule);
        tokenRequestBody.addParam("deviceChannel", deviceChannel);
        tokenRequestBody.addParam("deviceId", deviceID);
        // isH265 picks the codec label sent: true sends H265, false sends H264.
        if (isH265) {
            tokenRequestBody.addParam("codec", "H265");
        } else {
            tokenRequestBody.addParam("codec", "H264");
        }
        // width and height are primitive ints and are always sent, including when they are 0.
        tokenRequestBody.addParam("width", width);
        tokenRequestBody.addParam("height", height);

        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/qiniuApi/V2/getUploadToken", tokenRequestBody.toString(), this);
    }

    /**
     * Variant with uploadType 10001. It sends a referKey but no poi, no end time and no codec or
     * frame size.
     */
    public void getUploadTokenWithReferKey(Integer deviceType, Integer deviceModule, Long deviceChannel, String deviceID, String lat, String lng,
            Long photoTs, String localName, String referKey) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        if (!TextUtils.isEmpty(lat)) {
            tokenRequestBody.addParam("coordinatesLat", lat);
        }
        if (!TextUtils.isEmpty(lng)) {
            tokenRequestBody.addParam("coordinatesLng", lng);
        }
        tokenRequestBody.addParam("startTime", photoTs);
        tokenRequestBody.addParam("localName", localName);
        tokenRequestBody.addParam("referKey", referKey);
        tokenRequestBody.addParam("uploadType", 10001);
        tokenRequestBody.addParam("deviceType", deviceType);
        tokenRequestBody.addParam("deviceModule", deviceModule);
        tokenRequestBody.addParam("deviceChannel", deviceChannel);
        tokenRequestBody.addParam("deviceId", deviceID);

        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/qiniuApi/V2/getUploadToken", tokenRequestBody.toString(), this);
    }

    /**
     * Variant with uploadType 10002. It keeps the optional poi of the full variant but sends no
     * end time, codec, frame size or referKey.
     */
    public void getUploadTokenWithPoi(Integer deviceType, Integer deviceModule, Long deviceChannel, String deviceID, String lat, String lng,
            String poi, Long photoTs, String localName) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        if (!TextUtils.isEmpty(lat)) {
            tokenRequestBody.addParam("coordinatesLat", lat);
        }
        if (!TextUtils.isEmpty(lng)) {
            tokenRequestBody.addParam("coordinatesLng", lng);
        }
        if (!TextUtils.isEmpty(poi)) {
            tokenRequestBody.addParam("poi", poi);
        }
        tokenRequestBody.addParam("startTime", photoTs);
        tokenRequestBody.addParam("localName", localName);
        tokenRequestBody.addParam("uploadType", 10002);
        tokenRequestBody.addParam("deviceType", deviceType);
        tokenRequestBody.addParam("deviceModule", deviceModule);
        tokenRequestBody.addParam("deviceChannel", deviceChannel);
        tokenRequestBody.addParam("deviceId", deviceID);

        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/qiniuApi/V2/getUploadToken", tokenRequestBody.toString(), this);
    }

    /**
     * It sends exactly the same keys as getUploadTokenWithReferKey. Only uploadType, 10003 here,
     * tells the two requests apart, so those two codes must stay distinct.
     */
    public void getUploadTokenWithReferKeyOnly(Integer deviceType, Integer deviceModule, Long deviceChannel, String deviceID, String lat, String lng,
            Long photoTs, String localName, String referKey) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        if (!TextUtils.isEmpty(lat)) {
            tokenRequestBody.addParam("coordinatesLat", lat);
        }
        if (!TextUtils.isEmpty(lng)) {
            tokenRequestBody.addParam("coordinatesLng", lng);
        }
        tokenRequestBody.addParam("startTime", photoTs);
        tokenRequestBody.addParam("localName", localName);
        tokenRequestBody.addParam("referKey", referKey);
        tokenRequestBody.addParam("uploadType", 10003);
        tokenRequestBody.addParam("deviceType", deviceType);
        tokenRequestBody.addParam("deviceModule", deviceModule);
        tokenRequestBody.addParam("deviceChannel", deviceChannel);
        tokenRequestBody.addParam("deviceId", deviceID);

        getDefaultOptions().postBody(AppConfigManager.getInstance().getHost() + "/qiniuApi/V2/getUploadToken", tokenRequestBody.toString(), this);
    }

    @Override
    public QiniuUploadToken parse(JSONObject obj) {
        return JSON.parseObject(obj.optString("resultBodyObject"), QiniuUploadToken.class);
    }
}
