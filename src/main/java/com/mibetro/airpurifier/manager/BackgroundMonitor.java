/*
 * Schedules two delayed checks whenever an activity reports it is on top, cancels them when one
 * reports it is not, and sends a local broadcast if the app is in the background when a check
 * fires. Visibility changes reach it through a listener that startListening registers with
 * ActivityManager. The checks are messages on a dedicated HandlerThread, so handleMessage runs off
 * the main thread. The log text calls the short check back-to-main and the long one close-plugin;
 * each sends its own broadcast action through LocalBroadcastManager using the application context.
 */
package com.mibetro.airpurifier.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;

import io.reactivex.functions.BiConsumer;

public class BackgroundMonitor {

    private static final String TAG = BackgroundMonitor.class.getSimpleName();

    private static int MSG_BACK_TO_MAIN = 1;
    private static int MSG_CLOSE_PLUGIN = 2;

    /**
     * Kept so stopListening can unregister the same instance; a non-null value also stops
     * startListening from registering a second listener.
     */
    private BiConsumer<CustomActivity, Boolean> activityListener;

    private Context mContext;
    private Handler mHandler;

    private static BackgroundMonitor sInstance;

    /**
     * Keeps the application context rather than the caller's context, and starts the
     * check-background thread whose looper drives every message this class posts.
     */
    private BackgroundMonitor(Context mContext) {
        this.mContext = mContext.getApplicationContext();
        if(mHandler == null){
            HandlerThread thread = new HandlerThread("check-background");
            thread.start();
            mHandler = new BackgroundHandler(thread.getLooper());
        }
    }

    public static BackgroundMonitor getInstance(Context mContext) {
        if (sInstance == null) {
            sInstance = new BackgroundMonitor(mContext);
        }
        return sInstance;
    }

    public void startListening(){
        // The null check makes repeated calls register only one listener until stopListening
        // clears it.
        if(activityListener == null) {
            activityListener = new BiConsumer<CustomActivity, Boolean>() {
                @Override
                public void accept(CustomActivity activity, Boolean isTop) throws Exception {
                    if (isTop) {
                        onForeground(activity);
                    } else {
                        cancelMessages();
                    }
                }
            };
            ActivityManager.getInstance().addVisibilityListener(activityListener);
        }
    }

    public void stopListening(){
        ActivityManager.getInstance().removeVisibilityListener(activityListener);
        activityListener = null;
    }

    /**
     * Each call restarts both timers: removing old messages first leaves at most one pending
     * message of each kind, timed from the latest event. 1000 * 10 is 10,000 ms (10 s) for
     * back-to-main and 1000 * 60 * 10 is 600,000 ms (10 min) for close-plugin.
     */
    public void onForeground(CustomActivity activity){
        mHandler.removeMessages(MSG_BACK_TO_MAIN);
        mHandler.removeMessages(MSG_CLOSE_PLUGIN);
        mHandler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 1000 * 10);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_PLUGIN, 1000 * 60 * 10);
    }

    public void cancelMessages(){
        mHandler.removeMessages(MSG_BACK_TO_MAIN);
        mHandler.removeMessages(MSG_CLOSE_PLUGIN);
    }

    public class BackgroundHandler extends Handler{

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Checked when the message fires, not when it was posted, so a message that arrives
            // while the app is not in the background is dropped without a broadcast.
            if(!ActivityManager.getInstance().isBackground()){
                return;
            }
            if (msg.what == MSG_BACK_TO_MAIN) {
                AppLog.logDebug(TAG, "Processe background back to main!");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.mibetro.airpurifier.backto.main"));
            } else if (msg.what == MSG_CLOSE_PLUGIN) {
                AppLog.logDebug(TAG, "Processe background close plugin!");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.mibetro.airpurifier.backto.app"));
            }
        }
    }
}
