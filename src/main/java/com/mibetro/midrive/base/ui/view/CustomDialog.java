/*
 * One- or two-button dialog. Callers store the title, message, button texts, colors and listeners
 * through the setters, and setupView turns them into the layout when the dialog is first created.
 * Empty or null texts hide their views. Every shown button routes to onClick, which forwards to
 * the matching listener and then dismisses.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import androidx.annotation.ColorRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

public class CustomDialog extends BaseAlertDialog implements View.OnClickListener {

    private String mTitle;
    private String mMsg;
    private String mLeftBtnText;
    /**
     * Color resource id for the left button text; 0, the default, keeps the layout's color.
     */
    private int mLeftColorRes;
    private View.OnClickListener mLeftBtnListener;
    private String mRightBtnText;
    private int mRightColorRes;
    private View.OnClickListener mRightBtnListener;
    private View.OnClickListener mSingleBtnListener;
    private String mSingleBtnText;

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    public void setupView(Window window) {
        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) window.findViewById(R.id.title)).setText(mTitle);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mMsg)) {
            ((TextView) window.findViewById(R.id.message)).setText(mMsg);
        } else {
            window.findViewById(R.id.message).setVisibility(View.GONE);
        }
        Button singleButton = window.findViewById(R.id.btn_single);
        Button leftButton = window.findViewById(R.id.btn_left);
        Button rightButton = window.findViewById(R.id.btn_right);
        // A non-empty single-button text takes precedence: it hides the whole left/right
        // container, so any left or right settings are ignored.
        if (!TextUtils.isEmpty(mSingleBtnText)) {
            singleButton.setText(mSingleBtnText);
            singleButton.setOnClickListener(this);
            window.findViewById(R.id.btn_container).setVisibility(View.GONE);
        } else {
            singleButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mLeftBtnText)) {
                leftButton.setText(mLeftBtnText);
                // Only a positive id is applied; the field stays 0 unless the three-argument
                // setter stored one.
                if(mLeftColorRes > 0) {
                    leftButton.setTextColor(getContext().getResources().getColor(mLeftColorRes));
                }
                leftButton.setOnClickListener(this);
            } else {
                leftButton.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mRightBtnText)) {
                rightButton.setText(mRightBtnText);
                if(mRightColorRes > 0) {
                    rightButton.setTextColor(getContext().getResources().getColor(mRightColorRes));
                }
                rightButton.setOnClickListener(this);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    public int getLayoutId() {
        return R.layout.dialog_layout;
    }

    @Override
    public void onClick(View view) {
        // Each branch needs both the id match and a listener; a button without a listener still
        // falls through to dismiss.
        if (view.getId() == R.id.btn_left && mLeftBtnListener != null) {
            mLeftBtnListener.onClick(view);
        } else if (view.getId() == R.id.btn_right && mRightBtnListener != null) {
            mRightBtnListener.onClick(view);
        } else if (view.getId() == R.id.btn_single && mSingleBtnListener != null) {
            mSingleBtnListener.onClick(view);
        }
        // The dialog closes after each click, whether or not a listener ran.
        dismiss();
    }

    /**
     * Setters only store values; they take effect when setupView runs at creation, so call them
     * before the first show.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMsg = message;
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        mLeftBtnText = text;
        mLeftBtnListener = listener;
    }

    public void setLeftButton(String text, @ColorRes int colorRes, View.OnClickListener listener) {
        mLeftBtnText = text;
        mLeftColorRes = colorRes;
        mLeftBtnListener = listener;
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        mRightBtnText = text;
        mRightBtnListener = listener;
    }

    public void setRightButton(String text, @ColorRes int colorRes, View.OnClickListener listener) {
        mRightBtnText = text;
        mRightColorRes = colorRes;
        mRightBtnListener = listener;
    }

    /**
     * The single button is shown only when text is non-empty; otherwise the left and right pair is
     * laid out instead.
     */
    public void setSingleButton(String text, View.OnClickListener listener) {
        mSingleBtnText = text;
        mSingleBtnListener = listener;
    }

}
