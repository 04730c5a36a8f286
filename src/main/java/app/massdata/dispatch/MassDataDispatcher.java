/*
 * Sends byte arrays one at a time over a BleChannelDevice, split into numbered segments, and
 * reports progress and outcome to each caller's listener on the main thread. enqueue records a
 * task in pendingTasks under the caller's key and starts it if no send is running. Each task is
 * split on a single worker thread, and its segments then go out one by one, each only after the
 * device reports success for the one before. When a task ends, its key is removed and sendNext
 * starts another pending task, or clears the sending flag if none is left. The codes passed to
 * listeners are 0 for complete, 1 for a duplicate key, 2 for nothing to send, 3 for a rejected
 * segment, and -1 when segments run out early.
 */
package app.massdata.dispatch;

import android.os.Handler;
import android.os.Looper;

import app.massdata.listener.MassDataListener;
import com.mibetro.ble.core.BleChannelDevice;
import com.mibetro.ble.core.BleRequestQueue;
import com.mibetro.ble.core.BleResult;
import com.xiaomi.miot.ble.BleLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 原始数据处理
 */
public class MassDataDispatcher {
    
    private static final String tag = "MassDataDispatcher";
    
    private static MassDataDispatcher instance;
    
    private static final int minSegmentSize = 4;
    private static final int defaultSegmentSize = 4096;
    
    private final BleChannelDevice api;
    
    private ExecutorService executor;
    private Handler mainHandler;
    private final int segmentSize;
    /**
     * Holds every task not yet finished, including the one being sent; a key's presence here is
     * what marks a duplicate.
     */
    private volatile Map<String, SendTask> pendingTasks;
    /**
     * Stays true from the moment a task starts until sendNext finds the map empty, so enqueue does
     * not start a second task alongside a running one.
     */
    private AtomicBoolean sending;
    
    public MassDataDispatcher(BleChannelDevice api) {
        this.segmentSize = defaultSegmentSize;
        this.api = api;
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingTasks = Collections.synchronizedMap(new HashMap<String, SendTask>());
        this.sending = new AtomicBoolean(false);
    }
    
    public MassDataDispatcher(int segmentSize, BleChannelDevice api) {
        this.segmentSize = segmentSize;
        this.api = api;
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingTasks = Collections.synchronizedMap(new HashMap<String, SendTask>());
        this.sending = new AtomicBoolean(false);
    }
    
    /**
     * 入队发送
     *
     * @param key       数据唯一键值
     * @param data      原始数据
     * @param listener  发送回调
     */
    public synchronized void enqueue(final String key, final byte[] data,
            final MassDataListener listener) {
        
        // A key counts as a duplicate only while its earlier task is still in pendingTasks; once
        // that task finishes, the same key can be sent again.
        if (isDuplicate(key, listener)) {
            String reason = "dup send msg task, and return response: " + key;
            BleLog.d(tag, reason);
            // The new listener gets onError(1, ...) on the main thread, and the pending task is
            // left untouched.
            postResult(1, reason, listener);
            return;
        }
        BleLog.d(tag, "sendMessage -- one new msg task: " + key);
        SendTask task = new SendTask(key, data, listener);
        pendingTasks.put(key, task);
        // enqueue and sendNext are both synchronized on this dispatcher, so this check and flag
        // change cannot interleave with sendNext clearing the flag.
        if (!sending.get()) {
            sending.compareAndSet(false, true);
            processTask(task);
        }
    }
    
    private boolean isDuplicate(String key, MassDataListener listener) {
        SendTask task = pendingTasks.get(key);
        if (task != null) {
            BleLog.w(tag, "dup pending msg task");
            return true;
        }
        return false;
    }
    
    private class SendTask {
        public final String key;
        public final byte[] data;
        public final MassDataListener listener;
        
        public SendTask(String key, byte[] data, MassDataListener listener) {
            this.key = key;
            this.data = data;
            this.listener = listener;
        }
    }
    
    private void processTask(final SendTask task) {
        final String key = task.key;
        final byte[] data = task.data;
        final MassDataListener listener = task.listener;
        
        executor.execute(new Runnable() {
            public void run() {
                // The split runs on the worker thread; with the default size of 4096, each segment
                // carries 4092 payload bytes.
                Queue<byte[]> segData = MassDataSplitter.split(data, segmentSize);
                // A null queue means null data, a segment size of 4 or less, or too many segments.
                if (segData == null || segData.size() == 0) {
                    String reason = "empty data split queue: " + key;
                    BleLog.d(tag, reason);
                    postResult(2, reason, listener);
                    // The key is removed before sendNext so that this task is not picked again.
                    pendingTasks.remove(key);
                    sendNext();
                    return;
                }
                sendSegments(key, segData, listener);
            }
        });
    }
    
    private void sendSegments(final String key,
            final Queue<byte[]> segmentData, final MassDataListener listener) {
        
        // The inner listener turns segment events into main-thread callbacks and, on either
        // outcome, frees the key and moves on to the next task.
        sendNextSegment(0, segmentData.size(), segmentData, new MassDataListener() {
            @Override
            public void onProgress(int sent, int total) {
                postProgress(sent, total, listener);
            }
            
            @Override
            public void onError(int errCode, String errReason) {
                postResult(errCode, errReason, listener);
                pendingTasks.remove(key);
                sendNext();
            }
            
            @Override
            public void onComplete() {
                postResult(0, null, listener);
                pendingTasks.remove(key);
                sendNext();
            }
        });
    }
    
    private synchronized void sendNext() {
        if (pendingTasks == null || pendingTasks.size() == 0) {
            BleLog.w(tag, "all msg has sent !");
            sending.set(false);
            return;
        } else {
            BleLog.w(tag, "sendNextData !");
            // Takes whichever key the map iterates first; with a HashMap this need not be the task
            // enqueued earliest.
            String nextKey = pendingTasks.keySet().iterator().next();
            SendTask nextTask = pendingTasks.get(nextKey);
            processTask(nextTask);
        }
    }
    
    private void sendNextSegment (final int sentCount, final int totalSegSize,
            final Queue<byte[]> segmentData, final MassDataListener listener) {
        
        // Each call takes one segment from the shared queue, and the next call comes only from the
        // success callback, so segments go out strictly in order.
        byte[] data = segmentData.poll();
        if (data == null) {
            String reason = "data is null, sentCount = " + sentCount
                + " totalSegSize = " + totalSegSize;
            BleLog.w(tag, reason);
            // Reached only if the queue empties before sent reaches total.
            listener.onError(-1, reason);
            return;
        }
        
        api.sendRequest(4, data, false, 0, false,
            new BleRequestQueue.ResponseParser() {
            @Override
            public Object parse(byte[] data) {
                return data;
            }
            
            @Override
            public void onResult(BleResult result) {
                if (result.isSuccess()) {
                    // For example, with 3 segments the successes report 1/3, 2/3 and 3/3, and the
                    // third calls onComplete instead of sending again.
                    int sent = sentCount + 1;
                    int total = totalSegSize;
                    BleLog.d(tag, "sendNextSegment: sentCount = " + sent
                        + " totalCount = " + total);
                    listener.onProgress(sent , total);
                    if (sent < total) {
                        sendNextSegment(sent, total, segmentData, listener);
                    } else {
                        listener.onComplete();
                    }
                } else {
                    String reason = "sendNextSegment: code = " + result.getStatus();
                    BleLog.w(tag, reason);
                    // A failed segment ends the task: the remaining segments are dropped and the
                    // task is not retried.
                    listener.onError(3, reason);
                }
            }
        });

    }
    
    /**
     * Code 0 calls onComplete, and any other code goes to onError with msg; a null listener is
     * skipped.
     */
    private void postResult(final int code, final String msg, final MassDataListener listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    if (code == 0) {
                        listener.onComplete();
                    } else {
                        listener.onError(code, msg);
                    }
                }
            }
        });
    }
    
    private void postProgress(final int progress, final int total, final MassDataListener listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onProgress(progress, total);
                }
            }
        });
    }
    
}
