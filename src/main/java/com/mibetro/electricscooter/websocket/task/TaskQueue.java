/*
 * Stores pending SocketTasks in a list guarded by lock and runs per-task timeouts on a main-looper
 * handler; each timeout message carries its task and finishes it with CODE_TIMEOUT. enqueue
 * creates a task with the default timeout and appends it, and subclasses override addTask and
 * scheduleTimeout to decide when a task is sent. Tasks leave the list through finishTask,
 * removeTask, cancelAll or clear.
 */
package com.mibetro.electricscooter.websocket.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.CallSuper;

import com.mibetro.electricscooter.socket.model.SocketTaskResult;
import com.mibetro.electricscooter.socket.model.WebSocketTaskContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务队列
 */
public class TaskQueue {
    /**
     * Guards only the task list; handler calls happen outside it.
     */
    private final Object lock = new Object();
    private static final int MSG_TIMEOUT = 0;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMEOUT) {
                SocketTask task = (SocketTask) msg.obj;
                // Finishing with CODE_TIMEOUT reaches finishTask with hasTimeout true.
                task.finish(SocketTask.CODE_TIMEOUT);
            }
        }
    };

    /**
     * The base class only stores the task; sending depends on the subclass's addTask.
     */
    public SocketTask enqueue(WebSocketTaskContent content, ResultCallback callback) {
        return enqueueWithTimeout(content, callback, DEFAULT_TIMEOUT_MS);
    }

    /**
     * 30 seconds.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;
    private List<SocketTask> tasks;

    public interface ResultCallback {
        /**
         * code is CODE_TIMEOUT or CODE_CANCELLED with a null result, or the server's code with a
         * parsed result.
         */
        void onResult(int code, SocketTaskResult result);
    }

    public TaskQueue() {
        tasks = new ArrayList<>();
    }


    void addTask(SocketTask task) {
        synchronized (lock) {
            tasks.add(task);
        }
    }

    @CallSuper
    void scheduleTimeout(SocketTask task) {
        int timeoutMs = task.getTimeoutMs();
        if (timeoutMs > 0) {
            // The task is the message object, so removeMessages(MSG_TIMEOUT, task) cancels only
            // that task's timeout.
            Message message = handler.obtainMessage(MSG_TIMEOUT, task);
            handler.sendMessageDelayed(message, timeoutMs);
        }
    }

    private SocketTask enqueueWithTimeout(WebSocketTaskContent content, ResultCallback callback, int timeoutMs) {
        SocketTask task = new SocketTask(this, callback, content, timeoutMs);
        addTask(task);
        return task;
    }

    /**
     * Head of the list or null, read under the lock.
     */
    SocketTask getFirstTask() {
        synchronized (lock) {
            if (!tasks.isEmpty()) {
                return tasks.get(0);
            }
            return null;
        }
    }

    protected void onReset() {
    }

    protected void cancelAll() {
        List<SocketTask> l;
        synchronized (lock) {
            // The list is copied and emptied under the lock because each finish calls back into
            // finishTask; no pending task is left to be dispatched while the others are cancelled.
            l = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (SocketTask task : l) {
            // Each cancelled task's callback gets CODE_CANCELLED, and its pending timeout is
            // removed through finishTask.
            task.finish(SocketTask.CODE_CANCELLED);
        }
        l.clear();
    }

    @CallSuper
    public void clear() {
        // Removes every pending timeout and drops all tasks without calling any callback.
        handler.removeMessages(MSG_TIMEOUT);
        synchronized (lock) {
            tasks.clear();
        }
    }

    void removeTask(SocketTask task) {
        synchronized (lock) {
            tasks.remove(task);
        }
        // Cancels this task's timeout too, so a removed task is never finished by timeout.
        handler.removeMessages(MSG_TIMEOUT, task);
    }

    public void finishTask(SocketTask task, boolean hasTimeout) {
        synchronized (lock) {
            tasks.remove(task);
        }
        // A timeout has already consumed its message, so removal is needed only for other
        // outcomes.
        if (!hasTimeout) {
            handler.removeMessages(MSG_TIMEOUT, task);
        }
    }
}
