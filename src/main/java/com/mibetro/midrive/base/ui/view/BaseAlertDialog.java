/*
 * Base for bottom-anchored dialogs whose subclasses supply a layout id and fill its views.
 * onCreate removes the title bar, sets the layout and hands the window to setupView; show then
 * stretches the window to full width and applies the stored vertical offset. The timed helpers run
 * their work on a java.util.Timer thread after a delay.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.mibetro.midrive.base.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAlertDialog extends Dialog implements DialogInterface {

    private Context mContext;
    /**
     * Vertical offset in pixels written to the window's layout y on every show; 0 unless a
     * constructor passes startY.
     */
    private int mStartY = 0;

    protected BaseAlertDialog(Context context, int theme, int gravity, int startY) {
        super(context, theme);
        mContext = context;
        mStartY = startY;
    }

    protected BaseAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.AlertDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        mContext = context;
    }

    protected BaseAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener, int gravity, int startY) {
        super(context, R.style.AlertDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        mContext = context;
        mStartY = startY;
    }

    protected BaseAlertDialog(Context context) {
        this(context, R.style.AlertDialog);
    }

    protected BaseAlertDialog(Context context, int theme) {
        // Fixes bottom gravity and a zero offset, so dialogs built through the one- or
        // two-argument constructors sit flush with the bottom edge.
        this(context, theme, Gravity.BOTTOM, 0);
    }

    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setContentView(getLayoutId());
        setupView(getWindow());
    }


    public void show() {
        super.show();
        // Set after super.show() and on each call, so width, height and offset are reapplied every
        // time the dialog appears; with bottom gravity, y lifts the dialog that many pixels above
        // the bottom edge.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.y = mStartY;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    /**
     * Shows the dialog, then dismisses it after delay milliseconds; for example, show(2000) keeps
     * it up for about two seconds. The task cancels its own timer, so the timer's thread ends
     * after this one run.
     */
    public void show(long delay) {
        show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                dismiss();
            }
        }, delay);
    }

    /**
     * Opens the keyboard for view 200 ms later, on the timer's thread, with SHOW_FORCED.
     */
    public void showSoftInput(final View view) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view,
                        InputMethodManager.SHOW_FORCED);
            }
        }, 200);

    }

    /**
     * Uses the window token of view, which is null until view is attached to a window.
     */
    public void hideSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public abstract void setupView(Window window);

    public abstract int getLayoutId();

}
