/*
 * A single queued request. It holds its content, an optional result callback, a timeout and the
 * queue that owns it. It reports to the queue once when it completes with a response, times out or
 * is cancelled. start() marks it as taken and removes it from the queue.
 */
package com.mibetro.electricscooter.websocket.task;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.common.SocketTaskFactory;
import com.mibetro.electricscooter.socket.model.WebSocketMsgResponse;
import com.mibetro.electricscooter.socket.model.WebSocketTaskContent;

//消息操作体
public class SocketTask {
    private WebSocketTaskContent content;
    private TaskQueue.ResultCallback callback;
    /**
     * Guards finishTask so that the callback and queue notification happen only once.
     */
    private boolean finished;
    /**
     * Zero or less means no timeout message is scheduled.
     */
    private int timeoutMs;
    private TaskQueue queue;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_TIMEOUT = 1;
    public static final int CODE_CANCELLED = 2;
    /**
     * Volatile and read and written under the instance lock, so start() removes the task from the
     * queue only once across threads.
     */
    private volatile boolean mStarted;

    public SocketTask(TaskQueue queue, TaskQueue.ResultCallback callback, WebSocketTaskContent content, int timeoutMs) {
        super();
        this.content = content;
        this.timeoutMs = timeoutMs;
        this.callback = callback;
        this.queue = queue;
    }

    /**
     * Used by the queue for timeout and cancellation; the callback then gets this code with a null
     * result.
     */
    public void finish(int code) {
        finishTask(code, null);
    }

    public String getDeviceId() {
        return content.getDeviceId();
    }

    public WebSocketTaskContent getContent() {
        return content;
    }

    public String toJson() {
        return JSON.toJSONString(content);
    }

    public String getOperateId() {
        return content.getObj().getOperateId();
    }


    public int getTimeoutMs() {
        return timeoutMs;
    }

    public Integer getType() {
        return content.getType();
    }

    synchronized boolean isStarted() {
        return mStarted;
    }

    /**
     * On success the callback receives the server's code from the response, not CODE_SUCCESS,
     * together with a result parsed for this task's operate id and type.
     */
    public void complete(WebSocketMsgResponse response) {
        finishTask(CODE_SUCCESS, response);
    }

    private void finishTask(int code, WebSocketMsgResponse socketTaskResponse) {
        // The task finishes at most once. With no callback the queue is still notified, so the
        // next task goes out.
        if (finished) {
            return;
        }
        finished = true;
        if (callback != null) {
            if (socketTaskResponse != null) {
                callback.onResult(socketTaskResponse.getCode(), SocketTaskFactory.parseTaskResult(getOperateId(), getType(), socketTaskResponse));
            } else {
                callback.onResult(code, null);
            }
            // Dropped after use so the callback cannot be reached again through this task.
            callback = null;
        }
        // hasTimeout is true only for a timeout, since that timeout message has already been
        // delivered and needs no removal.
        queue.finishTask(this, code == CODE_TIMEOUT);
    }

    /**
     * Only the first call removes the task from the queue, which also cancels its pending timeout.
     */
    public synchronized void start() {
        if (!mStarted) {
            mStarted = true;
            queue.removeTask(this);
        }
    }
}
