/*
 * A modal progress dialog that spins a circle image and shows an optional message. setupView
 * records when the dialog was built. dismiss uses that time to keep the dialog visible for at
 * least MIN_SHOW_TIME, so a very short task does not make it flash.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

public class ProgressDialog extends BaseAlertDialog {

    private ImageView mCircle;
    private long mStartTime;
    private TextView mMessage;
    private String message;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void setupView(Window window) {
        // This is the start time that dismiss measures against.
        mStartTime = System.currentTimeMillis();
        mCircle = (ImageView)window.findViewById(R.id.circle);
        mMessage = (TextView)window.findViewById(R.id.message);
        if (!TextUtils.isEmpty(message)) {
            mMessage.setText(message);
        }
        // A full turn about the image centre every 3000 ms, repeated without end until the dialog
        // goes away.
        RotateAnimation animation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        mCircle.startAnimation(animation);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_circle_progress;
    }

    /**
     * For example, a call 200 ms after setup posts a retry 300 ms later. The retry finds 500 ms
     * have passed and closes the dialog through super.dismiss.
     */
    @Override
    public void dismiss() {
        long showtime = System.currentTimeMillis() - mStartTime;
        if (showtime < MIN_SHOW_TIME) {
            mMessage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, MIN_SHOW_TIME - showtime);
        } else {
            super.dismiss();
        }
    }

    /**
     * Only read in setupView, so it must be set before the view is built to have any effect.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    private static final long MIN_SHOW_TIME = 500L;
}
