/*
 * Shows a centred loading dialog with either a rotating icon (spinner mode) or a RoundProgressBar,
 * plus an optional message, configured through LoadingOptions. Constructors only fill the options.
 * onBindWindow reads them when the window is bound and records showTime. Setters called after
 * binding update the views directly. dismiss keeps the dialog up for at least MIN_SHOW_MILLIS,
 * re-posting itself until that time has passed.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

public class LoadingDialog extends BaseDialog {

    /**
     * Minimum time in milliseconds the dialog stays on screen once bound.
     */
    private final static long MIN_SHOW_MILLIS = 500;

    private RoundProgressBar progressBar;
    private ImageView iconView;
    private TextView messageView;
    private ImageView statusIcon;
    /**
     * Defaults are spinner mode, not cancelable on outside touch, white text, the default circle
     * icon and the 15sp size resource.
     */
    private LoadingOptions options = new LoadingOptions();

    private String message;
    private long showTime;//弹出时间，用于保证显示时间过短的话，等一会再dismiss(详见MIN_SHOW_MILLIS)

    public LoadingDialog(Context context) {
        // Only this constructor applies the ProgressDialog style; the other constructors use
        // BaseDialog's single-argument form.
        super(context, R.style.ProgressDialog);
    }

    @Override
    public void onBindWindow(Window window) {
        getWindow().setGravity(Gravity.CENTER);
        showTime = System.currentTimeMillis();

        progressBar = (RoundProgressBar) window.findViewById(R.id.progress_bar);
        messageView = (TextView) window.findViewById(R.id.tv_message);
        iconView = (ImageView) window.findViewById(R.id.image_icon);
        statusIcon = (ImageView) window.findViewById(R.id.status_icon);

        // In spinner mode the bar is INVISIBLE, so it keeps its space, while the icon shows;
        // otherwise the icon is GONE.
        progressBar.setVisibility(options.showSpinner ? View.INVISIBLE : View.VISIBLE);
        iconView.setVisibility(options.showSpinner ? View.VISIBLE : View.GONE);
        if (options.showSpinner) {
            // Rotates about the icon's own centre, one full turn every 2000 ms, repeating until
            // the view goes away.
            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(2000);
            animation.setRepeatCount(Animation.INFINITE);
            iconView.startAnimation(animation);
        }
        // An iconRes of 0 keeps the image set in the layout.
        if (options.iconRes != 0)
            iconView.setImageResource(options.iconRes);
        // Size and colour are applied only with a non-empty message. The size resource is read as
        // whole pixels and set in px units, so its scaling is kept.
        if (!TextUtils.isEmpty(options.message)) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelOffset(options.textSizeRes));
            messageView.setTextColor(androidx.core.content.res.ResourcesCompat.getColor(getContext().getResources(), options.textColorRes, null));
            messageView.setText(options.message);
        }

        // The cancelable option controls only touches outside the dialog, not the back key.
        setCanceledOnTouchOutside(options.cancelable);
    }


    public LoadingDialog(Context context, String message) {
        super(context);
        options.setMessage(message);
    }

    public LoadingDialog(Context context, LoadingOptions options) {
        super(context);
        this.options = options;
    }


    /**
     * @param showSpinner true is spinner, false round progress bar
     */
    public LoadingDialog(Context context, boolean showSpinner) {
        super(context);
        options.setShowSpinner(showSpinner);
    }

    /**
     * @param showSpinner true is spinner, false round progress bar
     */
    public LoadingDialog(Context context, boolean showSpinner, String message) {
        super(context);
        options.setShowSpinner(showSpinner);
        options.setMessage(message);
    }

    //dismiss的时候调用
    @Override
    public void dismiss() {
        long now = System.currentTimeMillis();
        long delta = now - showTime;
        // For example, a dismiss 200 ms after binding gives delta 200, which is under 500, so
        // dismiss is re-posted 300 ms later; by then delta is 500 or more and the real dismissal
        // runs.
        if (delta < MIN_SHOW_MILLIS) {
            messageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, MIN_SHOW_MILLIS - delta);
        } else {
            // Any exception thrown by the base dismissal is caught and ignored.
            try {
                super.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The message is stored in options so a call made before binding still shows. After binding,
     * only the text changes, not its size or colour.
     */
    public void setMessage(String message) {
        options.message = message;
        if (messageView != null)
            messageView.setText(message);
    }

    /**
     * Progress is not stored, so a value set before binding is not shown. It only matters in
     * non-spinner mode, where the bar is visible.
     */
    public void setProgress(int progress) {
        if (progressBar != null)
            progressBar.setProgress(progress);
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_progress_dialog;
    }

    /**
     * Switches to a final state: bar and spinner icon are hidden and the status icon is shown with
     * the message. Called before binding, it returns without doing anything.
     */
    public void showStatus(int icon, String message) {
        if (statusIcon == null) return;
        progressBar.setVisibility(View.INVISIBLE);
        iconView.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(icon);
        messageView.setText(message);
    }

    /**
     * A builder-style settings holder. Every setter except setMessage returns this, so those calls
     * can be chained.
     */
    public static class LoadingOptions {
        String message;
        @ColorRes
        private int textColorRes = com.mibetro.midrive.base.R.color.white;
        @DrawableRes
        private int iconRes = com.mibetro.midrive.base.R.mipmap.base_ic_progress_circle;

        @DimenRes
        private int textSizeRes = com.mibetro.midrive.base.R.dimen.font_size_15sp;

        private boolean showSpinner = true;
        private boolean cancelable = false;

        public LoadingOptions setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Stores a colour resource id, later resolved through ResourcesCompat, not a colour value.
         */
        public LoadingOptions setTextColor(int textColor) {
            this.textColorRes = textColor;
            return this;
        }

        public LoadingOptions setTextSizeRes(int textSizeRes) {
            this.textSizeRes = textSizeRes;
            return this;
        }

        public void setMessage(String message) {
            this.message = message;
        }


        public LoadingOptions setShowSpinner(boolean showSpinner) {
            this.showSpinner = showSpinner;
            return this;
        }


        public LoadingOptions setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }
    }
}
