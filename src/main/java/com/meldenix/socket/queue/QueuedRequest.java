/*
 * Wraps one request with its callback and timeout, and reports back to the RequestQueue2 that owns
 * it. complete handles timeouts and forced endings, and handleResponse handles server replies.
 * Both check and set completed, so each can deliver the callback only once. cancel and complete
 * call queue.finish so the queue drops the entry and may move on; handleResponse leaves removal to
 * its caller.
 */
package com.meldenix.socket.queue;

import com.meldenix.socket.WsRequest;
import com.meldenix.socket.WsResponse;

public class QueuedRequest {
    /**
     * Same value as RequestQueue2.TIMEOUT_CODE. complete compares against it to tell finish
     * whether the timeout message has already fired.
     */
    private static final int TIMEOUT_CODE = 1;
    private final RequestQueue2.ResponseCallback callback;
    private final RequestQueue2 queue;
    private final int timeout;
    private WsRequest request;
    private volatile boolean cancelled;

    private boolean completed;

    QueuedRequest(RequestQueue2 queue, WsRequest request, RequestQueue2.ResponseCallback callback, int timeout) {
        this.queue = queue;
        this.request = request;
        this.callback = callback;
        this.timeout = timeout;
    }

    /**
     * 取消当前请求
     */
    public synchronized void cancel() {
        if (!cancelled) {
            cancelled = true;
            // Passing false makes finish also remove this request's pending timeout message. The
            // callback is not invoked on cancel.
            queue.finish(this, false);
        }
    }

    /**
     * 返回请求
     * @return request
     */
    public WsRequest getRequest() {
        return request;
    }

    int getTimeout() {
        return timeout;
    }

    public int getRequestEvent() {
        return request.getReqEvent();
    }

    synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Result 1 comes from the timeout handler, 2 when execute finds no ready client, and 3 from
     * cancelAll. The callback always receives a null object here.
     */
    void complete(int result) {
        if (completed) { // 防重复调用
            return;
        }
        completed = true;
        if (callback != null) {
            callback.onResult(result, null);
        }
        // finish runs after the callback, and only when this call was the first to set completed.
        queue.finish(this, result == TIMEOUT_CODE);
    }

    /**
     * Returns true when the reply is consumed now or was consumed earlier, and false when there is
     * no callback or no body. RequestQueue2.onMessage removes only the entries that returned true.
     * finish is not called here.
     */
    boolean handleResponse(WsResponse.ResponseBody obj) {
        if (completed) {
            return true;
        }
        if (callback == null) {
            return false;
        }
        if (obj != null) {
            completed = true;
            callback.onResult(obj.getCode(), obj.getObject());
            return true;
        } else {
            return false;
        }
    }
}
