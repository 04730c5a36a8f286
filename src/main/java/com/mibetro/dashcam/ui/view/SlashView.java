package com.mibetro.dashcam.ui.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.dashcam.util.DashCamUtils;

public class SlashView extends View {

    /**
     * Each line falls 50dp to the left over 50dp of height, which gives a 45-degree slash.
     */
    private final int slashWidth = DashCamUtils.dpToPx(50);
    private final float slashSpacing = DashCamUtils.dpToPx(10);
    private final Paint paint = new Paint();
    private final int slashColor = Color.parseColor("#4DFFFFFF");
    /**
     * Computed once, from the real screen width, when the view is constructed.
     */
    private final int halfScreenWidth = DashCamUtils.getRealScreenWidth(getContext()) / 2;
    private float totalWidth = DashCamUtils.dpToPx(20);

    public SlashView(Context context) {
        this(context, null, 0);
    }

    void initPaint() {
        paint.setColor(slashColor);
        // Stroke width in pixels.
        paint.setStrokeWidth(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(slashColor);
        // Draws totalWidth / 10dp lines, for example 32 lines for 320dp. Line i runs from (10i dp,
        // 0) to (10i − 50 dp, 50dp).
        for (int i = 1; i <= totalWidth / slashSpacing; i++) {
            canvas.drawLine(slashSpacing * i, 0, slashSpacing * i - slashWidth, slashWidth, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, halfScreenWidth, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float newWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (newWidth > totalWidth)
            totalWidth = newWidth;
        // The extra 50dp lets lines that start up to 50dp past the right edge still cross the
        // lower-right corner. It is added on every measure pass.
        totalWidth = totalWidth + slashWidth;
    }

    public SlashView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlashView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Animates the width and the start margin of the view, both counted in steps of 10dp.
     */
    public void animateSlash(int oldWidth, int newWidthIncremental) {
        // Assumes the parent is a ConstraintLayout; any other params type fails this cast.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        // 0 is the parent id and -1 means unset, so the view is pinned only to the parent's start
        // and the start margin alone positions it.
        params.startToStart = 0;
        params.endToEnd = -1;
        AnimatorSet animatorSet = new AnimatorSet();
        // For example, oldWidth 3 and an increment of 2 animate the width to 50dp and the start
        // margin to half the screen width minus 30dp.
        ValueAnimator mWidthAnimator = ValueAnimator.ofInt(params.width, (oldWidth + newWidthIncremental) * DashCamUtils.dpToPx(10));
        ValueAnimator leftMarginAnimator = ValueAnimator.ofInt(params.getMarginStart(), halfScreenWidth - oldWidth * DashCamUtils.dpToPx(10));
        leftMarginAnimator.addUpdateListener(animation -> {
            params.setMarginStart((Integer) animation.getAnimatedValue());
            setLayoutParams(params);
        });
        animatorSet.playTogether(leftMarginAnimator, mWidthAnimator);
        mWidthAnimator.addUpdateListener(animation -> {
            params.width = (Integer) animation.getAnimatedValue();
            setLayoutParams(params);
        });
        animatorSet.start();
    }
}
