package com.meldenix.socket;

import com.google.gson.annotations.SerializedName;

/**
 * A decrypted server message: {"ts":..,"type":..,"deviceId":..,"obj":{"code":..,"object":".."}}.
 * type matches the request's type in its last three digits.
 */
public class WsResponse {
    @SerializedName("ts")
    private Long ts;
    @SerializedName("type")
    private Integer type;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("obj")
    private ResponseBody obj;

    public Integer getType() {
        return type;
    }

    public ResponseBody getObj() {
        return obj;
    }

    public static class ResponseBody {
        @SerializedName("code")
        private int code;
        @SerializedName("object")
        private String object;

        public int getCode() {
            return code;
        }

        public String getObject() {
            return object;
        }
    }
}
