/*
 * Base callback for one request sent through the BLE request queue: it recognises its own reply by
 * request id and retry count, then routes the queue's result to onSuccess or onError.
 */
package com.mibetro.dashcam.ble;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import com.mibetro.ble.core.BleRequestQueue;
import com.mibetro.ble.core.BleResult;
import com.mibetro.dashcam.message.Envelope;

public abstract class CommandCallback implements BleRequestQueue.ResponseParser<Envelope.Request2>{

    private int requestId;
    private int retryCount;

    public CommandCallback(int requestId, int retryCount) {
        this.requestId = requestId;
        this.retryCount = retryCount;
    }

    @Override
    public Envelope.Request2 parse(byte[] rawResponse) {
        try {
            // Unparseable bytes and replies whose requestId or retryCount differ both yield null;
            // e.g. a callback built with (1, 2) returns null for a reply carrying (1, 3).
            Envelope.Request2 request = Envelope.Request2.parseFrom(rawResponse);
            if (request.requestId == requestId && request.retryCount == retryCount) {
                return request;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            e.printStackTrace();
        }
        return null;
    }

    public abstract void onSuccess(Envelope.Request2 response);

    public abstract void onError(int code,Envelope.Request2 response);

    @Override
    public void onResult(BleResult result) {
        if (result.isSuccess()) {
            onSuccess((Envelope.Request2) result.getData());
        } else {
            // On failure the payload is forwarded only if it is a Request2; otherwise onError
            // receives null.
            onError(result.getStatus(), result.getData() instanceof Envelope.Request2 ? (Envelope.Request2) result.getData() :null);
        }
    }
}
