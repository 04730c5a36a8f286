/*
 * Draws a track with a thumb whose left edge sits at offset pixels and slides it toward a position
 * taken from a progress/max pair. updateOffset turns the strings into a clamped fraction of
 * slideRange and calls animateTo, which runs a 500 ms animation that rewrites offset and redraws
 * on every frame. A turn image shows while moving and goes back to idle at the end only when
 * singleClick is true.
 */
package com.mibetro.dashcam.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.res.ResourcesCompat;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.util.AppLog;

public class PTZSlidingView extends View {
    /**
     * Defaults use the system display density; onMeasure may replace track width and height and
     * thumb height, but thumb width stays fixed.
     */
    private int trackWidth = dpToPx(70);
    private int trackHeight = dpToPx(20);
    private final int thumbWidth = dpToPx(20);
    private int thumbHeight = dpToPx(20);
    private Drawable backgroundDrawable;
    private Drawable idleDrawable;
    private Drawable turnLeftDrawable;
    private Drawable turnRightDrawable;
    private Drawable currentDrawable;
    /**
     * Distance in pixels the thumb's left edge can travel, computed once from the default widths;
     * at density 2, 140 - 40 gives 100 px.
     */
    private int slideRange;
    private int offset = 0;
    private boolean singleClick = true;
    /**
     * Most recent animator, kept so the next animateTo call can cancel it first.
     */
    private ValueAnimator slideAnimator;

    public PTZSlidingView(Context context) {
        this(context, null);
    }

    public PTZSlidingView(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initDrawables() {
        backgroundDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_sliding_view_bg, null);
        idleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_sliding_view_idle, null);
        turnLeftDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_sliding_view_turn_left, null);
        turnRightDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_ptz_sliding_view_turn_right, null);
        currentDrawable = idleDrawable;
        slideRange = trackWidth - thumbWidth;
    }

    public PTZSlidingView(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        backgroundDrawable.setBounds(0, 0, trackWidth, trackHeight);
        backgroundDrawable.draw(canvas);
        currentDrawable.setBounds(offset, 0, offset + thumbWidth, thumbHeight);
        currentDrawable.draw(canvas);
    }

    /**
     * Both strings must parse as floats, or parseFloat throws. With slideRange 100, progress 30,
     * max 100 and reverse, the code gets 70/100 = 0.7 and a target of 70. A max of 0 gives an
     * infinite fraction that is clamped to 0 or 1, or NaN for 0/0, which passes both checks and
     * casts to 0.
     */
    public void updateOffset(String progress, String max, Boolean isReverse) {
        if (TextUtils.isEmpty(progress) || TextUtils.isEmpty(max)) {
            return;
        }
        float max_f = Float.parseFloat(max);
        float progress_f = Float.parseFloat(progress);
        if (isReverse) {
            progress_f = max_f - progress_f;
        }

        float percent = progress_f / max_f;
        if (percent <= 0) {
            percent = 0;
        }
        if (percent >= 1) {
            percent = 1;
        }
        int offset = (int) (percent * slideRange);
        // Skipping an equal target avoids restarting the animation and switching the thumb to the
        // turn-left image.
        if (offset != this.offset) {
            animateTo(offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize keeps the default unless the parent fixes the size exactly or caps it below
        // the default.
        trackWidth = View.resolveSize(trackWidth, widthMeasureSpec);
        trackHeight = View.resolveSize(trackHeight, heightMeasureSpec);
        thumbHeight = trackHeight;
        setMeasuredDimension(trackWidth, thumbHeight);
    }

    /**
     * 设置滑动 返回位置
     */
    public void setIsSingleClick(boolean singleClick) {
        // When false, the turn image stays after an animation ends until reset is called.
        this.singleClick = singleClick;
    }

    public static int dpToPx(int dps) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dps, Resources.getSystem().getDisplayMetrics());
    }

    public void reset() {
        singleClick = true;
        currentDrawable = idleDrawable;
        invalidate();
    }

    public void animateTo(final int target) {
        AppLog.logDebug("sss", "===> : target::" + target);
        if (slideAnimator != null) {
            // Cancelling makes the old animator report onAnimationEnd, so with singleClick true
            // the thumb briefly goes back to idle. Offset keeps its last animated value as the new
            // starting point.
            slideAnimator.cancel();
        }
        ValueAnimator mDropAnim = ObjectAnimator.ofInt(new int[]{offset, target});
        mDropAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mDropAnim.addUpdateListener(animator -> {
            offset = (Integer) animator.getAnimatedValue();
            invalidate();
        });
        mDropAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Direction is judged against offset at start, so a target equal to offset shows
                // the turn-left image.
                currentDrawable = offset < target ? turnRightDrawable : turnLeftDrawable;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (singleClick) currentDrawable = idleDrawable;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mDropAnim.setDuration(500);
        slideAnimator = mDropAnim;
        mDropAnim.start();
    }
}
