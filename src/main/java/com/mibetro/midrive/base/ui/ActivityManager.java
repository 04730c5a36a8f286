/*
 * Tracks CustomActivity instances through the LifecycleObserver built by createLifecycleObserver
 * and reports foreground, background and resume changes to registered listeners. The observer
 * records live activities weakly in a map, remembers the most recently resumed activity and counts
 * started activities, so a count falling to zero means background and a rise from zero means
 * foreground. Listeners are held through WeakReferences, so callers must keep their own strong
 * reference or the listener is dropped. Adding, removing and notifying listeners is posted to the
 * main thread, and each pass over a listener set also removes references whose listener has been
 * collected. Resume callbacks are skipped while the resumed activity's shouldShowBackgroundNotice
 * returns true.
 */
package com.mibetro.midrive.base.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.functions.BiConsumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ActivityManager instance;

    /**
     * Keyed by the activity's hashCode; weak values let a destroyed but still mapped activity be
     * collected.
     */
    private Map<Integer, WeakReference<CustomActivity>> activityMap = new HashMap<>();

    /**
     * Cleared only when this same activity pauses, so a late pause from an older activity cannot
     * erase a newer resumed one.
     */
    private WeakReference<CustomActivity> lastResumedActivity;

    /**
     * Incremented on each start and decremented on each stop; it can reach zero or below only when
     * no tracked activity is started.
     */
    private int startedCount = 0;

    /**
     * Registered only for the RESUMED state; entries are removed lazily once their listener is
     * collected.
     */
    private Set<WeakReference<BiConsumer<CustomActivity, Lifecycle.State>>> resumeListeners = new HashSet<>();

    /**
     * Receives the activity and true when the app goes to background, false when it comes to
     * foreground.
     */
    private Set<WeakReference<BiConsumer<CustomActivity, Boolean>>> visibilityListeners = new HashSet<>();

    /**
     * Every listener mutation and notification is funnelled through this main-thread handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ActivityManager() {

    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * The activities created and not yet destroyed.
     */
    public synchronized List<CustomActivity> getActivities() {
        // Skips entries whose activity was already collected, so the list can be shorter than the
        // map.
        List<CustomActivity> activities = new ArrayList<>();
        for (WeakReference<CustomActivity> ref : activityMap.values()) {
            if (ref.get() != null) {
                activities.add(ref.get());
            }
        }
        return activities;
    }

    public boolean hasActivities() {
        // Counts map entries, including any whose weakly held activity has already been collected.
        return activityMap.size() > 0;
    }

    public boolean isBackground() {
        // True before any activity has started as well as after the last one stops.
        return startedCount <= 0;
    }

    public synchronized void removeResumeListener(Lifecycle.State state, BiConsumer<CustomActivity, Lifecycle.State> listener) {
        // Removal is posted, so it takes effect only after this call returns and after any posts
        // already queued.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners registered for other states are never stored, so only RESUMED needs a
                // search.
                if (state == Lifecycle.State.RESUMED) {
                    for (Iterator<WeakReference<BiConsumer<CustomActivity, Lifecycle.State>>> iterator = resumeListeners.iterator(); iterator.hasNext(); ) {
                        WeakReference<BiConsumer<CustomActivity, Lifecycle.State>> weakReference = iterator.next();
                        if (weakReference != null && weakReference.get() != null) {
                            BiConsumer<CustomActivity, Lifecycle.State> l = weakReference.get();
                            if (l.equals(listener)) {
                                iterator.remove();
                            }
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }
        });
    }

    /**
     * The returned observer updates the shared fields; it must be added to each activity's
     * lifecycle for tracking to work.
     */
    protected LifecycleObserver createLifecycleObserver(){
        return new ActivityLifecycleObserver() {
            @Override
            public void onCreate(LifecycleOwner owner) {
                if(owner instanceof CustomActivity){
                    CustomActivity activity = (CustomActivity) owner;
                    // Replaces any earlier entry with the same hashCode.
                    activityMap.put(activity.hashCode(), new WeakReference<>(activity));
                }
            }

            @Override
            public void onDestroy(LifecycleOwner owner) {
                if(owner instanceof CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    activityMap.remove(activity.hashCode());
                }
            }

            @Override
            public void onPause(LifecycleOwner owner) {
                if(owner instanceof  CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    // Compares with the pausing activity before clearing, e.g. B resumes over A,
                    // then A's pause arrives and leaves B recorded.
                    if (lastResumedActivity != null) {
                        if (activity.equals(lastResumedActivity.get())) {
                            lastResumedActivity.clear();
                            lastResumedActivity = null;
                        }
                    }
                }
            }

            @Override
            public void onResume(LifecycleOwner owner) {
                if(owner instanceof  CustomActivity) {
                    CustomActivity resumed = (CustomActivity) owner;

                    // Clearing the old reference before replacing it drops the previous activity
                    // from tracking.
                    if (lastResumedActivity != null) {
                        lastResumedActivity.clear();
                    }
                    lastResumedActivity = new WeakReference<>(resumed);

                    // One post per live listener; collected listeners are removed here, during the
                    // same iteration.
                    for (Iterator<WeakReference<BiConsumer<CustomActivity, Lifecycle.State>>> iterator = resumeListeners.iterator(); iterator.hasNext(); ) {
                        final WeakReference<BiConsumer<CustomActivity, Lifecycle.State>> weakReference = iterator.next();
                        if (weakReference != null && weakReference.get() != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked when the post runs, not when it is queued, so a
                                    // notice shown in between suppresses the callback.
                                    if (resumed != null && !resumed.shouldShowBackgroundNotice()) {
                                        try {
                                            weakReference.get().accept(resumed, Lifecycle.State.RESUMED);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        } else {
                            iterator.remove();
                        }
                    }
                }

            }

            @Override
            public void onStart(LifecycleOwner owner) {
                if(owner instanceof  CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;

                    // Worked example: A starts (0 to 1, foreground sent), B starts (1 to 2,
                    // nothing), A stops (2 to 1), B stops (1 to 0, background sent); Android
                    // starts the incoming activity before stopping the outgoing one, so switching
                    // activities does not report background.
                    if (startedCount <= 0) {
                        //dispatch background->foreground
                        dispatchVisibilityChange(activity, false);
                    }
                    startedCount++;

                }
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                if(owner instanceof  CustomActivity) {

                    CustomActivity activity = (CustomActivity) owner;
                    startedCount--;

                    if (startedCount <= 0) {
                        //dispatch foreground->background
                        dispatchVisibilityChange(activity, true);
                    }

                }
            }
        };
    }

    /**
     * Notifies every live visibility listener on the main thread; an exception from one listener
     * is printed and does not stop the rest.
     */
    private void dispatchVisibilityChange(CustomActivity activity, final boolean background){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //过滤无效Listener
                for (Iterator<WeakReference<BiConsumer<CustomActivity,Boolean>>> iterator = visibilityListeners.iterator(); iterator.hasNext(); ) {
                    WeakReference<BiConsumer<CustomActivity,Boolean>> weakReference = iterator.next();
                    if (weakReference != null && weakReference.get() != null) {
                        try {
                            weakReference.get().accept(activity,background);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        });
    }

    /**
     * Matches by equals, and also prunes any collected references it passes over.
     */
    public synchronized void removeVisibilityListener(BiConsumer<CustomActivity,Boolean> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<WeakReference<BiConsumer<CustomActivity, Boolean>>> iterator = visibilityListeners.iterator(); iterator.hasNext(); ) {
                    WeakReference<BiConsumer<CustomActivity, Boolean>> weakReference = iterator.next();
                    if (weakReference != null && weakReference.get() != null) {
                        BiConsumer<CustomActivity, Boolean> l = weakReference.get();
                        if (l.equals(listener)) {
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        });

    }

    /**
     * Only the RESUMED state is honoured; other states are silently ignored.
     */
    public synchronized void addResumeListener(Lifecycle.State state, BiConsumer<CustomActivity, Lifecycle.State> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(state == Lifecycle.State.RESUMED){
                    //如果最后一个可见的页面已经调用onResume，直接执行回调；并加入队列，等待后续回调
                    if(lastResumedActivity != null){
                        CustomActivity resumed = lastResumedActivity.get();
                        // Late registrants are told at once about the activity already resumed,
                        // unless it is showing the background notice, and are then kept for later
                        // resumes.
                        if(resumed != null && !resumed.shouldShowBackgroundNotice()){
                            try {
                                listener.accept(resumed,Lifecycle.State.RESUMED);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // No duplicate check here, so each add stores another reference.
                    resumeListeners.add(new WeakReference<>(listener));
                }
            }
        });
    }

    /**
     * Repeats the resume notification for the given activity without changing lastResumedActivity;
     * pruning happens on the calling thread, while the callbacks run on the main thread.
     */
    public synchronized void dispatchResume(CustomActivity resumed) {
        //过滤无效Listener
        for (Iterator<WeakReference<BiConsumer<CustomActivity,Lifecycle.State>>> iterator = resumeListeners.iterator(); iterator.hasNext(); ) {
            final WeakReference<BiConsumer<CustomActivity,Lifecycle.State>> weakReference = iterator.next();
            if (weakReference != null && weakReference.get() != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed != null && !resumed.shouldShowBackgroundNotice()) {
                            try {
                                weakReference.get().accept(resumed, Lifecycle.State.RESUMED);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } else {
                iterator.remove();
            }
        }
    }

    public synchronized void addVisibilityListener(BiConsumer<CustomActivity,Boolean> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Iterator<WeakReference<BiConsumer<CustomActivity,Boolean>>> iterator = visibilityListeners.iterator(); iterator.hasNext(); ) {
                    WeakReference<BiConsumer<CustomActivity,Boolean>> weakReference = iterator.next();
                    if (weakReference != null && weakReference.get() != null) {
                        BiConsumer<CustomActivity,Boolean> l = weakReference.get();
                        //避免重复添加
                        if (l.equals(listener)) {
                            // A listener equal to one already held is not added again, so each
                            // listener is notified once per change.
                            return;
                        }
                    } else {
                        iterator.remove();
                    }
                }

                visibilityListeners.add(new WeakReference<BiConsumer<CustomActivity,Boolean>>(listener));
            }
        });
    }

    /**
     * Each annotation binds one lifecycle event to the observer method of the same name.
     */
    interface ActivityLifecycleObserver extends LifecycleObserver{
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        void onCreate(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onPause(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        void onResume(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onStart(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onStop(LifecycleOwner owner);
    }
}
