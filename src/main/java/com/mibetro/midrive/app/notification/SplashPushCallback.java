/*
 * Lifecycle callback for a splash screen that receives a system push payload and forwards it to
 * NotificationActions.handleSystemPush. onActivityCreated sets a full-screen, untitled layout and
 * creates the handler. onActivityEvent posts the payload as message 1, delayed 2000 ms when no
 * activities exist. onActivityPaused cancels a message not yet delivered. Once the payload is
 * forwarded, the activity finishes 100 ms later.
 */
package com.mibetro.midrive.app.notification;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.ActivityLifecycleListener;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.util.AppLog;

import io.reactivex.annotations.NonNull;

import java.lang.ref.WeakReference;

public class SplashPushCallback implements ActivityLifecycleListener {

    private static final String TAG = "SplashPushCallback";

    /**
     * Created in onActivityCreated; onActivityPaused and onActivityEvent use it, so they rely on
     * that callback having run first.
     */
    private SplashHandler handler;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        handler = new SplashHandler(activity);

        AppLog.logDebug(TAG, " onCreate  " + activity.getComponentName().getShortClassName());

        // The window flags and requestWindowFeature come before setContentView, because Android
        // rejects requestWindowFeature once content has been set.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.setContentView(R.layout.activity_splash);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLog.logDebug(TAG, " onDestroy  " + activity.getComponentName().getShortClassName());

        // Drops a push message that is still waiting, so leaving the screen during the delay
        // cancels forwarding.
        handler.removeMessages(1);
    }

    @Override
    public void onActivityEvent(Activity activity, String systemPush) {
        AppLog.logDebug(TAG, " onMessage  " + systemPush);

        Message message = Message.obtain();
        message.what = 1;
        message.obj = systemPush;

        // Example: on a cold start where ActivityManager holds no activities, dispatch waits 2000
        // ms; otherwise the message is delivered on the next loop pass.
        boolean hasActivities = ActivityManager.getInstance().hasActivities();
        long delay = hasActivities ? 0 : 2000;
        handler.sendMessageDelayed(message, delay);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLog.logDebug(TAG, " onResume  " + activity.getComponentName().getShortClassName());

    }

    @Override
    public void onActivitySaveState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * Static and holding only a weak reference, so a delayed message does not keep the activity
     * alive.
     */
    private static class SplashHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public SplashHandler(Activity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            AppLog.logDebug("SystemPushHandler ", " handleMessage  " + msg.what);
            Activity activity = activityRef.get();
            // If the activity has already been collected, the message falls to default handling
            // and is dropped.
            if (activity == null) {
                super.handleMessage(msg);
                return;
            }
            dispatchPushMessage(activity, msg);
        }

        private void dispatchPushMessage(Activity activity, Message msg) {

            if (msg.what == 1) {
                // The finish is scheduled even when the payload was empty or unparseable, because
                // handleSystemPush then returns without starting MainActivity.
                NotificationActions.handleSystemPush(activity, (String) msg.obj);
                // 跳转完成后需要把当前界面finish掉
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }, 100);
            }
        }
    }
}
