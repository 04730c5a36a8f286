/*
 * Draws a spinner of twelve rounded bars spaced 30 degrees apart around the centre, with opacity
 * increasing bar by bar, and turns the whole ring in 30-degree jumps while its animator runs. The
 * animator calls onAnimationUpdate, which stores the step angle and invalidates so that draw
 * repaints. Start attaches that listener and stop detaches it.
 */
package com.mibetro.midrive.base.ui.widget.refresh.internal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

import androidx.annotation.NonNull;

/**
 * dots loading 图像
 */

public class CircleLoadingDrawable extends PaintDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    protected int width = 0;
    protected int height = 0;
    protected int rotateAngle = 0;
    protected Path path = new Path();
    protected ValueAnimator animator;

    public CircleLoadingDrawable() {
        // The value runs from 30 to 3600 over 10 seconds with no easing and then restarts. Because
        // onAnimationUpdate snaps it down to a multiple of 30 (47 becomes 30), a 30-degree step
        // comes roughly every 84 ms.
        animator = ValueAnimator.ofInt(30, 3600);
        animator.setDuration(10000);
        animator.setInterpolator(null);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // Bar thickness scales with width: a width of 220 pixels gives radius 10, which makes a
        // capsule spanning x 160 to 220 at mid height.
        float radius = Math.max(1.0f, width / 22f);

        if (this.width != width || this.height != height) {

            path.reset();
            path.addCircle(width - radius, height / 2f, radius, Path.Direction.CW);
            path.addRect(width - radius * 5f, height / 2f - radius, width - radius, height / 2f + radius, Path.Direction.CW);
            path.addCircle(width - radius * 5f, height / 2f, radius, Path.Direction.CW);

            this.width = width;
            this.height = height;
        }

        canvas.save();

        canvas.rotate(rotateAngle, width / 2f, height / 2f);
        for (int i = 0; i < 12; i++) {
            // Alpha rises by 17 per bar, starting at 85, so the ring fades toward one side; any
            // alpha set through setAlpha is overwritten here on each draw.
            paint.setAlpha((i + 5) * 17);
            canvas.rotate(30f, width / 2f, height / 2f);
            canvas.drawPath(path, paint);
        }

        canvas.restore();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        rotateAngle = ((Integer) animation.getAnimatedValue()) / 30 * 30;
        invalidateSelf();
    }

    @Override
    public void start() {
        // The running check keeps the update listener from being added twice.
        if (!animator.isRunning()) {
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator.isRunning()) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }
}
