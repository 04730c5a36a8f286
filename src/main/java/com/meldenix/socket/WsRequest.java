/*
 * Models an outgoing socket request whose Gson fields are ts, type, deviceId and obj, with obj a
 * RequestPayload subclass. Instances come from the constructor or WsRequestBuilder, and neither
 * sets ts, so it stays null until setTs is called.
 */
package com.meldenix.socket;

import com.google.gson.annotations.SerializedName;

public class WsRequest<T extends WsRequest.RequestPayload> {
    /**
     * Boxed Long, so an unset timestamp is null and left out by Gson's default settings.
     */
    @SerializedName("ts")
    private Long ts;
    @SerializedName("type")
    private int reqEvent;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("obj")
    private T req;

    public WsRequest(int reqEvent, String deviceId, T req) {
        this.reqEvent = reqEvent;
        this.deviceId = deviceId;
        this.req = req;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public T getReq() {
        return this.req;
    }

    public int getReqEvent() {
        return this.reqEvent;
    }

    public Long getTs() {
        return this.ts;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setReq(T req) {
        this.req = req;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public static class WsRequestBuilder<T extends WsRequest.RequestPayload> {
        private int reqEvent;
        private String deviceId;
        private T req;

        /**
         * Each setter returns the builder for chaining; fields never set reach build() as 0 or
         * null.
         */
        public WsRequestBuilder setReqEvent(int reqEvent) {
            this.reqEvent = reqEvent;
            return this;
        }

        public WsRequestBuilder setDeviceId2(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public WsRequestBuilder setReq2(T req) {
            this.req = req;
            return this;
        }

        public WsRequest<T> build() {
            return new WsRequest<>(this.reqEvent, this.deviceId, this.req);
        }
    }

    /**
     * Base for obj payloads; its public data field is serialized under that name alongside any
     * fields a subclass adds.
     */
    public abstract static class RequestPayload {

        public String data;

    }
}
