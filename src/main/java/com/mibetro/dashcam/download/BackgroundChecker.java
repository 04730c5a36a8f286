/*
 * Schedules delayed background actions whenever an activity reported by ActivityManager becomes
 * visible, and cancels them when one is hidden. Work runs on a dedicated HandlerThread. A
 * back-to-main message broadcasts a local intent, tries to stop the device keep-alive and status
 * polling, then unbinds the process network and rechecks Wi-Fi. A later close message broadcasts a
 * second intent and does the same network cleanup. Each message acts only if ActivityManager still
 * reports the app in the background when it fires.
 */
package com.mibetro.dashcam.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import io.reactivex.functions.BiConsumer;

public class BackgroundChecker {
    private static final String TAG = "BackgroundChecker";

    /**
     * Single instance; the context given to the first getInstance call fixes appContext for the
     * process.
     */
    private static BackgroundChecker instance;

    private static int MSG_BACK_TO_MAIN = 1;
    private static int MSG_CHECK_ACTIVITY = 2;
    private static int MSG_CLOSE_PLUGIN = 3;

    private Handler handler;
    private Context appContext;
    private BiConsumer<CustomActivity, Boolean> activityListener;

    private BackgroundChecker(Context appContext) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an activity.
        this.appContext = appContext.getApplicationContext();
        if (handler == null) {
            // The thread is started before getLooper so a looper exists; it is never quit, so the
            // handler stays usable for the process lifetime.
            HandlerThread thread = new HandlerThread("check-background");
            thread.start();
            this.handler = new BackgroundHandler(thread.getLooper());
        }
    }

    /**
     * Removes pending messages by their what value only; runnables posted with postDelayed from
     * handleMessage are not removed.
     */
    public void cancelMessages() {
        handler.removeMessages(MSG_BACK_TO_MAIN);
        handler.removeMessages(MSG_CHECK_ACTIVITY);
        handler.removeMessages(MSG_CLOSE_PLUGIN);
    }

    public static BackgroundChecker getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundChecker(context);
        }
        return instance;
    }

    public void unregisterListener() {
        ActivityManager.getInstance().removeVisibilityListener(activityListener);
        activityListener = null;
    }

    /**
     * Adds the listener only once; a second call while one is set does nothing, so visibility
     * events are not handled twice.
     */
    public void registerListener() {
        if (activityListener == null) {
            // Visible restarts the timers for that activity; hidden drops every pending message.
            activityListener = (activity, visable) -> {
                if (visable) {
                    scheduleCheck(activity);
                } else {
                    this.cancelMessages();
                }
            };
            ActivityManager.getInstance().addVisibilityListener(activityListener);
        }
    }

    public void scheduleCheck(CustomActivity activity) {
        // Clears earlier timers first so each visible activity starts a fresh countdown instead of
        // stacking duplicate messages.
        handler.removeMessages(MSG_BACK_TO_MAIN);
        handler.removeMessages(MSG_CHECK_ACTIVITY);
        handler.removeMessages(MSG_CLOSE_PLUGIN);
        // Delay depends on MainActivity state: an active presenter waits 180000 ms, a connected
        // one 60000 ms, and any other activity 10000 ms, so a non-main activity gets back-to-main
        // after 10 seconds.
        if (activity instanceof MainActivity && ((MainActivity) activity).isPresenterActive()) {
            handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 180 * 1000);
        } else {
            if (activity instanceof MainActivity && ((MainActivity) activity).isPresenterConnected()) {
                handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 60 * 1000);
            } else {
                handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 10 * 1000);
            }
        }
        // Close is always scheduled at 600000 ms, ten minutes; MSG_CHECK_ACTIVITY has no branch in
        // handleMessage, so it does nothing when delivered.
        handler.sendEmptyMessageDelayed(MSG_CLOSE_PLUGIN, 10 * 60 * 1000);
        handler.sendEmptyMessageDelayed(MSG_CHECK_ACTIVITY, 1000);
    }

    public class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message that arrives while the app is in the foreground is dropped with no
            // retry; only a new scheduleCheck sets the timers again.
            if (!ActivityManager.getInstance().isBackground()) {
                return;
            }
            if (msg.what == MSG_BACK_TO_MAIN) {
                AppLog.logDebug(TAG, "Processe background back to main!");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.midr.cardvr.backto.main"));
                // Because && stops at the first false, polling is stopped only after
                // disconnectIfConnected returns true; when both calls return true, cleanup runs at
                // once, otherwise it is deferred 500 ms on the same handler thread.
                if (appContext != null
                        && DeviceKeepAlive.getInstance(appContext).disconnectIfConnected()
                        && EdogStatusPoller.getInstance(appContext).tryStopPolling()) {
                    NetworkUtils.unbindProcessNetwork(appContext);
                    DashCamUtils.checkCurrentWifi(appContext);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtils.unbindProcessNetwork(appContext);
                            DashCamUtils.checkCurrentWifi(appContext);
                        }
                    }, 500);
                }
            } else if (msg.what == MSG_CLOSE_PLUGIN) {
                AppLog.logDebug(TAG, "Processe background close plugin!");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.midr.cardvr.backto.app"));
                // Same network cleanup as back-to-main, but without stopping keep-alive or polling
                // and without any delay.
                NetworkUtils.unbindProcessNetwork(appContext);
                DashCamUtils.checkCurrentWifi(appContext);
            }
        }
    }
}
