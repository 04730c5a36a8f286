/*
 * Base for full-width dialogs. Subclasses supply a layout id and bind their views in onBindWindow,
 * which onCreate calls after setting the content view. show() then forces MATCH_PARENT width,
 * WRAP_CONTENT height and the stored y offset onto the window attributes. The helper methods
 * schedule a delayed dismiss or a delayed soft-keyboard show, each on a one-shot Timer, or hide
 * the keyboard at once.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import com.mibetro.midrive.base.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义布局基类
 */
public abstract class BaseDialog extends Dialog implements DialogInterface {

    /**
     * Vertical window offset that show() applies; it stays 0 unless a constructor taking y sets
     * it.
     */
    private int yOffset = 0;
    private Context context;

    public abstract void onBindWindow(Window window);

    public abstract int getLayoutId();

    protected BaseDialog(Context context) {
        this(context, R.style.AlertDialog);
    }

    /**
     * Chains to the four-argument constructor with bottom gravity and no offset.
     */
    protected BaseDialog(Context context, int theme) {
        this(context, theme, Gravity.BOTTOM, 0);
    }

    protected BaseDialog(Context context, int theme, int gravity, int y) {
        super(context, theme);
        this.context = context;
        this.yOffset = y;
    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.AlertDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.context = context;
    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener, int gravity, int y) {
        super(context, R.style.AlertDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.context = context;
        this.yOffset = y;
    }

    /**
     * Shows the dialog now and dismisses it after delay milliseconds. The task cancels its own
     * timer, so the timer's background thread ends after this single run.
     */
    public void dismissAfter(final long delay){
        show();
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                dismiss();
            }
        };
        timer.schedule(task, delay);
    }

    public void showKeyboard(final View view) {
        // Requests the keyboard 200 ms after the call, on the timer's thread rather than the
        // caller's.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        };
        timer.schedule(task, 200);
    }

    public void hideKeyboard(final View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Window window = getWindow();
        // requestFeature has to run before setContentView, or the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.BOTTOM);

        window.setContentView(getLayoutId());
        // Subclass binding runs after the layout is set, so findViewById on the window resolves
        // views from getLayoutId().
        onBindWindow(window);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so these size and offset values are
        // applied after the content has been set up.
        super.show();
        final LayoutParams attributes = getWindow().getAttributes();
        attributes.y = yOffset;
        attributes.width = LayoutParams.MATCH_PARENT;
        attributes.height = LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

}
