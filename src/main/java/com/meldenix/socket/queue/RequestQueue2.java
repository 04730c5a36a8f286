/*
 * Sends websocket requests one at a time over the channel named by channelKey and times each one
 * out on the main thread. New requests join pending, and enqueue sends one immediately only when
 * current is null. execute arms a timeout message, sets current and sends the request as Gson JSON
 * through the channel's client. Replies reach onMessage through the listener that start registers,
 * and are matched to pending requests by event number. When the finished request is current,
 * dispatchNext sends the head of pending. pending is guarded by lock, while current and registered
 * are read and written without it.
 */
package com.meldenix.socket.queue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.annotation.GuardedBy;

import com.google.gson.Gson;
import com.meldenix.socket.WsClient;
import com.meldenix.socket.WsMessageListener;
import com.meldenix.socket.SocketManager;
import com.meldenix.socket.WsRequest;
import com.meldenix.socket.WsResponse;
import com.mibetro.midrive.base.util.AppHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestQueue2 {

    public static final int TIMEOUT_CODE = 1;
    public static final int WHAT_TIMEOUT = 0;
    /**
     * 15 seconds in milliseconds, the timeout used by send.
     */
    public static final int DEFAULT_TIMEOUT = 15 * 1000;

    /**
     * Bound to the main looper, so timeout completions run on the main thread whichever thread
     * called send.
     */
    private final Handler handler;
    public boolean registered;

    private WsMessageListener listener;
    private final String channelKey;

    /**
     * 正在等待执行或正在执行的请求处理
     */
    private QueuedRequest current;
    
    @GuardedBy("mLock")
    private List<QueuedRequest> pending = new ArrayList<>();
    private final Object lock = new Object();
    
    public interface ResponseCallback {
        void onResult(int code, Object objs);
    }
    
    public RequestQueue2(@Nullable String key) {
        channelKey = key;
        // Each timeout message carries its QueuedRequest as obj. This lets remove, finish and
        // removeAll cancel a single request's timer with removeMessages(WHAT_TIMEOUT, request).
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_TIMEOUT) {
                    ((QueuedRequest) msg.obj).complete(TIMEOUT_CODE);
                }
            }
        };
        // The same listener instance is passed to add and to remove, so removeMessageListener
        // receives the object that was registered.
        listener = new WsMessageListener() {
            @Override
            public void onMessage(String message) {
                RequestQueue2.this.onMessage(message);
            }
        };
    }

    private void register() {
        // The flag keeps the listener from being added to SocketManager twice.
        if (!registered) {
            SocketManager.getInstance().addMessageListener(channelKey, listener);
            registered = true;
        }
    }

    /**
     * Callers remove the finished request from pending first, so the head is the next waiting
     * request. An empty queue clears current, so the next enqueue sends immediately.
     */
    private void dispatchNext() {
        QueuedRequest request = peekFirst();
        if (request != null) {
            execute(request);
        } else {
            current = null;
        }
    }

    private void unregister() {
        if (registered) {
            SocketManager.getInstance().removeMessageListener(channelKey, listener);
            registered = false;
        }
    }

    /**
     * 异步请求网络
     * @param request 请求
     * @param callback 回调
     */
    public void send(WsRequest request, ResponseCallback callback) {
        sendWithTimeout(request, callback, DEFAULT_TIMEOUT);
    }

    /**
     * 启动请求队列的消息监听
     */
    public void start() {
        register();
    }

    /**
     * Drops everything without invoking any callback: clears current, stops listening, removes
     * every timeout message and empties pending.
     */
    public void reset() {
        current = null;
        unregister();
        handler.removeMessages(WHAT_TIMEOUT);
        synchronized (lock) {
            pending.clear();
        }
    }

    /**
     * 取消所有已添加的请求
     */
    public void cancelAll() {
        unregister();
        List<QueuedRequest> clone;
        synchronized (lock) {
            // The copy is needed because complete calls finish, which removes entries from pending
            // during the loop.
            clone = new ArrayList<>(pending);
        }
        // current is cleared before the loop, so finish never calls dispatchNext while requests
        // are being failed with code 3.
        current = null;
        for (QueuedRequest queuedRequest : clone) {
            queuedRequest.complete(3);
        }
        clone.clear();
    }

    /**
     * See {@link #send(WsRequest, ResponseCallback)}, 新增延迟超时参数
     */
    public void sendWithTimeout(WsRequest request, ResponseCallback callback, int timeout) {
        enqueueRequest(request, callback, timeout);
    }

    void enqueue(QueuedRequest queuedRequest) {
        synchronized (lock) {
            pending.add(queuedRequest);
        }
        // Otherwise the request waits in pending until finish or onMessage dispatches it.
        if (current == null) {
            execute(queuedRequest);
        }
    }

    /**
     * 移除请求事件
     * - 移除所有的
     * - 移除定时器
     * @param queuedRequest 请求
     */
    void remove(QueuedRequest queuedRequest) {
        synchronized (lock) {
            pending.remove(queuedRequest);
        }
        handler.removeMessages(WHAT_TIMEOUT, queuedRequest);
    }

    /**
     * 执行一个请求
     * @param request 请求
     */
    void execute(QueuedRequest request) {
        int timeout = request.getTimeout();
        // For requests built by enqueueRequest the timeout is always positive.
        if (timeout > 0) { // 有超时时间才设置定时器
            // The timer is armed before sending. If the send fails, complete(2) reaches finish,
            // which removes the timer again and dispatches the next request. With no ready client
            // and three pending requests, each fails with code 2 in turn, nested through
            // dispatchNext, until pending is empty.
            Message message = handler.obtainMessage(WHAT_TIMEOUT, request);
            handler.sendMessageDelayed(message, timeout);
        }
        current = request;
        WsClient wsClient = SocketManager.getInstance().getClient(channelKey);
        if (null != wsClient && wsClient.isReady()) {
            wsClient.sendMessage(new Gson().toJson(request.getRequest()));
        } else {
            request.complete(2);
        }
    }

    /**
     * 添加请求
     * @param request 请求
     * @param callback 回调
     * @param timeout 超时
     */
    private void enqueueRequest(WsRequest request, ResponseCallback callback, int timeout) {
        // For example, sendWithTimeout(req, cb, 0) throws before anything is queued.
        if (timeout <= 0) {
            throw new IllegalArgumentException("timeout should larger than 0");
        }
        enqueue(new QueuedRequest(this, request, callback, timeout));
    }

    /**
     * 完成一个请求
     * 1. 移除所有的
     * 2. 移除定时器，如果是超时执行的，不用移除
     * @param request 请求
     * @param isTimeout 是否超时
     */
    void finish(QueuedRequest request, boolean isTimeout) {
        synchronized (lock) {
            // Removal must come before dispatchNext, or peekFirst would return the finished
            // request again.
            pending.remove(request);
        }
        // On a timeout the message has already been delivered, so there is nothing to remove.
        if (!isTimeout) {
            handler.removeMessages(WHAT_TIMEOUT, request);
        }
        if (current == request) {
            dispatchNext();
        }
    }

    /**
     * 取第一个元素，如果没有，返回NULL
     * @return {@link QueuedRequest} or NULL
     */
    QueuedRequest peekFirst() {
        // Returns the head without removing it. The entry stays in pending until finish or
        // removeAll takes it out.
        synchronized (lock) {
            if (!pending.isEmpty()) {
                return pending.get(0);
            }
            return null;
        }
    }

    protected void onMessage(String s) {
        // When parsing yields null, the queue is left unchanged.
        WsResponse obj = AppHelper.fromJson(s, WsResponse.class);
        if (obj == null) return;
        List<QueuedRequest> clone;
        synchronized (lock) {
            clone = new ArrayList<>(pending);
        }
        // Every pending entry is tested, including ones not yet sent, and several entries can
        // consume the same reply. Only consumers stay in clone.
        Iterator<QueuedRequest> it = clone.iterator();
        WsResponse.ResponseBody body = obj.getObj();
        while (it.hasNext()) {
            // 接受事件
            QueuedRequest next = it.next();
            // A reply without a body consumes nothing, so every entry stays pending.
            if (body == null) {
                it.remove();
            } else if (next.getRequestEvent() % 1000 != obj.getType() % 1000) {
                it.remove();
            } else if (!next.handleResponse(body)) {
                it.remove();
            }// 处理事件
        }
        // Consumers leave pending and lose their timers. The next request is sent only if current
        // was among them; otherwise current keeps waiting.
        if (!clone.isEmpty()) {
            removeAll(clone);
            if (clone.contains(current)) {
                dispatchNext();
            }
        }
    }

    /**
     * Removes the given entries and their timeout messages without invoking callbacks or advancing
     * the queue.
     */
    void removeAll(List<QueuedRequest> list) {
        synchronized (lock) {
            pending.removeAll(list);
        }
        for (QueuedRequest queuedRequest : list) {
            handler.removeMessages(WHAT_TIMEOUT, queuedRequest);
        }
    }
}
