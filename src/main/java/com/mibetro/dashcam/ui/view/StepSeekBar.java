/*
 * Draws a row of labelled steps over a background bar with a draggable thumb, and reports which
 * step the thumb settles on. setSteps stores the list and asks for layout, and onMeasure then
 * divides the width into equal step slots and sets the thumb's right limit. onDraw paints labels,
 * dots or ticks and the thumb from that shared geometry. Touches move thumbLeft; on release
 * snapToStep picks currentIndex and animates the thumb there, calling the listener only when the
 * animation ends. getStep and touch hit-testing read the list directly, so setSteps must come
 * before them.
 */
package com.mibetro.dashcam.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.util.DashCamUtils;

import java.util.List;

public class StepSeekBar extends View {

    /**
     * Label sizes are measured once from this text in initView, and every step's label is placed
     * as if it had this width and height.
     */
    public static final String DEFAULT_LABEL = "30秒";
    private List<StepItem> steps;
    private TextPaint textPaint;
    private Paint paint;
    private float textSize;
    private int defaultHeight;
    private float startOffset;
    /**
     * Width and height of DEFAULT_LABEL at textSize, reused for every label position and for the
     * thumb limits.
     */
    private Rect textBounds = new Rect();
    private Rect thumbRect;
    private int thumbSize;
    private Drawable selectedDot;
    private int thumbLeft;
    private float tickLength;
    private float stepWidth;
    private float viewWidth;
    private OnStepChangeListener stepListener;
    /**
     * Index of the step the thumb last snapped to; snapToStep updates it before its animation
     * starts.
     */
    private int currentIndex;
    /**
     * Rightmost allowed thumb left edge, set in onMeasure.
     */
    private float maxThumbLeft;
    private int halfThumb;
    private ValueAnimator animator;
    private float strokeWidth;
    /**
     * Thumb left edge when the current gesture began; ACTION_MOVE adds the finger's x offset to
     * it.
     */
    private int dragStartLeft;
    private float touchDownX;
    private float touchDownY;
    private int barTop;
    private Drawable barDrawable;
    private Drawable dotDrawable;
    private int barHeight;
    private int dotSize;
    /**
     * Holds the bounds of the last dot drawn in onDraw, which isTouchOnStep later reads.
     */
    private Rect dotRect = new Rect();
    /**
     * Carries over from step to step and from frame to frame: a step with color 0 is drawn in the
     * last non-zero color seen, starting from the grey set in initView.
     */
    private int activeColor;
    /**
     * DRAW_MODE_DOT draws one dot per step on the bar; DRAW_MODE_LINE draws a tick under each
     * label and a stroke to the next step.
     */
    private int drawMode = DRAW_MODE_DOT;

    public StepSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Returns the step at currentIndex; throws if setSteps has not been called.
     */
    public StepItem getStep() {
        return steps.get(currentIndex);
    }

    public interface OnStepChangeListener {
        void onStepChanged(int index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, not even the bar or thumb, until a non-empty list is set.
        if (steps == null || steps.isEmpty()) {
            return;
        }
        barDrawable.setBounds(0, barTop, getWidth(), barTop + barHeight);
        barDrawable.draw(canvas);

        for (int i = 0; i < steps.size(); i++) {
            paint.reset();
            if (steps.get(i).color != 0) {
                activeColor = steps.get(i).color;
            }
            paint.setColor(activeColor);
            // Labels sit at the left of equal slots, e.g. width 1000 with 4 steps gives stepWidth
            // 250 and x = startOffset, 250 + startOffset, 500 + startOffset and so on; the text
            // baseline is the label height.
            float textX = i * stepWidth + startOffset;
            textPaint.reset();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(textSize);
            textPaint.setColor(activeColor);
            canvas.drawText(steps.get(i).label, textX, textBounds.height(), textPaint);
            if (drawMode == DRAW_MODE_LINE) {
                canvas.drawLine(textX, startOffset + textBounds.height(), textX, startOffset + tickLength + textBounds.height(), paint);
                // The last step has no following segment.
                if (i != steps.size() - 1) {
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawLine(textX, barTop, textX + stepWidth, barTop, paint);
                }
            } else {
                // The dot is centered vertically on the bar, with its left edge at the middle of a
                // default-width label.
                int top = barTop + (barHeight - dotSize) / 2;
                int left = (int) (textX + textBounds.width() * 0.5f);
                dotRect.set(left, top, left + dotSize, top + dotSize);
                dotDrawable.setBounds(dotRect);
                dotDrawable.draw(canvas);
            }
        }
        // Only the horizontal bounds change here; top and bottom were fixed in initView.
        thumbRect.left = thumbLeft;
        thumbRect.right = thumbLeft + thumbSize;
        selectedDot.setBounds(thumbRect);
        selectedDot.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Under wrap_content (AT_MOST) the height becomes defaultHeight, 70dp.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY));
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (steps != null && !steps.isEmpty()) {
            // e.g. 1000 px with 4 steps gives 250 px slots; maxThumbLeft keeps the thumb a label
            // width plus half a thumb from the right edge.
            stepWidth = viewWidth / steps.size();
            maxThumbLeft = viewWidth - textBounds.width() - halfThumb;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = getEventX(event);
                touchDownY = getEventY(event);
                dragStartLeft = thumbRect.left;
                // Returning false means the view gets no MOVE or UP for this gesture, so a drag
                // starts only on the thumb or near a step.
                return (touchDownX > dragStartLeft && touchDownX <= dragStartLeft + thumbSize && touchDownY > thumbRect.top && touchDownY < thumbRect.bottom)
                        ||
                         isTouchOnStep(touchDownX, touchDownY);
            case MotionEvent.ACTION_MOVE:
                int dragOffset = (int) (getEventX(event) - touchDownX);
                // Moves that would put the thumb outside (halfThumb, maxThumbLeft] are ignored
                // rather than clamped, so the thumb stays where it last was.
                if (dragStartLeft + dragOffset > halfThumb && dragStartLeft + dragOffset <= maxThumbLeft) {
                    thumbLeft = dragStartLeft + dragOffset;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release the finger's x becomes the thumb position: clamped to the limits,
                // otherwise shifted by halfThumb so the thumb centers under the finger.
                thumbLeft = (int) getEventX(event);
                if (thumbLeft < halfThumb) {
                    thumbLeft = halfThumb;
                } else if (thumbLeft >= maxThumbLeft) {
                    thumbLeft = (int) maxThumbLeft;
                } else {
                    thumbLeft = thumbLeft - halfThumb;
                }
                snapToStep();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The coordinate accessors are overridable so a subclass can supply different touch
     * coordinates.
     */
    protected float getEventY(MotionEvent event) {
        return event.getY();
    }

    protected float getEventX(MotionEvent event) {
        return event.getX();
    }

    /**
     * One step: its label, an optional value (0 when not given) and an optional color, where 0
     * means onDraw keeps the previous color.
     */
    public static class StepItem {

        public int getValue() {
            return value;
        }

        int value;
        String label;
        @ColorInt
        int color;

        public StepItem(String label, int value) {
            this.label = label;
            this.value = value;
        }

        public StepItem(int color, String label) {
            this.color = color;
            this.label = label;
        }

        public StepItem(String label) {
            this.label = label;
        }
    }

    /**
     * Holds a single listener; a new one replaces the old, and null stops notifications.
     */
    public void setOnStepChangeLister(OnStepChangeListener stepListener) {
        this.stepListener = stepListener;
    }

    public StepSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Picks the step nearest the thumb center and animates the thumb onto it.
     */
    private void snapToStep() {
        float destLeft = thumbLeft + halfThumb;
        // Integer division with stepWidth truncated, e.g. a center of 300 with stepWidth 250 gives
        // index 1.
        currentIndex = (int) destLeft / (int) stepWidth;
        // Compares the center with a point half a step plus a label width past the slot start;
        // center 300, stepWidth 250 and label width 40 give 300 - 415 < 0, so the index stays 1.
        float delta = destLeft - (currentIndex * stepWidth + stepWidth * 0.5f + textBounds.width());
        if (delta > 0) {
            delta = currentIndex * stepWidth + stepWidth * 0.5f + textBounds.width() + stepWidth * 0.5f - destLeft;
            currentIndex++;
        } else {
            // Continuing the example, delta = 300 - (250 + 40) = 10, so the thumb animates 10 px
            // left and its center lands at 290.
            delta = destLeft - (currentIndex * stepWidth + stepWidth * 0.5f + textBounds.width() - stepWidth * 0.5f);
        }
        // A running animator is cancelled so only one writes thumbLeft; cancelling still runs its
        // end listener, which reports the already updated currentIndex.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(thumbLeft, thumbLeft - (int) delta);
        animator.addUpdateListener((ValueAnimator animation) -> {
            thumbLeft = (int) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener hears of the step only once the thumb has settled, never during a
                // drag.
                if (stepListener != null) {
                    stepListener.onStepChanged(currentIndex);
                }
            }
        });
        animator.start();
    }

    private static final int DRAW_MODE_LINE = 1;
    private static final int DRAW_MODE_DOT = 2;

    void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Sizes are converted from dp/sp, while strokeWidth below is a raw 50 px.
        textSize = DashCamUtils.spToPx(14);
        textPaint.setTextSize(textSize);
        defaultHeight = DashCamUtils.dpToPx(70);
        startOffset = DashCamUtils.dpToPx(10);
        textPaint.getTextBounds(DEFAULT_LABEL, 0, DEFAULT_LABEL.length(), textBounds);
        selectedDot = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_step_bar_dot_selected, null);
        barDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_bg_step_bar, null);
        dotDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_step_bar_dot, null);
        thumbRect = new Rect();
        thumbSize = DashCamUtils.dpToPx(25);
        tickLength = DashCamUtils.dpToPx(15);
        halfThumb = (int) (thumbSize * 0.5f);
        // Initial thumb left edge: startOffset plus 30% of the thumb size.
        thumbLeft = (int) startOffset + (int) (thumbSize * 0.6f * 0.5f);
        // The bar starts just under the label row.
        barTop = (int) startOffset + textBounds.height();
        strokeWidth = 50f;
        dotSize = DashCamUtils.dpToPx(8);
        barHeight = DashCamUtils.dpToPx(26);
        // Thumb centered vertically on the bar; with a 26dp bar and a 25dp thumb it is inset by
        // about half a dp top and bottom.
        thumbRect.set(thumbLeft, barTop + (barHeight - thumbSize) / 2, thumbLeft + thumbSize, barTop + (barHeight - thumbSize) / 2 + thumbSize);
        activeColor = ResourcesCompat.getColor(getResources(), R.color.dc_text_color_999, null);
    }

    /**
     * Hit test against dotRect as left by the latest onDraw (the last step's dot, or an empty rect
     * before any draw), offset by each step's textX and widened by 80 px; true on the first match.
     */
    boolean isTouchOnStep(float touchX, float touchY) {
        for (int i = 0; i < steps.size(); i++) {
            float textX = i * stepWidth + startOffset;

            boolean touchXHit = touchX >= dotRect.left - textX - 40 * 2 && touchX <= dotRect.right - textX + 40 * 2;
            boolean touchYHit = touchY >= dotRect.top - 40 * 2 && touchY <= dotRect.bottom + 40 * 2;
            if (touchXHit && touchYHit) {
                return true;
            }
        }
        return false;
    }


    /**
     * The list is kept by reference; requestLayout makes onMeasure recompute stepWidth and
     * maxThumbLeft for the new count.
     */
    public void setSteps(List<StepItem> stepLabels) {
        steps = stepLabels;
        requestLayout();
    }
}
