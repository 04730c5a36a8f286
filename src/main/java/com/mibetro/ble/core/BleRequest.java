/*
 * Holds one queued write to a device: channel index, payload, priority, timeout, force-encrypt
 * choice and whether a reply is awaited. It finishes in one of two ways. complete reports a status
 * and removes the request from its owning queue. handleResponse reports a parsed reply and leaves
 * removal to the queue. Both paths check the done flag first, so a finished request ignores later
 * results.
 */
package com.mibetro.ble.core;

public class BleRequest {
    private final BleRequestQueue manager;
    private final int channel;
    private final byte[] data;
    private final boolean responseExpected;
    private final int timeout;
    private volatile boolean cancelled;
    private boolean done;
    private final BleRequestQueue.ResponseParser callback;
    /**
     * Constructors without these arguments keep priority 0 and force-encrypt true.
     */
    private int priority = 0;
    private boolean forceEncrypt = true;

    BleRequest(BleRequestQueue manager,
               int channel,
               byte[] data,
               boolean responseExpected,
               BleRequestQueue.ResponseParser cb,
               int timeout) {
        this.manager = manager;
        this.channel = channel;
        this.data = data;
        this.responseExpected = responseExpected;
        callback = cb;
        this.timeout = timeout;
    }

    BleRequest(BleRequestQueue manager,
               int channel,
               byte[] data,
               int priority,
               boolean responseExpected,
               BleRequestQueue.ResponseParser cb,
               int timeout) {
        this.manager = manager;
        this.channel = channel;
        this.data = data;
        this.responseExpected = responseExpected;
        callback = cb;
        this.timeout = timeout;
        this.priority = priority;
    }

    BleRequest(BleRequestQueue manager,
               int channel,
               byte[] data,
               int priority,
               boolean forceEncrypt,
               boolean responseExpected,
               BleRequestQueue.ResponseParser cb,
               int timeout) {
        this.manager = manager;
        this.channel = channel;
        this.data = data;
        this.responseExpected = responseExpected;
        callback = cb;
        this.timeout = timeout;
        this.priority = priority;
        this.forceEncrypt = forceEncrypt;
    }

    /**
     * Marks the request once and removes it from the queue, which also drops its timeout message.
     * The callback is never told, and the channel send callback checks isCancelled to stay silent.
     */
    public synchronized void cancel() {
        if (!cancelled) {
            cancelled = true;
            manager.removeRequest(this);
        }
    }

    byte[] getData() {
        return data;
    }

    public int getPriority() {
        return priority;
    }

    int getTimeout() {
        return timeout;
    }

    public int getChannel() {
        return channel;
    }

    synchronized boolean isCancelled() {
        return cancelled;
    }

    public boolean isForceEncrypt() {
        return forceEncrypt;
    }

    boolean isResponseExpected() {
        return responseExpected;
    }

    /**
     * done is set before the callback runs. A timeout status tells the queue to leave timeout
     * messages in place, because when called from the handler that message is the one being
     * handled.
     */
    void complete(int status) {
        if (done) {
            return;
        }

        done = true;
        if (callback != null) {
            callback.onResult(new BleResult(status));
        }
        final boolean timeout = status == BleResult.STATUS_TIMEOUT;
        manager.removeRequest(this, timeout);
    }

    /**
     * Returns true if the request was already done, or if the parser returned a non-null object,
     * which it reports as a success. Returning false keeps the request queued, and null from the
     * parser means keep waiting. The caller does the removal.
     */
    boolean handleResponse(byte[] response) {
        if (done) {
            return true;
        }
        boolean completed = false;
        if (callback != null) {
            Object parsedObject = callback.parse(response);
            if (parsedObject != null) {
                done = true;
                callback.onResult(new BleResult(BleResult.STATUS_NO_ERROR, parsedObject));
                completed = true;
            }
        }
        return completed;
    }
}
