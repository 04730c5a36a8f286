/*
 * Abstract base for alert dialogs whose window has no title bar, uses a layout chosen by the
 * subclass, and has a set gravity and vertical offset. onCreate prepares the window, sets the
 * content from getLayoutId and then passes the window to initViews, so subclasses look up their
 * views there. show() applies the window attributes again after the dialog appears, stretching it
 * to full width and placing it at the stored y offset. Helper methods show the dialog and dismiss
 * it after a delay, and show or hide the soft keyboard, with the delayed work run on Timer
 * threads.
 */
package com.mibetro.midrive.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.mibetro.midrive.app.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAlertDialog extends Dialog implements DialogInterface {

    private Context context;
    /**
     * Written to the window's LayoutParams.y in show(); 0 leaves the window where its gravity puts
     * it.
     */
    private int yOffset = 0;
    private int gravity = Gravity.CENTER;

    public abstract void initViews(Window window);

    public abstract int getLayoutId();

    protected BaseAlertDialog(Context context) {
        this(context, R.style.AlertDialog);
    }

    protected BaseAlertDialog(Context context,int themeResId) {
        this(context, themeResId, Gravity.CENTER, 0);
    }

    protected BaseAlertDialog(Context context, int theme, int gravity, int offsetY) {
        super(context, theme);
        this.context = context;
        this.gravity = gravity;
        yOffset = offsetY;
    }

    /**
     * This constructor and the next keep gravity at its CENTER default; this one also keeps
     * yOffset at 0.
     */
    protected BaseAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.AlertDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.context = context;
    }

    protected BaseAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener, int theme, int offsetY) {
        super(context, theme);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.context = context;
        yOffset = offsetY;
    }

    /**
     * 显示一段时间关闭
     */
    public void showAndDismissAfter(long second) {
        // The dialog is shown first, then a one-shot Timer dismisses it; the value goes straight
        // to Timer.schedule, which reads it as milliseconds, so 3000 waits three seconds.
        this.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BaseAlertDialog.this.dismiss();
                // The timer cancels itself after firing so its background thread ends.
                timer.cancel();
            }
        }, second);
    }

    /**
     * 显示输入键盘
     *
     * @param view 聚焦在这上面的
     */
    public void showKeyboard(final View view) {
        // The keyboard request runs once on a Timer thread 200 ms after this call, and the timer
        // then cancels itself; SHOW_FORCED asks for the keyboard even without an explicit user
        // request.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }
        }, 200);
    }

    /**
     * 隐藏输入键盘
     *
     * @param view 隐藏哪个上面输入键盘
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding works through the view's window token, so the view must be attached to a window;
        // flag 0 adds no conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before setContentView or the window throws; initViews runs last
        // so the layout's views exist when subclasses look them up.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(gravity);
        getWindow().setContentView(getLayoutId());
        initViews(getWindow());

    }

    /**
     * 显示对话框
     */
    @Override
    public void show() {
        super.show();
        // Attributes are set after super.show() so they apply to the created window; the width
        // fills the parent and the height follows the content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.y = yOffset; //0为显示在正常
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

}
