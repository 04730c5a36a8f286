/*
 * Full-screen error panel. Its icon, message, sub-message and action views are looked up in
 * onFinishInflate, so it must be inflated from a layout holding those ids before either show
 * method is called. showSimpleError shows only the message and makes the whole panel the click
 * target. showFullError shows the message plus an optional sub-message and action, and sends
 * clicks to the action view only. Both methods make the panel visible, and both keep the current
 * icon when null is passed.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;

public class FullscreenErrorView extends LinearLayout {

    private ImageView iconView;
    private TextView messageView;
    private TextView subMessageView;
    private TextView actionView;

    public FullscreenErrorView(Context context) {
        super(context);
    }

    public FullscreenErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showSimpleError(Drawable iconDrawable, @NonNull String message, View.OnClickListener clickListener) {
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        }
        setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        subMessageView.setVisibility(View.GONE);
        actionView.setVisibility(View.GONE);
        messageView.setText(message);
        // setOnClickListener makes the panel clickable when a listener is given; with null, only
        // clickability is turned off.
        if (clickListener != null) {
            setOnClickListener(clickListener);
        } else {
            setClickable(false);
        }
    }

    public void showFullError(Drawable iconDrawable, @NonNull String message,String sub_message, String actionText, View.OnClickListener actionListener) {
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        }
        setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        // An empty or null sub_message hides that line. The action text is checked only for null,
        // so an empty string still shows the action view.
        if(!TextUtils.isEmpty(sub_message)){
            subMessageView.setVisibility(View.VISIBLE);
            subMessageView.setText(sub_message);
        }else {
            subMessageView.setVisibility(View.GONE);
        }
        if (actionText != null) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(actionText);
        } else {
            actionView.setVisibility(View.GONE);
        }
        if (actionListener != null) {
            actionView.setOnClickListener(actionListener);
        } else {
            actionView.setOnClickListener(null);
        }
        // The panel itself stops reacting to taps here; only the action view handles clicks.
        setClickable(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fields stay null until this runs, so the show methods depend on inflation having
        // finished.
        iconView = findViewById(R.id.error_icon);
        messageView = findViewById(R.id.error_msg);
        subMessageView=findViewById(R.id.error_msg_sub);
        actionView = findViewById(R.id.error_action);
    }
}
