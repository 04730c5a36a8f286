/*
 * Drives a dial progress view between three display modes: standby, checking and air quality.
 * Child views are looked up once in onFinishInflate, and every show method does nothing until
 * then. Each show method sets its own state flag and clears the other two. Its one-time layout
 * work is skipped when the view is already in that mode. The action text forwards clicks to an
 * external listener except in standby.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.airpurifier.R;

public class AirpurifierProgressView extends FrameLayout implements View.OnClickListener {
    private boolean inflated;
    private LinearLayout itemContainer;
    private LinearLayout textContainer;
    private DialCircleProgerssBar progressBar;
    private TextView primaryText;
    private TextView secondaryText;
    private TextView tertiaryText;
    private TextView actionText;
    private View.OnClickListener progressClickListener;
    private ImageView actionArrow;
    /**
     * At most one of these three flags is true; they let each show method skip re-applying
     * visibility when the mode does not change.
     */
    private boolean checkingState;
    private boolean standbyState;
    private boolean qualityState;

    public AirpurifierProgressView(Context context) {
        super(context);
    }

    public void showStandby(){
        if (inflated){
            // Entering standby stops the checking spin and shows a full dial with only the standby
            // caption.
            if (!standbyState){
                progressBar.clearAnimation();

                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(100);
                itemContainer.setVisibility(VISIBLE);
                textContainer.setVisibility(VISIBLE);
                primaryText.setVisibility(GONE);
                secondaryText.setVisibility(VISIBLE);
                tertiaryText.setVisibility(GONE);
                actionText.setVisibility(GONE);
                actionArrow.setVisibility(GONE);
                secondaryText.setText(getContext().getString(R.string.ap_device_switch_standby));
            }
            checkingState = false;
            standbyState = true;
            qualityState = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ap_progress_text4) {
            // Clicks are ignored in standby; otherwise the listener from
            // setOnProgressClickListener must already be set.
            if (!standbyState) {
                progressClickListener.onClick(v);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
        progressBar = (DialCircleProgerssBar) findViewById(R.id.ap_progress_precent);
        itemContainer = (LinearLayout) findViewById(R.id.ap_progress_container_item);
        textContainer = (LinearLayout) findViewById(R.id.ap_progress_text_container);
        primaryText = (TextView) findViewById(R.id.ap_progress_text1);
        secondaryText = (TextView) findViewById(R.id.ap_progress_text2);
        tertiaryText = (TextView) findViewById(R.id.ap_progress_text3);
        actionText = (TextView) findViewById(R.id.ap_progress_text4);
        actionArrow = (ImageView) findViewById(R.id.ap_progress_text4_arr);
        // The view itself handles the action text click so it can apply the standby check before
        // forwarding.
        actionText.setOnClickListener(this);
    }

    public void setOnProgressClickListener(OnClickListener progressClickListener) {
        this.progressClickListener = progressClickListener;
    }

    public AirpurifierProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirpurifierProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showQuality(int style, int airQuality, int progress){
        if (inflated){
            // Only the visibility of the dial and containers depends on the previous mode; text,
            // progress and captions are rewritten on every call.
            if (!qualityState) {
                progressBar.setVisibility(VISIBLE);
                itemContainer.setVisibility(VISIBLE);
                textContainer.setVisibility(VISIBLE);
            }
            // Style 0 shows the air quality label with a subtitle; any other style shows the
            // formaldehyde filtering caption alone.
            if (style == 0) {
                primaryText.setVisibility(VISIBLE);
                secondaryText.setVisibility(GONE);
                tertiaryText.setVisibility(VISIBLE);
                // An airQuality outside 1 to 3 leaves the primary text as it was before.
                if (airQuality == 1) {
                    primaryText.setText(getContext().getString(R.string.ap_air_quality_excellent));
                } else if (airQuality == 2) {
                    primaryText.setText(getContext().getString(R.string.ap_air_quality_good));
                } else if (airQuality == 3) {
                    primaryText.setText(getContext().getString(R.string.ap_air_quality_bad));
                }
                tertiaryText.setText(getContext().getString(R.string.ap_progress_sub_titel));
            }else{
                primaryText.setVisibility(GONE);
                secondaryText.setVisibility(VISIBLE);
                tertiaryText.setVisibility(GONE);
                secondaryText.setText(getContext().getString(R.string.ap_filtering_by_formaldehyde));
            }
            actionText.setVisibility(VISIBLE);
            actionArrow.setVisibility(VISIBLE);
            progressBar.clearAnimation();
            // The dial is inverted from the given value, so progress 30 draws 70 while the action
            // text still reports 30.
            progressBar.setProgress(100 - progress);
            actionText.setText(getContext().getString(R.string.ap_quality_detail, progress));
            checkingState = false;
            standbyState = false;
            qualityState = true;
        }
    }

    public void showChecking(int progress) {
        if (inflated) {
            if (!checkingState) {
                progressBar.setVisibility(VISIBLE);
                itemContainer.setVisibility(VISIBLE);
                textContainer.setVisibility(VISIBLE);
                primaryText.setVisibility(GONE);
                secondaryText.setVisibility(VISIBLE);
                tertiaryText.setVisibility(GONE);
                actionText.setVisibility(VISIBLE);
                actionArrow.setVisibility(VISIBLE);
                secondaryText.setText(getContext().getString(R.string.ap_device_pm25_checking));

                progressBar.clearAnimation();
                // While checking, the dial is a fixed 40 percent arc spun around its centre once
                // every 2 seconds without end; showStandby and showQuality clear this animation.
                progressBar.setProgress(40);
                RotateAnimation rotateAnimation = new RotateAnimation(0f, +360f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator lir = new LinearInterpolator();
                rotateAnimation.setInterpolator(lir);
                rotateAnimation.setDuration(2000);
                rotateAnimation.setRepeatCount(-1);
                rotateAnimation.setFillAfter(false);
                rotateAnimation.setStartOffset(10);
                progressBar.setAnimation(rotateAnimation);
            }
            // Runs on every call, so repeated checking updates change only the reported number
            // while the spin keeps going.
            actionText.setText(getContext().getString(R.string.ap_quality_detail, progress));
            checkingState = true;
            qualityState = false;
            standbyState = false;
        }
    }
}
