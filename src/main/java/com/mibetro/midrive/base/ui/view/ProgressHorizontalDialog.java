/*
 * A modal dialog with a horizontal progress bar, an optional message and percent label, and a
 * close control. Setters store their values and also update the views if setupView has already
 * found them. This means progress can be pushed both before and during display. The close button
 * and the back key go to a CloseListener when one is set. Without a listener, the close button
 * cancels the dialog.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

public class ProgressHorizontalDialog extends BaseAlertDialog {

    private int percent;
    private String message;
    private String percentStr;
    private ProgressBar mProgressBar;
    private TextView mProgressMessage;
    private TextView mProgressPercent;
    private View mMessageContainer;
    private View mClose;
    private CloseListener mCloseListener;

    public interface CloseListener {
        public void onClose();
    }

    public ProgressHorizontalDialog(Context context) {
        super(context);
    }

    @Override
    public void setupView(Window window) {
        mMessageContainer = window.findViewById(R.id.message_container);
        mProgressMessage = (TextView)window.findViewById(R.id.progress_message);
        mProgressPercent = (TextView)window.findViewById(R.id.progress_percent);
        mProgressBar = (ProgressBar)window.findViewById(R.id.progress_bar);
        mClose = window.findViewById(R.id.close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, it decides whether the dialog closes, because cancel is
                // not called on its behalf.
                if (mCloseListener != null) {
                    mCloseListener.onClose();
                } else {
                    cancel();
                }
            }
        });

        // The whole message row is removed only when both texts are empty. Otherwise each label is
        // hidden on its own, so a percent can show without a message.
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(percentStr)) {
            mMessageContainer.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(message)) {
                mProgressMessage.setText(message);
            }else {
                mProgressMessage.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(percentStr)) {
                mProgressPercent.setText(percentStr);
            }else {
                mProgressPercent.setVisibility(View.GONE);
            }
        }

        // The progress is measured against 100, so a percent of 40 fills 40 per cent of the bar.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(percent);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted only when a listener is set. Without one, the default key
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCloseListener != null) {
            mCloseListener.onClose();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_horizontal_progress;
    }

    public void setMessage(String message) {
        this.message = message;
        // Before setupView the view is still null, and the stored text is applied later during
        // setup.
        if (mProgressMessage != null) {
            mProgressMessage.setText(message);
        }
    }

    public void hideClose() {
        // Before setupView has found the close view, this call does nothing, and the close view
        // stays visible once it is built.
        if (mClose != null) {
            mClose.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * percentStr is the label text and percent is the bar value, and the two are set separately,
     * so the caller keeps them consistent.
     */
    public void setPercent(String percentStr, int percent) {
        this.percentStr = percentStr;
        this.percent = percent;
        if (mProgressPercent != null) {
            mProgressPercent.setText(percentStr);
        }
        if (mProgressBar != null) {
            mProgressBar.setProgress(percent);
        }
    }

    public void setCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

}
