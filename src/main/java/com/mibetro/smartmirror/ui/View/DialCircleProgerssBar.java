/*
 * Custom view that draws a circular dial of short arc ticks and colors the first ones by a 0–100
 * progress value. The constructor reads tick sizes, angles and colors from attributes. onMeasure
 * then makes the view square and builds the arc rectangle and color evaluator that onDraw uses, so
 * drawing depends on a measure pass having run first. setProgress may be called from any thread
 * and picks the matching invalidate call.
 */
package com.mibetro.smartmirror.ui.View;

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

import com.mibetro.smartmirror.R;

public class DialCircleProgerssBar extends View {
    /**
     * Angles are in degrees: tickBlockAngle is the arc length of each tick and tickSplitAngle the
     * gap after it.
     */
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
    /**
     * Thread that built the view; setProgress compares the calling thread against it.
     */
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
        // With the default 3 and 3 degrees this gives 360 / 6 = 60 ticks; a sum that does not
        // divide 360 leaves a short extra gap before the first tick.
        tickCount = (int) (360f / (tickSplitAngle + tickBlockAngle));
        progressThread = Thread.currentThread();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress is read as a percentage: 50 lights (int)(0.5 * 60) = 30 ticks, indices 0 to 29.
        // Values over 100 light every tick and thicken none; zero or below lights none.
        int progressTickCount = (int) (progress / 100f * tickCount);
        for (int i = 0; i < tickCount; i++) {
            // The last lit tick is drawn with the wider currentTickSize to mark the current
            // position.
            if (i == progressTickCount - 1) {
                paint.setStrokeWidth(currentTickSize);
                // The color fraction is the tick's start angle over 360, so tick 30 of 60, at 180
                // degrees, sits halfway between the start and end colors whatever the progress.
                paint.setColor((Integer) argbEvaluator.evaluate(i * (tickSplitAngle + tickBlockAngle) / 360, gradientStartColor, gradientEndColor));
            } else if (i < progressTickCount) {
                paint.setStrokeWidth(normalTickSize);
                paint.setColor((Integer) argbEvaluator.evaluate(i * (tickSplitAngle + tickBlockAngle) / 360, gradientStartColor, gradientEndColor));
            } else {
                paint.setStrokeWidth(normalTickSize);
                paint.setColor(tickNormalColor);
            }
            // Angle 0 is the 3 o'clock position and Canvas sweeps clockwise, so with the defaults
            // tick i covers i*6 to i*6+3 degrees.
            canvas.drawArc(arcRect, i * (tickSplitAngle + tickBlockAngle), tickBlockAngle, false, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        // Using the smaller side keeps the dial square.
        size = width < height ? width : height;
        setMeasuredDimension(size, size);
        // Insetting by half the thickest stroke keeps the widest tick inside the view bounds.
        float paddingLeftRight = currentTickSize / 2;
        arcRect = new RectF(paddingLeftRight, paddingLeftRight, size - paddingLeftRight, size - paddingLeftRight);
        argbEvaluator = new ArgbEvaluator();
    }

    /**
     * Returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so the view has no size
     * of its own in an unconstrained parent.
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // The child can be as large as it wants up to the specified size.
            result = Math.max(0, specSize);
        } else {
            // The parent has not imposed any constraint on the child.

        }

        return result;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        synchronized (lock) {
            // invalidate must run on the UI thread; calls from any thread other than the
            // constructing one go through postInvalidate, which queues the redraw.
            if (Thread.currentThread() != progressThread) {
                postInvalidate();
            } else {
                invalidate();
            }
        }
    }
}
