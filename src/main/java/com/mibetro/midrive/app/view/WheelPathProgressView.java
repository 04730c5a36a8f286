/*
 * Custom view that draws a circular progress ring with a number and a caption in its center. The
 * ring is a full background circle with an arc drawn over it, starting at the top and sweeping
 * clockwise by progress degrees, and the number shows kmNumber to one decimal. animateProgress
 * animates one value from 0 to a target over two seconds, and on each frame passes it to kmNumber
 * and, scaled by 360/100, to progress. The plain setters only store values, so callers must
 * invalidate for them to show.
 */
package com.mibetro.midrive.app.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;

public class WheelPathProgressView extends View {

    private Context context;
    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint unitPaint;
    private float radius; // 环形的半径
    /**
     * Sweep angle in degrees for the arc; 360 is a full ring.
     */
    private float progress;
    private float kmNumber;
    private Paint.FontMetrics fontMetrics;

    public WheelPathProgressView(Context context) {
        this(context,null);
    }

    public void reset(){
        progress = 0;
        kmNumber = 0;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle and arc share one center and radius, so the arc lies exactly over the
        // background track.
        canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, radius, backgroundPaint);
        canvas.drawArc(getWidth() / 2.0F - radius, getHeight() / 2.0F - radius,
                       getWidth() / 2.0F + radius, getHeight() / 2.0F + radius,
                       -90, progress, false, progressPaint);

        // The baseline moves down by half of ascent plus descent, which centers the digits on the
        // view's middle; getHeight() / 2 is integer division, so odd heights round down.
        canvas.drawText(String.format("%.1f",kmNumber), getWidth() / 2.0F,
                        getHeight() / 2 - (fontMetrics.ascent + fontMetrics.descent)/2, textPaint);
        // The caption's baseline sits 35 dp below the center.
        canvas.drawText(context.getString(R.string.wheel_path_total_km_desc),
                        getWidth() / 2.0F, getHeight() / 2 + dpToPx(35), unitPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Only stores the value; nothing is redrawn until invalidate().
     */
    public void setKmNumber(float kmNumber) {
        this.kmNumber = kmNumber;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public WheelPathProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPathProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void animateProgress(float targetValue) {
        // kmNumber gets the raw animated value and progress gets it scaled to degrees out of 100,
        // so a raw value of 80 gives 288 degrees and the text 80.0.
        ObjectAnimator mProgressAnimator = ObjectAnimator.ofFloat(this, "progress", 0, targetValue);
        mProgressAnimator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            setProgress(progress * 360f / 100);
            setKmNumber(progress);
            invalidate();
        });
        mProgressAnimator.setDuration(2000);
        mProgressAnimator.start();
    }

    private void init(Context context){
        this.context = context;

        progress = 0;
        kmNumber = 0;
        // The radius and stroke are fixed at 70 dp and 20 dp, so the whole ring needs about 160 dp
        // of width and height.
        radius = dpToPx(70);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.parseColor("#293039"));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(dpToPx(20));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.parseColor("#12C6CE"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(dpToPx(20));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(dpToPx(40));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The metrics are read once for the fixed text size, and onDraw reuses them to center the
        // text.
        fontMetrics = new Paint.FontMetrics();
        textPaint.getFontMetrics(fontMetrics);

        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(Color.parseColor("#FFFFFF"));
        unitPaint.setStyle(Paint.Style.FILL);
        unitPaint.setTextSize(dpToPx(12));
        unitPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Uses the system display metrics, so no Context is needed; for example, 20 dp is 40 px at
     * density 2.
     */
    public static float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }
}
