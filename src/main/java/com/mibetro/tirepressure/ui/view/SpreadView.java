/*
 * Draws a filled center disc with rings that spread outward and fade, as a pulse animation.
 * startSpread seeds a ring. Each onDraw then grows every ring, adds a new one once the newest has
 * moved far enough, and drops the oldest once there are four. It reposts itself every frameDelay
 * ms while spreading is true. circleRadii and circleAlphas are parallel lists read and written at
 * the same index, and onMeasure supplies the size and fade factor that onDraw uses.
 */
package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.tirepressure.R;

import java.util.ArrayList;
import java.util.List;

public class SpreadView extends View {
    private boolean spreading;
    private float centerX;
    private float centerY;
    /**
     * Radius of the center disc; each ring is drawn at this radius plus its own offset.
     */
    private int baseRadius = 100;
    private int spreadStep = 5;
    /**
     * Offset the newest ring must exceed before another ring is added; it does not cap ring size.
     * With a step of 5 and a value of 80, a new ring appears once the newest reaches 85, which is
     * every 17 frames.
     */
    private int maxRadius = 80;
    private int frameDelay = 15;
    private Paint centerPaint;
    private Paint spreadPaint;
    /**
     * Offset of each ring beyond the disc edge; entries pair by index with circleAlphas.
     */
    private List<Integer> circleRadii = new ArrayList<>();
    private List<Integer> circleAlphas = new ArrayList<>();
    private int viewSize;
    /**
     * 125 divided by viewSize; it converts a ring offset into the amount of alpha lost.
     */
    private float scaleFactor;


    public SpreadView(Context context) {
        this(context, null);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpreadView, defStyleAttr, 0);
        baseRadius = ta.getInt(R.styleable.SpreadView_spread_radius, baseRadius);
        maxRadius = ta.getInt(R.styleable.SpreadView_spread_max_radius, maxRadius);
        int color = ta.getColor(R.styleable.SpreadView_spread_center_color, ContextCompat.getColor(context, R.color.tp_colorAccent));
        int scolor = ta.getColor(R.styleable.SpreadView_spread_spread_color, ContextCompat.getColor(context, R.color.tp_colorAccent));
        spreadStep = ta.getInt(R.styleable.SpreadView_spread_distance, spreadStep);
        ta.recycle();

        centerPaint = new Paint();
        centerPaint.setColor(color);
        centerPaint.setAntiAlias(true);
        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        spreadPaint.setAlpha(255);
        spreadPaint.setColor(scolor);
    }

    public boolean isSpreading() {
        return spreading;
    }

    /**
     * Each call appends one more ring at the disc edge, so repeated calls stack several rings.
     */
    public void startSpread() {
        spreading = true;
        circleAlphas.add(125);
        circleRadii.add(0);
        invalidate();
    }

    /**
     * With the lists empty, any later draw shows only the disc, and with spreading false it does
     * not repost, so the frame loop ends.
     */
    public void stopSpread() {
        spreading = false;
        circleAlphas.clear();
        circleRadii.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < circleRadii.size(); i++) {
            int alpha = circleAlphas.get(i);
            spreadPaint.setAlpha(alpha);
            int r = circleRadii.get(i);
            // A ring's stored value is an offset beyond the center disc. A new ring starts at
            // offset 0, at the disc's edge.
            canvas.drawCircle(centerX, centerY, baseRadius + r, spreadPaint);
            // Each ring fades as it grows, never below alpha 1
            if (alpha > 0 && r < viewSize / 2) {
                // Example: a viewSize of 500 gives a scaleFactor of 0.25, so a ring at offset 100
                // gets alpha 125 - 25 = 100. Alpha is computed from the offset before this frame's
                // step is added.
                circleAlphas.set(i, (int) (125.0f - r * scaleFactor) > 0 ? (int) (125.0f - r * scaleFactor) : 1);
                circleRadii.set(i, r + spreadStep);
            }
        }
        if (circleRadii.size() > 0 && circleAlphas.size() > 0) {
            if (circleRadii.get(circleRadii.size() - 1) > maxRadius) {
                circleRadii.add(0);
                circleAlphas.add(125);
            }
            // Keeps at most three rings: a fourth removes the oldest from both lists.
            if (circleRadii.size() >= 4) {
                circleAlphas.remove(0);
                circleRadii.remove(0);
            }
        }
        canvas.drawCircle(centerX, centerY, baseRadius, centerPaint);
        if (spreading) {
            postInvalidateDelayed(frameDelay);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored; the view is a square sized from the width.
        int defaultSize = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(defaultSize, defaultSize);
        viewSize = defaultSize;
        scaleFactor = 125.0f / viewSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2.0f;
        centerY = h / 2.0f;
    }

}
