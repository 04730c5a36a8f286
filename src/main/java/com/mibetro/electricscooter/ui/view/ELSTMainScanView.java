/*
 * Custom LinearLayout that inflates the scan panel and switches it between three states: scanning
 * with an endlessly sliding marker, a result row with two labelled buttons, and a Bluetooth-off
 * prompt whose container can be tapped. Each show method resets the scan animation, sets
 * visibilities and texts, and stores the callbacks that onClick() later runs for the matching view
 * id. Callbacks stay stored until a later show method replaces them, while the hidden row or the
 * disabled or hidden container keeps stale ones from being tapped.
 */
package com.mibetro.electricscooter.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.util.DensityUtils;
import io.reactivex.functions.Action;

public class ELSTMainScanView extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the scan description and the sliding marker; clickable only in the Bluetooth-off
     * state.
     */
    private View scanContainer;

    private TextView descriptView;

    private View flingView;

    private View resultContainer;

    private View resultLeftView;
    private View resultRightView;
    private TextView resultLeftText;
    private TextView resultRightText;

    /**
     * Set by the show methods and run from onClick(); a null callback makes the tap do nothing.
     */
    private Action leftAction;
    private Action rightAction;
    private Action containerAction;

    /**
     * Last animator started by startScanAnimation(); cancelled by resetScan() and on detach.
     */
    private ObjectAnimator animator;

    public ELSTMainScanView(Context context) {
        this(context, null);
    }

    public ELSTMainScanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflates with attachToRoot true so the layout's views become children of this view and
        // the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.elst_scan_view, this, true);

        scanContainer = findViewById(R.id.scan_container);
        descriptView = (TextView) findViewById(R.id.descript);
        flingView = findViewById(R.id.fling_view);

        resultContainer = findViewById(R.id.scan_result_container);
        resultLeftView = findViewById(R.id.scan_result_left);
        resultRightView = findViewById(R.id.scan_result_right);
        resultLeftText = (TextView) findViewById(R.id.scan_result_text_left);
        resultRightText = (TextView) findViewById(R.id.scan_result_text_right);
        resultLeftView.setOnClickListener(this);
        resultRightView.setOnClickListener(this);
        scanContainer.setOnClickListener(this);

    }

    public void startScanAnimation(int distance) {
        scanContainer.setVisibility(View.VISIBLE);
        // Disabled so a tap during scanning does not run a containerAction left from showBleOff().
        scanContainer.setEnabled(false);
        descriptView.setText(R.string.elst_scaning);
        resultContainer.setVisibility(View.GONE);

        flingView.setVisibility(View.VISIBLE);
        // Slides the marker from 0 to distance minus DensityUtils.dpToPx(74); if that conversion
        // gives 222 and distance is 1080, the marker travels 0 to 858 px every 2000 ms, repeating
        // until cancelled.
        animator = ObjectAnimator.ofFloat(flingView, "translationX", 0, distance - DensityUtils.dpToPx(getResources(), 74));
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    /**
     * Shows the no-device result, with a question icon on the left button and a Bluetooth icon on
     * the right, and stores their callbacks.
     */
    public void showScanEmpty(Action leftAciton, Action rightAction) {
        resetScan();
        scanContainer.setVisibility(View.GONE);

        resultLeftText.setText(R.string.elst_scan_empty);
        Drawable leftIcon = ContextCompat.getDrawable(getContext(), R.mipmap.elst_ic_question);
        resultLeftText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);

        resultRightText.setText(R.string.elst_scan_retry);
        Drawable rightIcon = ContextCompat.getDrawable(getContext(), R.mipmap.elst_ic_bluetooth_main);
        resultRightText.setCompoundDrawablesWithIntrinsicBounds(rightIcon, null, null, null);

        resultContainer.setVisibility(View.VISIBLE);

        this.leftAction = leftAciton;
        this.rightAction = rightAction;
    }

    /**
     * Same layout as showScanEmpty(), but with unlock and lock labels and icons.
     */
    public void showUnlockOptions(Action leftAciton, Action rightAction) {
        resetScan();
        scanContainer.setVisibility(View.GONE);

        Drawable leftIcon = ContextCompat.getDrawable(getContext(), R.mipmap.elst_ic_unlock);
        resultLeftText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
        resultLeftText.setText(R.string.elst_unlock);

        Drawable rightIcon = ContextCompat.getDrawable(getContext(), R.mipmap.elst_ic_lock);
        resultRightText.setCompoundDrawablesWithIntrinsicBounds(rightIcon, null, null, null);
        resultRightText.setText(R.string.elst_lock);

        resultContainer.setVisibility(View.VISIBLE);

        this.leftAction = leftAciton;
        this.rightAction = rightAction;
    }

    /**
     * Shows the Bluetooth-off text in an enabled container so a tap runs containerAction; the
     * result row is hidden.
     */
    public void showBleOff(Action containerAction) {
        resetScan();

        scanContainer.setVisibility(View.VISIBLE);
        scanContainer.setEnabled(true);

        descriptView.setText(R.string.elst_scan_ble_off);

        resultContainer.setVisibility(View.GONE);

        this.containerAction = containerAction;
    }

    /**
     * Hides the marker and stops the property animator; clearAnimation() alone would not stop an
     * ObjectAnimator, so cancel() also runs.
     */
    private void resetScan() {
        flingView.clearAnimation();
        flingView.setVisibility(View.GONE);

        if (animator != null) {
            animator.cancel();
        }
    }


    /**
     * Ignores taps that ClickThrottle reports as fast, then runs the callback matching the clicked
     * view's id; an exception from a callback is printed and swallowed so it does not leave the
     * click handler.
     */
    @Override
    public void onClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.scan_result_left) {
            if (leftAction != null) {
                try {
                    leftAction.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.scan_result_right) {
            if (rightAction != null) {
                try {
                    rightAction.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(v.getId() == R.id.scan_container) {
            if (containerAction != null) {
                try {
                    containerAction.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels the endlessly repeating animator so it does not keep running after the view leaves
     * the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }
}
