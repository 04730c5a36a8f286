/*
 * Watches activity visibility through the shared ActivityManager and, once the app has stayed in
 * the background long enough, broadcasts local intents asking the UI to return to its main screen
 * or to leave the plugin. start registers one listener. When that listener reports true,
 * scheduleTimeouts restarts both timers; when it reports false, cancelPendingMessages drops them.
 * The timers are delayed messages on a dedicated HandlerThread. BackgroundHandler checks
 * isBackground again when each message fires, so a message that fires while the app is visible
 * does nothing.
 */
package com.mibetro.tirepressure.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.util.AppLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import io.reactivex.functions.BiConsumer;

public class ActivityBackgroundMonitor {

    private static final String logTag = ActivityBackgroundMonitor.class.getSimpleName();

    /**
     * Created lazily by getInstance and never cleared here, so every caller shares one monitor and
     * one handler thread.
     */
    private static ActivityBackgroundMonitor instance;
    private Handler handler;
    private Context appContext;
    /**
     * Non-null only between start and release. start uses it as a guard so that a second listener
     * is never registered.
     */
    private BiConsumer<CustomActivity, Boolean> activityListener;

    //后台超过10s，自动返回到主页
    private static int MSG_BACK_TO_MAIN = 1;
    //后台超过10分钟，关闭插件返回到应用
    private static int MSG_CLOSE_PLUGIN = 2;

    private ActivityBackgroundMonitor(Context appContext) {
        // Keeps only the application context, so the singleton does not hold on to the caller's
        // context.
        this.appContext = appContext.getApplicationContext();
        // Always null on a fresh instance, so each construction starts one thread named
        // check-background.
        if(handler == null) {
            HandlerThread t = new HandlerThread("check-background");
            t.start();
            handler = new BackgroundHandler(t.getLooper());
        }
    }

    public void release() {
        ActivityManager.getInstance().removeVisibilityListener(activityListener);
        activityListener = null;
    }
    /**
     * Removing both message types stops both the 10-second and the 10-minute actions. The listener
     * calls this whenever it reports false.
     */
    public void cancelPendingMessages() {
        handler.removeMessages(MSG_BACK_TO_MAIN);
        handler.removeMessages(MSG_CLOSE_PLUGIN);
    }

    /**
     * The context argument is only used on the first call; later calls ignore it.
     */
    public static ActivityBackgroundMonitor getInstance(Context appContext) {
        if(instance == null) {
            instance = new ActivityBackgroundMonitor(appContext);
        }
        return instance;
    }

    public void start() {
        if(activityListener == null) {
            activityListener = new BiConsumer<CustomActivity, Boolean>() {
                @Override
                public void accept(CustomActivity customActivity, Boolean aBoolean) throws Exception {
                    if(aBoolean) {
                        scheduleTimeouts(customActivity);
                    } else {
                        cancelPendingMessages();
                    }
                }
            };
            ActivityManager.getInstance().addVisibilityListener(activityListener);
        }
    }

    /**
     * Clears both pending messages before posting them again, so repeated true reports restart the
     * countdown instead of stacking up. For example, reports at 0 s and 5 s lead to actions at 15
     * s and at 10 min 5 s.
     */
    public void scheduleTimeouts(CustomActivity activity) {
        handler.removeMessages(MSG_BACK_TO_MAIN);
        handler.removeMessages(MSG_CLOSE_PLUGIN);
        handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 10 * 1000);
        handler.sendEmptyMessageDelayed(MSG_CLOSE_PLUGIN, 10 * 60 * 1000);
    }

    public class BackgroundHandler extends Handler {

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Drops the message if the app is no longer reported as backgrounded, which covers a
            // timer that fires just as visibility changes.
            if (!ActivityManager.getInstance().isBackground()) {
                return;
            }
            if(msg.what == MSG_BACK_TO_MAIN) {
                AppLog.logDebug(logTag, "Processe background back to main!");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.mibetro.tirepressure.backto.main"));
            } else if(msg.what == MSG_CLOSE_PLUGIN) {
                AppLog.logDebug(logTag, "Processe background close plugin!");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.mibetro.tirepressure.backto.app"));
            }
        }
    }
}
