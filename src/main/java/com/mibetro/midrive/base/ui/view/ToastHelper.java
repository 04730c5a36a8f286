/*
 * Provides two toast facilities. The singleton throttles text messages: showMessage shows a toast
 * at once when none is recorded or the last record has expired. Otherwise it queues the newest
 * text on a main-looper handler, timed for when the current record runs out, and replaces any
 * message already queued. The static factories build centred custom toasts, with or without an
 * icon, which the caller then shows.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;

public class ToastHelper {
    /**
     * Never assigned, so it stays 0. It serves as the message code, letting removeMessages drop
     * any pending queued text.
     */
    private static int messageWhat;
    private static ToastHelper instance;
    private ToastRecord currentToast;
    private Object lock = new Object();
    private Handler handler;

    private ToastHelper() {
        // The main looper is used so queued messages are handled on the UI thread.
        handler = new ToastHandler(Looper.getMainLooper());
    }

    public static synchronized ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    private Context getAppContext() {
        return BaseApplication.getAppContext();
    }

    public class ToastRecord {

        String text;
        int duration;
        long startTime;

        public ToastRecord(String text) {
            this.text = text;
            // Duration defaults to LENGTH_LONG, which isExpired and remainingDelay treat as a 3000
            // ms window; other durations use 1000 ms.
            this.duration = Toast.LENGTH_LONG;
            this.startTime = System.currentTimeMillis();
        }

        private boolean isExpired() {
            long time = System.currentTimeMillis();
            if (duration == Toast.LENGTH_LONG) {
                return time - startTime > 3000;
            } else {
                return time - startTime > 1000;
            }
        }

        /**
         * For example, a long record started 1200 ms ago gives 1800. A negative elapsed time is
         * clamped to 0, which gives the full window.
         */
        private long remainingDelay() {
            long time = System.currentTimeMillis();
            long elapsed = time - startTime;
            if (elapsed < 0)
                elapsed = 0;
            long delay = 0;
            if (duration == Toast.LENGTH_LONG) {
                if (elapsed < 3000)
                    delay = 3000 - elapsed;
            } else {
                if (elapsed < 1000)
                    delay = 1000 - elapsed;
            }
            return delay;
        }
    }

    public void showMessage(Context context, String msg) {
        synchronized (lock) {
            // For example, A shows at t=0. B at 1000 ms is queued for 2000 ms. C at 1500 ms
            // removes B and is queued for 1500 ms. At 3000 ms the handler calls showMessage(C),
            // A's record has expired, so C shows and becomes the new record.
            if (currentToast == null || currentToast.isExpired()) {
                currentToast = new ToastRecord(msg);
            } else {
                //the msg already in cache,remove the old then post the new one
                handler.removeMessages(messageWhat);
                Message delayMessage = handler.obtainMessage(messageWhat, msg);
                long delay = currentToast.remainingDelay();
                handler.sendMessageDelayed(delayMessage, delay);
                return;
            }
        }
        // The toast is shown outside the lock.
        if (currentToast != null) {
            showToast(context, currentToast);
        }
    }

    private void showToast(Context context, ToastRecord record) {
        int offsetY;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        offsetY = 0;
        // The message toast uses the plain layout with no icon and is centred with no offset.
        View view = createView(context, 0, record.text);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, offsetY);
        toast.setDuration(record.duration);
        toast.setView(view);
        toast.show();
    }

    private class ToastHandler extends Handler {

        public ToastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageWhat) {
                // The application context is used because the original caller's context is not
                // kept with the queued text.
                showMessage(getAppContext(), (String) msg.obj);
            }
        }
    }

    /**
     * An iconRes of 0 selects the plain layout; any other value selects the dark layout with that
     * icon. Both layouts are inflated without a parent.
     */
    private static View createView(Context context, @DrawableRes int iconRes, CharSequence text) {
        View view = null;
        TextView messageView;
        if (iconRes != 0) {
            view = LayoutInflater.from(context).inflate(R.layout.base_dark_toast, null);
            messageView = (TextView) view.findViewById(R.id.tv_message);
            ((ImageView) view.findViewById(R.id.image_icon)).setImageResource(iconRes);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.toast_xml, null);
            messageView = (TextView) view.findViewById(R.id.tv_message);
        }
        messageView.setText(text);
        return view;
    }

    /**
     * The toast is returned without being shown, and its duration is left at Toast's default.
     */
    public static Toast createToast(Context context, CharSequence text, @DrawableRes int iconRes) {
        Toast toast = new Toast(context);
        View view = createView(context, iconRes, text);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static Toast makeToast(Context context, CharSequence text) {
        return createToast(context, text, 0);
    }

    public static Toast makeSuccessToast(Context context, CharSequence text) {
        return createToast(context, text, R.drawable.base_ic_success);
    }

    public static Toast makeWarningToast(Context context, CharSequence text) {
        return createToast(context, text, R.drawable.base_ic_waring);
    }

    public static Toast makeErrorToast(Context context, CharSequence text) {
        return createToast(context, text, R.drawable.base_ic_error);
    }

    public static Toast makeIconToast(Context context, CharSequence text, @DrawableRes int iconRes) {
        return createToast(context, text, iconRes);
    }

    /**
     * Same as createToast, but the duration is set to LENGTH_LONG.
     */
    public static Toast makeLongToast(Context context, CharSequence text, @DrawableRes int resId) {
        Toast toast = createToast(context, text, resId);
        toast.setDuration(Toast.LENGTH_LONG);
        return toast;
    }
}
