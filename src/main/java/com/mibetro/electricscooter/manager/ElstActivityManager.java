package com.mibetro.electricscooter.manager;

import android.app.Activity;
import android.util.SparseArray;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.mibetro.electricscooter.ui.BaseActivity;
import com.mibetro.electricscooter.websocket.WebSocketManager;
import com.mibetro.midrive.base.util.AppLog;

import java.lang.ref.WeakReference;

/**
 * Holds weak references, so tracking an activity does not keep it from being collected.
 */
public class ElstActivityManager {
    public static final String TAG = "ElstActivityManager";
    private static ElstActivityManager instance;
    /**
     * Keyed by hashCode(), so the destroy event removes the entry that the same activity's create
     * event put.
     */
    private SparseArray<WeakReference<Activity>> activities = new SparseArray<>();

    public static ElstActivityManager getInstance() {
        if (ElstActivityManager.instance == null) {
            ElstActivityManager.instance = new ElstActivityManager();
        }
        return ElstActivityManager.instance;
    }
    /**
     * True while at least one tracked activity has been created and not yet destroyed.
     */
    public boolean hasActivities() {
        return activities.size() > 0;
    }

    private ElstActivityManager() {
    }

    private interface ActivityStackObserver extends LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        void onCreate(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy(LifecycleOwner owner);
    }

    /**
     * Each call returns a new observer, but all of them share the one activity map, so one
     * observer is registered per activity.
     */
    public LifecycleObserver createObserver() {
        // Tracks the plugin's activities; closes the web socket once the last one is destroyed
        return new ElstActivityManager.ActivityStackObserver() {
            @Override
            public void onCreate(LifecycleOwner owner) {
                if (owner instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) owner;
                    if (activities.size() == 0) {
                        AppLog.logDebug(TAG, "elst-pulgin activity stack is active");
                    }
                    activities.put(activity.hashCode(), new WeakReference<Activity>(activity));
                }
            }

            @Override
            public void onDestroy(LifecycleOwner owner) {
                if (owner instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) owner;
                    activities.remove(activity.hashCode());
                    // The socket closes only when the map empties; owners that are not
                    // BaseActivity never change the count.
                    if (activities.size() == 0) {
                        AppLog.logDebug(TAG, "elst-pulgin activity stack is un active");
                        WebSocketManager.getInstance(activity).close();
                    }
                }
            }
        };
    }



}
