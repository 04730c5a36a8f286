/*
 * An image button that separates a tap from a press-and-hold and reports both to a
 * PTZControlView.DirectionListener. Touch down posts a delayed message. If the finger is still
 * down after 800 ms, the handler marks a long press and starts an RxJava interval that calls
 * onRepeat once a second. Lifting, cancelling or sliding outside the measured bounds removes the
 * pending message and, once repeating, stops the timer and calls onRelease. A quick lift calls
 * onClick. The touch handling is installed by setListener, so it does nothing until a listener is
 * set.
 */
package com.mibetro.dashcam.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.ClickThrottle;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class LongClickImageView extends AppCompatImageView {
    /**
     * Posts to the main looper so the long-press flag and timer start happen on the UI thread.
     * msg.obj carries the touched view, which startRepeat passes on to onRepeat.
     */
    private final Handler longPressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_LONG_PRESS) {
                longPressed = true;
                startRepeat((LongClickImageView) msg.obj);
            }
        }
    };
    private static final int MSG_LONG_PRESS = 0x01;
    private PTZControlView.DirectionListener clickListener;
    /**
     * Kept from onSubscribe, so stopRepeat can end the interval.
     */
    private Disposable timerDisposable;
    private Observable<Long> timer;
    /**
     * The size every button asks for. Each measure resolves it against its spec and leaves it as
     * it is.
     */
    private static int buttonWidth = DashCamUtils.dpToPx(100.0F);
    private static int buttonHeight = DashCamUtils.dpToPx(70.0F);
    /**
     * The view's local bounds from the last measure, compared with view-relative touch coordinates
     * in ACTION_MOVE.
     */
    private final Rect hitRect = new Rect();
    /**
     * Tells the release handling whether to stop a repeat or fire a click. It is reset on each
     * ACTION_DOWN.
     */
    private boolean longPressed = false;

    public LongClickImageView(Context context) {
        this(context, null);
    }

    public LongClickImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongClickImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The null check stops a second subscription while one is running. The interval starts at 0,
     * so onRepeat fires as soon as the long press triggers and then every second. By default
     * Observable.interval emits on RxJava's computation scheduler, not the main thread.
     */
    private void startRepeat(LongClickImageView view) {
        if (timer == null) {
            timer = Observable.interval(0L, 1L, TimeUnit.SECONDS);
            timer.subscribe(new Observer<Long>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    timerDisposable = d;
                }

                @Override
                public void onNext(@NonNull Long aLong) {
                    if (clickListener != null) {
                        clickListener.onRepeat(view);
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize takes the exact size for an EXACTLY spec, the smaller of the two for
        // AT_MOST, and the wanted size for UNSPECIFIED. For example, 100 dp wanted under AT_MOST
        // 80 dp gives 80 dp.
        int width = resolveSize(buttonWidth, widthMeasureSpec);
        int height = resolveSize(buttonHeight, heightMeasureSpec);
        // Updated on every measure, so the slide-out check in ACTION_MOVE always uses the current
        // size.
        hitRect.set(0, 0, width, height);
        setMeasuredDimension(width, height);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setListener(PTZControlView.DirectionListener listener) {
        clickListener = listener;
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Pressed state is handled by hand, because returning true below consumes every
                // event before default handling.
                setPressed(true);
                longPressed = false;
                Message message = longPressHandler.obtainMessage();
                message.what = MSG_LONG_PRESS;
                message.obj = v;
                longPressHandler.sendMessageDelayed(message, 800);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // This cancels a long press that has not fired yet, so a release before 800 ms
                // counts as a click; a cancelled gesture clicks nothing.
                longPressHandler.removeMessages(MSG_LONG_PRESS);
                setPressed(false);
                if (longPressed) {
                    stopRepeat();
                } else {
                    // Only a real ACTION_UP that ClickThrottle.isFastClick() does not reject
                    // counts as a click.
                    if (listener != null && event.getAction() == MotionEvent.ACTION_UP && !ClickThrottle.isFastClick()) {
                        listener.onClick((LongClickImageView) v);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Sliding off the button drops a long press that has not fired yet and ends a
                // running repeat.
                if (!hitRect.contains(x, y)) {
                    longPressHandler.removeMessages(MSG_LONG_PRESS);
                    setPressed(false);
                    if (longPressed) {
                        stopRepeat();
                    }
                }
            }
            // Consumes every event, so this view receives the whole gesture and ordinary click
            // handling never runs.
            return true;
        });
    }

    /**
     * Public so a caller can end a repeat directly. Clearing timer lets the next long press
     * subscribe again, and onRelease is called even if no timer was running.
     */
    public void stopRepeat() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (timer != null) {
            timer = null;
        }
        if (clickListener != null) {
            clickListener.onRelease();
        }
    }
}
