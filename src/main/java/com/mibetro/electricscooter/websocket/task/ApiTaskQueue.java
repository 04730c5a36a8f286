/*
 * Sends queued SocketTasks one at a time. Adding a task to an idle queue sends it at once, and the
 * next task is sent only after the current one finishes, times out, is cancelled or is started.
 * Sending arms the base-class timeout and hands the task to the device's dispatcher obtained from
 * WebSocketManager.
 */
package com.mibetro.electricscooter.websocket.task;

import com.mibetro.electricscooter.websocket.TaskDispatcher;
import com.mibetro.electricscooter.websocket.WebSocketManager;
import com.mibetro.midrive.base.util.AppLog;

/**
 * 将所有指令分配到 队列中依次执行
 */
public class ApiTaskQueue extends TaskQueue {
    public static final String TAG = ApiTaskQueue.class.getSimpleName();
    /**
     * The task in flight; null means idle. It stays at the head of the list until finished or
     * removed.
     */
    private SocketTask currentTask;
    private WebSocketManager manager;

    public ApiTaskQueue(WebSocketManager manager) {
        this.manager = manager;
    }

    @Override
    void removeTask(SocketTask task) {
        super.removeTask(task);
        if (currentTask == task) {
            dispatchNext();
        }
    }

    @Override
    void scheduleTimeout(SocketTask task) {
        super.scheduleTimeout(task);
        currentTask = task;
        getSession(task.getDeviceId()).sendTask(task);
    }

    @Override
    public void clear() {
        super.clear();
        currentTask = null;
    }

    @Override
    void addTask(SocketTask task) {
        // Only an idle queue sends right away; otherwise the task waits in the list.
        super.addTask(task);
        if (currentTask == null) {
            scheduleTimeout(task);
        }
    }

    /**
     * The current task has already left the list, so the head is the next waiting task; with none
     * left the queue becomes idle.
     */
    private void dispatchNext() {
        SocketTask first = getFirstTask();
        AppLog.logDebug("apicall", " " + (first != null ? first.getOperateId() : " null"));
        if (first != null) {
            scheduleTimeout(first);
        } else {
            currentTask = null;
        }
    }

    @Override
    public void finishTask(SocketTask task, boolean hasTimeout) {
        AppLog.logDebug("finishResponse", " " + (task != null ? task.getOperateId() : " null"));
        super.finishTask(task, hasTimeout);
        if (currentTask == task) {
            dispatchNext();
        }
    }

    private TaskDispatcher getSession(String deviceId) {
        return manager.getOrCreateSession(deviceId);
    }
}
