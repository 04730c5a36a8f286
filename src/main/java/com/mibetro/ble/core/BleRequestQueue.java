/*
 * Keeps the ordered list of outstanding requests for one device and schedules a main-thread
 * timeout message for each dispatched request. Incoming data is offered to every queued request on
 * the same channel and then passed to that channel's listeners. The sendRequest overloads fill in
 * an 8000 ms default timeout and the default options, and each funnels into a createRequest
 * variant. createRequest rejects non-positive timeouts and appends through addRequest, which
 * subclasses override to start sending. Requests leave the list through removeRequest or
 * removeRequests, which also drop their timeout messages.
 */
package com.mibetro.ble.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.GuardedBy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 设备通信管理
 */
public class BleRequestQueue {

    /**
     * Milliseconds, since it becomes the delay for sendMessageDelayed.
     */
    private static final int DEFAULT_TIMEOUT = 8000;
    private static final int MSG_TIMEOUT = 0;

    private final String address;
    private final String name;
    private final Object lock = new Object();
    @GuardedBy("mLock")
    private List<BleRequest> requests = new ArrayList<>();

    /**
     * Listener lists keyed by channel index; unlike the request list, they are not guarded by the
     * lock.
     */
    private SparseArray<List<NotifyListener>> listeners = new SparseArray<>();

    private final Handler handler;

    public BleRequestQueue(@Nullable String address, @NonNull String name) {
        this.address = address;
        this.name = name;
        // Runs on the main looper, so timeouts complete requests on the main thread. Each message
        // carries its request as obj, so removeMessages can cancel one request's timeout.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TIMEOUT) {
                    BleRequest request = (BleRequest) msg.obj;
                    request.complete(BleResult.STATUS_TIMEOUT);
                }
            }
        };
    }

    static byte[] requestBytes(BleRequest request) {
        return request.getData();
    }

    final String getName() {
        return name;
    }

    public final String getAddress() {
        return address;
    }

    /**
     * Called when a request should be sent to the device
     */
    @CallSuper
    void dispatch(BleRequest bleRequest) {
        // A non-positive timeout schedules nothing; createRequest already rejects those values.
        final int timeout = bleRequest.getTimeout();
        if (timeout > 0) {
            Message msg = handler.obtainMessage(MSG_TIMEOUT, bleRequest);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    @CallSuper
    public void reset() {
        // Removes every timeout message and clears the queue without completing any request. The
        // listeners are cleared too, so callers must add them again after a reset.
        handler.removeMessages(MSG_TIMEOUT);
        synchronized (lock) {
            requests.clear();
        }
        listeners.clear();
    }

    @CallSuper
    public void cancelAll() {
        // Works on a copy because each complete calls removeRequest, which edits the live list.
        List<BleRequest> copies;
        synchronized (lock) {
            copies = new ArrayList<>(requests);
        }
        for (BleRequest request : copies) {
            request.complete(BleResult.STATUS_CANCELLED);
        }
        copies.clear();
    }

    private BleRequest createRequest(
            int channel,
            byte[] data,
            boolean responseExpected,
            ResponseParser cb,
            int timeout) {
        // Rejected before anything is queued, so a bad timeout leaves no request behind.
        if (timeout <= 0) {
            throw new IllegalArgumentException("timeout should larger than 0");
        }
        BleRequest bleRequest = new BleRequest(this, channel, data, responseExpected, cb, timeout);
        addRequest(bleRequest);
        return bleRequest;
    }

    public final BleRequest sendRequest(
            int channel,
            byte[] data,
            boolean responseExpected,
            ResponseParser cb) {
        // Uses the default timeout, priority 0 and force-encrypt true.
        return sendRequest(channel, data, responseExpected, cb, DEFAULT_TIMEOUT);
    }


    public final BleRequest sendRequest(
            int channel,
            byte[] data,
            boolean responseExpected,
            int priority,
            ResponseParser cb) {
        return sendRequest(channel, data, responseExpected, priority, cb, DEFAULT_TIMEOUT);
    }

    public final BleRequest sendRequest(
            int channel,
            byte[] data,
            boolean responseExpected,
            int priority,
            boolean forceEncrypt,
            ResponseParser cb) {
        return sendRequest(channel, data, responseExpected, priority, forceEncrypt, cb, DEFAULT_TIMEOUT);
    }

    /**
     * Returns null when the queue is empty.
     */
    BleRequest peekRequest() {
        synchronized (lock) {
            return !requests.isEmpty() ? requests.get(0) : null;
        }
    }

    private BleRequest createRequest(
            int channel,
            byte[] data,
            boolean responseExpected,
            int priority,
            boolean forceEncrypt,
            ResponseParser cb,
            int timeout) {
        if (timeout <= 0) {
            throw new IllegalArgumentException("timeout should larger than 0");
        }
        BleRequest bleRequest = new BleRequest(this, channel, data, priority, forceEncrypt, responseExpected, cb, timeout);
        addRequest(bleRequest);
        return bleRequest;
    }

    public final BleRequest sendRequest(int channel,
                                        byte[] data,
                                        boolean responseExpected,
                                        int priority,
                                        boolean forceEncrypt,
                                        ResponseParser cb,
                                        int timeout) {
        return createRequest(channel, data, responseExpected, priority, forceEncrypt, cb, timeout);
    }


    public final BleRequest sendRequest(
            int channel,
            byte[] data,
            boolean responseExpected,
            ResponseParser cb,
            int timeout) {
        return createRequest(channel, data, responseExpected, cb, timeout);
    }

    public final BleRequest sendRequest(
            int channel,
            byte[] data,
            boolean responseExpected,
            int priority,
            ResponseParser cb,
            int timeout) {
        return createRequest(channel, data, responseExpected, priority, cb, timeout);
    }

    private BleRequest createRequest(
            int channel,
            byte[] data,
            boolean responseExpected,
            int priority,
            ResponseParser cb,
            int timeout) {
        if (timeout <= 0) {
            throw new IllegalArgumentException("timeout should larger than 0");
        }
        BleRequest bleRequest = new BleRequest(this, channel, data, priority, responseExpected, cb, timeout);
        addRequest(bleRequest);
        return bleRequest;
    }

    /**
     * Ignores a listener already on that channel; the same listener may be on several channels.
     */
    public void addListener(int channel, NotifyListener notifyListener) {
        List<NotifyListener> list = listeners.get(channel);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(channel, list);
        }
        if (!list.contains(notifyListener)) {
            list.add(notifyListener);
        }
    }

    public void removeListener(int channel, NotifyListener notifyListener) {
        List<NotifyListener> list = listeners.get(channel);
        if (list != null) {
            list.remove(notifyListener);
        }
    }

    private void notifyListeners(int channel, byte[] notifyData) {
        List<NotifyListener> list = listeners.get(channel);
        if (list != null) {
            // Iterates a copy so listeners may add or remove listeners during onNotify.
            final List<NotifyListener> copies = new ArrayList<>(list);
            for (NotifyListener listener : copies) {
                listener.onNotify(channel, notifyData);
            }
        }
    }

    @CallSuper
    void removeRequest(BleRequest bleRequest) {
        synchronized (lock) {
            requests.remove(bleRequest);
        }
        handler.removeMessages(MSG_TIMEOUT, bleRequest);
    }

    @CallSuper
    void addRequest(BleRequest bleRequest) {
        synchronized (lock) {
            requests.add(bleRequest);
        }
    }

    @CallSuper
    void removeRequest(BleRequest bleRequest, boolean timeout) {
        synchronized (lock) {
            requests.remove(bleRequest);
        }
        // When completing on timeout, the timeout message is left in place.
        if (!timeout) {
            handler.removeMessages(MSG_TIMEOUT, bleRequest);
        }
    }

    @CallSuper
    void removeRequests(List<BleRequest> removeRequests) {
        synchronized (lock) {
            requests.removeAll(removeRequests);
        }
        for (BleRequest r : removeRequests) {
            handler.removeMessages(MSG_TIMEOUT, r);
        }
    }

    /**
     * Copies the queue and keeps only requests on this channel that accept the response. Example:
     * A on channel 0 whose parser returns null, B on channel 0 whose parser accepts, and C on
     * channel 1. A response on channel 0 drops A and C from the copy, because C's parser is never
     * called. B is then removed from the queue after the listeners have been notified. Requests
     * already done also return true and are removed.
     */
    protected final void handleResponse(int channel, byte[] response) {
        List<BleRequest> copies;
        synchronized (lock) {
            copies = new ArrayList<>(requests);
        }
        Iterator<BleRequest> itor = copies.iterator();
        while (itor.hasNext()) {
            BleRequest item = itor.next();
            final boolean valid = channel == item.getChannel() && item.handleResponse(response);
            if (!valid) {
                itor.remove();
            }
        }
        notifyListeners(channel, response);
        if (!copies.isEmpty()) {
            removeRequests(copies);
        }
    }

    public void onStart() {

    }

    protected boolean isReady() {
        return true;
    }

    /**
     * A non-null result from parse ends the request. onResult receives either that object with a
     * success status, or a status-only result from complete.
     */
    public interface ResponseParser<T> {
        /**
         * Return null to continue wait for response
         */
        T parse(byte[] response);

        void onResult(BleResult result);
    }

    public interface NotifyListener {
        void onNotify(int channel, byte[] data);
    }
}
