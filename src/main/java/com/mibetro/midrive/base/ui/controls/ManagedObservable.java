/*
 * Links a java.util.Observable to a TaskScheduler. Whenever addObserver actually adds an observer,
 * the observable registers itself as a task. When the observer count falls to zero, or all
 * observers are deleted, it removes itself. The abstract Action.run is left to subclasses.
 */
package com.mibetro.midrive.base.ui.controls;

import com.mibetro.midrive.base.service.TaskScheduler;

import io.reactivex.functions.Action;

import java.util.Observable;
import java.util.Observer;

public abstract class ManagedObservable extends Observable implements Action {

    private TaskScheduler manager;

    public ManagedObservable(TaskScheduler manager) {
        this.manager = manager;
    }

    public void start() {
        manager.onTaskFinished();
    }

    @Override
    public void addObserver(Observer observer) {
        // The count is compared because Observable ignores an observer that is already present, so
        // a duplicate does not trigger register.
        int countBefore = this.countObservers();
        super.addObserver(observer);
        if (countBefore != countObservers()) {
            register();
        }
    }

    public boolean isActive() {
        return manager.isTimedOut();
    }

    public void register() {
        manager.addTask(this);
    }

    public void unregister() {
        manager.removeTask(this);
    }

    @Override
    public synchronized void deleteObserver(Observer o) {
        super.deleteObserver(o);
        // Only the removal of the last observer unregisters the task.
        if (countObservers() <= 0) {
            unregister();
        }
    }

    @Override
    public synchronized void deleteObservers() {
        super.deleteObservers();
        unregister();
    }

    public void setInterval(long interval) {
        this.manager.setLastRunTime(interval);
    }
}
