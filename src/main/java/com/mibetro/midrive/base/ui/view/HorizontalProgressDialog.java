/*
 * Shows a dialog with an optional message, an optional percent label, a horizontal progress bar on
 * a 0–100 scale and a close button. Setters may be called before or after the window is bound.
 * Each setter stores its value in a field and, if the matching view already exists, also pushes
 * the value to that view. When the window is bound, onBindWindow finds the views and replays the
 * stored values onto them. Back key and close button both go to the OnCloseListener when one is
 * set; without one, the button cancels the dialog.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.mibetro.midrive.base.R;

public class HorizontalProgressDialog extends BaseDialog {

    private View messageContainer;
    private TextView messageView;
    private TextView percentView;
    private ProgressBar progressBar;

    private String message;
    private String percentText;
    private int progress;
    private Integer textColorRes;
    private View closeButton;
    private Integer drawableRes;

    public HorizontalProgressDialog(Context context) {
        super(context);
    }

    /**
     * This only acts once the views are bound: before that, closeButton is null, so the call does
     * nothing and is not remembered. INVISIBLE keeps the button's space in the layout.
     */
    public void hideCloseButton() {
        if (closeButton != null)
            closeButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when a close listener exists; otherwise the dialog's default back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (closeListener != null) {
                closeListener.onClose();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBindWindow(Window window) {
        messageContainer = window.findViewById(R.id.message_container);
        messageView = (TextView) window.findViewById(R.id.progress_message);
        percentView = (TextView) window.findViewById(R.id.progress_percent);
        progressBar = (ProgressBar) window.findViewById(R.id.progress_bar);
        closeButton = window.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null)
                    closeListener.onClose();
                else
                    HorizontalProgressDialog.this.cancel();
            }
        });
        // The whole container is hidden only when both texts are null; if either is set, each
        // child is shown or hidden on its own.
        if (this.message == null && this.percentText == null) {
            messageContainer.setVisibility(View.GONE);
        } else {
            if (this.message != null) {
                messageView.setText(this.message);
            } else {
                messageView.setVisibility(View.GONE);
            }
            // The percent colour is applied even when the percent text is absent, so a later
            // setPercentAndProgress shows it already styled.
            if (textColorRes != null) {
                percentView.setTextColor(percentView.getResources().getColor(textColorRes));
            }
            if (this.percentText != null) {
                percentView.setText(this.percentText);
            } else {
                percentView.setVisibility(View.GONE);
            }
        }

        if (drawableRes != null) {
            progressBar.setProgressDrawable(progressBar.getResources().getDrawable(drawableRes));
        }

        // Max is fixed at 100, so progress acts as a percentage: 45 fills 45% of the bar.
        progressBar.setMax(100);
        progressBar.setProgress(progress);

        // Touches outside the dialog never dismiss it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_horizontal_progress;
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null)
            messageView.setText(this.message);
        // A null message clears the text but does not hide anything; views are only ever made
        // visible again here. messageContainer is found together with messageView, so it is bound
        // whenever messageView is.
        if (messageView != null && this.message != null) {
            messageContainer.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One call updates both the label and the bar, so the two stay in step, for example "45%" with
     * 45.
     */
    public void setPercentAndProgress(String percentText, int progress) {
        this.percentText = percentText;
        this.progress = progress;
        if (percentView != null)
            percentView.setText(this.percentText);
        if (percentView != null && this.percentText != null) {
            messageContainer.setVisibility(View.VISIBLE);
            percentView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null)
            progressBar.setProgress(this.progress);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null)
            progressBar.setProgress(progress);
    }

    /**
     * The ids are kept so that a call made before binding is still applied in onBindWindow.
     */
    public void setStyle(@ColorRes int textColorRes, @DrawableRes int drawableRes) {
        this.textColorRes = textColorRes;
        this.drawableRes = drawableRes;
        if (percentView != null) {
            percentView.setTextColor(percentView.getResources().getColor(textColorRes));
        }
        if (progressBar != null) {
            progressBar.setProgressDrawable(progressBar.getResources().getDrawable(drawableRes));
        }
    }

    public interface OnCloseListener {

        void onClose();
    }

    /**
     * When this is null, back falls through to default handling and the close button cancels the
     * dialog.
     */
    private OnCloseListener closeListener;

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }
}
