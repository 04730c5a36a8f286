package com.mibetro.airpurifier.ui.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.airpurifier.R;
/**
 * Ring of ticks lit up to the given percentage, coloured along a gradient (the same dial as the
 * smart mirror's).
 */
public class DialCircleProgerssBar extends View {
    private float tickSplitAngle;
    private float normalTickSize;
    private float currentTickSize;
    private float tickBlockAngle;
    private int gradientStartColor;
    private int gradientEndColor;
    private int progress;
    private int tickCount;
    private int tickNormalColor;
    private int size;
    private ArgbEvaluator argbEvaluator;
    private RectF arcRect;
    private Paint paint;
    private Object lock = new Object();
    private Thread progressThread;
    private final int defaultTickSplitAngle = 3;
    private final int defaultTickBlockAngle = 3;
    private final float defaultNormalTickSize = 60f;
    private final float defaultCurrentTickSize = 85f;
    private final int defaultGradientStartColor = Color.GREEN;
    private final int defaultGradientEndColor = Color.RED;
    private final int defaultTickNormalColor = Color.GRAY;

    public DialCircleProgerssBar(Context context) {
        this(context, null);
    }


    public DialCircleProgerssBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialCircleProgerssBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialCircleProgerssBar,
                defStyleAttr, 0);
        applyAttributes(a);
    }

    private void applyAttributes(TypedArray a) {
        tickSplitAngle = a.getDimension(R.styleable.DialCircleProgerssBar_tick_split_angle, defaultTickSplitAngle);
        normalTickSize = a.getDimension(R.styleable.DialCircleProgerssBar_normal_tick_size, defaultNormalTickSize);
        currentTickSize = a.getDimension(R.styleable.DialCircleProgerssBar_current_tick_size, defaultCurrentTickSize);
        tickBlockAngle = a.getDimension(R.styleable.DialCircleProgerssBar_tick_block_angle, defaultTickBlockAngle);
        gradientStartColor = a.getColor(R.styleable.DialCircleProgerssBar_gradient_start_color, defaultGradientStartColor);
        gradientEndColor = a.getColor(R.styleable.DialCircleProgerssBar_gradient_end_color, defaultGradientEndColor);
        tickNormalColor = a.getColor(R.styleable.DialCircleProgerssBar_tick_normal_color, defaultTickNormalColor);
        a.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        tickCount = (int) (360f / (tickSplitAngle + tickBlockAngle));
        progressThread = Thread.currentThread();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int progressTickCount = (int) (progress / 100f * tickCount);
        for (int i = 0; i < tickCount; i++) {
            if (i == progressTickCount - 1) {
                paint.setStrokeWidth(currentTickSize);
                paint.setColor((Integer) argbEvaluator.evaluate(i * (tickSplitAngle + tickBlockAngle) / 360, gradientStartColor, gradientEndColor));
            } else if (i < progressTickCount) {
                paint.setStrokeWidth(normalTickSize);
                paint.setColor((Integer) argbEvaluator.evaluate(i * (tickSplitAngle + tickBlockAngle) / 360, gradientStartColor, gradientEndColor));
            } else {
                paint.setStrokeWidth(normalTickSize);
                paint.setColor(tickNormalColor);
            }
            canvas.drawArc(arcRect, i * (tickSplitAngle + tickBlockAngle), tickBlockAngle, false, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        size = width < height ? width : height;
        if (size == Integer.MAX_VALUE) {
            size = 0;
        }
        setMeasuredDimension(size, size);
        float paddingLeftRight = currentTickSize / 2;
        arcRect = new RectF(paddingLeftRight, paddingLeftRight, size - paddingLeftRight, size - paddingLeftRight);
        argbEvaluator = new ArgbEvaluator();
    }
    private int measureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.max(0, specSize);
        } else {
            // no limit from the parent; the other dimension decides the size
            result = Integer.MAX_VALUE;
        }

        return result;
    }
    public void setProgress(int progress) {
        this.progress = progress;
        synchronized (lock) {
            if (Thread.currentThread() != progressThread) {
                postInvalidate();
            } else {
                invalidate();
            }
        }
    }
}
