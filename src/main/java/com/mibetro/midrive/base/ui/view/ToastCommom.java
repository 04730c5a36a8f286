/*
 * Shows a custom toast at the bottom of the screen through a shared instance, and spaces messages
 * so that a new one does not replace one still on screen. Each shown message is recorded as a
 * ToastInfo with its start time. A request arriving before that toast has expired is queued on a
 * main-looper Handler for the rest of its display time. When the delay ends, the Handler sends the
 * text back through ToastShow using the application context.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;

public class ToastCommom {

    private static ToastCommom toastCommom;
    private final static int MSG_DELAY = 0;
    private Object mLock = new Object();
    private ToastInfo mCurrentToastInfo;
    private Handler mHandler;

    private ToastCommom() {
        mHandler = new MyHandler(Looper.getMainLooper());
    }

    public static ToastCommom createToastConfig() {
        if (toastCommom == null) {
            toastCommom = new ToastCommom();
        }
        return toastCommom;
    }

    private Context getConext() {
        return BaseApplication.getAppContext();
    }

    public void ToastShow(Context context, String tvString) {
        synchronized (mLock) {
            // Only the most recent pending text is kept, because removeMessages drops any earlier
            // queued one. For example, when a long toast started 1200 ms ago, a new text is posted
            // 1800 ms later.
            if (mCurrentToastInfo == null || mCurrentToastInfo.isExpired()) {
                mCurrentToastInfo = new ToastInfo(tvString);
            } else {
                mHandler.removeMessages(MSG_DELAY);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DELAY, tvString), mCurrentToastInfo.nextDelayTime());
                return;
            }
        }
        // The toast is built outside the lock, and it uses the caller's context on the direct
        // path.
        if (mCurrentToastInfo != null) {
            showToast(context, mCurrentToastInfo);
        }
    }

    private void showToast(Context context, ToastInfo toastInfo) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        View layout = LayoutInflater.from(context).inflate(R.layout.toast_xml, null);

        LinearLayout container = (LinearLayout) layout.findViewById(R.id.container);
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // The width is the shorter side of the display, so in landscape the toast is as wide as
        // the screen height.
        lp.width = point.x < point.y ? point.x : point.y;

        TextView text = (TextView) layout.findViewById(R.id.message);
        text.setText(toastInfo.message);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(toastInfo.duration);
        toast.setView(layout);
        toast.show();
    }

    public class ToastInfo {
        String message;
        int duration;//toast.duration
        long startTime;

        public ToastInfo(String message) {
            this.message = message;
            this.duration = Toast.LENGTH_LONG;
            this.startTime = System.currentTimeMillis();
        }

        /**
         * A long toast counts as expired once more than 3000 ms have passed; any other duration
         * expires after 1000 ms.
         */
        private boolean isExpired() {
            return duration == Toast.LENGTH_LONG ?
                    System.currentTimeMillis() - startTime > 3000L : System.currentTimeMillis() - startTime > 1000L;
        }

        /**
         * A negative elapsed time, for example after the clock is set back, is treated as zero, so
         * the delay is never longer than the full duration.
         */
        private long nextDelayTime() {
            long delay = System.currentTimeMillis() - startTime;
            if (delay < 0) {
                delay = 0;
            }
            return duration == Toast.LENGTH_LONG ?
                    delay < 3000L ? 3000L - delay : 0 : delay < 1000L ? 1000L - delay : 0;
        }
    }

    private class MyHandler extends Handler{

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAY:
                    // If the toast is still exactly at its limit when this fires, ToastShow queues
                    // it again with no delay until isExpired turns true.
                    ToastShow(getConext(), (String) msg.obj);
                    break;
            }
        }
    }
}
