/*
 * Runs queued Action tasks one at a time in FIFO order; a task counts as running from its start
 * until onTaskFinished is called, and only then does the next one start.
 */
package com.mibetro.midrive.base.service;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Action;

public class TaskScheduler {

    private long lastRunTime;
    private List<Action> tasks = new ArrayList<>();
    /**
     * Any value above zero blocks runNext, so a task that completes normally must be followed by
     * exactly one onTaskFinished call.
     */
    private int runningCount = 0;

    private void runNext() {
        if (runningCount > 0 || tasks.size() <= 0) {
            return;
        }
        Action task = tasks.remove(0);
        if (task != null) {
            runningCount ++;
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
                onTaskFinished();
            }
        } else {
            // Null entries are dropped and the next entry is tried at once.
            runNext();
        }
    }

    public void addTask(Action task) {
        tasks.add(task);
        runNext();
    }

    public void removeTask(Action task) {
        tasks.remove(task);
    }

    /**
     * True once more than 1000 ms have passed since the value given to setLastRunTime; set at 5000
     * and checked at 6001 gives true, at 6000 false.
     */
    public boolean isTimedOut() {
        return System.currentTimeMillis() - lastRunTime > 1000;
    }

    public void onTaskFinished() {
        runningCount --;
        runNext();
    }

    public void setLastRunTime(long lastRunTime) {
        this.lastRunTime = lastRunTime;
    }
}
