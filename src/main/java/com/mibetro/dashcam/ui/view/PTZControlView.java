/*
 * Pairs a left and a right LongClickImageView from an inflated layout and lets callers restyle and
 * wire them. Every constructor chains to the three-argument one, which inflates the children so
 * the button fields exist before setBgSelector or setListeners run; both methods only forward to
 * the two buttons.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.mibetro.dashcam.R;

public class PTZControlView extends LinearLayout {
    private LongClickImageView leftButton;
    private LongClickImageView rightButton;

    public PTZControlView(@androidx.annotation.NonNull Context context) {
        this(context, null);
    }

    private void inflateViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing this as root attaches the layout's children to this view and returns this view,
        // so the lookups below search only this control's own children.
        View view = layoutInflater.inflate(R.layout.dc_view_ptz_control, this);
        leftButton = view.findViewById(R.id.ivLeft);
        rightButton = view.findViewById(R.id.ivRight);
    }

    /**
     * True picks the black selector drawables for both buttons and false the default ones; each
     * call loads new drawables from resources.
     */
    public void setBgSelector(boolean isHorn){
        if(isHorn){
            leftButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ptz_black_left_control_selector, null));
            rightButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ptz_black_right_control_selector, null));
        }else {
            leftButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ptz_left_control_selector, null));
            rightButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ptz_right_control_selector, null));
        }
    }

    public PTZControlView(@androidx.annotation.NonNull Context context,
            @androidx.annotation.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTZControlView(@androidx.annotation.NonNull Context context,
            @androidx.annotation.Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews(context);
    }

    /**
     * Each button gets its own listener, so the left and right sides can react separately; the
     * listeners are handed to the buttons unchanged.
     */
    public void setListeners(DirectionListener leftListener, DirectionListener rightListener) {
        leftButton.setListener(leftListener);
        rightButton.setListener(rightListener);
    }

    /**
     * Callbacks that setListeners passes to each LongClickImageView.
     */
    public interface DirectionListener {
        void onClick(LongClickImageView v);

        void onRepeat(LongClickImageView v);

        void onRelease();
    }
}
